/*
 * A toolbar toggle button that shows its state by painting rather than by borders: it fills its
 * whole area with a selected or unselected UIManager colour and draws a one-pixel line along the
 * bottom edge whose colour follows the pressed flag. A mouse release inside the button sets both
 * pressed and the selection, and setSelectedSilently changes the selection with listeners
 * detached. A theme change only refreshes the text colour, while a zoom change resizes the button
 * from its base size in decorateFonts.
 */
package com.dalralix.login.ui.components.button;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonToggleButtonJF4 extends JToggleButton implements CommonUIComponent, IAppearanceThemeObservable {
    
    private static Logger LOGGER = LoggerFactory.getLogger(CommonToggleButtonJF4.class);
    
    private static final long serialVersionUID = -2416942008848007704L;

    /**
     * Picks the colour of the bottom line in paint; set by an in-bounds release, by
     * setSelectedSilently and by setPressed, and cleared only through setPressed(false).
     */
    private boolean pressed = false;
    
    private boolean alwaysDisabled = false;
    
    /**
     * Unscaled size that decorateFonts multiplies by the zoom ratio; starts as
     * CommonToolbarButton.DEFAULT_SIZE.
     */
    private Dimension originalSize;
    
    private boolean autoScale = true;
    
    public CommonToggleButtonJF4(String textKey) {
        super(textKey);
        init();
    }
    
    private void init() {
        this.setUI(new CommonButtonUI());
        this.setFocusable(false);
        // Content fill is off because paint fills the background itself.
        this.setContentAreaFilled(false);
        this.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseReleased(MouseEvent e) {
                if (!isEnabled()) return;
                // Select only when the mouse is released inside the button
                Rectangle bounds = getBounds();
                // Event coordinates are relative to the button, so only the width and height of
                // getBounds are used.
                int relativeXOfEvent = e.getX();
                int relativeYOfEvent = e.getY();
                // Both bounds are inclusive: with a width of 30, x from 0 to 30 selects, while -1
                // or 31, from a drag that ends outside, returns with no change.
                if (relativeXOfEvent >= 0 && relativeXOfEvent <= bounds.width) {
                    if (relativeYOfEvent >= 0 && relativeYOfEvent <= bounds.height) {
                        // There is no press handler, so the flag is only set here, on release.
                        pressed = true;
                        setSelected(true);
                    } else return;   
                 } else return;
            }
        });

        originalSize = CommonToolbarButton.DEFAULT_SIZE;
        decorateThemeSpecific();
        decorateFonts();
    }

    public boolean isPressed() {
        return pressed;
    }
    
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
    
    // Changes the selection without notifying action and item listeners
    public void setSelectedSilently(boolean selected) {
        // pressed becomes true whatever value is passed, so paint then draws the line in the
        // enabled colour even after setSelectedSilently(false).
        pressed = true;
        
        // Listeners are saved, removed and re-added in their original order around setSelected so
        // that none of them is notified.
        ActionListener[] actionListeners = getActionListeners();
        for (ActionListener l : actionListeners) {
            removeActionListener(l);
        }
        
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener l : itemListeners) {
            removeItemListener(l);
        }

        setSelected(selected);
        
        for (ActionListener l : actionListeners) {
            addActionListener(l);
        }
        
        for (ItemListener l : itemListeners) {
            addItemListener(l);
        }
        
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (isSelected()) {
            g2d.setColor(UIManager.getColor("CommonButton.toolbarToggleSelectedBG"));
        } else {
            g2d.setColor(UIManager.getColor("CommonButton.toolbarBG"));
        }
        // Fills the full area; the bottom row at height - 1 is then overdrawn by the state line,
        // and super.paint adds the text last.
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        // The line colour follows pressed, while the fill colour above follows isSelected.
        if (pressed) {
            Color enabledButtonColor = getEnabledButtonColor();
            g2d.setColor(enabledButtonColor);
            g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
        } else {
            Color disabledButtonColor = getDisabledButtonColor();
            g2d.setColor(disabledButtonColor);
            g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
        }
        
        super.paint(g2d);
        g2d.dispose();
    }

    @Override
    public void setAllSizes(Dimension size) {
        originalSize = size;
        decorateFonts();
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip tip = new CommonToolTip(this);
        return tip;
    }
    
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
    
    private void decorateThemeSpecific() {
        // The fill and line colours are looked up on every paint, so a theme change only needs to
        // refresh the text colour here.
        changeColor();
        
        if (alwaysDisabled) {
            setFlatDisabledBorder();
        }
    }
    
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        changeColor();
    }
    
    private void changeColor() {
        
        // Both UIManager keys must be defined, since a null colour makes getRed throw; the RGB
        // parts are copied into a new opaque Color.
        if (isEnabled()) {
            Color color = UIManager.getColor("CommonLabel.defaultForeground");
            setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        } else {
            Color color = UIManager.getColor("CommonLabel.disabledForeground");
            setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        }
    }
    
    private void decorateFonts() {
        IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
        // Sizes are truncated: a 40x30 base at ratio 1.25 gives 50x37.
        float ratio = appearanceThemeManager.getCurrentZoomMode().getRatio();
        Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonButton.font");
        setFont(font);
        
        if (autoScale && originalSize != null) {
            Dimension size = new Dimension(
                    (int) (originalSize.width * ratio),
                    (int) (originalSize.height * ratio));
            
            // Equal minimum, preferred and maximum sizes pin the button for layout managers that
            // honour them.
            setSize(size);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        }
    }

    @Override
    public void applyNewTheme() {
        decorateThemeSpecific();
    }

    @Override
    public void applyZoomMode() {
        decorateFonts();
    }
    
    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        // Turning auto scale off keeps the current size; turning it on recomputes it at once.
        if (autoScale) {
            decorateFonts();
        }
    }
    
    public void setAlwaysDisabled(boolean alwaysDisabled) {
        this.alwaysDisabled = alwaysDisabled;
        if (this.alwaysDisabled) {
            setFlatDisabledBorder();
        }
    }
    
    public void setFlatDisabledBorder() {
    }
    
    public static class CommonButtonUI extends BasicButtonUI {
        
        @Override
        protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
            Graphics2D g2d = (Graphics2D) g.create();
            FontMetrics fm = g2d.getFontMetrics();
            int x = textRect.x + getTextShiftOffset();
            // Text is drawn on the baseline with BasicButtonUI's press shift; disabled text uses
            // its own UIManager key and no mnemonic underline is drawn.
            int y = textRect.y + fm.getAscent() + getTextShiftOffset();
            
            g2d.setColor(b.isEnabled() ? 
                    b.getForeground() : UIManager.getColor("CommonButton.defaultDisabledFG"));
            
            g2d.drawString(text, x, y);
            g2d.dispose();
        }
    }
    
    /**
     * The literal colour survives only if the UIManager lookup throws, in which case the error is
     * logged; a lookup that returns normally, null included, replaces it.
     */
    private Color getDisabledButtonColor() {
        Color color = new Color(34, 39, 48);
        try {
            String lafPropertyBorderLineColor = "CommonBorder.disabledBoxes";
            color = UIManager.getColor(lafPropertyBorderLineColor);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return color;
    }
    
    /**
     * Same lookup pattern with the focused border key; paint uses this colour while pressed is
     * true.
     */
    private Color getEnabledButtonColor() {
        Color color = new Color(42, 124, 169);
        try {
            String lafPropertyBorderLineColor = "CommonBorder.focusedColor";
            color = UIManager.getColor(lafPropertyBorderLineColor);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return color;
    }
    
}
