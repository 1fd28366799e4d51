/*
 * Builds the tabbed body of the advanced settings dialog from panels that the caller has already
 * created. The constructor stores the panels and builds at once: build places one tabbed pane that
 * fills the whole panel. The tab-pane factory measures the localized tab titles to fix the login
 * panel's preferred width. It then adds four tabs in STAND_ALONE mode, or only the login and
 * visual tabs otherwise. getPanelComponent exposes the finished tabbed pane.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.components.tabbedpane.CommonLocalizableTabbedPane;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabsPanel extends TransparentPanel {

    private static final long    serialVersionUID      = 1L;
    private static final Logger  LOGGER                = LoggerFactory.getLogger(TabsPanel.class);

    private JDialog              settingsDialog;
    private ILoginDialogController loginDialogController;

    private VisualSettingsPanel  visualSettingsPanel;
    private ProxySettingsPanel   proxySettingsPanel;
    private MemoryPanel          memoryPanel;
    private LoginPanel           loginPanel;

    /**
     * Set only by build to the tabbed pane; it stays null if build threw before the assignment.
     */
    private Component            component;

    public TabsPanel(ILoginDialogController loginDialogController, JDialog settingsDialog, VisualSettingsPanel visualSettingsPanel, MemoryPanel memoryPanel, LoginPanel loginPanel, ProxySettingsPanel proxySettingsPanel) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        this.visualSettingsPanel = visualSettingsPanel;
        this.memoryPanel = memoryPanel;
        this.loginPanel = loginPanel;
        this.proxySettingsPanel = proxySettingsPanel;
        // Runs after every field is assigned, because the tab-pane factory reads all four panels
        // and the controller.
        build();
    }

    private void build() {
        // Any Throwable is logged and swallowed, so construction still succeeds but the panel may
        // be left empty with component null.
        try {
            setLayout(new GridBagLayout());

            GridBagConstraints gridBagConstraints;

            //Tabbed pane//
            gridBagConstraints = new GridBagConstraints();
            // fill BOTH together with the two 1.0 weights passed below lets the tabbed pane take
            // all space this panel gets.
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            CommonLocalizableTabbedPane commonTabbedPane = createAndGetTabbedPane();
            component = commonTabbedPane; 
            GridBagLayoutHelper.add(0, 0, 1.0d, 1.0d, 1, 1, 0, 0, 0, 0, gridBagConstraints, this, commonTabbedPane);

        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private CommonLocalizableTabbedPane createAndGetTabbedPane() {
        CommonLocalizableTabbedPane commonTabbedPane = new CommonLocalizableTabbedPane() {

            private static final long serialVersionUID = 1L;

            @Override
            public void translate() {}

        };
        Font commonLabelFont = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
        // visualSettingsPanel serves only as a source of FontMetrics for the theme's
        // CommonLabel.font, so the widths are measured in that font whatever the panel holds.
        FontMetrics fontMetrics = visualSettingsPanel.getFontMetrics(commonLabelFont);
        // maxTabTitleWidth ends up as the largest pixel width of the four localized titles. The
        // first check only lets a positive login title width seed it; otherwise it starts at 0.
        int maxTabTitleWidth = 0;
        int loginSettingsWidth = fontMetrics.stringWidth(LocalizationManager.getText("preferences.login.settings"));
        if (loginSettingsWidth > 0) {
            maxTabTitleWidth = loginSettingsWidth;
        }
        int memorySettingsWidth = fontMetrics.stringWidth(LocalizationManager.getText("preferences.memory.settings"));
        if (maxTabTitleWidth < memorySettingsWidth) {
            maxTabTitleWidth = memorySettingsWidth;
        }
        int networkSettingsWidth = fontMetrics.stringWidth(LocalizationManager.getText("preferences.network.settings"));
        if (maxTabTitleWidth < networkSettingsWidth) {
            maxTabTitleWidth = networkSettingsWidth;
        }
        int visualSettingsWidth = fontMetrics.stringWidth(LocalizationManager.getText("preferences.visual.settings"));
        if (maxTabTitleWidth < visualSettingsWidth) {
            maxTabTitleWidth = visualSettingsWidth;
        }

        // Example: if the widest title is 100 px, the width becomes 100 * 4 + 48 = 448 px. All
        // four titles are measured even when only two tabs are added below.
        maxTabTitleWidth = maxTabTitleWidth * 4 + 48;
        Dimension loginPanelPreferredSize = loginPanel.getPreferredSize();
        // Only the width changes and the login panel's own preferred height is kept. A Swing
        // tabbed pane sizes itself to its largest tab content, so this width sets the width of the
        // whole tab area.
        loginPanel.setPreferredSize(new Dimension(maxTabTitleWidth, loginPanelPreferredSize.height));

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        // Only STAND_ALONE mode gets the memory and network tabs. Any other mode, including null,
        // shows just the login and visual tabs. Tab order is the order of these calls.
        if (LoginDialogMode.STAND_ALONE == loginDialogMode) {
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.login.settings"), loginPanel);
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.visual.settings"), visualSettingsPanel);
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.memory.settings"), memoryPanel);
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.network.settings"), proxySettingsPanel);
        } else {
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.login.settings"), loginPanel);
            commonTabbedPane.addTabWithDefaultTabComponent(LocalizationManager.getText("preferences.visual.settings"), visualSettingsPanel);
        }

        commonTabbedPane.setExpandTabs(true);
        commonTabbedPane.localize();
        return commonTabbedPane;
    }

    @SuppressWarnings("unused")
    private CommonPanel createAndGetVisualSettingsPanel(JComponent commonTabbedPane, VisualSettingsPanel visualSettingsPanel) {
        //common panel with special border//
        CommonPanel commonPanel = new CommonPanel();
        commonPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;

        //VisualSettingsPanel//
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, 0, 1.0d, 1.0d, 1, 1, 0, 0, 0, 0, gridBagConstraints, commonPanel, visualSettingsPanel);

        //set border for panel//
        commonPanel.setBorder(new CommonBorder());

        return commonPanel;
    }

    /**
     * Draws a one-pixel frame in the CommonTabbedPane.tabOuterBorder2 color whose top edge is
     * pushed down to y = 14, leaving a blank strip above it.
     */
    static class CommonBorder extends AbstractBorder {

        public CommonBorder() {}

        @Override
        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            // Works on a copy of the Graphics so the rendering hints and color set here do not
            // leak to later painting; the copy is disposed at the end.
            g = g.create();
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            g2.setColor(UIManager.getColor("CommonTabbedPane.tabOuterBorder2"));
            // The four lines form a rectangle from (0, 14) to (width - 1, height - 1). For a 200
            // by 100 area, the top runs from (0,14) to (199,14) and the bottom from (0,99) to
            // (199,99).
            g2.drawLine(0, 14, width - 1, 14);
            g2.drawLine(0, 14, 0, height - 1);
            g2.drawLine(width - 1, 14, width - 1, height - 1);
            g2.drawLine(0, height - 1, width - 1, height - 1);
            g2.dispose();
        }

        @Override
        public Insets getBorderInsets(Component component) {
            // A top inset of 15 covers the 14-pixel gap plus the 1-pixel top line. The other sides
            // reserve just the 1-pixel line.
            return new Insets(15, 1, 1, 1);
        }
    }

    /**
     * Returns the tabbed pane built in the constructor, or null if building failed.
     */
    public Component getPanelComponent() {
        return component;
    }
}
