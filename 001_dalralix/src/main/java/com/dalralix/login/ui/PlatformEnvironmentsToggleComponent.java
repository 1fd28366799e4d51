/*
 * Presents a two-button LIVE/DEMO switch for choosing the platform environment.
 * setPlatformEnvironments maps TEST, PREDEMO and DEMO onto the demo slot and LIVE onto the live
 * slot. The exists flags decide in setPlatformEnvironmentsEnabled whether each button can be
 * enabled or is permanently disabled. Button clicks and setPlatformEnvironment both go through
 * setEnvironmentImpl, which records the selection, silently syncs both buttons and notifies
 * listeners unless events are switched off. The selected flags let enablePlatformEnvironment
 * restore a button's selection when that button is enabled later.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformEnvironmentParametersBean;
import com.dalralix.login.ui.components.button.CommonToggleButtonJF4;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformEnvironmentsToggleComponent extends CommonPanel implements IPlatformEnvironmentsComponent {

    /**
     * Used only to log exceptions thrown by change listeners.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformEnvironmentsToggleComponent.class);

    private static final long serialVersionUID = 1L;

    /**
     * Listeners are notified in the order added; duplicates are not filtered and there is no
     * removal method.
     */
    private List<IPlatformEnvironmentChangeListener> listeners = new ArrayList<>();

    private CommonToggleButtonJF4 toggleLiveButton;

    private CommonToggleButtonJF4 toggleDemoButton;

    /**
     * Demo environment is allowed to be used on this machine
     */
    private boolean demoEnvEnabled;

    /**
     * Live environment is allowed to be used on this machine
     */
    private boolean liveEnvEnabled;

    /**
     * Demo environment is selected as default one
     */
    private boolean demoEnvSelected;

    /**
     * Live environment is selected as default one
     */
    private boolean liveEnvSelected;

    /**
     * Demo environment is allowed to be used on this platform (this doesn't tell anything
     * if it's allowed to be used on current machine)
     */
    private boolean demoEnvironmentExists;

    /**
     * Live environment is allowed to be used on this platform (this doesn't tell anything
     * if it's allowed to be used on current machine)
     */
    private boolean liveEnvironmentExists;

    /**
     * Starts true, so selections notify listeners until
     * enablePlatformEnvironmentSelectionEvent(false) is called.
     */
    private boolean environmentSelectionEventEnabled = true;
    /**
     * Holds whichever of TEST, PREDEMO or DEMO came last in setPlatformEnvironments.
     */
    private PlatformEnvironment demoPlatformEnvironment;
    private PlatformEnvironment livePlatformEnvironment;
    /**
     * Null until the first selection, so the first call to setEnvironmentImpl never takes the
     * early return.
     */
    private PlatformEnvironment selectedPlatformEnvironment;

    public PlatformEnvironmentsToggleComponent() {
        // build must come first because addListeners attaches to the buttons it creates.
        build();
        addListeners();
    }

    /**
     * Creates UI
     */
    private void build() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbcButtons = new GridBagConstraints();

        toggleLiveButton = new CommonToggleButtonJF4("LIVE");
        toggleDemoButton = new CommonToggleButtonJF4("DEMO");

        gbcButtons.anchor = GridBagConstraints.LINE_START;
        gbcButtons.fill = GridBagConstraints.HORIZONTAL;
        // Equal 0.5 weights split extra width evenly between the two buttons, and the reused
        // gbcButtons gives the demo button the same anchor and fill.
        GridBagLayoutHelper.add(0, 0, 0.5, 0, 1, 1, 0, 0, 2, 0, gbcButtons, this, toggleLiveButton);

        GridBagLayoutHelper.add(1, 0, 0.5, 0, 1, 1, 2, 0, 0, 0, gbcButtons, this, toggleDemoButton);
    }

    private void addListeners() {
        toggleLiveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts only when live is enabled and the demo button's isPressed reports true, so
                // a click on live while demo is not pressed changes nothing here.
                boolean demoPressed = toggleDemoButton.isPressed();
                if (liveEnvEnabled && demoPressed) {
                    PlatformEnvironmentParametersBean platformEnvironmentParametersBean =
                        new PlatformEnvironmentParametersBean(true);
                    setEnvironmentImpl(livePlatformEnvironment, platformEnvironmentParametersBean);
                }
            }
        });
        toggleDemoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean livePressed = toggleLiveButton.isPressed();
                // Mirror of the live handler: switches to the stored demo-slot environment, which
                // may be TEST or PREDEMO rather than DEMO.
                if (demoEnvEnabled && livePressed) {
                    PlatformEnvironmentParametersBean platformEnvironmentParametersBean =
                        new PlatformEnvironmentParametersBean(true);
                    setEnvironmentImpl(demoPlatformEnvironment, platformEnvironmentParametersBean);
                }
            }
        });
    }

    @Override
    public void setPlatformEnvironmentsEnabled(boolean enabled) {
        // The exists flags must be set before this call; an environment that does not exist gets
        // setAlwaysDisabled(true) whatever the enabled argument is.
        if (demoEnvironmentExists) {
            enablePlatformEnvironment(PlatformEnvironment.DEMO, enabled);
        } else {
            toggleDemoButton.setAlwaysDisabled(true);
        }
        if (liveEnvironmentExists) {
            enablePlatformEnvironment(PlatformEnvironment.LIVE, enabled);
        } else {
            toggleLiveButton.setAlwaysDisabled(true);
        }
    }

    @Override
    public void enablePlatformEnvironmentSelectionEvent(boolean enableEvents) {
        this.environmentSelectionEventEnabled = enableEvents;
    }

    @Override
    public void setPlatformEnvironment(PlatformEnvironment platformEnvironment,
            PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {
        // TEST and PREDEMO relabel the demo button. Selecting DEMO or LIVE later leaves whatever
        // label was last set.
        switch (platformEnvironment) {
            case TEST:
                toggleDemoButton.setText("TEST");
                break;
            case PREDEMO:
                toggleDemoButton.setText("PREDEMO");
                break;
            default:
                break;
        }
        setEnvironmentImpl(platformEnvironment, platformEnvironmentParametersBean);
    }

    @Override
    public void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments) {
        // The last demo-like entry wins; for example, [TEST, DEMO, LIVE] leaves DEMO in the demo
        // slot and LIVE in the live slot.
        for (PlatformEnvironment platformEnvironment : platformEnvironments) {
            switch (platformEnvironment) {
                case TEST:
                    demoPlatformEnvironment = platformEnvironment;
                    break;
                case PREDEMO:
                    demoPlatformEnvironment = platformEnvironment;
                    break;
                case DEMO:
                    demoPlatformEnvironment = platformEnvironment;
                    break;
                case LIVE:
                    livePlatformEnvironment = platformEnvironment;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public PlatformEnvironment getPlatformEnvironment() {
        return selectedPlatformEnvironment;
    }

    /**
     * Returns enabled environment or environment which will be enabled.
     */
    private PlatformEnvironment getPlatformEnvironmentInternal() {
        return selectedPlatformEnvironment;
    }

    @Override
    public void enablePlatformEnvironment(PlatformEnvironment platformEnvironment,
            boolean enable) {
        // Enabling re-selects the button silently if that environment was selected earlier;
        // disabling does not clear the selection. TEST and PREDEMO fall to the default branch and
        // change nothing.
        switch (platformEnvironment) {
            case DEMO:
                demoEnvEnabled = enable;
                toggleDemoButton.setEnabled(enable);
                if (enable && demoEnvSelected) {
                    toggleDemoButton.setSelectedSilently(true);
                }
                break;
            case LIVE:
                liveEnvEnabled = enable;
                toggleLiveButton.setEnabled(enable);
                if (enable && liveEnvSelected) {
                    toggleLiveButton.setSelectedSilently(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void addPlatformEnvironmentChangeListener(IPlatformEnvironmentChangeListener environmentChangeListener) {
        // The same listener added twice is notified twice.
        listeners.add(environmentChangeListener);
    }

    /**
     * Sets correct environment state implementation.
     */
    private void setEnvironmentImpl(PlatformEnvironment newPlatformEnvironment,
            PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {
        PlatformEnvironment currentPlatformEnvironment = getPlatformEnvironmentInternal();
        // Choosing the current environment again returns at once, with no button changes and no
        // event.
        if (currentPlatformEnvironment == newPlatformEnvironment) {
            return;
        }
        switch (newPlatformEnvironment) {
            case TEST:
            case PREDEMO:
            case DEMO:
                // The flags and selected environment are updated before listeners fire, so a
                // listener calling getPlatformEnvironment sees the new value.
                demoEnvSelected = true;
                liveEnvSelected = false;
                selectedPlatformEnvironment = newPlatformEnvironment;
                // If the demo button is disabled, the choice is still recorded;
                // enablePlatformEnvironment applies it to the button later through
                // demoEnvSelected.
                if (toggleDemoButton.isEnabled()) {
                    // select demo toggle only when it's enabled
                    toggleDemoButton.setSelectedSilently(true);
                    toggleLiveButton.setSelectedSilently(false);
                }
                //reset Live toggle button state
                toggleLiveButton.setPressed(false);
                // With events disabled, the selection and button state still change; only the
                // notification is skipped.
                if (environmentSelectionEventEnabled) {
                    firePlatformEnvironmentChanged(
                            newPlatformEnvironment,
                            currentPlatformEnvironment,
                            platformEnvironmentParametersBean);
                }
                break;
            case LIVE:
                liveEnvSelected = true;
                demoEnvSelected = false;
                selectedPlatformEnvironment = newPlatformEnvironment;
                // Same rule as the demo branch: a disabled live button keeps its state until
                // enablePlatformEnvironment sees liveEnvSelected.
                if (toggleLiveButton.isEnabled()) {
                    toggleLiveButton.setSelectedSilently(true);
                    toggleDemoButton.setSelectedSilently(false);
                }
                // reset Demo toggle button state
                toggleDemoButton.setPressed(false);
                if (environmentSelectionEventEnabled) {
                    firePlatformEnvironmentChanged(
                            newPlatformEnvironment,
                            currentPlatformEnvironment,
                            platformEnvironmentParametersBean);
                }
                break;
            default:
                break;
        }
    }

    private void firePlatformEnvironmentChanged(
            PlatformEnvironment platformEnvironmentSelected,
            PlatformEnvironment platformEnvironmentDeselected,
            PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {
        // Each listener gets the new and previous environment, and the previous one is null on the
        // first selection. An exception from one listener is logged and the loop continues with
        // the rest.
        for (IPlatformEnvironmentChangeListener environmentChangeListener : listeners) {
            try {
                environmentChangeListener.changed(
                        platformEnvironmentSelected,
                        platformEnvironmentDeselected,
                        platformEnvironmentParametersBean);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns if demo can exists on the platform.
     */
    @Override
    public boolean isDemoEnvironmentExists() {
        return demoEnvironmentExists;
    }

    @Override
    public void setDemoEnvironmentExists(boolean demoEnvironmentExists) {
        // Read by setPlatformEnvironmentsEnabled, so it has to be set before that call to take
        // effect.
        this.demoEnvironmentExists = demoEnvironmentExists;
    }

    /**
     * Returns if live can exists on the platform.
     */
    @Override
    public boolean isLiveEnvironmentExists() {
        return liveEnvironmentExists;
    }

    @Override
    public void setLiveEnvironmentExists(boolean liveEnvironmentExists) {
        this.liveEnvironmentExists = liveEnvironmentExists;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setDisabledFlatBorder() {
        // Applies the flat disabled border to both buttons, whether or not each one is currently
        // enabled.
        toggleLiveButton.setFlatDisabledBorder();
        toggleDemoButton.setFlatDisabledBorder();
    }
}
