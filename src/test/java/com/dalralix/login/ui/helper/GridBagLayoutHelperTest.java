/*
 * Checks that GridBagLayoutHelper.add registers a component with the given grid position, weights,
 * span and insets, and keeps a fill already set on the passed constraints.
 */
package com.dalralix.login.ui.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class GridBagLayoutHelperTest {

    @Test
    void addPlacesTheComponentWithInsetsGivenLeftTopRightBottom() {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel label = new JLabel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The insets are passed as left 10, top 20, right 30, bottom 40, while java.awt.Insets
        // takes top, left, bottom, right, hence Insets(20, 10, 40, 30).
        GridBagLayoutHelper.add(1, 2, 0.5, 1.0, 3, 1, 10, 20, 30, 40, gbc, panel, label);

        GridBagConstraints used = ((GridBagLayout) panel.getLayout()).getConstraints(label);
        assertEquals(new Insets(20, 10, 40, 30), used.insets);
        assertEquals(1, used.gridx);
        assertEquals(2, used.gridy);
        assertEquals(0.5, used.weightx);
        assertEquals(1.0, used.weighty);
        assertEquals(3, used.gridwidth);
        assertEquals(1, used.gridheight);
        assertEquals(GridBagConstraints.HORIZONTAL, used.fill);
    }
}
