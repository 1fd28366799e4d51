/*
 * A Swing radio button that takes its six state icons from resizable SVG images, its margin and
 * foreground from UIManager keys and its font from the appearance theme manager. It paints its
 * text through a private UI with antialiasing and a disabled colour looked up by key. updateUI
 * installs that UI and reapplies theme and font; applyNewTheme and applyZoomMode each reapply one
 * half. A focus listener and a mouse listener share three flags so that, in border-on-focus mode,
 * a dashed focus border appears when focus arrives without a mouse press.
 */
package com.dalralix.login.ui.components.radiobutton;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class CommonRadioButton extends JRadioButton implements CommonUIComponent, IAppearanceThemeObservable {

	/**
	 * When true, paintBorder draws the dashed focus border instead of the normal border while
	 * borderDrawingOnFocus is set.
	 */
	private boolean borderOnFocusMode = false;
	private boolean borderDrawingOnFocus = false;
	/**
	 * Set by a mouse press and consumed by the next focus gain, so focus that arrives from a click
	 * shows no dashed border.
	 */
	private boolean ignoreBorderDrawingOnFocus = false;

	protected String lafPropertyForeground;
	protected String lafPropertyDisabledForeground;
	private boolean showRadioIcon = true;
	
	public CommonRadioButton() {
		super();
		init();
	}

	public CommonRadioButton(String text) {
		super(text);
		init();
	}

	public CommonRadioButton(String text, boolean selected) {
		super(text, selected);
		init();
	}

	/**
	 * Starts the dashed border right of the icon so it frames only the text. With insets.left 4,
	 * gap 4 and a 16-pixel rollover icon, the offset is 24, reduced to 23, and the border spans x
	 * 23 to the width.
	 */
	@Override
	protected void paintBorder(Graphics g) {
		if (borderOnFocusMode) {
			if (borderDrawingOnFocus) {
				final String lafPropertyFocusColor = "CommonCheckBox.focusColor";
				Color focusColor = UIManager.getColor(lafPropertyFocusColor);
				Border border = BorderFactory.createDashedBorder(focusColor);
				int borderOffset = 0;
				// taking into account checkbox icon dimensions and offsets
				Icon rolloverIcon = getRolloverIcon();
				Insets insets = getInsets();
				borderOffset += getIconTextGap();
				if (insets != null) {
					borderOffset += insets.left;
				}
				if (rolloverIcon != null) {
					borderOffset += rolloverIcon.getIconWidth();
				}
				if (borderOffset > 0) {
					borderOffset--;
				}
				border.paintBorder(this, g, borderOffset, 0, getWidth() - borderOffset, getHeight());
			}
			else {
				super.paintBorder(g);
			}
		}
		else {
			super.paintBorder(g);
		}
	}

	public void setBorderOnFocusMode(boolean borderOnFocusMode) {
		this.borderOnFocusMode = borderOnFocusMode;
	}

	@Override
	public void setAllSizes(Dimension size) {
		// Setting minimum, preferred, maximum and current size together keeps layout managers that
		// honour these values from resizing the button.
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
		setSize(size);
	}

	private void init() {
		setFocusable(false);
		// Icons are resizable SVGs of one base size, so each state's image keeps the same size.
		setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		setIcon(ImageFactory.getResizableIcon("radio_unchecked.svg", ImageFactory.ImageType.BORDER_LINE, ImageFactory.BaseSize.TOOLBAR));
		setDisabledIcon(ImageFactory.getResizableIcon("radio_unchecked.svg", ImageFactory.ImageType.DISABLED_BOXES, ImageFactory.BaseSize.TOOLBAR));
		setSelectedIcon(ImageFactory.getResizableIcon("radio_checked.svg", ImageFactory.ImageType.CHECKBOX, ImageFactory.BaseSize.TOOLBAR));
		setDisabledSelectedIcon(ImageFactory.getResizableIcon("radio_checked.svg", ImageFactory.ImageType.DISABLED_BOXES, ImageFactory.BaseSize.TOOLBAR));
		setRolloverIcon(ImageFactory.getResizableIcon("radio_unchecked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR));
		setRolloverSelectedIcon(ImageFactory.getResizableIcon("radio_checked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR));
		addListeners();
	}

	/**
	 * The JRadioButton constructor calls this before this class's fields are initialised, so the
	 * null fallbacks in the getters supply the UIManager keys on that first call.
	 */
	@Override
	public void updateUI() {
		setUI(new CommonRadioButtonUI());
		setOpaque(false);

		decorateThemeSpecific();
		decorateFonts();
	}

	private void decorateThemeSpecific() {
		setMargin(UIManager.getInsets("CommonRadioButton.insets"));
		setForeground(UIManager.getColor(getLafPropertyForeground()));
	}
	
	private void decorateFonts() {
		Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonRadioButton.font");
		setFont(font);
	}

	private class CommonRadioButtonUI extends BasicToggleButtonUI {

		/**
		 * Draws the text at its baseline (top plus ascent), shifted by the pressed offset. A
		 * disabled button uses the colour from its own disabled-foreground key. The cast holds
		 * because updateUI installs this UI only on this class.
		 */
		@Override
		protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
			// Works on a copy of the Graphics so the added hints and colour do not leak to later
			// painting; the copy is disposed at the end.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.addRenderingHints(GuiUtils.getSystemRenderingHints());
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			FontMetrics fm = g2d.getFontMetrics();
			int x = textRect.x + getTextShiftOffset();
			int y = textRect.y + fm.getAscent() + getTextShiftOffset();
			g2d.setColor(b.isEnabled() ? b.getForeground() : UIManager.getColor(((CommonRadioButton)b).getLafPropertyDisabledForeground()));
			g2d.drawString(text, x, y);
			g2d.dispose();
		}
	}

	private void addListeners() {
		addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				if (borderOnFocusMode) {
					borderDrawingOnFocus = false;
					repaint();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// A focus gain that follows a mouse press only clears the flag. If the button
				// already had focus when pressed, the flag stays set until a later focus gain,
				// which then also shows no border.
				if (ignoreBorderDrawingOnFocus) {
					ignoreBorderDrawingOnFocus = false;
					return;
				}
				if (borderOnFocusMode) {
					borderDrawingOnFocus = true;
					repaint();
				}
			}

		});
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Runs whether or not border-on-focus mode is on, so the next focus gain is always
				// consumed here.
				borderDrawingOnFocus = false;
				ignoreBorderDrawingOnFocus = true;
			}

		});
	}

	@Override
	public void applyNewTheme() {
		decorateThemeSpecific();
	}

	@Override
	public void applyZoomMode() {
		decorateFonts();
	}

	/**
	 * Applies the colour at once; applyNewTheme later rereads the same key through
	 * getLafPropertyForeground.
	 */
	public void setLafPropertyForeground(String lafPropertyForeground) {
		this.lafPropertyForeground = lafPropertyForeground;
		setForeground(UIManager.getColor(lafPropertyForeground));
	}

	public String getLafPropertyForeground() {
		return lafPropertyForeground != null ? lafPropertyForeground : "CommonRadioButton.foreground";
	}
	
	public void setShowRadioIcon(boolean showRadioIcon) {
		this.showRadioIcon = showRadioIcon;
		repaint();
	}

	/**
	 * The basic UI lays out and paints the icon from getIcon, so returning null hides the radio
	 * circle and leaves only the text.
	 */
	@Override
	public Icon getIcon() {
		return showRadioIcon ? super.getIcon() : null;
	}
	
	@Override
	public JToolTip createToolTip() {
		return new CommonToolTip(this);
	}
	
	/**
	 * Stores the key only; the colour is read at the next paint of a disabled button.
	 */
	public void setLafPropertyDisabledForeground(String lafPropertyDisabledForeground) {
		this.lafPropertyDisabledForeground = lafPropertyDisabledForeground;
	}
	
	public String getLafPropertyDisabledForeground() {
		return lafPropertyDisabledForeground != null ? lafPropertyDisabledForeground : "CommonButton.defaultDisabledFG";
	}
}
