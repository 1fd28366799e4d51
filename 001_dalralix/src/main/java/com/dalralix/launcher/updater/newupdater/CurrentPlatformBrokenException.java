/*
 * Checked exception with an optional message, raised when the installed platform fails validation
 * or its folder does not match its JNLP version.
 */
package com.dalralix.launcher.updater.newupdater;

public class CurrentPlatformBrokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public CurrentPlatformBrokenException(){
		super();
	}

	public CurrentPlatformBrokenException(String message){
		super(message);
	}

}
