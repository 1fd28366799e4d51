/*
 * Extends the localizable combo box with a theme font, a state-colored rounded border, its own UI
 * and zoom-aware sizing. The height comes from one of two sources. One is a size provider that
 * gives a Dimension per zoom mode. The other is a base height of 22, scaled by the current zoom
 * ratio and forced onto the preferred, minimum and maximum sizes. Theme, zoom and language
 * callbacks all end in decorateFonts, which reloads the font and reruns decorateSizes; each height
 * is also pushed to a cell renderer that accepts a fixed height.
 */
package com.dalralix.login.ui.components.combobox;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.util.size.IZoomedSizeProvider;
import com.dalralix.login.util.size.RatioZoomedSizeProvider;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;

/**
 * The JComboBox as a CommonUIComponent
 */
public class CommonComboBox<T> extends JLocalizableComboBox<T> 
	implements CommonUIComponent, IAppearanceThemeObservable {
	private static final long serialVersionUID = 1L;


	/**
	 * Theme key decorateFonts uses to look up the font; setLafPropertyFont changes it and
	 * reapplies fonts and sizes at once.
	 */
	private String lafPropertyFont = "CommonComboBox.font";
	
	protected CommonRoundedBoxBorder roundedBorder;
	
	protected boolean borderless;
	
	protected IZoomedSizeProvider sizeProvider;
	
	/**
	 * Unscaled base height; set to null once any size provider is set, which turns off the
	 * zoom-ratio branch of decorateSizes from then on.
	 */
	private Integer origPreferredHeight = 22;
	/**
	 * Scaled height forced onto the preferred, minimum and maximum sizes; null means the
	 * superclass sizes are returned unchanged.
	 */
	private Integer preferredHeight;

	public CommonComboBox() {
		super();
		// Runs after the superclass constructor has finished, so the field initializers above are
		// already in place when init reads them.
		init();
	}

	public CommonComboBox(Vector<T> items) {
		super(items);
		init();
	}

	public CommonComboBox(T[] values) {
		super(values);
		init();
	}
	
	public CommonComboBox(ComboBoxModel<T> comboBoxModel) {
		super(comboBoxModel);
		init();
	}

	@Override
	public void setAllSizes(Dimension size) {
		if (size == null) {
			setSizeProvider(null);
		} else {
			setSizeProvider(new RatioZoomedSizeProvider(size));
		}
	}

	public void setSizeProvider(IZoomedSizeProvider sizeProvider) {
		this.sizeProvider = sizeProvider;
		// A provider replaces both fixed heights, so the size getters stop overriding the height.
		if (sizeProvider != null) {
			origPreferredHeight = null;
			preferredHeight = null;
		}
		decorateSizes();
	}

	/**
	 * With a provider, asks it for the size of the current zoom mode and applies that to the combo
	 * and the renderer. Otherwise, while a base height remains, clears the explicit sizes and
	 * scales the base height; for example, a ratio of 1.25 gives (int)(22 * 1.25) = 27. With
	 * neither, nothing changes.
	 */
	private void decorateSizes() {
		if (sizeProvider != null) {
			IAppearanceThemeManager.ZoomMode zoomMode = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode();
			Dimension newSize = sizeProvider.getSizeFor(zoomMode);
			GuiUtils.setAllSizes(this, newSize);
			setPreferredRendererHeight(newSize.height);
		} else if (origPreferredHeight != null) {
			preferredHeight = origPreferredHeight;
			// Clearing the explicit sizes lets the superclass compute the width from the UI again;
			// the getters then swap in the height.
			super.setPreferredSize(null);
			super.setMinimumSize(null);
			super.setMaximumSize(null);

			preferredHeight = (int)(preferredHeight  * UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio());

			setPreferredRendererHeight(preferredHeight);
		}
	}

	/**
	 * Keeps the width the superclass computes and replaces only the height, when a fixed height is
	 * set.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (preferredHeight != null) {
			size.height = preferredHeight;
		}
		return size;
	}

	
	/**
	 * Same height override as getPreferredSize, so layouts that honour minimum and maximum sizes
	 * keep the height fixed.
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension size = super.getMinimumSize();
		if (preferredHeight != null) {
			size.height = preferredHeight;
		}
		return size;
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		if (preferredHeight != null) {
			size.height = preferredHeight;
		}
		return size;
	}

	/**
	 * Size at standard zoom: the provider's STANDARD size, or the superclass preferred width with
	 * the unscaled base height.
	 */
	public Dimension getOriginalSize() {
		if (sizeProvider != null) {
			return sizeProvider.getSizeFor(IAppearanceThemeManager.ZoomMode.STANDARD);
		} else {
			Dimension size = super.getPreferredSize();
			if (origPreferredHeight != null) {
				size.height = origPreferredHeight;
			}
			return size;
		}
	}

	
	/**
	 * The font and sizes are applied before the border is installed; the border is one whose color
	 * follows focus and enabled state.
	 */
	private void init() {
		setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		
		setOpaque(false);
		setRenderer(createListCellRenderer());
		addFocusListener(createFocusListener());
		
		decorateFonts();
		
		roundedBorder = new CommonRoundedBoxBorder();
		setBorder(roundedBorder);
	}
	
	protected ListCellRenderer<T> createListCellRenderer() {
		return new CommonComboboxCellRenderer<T>();
	}

	/**
	 * A disabled combo skips painting its child components entirely.
	 */
	@Override
	protected void paintChildren(Graphics g) {
		if (isEnabled()) {
			super.paintChildren(g);
		}
	}

	@Override
	public JToolTip createToolTip() {
		return new CommonToolTip(this);
	}
	
	
	/**
	 * Changes the selection with every action and item listener detached, so none of them receives
	 * the events the change fires; they are reattached afterwards in the order they were read.
	 */
	public void setSelectedItemSilently(Object item) {
		ActionListener[] actionListeners = getActionListeners();
		for (ActionListener l : actionListeners) {
			removeActionListener(l);
		}
		ItemListener[] itemListeners = getItemListeners();
		for (ItemListener l : itemListeners) {
			removeItemListener(l);
		}
		super.setSelectedItem(item);
		for (ActionListener l : actionListeners) {
			addActionListener(l);
		}
		for (ItemListener l : itemListeners) {
			addItemListener(l);
		}
	}
	
	/**
	 * Index variant of setSelectedItemSilently, with the same detach and reattach steps.
	 */
	public void setSelectedIndexSilently(int index) {
		ActionListener[] actionListeners = getActionListeners();
		for (ActionListener l : actionListeners) {
			removeActionListener(l);
		}
		ItemListener[] itemListeners = getItemListeners();
		for (ItemListener l : itemListeners) {
			removeItemListener(l);
		}
		super.setSelectedIndex(index);
		for (ActionListener l : actionListeners) {
			addActionListener(l);
		}
		for (ItemListener l : itemListeners) {
			addItemListener(l);
		}
	}

	/**
	 * Chooses the state by priority: focus wins over enabled, and only a combo that has neither
	 * gets DISABLED. Does nothing while borderless.
	 */
	protected void updateBorder() {
		if (!borderless) {
			if (isFocusOwner()) {
				roundedBorder.changeState(CommonRoundedBoxBorder.BoxState.FOCUSED);
			} else if (isEnabled()) {
				roundedBorder.changeState(CommonRoundedBoxBorder.BoxState.ACTIVE);
			} else {
				roundedBorder.changeState(CommonRoundedBoxBorder.BoxState.DISABLED);
			}
			
			repaint();
		} 
	}

	@Override
	public void updateUI() {
		// Installs the result of createUI in place of the look-and-feel default, so each theme or
		// language refresh reinstalls it.
		setUI(createUI());
	}
	
	/**
	 * Creates the combo box UI.
	 */
	protected ComboBoxUI createUI() {
		return new CommonComboBoxUI();
	}
	
	protected void decorateFonts() {
		IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
		Font font = themeManager.getFont(lafPropertyFont);
		setFont(font);
		
		decorateSizes();
	}
	
	@Override
	public void applyNewTheme() {
		// The UI is rebuilt first, then the border state is refreshed and repainted.
		updateUI();
		updateBorder();
	}
	
	@Override
	public void applyZoomMode() {
		// A zoom change only needs the font and sizes redone, and decorateFonts covers both.
		decorateFonts();
	}

	public void setBorderless(boolean b) {
		this.borderless = b;
		// Only true changes the border, to none; false just clears the flag so that updateBorder
		// works again.
		if (b) {
			setBorder(null);
		}
	}
	
	public boolean isBorderless() {
		return borderless;
	}
	
	
	/**
	 * @param lafPropertyFont the lafPropertyFont to set
	 */
	public void setLafPropertyFont(String lafPropertyFont) {
		this.lafPropertyFont = lafPropertyFont;
		
		decorateFonts();
	}
	
	
	@Override
	protected void translate(boolean initial) {
		// With initial true this runs inside the superclass constructor, before this class's field
		// initializers and init, so it must not touch fonts or sizes. Later language changes
		// rebuild the UI and reapply the font and sizes.
		if (!initial) {
			updateUI();
			decorateFonts();
			repaint();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		Color background;
		if (isEnabled()) {
			background = UIManager.getColor("CommonComboBox.background");
		} else {
			background = UIManager.getColor("CommonComboBox.disabledBackground");
		}
		setBackground(background);
		// The editor component gets the same color, so an editable combo matches.
		getEditor().getEditorComponent().setBackground(background);
		updateBorder();
	}
	
	
	/**
	 * Gaining or losing focus only refreshes the border, which then chooses FOCUSED or the enabled
	 * or disabled state.
	 */
	protected FocusAdapter createFocusListener() {
		return new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				updateBorder();
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				updateBorder();
			}
		};
	}
	
	
	@Override
	public void setRenderer(ListCellRenderer<? super T> aRenderer) {
		super.setRenderer(aRenderer);
		// A new renderer gets the combo's current preferred height straight away when it accepts a
		// fixed height, so its cells match the combo.
		if (getRenderer() instanceof IPredefinedHeightRenderer) {
			((IPredefinedHeightRenderer) getRenderer()).setPreferredHeight(getPreferredSize().height);
		}
	}

	/**
	 * A null height lets the renderer fall back to its own preferred height.
	 */
	protected void setPreferredRendererHeight(Integer height) {
		if (getRenderer() instanceof IPredefinedHeightRenderer) {
			((IPredefinedHeightRenderer) getRenderer()).setPreferredHeight(height);
		}
	}
}
