/*
 * Keeps one PlatformInstancesDetector per platform environment and uses it to decide whether an
 * environment's module may be updated, to save and remove its lock, and to drop modules whose
 * platform runs in more than one instance. Every public method is synchronized on the instance.
 * Overloads that take an EnvironmentModule convert it through PlatformEnvironmentConverter and
 * then share the same path.
 */
package com.dalralix.launcher.utils;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.updater.ModuleVersion;
import com.dalralix.login.controller.PlatformEnvironment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformInstancesController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformInstancesController.class);

    /**
     * Filled once in the constructor and never changed afterwards. Each key gets its own detector.
     */
    private Map<PlatformEnvironment, PlatformInstancesDetector> platformLocks = new HashMap<>();

    public PlatformInstancesController(){
        init();
    }

    /**
     * Creates a detector for each EnvironmentModule constant. If any constant has no
     * PlatformEnvironment of the same name, the converter throws and construction fails.
     */
    private void init(){
        for (EnvironmentModule environmentModule : EnvironmentModule.values()){
            PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
            platformLocks.put(platformEnvironment, new PlatformInstancesDetector(platformEnvironment));
        }
    }

    /**
     * Returns true when the detector could not get its lock, when it reports a single instance, or
     * when detection throws. It returns false only when detection succeeds and finds other
     * instances.
     */
    public synchronized boolean canUpdate(EnvironmentModule environmentModule){
        PlatformInstancesDetector platformDetector = getInstancesDetector(environmentModule);
        if(!platformDetector.isLockSuccess()){
            LOGGER.error("The \'canUpdate\' failed for the " + environmentModule.toString() + " environment.");
            return true;
        }
        try{
            if(platformDetector.isSingleInstance()){
                return true;
            } else {
                return false;
            }
        } catch (Throwable e){
            LOGGER.error("Cannot detect " + environmentModule.toString() + " instances.");
            LOGGER.error(e.getMessage(), e);
            return true;
        }
    }

    public synchronized boolean canUpdate(PlatformEnvironment platformEnvironment){
        EnvironmentModule environmentModule = PlatformEnvironmentConverter.convert(platformEnvironment);
        return canUpdate(environmentModule);
    }

    /**
     * Failures while saving are logged and not thrown.
     */
    public synchronized void saveLock(PlatformEnvironment platformEnvironment){
        try{
            PlatformInstancesDetector platformDetector = getInstancesDetector(platformEnvironment);
            platformDetector.saveApplicationLock();
        } catch(Throwable e){
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Conversion happens outside the try block in saveLock, so an unsupported module throws
     * IllegalArgumentException instead of being logged.
     */
    public synchronized void saveLock(EnvironmentModule environmentModule){
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        saveLock(platformEnvironment);
    }

    /**
     * Failures while removing the lock are logged and not thrown.
     */
    public synchronized void removeLock(PlatformEnvironment platformEnvironment){
        try{
            PlatformInstancesDetector platformDetector = getInstancesDetector(platformEnvironment);
            platformDetector.removeLock();
        } catch(Throwable e){
            LOGGER.error(e.getMessage(), e);
        }
    }

    public synchronized void removeLock(EnvironmentModule environmentModule){
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        removeLock(platformEnvironment);
    }

    /**
     * Edits the caller's list in place, so the list must support Iterator.remove. For each
     * detector that reports more than one instance, only the first entry for its module is
     * removed, because of the break. For example, if two environments each report several
     * instances, at most two entries are removed. Any throwable stops the scan and is logged, and
     * entries already removed stay removed.
     */
    public synchronized void removeLockedModules(List<ModuleVersion> availableModules) {
        try {
            Collection<PlatformInstancesDetector> locks = platformLocks.values();
            for (PlatformInstancesDetector platformInstancesDetector : locks) {
                if (!platformInstancesDetector.isSingleInstance()) {
                    PlatformEnvironment platformEnvironment = platformInstancesDetector.getPlatformEnvironment();
                    EnvironmentModule environmentModule = PlatformEnvironmentConverter.convert(platformEnvironment);
                    Iterator<ModuleVersion> iterator = availableModules.iterator();
                    while (iterator.hasNext()) {
                        ModuleVersion next = iterator.next();
                        EnvironmentModule module = next.getModule();
                        if (module == environmentModule) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Returns null for an environment that has no entry in the map.
     */
    private PlatformInstancesDetector getInstancesDetector(PlatformEnvironment platformEnvironment){
        PlatformInstancesDetector appInstDetector = platformLocks.get(platformEnvironment);
        return appInstDetector;
    }

    private PlatformInstancesDetector getInstancesDetector(EnvironmentModule environmentModule){
        PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(environmentModule);
        return getInstancesDetector(platformEnvironment);
    }

}
