/*
 * Holds the outcome of updating one module: the version found, which may be null, any update
 * error, and a flag for failed platform resources. isRefusedDueMultipleInstances derives its
 * answer solely from the stored error.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.ReleaseChannel;
import com.dalralix.launcher.UpdateException;

public final class ModuleVersion {

	private final ReleaseChannel module;
	
	private final String version;
	
	private final Exception updateError;
	
	private boolean failurePlatformResources = false;
	
	public ModuleVersion(ReleaseChannel module, String version, Exception updateError, boolean failurePlatformResources) {
		super();
		this.module = module;
		this.version = version;
		this.updateError = updateError;
		this.failurePlatformResources = failurePlatformResources;
	}

	public final ReleaseChannel getModule() {
		return module;
	}

	public final String getVersion() {
		return version;
	}

	public final Exception getUpdateError() {
		return updateError;
	}
	
	public final boolean getFailurePlatformResources() {
		return failurePlatformResources;
	}
	
	/**
	 * True only when the error is an UpdateException whose code is DEFAULT; a null error or any
	 * other exception type gives false.
	 */
	public final boolean isRefusedDueMultipleInstances() {
		boolean result = false;
		if (updateError != null && (updateError instanceof UpdateException)) {
			UpdateException ue = (UpdateException)updateError;
			result = ue.getErrorCode() == UpdateException.ErrorCode.DEFAULT;
		}
		return result;
	}

	@Override
	public final String toString() {
		return "ModuleVersion [module=" + module + ", version=" + version + ", updateError=" + updateError + "]";
	}
}
