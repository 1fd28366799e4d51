/*
 * Central table of string constants that UI code passes as localization keys; for example,
 * MessagesPanel hands HEADER_MESSAGES to a localizable border through setTextKey. The constants
 * are grouped by key prefix: memory, proxy and login preferences, dialog and menu items, language
 * names in full and short form, captcha and update progress, buttons, labels and the remember-me
 * disclaimer. Nothing here holds state or runs, and the values are plain strings. Whatever maps a
 * key to display text must therefore use exactly the same string. Renaming a constant changes only
 * Java references, while changing a value changes the key every caller passes.
 */
package com.dalralix.login.ui;

/**
 * Holds only public static final String fields and no methods. String constants like these are
 * inlined at compile time into every class that reads them, so a changed value reaches callers
 * only when those callers are recompiled.
 */
public class LocalizationKeys {
    
    /**
     * Key under preferences.memory that stands apart from the heap-size option keys grouped below
     * it.
     */
    public static final String PLATFORM_RESTART_MEMORY_SETTINGS_CHANGED                = "preferences.memory.platform.restart.memory.settings.changed";
    
    /**
     * Keys for the memory page, all under preferences.memory: a pair for choosing the system or a
     * custom maximum heap size, the heap value itself, and the option to show the heap size.
     */
    public static final String USE_SYSTEM_MAX_HEAP_SIZE                                = "preferences.memory.use.system.max.heap.size";
    public static final String USE_CUSTOM_MAX_HEAP_SIZE                                = "preferences.memory.use.custom.max.heap.size";
    public static final String MAX_JAVA_HEAP                                           = "preferences.memory.max.java.heap";
    public static final String SHOW_JAVA_HEAP_SIZE                                     = "preferences.memory.show.java.heap.size";
    
    /**
     * Proxy page keys under preferences.proxy. The first four use dotted words, but the user name,
     * password and authentication keys below use underscores inside their last segment, so those
     * keys must be matched exactly as written.
     */
    public static final String USE_SYSTEM_PROXY                                        = "preferences.proxy.use.system.proxy";
    public static final String USE_PROXY_SERVER                                        = "preferences.proxy.use.proxy.server";
    public static final String PROXY_HOST                                              = "preferences.proxy.host";
    public static final String PROXY_PORT                                              = "preferences.proxy.port";
    public static final String PREFERENCES_PROXY_USER_NAME                             = "preferences.proxy.user_name";
    public static final String PREFERENCES_PROXY_PASSWORD                              = "preferences.proxy.password";
    public static final String PREFERENCES_PROXY_PROXY_AUTHENTICATION                  = "preferences.proxy.proxy_authentication";
    
    /**
     * Single auto-login key placed directly under preferences, with no page segment between them.
     */
    public static final String PREFERENCES_AUTOLOGIN                                   = "preferences.autologin";
    
    
    /**
     * Caption keys for the four settings sections, each following the pattern
     * preferences.<section>.settings, for memory, network, visual and login.
     */
    public static final String MEMORY_SETTINGS_CAPTION                                 = "preferences.memory.settings";
    public static final String NETWORK_SETTINGS_CAPTION                                = "preferences.network.settings";
    public static final String VISUAL_SETTINGS_CAPTION                                 = "preferences.visual.settings";
    public static final String LOGIN_SETTINGS_CAPTION                                  = "preferences.login.settings";
    
    
    
    /**
     * Login dialog keys. ADVANCED_SETTINGS points into the preferences namespace, not
     * login.dialog, so its value follows the caption pattern above rather than its neighbours.
     */
    public static final String LOGIN_DIALOG_RETRY_UPDATE                               = "login.dialog.retry.update";
    public static final String LOGIN_DIALOG_ADVANCED_SETTINGS                          = "preferences.advancedsettings.settings";
    public static final String LOGIN_DIALOG_REGISTER_NEW_DEMO                          = "login.dialog.register.new.demo";
    
    
    /**
     * Menu keys for the theme submenu, its default and dark entries, and zoom. The theme entry
     * values leave out the word theme that the constant names carry.
     */
    public static final String MENU_ITEM_THEMES                                        = "menu.item.themes";
    public static final String MENU_ITEM_DEFAULT_THEME                                 = "menu.item.default";
    public static final String MENU_ITEM_DARK_THEME                                    = "menu.item.dark";
    public static final String MENU_ITEM_ZOOM                                          = "menu.item.zoom";
    
    /**
     * Captcha status keys. The first three sit under platform, while the expiry key has no prefix
     * at all.
     */
    public static final String WAITING_FOR_CAPTCHA                                     = "platform.waiting.for.captcha";
    public static final String CAPTCHA_CANNOT_BE_RECEIVED                              = "platform.captcha.cannot.be.received.";
    public static final String CAPTCHA_RECEIVED                                        = "platform.captcha.received.";
    public static final String CAPTCHA_HAS_EXPIRED                                     = "captcha.has.expired";
    
