/*
 * Checked exception with an optional message; PlatformInstaller throws it when the remote JNLP
 * requests updating on startup.
 */
package com.dalralix.launcher.updater.newupdater;

public class AsynchronousUpdateException extends Exception{

	private static final long serialVersionUID = 1L;

	public AsynchronousUpdateException(){
		super();
	}

	public AsynchronousUpdateException(String message){
		super(message);
	}

}
