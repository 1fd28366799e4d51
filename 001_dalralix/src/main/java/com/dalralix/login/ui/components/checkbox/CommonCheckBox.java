/*
 * Swing check box whose icons, text colours, font and size follow the application's appearance
 * theme and zoom ratio. Every constructor runs init(), which loads the state icons from
 * ImageFactory at checkBoxSize and then calls decorateZoom(). The theme manager drives
 * applyNewTheme(), which reinstalls the shared CommonCheckBoxUI so it re-reads UIManager colours,
 * and applyZoomMode(), which rescales font and size. Size either comes from setAllSizes() as a
 * fixed dimension scaled by the ratio, or from a default 22-pixel height scaled by the ratio and
 * imposed by the size getters while width stays computed by the UI.
 */
package com.dalralix.login.ui.components.checkbox;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.ui.helper.LookAndFeelSpecific;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class CommonCheckBox extends JCheckBox implements CommonUIComponent, IAppearanceThemeObservable {
	public static final ImageFactory.BaseSize DEFAULT_CHECKBOX_SIZE = ImageFactory.BaseSize.TOOLBAR;

	public static final int ICON_TEXT_GAP = 4;

	/**
	 * UIManager key for the enabled text colour; when null, installDefaults falls back to
	 * CommonCheckBox.foreground.
	 */
	private String lafPropertyForeground;
	/**
	 * UIManager key for the disabled text colour, looked up on every paint; when null,
	 * CommonButton.defaultDisabledFG is used.
	 */
	private String lafPropertyDisabledForeground;
	private String lafPropertyFont = "CommonCheckBox.font";

	/**
	 * One UI delegate is shared by all these check boxes, so it keeps no per-component state and
	 * reads each per-box key from the button it is given; it casts that button to CommonCheckBox,
	 * so it must only be installed on one.
	 */
	private static class CommonCheckBoxUI extends BasicToggleButtonUI {
		private static ButtonUI ui;

		public static ComponentUI createUI(JComponent b) {
			if (ui == null) ui = new CommonCheckBoxUI();

			return ui;
		}

		@Override
		protected String getPropertyPrefix() {
			// Outside macOS this yields the toggle-button prefix inherited from
			// BasicToggleButtonUI; installDefaults uses the prefix to pick the textShiftOffset
			// key.
			if (LookAndFeelSpecific.MACOS) {
				return "CheckBox.";
			}
			return super.getPropertyPrefix();
		}

		@Override
		protected void installDefaults(AbstractButton b) {
			String pp = getPropertyPrefix();
			defaultTextShiftOffset = UIManager.getInt( pp + "textShiftOffset");

			// Transparent so the parent's background shows behind icon and text.
			b.setOpaque(false);

			// A margin set by application code is kept; only a missing or look-and-feel supplied
			// margin is replaced.
			if (b.getMargin() == null || (b.getMargin() instanceof UIResource)) {
				b.setMargin(UIManager.getInsets("CommonCheckBox.insets"));
			}

			// The JCheckBox super constructor installs this UI before any subclass key is set, so
			// the key is null then and the default colour applies; a later updateUI picks up a key
			// set meanwhile.
			String lafPropertyFg = ((CommonCheckBox) b).getLafPropertyForeground();
			b.setForeground(UIManager.getColor(lafPropertyFg != null ? lafPropertyFg : "CommonCheckBox.foreground"));
			b.setIconTextGap(ICON_TEXT_GAP);
		}

		@Override
		protected void uninstallDefaults(AbstractButton b) {
		}

		@Override
		protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
			// Paints on a copy so the hints and colour do not leak into the caller's Graphics; the
			// copy is disposed at the end.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.addRenderingHints(GuiUtils.getSystemRenderingHints());
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			FontMetrics fm = g2d.getFontMetrics();

			int x = textRect.x + getTextShiftOffset();
			// drawString takes a baseline, so the font ascent is added to the top of the text
			// rectangle, plus the UI's current text shift offset.
			int y = textRect.y + fm.getAscent() + getTextShiftOffset();

			String lafPropertyDisabledFg = ((CommonCheckBox) b).getLafPropertyDisabledForeground();
			Color fg = b.isEnabled()
					   ? b.getForeground()
					   : UIManager.getColor((lafPropertyDisabledFg == null)
											? "CommonButton.defaultDisabledFG"
											: lafPropertyDisabledFg);
			g2d.setColor(fg);
			g2d.drawString(text, x, y);

			g2d.dispose();
		}

		@Override
		protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
			g.setColor(UIManager.getColor("CommonCheckBox.focusColor"));
			// The dashed rectangle starts 2 px left of the text and normally ends 2 px past it;
			// when the text reaches the right edge it ends at the text end, e.g. width 100, text x
			// 20 width 80 gives add 2 and a span from x 18 to 100.
			int add = 4;
			if (b.getWidth() <= textRect.x + textRect.width) {
				add = 2;
			}
			BasicGraphicsUtils.drawDashedRect(g, textRect.x - 2, textRect.y, textRect.width+add, textRect.height);
		}
	}


	/**
	 * Icon size read only by init(); the size constructor assigns it before init() runs, and
	 * changing it later does not reload the icons.
	 */
	public ImageFactory.BaseSize checkBoxSize = DEFAULT_CHECKBOX_SIZE;

    public CommonCheckBox() {
        super();
        init();
    }

    public CommonCheckBox(ImageFactory.BaseSize checkBoxSize) {
        this.checkBoxSize = checkBoxSize;
        init();
    }

	public CommonCheckBox(String text) {
        this(text, false);
        init();
    }

    public CommonCheckBox(String text, boolean selected) {
        super(text, selected);
        init();
    }

    public CommonCheckBox(AbstractAction action) {
        super(action);
        init();
    }

	@Override
	public CommonToolTip createToolTip() {
		return new CommonToolTip(this);
	}

	/**
	 * Unscaled fixed size from setAllSizes(); when set, decorateZoom scales it instead of applying
	 * the height rule.
	 */
	protected Dimension originalSize;
	/**
	 * Unscaled default height; its scaled copy preferredHeight replaces the height in the three
	 * size getters. setAllSizes clears both.
	 */
	private Integer origPreferredHeight = 22;
	private Integer preferredHeight;

	@Override
	public void setAllSizes(Dimension size) {
		// Example: 100x20 at ratio 1.25 gives 125x25 as size, preferred, minimum and maximum;
		// clearing the height fields stops the getters overriding that height.
		originalSize = size;
		origPreferredHeight = null;
		preferredHeight = null;

		IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
		final float ratio = themeManager.getCurrentZoomMode().getRatio();
		Dimension d = new Dimension(
				(int) (originalSize.width * ratio),
				(int) (originalSize.height * ratio)
		);
		setSize(d);
		super.setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}

	private void init() {
        this.setFocusable(false);

        // Follows the default locale, so a right-to-left locale mirrors the icon and text
        // placement.
        this.setComponentOrientation(ComponentOrientation.getOrientation(
                JComponent.getDefaultLocale()));

		// Unchecked and checked images for the normal, disabled and rollover states, each built at
		// checkBoxSize.
		setIcon(ImageFactory.getResizableIcon( "checkbox_unchecked.svg", ImageFactory.ImageType.BORDER_LINE, checkBoxSize));
		setDisabledIcon(ImageFactory.getResizableIcon("checkbox_unchecked.svg", ImageFactory.ImageType.DISABLED_BOXES, checkBoxSize));
		setSelectedIcon(ImageFactory.getResizableIcon("checkbox_checked.svg", ImageFactory.ImageType.CHECKBOX, checkBoxSize));
		setDisabledSelectedIcon(ImageFactory.getResizableIcon( "checkbox_checked.svg", ImageFactory.ImageType.DISABLED_BOXES,checkBoxSize));
		setRolloverIcon(ImageFactory.getResizableIcon("checkbox_unchecked.svg", ImageFactory.ImageType.HOVER, checkBoxSize));
		setRolloverSelectedIcon(ImageFactory.getResizableIcon("checkbox_checked.svg", ImageFactory.ImageType.CHECKBOX_FOCUS,checkBoxSize));

		decorateZoom();
    }

	@Override
	public void updateUI() {
		setUI(CommonCheckBoxUI.createUI(this));
	}

	private void decorateZoom() {
		IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
		// Font is fetched again by key, so both zoom changes and setLafPropertyFont take effect.
		setFont(themeManager.getFont(lafPropertyFont));

		final float ratio = themeManager.getCurrentZoomMode().getRatio();
		if (originalSize != null) {
			Dimension d = new Dimension(
					(int) (originalSize.width * ratio),
					(int) (originalSize.height * ratio)
			);
			setSize(d);
			super.setPreferredSize(d);
			setMinimumSize(d);
			setMaximumSize(d);
		} else if (origPreferredHeight != null) {
			preferredHeight = origPreferredHeight;
			super.setPreferredSize(null);
			super.setMinimumSize(null);
			super.setMaximumSize(null);
			preferredHeight = (int) (preferredHeight * ratio);
		}
	}

	@Override
	public void applyNewTheme() {
		// Reinstalling the UI reruns installDefaults, which re-reads foreground and margin from
		// the new theme.
		updateUI();
	}

	@Override
	public void applyZoomMode() {
		decorateZoom();
	}

	public void setLafPropertyForeground(String lafPropertyForeground) {
		this.lafPropertyForeground = lafPropertyForeground;
		// Applied now and also kept, so installDefaults reapplies it after a theme change.
		setForeground(UIManager.getColor(lafPropertyForeground));
	}

	public String getLafPropertyForeground() {
		return lafPropertyForeground;
	}

	public void setLafPropertyDisabledForeground(String lafPropertyDisabledForeground) {
		// Nothing is repainted here; the key takes effect on the next paint.
		this.lafPropertyDisabledForeground = lafPropertyDisabledForeground;
	}

	public String getLafPropertyDisabledForeground() {
		return lafPropertyDisabledForeground;
	}

	public void setLafPropertyFont(String lafPropertyFont) {
		this.lafPropertyFont = lafPropertyFont;
		decorateZoom();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Width comes from the UI and only the height is replaced; the two getters below use the
		// same rule.
		if (preferredHeight != null) {
			d.height = preferredHeight;
		}
		return d;
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (preferredHeight != null) {
			d.height = preferredHeight;
		}
		return d;
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (preferredHeight != null) {
			d.height = preferredHeight;
		}
		return d;
	}
}
