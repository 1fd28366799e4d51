/*
 * Builds the login form as a single GridBagLayout column inside a CommonPanel. Rows 0 to 5 hold
 * the header images, user input, a one-line message area, a progress bar, buttons and an
 * advanced-settings link, and a near-empty panel in row 6 takes the leftover space. Every
 * sub-panel receives the same controller in its constructor. Once the layout is complete, the
 * panel registers itself and each sub-panel with that controller, so the controller holds them
 * only after build finishes.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LoginPanel extends CommonPanel {

    private LoginDialogController loginDialogController;

    /**
     * Stores the controller before build runs, because build passes it to every sub-panel and then
     * registers the panels with it.
     */
    public LoginPanel(LoginDialogController loginDialogController) {

        this.loginDialogController = loginDialogController;

        build();
    }

    private void build() {
        this.setLayout(new GridBagLayout());

        final HeaderImagePanel headerImagePanel = new HeaderImagePanel(loginDialogController);
        UserInputPanel userInputPanel = new UserInputPanel(loginDialogController);
        ButtonsPanel buttonsPanel = new ButtonsPanel(loginDialogController);
        ProgressBarPanel progressBarPanel = new ProgressBarPanel(loginDialogController);
        NewMessagesPanel loginDialogMessagePanel = new NewMessagesPanel(loginDialogController);
        AdvancedSettingsLinkPanel advancedSettingsLinkPanel = new AdvancedSettingsLinkPanel(loginDialogController);
        FooterPanel footerPanel = new FooterPanel(loginDialogController);

        // One constraints object is reused for every row, and only the fields reassigned before
        // each add change. A row that sets just fill therefore carries into its call the anchor
        // left by the previous row.
        GridBagConstraints c = new GridBagConstraints();

        // upper panel with images
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(0, 0, 1, 0, 1, 1, 22, 15, 0, 0, c, this, headerImagePanel);

        // panel with username, password, secure code, etc
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(0, 1, 1, 0, 1, 1, 22, 15, 22, 0, c, this, userInputPanel);

        // panel with a message
        c.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 2, 1, 0, 1, 1, 22, 10, 22, 0, c, this, loginDialogMessagePanel);

        // progress bar panel
        c.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 3, 1, 0, 1, 1, 22, 10, 22, 0, c, this, progressBarPanel);

        // buttons panel
        c.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 4, 1, 0, 1, 1, 22, 10, 22, 0, c, this, buttonsPanel);

        // advanced settings panel
        c.anchor = GridBagConstraints.PAGE_END;
        c.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 5, 1, 0, 1, 1, 22, 10, 22, 5, c, this, advancedSettingsLinkPanel);

        // The 1 by 1 preferred size keeps this filler from adding to the panel's own preferred
        // size, so it only occupies space the layout has left over.
        CommonPanel invisiblePanel = new CommonPanel();
        invisiblePanel.setMaximumSize(new Dimension(1, 1));
        invisiblePanel.setPreferredSize(new Dimension(1, 1));
        invisiblePanel.setMaximumSize(new Dimension(1, 1));

        // empty panel to expand the remaining space
        c.anchor = GridBagConstraints.PAGE_END;
        c.fill = GridBagConstraints.BOTH;
        GridBagLayoutHelper.add(0, 6, 1, 1, 2, 1, 0, 0, 0, 0, c, this, invisiblePanel);

        // Registration happens after all rows are added. footerPanel is never placed in this
        // layout, and this is the only place the controller receives it. NewMessagesPanel has
        // already passed itself to setLoginDialogMessagesImpl inside its own constructor, before
        // these calls.
        loginDialogController.setLoginPanel(this);
        loginDialogController.setUserInputPanel(userInputPanel);
        loginDialogController.setButtonsPanel(buttonsPanel);
        loginDialogController.setProgressBarPanel(progressBarPanel);
        loginDialogController.setMessagesPanel(loginDialogMessagePanel);
        loginDialogController.setAdvancedSettingsLinkPanel(advancedSettingsLinkPanel);
        loginDialogController.setHeaderImagePanel(headerImagePanel);
        loginDialogController.setFooterPanel(footerPanel);
    }
}
