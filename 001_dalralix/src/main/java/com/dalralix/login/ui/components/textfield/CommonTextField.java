/*
 * A Swing text field that takes its colors from UIManager keys and its font from the appearance
 * theme manager, and scales its size by the current zoom ratio. Colors are applied by
 * decorateThemeSpecific, which runs from updateUI, applyNewTheme and every color-key setter. Font
 * and size are applied by decorateFonts, which runs from init, applyZoomMode, setAutoScale,
 * setPreferredHeight and setLafPropertyFont. Sizing has two modes over shared fields: a fixed size
 * kept in originalSize, or a height kept in origPreferredHeight/preferredHeight that the size
 * getters force. Focus changes and setEnabled move the rounded border between focused, active and
 * disabled states through updateBorder.
 */
package com.dalralix.login.ui.components.textfield;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.combobox.CommonRoundedBoxBorder;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;

/**
 * Common text field. {@link JTextField} with theme and zoom support.
 */
public class CommonTextField extends JTextField implements CommonUIComponent, IAppearanceThemeObservable {

    /**
     * Each lafProperty field holds a UIManager key; when it is null, its getter falls back to a
     * default key. This also covers updateUI calls made before any setter has run.
     */
    protected String lafPropertyBorderLineColor;

    protected String lafPropertyBorderFocusedColor;

    protected String lafPropertyBackground;
    protected String lafPropertyForeground;

    protected String lafPropertyDisabledBackground;
    protected String lafPropertyDisabledForeground;

    protected String lafPropertySelectionBackground;
    protected String lafPropertySelectionForeground;

    protected String lafPropertyCaretColor;

    /**
     * When true, decorateFonts and setAllSizes multiply sizes by the zoom ratio; when false,
     * unscaled values are used.
     */
    protected boolean autoScale = true;
    /**
     * Unscaled fixed size. While it is non-null, decorateFonts rescales all sizes from it and
     * ignores the preferred height.
     */
    protected Dimension originalSize;
    /**
     * Unscaled height used when no fixed size is set. It starts at 22 and setAllSizes clears it.
     */
    private Integer origPreferredHeight = 22;
    /**
     * Height, possibly scaled, that the three size getters impose. Null means the superclass
     * height is left unchanged.
     */
    private Integer preferredHeight;

    /**
     * While true, updateBorder leaves the rounded border state untouched.
     */
    protected boolean borderless;

    /**
     * Rounded border of the field.
     */
    protected CommonRoundedBoxBorder roundedBorder;

    /**
     * Key passed to the theme manager's getFont. Unlike the color keys, it has no fallback when
     * set to null.
     */
    protected String lafPropertyFont = "CommonTextField.font";

    /**
     * If this component UI needs to be reinitialized in some cases.
     */
    private boolean reinitUI;

    /**
     * Creates new instance.
     */
    public CommonTextField() {
        // Chains through (text, 0) to (text, 0, false), so the field is not set up for menu use.
        this("");
    }

    public CommonTextField(int columns) {
        // A null text is passed on to JTextField.
        this(null, columns);
    }

    public CommonTextField(String text) {
        this(text, 0);
    }

