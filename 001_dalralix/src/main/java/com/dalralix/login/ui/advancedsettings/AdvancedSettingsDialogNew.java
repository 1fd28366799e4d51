/*
 * Builds a modal settings dialog with a tab panel above a button panel. Four settings panels are
 * created once and the same instances go to both TabsPanel and ButtonsPanel, so these two panels
 * share them. The dialog registers itself with LocalizationManager, and localize() reapplies the
 * title. Construction runs build() before setting the minimum size and packing, so the layout is
 * sized from the finished content.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.ui.components.dialog.CommonDialog;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedSettingsDialogNew extends CommonDialog implements Localizable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedSettingsDialogNew.class);

    private LoginDialogController loginDialogController;
    private TabsPanel tabsPanel;
    private ButtonsPanel buttonsPanel;

    private ProxySettingsPanel proxySettingsPanel;
    private VisualSettingsPanel visualSettingsPanel;
    private MemoryPanel memoryPanel;
    private LoginPanel loginPanel;

    public AdvancedSettingsDialogNew(LoginDialogController loginDialogController) {
        // The cast gives the null owner a type, so the call matches a constructor that takes a
        // Window.
        super((Window) null, true);
        this.loginDialogController = loginDialogController;

        // set content pane
        setContentPane(new CommonPanel());

        String title = LocalizationManager.getText("preferences.advancedsettings.settings");
        setTitle(title);

        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Registration comes before build(), so the dialog is already registered even if building
        // fails and is only logged.
        LocalizationManager.addLocalizable(this);
        build();

        setResizable(false);

        // Window.setSize enforces the minimum size, so the later pack() gives at least 750x270
        // even if the content prefers less.
        setMinimumSize(AdvancedDialogUISettings.STAND_ALONE_DIALOG_SIZE);

        // set icon image
        if (this.loginDialogController != null) {
            // The icon is optional: any Throwable, including one from getResourcesProvider(), is
            // logged and construction continues without an icon.
            try {
                IResourcesProvider resourcesProvider = this.loginDialogController.getResourcesProvider();
                if (resourcesProvider != null) {
                    Image platformLogo = resourcesProvider.getPlatformLogo();
                    setIconImage(platformLogo);
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        // pack() runs last so it measures the panels added in build().
        pack();
    }

    private void build() {
        // Any failure here is only logged, so the dialog can open partly built, with later fields
        // still null.
        try {

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            // These panels must exist before TabsPanel and ButtonsPanel, which both receive them.
            proxySettingsPanel = new ProxySettingsPanel(loginDialogController, this);
            visualSettingsPanel = new VisualSettingsPanel(loginDialogController, this);
            memoryPanel = new MemoryPanel(loginDialogController, this);
            loginPanel = new LoginPanel(loginDialogController, this);

            //main panel
            gbc.fill = GridBagConstraints.BOTH;
            // BOTH fill lets the tab panel stretch in both directions within its grid cell.
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            tabsPanel = new TabsPanel(loginDialogController, this, visualSettingsPanel, memoryPanel, loginPanel, proxySettingsPanel);
            GridBagLayoutHelper.add(0, 0, 1d, 1d, 1, 1, 0, 0, 0, 0, gbc, this, tabsPanel);

            // init buttons panel
            gbc.fill = GridBagConstraints.NONE;
            // NONE with CENTER keeps the buttons at their preferred size, centred in their cell.
            gbc.anchor = GridBagConstraints.CENTER;
            // ButtonsPanel also receives tabsPanel, so it must be created after the tab panel.
            buttonsPanel = new ButtonsPanel(this, proxySettingsPanel, visualSettingsPanel, memoryPanel, loginPanel, tabsPanel, loginDialogController);
            GridBagLayoutHelper.add(0, 1, 1d, 0d, 1, 1, 0, 10, 0, 10, gbc, this, buttonsPanel);

            // add esc listener
            JRootPane rootPane = this.getRootPane();
            KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // WHEN_IN_FOCUSED_WINDOW fires this action whichever component inside the dialog has
            // focus.
            rootPane.registerKeyboardAction(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Escape only hides the dialog; DISPOSE_ON_CLOSE applies to the window's close
                    // control, not to this action.
                    setVisible(false);
                }
            }, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void localize() {
        // Uses the same key as the constructor, so the title follows the current language.
        String title = LocalizationManager.getText("preferences.advancedsettings.settings");
        setTitle(title);
    }
}
