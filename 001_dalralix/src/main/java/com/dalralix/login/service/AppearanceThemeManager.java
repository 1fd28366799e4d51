/*
 * Reads rc/laf.properties once, when the manager is built, and turns its entries into UIManager
 * values: colours, insets and plain strings for the current theme, and sizes and fonts for the
 * current zoom. Changing the theme or zoom installs the matching values again, then calls the
 * registered observers and the observable components found by walking the component tree.
 * Observers and resizable icons are held in weak sets, each guarded by locking the set itself, and
 * fonts are cached by name, style and size.
 */
package com.dalralix.login.service;

import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.util.SvgResizableIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.text.StyleContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the look of the dialog from rc/laf.properties and puts the values of the current theme and
 * zoom into UIManager, where the components read them by key. Starts with the dark green theme at
 * standard zoom until {@link #loadInitialLookAndFeel} applies the saved ones.
 */
public class AppearanceThemeManager implements IAppearanceThemeManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppearanceThemeManager.class);

    private static final String LAF_PROPERTIES = "rc/laf.properties";
    private static final String ACCENT_PREFIX = "accent.";
    private static final String ACCENT = "accent";
    private static final String ACCENT_HOVER = "accentHover";
    private static final String FONT_SUFFIX = ".font";
    private static final String INSETS_SUFFIX = ".insets";
    private static final String ADJUSTED_SUFFIX = "Adjusted";
    private static final String DEFAULT_FONT_KEY = "CommonLabel.font";

    /**
     * Empty when the resource is absent or unreadable; then nothing is installed, and getFont
     * falls back to Font.DIALOG.
     */
    private final Properties lafProperties = loadLafProperties();
    /**
     * Keys look like "Dialog-1-15"; entries are never removed, so each zoom level adds its own
     * fonts.
     */
    private final Map<String, Font> cachedFonts = new ConcurrentHashMap<>();
    /**
     * Weak sets, so registering here does not keep a component or icon alive after its window is
     * gone.
     */
    private final Set<IAppearanceThemeObservable> observers = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<SvgResizableIcon> resizableIcons = Collections.newSetFromMap(new WeakHashMap<>());
    private AppearanceTheme currentTheme = AppearanceTheme.DARK_GREEN;
    private ZoomMode currentZoomMode = ZoomMode.STANDARD;

    public AppearanceThemeManager() {
        // Installed here so that components created before loadInitialLookAndFeel still find their
        // keys.
        installThemeValues();
        installZoomValues();
    }

    @Override
    public void loadInitialLookAndFeel(AppearanceThemesSettingsStorage settingsStorage, boolean installLookAndFeel) {
        if (installLookAndFeel) {
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception e) {
                LOGGER.error("Cannot set the look and feel: " + e.getMessage(), e);
            }
        }
        // Without a storage the theme and zoom already in use are kept.
        if (settingsStorage != null) {
            currentTheme = settingsStorage.getAppearanceTheme();
            currentZoomMode = settingsStorage.getZoomMode();
        }
        // The values are installed after the look and feel is set.
        installThemeValues();
        installZoomValues();
        LOGGER.debug("Look and feel loaded: {} theme, {} zoom", currentTheme, currentZoomMode);
    }

    @Override
    public AppearanceTheme getCurrentTheme() {
        return currentTheme;
    }

    @Override
    public ZoomMode getCurrentZoomMode() {
        return currentZoomMode;
    }

    @Override
    public void changeAppearanceTheme(AppearanceTheme appearanceTheme, Component root) {
        currentTheme = appearanceTheme;
        installThemeValues();
        // The root only limits the tree walk; registered observers are called whatever the root. A
        // failing observer is logged and the rest are still called.
        for (IAppearanceThemeObservable observable : collectObservables(root)) {
            try {
                observable.applyNewTheme();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void changeZoomMode(ZoomMode zoomMode) {
        currentZoomMode = zoomMode;
        installZoomValues();
        // Icons first, so that components laying out again get the new icon sizes.
        List<SvgResizableIcon> icons;
        // The set is copied under its lock, so the icons' callbacks run without holding it.
        synchronized (resizableIcons) {
            icons = new ArrayList<>(resizableIcons);
        }
        for (SvgResizableIcon icon : icons) {
            icon.applyZoomMode();
        }
        // A null root walks every window of the application.
        for (IAppearanceThemeObservable observable : collectObservables(null)) {
            try {
                observable.applyZoomMode();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void addAppearanceThemeChangeListener(IAppearanceThemeObservable observable) {
        synchronized (observers) {
            observers.add(observable);
        }
    }

    @Override
    public void addResizableIcon(SvgResizableIcon icon) {
        synchronized (resizableIcons) {
            resizableIcons.add(icon);
        }
    }

    @Override
    public Font getFont(String lafPropertyFont) {
        // A null key, or one without an entry, takes the CommonLabel.font spec, or "Dialog" when
        // that is missing too.
        String spec = lafPropertyFont == null ? null : lafProperties.getProperty(lafPropertyFont);
        if (spec == null) {
            LOGGER.debug("No font for the key {}, the label font is used", lafPropertyFont);
            spec = lafProperties.getProperty(DEFAULT_FONT_KEY, Font.DIALOG);
        }
        // Font.decode reads specs such as "Arial-BOLD-12". The size is scaled by the zoom ratio
        // and rounded: 12 at a ratio of 1.25 gives 15.
        Font font = Font.decode(spec.trim());
        return getCachedFont(font.getName(), font.getStyle(), Math.round(font.getSize() * currentZoomMode.getRatio()));
    }

    @Override
    public Font getCachedFont(String fontName, int style, int size) {
        // StyleContext's font draws the scripts it lacks (the texts of other languages) with the
        // system's fonts; derived, it is no UIResource, which a look and feel would replace.
        return cachedFonts.computeIfAbsent(fontName + "-" + style + "-" + size,
                k -> StyleContext.getDefaultStyleContext().getFont(fontName, style, size).deriveFont(style, (float) size));
    }

    /**
     * The registered observers, then the observable components of the tree (or of every window),
     * each once.
     */
    private List<IAppearanceThemeObservable> collectObservables(Component root) {
        // Identity-based, so an observer that is both registered and inside the tree is called
        // once.
        Set<IAppearanceThemeObservable> result = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (observers) {
            result.addAll(observers);
        }
        if (root != null) {
            collectObservables(root, result);
        } else {
            for (Window window : Window.getWindows()) {
                collectObservables(window, result);
            }
        }
        return new ArrayList<>(result);
    }

    private static void collectObservables(Component component, Set<IAppearanceThemeObservable> result) {
        if (component instanceof IAppearanceThemeObservable) {
            result.add((IAppearanceThemeObservable) component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectObservables(child, result);
            }
        }
    }

    /**
     * Puts every colour of the current theme, and the fonts names and insets, into UIManager.
     */
    private void installThemeValues() {
        // Colour values are comma-separated pairs: the first part for a light theme, the second
        // for a dark one.
        int shade = currentTheme.isDark() ? 1 : 0;
        // The accent entry is named after the part of the theme name that follows its first
        // underscore, so DARK_GREEN reads accent.GREEN. That entry holds the accent colour, then
        // its hover colour.
        String[] accent = split(lafProperties.getProperty(ACCENT_PREFIX + currentTheme.name().substring(currentTheme.name().indexOf('_') + 1)));
        for (String key : lafProperties.stringPropertyNames()) {
            String value = lafProperties.getProperty(key).trim();
            // Accent definitions are only read through the lookup above. Font specs and plain
            // numbers are installed by installZoomValues.
            if (key.startsWith(ACCENT_PREFIX) || key.endsWith(FONT_SUFFIX) || isNumber(value)) {
                continue;
            }
            // For example, "#FFFFFF, accent" puts white for a light theme and the theme's accent
            // colour for a dark one.
            if (value.startsWith("#") || value.startsWith(ACCENT)) {
                String colour = split(value)[shade];
                if (ACCENT.equals(colour)) {
                    colour = accent[0];
                } else if (ACCENT_HOVER.equals(colour)) {
                    colour = accent[1];
                }
                UIManager.put(key, new ColorUIResource(Color.decode(colour)));
            } else if (key.endsWith(INSETS_SUFFIX)) {
                String[] numbers = split(value);
                UIManager.put(key, new InsetsUIResource(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]),
                        Integer.parseInt(numbers[2]), Integer.parseInt(numbers[3])));
            } else {
                // Any other value is stored as its trimmed string.
                UIManager.put(key, value);
            }
        }
    }

    /**
     * Puts every size and its zoomed twin into UIManager, and the zoomed fonts.
     */
    private void installZoomValues() {
        for (String key : lafProperties.stringPropertyNames()) {
            String value = lafProperties.getProperty(key).trim();
            if (isNumber(value)) {
                // For example, "10" at a ratio of 1.5 puts 10 under the key and 15 under the key
                // with "Adjusted" appended.
                int size = Integer.parseInt(value);
                UIManager.put(key, size);
                UIManager.put(key + ADJUSTED_SUFFIX, Math.round(size * currentZoomMode.getRatio()));
            } else if (key.endsWith(FONT_SUFFIX)) {
                // getFont applies the current zoom ratio, so the installed font already has the
                // zoomed size.
                UIManager.put(key, getFont(key));
            }
        }
    }

    private static boolean isNumber(String value) {
        // Only unsigned whole numbers match; "-3" or "1.5" are treated as other values.
        return value.matches("\\d+");
    }

    private static String[] split(String value) {
        // Blanks around each part are removed, so "#FFF , #000" gives "#FFF" and "#000".
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static Properties loadLafProperties() {
        Properties properties = new Properties();
        // The class loader resolves the path from the class path root, without a leading slash.
        try (InputStream in = AppearanceThemeManager.class.getClassLoader().getResourceAsStream(LAF_PROPERTIES)) {
            if (in == null) {
                LOGGER.error("The look and feel resource is absent: " + LAF_PROPERTIES);
            } else {
                properties.load(in);
            }
        } catch (Exception e) {
            LOGGER.error("Cannot read " + LAF_PROPERTIES + ": " + e.getMessage(), e);
        }
        return properties;
    }
}
