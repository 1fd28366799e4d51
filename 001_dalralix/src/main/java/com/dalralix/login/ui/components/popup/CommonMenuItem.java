package com.dalralix.login.ui.components.popup;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.laf.ResizableIcon;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.ImageFactory.BaseSize;
import com.dalralix.login.util.ImageFactory.ImageType;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Common Menu Item component is a customized menuItem with extended functionality
 * for example:
 * <ul>
 * <li> support for sizeable icons with different colors</li>
 * <li> support for properties from laf.properties file </li>
 * <li> support for change zoom mode</li>
 * </ul>
 *
 */
public class CommonMenuItem extends JLocalizableMenuItem implements IAppearanceThemeObservable {

	private static final long serialVersionUID = 1L;
	
	private static final Icon FAVORITE_SELECTED_ICON = ImageFactory.getResizableIcon("favourites_filled.svg", ImageType.COLORED, BaseSize.SIZE_16x16);
	private static final Icon FAVORITE_UNSELECTED_ICON = ImageFactory.getResizableIcon("toolbar_favourites.svg", ImageType.COLORED, BaseSize.SIZE_16x16);
	private static final Icon FAVORITE_SELECTED_HOVER_ICON = ImageFactory.getResizableIcon("favourites_filled.svg", ImageType.HOVER_MENU, BaseSize.SIZE_16x16);
	private static final Icon FAVORITE_UNSELECTED_HOVER_ICON = ImageFactory.getResizableIcon("toolbar_favourites.svg", ImageType.HOVER_MENU, BaseSize.SIZE_16x16);
	
	/**
	 * Default margin of the MenuItem
	 */
	public static final Insets DEFAULT_MARGIN = new Insets(2, 7, 2, 7);
	
	/**
	 * Default height of MenuItem for DEFAULT ZoomMode
	 */
	public static final int DEFAULT_HEIGHT = 26;
	
	/**
	 * Default width of left Gap of MenuItem for DEFAULT ZoomMode
	 */
	public static final int DEFAULT_LEFT_GAP = 20;
	
	/**
	 * Default border of MenuItem with standard margins in all 4 sides: Top, Left, Bottom, Right 
	 */
	public static final Border MENU_ITEM_BORDER = 
			BorderFactory.createEmptyBorder(DEFAULT_MARGIN.top, DEFAULT_MARGIN.left, DEFAULT_MARGIN.bottom, DEFAULT_MARGIN.right);

	/**
	 * Alternative border for specific menus, with a bigger gap on the left.
	 */
	public static final Border MENU_ITEM_LEFT_GAP_BORDER = 
			BorderFactory.createEmptyBorder(DEFAULT_MARGIN.top, DEFAULT_LEFT_GAP, DEFAULT_MARGIN.bottom, DEFAULT_MARGIN.right);
	
	private String lafPropertyBackground;
	private String lafPropertyForeground;
	private String lafPropertyDisabledForeground;
	private String lafPropertyFont = "CommonMenu.font";
	private String customFontName;
	private Icon originalIcon;
	private int preferredHeight = DEFAULT_HEIGHT;
	private boolean doNotHideOnClick = false;
	private Integer textShift;
	
	private boolean fakeParent = false;
	private Boolean favoriteState;
	private Object favoritableObject;
	private Enum<?> favoritableEnum;
	private ItemListener favoriteListener;
	
	/**
	 * Creates CommonMenuItem with empty parameters
	 */
	public CommonMenuItem() {
		// The cast selects the String constructor instead of the Action or Icon one.
		this((String)null);
	}

	/**
	 * Creates CommonMenuItem with defined object
	 * @param action -  action object for the menu item.
	 */
	public CommonMenuItem(Action action) {
		this();
		setAction(action);
	}

	/**
	 * Creates CommonMenuItem with defined label
	 *
	 * @param localizationKey - new label for a menu item
	 */
	public CommonMenuItem(String localizationKey) {
		this(localizationKey, true);
	}

	/**
	 * Creates CommonMenuItem with label
	 *
	 * @param localizationKey - new label for a menu item
	 * @param enabled - set/un set the menu item
	 */
	public CommonMenuItem(String localizationKey, boolean enabled) {
		// The enabled state is applied after the full initialisation in the two-argument
		// constructor.
		this(localizationKey, (Icon)null);
		setEnabled(enabled);
	}

