/*
 * Responds to the dialog's update action by disabling all of its components and starting a thread
 * that retries the update for modules whose last result shows a problem. The listener and its
 * worker share one AtomicBoolean that stops a new run from starting until the worker clears it.
 * After the retry, the dialog is set to retry-ready or authorization-ready, depending on whether
 * the dialog's platform environment still has to be updated.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.updater.ModuleVersion;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.launcher.utils.PlatformEnvironmentConverter;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformUpdateActionListener implements ActionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformUpdateActionListener.class);

    private ILoginDialogController loginDialogController;
    private AtomicBoolean updatingInProgress = new AtomicBoolean(false);
    
    public PlatformUpdateActionListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An event that arrives while a run is active is ignored. Only the worker clears the flag.
        if (updatingInProgress.get()) {
            return;
        }
        updatingInProgress.set(true);
        try {
            loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
            UpdateAction updateAction = new UpdateAction(loginDialogController, updatingInProgress);
            new Thread(updateAction).start();
        } catch (Throwable ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * Holds the listener's own flag instance, so clearing it here lets the listener start a new
     * run.
     */
    private static class UpdateAction implements Runnable {
        private ILoginDialogController loginDialogController;
        private AtomicBoolean updatingInProgress;

        public UpdateAction(ILoginDialogController loginDialogController, AtomicBoolean updatingInProgress) {
            this.loginDialogController = loginDialogController;
            this.updatingInProgress = updatingInProgress;
        }

        @Override
        public void run() {
            try {
                List<EnvironmentModule> environmentModules = new ArrayList<>();
                // Reads the results of the last update run from the UpdateManager singleton.
                List<ModuleVersion> updateResult = UpdateManager.INSTANCE.getUpdateResult();
                for (ModuleVersion moduleVersion : updateResult) {
                    EnvironmentModule environmentModule = moduleVersion.getModule();
                    PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);

                    // retry modules whose update failed or was refused, or whose platform resources are broken
                    if (moduleVersion.getVersion() == null
                            && (moduleVersion.getUpdateError() != null
                                || moduleVersion.getPlatformUpdateError() != null && !moduleVersion.getPlatformUpdateError().isOk())
                            || moduleVersion.isUpdateRefusedDueMultipleInstances()
                            || platformEnvironment.isFailurePlatformResources()) {
                        environmentModules.add(moduleVersion.getModule());
                    }
                }
                
                // update is called only when at least one module qualifies.
                if (environmentModules.size() > 0) {
                    UpdateManager.INSTANCE.update(environmentModules);
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                // Runs in finally, so the dialog state and the flag are reset even when the retry
                // throws.
                try {
                    LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                    PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
                    boolean platformMustBeUpdated = platformEnvironment.platformMustBeUpdated();

                    if (platformMustBeUpdated) {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                    } else {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                    }
                    updatingInProgress.set(false);
                } catch (Throwable ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }
    }
}
