package com.dalralix.login.ui.components;

import javax.swing.border.Border;

/**
 * Builds a border on demand, so that a component can rebuild it with the current theme colours.
 */
public interface IBorderCreator {

    Border createBorder();
}
