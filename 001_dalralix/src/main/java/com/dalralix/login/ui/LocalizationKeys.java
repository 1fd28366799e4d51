/*
 * Collects the lookup keys for localized interface text as public string constants, so that
 * components share one name for each dotted key instead of repeating it. Each field is a
 * compile-time constant String, so Java copies its value into every class that reads it; after
 * changing a value, those callers must be recompiled too. A value only works if it matches its
 * entry in the localization data character for character, because the constants perform no lookup
 * themselves.
 */
package com.dalralix.login.ui;

public class LocalizationKeys {
    /**
     * The memory keys below all start with preferences.memory. and the proxy keys with
     * preferences.proxy., but constant names do not always mirror their values, so trace a text by
     * its value rather than by its name.
     */
    public static final String PLATFORM_RESTART_MEMORY_SETTINGS_CHANGED = "preferences.memory.platform.restart.memory.settings.changed";
    public static final String USE_SYSTEM_MAX_HEAP_SIZE = "preferences.memory.use.system.max.heap.size";
    public static final String USE_CUSTOM_MAX_HEAP_SIZE = "preferences.memory.use.custom.max.heap.size";
    public static final String MAX_JAVA_HEAP = "preferences.memory.max.java.heap";
    public static final String SHOW_JAVA_HEAP_SIZE = "preferences.memory.show.java.heap.size";
    public static final String USE_SYSTEM_PROXY = "preferences.proxy.use.system.proxy";
    public static final String USE_PROXY_SERVER = "preferences.proxy.use.proxy.server";
    public static final String PROXY_HOST = "preferences.proxy.host";
    public static final String PROXY_PORT = "preferences.proxy.port";
    /**
     * These three proxy values use underscores inside their last segment (user_name,
     * proxy_authentication) instead of dots, so a lookup must use exactly these spellings.
     */
    public static final String PREFERENCES_PROXY_USER_NAME = "preferences.proxy.user_name";
    public static final String PREFERENCES_PROXY_PASSWORD = "preferences.proxy.password";
    public static final String PREFERENCES_PROXY_PROXY_AUTHENTICATION = "preferences.proxy.proxy_authentication";

    /**
     * Caption keys name a whole settings group, while the keys above name single options within
     * the memory and proxy groups.
     */
    public static final String MEMORY_SETTINGS_CAPTION = "preferences.memory.settings";
    public static final String NETWORK_SETTINGS_CAPTION = "preferences.network.settings";
    public static final String VISUAL_SETTINGS_CAPTION = "preferences.visual.settings";
    public static final String LOGIN_SETTINGS_CAPTION = "preferences.login.settings";

    public static final String LOGIN_DIALOG_RETRY_UPDATE = "login.dialog.retry.update";

    /**
     * The constant is named after the login dialog, but its value sits under
     * preferences.advancedsettings., so its entry is found under that prefix.
     */
    public static final String LOGIN_DIALOG_ADVANCED_SETTINGS = "preferences.advancedsettings.settings";

    /**
     * Theme and zoom menu keys share the menu.item. prefix with the language items further down.
     */
    public static final String MENU_ITEM_THEMES = "menu.item.themes";
    public static final String MENU_ITEM_DEFAULT_THEME = "menu.item.default";
    public static final String MENU_ITEM_DARK_THEME = "menu.item.dark";
    public static final String MENU_ITEM_DARK_BLUE_THEME = "menu.item.dark.blue";
    public static final String MENU_ITEM_ZOOM = "menu.item.zoom";
    /**
     * The captcha keys do not share one prefix: two begin with platform. and the last has none, so
     * each must be matched as written.
     */
    public static final String WAITING_FOR_CAPTCHA = "platform.waiting.for.captcha";
    public static final String CAPTCHA_CANNOT_BE_RECEIVED = "platform.captcha.cannot.be.received.";
    public static final String CAPTCHA_HAS_EXPIRED = "captcha.has.expired";

    /**
     * The pin, forgot and need-help keys all live under login.dialog.; the back key has a separate
     * tooltip entry.
     */
    public static final String LOGIN_DIALOG_PIN_AUTH_REQUIRED = "login.dialog.pin.auth.required";
    public static final String LOGIN_DIALOG_PIN_FORGOT = "login.dialog.pin.forgot";
    public static final String LOGIN_DIALOG_NEEDHELP = "login.dialog.needhelp";

    public static final String LOGIN_DIALOG_PIN_BACK = "login.dialog.pin.back";

    public static final String LOGIN_DIALOG_PIN_BACK_TOOLTIP = "login.dialog.pin.back.tooltip";

