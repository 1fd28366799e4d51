/*
 * Callbacks for the start and the completed, failed or cancelled end of an update.
 */
package com.dalralix.launcher;

public interface IUpdateListener {
	public void startUpdate();
	public void updateCompleted();
	public void updateFailed(Exception exc);
	public void updateCancelled();
}
