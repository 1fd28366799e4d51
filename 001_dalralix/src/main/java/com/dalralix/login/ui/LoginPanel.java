/*
 * Builds the login form as a single GridBagLayout column: a top spacer, user input, spacer,
 * messages, spacer, progress bar, spacer, buttons, spacer, forgot-password panel, and a final
 * filler that takes all leftover height. The constructor creates each content panel with the
 * shared controller and then registers it with that controller through its setters. The five
 * spacer panels are kept as fields because their heights come from UIElementsLayout constants
 * multiplied by UIUtil.getZoomRatio. Those heights are set once at the end of build and again
 * whenever applyZoomMode runs.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingUtilities;

/**
 * Panel with user input, messages, progress bar, buttons and forgot password elements
 */
public class LoginPanel extends CommonPanel {

    /**
     * Shared with every child panel, which receives it in its constructor, and later given back
     * references to those children.
     */
    private LoginDialogController loginDialogController;

    // spacer panels
    private CommonPanel spacerPanelBetweenRememberMeAndMessagePanel;
    /**
     * These five spacers must exist before changeZoomMode runs, since it dereferences each one;
     * build creates them first for that reason.
     */
    private CommonPanel spacerPanelBetweenLoginButtonAndForgotLabel;
    private CommonPanel spacerPanelBetweenUpperEdgeAndEnvironmentButtons;
    private CommonPanel spacerPanelBetweenMessageAndProgressBar;
    private CommonPanel spacerPanelBetweenProgressBarAndButtons;

