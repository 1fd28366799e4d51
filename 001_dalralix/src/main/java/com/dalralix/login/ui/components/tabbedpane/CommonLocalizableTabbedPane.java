package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.localization.Localizable;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Tabbed pane whose tab titles are message keys. localize() re-translates the titles of the default
 * tab components, resizes the tabs to the new texts and lets the subclass translate the rest.
 */
public abstract class CommonLocalizableTabbedPane extends CommonTabbedPane implements Localizable {

    private static final long serialVersionUID = 1L;

    @Override
    public void localize() {
        for (int i = 0; i < getTabCount(); i++) {
            Component tabComponent = getTabComponentAt(i);
            if (tabComponent instanceof CommonTab) {
                JLabel label = ((CommonTab) tabComponent).getLabel();
                if (label instanceof Localizable) {
                    ((Localizable) label).localize();
                }
                ((CommonTab) tabComponent).render();
            }
        }
        translate();
        revalidate();
        repaint();
    }

    /**
     * Translates whatever the subclass shows besides the tab titles.
     */
    public abstract void translate();
}
