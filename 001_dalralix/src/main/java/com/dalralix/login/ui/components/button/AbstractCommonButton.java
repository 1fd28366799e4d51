/*
 * A Swing button base that paints its own rounded background from look-and-feel color keys. The
 * color is chosen by enabled, hover and pressed state, which its own mouse listener tracks, and
 * the content moves one pixel down and right by swapping between two compound borders while the
 * button is pressed with the cursor inside. Construction runs init, which loads colors, borders,
 * font and sizes; applyNewTheme and applyZoomMode repeat those steps. Sizes come from an optional
 * IZoomedSizeProvider; with adjustWidth the width grows to fit the content, and the wider size is
 * pushed to the other buttons in the same ButtonGroup. One shared static CommonButtonUI draws text
 * and an optional drop-down triangle, and mouse events can be forwarded to the nearest ancestor
 * that has listeners.
 */
package com.dalralix.login.ui.components.button;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.common.JLocalizableButton;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.ui.laf.ResizableIcon;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.size.ComponentPreferredSizeProvider;
import com.dalralix.login.util.size.IZoomedSizeProvider;
import com.dalralix.login.util.size.RatioZoomedSizeProvider;
import com.dalralix.login.utils.GuiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Abstract button with common style.
 *
 */
public abstract class AbstractCommonButton extends JLocalizableButton implements CommonUIComponent, IAppearanceThemeObservable {

    /**
     * Key for the theme manager's font lookup rather than UIManager; setLafPropertyFont stores it
     * and applies the font at once.
     */
    private String lafPropertyFont = "CommonButton.font";
    /**
     * When null, decorateColorsAndBorders falls back to "CommonButton.toolbarFG", and the
     * background key below to "CommonButton.toolbarBG".
     */
    private String lafPropertyForeground;
    private String lafPropertyBackground;
    private String lafPropertyDisabledBackground = "CommonButton.toolbarDisabledBG";
    private String lafPropertyHoverBackground = "CommonButton.toolbarHoverBG";
    private String lafPropertyPressedBackground = "CommonButton.toolbarPressedBG";
    private String resizableIconName;
    /**
     * When non-null, this overrides the height returned by getPreferredSize; setSizeProvider
     * resets it to null.
     */
    private Integer preferredHeight;
    private boolean noBackground = false;
    private boolean dispatchMouseEventsToParents = false;
    private boolean changeForegroundOnDisabled = true;
    private boolean adjustWidth = false;
    private boolean hasDropDownMenu = false;

    /**
     * Set by the mouse listener in init; together with pressed, it selects both the border in
     * updateBorder and the fill color in paintBackground.
     */
    boolean entered = false;
    boolean pressed = false;

    /**
     * Built in decorateColorsAndBorders and swapped by updateBorder.
     */
    protected Border buttonUpBorder;
    protected Border buttonDownBorder;

    /**
     * These colors are resolved from their keys when the matching setter or
     * decorateColorsAndBorders runs, not at paint time.
     */
    protected Color disabledBg;
    protected Color hoverBg;
    protected Color pressedBg;

    protected String lafPropertyFocusStrokeColor = "CommonButton.focusedBorderColor";
    protected Color focusStrokeColor;
    /**
     * A one-pixel stroke with the dash array {1f}, giving alternating one-unit drawn and skipped
     * segments, so the focus rectangle is dotted.
     */
    protected Stroke drawingStroke;

    /**
     * When null, decorateSizes fixes no size; only the adjustWidth measurement runs.
     */
    private IZoomedSizeProvider sizeProvider;

