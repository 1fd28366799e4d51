/*
 * A focusable button with a focus rectangle, whose width fits its text and whose height is set to
 * DEFAULT_HEIGHT through a size provider. Its colors come from one of four ButtonType presets of
 * theme keys. A second mouse listener switches the foreground to a hover key while the cursor is
 * inside, and a disabled button gets an outline on top of its fill.
 */
package com.dalralix.login.ui.components.button;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

/**
 * Common button component.
 * 
 */
public class CommonButton extends AbstractCommonButton {

    public static final int DEFAULT_HEIGHT = 29;

    public enum ButtonType {
        DEFAULT, GREEN, RED, BLUE
    }

    private String lafPropertyHoverForeground = "CommonButton.defaultHoverFG";

    public CommonButton() {
        this(null);
    }

    public CommonButton(String textKey) {
        this(textKey, ButtonType.DEFAULT);
    }

    public CommonButton(String textKey, ButtonType buttonType) {
        // A null textKey, as passed by the no-argument constructor, goes through unchanged as the
        // initial text.
        super(textKey);
        setFocusPainted(true);
        // Set before setPreferredHeight, because that call recomputes sizes at once and reads
        // adjustWidth then.
        setAdjustWidth(true);
        setPreferredHeight(DEFAULT_HEIGHT);
        setLafPropertyForeground("CommonButton.defaultFG");
        // setButtonType leaves this key alone, so the disabled background is the same for every
        // type.
        setLafPropertyDisabledBackground("CommonButton.defaultDisabledBG");

        setButtonType(buttonType);

        // Runs alongside the base class listener; the key is looked up at event time, so a new
        // hover key applies from the next mouse entry.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                setForeground(UIManager.getColor(getLafPropertyHoverForeground()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setForeground(UIManager.getColor(getLafPropertyForeground()));
            }
        });
        // Undoes the setFocusable(false) from init, so the focus rectangle enabled above can
        // actually show.
        setFocusable(true);
    }

    public void setLafPropertyHoverForeground(String lafPropertyHoverForeground) {
        this.lafPropertyHoverForeground = lafPropertyHoverForeground;
    }

    public String getLafPropertyHoverForeground() {
        return lafPropertyHoverForeground;
    }

    /**
     * A null type throws NullPointerException at the switch. Each type uses its hover background
     * key as the pressed background.
     */
    public void setButtonType(ButtonType buttonType) {
        switch (buttonType) {
        case DEFAULT:
            setLafPropertyForeground("CommonButton.defaultFG2");
            setLafPropertyHoverForeground("CommonButton.defaultHoverFG2");
            setLafPropertyBackground("CommonButton.defaultBG");
            setLafPropertyHoverBackground("CommonButton.defaultHoverBG");
            setLafPropertyPressedBackground("CommonButton.defaultHoverBG");
            break;
        case GREEN:
            setLafPropertyForeground("CommonButton.defaultFG");
            setLafPropertyHoverForeground("CommonButton.defaultHoverFG");
            setLafPropertyBackground("CommonButton.greenBG");
            setLafPropertyHoverBackground("CommonButton.greenHoverBG");
            setLafPropertyPressedBackground("CommonButton.greenHoverBG");
            break;
        case RED:
            setLafPropertyForeground("CommonButton.defaultFG");
            setLafPropertyHoverForeground("CommonButton.defaultHoverFG");
            setLafPropertyBackground("CommonButton.redBG");
            setLafPropertyHoverBackground("CommonButton.redHoverBG");
            setLafPropertyPressedBackground("CommonButton.redHoverBG");
            break;
        case BLUE:
            setLafPropertyForeground("CommonButton.defaultFG");
            setLafPropertyHoverForeground("CommonButton.defaultHoverFG");
            setLafPropertyBackground("CommonButton.blueBG");
            setLafPropertyHoverBackground("CommonButton.blueHoverBG");
            setLafPropertyPressedBackground("CommonButton.blueHoverBG");
            break;
        }
    }

    @Override
    protected void paintBackground(Graphics g) {
        super.paintBackground(g);

        if (!isEnabled()) {
            int arcRadius = UIManager.getInt("CommonBorder.arcRadiusAdjusted");
            g.setColor(UIManager.getColor("CommonBorder.disabledBoxes"));
            g.drawRoundRect(0, 0, getWidth() - 2, getHeight() - 2, arcRadius, arcRadius);
        }
    }

}
