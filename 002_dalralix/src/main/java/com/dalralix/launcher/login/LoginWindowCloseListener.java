package com.dalralix.launcher.login;

import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.settings.CurrentLoginFormSettins;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window close listener, it saves the window settings into the properties file and closes the window
 */
public final class LoginWindowCloseListener extends WindowAdapter {
	private ILoginDialogController controller;
    /**
     * Constructor
     * 
     * @param controller component that exposes internal interfaces of login dialog window and controller
     */
	public LoginWindowCloseListener(ILoginDialogController controller) {
		this.controller = controller;
	}
    
	/**
	 * The window only closes when no update is running. While the updating flag is set, the close
	 * request is ignored and the settings are not saved.
	 */
	public final void windowClosing(WindowEvent e) {
	    if (!UpdateManager.instance.getStatus().getUpdatingFlag().get()) {
	    	LoginDialogBean loginDialogBean = controller.getLoginDialogBean();
	    	LoginDialogMode loginDialogMode = controller.getLoginDialogMode();
	    	CurrentLoginFormSettins currentSettins = new CurrentLoginFormSettins();
	    	// The settings are saved before System.exit, because exit ends the JVM and nothing
	    	// after it runs.
	    	currentSettins.saveProperties(loginDialogBean, loginDialogMode);

	    	System.exit(0);
	    }
	}
}
