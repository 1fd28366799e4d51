package com.dalralix.login.ui.advancedsettings;

/**
 * A settings tab whose fields the Reset button can set back.
 */
public interface IReset {

    void reset();
}
