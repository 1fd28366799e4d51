/*
 * Result of a platform update, held as one of three codes (no error, version could not be
 * verified, update error) plus the exception behind it. Because both constructors are private,
 * instances come from the static factories.
 */
package com.dalralix.launcher;

public class PlatformUpdateError {

	private enum PlatformUpdateErrorCode {
		NONE, VERSION_CANNOT_BE_VERIFIED, UPDATE_ERROR;
	}

	private Exception exception;
	private PlatformUpdateErrorCode platformUpdateErrorCode;

	private PlatformUpdateError() {
	}

	private PlatformUpdateError(PlatformUpdateErrorCode platformUpdateErrorCode,
			Exception exception) {
		this.platformUpdateErrorCode = platformUpdateErrorCode;
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * The argument is discarded, so getException returns null for this result.
	 */
	public static PlatformUpdateError createNoError(Exception exception) {
		return new PlatformUpdateError(PlatformUpdateErrorCode.NONE, null);
	}

	public static PlatformUpdateError createUpdateError(Exception exception) {
		return new PlatformUpdateError(PlatformUpdateErrorCode.UPDATE_ERROR,
				exception);
	}

	public static PlatformUpdateError createVersionCannotBeVerifiedError(
			Exception exception) {
		return new PlatformUpdateError(
				PlatformUpdateErrorCode.VERSION_CANNOT_BE_VERIFIED, exception);
	}

	public boolean isOk() {
		return PlatformUpdateErrorCode.NONE == this.platformUpdateErrorCode;
	}

	public boolean isUpdateError() {
		return PlatformUpdateErrorCode.UPDATE_ERROR == this.platformUpdateErrorCode;
	}

	public boolean isVersionCannotBeVerified() {
		return PlatformUpdateErrorCode.VERSION_CANNOT_BE_VERIFIED == this.platformUpdateErrorCode;
	}

}
