package com.dalralix.login.ui.components.popup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener of an {@link IPopupContainer}: on the popup trigger it shows the container's popup
 * at the pointer. The trigger is checked on press and on release, since platforms differ in which
 * of the two carries it.
 */
public class PopupContainerMouseAdapter extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    private void showPopupIfTriggered(MouseEvent e) {
        if (!e.isPopupTrigger() || !(e.getComponent() instanceof IPopupContainer)) {
            return;
        }
        CommonPopup popup = ((IPopupContainer) e.getComponent()).getPopup();
        if (popup != null) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