    /**
     * There are 22 full language-name keys; each ITEM_LANG_X has an ITEM_SHORT_LANG_X whose value
     * is the same string with short. in front, e.g. menu.item.lang.german and
     * short.menu.item.lang.german. When adding a language, add both so the two lists stay in step.
     */
    public static final String ITEM_LANG_BULGARIAN = "menu.item.lang.bulgarian";
    public static final String ITEM_LANG_ENG = "menu.item.lang.english";
    public static final String ITEM_LANG_GERMAN = "menu.item.lang.german";
    public static final String ITEM_LANG_HUNGARIAN = "menu.item.lang.hungarian";
    public static final String ITEM_LANG_FRENCH = "menu.item.lang.french";
    public static final String ITEM_LANG_RUSSIAN = "menu.item.lang.russian";
    public static final String ITEM_LANG_CHINA = "menu.item.lang.china";
    public static final String ITEM_LANG_SPAINISH = "menu.item.lang.spanish";
    public static final String ITEM_LANG_ITALIAN = "menu.item.lang.italian";
    public static final String ITEM_LANG_JAPANESE = "menu.item.lang.japanese";
    public static final String ITEM_LANG_ARABIC = "menu.item.lang.arabic";
    public static final String ITEM_LANG_PORTUGUESE = "menu.item.lang.portuguese";
    public static final String ITEM_LANG_POLISH = "menu.item.lang.polish";
    public static final String ITEM_LANG_CZECH = "menu.item.lang.czech";
    public static final String ITEM_LANG_TURKISH = "menu.item.lang.turkish";
    public static final String ITEM_LANG_GEORGIAN = "menu.item.lang.georgian";
    public static final String ITEM_LANG_AZERBAIJAN = "menu.item.lang.azerbaijan";
    public static final String ITEM_LANG_ROMANIAN = "menu.item.lang.romanian";
    public static final String ITEM_LANG_FARSI = "menu.item.lang.farsi";
    public static final String ITEM_LANG_UKRAINIAN = "menu.item.lang.ukrainian";
    public static final String ITEM_LANG_KOREAN = "menu.item.lang.korean";
    public static final String ITEM_LANG_MONGOLIAN = "menu.item.lang.mongolian";

    /**
     * Short counterparts of the language keys above, listed in the same order, 22 in all.
     */
    public static final String ITEM_SHORT_LANG_BULGARIAN = "short.menu.item.lang.bulgarian";
    public static final String ITEM_SHORT_LANG_ENG = "short.menu.item.lang.english";
    public static final String ITEM_SHORT_LANG_GERMAN = "short.menu.item.lang.german";
    public static final String ITEM_SHORT_LANG_HUNGARIAN = "short.menu.item.lang.hungarian";
    public static final String ITEM_SHORT_LANG_FRENCH = "short.menu.item.lang.french";
    public static final String ITEM_SHORT_LANG_RUSSIAN = "short.menu.item.lang.russian";
    public static final String ITEM_SHORT_LANG_CHINA = "short.menu.item.lang.china";
    public static final String ITEM_SHORT_LANG_SPAINISH = "short.menu.item.lang.spanish";
    public static final String ITEM_SHORT_LANG_ITALIAN = "short.menu.item.lang.italian";
    public static final String ITEM_SHORT_LANG_JAPANESE = "short.menu.item.lang.japanese";
    public static final String ITEM_SHORT_LANG_ARABIC = "short.menu.item.lang.arabic";
    public static final String ITEM_SHORT_LANG_PORTUGUESE = "short.menu.item.lang.portuguese";
    public static final String ITEM_SHORT_LANG_POLISH = "short.menu.item.lang.polish";
    public static final String ITEM_SHORT_LANG_CZECH = "short.menu.item.lang.czech";
    public static final String ITEM_SHORT_LANG_TURKISH = "short.menu.item.lang.turkish";
    public static final String ITEM_SHORT_LANG_GEORGIAN = "short.menu.item.lang.georgian";
    public static final String ITEM_SHORT_LANG_AZERBAIJAN = "short.menu.item.lang.azerbaijan";
    public static final String ITEM_SHORT_LANG_ROMANIAN = "short.menu.item.lang.romanian";
    public static final String ITEM_SHORT_LANG_FARSI = "short.menu.item.lang.farsi";
    public static final String ITEM_SHORT_LANG_UKRAINIAN = "short.menu.item.lang.ukrainian";
    public static final String ITEM_SHORT_LANG_KOREAN = "short.menu.item.lang.korean";
    public static final String ITEM_SHORT_LANG_MONGOLIAN = "short.menu.item.lang.mongolian";

    /**
     * Keys for the pin "about" frame: a title, top and bottom text, and a video tutorial entry.
     */
    public static final String PIN_ABOUT_FRAME_TITLE = "pin.about.frame.title";
    public static final String PIN_ABOUT_FRAME_TOP_TEXT = "pin.about.frame.top.text";
    public static final String PIN_ABOUT_FRAME_BOTTOM_TEXT = "pin.about.frame.bottom.text";
    public static final String PIN_ABOUT_FRAME_VIDEO_TUTORIAL = "pin.about.frame.video.tutorial";