    public CommonTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        init(false);
    }

    public CommonTextField(String text, int columns) {
        this(text, columns, false);
    }

    public CommonTextField(String text, int columns, boolean useForMenu) {
        super(text, columns);
        init(useForMenu);
    }

    /**
     * Create new {@link FocusListener} instance.
     * 
     * @return new FocusListener instance.
     */
    protected FocusAdapter createFocusListener() {
        // Both focus events redo updateBorder, because isFocusOwner decides whether the border
        // shows as focused. init skips registration if an override returns null.
        return new FocusAdapter() {
            /** {@inheritDoc} */
            @Override
            public void focusGained(FocusEvent e) {
                updateBorder();
            }

            /** {@inheritDoc} */
            @Override
            public void focusLost(FocusEvent e) {
                updateBorder();
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "COMMON_TEXT_FIELD";
    }

    /** {@inheritDoc} */
    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // Null clears originalSize and all three stored sizes so the superclass computes them
        // again. preferredHeight is left as it was.
        if (preferredSize == null) {
            this.originalSize = null;
            super.setPreferredSize(null);
            super.setMinimumSize(null);
            super.setMaximumSize(null);
            return;
        }
        setAllSizes(preferredSize);
    }

    /** {@inheritDoc} */
    @Override
    public void setAllSizes(Dimension dimension) {
        // Example: 200x22 at ratio 1.25 becomes 250x27, since 27.5 is truncated by the int cast.
        this.originalSize = dimension;
        // Clearing both heights switches off height mode, so the getters stop overriding the fixed
        // height.
        origPreferredHeight = null;
        preferredHeight = null;
        if (autoScale) {
            final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
            final float ratio = themeManager.getCurrentZoomMode().getRatio();
            Dimension scaledSize = new Dimension((int) (originalSize.width * ratio), (int) (originalSize.height * ratio));
            setSize(scaledSize);
            super.setPreferredSize(scaledSize);
            setMinimumSize(scaledSize);
            setMaximumSize(scaledSize);
        } else {
            setSize(originalSize);
            super.setPreferredSize(originalSize);
            setMinimumSize(originalSize);
            setMaximumSize(originalSize);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getPreferredSize() {
        // Only the height is replaced; the width still comes from the superclass calculation.
        final Dimension preferredSize = super.getPreferredSize();
        if (preferredHeight != null) {
            preferredSize.height = preferredHeight;
        }
        return preferredSize;
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getMinimumSize() {
        final Dimension minimumSize = super.getMinimumSize();
        if (preferredHeight != null) {
            minimumSize.height = preferredHeight;
        }
        return minimumSize;
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getMaximumSize() {
        final Dimension maximumSize = super.getMaximumSize();
        if (preferredHeight != null) {
            maximumSize.height = preferredHeight;
        }
        return maximumSize;
    }

    /**
     * Set preferred height. Other default sizes for specified height will be calculated automatically.
     * 
     * @param origPreferredHeight unscaled preferred height.
     */
    public void setPreferredHeight(Integer origPreferredHeight) {
        // Clearing originalSize lets decorateFonts take the height branch. With autoScale on,
        // decorateFonts does the scaling; with it off, the height is used as given.
        this.originalSize = null;
        this.origPreferredHeight = origPreferredHeight;
        if (!autoScale) {
            preferredHeight = origPreferredHeight;
            super.setPreferredSize(null);
            super.setMinimumSize(null);
            super.setMaximumSize(null);
        }
        decorateFonts();
    }

    /**
     * Initialization.
     * 
     * @param useForMenu if component will be used for menu
     */
    private void init(boolean useForMenu) {
        // Not opaque, so the rounded border's corners show the parent's background.
        setOpaque(false);
        final ComponentOrientation defaultComponentOrientation = ComponentOrientation.getOrientation(
                JComponent.getDefaultLocale());
        setComponentOrientation(defaultComponentOrientation);
        // The focus listener is added before the border exists. It only fires later, once
        // roundedBorder is set.
        FocusListener listener = createFocusListener();
        if (listener != null) {
            addFocusListener(listener);
        }
        decorateFonts();
        roundedBorder = new CommonRoundedBoxBorder(useForMenu);
        setBorder(roundedBorder);

        // Removes the keyboard action that would flip the orientation set just above.
        GuiUtils.removeFromActionMap(this, "toggle-componentOrientation");
    }

    /** {@inheritDoc} */
    @Override
    public void updateUI() {
        // The basic delegate is always installed, whatever the look and feel. Colors are then
        // reapplied because installing a UI can reset them.
        setUI(createUI());
        invalidate();

        decorateThemeSpecific();
    }

    /**
     * Create new UI.
     * 
     * @return new UI.
     */
    protected ComponentUI createUI() {
        return BasicTextFieldUI.createUI(this);
    }

    /**
     * Apply theme values of look and feel.
     */
    protected void decorateThemeSpecific() {
        //foreground
        setForeground(UIManager.getColor(getLafPropertyForeground()));

        //background
        if (isEnabled()) {
            // Copying into a plain Color keeps it from being a UIResource, which a UI delegate
            // replaces when it is reinstalled. The one-argument constructor also makes it fully
            // opaque.
            setBackground(new Color(UIManager.getColor(getLafPropertyBackground()).getRGB()));
        } else {
            setBackground(new Color(UIManager.getColor(getLafPropertyDisabledBackground()).getRGB()));
        }

        //disabled foreground
        setDisabledTextColor(UIManager.getColor(getLafPropertyDisabledForeground()));

        //selection and selected text
        setSelectionColor(UIManager.getColor(getLafPropertySelectionBackground()));
        // Each color is looked up by key on every call, so changing a key or the UIManager
        // defaults takes effect on the next call.
        setSelectedTextColor(UIManager.getColor(getLafPropertySelectionForeground()));

        setCaretColor(UIManager.getColor(getLafPropertyCaretColor()));
    }

    /**
     * Update border according to focus and enabled state.
     */
    protected void updateBorder() {
        // Focus is checked first, so a focused field shows as focused even if the enabled check
        // would give another state.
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

    /**
     * Applies theme font and scaling ratio to a component.
     */
    private void decorateFonts() {
        // The font is looked up on every call, so a zoom change can return a differently sized
        // font for the same key.
        final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        final Font font = themeManager.getFont(lafPropertyFont);
        setFont(font);

        if (autoScale) {
            final float ratio = themeManager.getCurrentZoomMode().getRatio();
            // A fixed size takes precedence. The preferred height is scaled only when no fixed
            // size is set.
            if (originalSize != null) {
                final Dimension scaledSize = new Dimension((int) (originalSize.width * ratio), (int) (originalSize.height * ratio));
                setSize(scaledSize);
                super.setPreferredSize(scaledSize);
                setMinimumSize(scaledSize);
                setMaximumSize(scaledSize);
            } else if (origPreferredHeight != null) {
                // Scaling always starts from the unscaled height, so repeated zoom changes do not
                // compound. Example: 22 at ratio 1.5 gives 33.
                preferredHeight = origPreferredHeight;
                if (autoScale) {
                    // Clearing the stored sizes makes the superclass recompute the width from the
                    // new font, while the getters supply the scaled height.
                    super.setPreferredSize(null);
                    super.setMinimumSize(null);
                    super.setMaximumSize(null);
                    preferredHeight = (int) (preferredHeight * ratio);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public JToolTip createToolTip() {
        // Tooltips for this field use the common tooltip component.
        return new CommonToolTip(this);
    }

    /** {@inheritDoc} */
    @Override
    public void applyNewTheme() {
        // When reinitUI is set, a fresh UI delegate is created before colors are reapplied on a
        // theme change.
        if (reinitUI) {
            setUI(createUI());
        }
        decorateThemeSpecific();
    }

    /** {@inheritDoc} */
    @Override
    public void applyZoomMode() {
        if (reinitUI) {
            setUI(createUI());
        }
        // On a zoom change, the font and sizes are recomputed from the stored unscaled values.
        decorateFonts();
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        // Recomputes font and sizes at once. With autoScale false, decorateFonts only sets the
        // font, and the sizes stay as they were.
        decorateFonts();
    }

    public void setBorderless(boolean borderless) {
        this.borderless = borderless;
        // The rounded border is replaced by an empty one. From then on, updateBorder no longer
        // changes the border state.
        if (borderless) {
            setBorder(BorderFactory.createEmptyBorder());
        }
    }

    public void setLafPropertyBackground(String lafPropertyBackground) {
        this.lafPropertyBackground = lafPropertyBackground;
        // Each color-key setter reapplies all theme colors immediately.
        decorateThemeSpecific();
    }

    public String getLafPropertyBackground() {
        // Returns the stored key, or the default key when the stored one is null.
        return lafPropertyBackground != null ? lafPropertyBackground : "CommonTextField.background";
    }

    public void setLafPropertyForeground(String lafPropertyForeground) {
        this.lafPropertyForeground = lafPropertyForeground;
        decorateThemeSpecific();
    }

    public String getLafPropertyForeground() {
        return lafPropertyForeground != null ? lafPropertyForeground : "CommonTextField.foreground";
    }

    public void setLafPropertyDisabledBackground(String lafPropertyDisabledBackground) {
        this.lafPropertyDisabledBackground = lafPropertyDisabledBackground;
        decorateThemeSpecific();
    }

    public String getLafPropertyDisabledBackground() {
        return lafPropertyDisabledBackground != null ? lafPropertyDisabledBackground : "CommonTextField.disabledBackground";
    }

    public void setLafPropertyDisabledForeground(String lafPropertyDisabledForeground) {
        this.lafPropertyDisabledForeground = lafPropertyDisabledForeground;
        decorateThemeSpecific();
    }

    public String getLafPropertyDisabledForeground() {
        return lafPropertyDisabledForeground != null ? lafPropertyDisabledForeground : "CommonTextField.disabledForeground";
    }

    public void setLafPropertySelectionBackground(String lafPropertySelectionBackground) {
        this.lafPropertySelectionBackground = lafPropertySelectionBackground;
        decorateThemeSpecific();
    }

    public String getLafPropertySelectionBackground() {
        return lafPropertySelectionBackground != null ? lafPropertySelectionBackground : "CommonTextField.selectionBackground";
    }

    public void setLafPropertySelectionForeground(String lafPropertySelectionForeground) {
        this.lafPropertySelectionForeground = lafPropertySelectionForeground;
        decorateThemeSpecific();
    }

    public String getLafPropertySelectionForeground() {
        return lafPropertySelectionForeground != null ? lafPropertySelectionForeground : "CommonTextField.selectionForeground";
    }

    public void setLafPropertyCaretColor(String lafPropertyCaretColor) {
        this.lafPropertyCaretColor = lafPropertyCaretColor;
        decorateThemeSpecific();
    }

    public String getLafPropertyCaretColor() {
        return lafPropertyCaretColor != null ? lafPropertyCaretColor : "CommonTextField.caretColor";
    }

    public void setLafPropertyFont(String lafPropertyFont) {
        this.lafPropertyFont = lafPropertyFont;
        decorateFonts();
    }

    public String getLafPropertyFont() {
        // Returns the raw key, with no default.
        return lafPropertyFont;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        // The background is switched here in the same way as in decorateThemeSpecific, so enabling
        // or disabling updates it without a theme change. The border state follows through
        // updateBorder.
        super.setEnabled(enabled);
        if (enabled) {
            setBackground(new Color(UIManager.getColor(getLafPropertyBackground()).getRGB()));
        } else {
            setBackground(new Color(UIManager.getColor(getLafPropertyDisabledBackground()).getRGB()));
        }
        updateBorder();
    }

    /**
     * The flag only takes effect on the next applyNewTheme or applyZoomMode call.
     */
    public void setReinitUI(boolean reinitUI) {
        this.reinitUI = reinitUI;
    }
}
