/*
 * Handles a login-dialog action by disabling every dialog component and starting a background task
 * that asks for updates to failed modules, then moves the dialog to either the retry-update or the
 * authorization-ready state. The listener and its task share one AtomicBoolean. The listener sets
 * it before starting the thread, and the task clears it only after setting the dialog state, so
 * actions that arrive in between are ignored. Module versions come from the update manager's
 * registry, and each module's environment is resolved to read its resource-failure flag.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.ReleaseChannel;
import com.dalralix.launcher.core.EnvironmentResolver;
import com.dalralix.launcher.updater.ModuleVersion;
import com.dalralix.launcher.updater.UpdateManager;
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

public class LoginDialogListener implements ActionListener {

    private static final Logger log = LoggerFactory.getLogger(LoginDialogListener.class);

    private ILoginDialogController loginDialogController;
    /**
     * Shared with each UpdateTask; true from when an action is accepted until the task has set the
     * dialog state.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public LoginDialogListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores the action while an earlier task has not yet cleared the flag.
        if (running.get()) {
            return;
        }
        running.set(true);
        try {
            // Disables every dialog component before the background work starts; the listener
            // never re-enables them itself.
            loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);

            Runnable task = new UpdateTask(loginDialogController, running);
            // Runs the update pass on its own thread, so actionPerformed returns right away.
            new Thread(task).start();
        } catch (Throwable e1) {
            log.error(e1.getMessage(), e1);
        }
    }

    final static class UpdateTask implements Runnable {

        private ILoginDialogController loginDialogController;
        private AtomicBoolean running;

        public UpdateTask(ILoginDialogController loginDialogController, AtomicBoolean running) {
            this.loginDialogController = loginDialogController;
            this.running = running;
        }

        @Override
        public final void run() {
            try {
                List<ReleaseChannel> errorModules = new ArrayList<>();

                List<ModuleVersion> updatedModules = UpdateManager.ModuleRegistry.getModuleVersions();

                for (ModuleVersion updatedModule : updatedModules) {

                    ReleaseChannel module = updatedModule.getModule();
                    PlatformEnvironment environment = EnvironmentResolver.resolveEnvironment(module);
                    // A missing version alone or an update error alone is not enough; both must
                    // hold for this to count as an update error.
                    boolean updateErrorOccurred = updatedModule.getVersion() == null && updatedModule.getUpdateError() != null;
                    // Example: a module that has a version and was not refused, but whose
                    // environment reports failed platform resources, is still queued for update.
                    if (updateErrorOccurred || updatedModule.isRefusedDueMultipleInstances() || environment.isFailurePlatformResources()) {
                        errorModules.add(updatedModule.getModule());
                    }
                }
                // updateModules is called once with the whole list, and not at all when no module
                // failed.
                if (errorModules.size() > 0) {
                    UpdateManager.updateModules(errorModules);
                }

            } catch (Throwable e1) {
                log.error(e1.getMessage(), e1);
            } finally {
                try {
                    // The final state comes from the bean's platform environment, read after the
                    // update attempt whether or not that attempt threw.
                    LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                    PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
                    boolean updateRequired = platformEnvironment.platformMustBeUpdated();
                    if (updateRequired) {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                    } else {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                    }
                    // Clearing the flag here, after the state is set, lets actionPerformed accept
                    // the next action.
                    running.set(false);
                } catch (Throwable e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }
}
