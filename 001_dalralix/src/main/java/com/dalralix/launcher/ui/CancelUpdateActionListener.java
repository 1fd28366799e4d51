/*
 * Handles a cancel-update click by disabling the dialog's OK button through the Swing event queue
 * and then asking the shared update manager to cancel the update. The cancel call runs on a new
 * thread, so the click handler returns at once.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class CancelUpdateActionListener implements ActionListener {

    private ILoginDialogController loginDialogController;

    public CancelUpdateActionListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    public void actionPerformed(ActionEvent e) {

        // The button change is queued with invokeLater, so it runs on the event dispatch thread
        // after this handler returns.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loginDialogController.setEnabled(false, LoginDialogComponents.OK_BUTTON);
            }
        });

        // process cancel start in background
        Runnable r = new Runnable() {
            public void run() {
                UpdateManager.INSTANCE.cancelUpdate();
            }
        };
        // Each click starts a new unnamed thread, and repeated clicks may call cancelUpdate more
        // than once.
        new Thread(r).start();

    }


}
