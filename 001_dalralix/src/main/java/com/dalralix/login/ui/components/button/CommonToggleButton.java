/*
 * A toolbar toggle button that paints its own background from UIManager colours, shows its state
 * with a bevelled compound border, and resizes with the theme manager's zoom ratio. The
 * constructor installs CommonButtonUI, a mouse listener and the base border, then builds the theme
 * borders in decorateThemeSpecific and sizes the button in decorateFonts. setSelected, changeColor
 * and the mouse listener each choose among regularBorder, hoverBorder and pressedBorder, based on
 * the selection and the pressed flag. applyNewTheme and applyZoomMode rerun the two decorate steps
 * after a theme or zoom change.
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
import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

public class CommonToggleButton extends JToggleButton implements CommonUIComponent, IAppearanceThemeObservable {
    
    private static final long serialVersionUID = -2416942008848007704L;

    /**
     * Set by a mouse press, setPressed or setSelectedSilently; while true, changeColor keeps
     * pressedBorder even if the button is not selected.
     */
    private boolean pressed = false;
    
    private Border regularBorder;
    private Border hoverBorder;
    private Border pressedBorder;
    private boolean alwaysDisabled = false;
    
    /**
     * UIManager key for the background, kept so decorateThemeSpecific can look it up again after a
     * theme change.
     */
    private String themePropertyBackground = null;
    /**
     * Unscaled size that decorateFonts multiplies by the zoom ratio; starts as
     * CommonToolbarButton.DEFAULT_SIZE.
     */
    private Dimension originalSize;
    
    private boolean autoScale = true;
    
    public CommonToggleButton(String textKey) {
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
            public void mousePressed(MouseEvent e) {
                if (!isEnabled()) return;
                pressed = true;
                if (isEnabled()) {
                    setBorder(pressedBorder);   
                }
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                if (!isEnabled()) return;
                // Each enabled release forces selection on through the overridden setSelected,
                // which also swaps in pressedBorder; the listener never deselects.
                setSelected(true);
            }
        });

        // Must be assigned before decorateThemeSpecific, because pressedBorder wraps regularBorder
        // as its outer part.
        regularBorder = BorderFactory.createEmptyBorder(1, 1, 0, 0);
        this.setBorder(regularBorder);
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
        // This follows the selection, so a later changeColor picks the matching border.
        pressed = selected;
        
        // Listeners are copied into arrays before removal so the same instances can be added back,
        // in the same order, after setSelected runs.
        ActionListener[] actionListeners = getActionListeners();
        for (ActionListener l : actionListeners) {
            removeActionListener(l);
        }
        
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener l : itemListeners) {
            removeItemListener(l);
        }

        // Goes through the override, so the border still follows the new selection even though no
        // listener hears it.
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
        // Works on a copy of the Graphics so the hints and colour do not leak into other painting;
        // the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (isSelected()) {
            g2d.setColor(UIManager.getColor("CommonButton.toolbarToggleSelectedBG"));
        } else {
            g2d.setColor(UIManager.getColor("CommonButton.toolbarBG"));
        }
        // Leaves a one-pixel ring unfilled and runs before super.paint, so the UI's border and
        // text are drawn on top.
        g2d.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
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
        // Deselecting returns to regularBorder, not hoverBorder; a later changeColor call, as from
        // setEnabled, moves an enabled, unselected, unpressed button to hoverBorder.
        setBorder(selected ? pressedBorder : regularBorder);
    }
    
    private void decorateThemeSpecific() {
        if (themePropertyBackground != null) {
            super.setBackground(UIManager.getColor(themePropertyBackground));
        }

        // Both stay black for any theme other than the four listed.
        Color light = Color.BLACK;
        Color dark = Color.BLACK;  
        
        IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
        IAppearanceThemeManager.AppearanceTheme currentTheme = appearanceThemeManager.getCurrentTheme();
        switch (currentTheme) {
        case LIGHT_GREEN:
        case LIGHT_BLUE:
            light = new Color(225, 225, 225);
            dark = new Color(80, 80, 80);
            break;
        case DARK_GREEN:
        case DARK_BLUE:
            dark = new Color(48, 48, 48);
            light = new Color(75, 75, 75);
            break;
        default:
            break;
        }
        
        // Hover has the light colour on top and left and the dark one on bottom and right; pressed
        // swaps them, giving a raised versus a sunken edge.
        Border hoverLineBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 0, 0, light), 
                BorderFactory.createMatteBorder(0, 0, 1, 1, dark));
        Border pressedLineBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 1, light),
                BorderFactory.createMatteBorder(1, 1, 0, 0, dark));
        
        // Insets come to top 1, left 1, bottom 2, right 2 for hover and 2, 2, 1, 1 for pressed, so
        // both add 3 pixels per axis and the content moves one pixel down and right when pressed.
        hoverBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 1, 1), 
                hoverLineBorder);
        pressedBorder = BorderFactory.createCompoundBorder(
                regularBorder,
                pressedLineBorder);
        
        // changeColor below may set the border again; the flat disabled border, when requested, is
        // applied last and wins.
        if (isSelected()) {
            setBorder(pressedBorder);
        }
        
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
        
        // Both UIManager keys must be defined, since a null colour makes getRed throw; the colour
        // is rebuilt from its RGB parts as a new opaque Color.
        if (isEnabled()) {
            Color color = UIManager.getColor("CommonLabel.defaultForeground");
            setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        } else {
            Color color = UIManager.getColor("CommonLabel.disabledForeground");
            setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        }
        
        if (isEnabled()) {
            // An enabled button shows hoverBorder whenever it is neither selected nor pressed,
            // even with no mouse over it; a disabled button keeps its current border.
            setBorder(isSelected() || pressed ? pressedBorder : hoverBorder);
        }
    }
    
    private void decorateFonts() {
        IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
        // Sizes are truncated, not rounded: a 30x25 base at ratio 1.25 gives 37x31.
        float ratio = appearanceThemeManager.getCurrentZoomMode().getRatio();
        Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonButton.font");
        setFont(font);
        
        if (autoScale && originalSize != null) {
            Dimension size = new Dimension(
                    (int) (originalSize.width * ratio),
                    (int) (originalSize.height * ratio));
            
            // Setting minimum, preferred and maximum to the same value pins the size for layout
            // managers that honour them.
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
    
    public void setThemePropertyBackground(String themePropertyBackground) {
        this.themePropertyBackground = themePropertyBackground;
        super.setBackground(UIManager.getColor(themePropertyBackground));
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
        // A one-pixel line on all four sides replaces whichever bevel border was active.
        Color color = UIManager.getColor("CommonButton.borderLight");
        Border inactiveBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, color);
        setBorder(inactiveBorder);
    }
    
    public static class CommonButtonUI extends BasicButtonUI {
        
        @Override
        protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
            Graphics2D g2d = (Graphics2D) g.create();
            FontMetrics fm = g2d.getFontMetrics();
            int x = textRect.x + getTextShiftOffset();
            // The text sits on the baseline of textRect, shifted by the offset BasicButtonUI sets
            // while the button is armed and pressed; no mnemonic underline is drawn.
            int y = textRect.y + fm.getAscent() + getTextShiftOffset();
            
            g2d.setColor(b.isEnabled() ? 
                    b.getForeground() : UIManager.getColor("CommonButton.defaultDisabledFG"));
            
            g2d.drawString(text, x, y);
            g2d.dispose();
        }
    }
    
}
