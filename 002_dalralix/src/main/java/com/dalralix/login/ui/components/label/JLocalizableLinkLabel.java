/*
 * A link-style label that shows a theme-dependent colour normally and a hover colour while the
 * mouse is over it or it has focus. It treats Enter as a click by calling every mouse listener's
 * mouseClicked with a null event. getForegroundColor looks up the current theme and falls back to
 * the default-theme colour on any error. setEnabled gates the hover colouring and reapplies the
 * theme colour when the label is enabled again.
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

    private static Logger LOGGER = LoggerFactory.getLogger(JLocalizableLinkLabel.class);

    /**
     * The dark and default colours are chosen by getForegroundColor; the hover colour is used on
     * mouse enter and on focus gain.
     */
    private Color foregroundColorForDarkTheme      = new Color(0x99b0d0);
    private Color foregroundColorForDefaultTheme   = new Color(0x647ea1);
    private Color mouseEnteredForegroundColor      = new Color(0x7092be);
    private boolean labelEnabled                   = true;

    public JLocalizableLinkLabel(String key) {
        super(key);
        init();
    }

    private void init() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Hover colouring is skipped while disabled, so the disabled look is not
                // overwritten.
                if(labelEnabled) {
                    Color color = getForegroundColor();
                    JLocalizableLinkLabel.this.setForeground(color);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if(labelEnabled) {
                    JLocalizableLinkLabel.this.setForeground(mouseEnteredForegroundColor);
                }
            }
        });

        addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Unlike the mouse handlers, focus changes recolour even while the label is
				// disabled.
				Color color = getForegroundColor();
                setForeground(color);
			}

			@Override
			public void focusGained(FocusEvent e) {
				setForeground(mouseEnteredForegroundColor);
			}
		});

        // Enter triggers a click on all mouse listeners
        addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
	    			// Every mouse listener receives a null event, so each must not read the event.
	    			// An exception is logged and the loop carries on with the next listener.
	    			MouseListener[] mouseListeners = getMouseListeners();
	    			if(null != mouseListeners) {
	    				for(MouseListener listener : mouseListeners) {
	    					try {
	    						listener.mouseClicked(null);
	    					} catch(Exception ex) {
	    						LOGGER.error(ex.getMessage(), ex);
	    					}
	    				}
	    			}
				}
			}
		});
    }

    public void applyNewTheme() {
        super.applyNewTheme();
        Color color = getForegroundColor();
        setForeground(color);
    }

    private Color getForegroundColor() {
        Color color = foregroundColorForDefaultTheme;
        // A null current theme makes the switch throw, which is caught here, so the default-theme
        // colour is returned.
        try {
            IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
            IAppearanceThemeManager.AppearanceTheme currentTheme = appearanceThemeManager.getCurrentTheme();
            switch(currentTheme) {
                case DEFAULT:
                    color = foregroundColorForDefaultTheme;
                    break;
                case DARK:
                    color = foregroundColorForDarkTheme;
                    break;
                default: color = foregroundColorForDefaultTheme;
            }
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return color;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The theme colour is reapplied only on enable; when disabled, the colour set by the
        // superclass stays.
        if(enabled) {
            applyNewTheme();
        }
        // Updated after the recolouring, so the mouse handlers check the new state on later
        // events.
        this.labelEnabled = enabled;
    }

	public boolean isLabelEnabled() {
		return labelEnabled;
	}

}
