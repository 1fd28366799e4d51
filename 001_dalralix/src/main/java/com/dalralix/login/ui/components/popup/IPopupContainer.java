package com.dalralix.login.ui.components.popup;

/**
 * A component that shows its own popup menu on the platform's popup trigger.
 */
public interface IPopupContainer {

    CommonPopup getPopup();

    void setPopup(CommonPopup popup);
}
