/*
 * Works with platform authorization controllers through reflection, reading or setting a
 * standalone JNLP URL when the controller's runtime class has public methods for it. This lets the
 * code decide whether a platform already runs for a given environment.
 */
package com.dalralix.launcher.utils;

import com.dalralix.launcher.ui.PlatformInitializer;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.PlatformEnvironment;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformInitializationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformInitializationHelper.class);

    /**
     * Looks up the setter on the controller's runtime class. Any failure, including a missing
     * method or a null controller, is silently ignored, so such controllers are left unchanged.
     */
    public static void setStandalonePlatformJNLPUrl(String jnlpUrl, IPlatformAuthorizationController platformAuthorizationController){
        try {
            Method m = platformAuthorizationController.getClass().getMethod("setStandalonePlatformJNLPUrl", String.class);
            m.invoke(platformAuthorizationController, jnlpUrl);
        } catch (Exception e) { }
    }

    /**
     * Returns false right away if PlatformInitializer reports that it is not initialized, and also
     * returns false for a null controller.
     */
    public static boolean isPlatformInitialized(IPlatformAuthorizationController platformAuthorizationController, PlatformEnvironment platformEnvironment) {
        boolean alreadyStarted = false;
        boolean checked = false;
        if(!PlatformInitializer.isInitialized()){
            return false;
        }
        try {
            if(platformAuthorizationController!=null){

                // First test: the controller's current JNLP URL is compared, ignoring case, with
                // the target environment's URL, and checked records that this test reached a
                // result.
                Method methodOfJnlpURLObtaining = platformAuthorizationController.getClass().getMethod("getStandalonePlatformJNLPUrl");
                String currentPlatformJnlpUrl = (String)methodOfJnlpURLObtaining.invoke(platformAuthorizationController);
                String nextPlatformJnlpUrl = platformEnvironment.getJnlpUrl();
                if(currentPlatformJnlpUrl.equalsIgnoreCase(nextPlatformJnlpUrl)) {
                    alreadyStarted = true;
                }
                checked = true;
            }
        } catch(Throwable e) { }

        try {

            // Fallback for controllers without the URL getter: the controller's environment is
            // compared with the requested one by identity.
            if(!checked && platformAuthorizationController != null &&
                    platformAuthorizationController.getPlatformEnvironment() == platformEnvironment) {
                alreadyStarted = true;
            }
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return alreadyStarted;
    }
}