    public AbstractCommonButton() {
        super();
        drawingStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 1f }, 0f);
        
        init();
    }

    public AbstractCommonButton(String text) {
        super();
        drawingStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 1f }, 0f);
        // The overridden setText already calls decorateSizes here, before init; adjustWidth is
        // still false and there is no size provider, so that call fixes no size.
        setText(text);
        init();
    }

    public AbstractCommonButton(Icon icon) {
        super();
        drawingStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 1f }, 0f);
        if (icon != null) {
            this.setIcon(icon);
        }
        init();
    }

    @Override
    public void updateUI() {
        // Installs the shared CommonButtonUI instead of one looked up through UIManager;
        // applyNewTheme also calls this.
        setUI(CommonButtonUI.createUI(this));
    }

    private void init() {

        // Orientation follows the default locale, so a right-to-left locale lays out icon and text
        // right-to-left and makes ArabicFlipIcon mirror.
        setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
        setContentAreaFilled(false);
        // Not focusable by default; CommonButton turns focus back on.
        setFocusable(false);
        setFocusPainted(false);
        setIconTextGap(4);

        // Each state change swaps the border and repaints, so the fill and the one-pixel content
        // shift follow the mouse.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed = true;
                updateBorder();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pressed = false;
                updateBorder();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                entered = true;
                updateBorder();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                entered = false;
                updateBorder();
            }
        });

        // Colors and borders come first, then the font, then sizes, because the preferred size
        // measured in decorateSizes depends on the font and the margin border.
        decorateColorsAndBorders();
        decorateFonts();
        decorateSizes();
    }

    private void decorateColorsAndBorders() {
        disabledBg = UIManager.getColor(lafPropertyDisabledBackground);
        hoverBg = UIManager.getColor(lafPropertyHoverBackground);
        pressedBg = UIManager.getColor(lafPropertyPressedBackground);
        // Null keys fall back to the toolbar defaults, so a button with no key set still gets
        // colors.
        String lafPropertyBg = getLafPropertyBackground() == null
                ? "CommonButton.toolbarBG"
                : getLafPropertyBackground();
        String lafPropertyFg = getLafPropertyForeground() == null
                ? "CommonButton.toolbarFG"
                : getLafPropertyForeground();

        setBackground(UIManager.getColor(lafPropertyBg));
        setForeground(UIManager.getColor(lafPropertyFg));

        focusStrokeColor = UIManager.getColor(lafPropertyFocusStrokeColor);

        // The up border leaves one empty pixel at the bottom and right, and the down border leaves
        // one at the top and left. Swapping them moves the content one pixel down and right while
        // the total insets stay the same. MarginBorder adds the button margin, which
        // CommonButtonUI sets to 0,5,0,5.
        buttonUpBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 1, 1),
                new BasicBorders.MarginBorder());
        buttonDownBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 1, 0, 0),
                new BasicBorders.MarginBorder());
        // Applies the border that matches the current entered and pressed state.
        updateBorder();
    }

    protected void updateBorder() {
        // The down border is used only when the cursor is inside, the button is pressed and it is
        // enabled; pressing and then dragging out restores the up border.
        setBorder(entered && pressed && isEnabled()
        		? buttonDownBorder
        		: buttonUpBorder);
        repaint();
    }

    private void decorateFonts() {
        Font f = UICoreServiceProvider.getAppearanceThemeManager().getFont(lafPropertyFont);
        setFont(f);
    }

    /**
     * Gives each other button in this button's ButtonGroup the same size. The model must be a
     * DefaultButtonModel and every member of the group must be an AbstractCommonButton, or the
     * casts throw ClassCastException. The do-while is safe to start with nextElement because a
     * group that holds this button's model is never empty.
     */
    private void decorateSizesOfNeighbourButtons(Dimension size) {
        ButtonGroup buttonGroup = ((DefaultButtonModel) getModel()).getGroup();
        if (buttonGroup != null) {
            Enumeration<AbstractButton> e = buttonGroup.getElements();
            do {
                AbstractCommonButton b = (AbstractCommonButton) e.nextElement();
               
                if (b != this) {
                    b.setAllSizes(size);
                }
            } while (e.hasMoreElements());
        }
    }

    @Override
    public void setAllSizes(Dimension size) {
        if (size == null) {
            setSizeProvider(null);
        } else {
            setSizeProvider(new RatioZoomedSizeProvider(size));
        }
    }

    /**
     * Replacing the provider clears preferredHeight and recomputes sizes at once.
     */
    public void setSizeProvider(IZoomedSizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
        preferredHeight = null;
        decorateSizes();
    }

    /**
     * Fixes every size from the provider at the current zoom mode. With adjustWidth set, the width
     * is the larger of the provider's width and the content's natural width plus 10.
     */
    private void decorateSizes() {
        IAppearanceThemeManager.ZoomMode zoomMode = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode();
        float ratio = zoomMode.getRatio();
        
        Dimension prefSize = null;
        
        if (adjustWidth) {
            // Clearing the preferred size makes getPreferredSize measure text and icon through the
            // UI, instead of returning a size fixed by an earlier run.
            setPreferredSize(null);
            prefSize = getPreferredSize();
            // extra horizontal room beyond the natural preferred width
            prefSize.width += 10;
        }
        
        if (sizeProvider != null) {
            Dimension newSize = sizeProvider.getSizeFor(zoomMode);
            // Example: at ratio 1.5 the provider gives width 80 but the content needs 120.
            // Neighbours then get (int)(120 / 1.5 + 1) = 81 at standard zoom, with this provider's
            // standard height, and 81 × 1.5 = 121.5 still covers 120. This button takes 120.
            if (adjustWidth && (newSize.width < prefSize.width)) {
                int origH = sizeProvider.getSizeFor(IAppearanceThemeManager.ZoomMode.STANDARD).height;
                Dimension originalSize = new Dimension((int) (prefSize.getWidth() / ratio + 1), origH);
                decorateSizesOfNeighbourButtons(originalSize);
                newSize.width = prefSize.width;
            }
            GuiUtils.setAllSizes(this, newSize);
        }
    }

    @Override
    public void applyNewTheme() {
        updateUI();
        decorateColorsAndBorders();
    }

    @Override
    public void applyZoomMode() {
        decorateFonts();
        decorateSizes();
    }

    @Override
    public Dimension getPreferredSize() {

        Dimension d = super.getPreferredSize();
        if (preferredHeight != null) {
            d.height = preferredHeight;
        }
        return d;
    }

    /**
     * Does not store the height in preferredHeight. It installs a ComponentPreferredSizeProvider
     * for this button with that height, which replaces any earlier provider.
     */
    public void setPreferredHeight(int preferredHeight) {
        setSizeProvider(new ComponentPreferredSizeProvider(this, null, preferredHeight));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        decorateSizes();
    }

    @Override
    public void setTranslatedText(String t) {
        super.setTranslatedText(t);
        decorateSizes();
    }

    /**
     * Each key setter resolves its color immediately; a later change in UIManager reaches the
     * button only through applyNewTheme.
     */
    public void setLafPropertyFocusStrokeColor(String lafPropertyFocusStrokeColor) {
        this.lafPropertyFocusStrokeColor = lafPropertyFocusStrokeColor;
        this.focusStrokeColor = UIManager.getColor(lafPropertyFocusStrokeColor);
        this.repaint();
    }

    public void setLafPropertyFont(String lafPropertyFont) {
        this.lafPropertyFont = lafPropertyFont;
        decorateFonts();
    }

    public String getLafPropertyFont() {
        return lafPropertyFont;
    }

    public void setLafPropertyForeground(String lafPropertyForeground) {
        this.lafPropertyForeground = lafPropertyForeground;
        super.setForeground(UIManager.getColor(lafPropertyForeground));
    }

    public String getLafPropertyForeground() {
        return lafPropertyForeground;
    }

    public void setLafPropertyBackground(String lafPropertyBackground) {
        this.lafPropertyBackground = lafPropertyBackground;
        setBackground(UIManager.getColor(lafPropertyBackground));
    }

    public String getLafPropertyBackground() {
        return lafPropertyBackground;
    }

    public void setLafPropertyDisabledBackground(String lafPropertyDisabledBackground) {
        this.lafPropertyDisabledBackground = lafPropertyDisabledBackground;
        disabledBg = UIManager.getColor(lafPropertyDisabledBackground);
    }

    public void setLafPropertyHoverBackground(String lafPropertyHoverBackground) {
        this.lafPropertyHoverBackground = lafPropertyHoverBackground;
        hoverBg = UIManager.getColor(lafPropertyHoverBackground);
    }

    public void setLafPropertyPressedBackground(String lafPropertyPressedBackground) {
        this.lafPropertyPressedBackground = lafPropertyPressedBackground;
        pressedBg = UIManager.getColor(lafPropertyPressedBackground);
    }

    @Deprecated
    public void setResizableIcon(String resizableIconName, boolean rollover) {
        this.resizableIconName = resizableIconName;
        if (resizableIconName != null) {
            if (resizableIconName.endsWith(".svg")) {
                this.setIcon(ImageFactory.getResizableIcon(resizableIconName, ImageFactory.ImageType.MONOCHROME, ImageFactory.BaseSize.TOOLBAR));
                this.setDisabledIcon(ImageFactory.getResizableIcon(resizableIconName, ImageFactory.ImageType.DISABLED, ImageFactory.BaseSize.TOOLBAR));
                if (rollover) {
                    this.setRolloverIcon(ImageFactory.getResizableIcon(resizableIconName, ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR));
                }
            } else {
                this.setIcon(new ResizableIcon(resizableIconName, ImageFactory.ImageType.MONOCHROME));
                this.setDisabledIcon(new ResizableIcon(resizableIconName, ImageFactory.ImageType.DISABLED));
                if (rollover) {
                    this.setRolloverIcon(new ResizableIcon(resizableIconName, ImageFactory.ImageType.HOVER));
                }
            }
        }
        decorateSizes();
    }

    /**
     * The caller picks the image type of the normal icon and the base size; the disabled and
     * rollover icons always use the DISABLED and HOVER types.
     */
    public void setSvgResizableIcon(String resizableIconName, ImageFactory.ImageType imageType, boolean rollover, ImageFactory.BaseSize baseSize) {
        this.resizableIconName = resizableIconName;
        if (resizableIconName != null) {
            this.setIcon(ImageFactory.getResizableIcon(resizableIconName, imageType, baseSize));
            this.setDisabledIcon(ImageFactory.getResizableIcon(resizableIconName, ImageFactory.ImageType.DISABLED, baseSize));
            if (rollover) {
                this.setRolloverIcon(ImageFactory.getResizableIcon(resizableIconName, ImageFactory.ImageType.HOVER, baseSize));
            }
        }
        decorateSizes();
    }

    /**
     * Wraps the current normal and disabled icons, and the rollover icon only when one is set.
     * Each call adds another wrapper, and mirroring happens only while the orientation is
     * right-to-left.
     */
    public void applyArabicFlipIcon() {
        this.setIcon(new ArabicFlipIcon(getIcon()));
        this.setDisabledIcon(new ArabicFlipIcon(getDisabledIcon()));
        if (this.getRolloverIcon() != null) {
            this.setRolloverIcon(new ArabicFlipIcon(getRolloverIcon()));
        }
    }

    public String getResizableIconName() {
        return resizableIconName;
    }

    /**
     * When true, paintComponent skips paintBackground entirely.
     */
    public void setNoBackground(boolean noBackground) {
        this.noBackground = noBackground;
    }

    /**
     * Read by CommonButtonUI.paintText when it picks the text color of a disabled button.
     */
    public void setChangeForegroundOnDisabled(boolean changeForegroundOnDisabled) {
        this.changeForegroundOnDisabled = changeForegroundOnDisabled;
    }

    /**
     * Takes effect at the next decorateSizes, which runs on a text, icon, provider or zoom change,
     * not at once.
     */
    public void setAdjustWidth(boolean adjustWidth) {
        this.adjustWidth = adjustWidth;
    }

    public boolean hasDropDownMenu() {
        return hasDropDownMenu;
    }

    /**
     * Read by CommonButtonUI.paintIcon to draw a triangle beside the icon; nothing here repaints
     * or resizes.
     */
    public void setHasDropDownMenu(boolean hasDropDownMenu) {
        this.hasDropDownMenu = hasDropDownMenu;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // The background goes first and the focus rectangle next, then super paints icon and text
        // through the UI on top; content area filling is off, so super adds no fill.
        if (!noBackground) {
            paintBackground(g);
        }
        
        if (isFocusOwner() && isEnabled() && isFocusPainted()) {
            Graphics2D g2d = (Graphics2D)g.create();
            g2d.setStroke(drawingStroke);
            g2d.setColor(focusStrokeColor);
            // Inset by 3 on each side: the left edge is at x = 3 and the right edge at 3 + (width
            // - 7) = width - 4, leaving three columns on both sides.
            g2d.drawRect(3, 3, getWidth() - 7, getHeight() - 7);
            g2d.dispose();
        }
        
        super.paintComponent(g);
    }

    protected void paintBackground(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color bg;

        // Disabled takes priority, then pressed with the cursor inside. Either flag alone gives
        // the hover color, so a press dragged outside still shows hover. Otherwise the plain
        // background is used.
        if (!isEnabled()) {
            bg = disabledBg;
        } else {
            if (pressed && entered) {
                bg = pressedBg;
            } else {
                if (entered || pressed) {
                    bg = hoverBg;
                } else {
                    bg = getBackground();
                }
            }
        }

        g2.setColor(bg);

        int arcRadius = UIManager.getInt("CommonBorder.arcRadiusAdjusted");
        // The pressed fill starts one pixel down and right, in step with the down border, and
        // reaches the right and bottom edge; the normal fill leaves the last column and row empty.
        if (entered && pressed && isEnabled()) {
        	g2.fillRoundRect(1, 1, getWidth() - 1, getHeight() - 1, arcRadius, arcRadius);
        } else {
        	g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arcRadius, arcRadius);
        }
        g2.dispose();

    }

    @Override
    public JToolTip createToolTip() {
        return new CommonToolTip(this);
    }

    public void setDispatchMouseEventsToParents(boolean dispatchMouseEventsToParents) {
        this.dispatchMouseEventsToParents = dispatchMouseEventsToParents;
    }

    public boolean isDispatchMouseEventsToParents() {
        return dispatchMouseEventsToParents;
    }

    /**
     * The button handles the event itself first, and only then forwards a converted copy.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {

        super.processMouseEvent(e);
        redispatchMouseEventToParent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {

        super.processMouseMotionEvent(e);
        redispatchMouseMotionEventToParent(e);
    }

    /**
     * Walks up from the event's component to the first ancestor with at least one mouse listener,
     * converts the coordinates into that ancestor's space and dispatches there. Nothing happens
     * when the flag is off or no such ancestor exists.
     */
    protected void redispatchMouseEventToParent(MouseEvent e) {
        if (!isDispatchMouseEventsToParents()) {
            return;
        }
        Component source = e.getComponent();
        Component par = source.getParent();
        while (par != null && par.getMouseListeners().length <= 0) {
            par = par.getParent();
        }
        if (par != null) {
            par.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, par));
        }
    }

    /**
     * The same walk, but it looks for mouse-motion listeners, so it may stop at a different
     * ancestor than the mouse-event walk.
     */
    protected void redispatchMouseMotionEventToParent(MouseEvent e) {
        if (!isDispatchMouseEventsToParents()) {
            return;
        }
        Component source = e.getComponent();
        Component par = source.getParent();
        while (par != null && par.getMouseMotionListeners().length <= 0) {
            par = par.getParent();
        }
        if (par != null) {
            par.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, par));
        }
    }

    /**
     * A single instance, created lazily on the first createUI call, serves every button; the
     * argument is ignored.
     */
    public static class CommonButtonUI extends BasicButtonUI {

        private static ButtonUI buttonUI;

        public static ComponentUI createUI(JComponent c) {
            if (buttonUI == null) {
                buttonUI = new CommonButtonUI();
            }
            return buttonUI;
        }

        @Override
        protected void installDefaults(AbstractButton b) {

            String pp = getPropertyPrefix();

            // The prefix comes from BasicButtonUI, so the shift offset is read from the standard
            // "Button." keys in UIManager.
            defaultTextShiftOffset = UIManager.getInt(pp + "textShiftOffset");

            // Non-opaque, so the parent shows through the corners outside the rounded fill.
            b.setOpaque(false);

            // Only null or UIResource margins are replaced, so a margin set by the caller survives
            // theme changes; this margin feeds the MarginBorder in both borders.
            if ((b.getMargin() == null) || (b.getMargin() instanceof UIResource)) {
                b.setMargin(new Insets(0, 5, 0, 5));
            }
        }

        @Override
        protected void uninstallDefaults(AbstractButton b) {

            // Do nothing
        }

        @Override
        protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.addRenderingHints(GuiUtils.getSystemRenderingHints());
            FontMetrics fm = g2d.getFontMetrics();

            int x = textRect.x + getTextShiftOffset();
            int y = textRect.y + fm.getAscent() + getTextShiftOffset();

            // A button that is not an AbstractCommonButton always gets the disabled color when it
            // is disabled.
            boolean changeForegroundOnDisabled = !(b instanceof AbstractCommonButton)
                    || ((AbstractCommonButton) b).changeForegroundOnDisabled;

            g2d.setColor(!b.isEnabled() && changeForegroundOnDisabled
                            ? UIManager.getColor("CommonButton.defaultDisabledFG")
                            : b.getForeground());

            g2d.drawString(text, x, y);
            g2d.dispose();
        }

        @Override
        protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
            super.paintIcon(g, c, iconRect);
            if ((c instanceof AbstractCommonButton) && ((AbstractCommonButton) c).hasDropDownMenu()) {
                // The triangle starts 2 px right of the icon and 2 px above its bottom. Example:
                // ratio 1.5 gives half size (int) 3.0 = 3, so the base runs from x to x + 7 on
                // line y and the apex is at x + 3, y + 4.
                int x = iconRect.x + iconRect.width + 2;
                int y = iconRect.y + iconRect.height - 2;
                int halfTriangleSize = (int) (2 * UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio());
                Graphics2D g2 = (Graphics2D) g.create();
                Color color = UIManager.getColor(c.isEnabled() ? "CommonBorder.lineColor" : "CustomIcons.disabled");
                g2.setColor(color);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.fillPolygon(new int[] {x, x + halfTriangleSize * 2 + 1, x + halfTriangleSize },
                        new int[] { y, y, y + halfTriangleSize + 1 }, 3);
                g2.dispose();
            }
        }

    }

}