    /**
     * Full names for eighteen languages, one key per language under menu.item.lang. Each one has a
     * matching entry in the short list below that ends with the same word.
     */
    public final static String ITEM_LANG_BULGARIAN                                     =  "menu.item.lang.bulgarian";
    public final static String ITEM_LANG_ENG                                           = "menu.item.lang.english";
    public final static String ITEM_LANG_GERMAN                                        = "menu.item.lang.german";
    public final static String ITEM_LANG_HUNGARIAN                                     = "menu.item.lang.hungarian";
    public final static String ITEM_LANG_FRENCH                                        = "menu.item.lang.french";
    public final static String ITEM_LANG_RUSSIAN                                       = "menu.item.lang.russian";
    public final static String ITEM_LANG_CHINA                                         = "menu.item.lang.china";
    public final static String ITEM_LANG_SPAINISH                                      = "menu.item.lang.spanish";
    public final static String ITEM_LANG_ITALIAN                                       = "menu.item.lang.italian";
    public final static String ITEM_LANG_JAPANESE                                      = "menu.item.lang.japanese";
    public final static String ITEM_LANG_ARABIC                                        = "menu.item.lang.arabic";
    public final static String ITEM_LANG_PORTUGUESE                                    = "menu.item.lang.portuguese";
    public final static String ITEM_LANG_POLISH                                        = "menu.item.lang.polish";
    public final static String ITEM_LANG_CZECH                                         = "menu.item.lang.czech";
    public final static String ITEM_LANG_TURKISH                                       = "menu.item.lang.turkish";
    public final static String ITEM_LANG_GEORGIAN                                      = "menu.item.lang.georgian";
    public final static String ITEM_LANG_AZERBAIJAN                                    = "menu.item.lang.azerbaijan";
    public final static String ITEM_LANG_ROMANIAN                                      = "menu.item.lang.romanian";
    
    /**
     * Short forms of the same eighteen languages. Each value is the full key with short. in front,
     * so menu.item.lang.german becomes short.menu.item.lang.german. The two lists stay parallel
     * only if a new language gets an entry in both.
     */
    public final static String ITEM_SHORT_LANG_BULGARIAN                               =  "short.menu.item.lang.bulgarian";
    public final static String ITEM_SHORT_LANG_ENG                                     = "short.menu.item.lang.english";
    public final static String ITEM_SHORT_LANG_GERMAN                                  = "short.menu.item.lang.german";
    public final static String ITEM_SHORT_LANG_HUNGARIAN                               = "short.menu.item.lang.hungarian";
    public final static String ITEM_SHORT_LANG_FRENCH                                  = "short.menu.item.lang.french";
    public final static String ITEM_SHORT_LANG_RUSSIAN                                 = "short.menu.item.lang.russian";
    public final static String ITEM_SHORT_LANG_CHINA                                   = "short.menu.item.lang.china";
    public final static String ITEM_SHORT_LANG_SPAINISH                                = "short.menu.item.lang.spanish";
    public final static String ITEM_SHORT_LANG_ITALIAN                                 = "short.menu.item.lang.italian";
    public final static String ITEM_SHORT_LANG_JAPANESE                                = "short.menu.item.lang.japanese";
    public final static String ITEM_SHORT_LANG_ARABIC                                  = "short.menu.item.lang.arabic";
    public final static String ITEM_SHORT_LANG_PORTUGUESE                              = "short.menu.item.lang.portuguese";
    public final static String ITEM_SHORT_LANG_POLISH                                  = "short.menu.item.lang.polish";
    public final static String ITEM_SHORT_LANG_CZECH                                   = "short.menu.item.lang.czech";
    public final static String ITEM_SHORT_LANG_TURKISH                                 = "short.menu.item.lang.turkish";
    public final static String ITEM_SHORT_LANG_GEORGIAN                                = "short.menu.item.lang.georgian";
    public final static String ITEM_SHORT_LANG_AZERBAIJAN                              = "short.menu.item.lang.azerbaijan";
    public final static String ITEM_SHORT_LANG_ROMANIAN                                = "short.menu.item.lang.romanian";
    
    /**
     * Keys under the pin.about.frame prefix for a title, top and bottom text, and a video tutorial
     * entry.
     */
    public static final String PIN_ABOUT_FRAME_TITLE                                   = "pin.about.frame.title";
    public static final String PIN_ABOUT_FRAME_TOP_TEXT                                = "pin.about.frame.top.text";
    public static final String PIN_ABOUT_FRAME_BOTTOM_TEXT                             = "pin.about.frame.bottom.text";
    public static final String PIN_ABOUT_FRAME_VIDEO_TUTORIAL                          = "pin.about.frame.video.tutorial";
    
    /**
     * Heading key for the short language list, under the same short.menu.item prefix as the short
     * entries above.
     */
    public static final String ITEM_SHORT_LANGUAGES                                    = "short.menu.item.languages";
    
