package com.dalralix.login.controller;

/**
 * Tells how an environment was selected, so that listeners can tell the user's choice from one
 * made by the program.
 */
public class PlatformEnvironmentParametersBean {

    private final boolean changedByUi;

    public PlatformEnvironmentParametersBean(boolean changedByUi) {
        this.changedByUi = changedByUi;
    }

    /**
     * True when the user selected the environment in the dialog.
     */
    public boolean isChangedByUi() {
        return changedByUi;
    }
}
