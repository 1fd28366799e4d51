/*
 * A button built on AbstractCommonButton, with or without an icon, whose init turns off its
 * border, background and border painting.
 */
package com.dalralix.login.ui.components.button;

import javax.swing.Icon;

public class CommonTransparentButton extends AbstractCommonButton {
    
    private static final long serialVersionUID = 1L;
    
    public CommonTransparentButton() {
        super();
        init();
    }
    
    public CommonTransparentButton(Icon regularIcon) {
        super(regularIcon);
        init();
    }
    
    private void init() {
        setBorder(null);
        setNoBackground(true);
        setBorderPainted(false);
    }
    
    /**
     * Does nothing, so calls to updateBorder keep the null border set in init.
     */
    @Override
    protected void updateBorder() {
    }
}
