/*
 * Gives menu items painting that follows the app's own colours. The accelerator text uses the
 * item's font: it is set before every paint and every size query, so the measured size matches the
 * drawn size. installDefaults sets the colours and icons from the item's look-and-feel keys. The
 * paint hooks then stop disabled items from showing the selection highlight and can shift the
 * label sideways. doClick can keep the menu open after a click.
 */
package com.dalralix.login.ui.components.popup;

import com.dalralix.login.ui.components.CommonUIConstants;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class CommonMenuItemUI extends BasicMenuItemUI {
	@Override
	public void paint(Graphics g, JComponent c) {
		acceleratorFont = c.getFont(); // set accelerator font to component font
		super.paint(g, c);
	}

	@Override
	protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
		// A disabled item never gets bgColor, which is the selection colour while it is armed. It
		// is filled with its own background only when opaque, and otherwise left transparent.
		if (menuItem.isEnabled()) {
			super.paintBackground(g, menuItem, bgColor);
		} else if (menuItem.isOpaque()) {
			super.paintBackground(g, menuItem, menuItem.getBackground());
		}
	}

	@Override
	protected void doClick(MenuSelectionManager msm) {
		CommonMenuItem commonMenuItem = (CommonMenuItem) menuItem;
		// doClick(0) runs the action without clearing the MenuSelectionManager path, so the popup
		// stays open. The item is then re-armed so it still shows as the hovered entry.
		if (commonMenuItem.isDoNotHideOnClick()) {
			menuItem.doClick(0);
			// menuItem is read again after the action has run, because the action can uninstall
			// this UI.
			if (menuItem != null) {
				menuItem.getModel().setArmed(true);
			}
		} else {
			super.doClick(msm);
		}
	}

	@Override
	public MenuElement[] getPath() {
		CommonMenuItem commonMenuItem = (CommonMenuItem) menuItem;
		// The old flag is restored after the path is built, so the fake-parent state lasts only
		// for the call to super.getPath.
		boolean oldFakeParent = commonMenuItem.isFakeParent();
		commonMenuItem.setFakeParent(true);
		MenuElement[] path = super.getPath();
		commonMenuItem.setFakeParent(oldFakeParent);
		return path;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		acceleratorFont = c.getFont(); // set accelerator font to component font
		return super.getPreferredSize(c);
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		CommonMenuItem commonMenuItem = (CommonMenuItem) menuItem;
		// The item is opaque only when its look-and-feel background key is set. Otherwise it
		// leaves the popup's background showing.
		menuItem.setOpaque(commonMenuItem.getLafPropertyBackground() != null);
		// A rerun of installDefaults, as on updateUI, replaces any icon or disabled colour passed
		// to the setters below.
		checkIcon = commonMenuItem.new EmptyIcon();
        acceleratorFont = menuItem.getFont(); // use accelerator font the same as component font
        acceleratorForeground = CommonUIConstants.MNEMONIC_BLUE;
        acceleratorSelectionForeground = UIManager.getColor(commonMenuItem.getLafPropertyForeground());
        selectionBackground = UIManager.getColor("CommonMenu.selectionBackground");
        selectionForeground = UIManager.getColor("CommonMenu.selectionForeground");
        disabledForeground = UIManager.getColor(commonMenuItem.getLafPropertyDisabledForeground());
	}

	@Override
	protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
		CommonMenuItem commonMenuItem = (CommonMenuItem) menuItem;
		if (commonMenuItem.getTextShift() != null) {
			// The shift moves only x. For example, textRect.x 20 with a shift of 6 draws from x
			// 26.
			textRect = new Rectangle(textRect.x + commonMenuItem.getTextShift(), textRect.y, textRect.width, textRect.height);
		}
        if (!menuItem.getModel().isEnabled() && disabledForeground != null) {
        	g.setColor(disabledForeground);
        	// The text is drawn by hand so the disabled colour is used. The baseline is textRect.y
        	// plus the font ascent, and the mnemonic character is still underlined.
        	FontMetrics fm = GuiUtils.getFontMetrics(menuItem, g);
            GuiUtils.drawStringUnderlineCharAt(menuItem, g, text, menuItem.getDisplayedMnemonicIndex(), textRect.x, textRect.y + fm.getAscent());
        } else {
        	super.paintText(g, menuItem, textRect, text);
        }
    }

	public void setCheckIcon(Icon icon) {
		checkIcon = icon;
	}

	public void setArrowIcon(Icon icon) {
		arrowIcon = icon;
	}

	public void setDisabledForeground(Color disabledForeground) {
		this.disabledForeground = disabledForeground;
	}
}
