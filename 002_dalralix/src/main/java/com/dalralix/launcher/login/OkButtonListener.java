/*
 * Handles the OK button by disabling it on the Swing event thread and running the update manager's
 * proceed step on a new thread, so the event handler returns without waiting for proceed to
 * finish.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Button OK listener
 */
public final class OkButtonListener implements ActionListener {
	private ILoginDialogController controller;
    /**
     * Constructor
     * @param controller component that exposes internal interfaces of login dialog window and controller
     */
	public OkButtonListener(ILoginDialogController controller) {
		this.controller = controller;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {		
		// The disable is only queued by invokeLater, so proceed may already be running on the new
		// thread before the button is disabled.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				controller.setEnabled(false, LoginDialogComponents.OK_BUTTON);
			}
		});				
	
		Runnable runnable = new Runnable() {
			public final void run() {
				UpdateManager.instance.proceed();				
			}
		};
		
		Thread t = new Thread(runnable);
		t.start();				
	}
}
