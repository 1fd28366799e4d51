/*
 * Makes sure the platform for the selected environment is initialised before the wiki dialog
 * opens, blocking the calling thread until asynchronous initialisation reports done or failed.
 * beforeOpen returns true at once when the platform is already initialised. Otherwise it starts
 * PlatformInitializer.initializeAsynch with a notifier that disables the dialog and shows an
 * indeterminate progress bar on start. On done or failure the notifier restores the dialog and
 * releases the shared WaitHelper.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.utils.PlatformInitializationHelper;
import com.dalralix.launcher.utils.WaitHelper;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IOpenWikiDialogListener;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;

import java.awt.Cursor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenWikiDialogListener implements IOpenWikiDialogListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(OpenWikiDialogListener.class);
	
	private ILoginDialogController loginDialogController;
	
	public OpenWikiDialogListener(ILoginDialogController loginDialogController) {
		this.loginDialogController = loginDialogController;
	}

	@Override
	public boolean beforeOpen() {
        try {
	        LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
	        PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
	        
	        IPlatformAuthorizationController platformAuthorizationController = loginDialogController.getPlatformAuthorizationController();
	        
	        boolean platformInitialized = PlatformInitializationHelper.isPlatformInitialized(platformAuthorizationController, platformEnvironment);
	        if (platformInitialized) {
	        	return true;
	        }
	        
	        // Shared between the notifier and this thread: doWait below blocks until done or
	        // failed calls doNotify.
	        final WaitHelper waitHelper = new WaitHelper();
	        
	        PlatformInitializer.initializeAsynch(platformEnvironment, loginDialogController, new IPlatformInitializerNotifier() {
	        	public void done() {
	        		loginDialogController.setDefaultCursor();
	        		loginDialogController.setProgressBarIndeterminate(false);
	        		loginDialogController.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
	        		waitHelper.doNotify();
	        	}
	        	public void started() {
	        		loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
	        		loginDialogController.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        		loginDialogController.setProgressBarCaption("");
	        		loginDialogController.setProgressBarIndeterminate(true);
	        	}
	        	public void failed() {
	        		loginDialogController.setDefaultCursor();
	        		loginDialogController.setProgressBarIndeterminate(false);
	        		loginDialogController.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
	        		waitHelper.doNotify();
	        	}
	        });
	        
	        // Returns true after both done and failed, since neither callback changes the result;
	        // only an exception in this method returns false.
	        waitHelper.doWait();
        } catch (Exception e) {
        	LOGGER.error(e.getMessage(), e);
        	// Restores the cursor and re-enables all components so the dialog is not left disabled
        	// after an exception.
        	loginDialogController.setDefaultCursor();
    		loginDialogController.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
    		return false;
        }
        return true;
	}

}
