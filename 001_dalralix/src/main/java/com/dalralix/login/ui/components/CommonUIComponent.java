package com.dalralix.login.ui.components;

import java.awt.Dimension;

/**
 * A component of the common design set whose size can be pinned to one value.
 */
public interface CommonUIComponent {

    /**
     * Sets the minimum, preferred and maximum sizes to the given size (implementations may scale it
     * by the current zoom mode).
     */
    void setAllSizes(Dimension size);
}
