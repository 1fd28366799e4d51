package com.dalralix.login.ui.components.panel;

import javax.swing.JPanel;

/**
 * Panel that paints no background, so the background of its container shows through.
 */
public class TransparentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public TransparentPanel() {
        super();
        setOpaque(false);
    }
}
