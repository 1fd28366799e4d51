package com.dalralix.login.controller;

/**
 * Told when the user selects another platform environment in the dialog.
 */
public interface IPlatformEnvironmentListener {

    /**
     * Called once for the newly selected environment and once for the deselected one; the other
     * argument is null in each call.
     */
    void newEnvironmentSelected(PlatformEnvironment selectedPlatformEnvironment, PlatformEnvironment deselectedPlatformEnvironment);
}
