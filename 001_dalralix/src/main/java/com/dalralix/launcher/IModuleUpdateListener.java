/*
 * Callbacks through which a module update reports each stage, keyed by environment module. The
 * stages are the up-to-date check, downloading all updates and each single resource, installation,
 * and the overall outcome. Most stages have start, completed and failed callbacks.
 */
package com.dalralix.launcher;

public interface IModuleUpdateListener {

	public void setState(EnvironmentModule module, String state);

	public void startUpdate(EnvironmentModule module);
	
	public void startCheckUptodate(EnvironmentModule module);
	/**
	 * localeVersion is null when no local version folder exists yet.
	 */
	public void checkUptodateCompleted(EnvironmentModule module, boolean uptodate, String localeVersion, String remoteVersion);
	public void checkUptodateFailed(EnvironmentModule module, Exception exc);
	
	public void startDownloadUpdates(EnvironmentModule module, int resourcesCount, String remoteVersion);
	public void downloadUpdatesCompleted(EnvironmentModule module);
	public void downloadUpdatesFailed(EnvironmentModule module, Exception exc);
	
	public void startInstallUpdates(EnvironmentModule module, String remoteVersion);
	public void installUpdatesCompleted(EnvironmentModule module);
	public void installUpdatesFailed(EnvironmentModule module, Exception exc);
	
	public void startDownloadResource(EnvironmentModule module, String resourceName);
	public void downloadResourceCompleted(EnvironmentModule module, String resourceName);
	public void downloadResourceFailed(EnvironmentModule module, String resourceName);

	public void updateCompleted(EnvironmentModule module);
	public void updateFailed(EnvironmentModule module, Exception exc);
	public void updateCancelled(EnvironmentModule module);

	/**
	 * ModuleUpdater asks this only when an update is really needed; false makes it throw
	 * UpdateRefusedException instead of updating.
	 */
	public boolean canUpdate(EnvironmentModule module);
}
