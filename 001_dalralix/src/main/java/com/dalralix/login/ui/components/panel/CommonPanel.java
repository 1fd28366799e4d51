package com.dalralix.login.ui.components.panel;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.IBorderCreator;
import com.dalralix.login.ui.components.popup.CommonPopup;
import com.dalralix.login.ui.components.popup.IPopupContainer;
import com.dalralix.login.ui.components.popup.PopupContainerMouseAdapter;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * CommonPanel is a basic implementation of {@link JPanel} in order to cover Design System requirements
 */
public class CommonPanel extends JPanel implements CommonUIComponent, IAppearanceThemeObservable, IPopupContainer {
	private static final long serialVersionUID = 1L;
	
	private String lafPropertyBackground; 
	private String lafPropertyForeground;
	private String lafPropertyLineBorderColor;
	private Insets insets;
	private Dimension origSize;
	private IBorderCreator customBorderCreator;
	protected CommonPopup componentPopup;
	
	public CommonPanel() {
		super();
		init();
	}

	public CommonPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		init();
	}
	
	public CommonPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		init();
	}
	
	public CommonPanel(LayoutManager layout) {
		super();
		setLayout(layout);
		init();
	}
	
	private void init() {
		setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		setOpaque(true); // this is mandatory too, since the color added should be updated.
		decorateSizes();
	}
	
	@Override
	public void updateUI() {
        setUI(CommonPanelUI.createUI(this));
	}

	/**
	 * Sets minimum, preffered, maximum sizes
	 * @param size - size of the component
	 */
	@Override
	public void setAllSizes(Dimension size) {
		// Keeps the unscaled size so each zoom change rescales from it instead of compounding
		// earlier scaling.
		origSize = size;
		decorateSizes();
	}
	
	/**
	 * Sets minimum, preffered, maximum sizes without any scale zoom mode change
	 * @param size - size of the component
	 */
	public void setAllSizesNoAutoScale(Dimension size) {
		// Does not touch origSize. If one was set earlier, the next zoom change replaces these
		// sizes with the scaled origSize.
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}	
	
	/** 
	 * Enables or disables this panel
	 * @param enabled - boolean flag sets enable or disable for a panel
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only direct children are switched. Nested components follow only if their own setEnabled
		// does the same.
		for (Component c : getComponents()) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * Changes the size as per Design System requirements.
	 */
	private void decorateSizes() {
		if (origSize != null) {
			float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
			// Fractions are truncated: 100x21 at ratio 1.5 gives 150x31.
			Dimension newSize = new Dimension(
					(int) ((origSize.width) * zoomRatio),
					(int) ((origSize.height) * zoomRatio));
			setMinimumSize(newSize);
			setSize(newSize);
			setPreferredSize(newSize);
			setMaximumSize(newSize);
		}
	}

	/**
	 * Updates the panel border
	 */
	public void updateBorder() {
		// While a custom border creator is set, it overrides the line color and the insets
		// entirely.
		if (customBorderCreator != null) {
			super.setBorder(customBorderCreator.createBorder());
		} else {
			Border border = null;
			if (lafPropertyLineBorderColor != null) {
				border = BorderFactory.createLineBorder(UIManager.getColor(lafPropertyLineBorderColor));
			}
			if (insets != null) {
				if (border == null) {
					border = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
				} else {
					// The line sits outside, and the insets pad inside it.
					border = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
				}
			}
			// With no line color and no insets, the current border is left as it is, not cleared.
			if (border != null) {
				super.setBorder(border);
			}
		}
	}
	
	@Override
	public void applyNewTheme() {
		// The UI is reinstalled first so colors come from the new theme, then the border is
		// rebuilt with the new line color.
		updateUI();
		updateBorder();
	}

	@Override
	public void applyZoomMode() {
		decorateSizes();
	}

	/**
	 * Lets you set key for background color of laf.properties
	 * @param themePropertyBackground - key for background color in laf.properties
	 */
	public void setLafPropertyBackground(String themePropertyBackground) {
		this.lafPropertyBackground = themePropertyBackground;
		setBackground(UIManager.getColor(themePropertyBackground));
	}
	
	/**
	 * Returns key for background color of laf.properties
	 * @return key for background color in laf.properties
	 */
	public String getLafPropertyBackground() {
		return lafPropertyBackground != null ? lafPropertyBackground : "CommonPanel.background";
	}

	/**
	 * Lets you set key for foreground color from laf.properties
	 * @param themePropertyForeground - key for foreground color in laf.properties
	 */
	public void setLafPropertyForeground(String themePropertyForeground) {
		this.lafPropertyForeground = themePropertyForeground;
		setForeground(UIManager.getColor(themePropertyForeground));
	}
	
	/**
	 * Returns key for foreground color of laf.properties
	 * @return key for foreground color in laf.properties
	 */
	public String getLafPropertyForeground() {
		return lafPropertyForeground != null ? lafPropertyForeground : "CommonPanel.foreground";
	}

	public void setLafPropertyLineBorderColor(String themePropertyLineBorderColor) {
		this.lafPropertyLineBorderColor = themePropertyLineBorderColor;
		updateBorder();
	}

	/**
	 * Lets you set default Line Border Color
	 */
	public void setDefaultLineBorder() {
		setLafPropertyLineBorderColor("CommonBorder.lineColor");
	}
	
	/**
	 * Sets custom border creator.
	 *
	 * @param borderCreator
	 */
	public void setCustomBorderCreator(IBorderCreator borderCreator) {
		this.customBorderCreator = borderCreator;
		// Passing null keeps the current border. The line color and insets come back only on the
		// next updateBorder.
		if (borderCreator != null) {
			super.setBorder(borderCreator.createBorder());
		}
	}

	@Override
	public JToolTip createToolTip() {
		return new CommonToolTip(this);
	}

	/**
	 * Sets panel insets
	 * @param top - panel insets from top
	 * @param left - panel insets from left
	 * @param bottom - panel insets from bottom
	 * @param right - panel insets from right
	 */
	public void setInsets(int top, int left, int bottom, int right) {
		// Takes effect only on the next updateBorder call, for example on a theme change or a new
		// line color key.
		insets = new Insets(top, left, bottom, right);
	}	
	
    private static class CommonPanelUI extends BasicPanelUI {
        private static PanelUI panelUI;

        /**
         * One CommonPanelUI instance is shared by every CommonPanel and created on first use.
         * installDefaults casts its argument, so this UI may only be installed on CommonPanel
         * instances.
         */
        public static ComponentUI createUI(JComponent c) {
            if (panelUI == null) {
            	panelUI = new CommonPanelUI();
            }
            return panelUI;
        }

		@Override
		protected void installDefaults(JPanel p) {
			CommonPanel cp = (CommonPanel) p;
            // The getters fall back to default keys, so colors resolve even when the JPanel
            // constructor runs updateUI before any key has been set.
            cp.setBackground(UIManager.getColor(cp.getLafPropertyBackground()));
            cp.setForeground(UIManager.getColor(cp.getLafPropertyForeground()));
		}

		@Override
		protected void uninstallDefaults(JPanel p) {}

    }

	@Override
	public CommonPopup getPopup() {
		return componentPopup;
	}

	@Override
	public void setPopup(CommonPopup componentPopup) {
		// This must run before the field is assigned, because it compares the old popup with the
		// new one to decide whether to add or remove the mouse adapter.
		addMouseListenerIfNeed(componentPopup);
		this.componentPopup = componentPopup;
	}
	
	protected void addMouseListenerIfNeed(CommonPopup componentPopup) {
		// Only a change from no popup to a popup adds an adapter, and only the reverse removes
		// one. Swapping one popup for another keeps exactly one listener.
		if (this.componentPopup == null && componentPopup != null) { // established new popup
			addMouseListener(new PopupContainerMouseAdapter());
		} else if (this.componentPopup != null && componentPopup == null) { // remove holder mouse listener
			for (int i = 0; i < getMouseListeners().length; i++) {
				MouseListener mouseListener = getMouseListeners()[i];
				if (mouseListener instanceof PopupContainerMouseAdapter) {
					removeMouseListener(mouseListener);
					break;
				}
			}
		}
	}
	
}
