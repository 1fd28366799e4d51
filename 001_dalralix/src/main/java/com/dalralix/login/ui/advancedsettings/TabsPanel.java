/*
 * Builds the settings dialog's tabbed area and adds keyboard switching between its tabs. The
 * constructor stores the controller, the dialog and four panels built by the caller, then build()
 * wraps them in a localizable tabbed pane that fills this panel, and addListeners() binds
 * Ctrl+PageDown and Ctrl+PageUp to step through the tabs with wrap-around. Which panels become
 * tabs depends on the controller's login dialog mode: stand-alone mode shows login, visual, memory
 * and network tabs, while any other mode shows only login and visual. The panels are only placed
 * here, and getPanelComponent hands the tabbed pane itself to the caller.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.tabbedpane.CommonLocalizableTabbedPane;
import com.dalralix.login.ui.components.tabbedpane.CommonTabbedPane;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Color;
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
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabsPanel extends CommonPanel implements Localizable {

    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(TabsPanel.class);
    
    private JDialog settingsDialog;
    
    private ILoginDialogController loginDialogController;
    
    private VisualSettingsPanel visualSettingsPanel;
    
    private ProxySettingsPanel proxySettingsPanel;

    private MemoryPanel memoryPanel;
    
    private LoginPanel loginPanel;
    
    private CommonTabbedPane commonTabbedPane;
    
    
    
    public TabsPanel(ILoginDialogController loginDialogController, JDialog settingsDialog, VisualSettingsPanel visualSettingsPanel,
            MemoryPanel memoryPanel, LoginPanel loginPanel, ProxySettingsPanel proxySettingsPanel) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        this.visualSettingsPanel = visualSettingsPanel;
        this.memoryPanel = memoryPanel;
        this.loginPanel = loginPanel;
        this.proxySettingsPanel = proxySettingsPanel;
        // build() runs first because the key actions bound in addListeners() work on
        // commonTabbedPane, which build() assigns.
        build();
        addListeners();
    }
    

    private void build() {
        // Any Throwable while building is logged rather than rethrown, so construction still
        // finishes even if the tabbed pane could not be created.
        try {
            setLafPropertyBackground("CommonPanel.background4");
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            
            // Zero insets on every side let the tabbed pane touch this panel's edges.
            final int top = 0;
            final int left = 0;
            final int right = 0;
            final int bottom = 0;
            
            commonTabbedPane = createAndGetTabbedPane();
            
            // As the only child, with 1.0 weights and fill BOTH, the tabbed pane stretches to take
            // all space when the dialog is resized.
            GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1,
                    left, top, right, bottom, gbc,
                    this, commonTabbedPane);
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    private void addListeners() {
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whichever component in the window has
        // focus, not only when this panel does.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK, false), "nextRight");
        getActionMap().put("nextRight", new AbstractAction() { 
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                final int selectedIndex = commonTabbedPane.getSelectedIndex();
                final int tabCount = commonTabbedPane.getTabCount();
                
                // Example with four tabs: index 2 moves to 3, while index 3, the last, falls to
                // the else branch and wraps to 0.
                if(selectedIndex < tabCount - 1) {
                    commonTabbedPane.setSelectedIndex(selectedIndex + 1);
                    // Focus goes to the header component of the newly selected tab, so repeated
                    // presses keep working from the tab strip.
                    final Component c = commonTabbedPane.getTabComponentAt(selectedIndex + 1);
                    c.requestFocus();
                } else {
                    // go to first tab
                    commonTabbedPane.setSelectedIndex(0);
                    final Component c = commonTabbedPane.getTabComponentAt(0);
                    c.requestFocus();
                }
            }

            // Always reporting enabled means the binding keeps working even if setEnabled(false)
            // is called on the action.
            public boolean isEnabled() {
                return true;
            }
        });
        
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK, false), "nextLeft");
        getActionMap().put("nextLeft", new AbstractAction() { 
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                final int selectedIndex = commonTabbedPane.getSelectedIndex();
                
                // Example with four tabs: index 2 moves to 1, while index 0 wraps to tabCount - 1,
                // which is 3.
                if(selectedIndex > 0) {
                    commonTabbedPane.setSelectedIndex(selectedIndex - 1);
                    final Component c = commonTabbedPane.getTabComponentAt(selectedIndex - 1);
                    c.requestFocus();
                } else {
                    // go to last tab
                    final int tabCount = commonTabbedPane.getTabCount();
                    commonTabbedPane.setSelectedIndex(tabCount - 1);
                    final Component c = commonTabbedPane.getTabComponentAt(tabCount - 1);
                    c.requestFocus();
                }
            }

            public boolean isEnabled() {
                return true;
            }
        });
    }


    private CommonLocalizableTabbedPane createAndGetTabbedPane() {
        // These are localization keys, not display text; changePanelsSize resolves the same four
        // keys through LocalizationManager.getText to measure their translated width.
        final String memoryCaption = "preferences.memory.settings";
        final String networkSettingsCaption = "preferences.network.settings";
        final String visualSettingsCaption = "preferences.visual.settings";
        final String loginSettingsCaption = "preferences.login.settings";
        
        // The anonymous subclass gives translate an empty body; tab captions come from the keys
        // passed to addTabWithDefaultTabComponent.
        CommonLocalizableTabbedPane tabbedPane = new CommonLocalizableTabbedPane() {
            private static final long serialVersionUID = 1L;
            @Override
            public void translate() {
            }
        };
        
        // Tabs are added in display order, so the login tab is index 0 in both modes and is where
        // Ctrl+PageDown wraps to.
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if(LoginDialogMode.STAND_ALONE == loginDialogMode) {
            tabbedPane.addTabWithDefaultTabComponent(loginSettingsCaption, loginPanel);
            tabbedPane.addTabWithDefaultTabComponent(visualSettingsCaption, visualSettingsPanel);
            tabbedPane.addTabWithDefaultTabComponent(memoryCaption, memoryPanel);
            tabbedPane.addTabWithDefaultTabComponent(networkSettingsCaption, proxySettingsPanel);
        } else {
            tabbedPane.addTabWithDefaultTabComponent(loginSettingsCaption, loginPanel);
            tabbedPane.addTabWithDefaultTabComponent(visualSettingsCaption, visualSettingsPanel);
        }
        tabbedPane.setExpandTabs(true);
        tabbedPane.localize();
        // Registers this panel, not the tabbed pane, with LocalizationManager.
        LocalizationManager.addLocalizable(this);
        
        return tabbedPane;
    }
    
    @Override
    public void localize() {
    }
    
    /**
     * Measures the four translated captions in the theme's CommonLabel.font, keeps the widest, and
     * sets loginPanel's preferred width to four times that plus 48 while keeping its height; for a
     * widest caption of 100 px the width becomes 448.
     */
    private void changePanelsSize(String memoryCaption, String networkSettingsCaption, String visualSettingsCaption, String loginSettingsCaption) {
        Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
        FontMetrics fontMetrics = visualSettingsPanel.getFontMetrics(font);
        int max = 0;
        int current = 0;
        current = fontMetrics.stringWidth(LocalizationManager.getText(loginSettingsCaption));
        if(max < current) {
            max = current;
        } 
        current = fontMetrics.stringWidth(LocalizationManager.getText(memoryCaption));
        if(max < current) {
            max = current;
        } 
        
        current = fontMetrics.stringWidth(LocalizationManager.getText(networkSettingsCaption));
        if(max < current) {
            max = current;
        } 
        
        current = fontMetrics.stringWidth(LocalizationManager.getText(visualSettingsCaption));
        if(max < current) {
            max = current;
        } 
        
        // The current preferred height is read before replacing the size so that only the width
        // changes.
        Dimension preferredSize = loginPanel.getPreferredSize();
        max *= 4; 
        max += 48;
        loginPanel.setPreferredSize(new Dimension(max, preferredSize.height));
    }
    
    
    /**
     * Border that draws a rectangle outline in the CommonTabbedPane.tabOuterBorder2 colour, with
     * its top edge 14 px below the component's top.
     */
    @SuppressWarnings("unused")
    private static class CommonBorder extends AbstractBorder {
    
        private static final long serialVersionUID = 1L;
        
        public CommonBorder() {
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Drawing on a copy of the Graphics keeps the rendering hints and colour from leaking
            // to the caller, and dispose() releases that copy.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            Color paneBorderColor = UIManager.getColor("CommonTabbedPane.tabOuterBorder2");
            g2d.setColor(paneBorderColor);
            // draw a line from top left to top right std tab offset
            g2d.drawLine(0, 14, width - 1, 14);
            // draw a line from top left to bottom left
            g2d.drawLine(0, 14, 0, height - 1);
            // draw a line from top right to bottom right
            g2d.drawLine(width - 1, 14, width - 1, height - 1);
            // draw a line from bottom left to bottom right
            g2d.drawLine(0, height - 1, width - 1, height - 1);
            g2d.dispose();
        }
    
        
        public Insets getBorderInsets(Component c) {
            // A top inset of 30 / 2 = 15 starts the content one pixel below the line at y = 14;
            // the 1 px insets elsewhere match the single-pixel side and bottom lines.
            return new Insets(30 / 2, 1, 1, 1);
        }
    
    }


    /**
     * Returns the tabbed pane rather than this wrapper panel, so callers get the component that
     * holds the tabs.
     */
    public Component getPanelComponent() {
        return commonTabbedPane;
    }
    
}