    /**
     * Creates login content panel
     *
     * @param loginDialogController controller
     */
    public LoginPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        // The controller must be assigned before build, because every child panel constructed
        // there receives it.
        build();
    }

    /**
     * Creates panel UI
     */
    private void build() {
        spacerPanelBetweenRememberMeAndMessagePanel = new CommonPanel();
        spacerPanelBetweenLoginButtonAndForgotLabel = new CommonPanel();
        spacerPanelBetweenUpperEdgeAndEnvironmentButtons = new CommonPanel();
        spacerPanelBetweenMessageAndProgressBar = new CommonPanel();
        spacerPanelBetweenProgressBarAndButtons = new CommonPanel();

        setLayout(new GridBagLayout());
        UserInputPanel userInputPanel = new UserInputPanel(loginDialogController);
        ButtonsPanel buttonsPanel = new ButtonsPanel(loginDialogController);
        ProgressBarPanel progressBarPanel = new ProgressBarPanel(loginDialogController);
        NewMessagesPanel messagesPanel = new NewMessagesPanel(loginDialogController);
        ForgotPasswordPanel forgotPasswordPanel = new ForgotPasswordPanel(loginDialogController);
        FooterPanel footerPanel = new FooterPanel(loginDialogController);
        CaptchaPanel captchaPanel = new CaptchaPanel(loginDialogController);
        // FooterPanel, CaptchaPanel and CaptchaView are built here but not placed in this panel's
        // grid; they only reach the controller below.
        CaptchaView captchaView = new CaptchaView(captchaPanel, loginDialogController);

        // Grid row counter; each add uses index++, so rows follow call order, from 0 for the top
        // spacer to 10 for the filler.
        int index = 0;
        // Fixed value passed in the same argument position for every content row; unlike the
        // spacer heights it is not multiplied by the zoom ratio.
        int rowPadding = 22;
        GridBagConstraints gbc = new GridBagConstraints();
        // The same gbc is reused and mutated for every row, so anchor PAGE_START carries over
        // until it is changed further down. HORIZONTAL fill with weightx 1.0 stretches each row to
        // the column width, while weighty 0.0 keeps its natural height.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.PAGE_START;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.PAGE_START;

        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, spacerPanelBetweenUpperEdgeAndEnvironmentButtons);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, userInputPanel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, spacerPanelBetweenRememberMeAndMessagePanel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, messagesPanel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, spacerPanelBetweenMessageAndProgressBar);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, progressBarPanel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, spacerPanelBetweenProgressBarAndButtons);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, buttonsPanel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, spacerPanelBetweenLoginButtonAndForgotLabel);

        // PAGE_END is not reset afterwards, so it also applies to the filler row.
        gbc.anchor = GridBagConstraints.PAGE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, index++, 1.0, 0.0, 1, 1, 0, 0, rowPadding, 0, gbc,
                this, forgotPasswordPanel);

        // A 1x1 preferred size keeps the filler from adding to the panel's preferred height.
        CommonPanel fillerPanel = new CommonPanel();
        fillerPanel.setMaximumSize(new Dimension(1, 1));
        fillerPanel.setPreferredSize(new Dimension(1, 1));
        fillerPanel.setMaximumSize(new Dimension(1, 1));

        gbc.anchor = GridBagConstraints.PAGE_END;
        gbc.fill = GridBagConstraints.BOTH;
        // This is the only row with weighty 1.0 and BOTH fill, so it absorbs all spare height and
        // keeps the rows above packed at the top.
        GridBagLayoutHelper.add(0, index++, 1.0, 1.0, 2, 1, 0, 0, 0, 0, gbc,
            this, fillerPanel);

        // Registration happens after every panel has been added to the grid. messagesPanel is
        // passed twice, once as the messages panel and once as the messages implementation.
        loginDialogController.setLoginPanel(this);
        loginDialogController.setUserInputPanel(userInputPanel);
        loginDialogController.setButtonsPanel(buttonsPanel);
        loginDialogController.setForgotPasswordPanel(forgotPasswordPanel);
        loginDialogController.setProgressBarPanel(progressBarPanel);
        loginDialogController.setMessagesPanel(messagesPanel);
        loginDialogController.setLoginDialogMessagesImpl(messagesPanel);
        loginDialogController.setFooterPanel(footerPanel);
        loginDialogController.setCaptchaPanel(captchaPanel);
        loginDialogController.setCaptchaView(captchaView);

        // Until this call the spacers have their default sizes; this gives them their first zoomed
        // heights.
        changeZoomMode();
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        changeZoomMode();
    }

    private void changeZoomMode() {
        float zoomRatio = UIUtil.getZoomRatio();

        // The int cast truncates: a constant of 15 at ratio 1.5 gives 22.5, stored as 22.
        int rememberMeSpaceHeight = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_REMEMBER_ME_AND_MESSAGE_PANEL *
                zoomRatio);
        // Width stays 10 at every zoom; only the height follows the ratio.
        spacerPanelBetweenRememberMeAndMessagePanel.setAllSizesNoAutoScale(new Dimension(10, rememberMeSpaceHeight));

        int loginForgotSpaceHeight = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_LOGIN_BUTTON_AND_FORGOT_LABEL *
                zoomRatio);
        spacerPanelBetweenLoginButtonAndForgotLabel.setAllSizesNoAutoScale(new Dimension(10, loginForgotSpaceHeight));

        int upperEdgeSpaceHeight = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_UPPER_EDGE_AND_ENVIRONMENT_BUTTONS *
                zoomRatio);
        spacerPanelBetweenUpperEdgeAndEnvironmentButtons.setAllSizesNoAutoScale(new Dimension(10, upperEdgeSpaceHeight));

        int messageProgressSpaceHeight = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_MESSAGE_AND_PROGRESSBAR *
                zoomRatio);
        spacerPanelBetweenMessageAndProgressBar.setAllSizesNoAutoScale(new Dimension(10, messageProgressSpaceHeight));

        int progressButtonsSpaceHeight = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_PROGRESSBAR_AND_LOGIN_BUTTON *
                zoomRatio);
        spacerPanelBetweenProgressBarAndButtons.setAllSizesNoAutoScale(new Dimension(10, progressButtonsSpaceHeight));

        // Posted to the event dispatch thread, so the layout pass runs after the current event
        // finishes rather than in the middle of it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                spacerPanelBetweenRememberMeAndMessagePanel.revalidate();
                spacerPanelBetweenRememberMeAndMessagePanel.repaint();

                spacerPanelBetweenLoginButtonAndForgotLabel.revalidate();
                spacerPanelBetweenLoginButtonAndForgotLabel.repaint();

                spacerPanelBetweenUpperEdgeAndEnvironmentButtons.revalidate();
                spacerPanelBetweenUpperEdgeAndEnvironmentButtons.repaint();

                spacerPanelBetweenMessageAndProgressBar.revalidate();
                spacerPanelBetweenMessageAndProgressBar.repaint();

                spacerPanelBetweenProgressBarAndButtons.revalidate();
                spacerPanelBetweenProgressBarAndButtons.repaint();

                // Revalidating the whole panel makes GridBagLayout recompute row positions with
                // the new spacer heights, not just the spacers themselves.
                revalidate();
                repaint();
            }
        } );
    }
}
