package com.dalralix.login.ui.components.button;

import java.awt.Dimension;

/**
 * Toolbar button without border or background.
 */
public class CommonToolbarButton extends CommonTransparentButton {

    private static final long serialVersionUID = 1L;

    /**
     * Size of a toolbar button at the standard zoom mode; the toggle buttons start from it too.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension(25, 25);
}
