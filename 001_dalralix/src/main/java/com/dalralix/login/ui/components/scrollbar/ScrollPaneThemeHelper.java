/*
 * Applies theme colours and borders to one scroll pane held from construction. Callers set the
 * public key and border-creator fields, then call decorateThemeSpecific. It installs a new corner
 * component, sets the colours and replaces both the outer and viewport borders.
 */
package com.dalralix.login.ui.components.scrollbar;

import com.dalralix.login.ui.components.IBorderCreator;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class ScrollPaneThemeHelper {
	
	public String themePropertyBackground =  "CommonPanel.background";
	public String themePropertyForeground;
	public IBorderCreator customBorderCreator;
	private final JScrollPane scrollPane;
	
	public ScrollPaneThemeHelper(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}
	
	public void decorateThemeSpecific() {
		ScrollBarCorner corner = new ScrollBarCorner();
        // The string is the value of ScrollPaneConstants.UPPER_RIGHT_CORNER. Each call installs a
        // fresh corner instance.
        scrollPane.setCorner("UPPER_RIGHT_CORNER", corner);

		if (themePropertyForeground != null) {
			scrollPane.getViewport().setForeground(UIManager.getColor(themePropertyForeground));
		}

		// A null background key falls back to the same default as the field's initial value.
		final Color bg = UIManager.getColor(themePropertyBackground != null ? themePropertyBackground : "CommonPanel.background");
		JViewport columnHeader = scrollPane.getColumnHeader();
		// The column header is null when the pane has none, so it is coloured only when present.
		if (columnHeader != null) {
			columnHeader.setBackground(bg);
		}
		scrollPane.getViewport().setBackground(bg);
		scrollPane.setBackground(bg);
		
		if (customBorderCreator != null) {
			scrollPane.setBorder(customBorderCreator.createBorder());
		} else {
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
		}

        //we don't want any default border here.
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
}
