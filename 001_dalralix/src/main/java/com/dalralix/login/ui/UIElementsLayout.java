/*
 * Holds fixed pixel sizes and vertical gaps as shared constants for laying out the parts of the
 * login dialog.
 */
package com.dalralix.login.ui;

public class UIElementsLayout {

    /**
     * The int fields are compile-time constants that are inlined into callers. The Integer fields
     * are boxed objects and are unboxed wherever they enter arithmetic.
     */
    public static final int PROGRESS_BAR_HEIGHT = 5;
    public static final int LEFT_SIDE_INDENT = 64;
    public static final int LEFT_SIDE_WIDTH = 226;
    public static final int RIGHT_INDENT_OF_LEFT_SIDE = 22;

    public static final int WIDTH_OF_TEXT_FIELDS = 150;

    /**
     * RightPanel adds 5 to this gap and multiplies by the zoom ratio to get its spacer height,
     * which is 61 px at ratio 1.
     */
    public static final Integer VERTICAL_SPACE_BETWEEN_UPPER_EDGE_AND_ENVIRONMENT_BUTTONS = 56;

    public static final Integer VERTICAL_SPACE_BETWEEN_ENV_BUTTONS_AND_USERMANE_LABEL = 26;
    public static final Integer VERTICAL_SPACE_BETWEEN_USERNANE_LABEL_AND_USERNAME_FIELD = 4;

    public static final Integer VERTICAL_SPACE_BETWEEN_LOGIN_AND_PASSWORD = 6;

    public static final Integer VERTICAL_SPACE_BETWEEN_PASSWORD_LABEL_AND_PASSWORD_FIELD = 4;
    
    public static final Integer VERTICAL_SPACE_BETWEEN_PASSWORD_AND_REMEMBER_ME = 8;
    public static final Integer VERTICAL_SPACE_BETWEEN_REMEMBER_ME_AND_MESSAGE_PANEL = 8;
    public static final Integer VERTICAL_SPACE_BETWEEN_MESSAGE_AND_PROGRESSBAR = 4;
    public static final Integer VERTICAL_SPACE_BETWEEN_PROGRESSBAR_AND_LOGIN_BUTTON = 4;
    public static final Integer VERTICAL_SPACE_BETWEEN_LOGIN_BUTTON_AND_FORGOT_LABEL = 10;

    public static final Integer VERTICAL_SPACE_BETWEEN_CAPTCHA_AND_SECURE_CODE = 18;

    public static final Integer VERTICAL_SPACE_BETWEEN_SECURE_CODE_AND_MESSAGE_PANEL = 10;
    public static final Integer VERTICAL_SPACE_BETWEEN_MESSAGE_PANEL_AND_PROGRESS_BAR = 8;
    public static final Integer VERTICAL_SPACE_BETWEEN_PROGRESS_BAR_AND_BUTTONS = 12;
    public static final Integer VERTICAL_SPACE_BETWEEN_BUTTONS_AND_FORGOT_PIN_LABEL = 10;

}
