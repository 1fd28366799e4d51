/*
 * Builds a fixed-size frame holding two localized explanation texts, one above the other, with the
 * controller's platform logo as its icon when one is available. The instance lives in a static
 * field: init constructs it, isInitialized reports whether that has happened, and getInstance
 * hands it out. A caller can therefore build the frame once and reuse it afterwards.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Window that explains the PIN login. One instance is created on the first request and shown
 * again on later ones.
 */
public class PinAboutFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PinAboutFrame.class);

    /**
     * Null until init runs; afterwards it holds the frame that getInstance returns.
     */
    private static PinAboutFrame instance;

    private PinAboutFrame(LoginDialogController loginDialogController) {
        setTitle(LocalizationManager.getText(LocalizationKeys.PIN_ABOUT_FRAME_TITLE));
        // Closing only hides the window, so the same instance can be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // An icon that cannot be loaded is only logged, so the frame is still built without it.
        try {
            IResourcesProvider resourcesProvider = loginDialogController.getResourcesProvider();
            if (resourcesProvider != null) {
                setIconImage(resourcesProvider.getPlatformLogo());
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        CommonPanel contentPanel = new CommonPanel();
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 15, 15, 15, 0, gbc, contentPanel,
                new JLocalizableLabel(LocalizationKeys.PIN_ABOUT_FRAME_TOP_TEXT));
        GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1, 15, 10, 15, 15, gbc, contentPanel,
                new JLocalizableLabel(LocalizationKeys.PIN_ABOUT_FRAME_BOTTOM_TEXT));
        setContentPane(contentPanel);
        // The frame keeps the size that pack gives it from the two texts.
        setResizable(false);
        pack();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Every call builds a new frame and replaces the stored one, so calling it only while
     * isInitialized is false keeps a single instance.
     */
    public static void init(LoginDialogController loginDialogController) {
        instance = new PinAboutFrame(loginDialogController);
    }

    /**
     * Null before init.
     */
    public static PinAboutFrame getInstance() {
        return instance;
    }
}
