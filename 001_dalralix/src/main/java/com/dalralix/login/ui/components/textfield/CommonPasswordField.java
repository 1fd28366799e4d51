/*
 * A password field whose colours, font and size come from the appearance theme and its zoom ratio.
 * Sizes passed to the constructor, setPreferredSize or setAllSizes are stored unscaled in
 * originalSize and applied, multiplied by the zoom ratio, as size, preferred, minimum and maximum;
 * applyZoomMode rescales from that stored value. The rounded border's state follows enabled and
 * focus and is refreshed on focus changes and setEnabled. Setters for the theme keys let a caller
 * change which UIManager keys supply the colours and reapply them at once.
 */
package com.dalralix.login.ui.components.textfield;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.combobox.CommonRoundedBoxBorder;
import com.dalralix.login.ui.components.tooltip.CommonToolTip;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;
import javax.swing.JToolTip;
import javax.swing.UIManager;

public class CommonPasswordField extends JPasswordField implements CommonUIComponent, IAppearanceThemeObservable {

    /**
     * Unscaled; the zoom ratio is applied when it is used.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension(140, 22);

    private CommonRoundedBoxBorder roundedBorder;

    private String themePropertyBackground = "CommonTextField.background";
    private String themePropertyForeground = "CommonTextField.foreground";
    private String themePropertyDisabledBackground = "CommonTextField.disabledBackground";
    private String themePropertyDisabledForeground = "CommonTextField.disabledForeground";
    private String themePropertyFont = "CommonTextField.font";

    protected Dimension originalSize;

    private Integer origPreferredHeight = 22;

    private Integer preferredHeight;

    public CommonPasswordField() {
        super("");
        setAllSizes(DEFAULT_SIZE);
        init();
    }

    /**
     * Returns a fixed name whatever setName was given.
     */
    @Override
    public String getName() {
        return "COMMON_PASSWORD_FIELD";
    }

    /**
     * Routed to setAllSizes, so a preferred size also pins minimum and maximum to the same scaled
     * value.
     */
    @Override
    public void setPreferredSize(Dimension size) {
        setAllSizes(size);
    }

    @Override
    public void setAllSizes(Dimension size) {
        // The unscaled value is kept so later zoom changes scale from it and do not compound; e.g.
        // ratio 1.25 turns 140x22 into 175x27, since 27.5 is truncated.
        originalSize = size;
        origPreferredHeight = null;
        preferredHeight = null;

        // Called from the constructor, so the theme manager must already be available when the
        // field is built.
        IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        float ratio = themeManager.getCurrentZoomMode().getRatio();
        size = new Dimension((int) (originalSize.width*ratio), (int)(originalSize.height*ratio));
        setSize(size);
        super.setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }

    @Override
    public Dimension getPreferredSize() {
        // Only the height is overridden, and only while preferredHeight is set.
        Dimension size = super.getPreferredSize();
        if (preferredHeight != null) {
            size.height = preferredHeight.intValue();
        }
        return size;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        if (preferredHeight != null) {
            size.height = preferredHeight.intValue();
        }
        return size;
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension size = super.getMaximumSize();
        if (preferredHeight != null) {
            size.height = preferredHeight.intValue();
        }
        return size;
    }


    private void init() {
        setOpaque(true);
        
        // Kept in a field so updateBorder can switch its state.
        roundedBorder = new CommonRoundedBoxBorder();
        setBorder(roundedBorder);

        decorateThemeSpecific();
        decorateFonts();

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                updateBorder();
            }

            @Override
            public void focusLost(FocusEvent e) {
                updateBorder();
            }
        });

        // Removes the "toggle-componentOrientation" action from this field's action map.
        GuiUtils.removeFromActionMap(this, "toggle-componentOrientation");
    }

    private void updateBorder() {
        // Disabled wins over focus; an enabled field is FOCUSED when it owns focus, else ACTIVE.
        roundedBorder.changeState(!isEnabled()
                        ? CommonRoundedBoxBorder.BoxState.DISABLED
                        : (isFocusOwner() ? CommonRoundedBoxBorder.BoxState.FOCUSED : CommonRoundedBoxBorder.BoxState.ACTIVE)
        );
        // Repaints so the new border state is drawn.
        repaint();
    }

    private void decorateThemeSpecific() {
        // The background key is chosen from the enabled state at the time of the call; selection
        // and caret colours use fixed keys.
        setForeground(UIManager.getColor(themePropertyForeground));
        if (isEnabled()) {
            setBackground(UIManager.getColor(themePropertyBackground));
        } else {
            setBackground(UIManager.getColor(themePropertyDisabledBackground));
        }
        setDisabledTextColor(UIManager.getColor(themePropertyDisabledForeground));
        setSelectionColor(UIManager.getColor("CommonPasswordField.selectionBackground"));
        setSelectedTextColor(UIManager.getColor("CommonPasswordField.selectionForeground"));
        setCaretColor(UIManager.getColor("CommonTextField.caretColor"));
    }

    private void decorateFonts() {
        IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        Font font = themeManager.getFont(themePropertyFont);
        setFont(font);

        float ratio = themeManager.getCurrentZoomMode().getRatio();
        if (originalSize != null) {
            Dimension size = new Dimension((int) (originalSize.width*ratio), (int)(originalSize.height*ratio));
            setSize(size);
            // super.setPreferredSize is used so the override does not replace originalSize with
            // the already scaled value.
            super.setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        } else if (origPreferredHeight != null) {
            // Clearing the fixed sizes returns them to the UI's own computation, with only the
            // height pinned by preferredHeight.
            super.setPreferredSize(null);
            super.setMinimumSize(null);
            super.setMaximumSize(null);
            preferredHeight = (int) (origPreferredHeight *ratio);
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

    @Override
    public JToolTip createToolTip() {
        return new CommonToolTip(this);
    }

    /**
     * Each theme-key setter reapplies all colours at once.
     */
    public void setThemePropertyBackground(String themeProperty) {
        this.themePropertyBackground = themeProperty;
        decorateThemeSpecific();
    }

    public void setThemePropertyForeground(String themeProperty) {
        this.themePropertyForeground = themeProperty;
        decorateThemeSpecific();
    }

    public void setThemePropertyDisabledBackground(String themeProperty) {
        this.themePropertyDisabledBackground = themeProperty;
        decorateThemeSpecific();
    }

    public void setThemePropertyDisabledForeground(String themeProperty) {
        this.themePropertyDisabledForeground = themeProperty;
        decorateThemeSpecific();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The background is switched here as well because decorateThemeSpecific runs only on theme
        // changes and key setters.
        if (enabled) {
            setBackground(UIManager.getColor(themePropertyBackground));
        } else {
            setBackground(UIManager.getColor(themePropertyDisabledBackground));
        }
        updateBorder();
    }

}
