package com.dalralix.login.ui;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformEnvironmentParametersBean;

/**
 * Told when the environment chooser switches from one environment to another. The deselected
 * environment is null on the first selection.
 */
public interface IPlatformEnvironmentChangeListener {

    void changed(PlatformEnvironment selectedPlatformEnvironment, PlatformEnvironment deselectedPlatformEnvironment,
            PlatformEnvironmentParametersBean platformEnvironmentParametersBean);
}
