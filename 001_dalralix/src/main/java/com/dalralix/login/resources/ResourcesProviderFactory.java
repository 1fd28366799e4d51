package com.dalralix.login.resources;

import com.dalralix.login.utils.JNLPObject;

/**
 * Creates the resources provider of the launcher.
 */
public class ResourcesProviderFactory {

    /**
     * @param jnlpObject the JNLP of the current environment, whose logo URLs are used; null when it
     *                   could not be loaded
     */
    public static IResourcesProvider createStandAloneResourcesProvider(JNLPObject jnlpObject) {
        return new ResourcesProvider(jnlpObject);
    }
}