    /**
     * Carries the short. prefix like the short language items, but no full-length counterpart is
     * declared among these constants.
     */
    public static final String ITEM_SHORT_LANGUAGES = "short.menu.item.languages";

    public static final String LABEL_USERNAME = "label.username";
    public static final String LABEL_PASSWORD = "label.password";
    public static final String LABEL_USE_SECURE_CODE = "label.use.secure.code";
    public static final String LABEL_SECURE_CODE = "label.secure.code";
    public static final String LABEL_RELOAD_CAPTCHA = "label.reload.captcha";
    public static final String LABEL_VERSION = "label.version";

    public static final String BUTTON_LOGIN = "button.login";
    public static final String BUTTON_CANCEL = "button.cancel";
    public static final String BUTTON_RESET = "button.reset";
    public static final String BUTTON_OK = "button.ok";

    public static final String HEADER_MESSAGES = "header.messages";

    public static final String JFOREX_RADIO = "jforex.radio";
    public static final String CLASSIC_RADIO = "classic.radio";
    public static final String REMEMBER_ME = "remember.me";
    /**
     * JF4LinksPanel builds its two links and their tooltips from the literal strings open.demo,
     * open.live, tooltip.open.demo and tooltip.open.live, not from these constants, so any changed
     * value here must also be changed there, or the links and this class will refer to different
     * entries.
     */
    public static final String OPEN_DEMO = "open.demo";
    public static final String OPEN_LIVE = "open.live";
    public static final String OPEN_DEMO_TOOLTIP = "tooltip.open.demo";
    public static final String OPEN_LIVE_TOOLTIP = "tooltip.open.live";
    public static final String FORGOTTEN = "forgotten";
    public static final String AUTOLOGIN = "autologin";

    /**
     * Unlike the other fields, this holds a format pattern with two %s placeholders rather than a
     * dotted key; formatting it with "Update" and "done" gives "Update: done".
     */
    public static final String MODULE_STATE = "%s: %s";

    /**
     * Status keys for the update flow, from checking and downloading through start, cancel and
     * failure, plus two platform errors; most of them start with platform.
     */
    public static final String CHECK_UPDATES = "platform.checking.for.updates";
    public static final String DOWNLOAD_UPDATES = "platform.downloading.updates";
    public static final String DOWNLOAD_UPDATES_FAILED = "platform.download.has.failed";
    public static final String START_UPDATE = "platform.updating.started";
    public static final String UPDATE_CANCELLED = "platform.updating.cancelled";
    public static final String UPDATE_FAILED = "platform.update.failed";
    public static final String PLATFORM_IS_NOT_COMPATIBLE = "platform.is.not.compatible";
    public static final String CANNOT_INITIALIZE_PLATFORM = "platform.cannot.be.initialized";



    /**
     * PROCEED has no prefix, while the single-instance message is grouped with the update failure
     * keys under platform.update.failed.
     */
    public static final String PROCEED = "proceed";
    public static final String SINGLE_INSTANCE_MESSAGE = "platform.update.failed.due.other.instance";

    public static final String TITLE_WARNING = "title.warning";

    /**
     * REGISTER_NEW_DEMO uses a separate value from OPEN_DEMO, so the two texts are localized
     * independently.
     */
    public static final String REGISTER_NEW_DEMO = "register.new.demo";
    public static final String AUTHORIZATION_CANCEL_PROGRESS = "authorization.cancel.progress";
    public static final String VERSION_CANNOT_BE_VERIFIED = "version.cannot.be.verified";
    /**
     * This value uses underscores throughout instead of dots, so it must be written exactly this
     * way wherever the entry is defined.
     */
    public static final String SECURE_CODE_IS_NOT_NEEDED = "secure_code_is_not_needed";
    public static final String INSTALLING = "platform.installing";
    public static final String CHECKING = "platform.checking";

    // Disclaimer dialog
    public static final String DISCLAIMER_REMEMBER_ME = "disclaimer.remember.me";
    /**
     * The window title key extends the disclaimer.remember.me value with .window.title, so the two
     * are separate entries even though one begins with the other.
     */
    public static final String DISCLAIMER_DIALOG_HEADER = "disclaimer.remember.me.window.title";
    public static final String DISCLAIMER_BUTTON_AGREE = "disclaimer.button.agree";
    public static final String DISCLAIMER_BUTTON_NOT_AGREE = "disclaimer.button.not.agree";
    public static final String DISCLAIMER_BUTTON_CLOSE = "disclaimer.button.close";

    public static final String DISCLAIMER_MESSAGE_HEADER = "disclaimer.message.header";
    /**
     * SUBMIT's value follows the button. scheme of the BUTTON_ keys above, even though its
     * constant name has no BUTTON_ prefix.
     */
    public static final String JF2_WARNING_MESSAGE = "jf2.warning.message";
    public static final String SUBMIT = "button.submit";
}
