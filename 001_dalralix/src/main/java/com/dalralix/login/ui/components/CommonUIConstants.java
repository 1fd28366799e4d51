/*
 * Shared look-and-feel values for the login UI, held as static constants that components reuse:
 * colours, sizes, a toolbar font, empty borders and insets.
 */
package com.dalralix.login.ui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class CommonUIConstants {
	
	public static final Color GREY_BORDER = new Color(195, 195, 195);
	
	public static final Color GREY_BORDER2 = new Color(120, 120, 120);
	
	public static final Color MNEMONIC_BLUE = new Color(112, 146, 190);
	public static final Color TOOLBAR_BUTTON_HOVER_COLOR = new Color(243, 243, 243);
	
	public static final Color COND_ORDER_BLUE = new Color(0, 162, 232);
	public static final Color COND_ORDER_RED = new Color(237, 28, 36);
	public static final Color COND_ORDER_GREEN = new Color(181, 230, 29);
	
	public static final int TABLE_HEADER_HEIGHT = 25;
	
	public static final Font REGULAR_TOOLBAR_BUTTON_FONT = new Font("Arial", Font.PLAIN, 12);
	public static final int TOOLBAR_HEIGHT = 32;
	
	/**
	 * These empty borders add horizontal padding only: 5 or 3 pixels left and right, nothing top
	 * and bottom.
	 */
	public static final Border BORDER_5PX = BorderFactory.createEmptyBorder(0, 5, 0, 5);
	public static final Border BORDER_3PX = BorderFactory.createEmptyBorder(0, 3, 0, 3);
	
	/**
	 * Two pixels of inset on the left and right, none above or below.
	 */
	public static final Insets DEFAULT_COMPONENT_INSETS = new Insets(0, 2, 0, 2);

}
