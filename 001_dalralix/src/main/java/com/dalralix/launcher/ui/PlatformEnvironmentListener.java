/*
 * Handles environment changes in the login dialog: it frees resources from the earlier platform
 * initialisation, then moves the instance lock from the deselected environment to the selected one
 * through the update manager's PlatformInstancesController.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.launcher.utils.PlatformInstancesController;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformEnvironmentListener;
import com.dalralix.login.controller.PlatformEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformEnvironmentListener implements IPlatformEnvironmentListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformEnvironmentListener.class);
	
	private ILoginDialogController loginDialogController;
	/**
	 * Remembers the last environment a lock was saved for, so selecting the same one again does
	 * not save it twice.
	 */
	private PlatformEnvironment platformEnvironmentPreviouslySelected;
	
	public PlatformEnvironmentListener(ILoginDialogController loginDialogController) {
		this.loginDialogController = loginDialogController;
	}

	public void newEnvironmentSelected(PlatformEnvironment platformEnvironmentSelected,
			PlatformEnvironment platformEnvironmentDeselected) {
		try {
			// Resources are freed on every call, even when the selection has not changed.
			PlatformInitializer.freeResources();
            
            PlatformInstancesController platformInstancesController =
                UpdateManager.INSTANCE.getPlatformInstancesController();
            
            if (platformEnvironmentSelected != null
                    && platformEnvironmentSelected != platformEnvironmentPreviouslySelected) {
                platformEnvironmentPreviouslySelected = platformEnvironmentSelected;
                
                platformInstancesController.saveLock(platformEnvironmentSelected);
            }
            
            // The deselected environment's lock is removed after the new lock is saved; an
            // exception stops the remaining steps and is only logged.
            if (platformEnvironmentDeselected != null) {
                platformInstancesController.removeLock(platformEnvironmentDeselected);
            }
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}


}
