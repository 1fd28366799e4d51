package com.dalralix.login.ui.helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a GridBagLayout container in one call.
 */
public class GridBagLayoutHelper {

    private GridBagLayoutHelper() {
    }

    /**
     * Fills the cell, weight, span and insets of the given constraints and adds the component with
     * them. Fill and anchor are kept as the caller set them. The insets are given in the order
     * left, top, right, bottom. The layout copies the constraints, so the caller may reuse them.
     */
    public static void add(int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight,
            int left, int top, int right, int bottom, GridBagConstraints gbc, Container container, Component component) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.insets = new Insets(top, left, bottom, right);
        container.add(component, gbc);
    }
}
