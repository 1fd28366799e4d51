/*
 * Keeps one update-lock detector per environment, built once for every environment module, and
 * routes lock requests to it by environment. waitUpdateFinishedAndSaveLock polls until no other
 * process holds that environment's update lock and then takes it. saveLock and removeLock pass
 * straight to the detector. All public methods synchronize on the organizer, and failures other
 * than the wait timeout are logged rather than thrown.
 */
package com.dalralix.launcher.utils;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.UpdateRefusedException;
import com.dalralix.login.controller.PlatformEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformUpdatingOrganizer {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformUpdatingOrganizer.class);

    /**
     * Keyed by converted environment; a detector carries its own lock state, so save and remove
     * for one environment must reach the same object.
     */
    private Map<PlatformEnvironment, PlatformInstancesDetector> platformLocks = new HashMap<>();


    public PlatformUpdatingOrganizer() {
        init();
    }

    private void init() {
        for (EnvironmentModule environmentModule : EnvironmentModule.values()) {
            PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
            platformLocks.put(platformEnvironment, new PlatformInstancesDetector(platformEnvironment, "updating"));
        }
    }

    /**
     * Retries the combined check-and-save every 200 ms, and after more than 80000 ms refuses the
     * update as a multiple-instance case. Elapsed time is checked only between attempts, and each
     * attempt may itself wait on the transaction file, so the total can exceed 80 s.
     */
    public synchronized void waitUpdateFinishedAndSaveLock(EnvironmentModule environmentModule) throws Exception {
        PlatformInstancesDetector platformDetector = getInstancesDetector(environmentModule);
        // Only reports an earlier failed save; it does not stop the wait.
        if (!platformDetector.isLockSuccess()) {
            LOGGER.error("The 'canUpdate' failed for the " + environmentModule.toString() + " environment.");
        }

        try {
            long start = System.currentTimeMillis();
            while (!platformDetector.saveLockIfSingleInstance()) {
                long end = System.currentTimeMillis();
                if ((end - start) > 80000) {
                    throw new PlatformUpdatingLockTimeoutException("Platform updating lock timeout occured.");
                }
                try {
                    // An interrupted sleep is logged and polling goes on.
                    Thread.sleep(200);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } catch (Throwable e) {
            if (e instanceof PlatformUpdatingLockTimeoutException) {
                UpdateRefusedException updateRefusedException = new UpdateRefusedException(UpdateRefusedException.UpdateRefusedReason.UPDATE_REFUSED_DUE_TO_MULTIPLE_INSTANCES, e.getMessage());
                throw updateRefusedException;
            } else {
                LOGGER.error("Cannot detect " + environmentModule.toString() + " instances.");
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    public synchronized void saveLock(PlatformEnvironment platformEnvironment) {
        try {
            PlatformInstancesDetector platformDetector = getInstancesDetector(platformEnvironment);
            platformDetector.saveApplicationLock();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public synchronized void saveLock(EnvironmentModule environmentModule) {
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        saveLock(platformEnvironment);
    }


    public synchronized void removeLock(PlatformEnvironment platformEnvironment) {
        try {
            PlatformInstancesDetector platformDetector = getInstancesDetector(platformEnvironment);
            platformDetector.removeLock();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public synchronized void removeLock(EnvironmentModule environmentModule) {
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        removeLock(platformEnvironment);
    }


    /**
     * Returns null for an environment that init did not add; the callers then hit a
     * NullPointerException, which their catch blocks log.
     */
    private PlatformInstancesDetector getInstancesDetector(PlatformEnvironment platformEnvironment) {
        PlatformInstancesDetector appInstDetector = platformLocks.get(platformEnvironment);
        return appInstDetector;
    }


    private PlatformInstancesDetector getInstancesDetector(EnvironmentModule environmentModule) {
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        return getInstancesDetector(platformEnvironment);
    }


}
