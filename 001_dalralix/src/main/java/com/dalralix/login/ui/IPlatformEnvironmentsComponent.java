package com.dalralix.login.ui;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformEnvironmentParametersBean;

import java.awt.Component;
import java.util.List;

/**
 * An environment chooser of the login form, such as the DEMO / LIVE toggles.
 */
public interface IPlatformEnvironmentsComponent {

    Component getComponent();

    void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments);

    void setPlatformEnvironment(PlatformEnvironment platformEnvironment, PlatformEnvironmentParametersBean platformEnvironmentParametersBean);

    PlatformEnvironment getPlatformEnvironment();

    void enablePlatformEnvironment(PlatformEnvironment platformEnvironment, boolean enable);

    void setPlatformEnvironmentsEnabled(boolean enabled);

    /**
     * With false, selections still change the component but no listener is told.
     */
    void enablePlatformEnvironmentSelectionEvent(boolean enableEvents);

    void addPlatformEnvironmentChangeListener(IPlatformEnvironmentChangeListener environmentChangeListener);

    boolean isDemoEnvironmentExists();

    void setDemoEnvironmentExists(boolean demoEnvironmentExists);

    boolean isLiveEnvironmentExists();

    void setLiveEnvironmentExists(boolean liveEnvironmentExists);

    void setDisabledFlatBorder();
}
