/*
 * Lays out the top-level login content in a GridBagLayout. A LeftPanel wrapping the LoginPanel and
 * a left-edge spacer sits at column 0, row 0, and a stretching filler sits below it. A RightPanel
 * spans both rows in column 1. Building the LoginPanel here also registers its child panels with
 * the shared controller. setView removes one component and places another at cell 0,0. A private
 * method reads integer overrides for UIElementsLayout fields from a fixed properties file path.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.UIUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Main Panel which contains other panels in itself
 */
public class MainPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;
    private LoginDialogController loginDialogController;
    private CommonPanel spacerPanelOfLeftEdge;

    /**
     * Creates main panel with all other panels in it
     *
     * @param loginDialogController controller
     */
    public MainPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    /**
     * Creates panel UI
     */
    private void build() {

        setLayout(new GridBagLayout());

        // Created here rather than inside LeftPanel and passed to it, with this field keeping a
        // reference.
        spacerPanelOfLeftEdge = new CommonPanel();
        // Must be built before LeftPanel, which receives it as a constructor argument.
        LoginPanel loginPanel = new LoginPanel(loginDialogController);
        RightPanel rightPanel = new RightPanel(loginDialogController);
        LeftPanel leftPanel = new LeftPanel(spacerPanelOfLeftEdge, loginPanel, loginDialogController);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.PAGE_START;
        // Weights 0.0 and NONE fill keep the left panel at its preferred size.
        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, leftPanel);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.PAGE_START;
        // The filler is the only cell with weights 1.0, so it takes all spare space and keeps the
        // left and right panels at their natural sizes at the top.
        GridBagLayoutHelper.add(0, 1, 1.0, 1.0, 1, 1, 0, 0, 0, 0, gbc, this, UIUtil.getFillerPanel());

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.PAGE_START;
        // gridheight 2 lets the right panel span the left panel's row and the filler's row.
        GridBagLayoutHelper.add(1, 0, 0.0, 0.0, 1, 2, 0, 0, 0, 0, gbc, this, rightPanel);
    }

    /**
     * Replaces view of login
     *
     * @param containerToAdd    new view to add
     * @param containerToRemove old view to remove
     */
    public void setView(Container containerToAdd, Container containerToRemove) {
        // The new view goes to cell 0,0 with BOTH fill and weights 1.0, so unlike the original
        // left panel it grows with the window. Container.remove does nothing if containerToRemove
        // is not a child of this panel.
        GridBagConstraints gbc = new GridBagConstraints();
        remove(containerToRemove);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.PAGE_START;
        GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1, 0, 0, 0, 0, gbc, this, containerToAdd);
    }

    /**
     * Each property name must match a declared field of UIElementsLayout, and each value must be
     * an integer with an optional trailing semicolon. The field's FINAL modifier bit is cleared
     * through reflection so the value can be written.
     */
    private void updateLayoutFromPropertiesFile() {
        String pathAsString = "C:\\temp\\login-form-layout.txt";
        try {
            File propertiesFile = new File(pathAsString);
            if (propertiesFile.exists()) {
                Properties properties = new Properties();
                properties.load(new FileInputStream(propertiesFile));
                // iterate all properties
                for (Enumeration<?> propertyNames = properties.propertyNames(); propertyNames.hasMoreElements(); ) {
                    Object nameObj = propertyNames.nextElement();
                    String name = (String) nameObj;
                    String value = properties.getProperty(name);
                    if (value != null && name != null) {
                        value = value.trim();
                        if (!value.isBlank() && !name.isBlank()) {
                            // For example "12;" becomes "12"; only one trailing semicolon is
                            // stripped.
                            if (value.endsWith(";")) {
                                value = value.substring(0, value.length() - 1);
                            }
                            // A non-integer value throws NumberFormatException, which lands in the
                            // catch below.
                            Integer valueInteger = Integer.valueOf(value);
                            Field field = UIElementsLayout.class.getDeclaredField(name);
                            field.setAccessible(true);
                            Field modifiers = Field.class.getDeclaredField("modifiers");
                            modifiers.setAccessible(true);
                            modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                            // The null target means only static fields can be set; an instance
                            // field name would throw.
                            field.set(null, valueInteger.intValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown field name or a bad number, shows a dialog and then
            // ends the JVM with status 0.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Error in properties: " + pathAsString, "Properties error",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
}
