/*
 * Checked exception for refused or failed updates, carrying an integer error code such as
 * ErrorCode.DEFAULT.
 */
package com.dalralix.launcher;

public final class UpdateException extends Exception
{
  private int code;

  public static final class ErrorCode {
    public static final int DEFAULT = 1;
  }

  public UpdateException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public final int getErrorCode() {
    return code;
  }
}
