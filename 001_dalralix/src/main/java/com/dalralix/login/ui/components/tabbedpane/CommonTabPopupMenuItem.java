/*
 * Menu item in the tab popup list that keeps a reference to the tab component it stands for. Its
 * text comes from the localization key, and an icon is set only when a name is given.
 */
package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.ui.components.popup.CommonMenuItem;

import java.awt.Component;

public class CommonTabPopupMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    /**
     * Null for tabs that have no tab component, as showPopupTabs passes them.
     */
    private Component linkedComponent;

    public CommonTabPopupMenuItem(Component linkedComponent, final String localizationKey) {
        this(linkedComponent, localizationKey, null);
    }

    public CommonTabPopupMenuItem(Component linkedComponent, final String localizationKey, final String iconName) {
        super(localizationKey);
        if(iconName != null) {
            setResizableIcon(iconName, null, true);

        }
        this.linkedComponent = linkedComponent;
    }

    public Component getLinkedComponent(){
        return linkedComponent;
    }
}
