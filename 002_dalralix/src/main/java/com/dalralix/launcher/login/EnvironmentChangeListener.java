/*
 * The steps run in a fixed order inside one try block: close the launcher's class loader, release
 * the old environment's lock, then acquire the new one. A null old or new environment only skips
 * its own lock step. Any exception is logged and not rethrown, so the steps after a failing one
 * are not run.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.util.InstanceLockChecker;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformEnvironmentListener;
import com.dalralix.login.controller.PlatformEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reacts to the platform environment change: closes the loaded platform and moves the instance lock
 * from the previous environment to the new one
 */
public class EnvironmentChangeListener  implements IPlatformEnvironmentListener {
    final private static Logger logger = LoggerFactory.getLogger(EnvironmentChangeListener.class);

    public EnvironmentChangeListener(ILoginDialogController controller) {
    }

    @Override
    public void newEnvironmentSelected(PlatformEnvironment oldPlatformEnvironment, PlatformEnvironment newPlatformEnvironment) {
                    try {
                            PlatformLauncher.closeClassLoader();
                            InstanceLockChecker ilc = UpdateManager.instance.getInstanceLockChecker();
                            if (oldPlatformEnvironment != null) {
                                    // Release comes before acquire, so if releaseLock throws, no
                                    // lock is taken for the new environment.
                                    ilc.releaseLock(oldPlatformEnvironment);
                            }
                            if (newPlatformEnvironment != null) {
                                    ilc.acquireLock(newPlatformEnvironment);
                            }
                    } catch (Exception e) {
                            logger.error(e.getMessage(), e);
                    }
    }

}
