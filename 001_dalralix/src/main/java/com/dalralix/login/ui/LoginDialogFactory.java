package com.dalralix.login.ui;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.ui.helper.AWTThreadExecutor;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the login dialog: its controller, its window and the login panel, which creates the
 * other panels and registers them with the controller.
 */
public class LoginDialogFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginDialogFactory.class);

    /**
     * The window is built on the event thread and is not shown yet. The controller gets the
     * resources and the stand-alone mode before the panels exist, because the panels read them
     * while they are built, and the window before the bean is applied, because applying it resizes
     * the window.
     */
    public static ILoginDialogController createStandAloneInstallationVersion(final IResourcesProvider resourcesProvider,
            final LoginDialogBean loginDialogBean, Properties jforexProperties) {
        final LoginDialogController loginDialogController = new LoginDialogController();
        loginDialogController.setResourcesProvider(resourcesProvider);
        // The version choice is offered for a kind only when both its release and beta URLs exist.
        LoginDialogMode loginDialogMode = LoginDialogMode.STAND_ALONE;
        loginDialogMode.setDemoAndDemoBeta(isJnlpUrlExists(jforexProperties, "DEMO") && isJnlpUrlExists(jforexProperties, "DEMO_3"));
        loginDialogMode.setLiveAndLiveBeta(isJnlpUrlExists(jforexProperties, "LIVE") && isJnlpUrlExists(jforexProperties, "LIVE_3"));
        loginDialogController.setLoginDialogMode(loginDialogMode);
        new AWTThreadExecutor() {

            @Override
            public void invoke() {
                JFrame window = new JFrame();
                // The close button is handled by the window listener the launcher sets, which
                // saves the settings and exits, or ignores the close while an update runs.
                window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                try {
                    if (resourcesProvider != null) {
                        window.setIconImage(resourcesProvider.getPlatformLogo());
                    }
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
                loginDialogController.setWindow(window);
                window.setContentPane(new LoginPanel(loginDialogController));
                loginDialogController.setLoginDialogBean(loginDialogBean);
                window.setResizable(false);
                window.pack();
                window.setLocationRelativeTo(null);
            }
        }.executeAndWait();
        return loginDialogController;
    }

    /**
     * A URL counts only when it is non-empty after trimming.
     */
    private static boolean isJnlpUrlExists(Properties jforexProperties, String environmentName) {
        String jnlpUrl = jforexProperties.getProperty(environmentName);
        return jnlpUrl != null && !jnlpUrl.trim().isEmpty();
    }
}