    /**
     * Field label keys for the login form: username, password, a what-is-it text and the two
     * secure-code labels.
     */
    public static final String LABEL_USERNAME                                          = "label.username";
    public static final String LABEL_PASSWORD                                          = "label.password";
    public static final String LABEL_WHAT_IS_IT                                        = "label.what.is.it";
    public static final String LABEL_USE_SECURE_CODE                                   = "label.use.secure.code";
    public static final String LABEL_SECURE_CODE                                       = "label.secure.code";
    /**
     * Key under rounded.border, followed by the platform environment key.
     */
    public static final String BORDER_AUTH                                             = "rounded.border.auth";
    public static final String PLATFORM_ENVIRONMENT                                    = "platform.environment";
    
    
    public static final String LABEL_RELOAD_CAPTCHA                                    = "label.reload.captcha";
    public static final String LABEL_VERSION                                           = "label.version";
    
    
    /**
     * Button text keys. Each value is button. followed by the constant's last word in lowercase,
     * so BUTTON_EXIT maps to button.exit.
     */
    public static final String BUTTON_LOGIN                                            = "button.login";
    public static final String BUTTON_CANCEL                                           = "button.cancel";
    public static final String BUTTON_RESET                                            = "button.reset";
    public static final String BUTTON_OK                                               = "button.ok";
    public static final String BUTTON_EXIT                                             = "button.exit";
    public static final String BUTTON_WAITING                                          = "button.waiting";
    
    /**
     * MessagesPanel sets this key on its rounded border through setTextKey to title the messages
     * area.
     */
    public static final String HEADER_MESSAGES                                         = "header.messages";
    /**
     * Keys for two radio choices, neither of which has a prefix segment.
     */
    public static final String JFOREX_RADIO                                            = "jforex.radio";
    public static final String CLASSIC_RADIO                                           = "classic.radio";
    
    public static final String REMEMBER_ME                                             = "remember.me";
    
    
    
    /**
     * Unlike its neighbours, this is a format pattern rather than a key: two %s placeholders
     * joined by a colon and a space. For example, String.format(MODULE_STATE, "Update", "done")
     * yields Update: done.
     */
    public static final String MODULE_STATE                                            = "%s: %s";
    
    /**
     * Update-cycle status keys under platform, covering checking, downloading, starting,
     * completing, cancelling and failing, plus compatibility and initialization failures.
     */
    public static final String CHECK_UPDATES                                           = "platform.checking.for.updates";
    public static final String CHECK_UPDATES_FAILD                                     = "platform.checking.has.failed";
    public static final String DOWNLOAD_UPDATES                                        = "platform.downloading.updates";
    public static final String DOWNLOAD_UPDATES_FAILED                                 = "platform.download.has.failed";
    public static final String NO_UPDATES                                              = "platform.no.updates.found";
    public static final String START_UPDATE                                            = "platform.updating.started";
    public static final String UPDATE_CANCELLED                                        = "platform.updating.cancelled";
    public static final String START_UPDATING                                          = "platform.starting.to.update";
    public static final String UPDATING_COMPLETED                                      = "platform.updating.completed";
    public static final String UNABLE_TO_UPDATE                                        = "platform.unable.to.update";
    public static final String UPDATE_FAILED                                           = "platform.update.failed";
    public static final String PLATFORM_IS_NOT_COMPATIBLE                              = "platform.is.not.compatible";
    public static final String CANNOT_INITIALIZE_PLATFORM                              = "platform.cannot.be.initialized";
    
    
    /**
     * Generic proceed key with no prefix; the single-instance key that follows lives under
     * platform.update.failed.
     */
    public static final String PROCEED                                                 = "proceed";
    public static final String SINGLE_INSTANCE_MESSAGE                                 = "platform.update.failed.due.other.instance";
    
    /**
     * Value register.new.demo; LOGIN_DIALOG_REGISTER_NEW_DEMO above holds
     * login.dialog.register.new.demo, so the two are separate entries.
     */
    public static final String REGISTER_NEW_DEMO                                       = "register.new.demo";
    
    /**
     * Keys for a cancelled authorization and for cancellation while it is in progress.
     */
    public static final String AUTHORIZATION_CANCELED                                  = "authorization.canceled";
    public static final String AUTHORIZATION_CANCEL_PROGRESS                           = "authorization.cancel.progress";
    
    public static final String VERSION_CANNOT_BE_VERIFIED                              = "version.cannot.be.verified";
    
    
    /**
     * Remember-me disclaimer keys, every one of them starting with disclaimer: the text, the
     * dialog title, the agree, not-agree and close buttons, a checkbox message and a message
     * header.
     */
    public static final String DISCLAIMER_REMEMBER_ME                                  = "disclaimer.remember.me";
    /**
     * This constant is named as a dialog header, but its value ends in window.title.
     */
    public static final String DISCLAIMER_DIALOG_HEADER                                = "disclaimer.remember.me.window.title";
    public static final String DISCLAIMER_BUTTON_AGREE                                 = "disclaimer.button.agree";
    public static final String DISCLAIMER_BUTTON_NOT_AGREE                             = "disclaimer.button.not.agree";
    public static final String DISCLAIMER_BUTTON_CLOSE                                 = "disclaimer.button.close";
    public static final String DISCLAIMER_CHECKBOX_MESSAGE                             = "disclaimer.checbox.message";
    public static final String DISCLAIMER_MESSAGE_HEADER                               = "disclaimer.message.header";
}
