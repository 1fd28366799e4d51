/*
 * A Swing label that behaves as a clickable link. Its foreground colour follows the current
 * appearance theme, and it switches to a highlight colour while the mouse hovers or while it has
 * keyboard focus, reverting on exit or focus loss. Hover changes are skipped while labelEnabled is
 * false, but focus changes are not. Pressing Enter replays mouseClicked on the registered mouse
 * listeners, so the keyboard triggers the same handlers as a click.
 */
package com.dalralix.login.ui.components.label;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JLocalizableLinkLabel extends JLocalizableLabel {

    private static final Logger LOGGER = LoggerFactory.getLogger(JLocalizableLinkLabel.class);

    private Color foregroundColorForDarkTheme = new Color(0x99B0D0);
    private Color foregroundColorForDefaultTheme = new Color(0x647ea1);
    private Color mouseEnteredForegroundColor = new Color(0x7092BE);
    private boolean labelEnabled = true;
    /**
     * Defaults to false, and is read only in justSetText.
     */
    private boolean alwaysUpperText;

    public JLocalizableLinkLabel(String defaultTextKey) {
        super(defaultTextKey);
        init();
    }
    
    private void init() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // When the label is disabled, the colour set on disable is kept rather than being
                // overwritten by the theme colour.
                if (labelEnabled) {
                    Color foregroundColor = getForegroundColor();
                    if (foregroundColor != null) {
                        setForeground(foregroundColor);
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (labelEnabled) {
                    if (mouseEnteredForegroundColor != null) {
                        setForeground(mouseEnteredForegroundColor);
                    }
                }
            }
        });
        addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                Color foregroundColor = getForegroundColor();
                if (foregroundColor != null) {
                    setForeground(foregroundColor);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (mouseEnteredForegroundColor != null) {
                    setForeground(mouseEnteredForegroundColor);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Each listener gets a null event, so a handler that reads the event throws.
                    // That exception is logged and the loop moves on to the next listener.
                    MouseListener[] mouseListeners = getMouseListeners();
                    if (mouseListeners != null) {
                        for (MouseListener mouseListener : mouseListeners) {
                            try {
                                mouseListener.mouseClicked(null);
                            } catch (Exception e2) {
                                LOGGER.error(e2.getMessage(), e2);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        Color foregroundColor = getForegroundColor();
        if (foregroundColor != null) {
            setForeground(foregroundColor);
        }
    }
    
    private Color getForegroundColor() {
        // If the default-theme colour is null, the method returns null even on a dark theme, and
        // callers then leave the foreground unchanged.
        Color result = foregroundColorForDefaultTheme;
        if (result == null) {
            return null;
        }
        try {
            IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
            IAppearanceThemeManager.AppearanceTheme currentTheme = appearanceThemeManager.getCurrentTheme();
            // With a dark theme this gives 0x99B0D0. If the theme lookup throws, the default
            // 0x647ea1 is kept.
            result = currentTheme.isDark() ? foregroundColorForDarkTheme : foregroundColorForDefaultTheme;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling reapplies the theme colour. Disabling leaves the colour to the parent class.
        if (enabled) {
        	applyNewTheme();
        }
        labelEnabled = enabled;
    }
    
    @Override
    protected void justSetText(String value) {
    	// A null value passes through unchanged. Upper-casing uses the JVM default locale.
    	boolean upperTextFinal = value != null && alwaysUpperText;
        if (upperTextFinal) {
            value = value.toUpperCase();
        }
        super.justSetText(value);
    }

    public boolean isLabelEnabled() {
        return labelEnabled;
    }

    /**
     * These setters only store the colour. The label shows the new colour on the next theme,
     * hover, focus or enable event.
     */
    public void setForegroundColorForDarkTheme(Color foregroundColorForDarkTheme) {
        this.foregroundColorForDarkTheme = foregroundColorForDarkTheme;
    }

    public void setForegroundColorForDefaultTheme(Color foregroundColorForDefaultTheme) {
        this.foregroundColorForDefaultTheme = foregroundColorForDefaultTheme;
    }

    public void setMouseEnteredForegroundColor(Color mouseEnteredForegroundColor) {
        this.mouseEnteredForegroundColor = mouseEnteredForegroundColor;
    }

    public void setAlwaysUpperText(boolean alwaysUpperText) {
        this.alwaysUpperText = alwaysUpperText;
        // The flag is stored before localize() runs, so any text set during that call uses the new
        // casing.
        localize();
    }
}