	/**
	 * Creates CommonMenuItem with defined icon
	 * @param icon - new icon for the menu item.
	 */
	public CommonMenuItem(Icon icon) {
		this(null, icon);
	}

	/**
	 * Creates a menu item with defined label and image icon
	 * @param localizationKey - new label for a menu item
	 * @param icon - new icon for the menu item.
	 */
	public CommonMenuItem(String localizationKey, Icon icon) {
		super(localizationKey, icon);
		init();
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// The height always comes from preferredHeight, whatever the UI computes; only the width
		// is taken from super.
		size.height = preferredHeight;
		return size;
	}
	
	private void init() {
		// Uses the superclass method, so no border is built here; decorateZoomMode at the end of
		// init sets it.
		super.setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		
        // Picks the shown icon by state. Selected and armed uses the rollover selected icon, and
        // selected alone uses the selected icon. Otherwise it uses the rollover icon when armed,
        // or originalIcon. It calls super.setIcon so originalIcon is not overwritten.
        addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JMenuItem item = (JMenuItem)e.getSource();
                boolean useSelectedIcon = getSelectedIcon() != null;
				if (item.isSelected() && useSelectedIcon) {
					CommonMenuItem.super.setIcon(
							item.isArmed() && getRolloverSelectedIcon() != null ?
							getRolloverSelectedIcon() : getSelectedIcon());
				} else {
					CommonMenuItem.super.setIcon(
							item.isArmed() && getRolloverIcon() != null ?
							getRolloverIcon() : originalIcon);
				}
			}
        });
		decorateZoomMode();
	}

	@Override
	public void setComponentOrientation(ComponentOrientation o) {
		// Rebuilds the border so the star's reserved margin moves to the trailing side.
		super.setComponentOrientation(o);
		updateBorder();
	}

	public void setDoNotHideOnClick(boolean doNotHideOnClick) {
		this.doNotHideOnClick = doNotHideOnClick;
	}

	/**
	 * Set object which may be mark as favorite in menuItem popup 
	 * @param favoritableObject - Object for {@link #setFavoriteStateSilent(boolean)}
	 */
	public void setFavoritableObject(Object favoritableObject) {
		this.favoritableObject = favoritableObject;
	}
	
	/**
	 * Returns favoritable Object of menuItem
	 * @return Object - favoritable Object in MenuItem
	 */
	public Object getFavoritableObject() {
		return favoritableObject;
	}
	
	/**
	 * Set Enum which may be marked as favorite in menuItem popup 
	 * @param favoritableEnum - Enum for {@link #setFavoriteStateSilent(boolean)}
	 */
	public void setFavoritableEnum(Enum<?> favoritableEnum) {
		this.favoritableEnum = favoritableEnum;
	}
	
	/**
	 * Returns favoritable Enum of menuItem
	 * @return Enum - favoritable Enum of MenuItem
	 */
	public Enum<?> getFavoritableEnum() {
		return favoritableEnum;
	}
	
	/**
	 * Sets or defines new prefered favorite state of item 
	 * @param favoriteState - boolean flag of favorite state of item 
	 */
	public void setFavoriteStateSilent(boolean favoriteState) {
		// Only the first assignment changes the border, since the reserved margin is the same for
		// both states. Later calls just store the value, with no repaint or notification.
		boolean wasUnset = this.favoriteState == null;
		this.favoriteState = favoriteState;
		if (wasUnset) {
			updateBorder();
			repaint();
		}
	}
	
	/**
	 * Returns current Favorite State of the item
	 * @return Boolean - current Favorite State of the item
	 */
	public Boolean getFavoriteState() {
		return favoriteState;
	}
	
	/**
	 * Returns the favorite state listener
	 * @return the favorite state listener
	 */
	public ItemListener getFavoritableListener() {
		return favoriteListener;
	}
	
	/**
	 * Sets new common Favorite Listener
	 * @param listener - listener notified when the favorite state changes
	 */
	public void setFavoritableListener(ItemListener listener) {
		this.favoriteListener = listener;
	}
	
	/**
	 * Sets a new text shift
	 * @param textShift New text shift should be set for current menuItem
	 */
	public void setTextShift(Integer textShift) {
		this.textShift = textShift;
	}

	protected void updateBorder() {
		if (favoriteState != null) {
			// Reserves room for the star on the trailing side: with a 16 pixel wide icon this
			// gives 16 + 7 + 7 = 30.
			int favoriteMargin = FAVORITE_SELECTED_ICON.getIconWidth() + DEFAULT_MARGIN.left + DEFAULT_MARGIN.right;
			setBorder(getComponentOrientation().isLeftToRight() ? 
					BorderFactory.createEmptyBorder(DEFAULT_MARGIN.top, DEFAULT_MARGIN.left, DEFAULT_MARGIN.bottom, favoriteMargin)
					: BorderFactory.createEmptyBorder(DEFAULT_MARGIN.top, favoriteMargin, DEFAULT_MARGIN.bottom, DEFAULT_MARGIN.right)
			);
		} else {
			setBorder(MENU_ITEM_BORDER);
		}
	}
    
	public void setIcon(Icon icon) {
        // Records the icon to restore when the item is no longer selected or armed.
        originalIcon = icon;
        super.setIcon(icon);
    }
    
	public void setSelectedIcon(Icon selectedIcon) {
        super.setSelectedIcon(selectedIcon);
        if (selectedIcon != null && isSelected()) {
            // Bypasses this class's setIcon so the unselected icon kept in originalIcon survives.
            super.setIcon(selectedIcon);
        }
    }
    
	private void decorateThemeSpecific() {
		setBackground(UIManager.getColor(getLafPropertyBackground()));
		setForeground(UIManager.getColor(getLafPropertyForeground()));
		updateBorder();
	}
	
    @Override
	public void updateUI() {
        setUI(createUI());
		decorateThemeSpecific();
	}
    
	protected CommonMenuItemUI createUI() {
		return new CommonMenuItemUI();
	}
    
	private void decorateZoomMode() {
		IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
		// update font
		if (lafPropertyFont != null) {
			Font font = themeManager.getFont(lafPropertyFont);
			if (customFontName != null) {
				// The custom font takes its style and size from the theme font, so it follows zoom
				// changes.
				font = themeManager.getCachedFont(customFontName, font.getStyle(), font.getSize());
			}
			setFont(font);
		}
		updateBorder();
		// reset all sizes
		super.setPreferredSize(null);
		super.setMinimumSize(null);
		super.setMaximumSize(null);
		// Fractions are truncated: 26 at ratio 1.25 gives 32.
		preferredHeight = (int) ( DEFAULT_HEIGHT * themeManager.getCurrentZoomMode().getRatio());
	}

	@Override
	public void applyNewTheme() {
		updateUI();
	}

	@Override
	public void applyZoomMode() {
		decorateZoomMode();
	}

	/**
	 * Lets you set key for background color from laf.properties
	 * @param lafPropertyBackground - key for background color in laf.properties
	 */
	public void setLafPropertyBackground(String lafPropertyBackground) {
		this.lafPropertyBackground = lafPropertyBackground;
		setBackground(UIManager.getColor(lafPropertyBackground));
		// Made opaque so the chosen background is actually painted.
		setOpaque(true);
	}
	
	/**
	 * Returns key for background color of laf.properties
	 * @return key for background color in laf.properties
	 */
	public String getLafPropertyBackground() {
		// The default key lets colors resolve while no key has been set.
		return lafPropertyBackground != null ? lafPropertyBackground : "CommonMenu.background";
	}
	
	/**
	 * Lets you set key for foreground color of laf.properties
	 * @param lafPropertyForeground - key for foreground color in laf.properties
	 */
	public void setLafPropertyForeground(String lafPropertyForeground) {
		this.lafPropertyForeground = lafPropertyForeground;
		setForeground(UIManager.getColor(lafPropertyForeground));
	}
	
	/**
	 * Returns key for Foreground color of laf.properties
	 * @return key for Foreground color in laf.properties
	 */
	public String getLafPropertyForeground() {
		return lafPropertyForeground != null ? lafPropertyForeground : "CommonMenu.foreground";
	}
	
	/**
	 * Lets you set key for disabled foreground color of laf.properties
	 * @param lafPropertyDisabledForeground - key for disabled foreground color in laf.properties
	 */
	public void setLafPropertyDisabledForeground(String lafPropertyDisabledForeground) {
		this.lafPropertyDisabledForeground = lafPropertyDisabledForeground;
		// Applied only when the installed UI is a CommonMenuItemUI; otherwise only the key is
		// stored.
		if (getUI() instanceof CommonMenuItemUI) {
			((CommonMenuItemUI) getUI()).setDisabledForeground(UIManager.getColor(lafPropertyDisabledForeground));
		}
	}
	
	/**
	 * Returns kay for disabled foreground color if laf.properties
	 * @return kay for disabled foreground color if laf.properties
	 */
	public String getLafPropertyDisabledForeground() {
		return lafPropertyDisabledForeground != null ? lafPropertyDisabledForeground : "CommonMenuItem.disabledForeground";
	}
	
	/**
	 * Lets you set key for font from laf.properties
	 * @param lafPropertyFont - key for font in laf.properties
	 */
	public void setLafPropertyFont(String lafPropertyFont) {
		this.lafPropertyFont = lafPropertyFont;
		decorateZoomMode();
	}
	
	/**
	 * Lets you set name of custom font
	 * @param customFontName - name of custom font
	 */
	public void setCustomFontName(String customFontName) {
		this.customFontName = customFontName;
		decorateZoomMode();
	}

	/**
	 * This is an SVG/jpg family icons support. It is recommended to use svg version.
	 * @param resizableIconName - the name of resizable icon of svg family
	 * @param resizableSelectedIconName - the name of resizable selected icon
         * @deprecated use setSvgResizableIcon(String, String, ImageType, boolean, BaseSize)
	 */
	@Deprecated
	public void setResizableIcon(String resizableIconName, String resizableSelectedIconName, boolean withHover) {
		setResizableIcon(resizableIconName, resizableSelectedIconName, ImageType.COLORED, withHover);
	}

	/**
	 *
	 * @param resizableIconName - the name of resizable icon of svg family
	 * @param resizableSelectedIconName - the name of resizable selected icon
	 * @param imgType - image type, should be defined for SVG icons. By default it is ImageType.COLORED
	 * @deprecated use {@link #setSvgResizableIcon(String, String, com.dalralix.login.util.ImageFactory.ImageType, boolean, com.dalralix.login.util.ImageFactory.BaseSize)}
         * It is recommended to use {@link #setSvgResizableIcon(String, String, ImageType, boolean, BaseSize)}
	 */
	@Deprecated
	public void setResizableIcon(String resizableIconName, String resizableSelectedIconName, ImageType imgType, boolean withHover) {
		if (resizableIconName != null) {
			// Names without the svg suffix go through ResizableIcon, which takes no base size.
			if (resizableIconName.endsWith(".svg")) {
				setIcon(ImageFactory.getResizableIcon(resizableIconName, imgType, BaseSize.SIZE_16x16));
				setDisabledIcon(ImageFactory.getResizableIcon(resizableIconName, ImageType.DISABLED, BaseSize.SIZE_16x16));
				if (withHover) {
					setRolloverIcon(ImageFactory.getResizableIcon(resizableIconName, ImageType.HOVER_MENU, BaseSize.SIZE_16x16));
				}
			} else {
				setIcon(new ResizableIcon(resizableIconName, imgType));
				setDisabledIcon(new ResizableIcon(resizableIconName, ImageType.DISABLED));
				if (withHover) {
					setRolloverIcon(new ResizableIcon(resizableIconName, ImageType.HOVER_MENU));
				}
			}
		}
		if (resizableSelectedIconName != null) {
			if (resizableSelectedIconName.endsWith(".svg")) {
				setSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, imgType, BaseSize.SIZE_16x16));
				setDisabledSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, ImageType.DISABLED, BaseSize.SIZE_16x16));
				if (withHover) {
					setRolloverSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, ImageType.HOVER_MENU, BaseSize.SIZE_16x16));
				}
			} else {
				setSelectedIcon(new ResizableIcon(resizableSelectedIconName, imgType));
				setDisabledSelectedIcon(new ResizableIcon(resizableSelectedIconName, ImageType.DISABLED));
				if (withHover) {
					setRolloverSelectedIcon(new ResizableIcon(resizableSelectedIconName, ImageType.HOVER_MENU));
				}
			}
		}
		// Re-runs font, border and size reset so the new icons are reflected in the preferred
		// width.
		decorateZoomMode();
	}

	/**
	 * This is an SVG/jpg family icons support. It is recommended to use svg version.
	 * @param resizableIconName - the name of resizable icon of svg family
	 * @param resizableSelectedIconName - the name of resizable selected icon
	 * @param imgType - image type, should be deifned for SVG icons. By default it is ImageType.COLORED
	 */
        public void setSvgResizableIcon(String resizableIconName, String resizableSelectedIconName, ImageType imgType, boolean withHover, BaseSize size) {
		if (resizableIconName != null) {
                        setIcon(ImageFactory.getResizableIcon(resizableIconName, imgType, size));
                        setDisabledIcon(ImageFactory.getResizableIcon(resizableIconName, ImageType.DISABLED, size));
                        if (withHover) {
                                setRolloverIcon(ImageFactory.getResizableIcon(resizableIconName, ImageType.HOVER_MENU, size));
			}
		}
		if (resizableSelectedIconName != null) {
                        setSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, imgType, size));
                        setDisabledSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, ImageType.DISABLED, size));
                        if (withHover) {
                                setRolloverSelectedIcon(ImageFactory.getResizableIcon(resizableSelectedIconName, ImageType.HOVER_MENU, size));
			}
		}
		decorateZoomMode();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (favoriteState != null) {
			Icon icon;
			if (isArmed()) {
				icon = favoriteState ? FAVORITE_SELECTED_HOVER_ICON : FAVORITE_UNSELECTED_HOVER_ICON;
			} else {
				icon = favoriteState ? FAVORITE_SELECTED_ICON : FAVORITE_UNSELECTED_ICON;
			}
			// Left to right, the star sits against the right margin; right to left, against the
			// left margin. processMouseEvent must use the same positions.
			int x = getComponentOrientation().isLeftToRight() ?
					getWidth() - icon.getIconWidth() - DEFAULT_MARGIN.right
					: DEFAULT_MARGIN.left;
			icon.paintIcon(this, g, x, getHeight() / 2 - icon.getIconHeight() / 2);
		}
	}
	
    /**
     * Only releases are inspected. On a disabled item, a release is dropped entirely.
     */
    protected void processMouseEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_RELEASED) {
            if (isEnabled()) {
                boolean triggerFavorite = false;
                if (favoriteState != null) {
                    int iconWidth = FAVORITE_SELECTED_ICON.getIconWidth();
                    if (getComponentOrientation().isLeftToRight()) {
                        // The hit area matches where paintComponent draws the star, with both
                        // bounds inclusive. The vertical position is not checked, so the full item
                        // height counts.
                        triggerFavorite = event.getX() >= getWidth() - iconWidth - DEFAULT_MARGIN.right
                                && event.getX() <= getWidth() - DEFAULT_MARGIN.right;
                    } else {
                        triggerFavorite = event.getX() >= DEFAULT_MARGIN.left && event.getX() <= DEFAULT_MARGIN.left + iconWidth;
                    }
                }
                // A click on the star toggles the favorite state and does not pass the release on,
                // so the item's own action is not triggered. favoriteState is non-null here
                // because triggerFavorite is only true when it is set.
                if (triggerFavorite) {
                    favoriteState = !favoriteState;
                    fireFavoriteStateChanged(favoriteState);
                    repaint();
                } else {
                    super.processMouseEvent(event);
                }
            }
        } else {
            super.processMouseEvent(event);
        }
    }
    
	private void fireFavoriteStateChanged(boolean newFavoriteState) {
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
				newFavoriteState, newFavoriteState ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
		// A listener must be set before the favorite state can be toggled; with none, this throws
		// NullPointerException.
		favoriteListener.itemStateChanged(event);
	}
    
    @Override
	public Container getParent() {
		Container parent = super.getParent();
        // When marked as a fake parent and placed in a panel, the item reports the enclosing
        // JPopupMenu as its parent. If there is none, it falls back to the real parent.
        if ((parent instanceof JPanel || parent instanceof TransparentPanel) && isFakeParent()) {
			parent = SwingUtilities.getAncestorOfClass(JPopupMenu.class, parent);
			if (parent == null) {
				parent = super.getParent();
			}
		}
		return parent;
	}
	
	public boolean isDoNotHideOnClick() {
		return doNotHideOnClick;
	}
	
	public Integer getTextShift() {
		return textShift;
	}
	
    public boolean isFakeParent() {
		return fakeParent;
	}
	
	public void setFakeParent(boolean fakeParent) {
		this.fakeParent = fakeParent;
	}
	
	class EmptyIcon implements Icon {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}
		
		@Override
		public int getIconWidth() {
			return 0;
		}
		
		@Override
		public int getIconHeight() {
			return 0;
		}
	}
	
}
