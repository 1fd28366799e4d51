/*
 * Holds, as compile-time string constants, the relative resource names of icons used across the
 * UI, such as flags, toolbar, drawing, tree, table, title-bar, notification and status icons.
 * Every field of an interface is implicitly public, static and final, so callers read them as
 * IconNames.X or inherit them by implementing the interface. Each value is a path relative to some
 * icon root and includes the file extension, so one set of names covers both SVG and PNG files. No
 * methods are declared, and any loading is done by the code that receives these names.
 */
package com.dalralix.login.ui.components;

/**
 * Every value is a constant expression, so javac copies it into the class files of the callers
 * that use it. After changing a value, recompile each class that references it, or that class
 * keeps using the old name.
 */
public interface IconNames {

    /**
     * Shared folder and name prefix for flag icons. Each FLAG_ constant appends a suffix and
     * extension, so FLAG_AT becomes flags/menu_flag_at.svg. The concatenation is still a constant
     * expression, so flag names are copied into callers just like the rest.
     */
    String FLAG_PREFIX = "flags/menu_flag_";
    String FLAG_AR = FLAG_PREFIX + "ar.svg";
    String FLAG_AT = FLAG_PREFIX + "at.svg";
    String FLAG_AU = FLAG_PREFIX + "au.svg";
    String FLAG_AZ = FLAG_PREFIX + "az.svg";
    String FLAG_BE = FLAG_PREFIX + "be.svg";
    String FLAG_BG = FLAG_PREFIX + "bg.svg";
    String FLAG_CH = FLAG_PREFIX + "ch.svg";
    String FLAG_CN = FLAG_PREFIX + "cn.svg";
    String FLAG_CZ = FLAG_PREFIX + "cz.svg";
    String FLAG_DK = FLAG_PREFIX + "dk.svg";
    /**
     * FLAG_GB and FLAG_UK below name two separate files, gb.svg and uk.svg, so replacing one image
     * leaves the other unchanged.
     */
    String FLAG_GB = FLAG_PREFIX + "gb.svg";
    String FLAG_ES = FLAG_PREFIX + "es.svg";
    String FLAG_FA = FLAG_PREFIX + "fa.svg";
    String FLAG_FI = FLAG_PREFIX + "fi.svg";
    String FLAG_FR = FLAG_PREFIX + "fr.svg";
    String FLAG_KA = FLAG_PREFIX + "ka.svg";
    String FLAG_KO = FLAG_PREFIX + "ko.svg";
    String FLAG_DE = FLAG_PREFIX + "de.svg";
    String FLAG_HU = FLAG_PREFIX + "hu.svg";
    String FLAG_IT = FLAG_PREFIX + "it.svg";
    String FLAG_JP = FLAG_PREFIX + "jp.svg";
    String FLAG_NL = FLAG_PREFIX + "nl.svg";
    String FLAG_NO = FLAG_PREFIX + "no.svg";
    String FLAG_PL = FLAG_PREFIX + "pl.svg";
    String FLAG_PT = FLAG_PREFIX + "pt.svg";
    String FLAG_RO = FLAG_PREFIX + "ro.svg";
    String FLAG_RU = FLAG_PREFIX + "ru.svg";
    String FLAG_SE = FLAG_PREFIX + "se.svg";
    String FLAG_TR = FLAG_PREFIX + "tr.svg";
    String FLAG_UK = FLAG_PREFIX + "uk.svg";
    String FLAG_US = FLAG_PREFIX + "us.svg";
    String FLAG_MN = FLAG_PREFIX + "mn.svg";
    /**
     * Unlike the other flags, the suffix here is a word rather than a two-letter code, which gives
     * flags/menu_flag_europe.svg.
     */
    String FLAG_EU = FLAG_PREFIX + "europe.svg";

    /**
     * Names without a folder part sit directly under the icon root, unlike the flags/ and dds4/
     * entries.
     */
    String SPLITTER_HORIZONTAL = "splitter_horizontal.svg";
    String SPLITTER_VERTICAL = "splitter_vertical.svg";

    //DDS4 icons
    String ERROR = "dds4/error.png";
    String QUESTION = "dds4/question.png";
    String QUESTION_BIG = "dds4/question_big.png";
    String INFORMATION = "dds4/information.png";

    //various
    String DATE_CHOOSER = "date_chooser.svg";

    /**
     * Also under dds4 and distinct from TOOLBAR_COPY, which names toolbar_copy.svg at the root.
     */
    String COPY = "dds4/copy.png";

    String TRIANGLE_ARROW = "triangle_arrow.svg";
    String GC = "gc.svg";
    String BULL = "bull.svg";
    String BEAR = "bear.svg";

    //preferences
    String PREFERENCES_GENERAL = "preferences_general.png";
    String PREFERENCES_INSTRUMENTS = "preferences_instruments.png";
    String PREFERENCES_CHARTS = "preferences_charts.png";
    /**
     * The file is preferences_custom_period.png, not preferences_periods, so search for the string
     * rather than the constant name.
     */
    String PREFERENCES_PERIODS = "preferences_custom_period.png";
    String PREFERENCES_WORKSPACE = "preferences_workspace.png";
    String PREFERENCES_DISCLAIMER = "preferences_disclaimer.png";
    String PREFERENCES_ADVANCED = "preferences_advanced.png";
    String PREFERENCES_HOTKEY = "preferences_hotkey.svg";

    String TOOLBAR_ADD_INSTRUMENT = "toolbar_add_instrument.svg";
    String TOOLBAR_LINKAGE = "toolbar_linkage.svg";
    String TOOLBAR_BURGER = "toolbar_burger.svg";
    String TOOLBAR_OVERLAY = "toolbar_overlay.svg";
    String TOOLBAR_RELOAD = "toolbar_reload.svg";
    String TOOLBAR_UNLOCKED = "toolbar_unlocked.svg";
    String TOOLBAR_LOCKED = "toolbar_locked.svg";
    String TOOLBAR_PRICEMARKER = "toolbar_pricemarker.svg";
    String TOOLBAR_TIMEMARKER = "toolbar_timemarker.svg";

    //zoom tools
    String TOOLBAR_ZOOM_AREA = "toolbar_zoom_area.svg";
    String TOOLBAR_ZOOM_CUSTOM = "toolbar_zoom_custom.svg";
    String TOOLBAR_ZOOM_IN = "toolbar_zoom_in.svg";
    String TOOLBAR_ZOOM_OUT = "toolbar_zoom_out.svg";

    //drawings widget
    String TOOLBAR_CURSOR = "toolbar_cursor.svg";
    String TOOLBAR_DRAWINGS = "toolbar_drawings.svg";
    String TOOLBAR_PATTERN_DRAWINGS = "toolbar_pattern_drawings.svg";
    String TOOLBAR_FIBONACCI = "toolbar_fibonacci.svg";

    //widgets
    String TOOLBAR_OHLC_WIDGET = "toolbar_ohlc.svg";
    String TOOLBAR_PATTERNS_WIDGET = "toolbar_patterns.svg";
    String TOOLBAR_SHIFT_HORIZONTAL = "toolbar_shift_horizontal.svg";
    String TOOLBAR_TEMPLATES = "toolbar_templates.svg";
    String TOOLBAR_THEMES = "toolbar_themes.svg";
    String TOOLBAR_LAYERS = "toolbar_layers.svg";
    String TOOLBAR_INSTANT_ORDER = "toolbar_instant_order.svg";
    /**
     * The file names use the spelling favourites, while the constants use FAVORITES.
     * FAVORITES_FILLED follows the same file spelling and has no toolbar_ prefix.
     */
    String TOOLBAR_FAVORITES = "toolbar_favourites.svg";
    String FAVORITES_FILLED = "favourites_filled.svg";


    //indicators
    String INDICATORS = "indicators.svg";

    //scales
    String SCALE_ABS = "scale_abs.svg";
    String SCALE_PERCENT = "scale_percent.svg";
    String SCALE_FIXED_WIDTH = "scale_fixed_width.svg";
    String SCALE_PROPORTIONAL_WIDTH = "scale_proportional_width.svg";

    //subpanels
    String MAXIMIZE = "maximize.svg";
    String RESTORE = "restore.svg";
    /**
     * The subpanel move icons drop the subpanel prefix in their file names, giving move_up.svg and
     * move_down.svg.
     */
    String SUBPANEL_MOVE_UP = "move_up.svg";
    String SUBPANEL_MOVE_DOWN = "move_down.svg";

    //chart types
    String CHART_VIEW_AREA = "chart_view_area.svg";
    String CHART_VIEW_BAR = "chart_view_bar.svg";
    String CHART_VIEW_CANDLE = "chart_view_candle.svg";
    String CHART_VIEW_LINE = "chart_view_line.svg";
    String CHART_VIEW_PF = "chart_view_pf.svg";
    String CHART_VIEW_PF_BAR = "chart_view_pf_bar.svg";
    String CHART_VIEW_TABLE = "chart_view_table.svg";

    //text drawing
    String TOOLBAR_TEXT_BOLD = "toolbar_text_bold.svg";
    String TOOLBAR_TEXT_ITALIC = "toolbar_text_italic.svg";
    String TOOLBAR_TEXT_UNDERLINE = "toolbar_text_underline.svg";

    //drawings
    String DRAWING_ARROW_DOWN = "drawing_arrow_down.svg";
    String DRAWING_ARROW_UP = "drawing_arrow_up.svg";
    String DRAWING_ELLIPSE = "drawing_ellipse.svg";
    String DRAWING_LINE_HORIZONTAL = "drawing_line_horizontal.svg";
    String DRAWING_LINE_LONG = "drawing_line_long.svg";
    String DRAWING_LINE_PARALLEL = "drawing_line_parallel.svg";
    String DRAWING_LINE_PERCENT = "drawing_line_percent.svg";
    String DRAWING_LINE_POLY = "drawing_line_poly.svg";
    String DRAWING_PENCIL = "drawing_pencil.svg";
    String DRAWING_LINE_RAY = "drawing_line_ray.svg";
    String DRAWING_LINE_SHORT = "drawing_line_short.svg";
    String DRAWING_LINE_VERTICAL = "drawing_line_vertical.svg";
    String DRAWING_PERIODS = "drawing_periods.svg";
    String DRAWING_RECTANGLE = "drawing_rectangle.svg";
    String DRAWING_TEXT = "drawing_text.svg";
    String DRAWING_SCREEN_LABEL = "drawing_screen_label.svg";
    String DRAWING_TRIANGLE = "drawing_triangle.svg";

    //pattern drawings
    String DRAWING_CANDLESTICK = "drawing_candlestick.svg";
    String DRAWING_VOLUME_PROFILE = "drawing_volume_profile.svg";

    //fibo tools
    String DRAWING_FIBO = "drawing_fibo.svg";
    String DRAWING_FIBO_ANGLE = "drawing_fibo_angle.svg";
    String DRAWING_FIBO_PERIODS = "drawing_fibo_periods.svg";
    String DRAWING_FIBO_PITCHFORK = "drawing_fibo_pitchfork.svg";
    /**
     * These file names are spelled shiff, and the modified variant shortens it to mod_shiff, so a
     * search for schiff finds neither file.
     */
    String DRAWING_FIBO_PITCHFORK_SCHIFF = "drawing_fibo_pitchfork_shiff.svg";
    String DRAWING_FIBO_PITCHFORK_MODIFIED_SCHIFF = "drawing_fibo_pitchfork_mod_shiff.svg";
    String DRAWING_FIBO_FAN_LINES = "drawing_fibo_fan_lines.svg";
    String DRAWING_FIBO_ARCS = "drawing_fibo_arcs.svg";
    String DRAWING_FIBO_CIRCLES = "drawing_fibo_circles.svg";
    String DRAWING_FIBO_TIME_ZONES = "drawing_fibo_time_zones.svg";
    /**
     * The constant ends in PERCENT, but the file name ends in percentage.
     */
    String DRAWING_FIBO_TIME_ZONES_PERCENT = "drawing_fibo_time_zones_percentage.svg";
    String DRAWING_FIBO_EXPANSION = "drawing_fibo_expansion.svg";
    String DRAWING_FIBO_CHANNEL = "drawing_fibo_channel.svg";

    //pattern drawings
    String DRAWING_XABCD_PATTERN = "drawing_xabcd_pattern.svg";
    String DRAWING_ABCD_PATTERN = "drawing_abcd_pattern.svg";
    String DRAWING_HEAD_AND_SHOULDERS = "drawing_head_and_shoulders.svg";
    /**
     * The Elliott wave file names end with the wave labels written in capitals, for example
     * drawing_elliott_wave_12345.svg for the impulse wave. Those capitals are part of the name and
     * must be kept exactly.
     */
    String DRAWING_ELLIOTT_IMPULSE_WAVE = "drawing_elliott_wave_12345.svg";
    String DRAWING_ELLIOTT_TRIANGLE_WAVE = "drawing_elliott_wave_ABCDE.svg";
    String DRAWING_ELLIOTT_TRIPLE_COMBO_WAVE = "drawing_elliott_wave_WXYXZ.svg";
    String DRAWING_ELLIOTT_CORRECTION_WAVE = "drawing_elliott_wave_ABC.svg";
    String DRAWING_ELLIOTT_DOUBLE_COMBO_WAVE = "drawing_elliott_wave_WXY.svg";
    String DRAWING_TRIANGLE_PATTERN = "drawing_triangle_pattern.svg";

    //text editor
    String TOOLBAR_COPY = "toolbar_copy.svg";
    String TOOLBAR_OPEN = "toolbar_open.svg";
    String TOOLBAR_CLEAR = "toolbar_clear.svg";
    String TOOLBAR_CLEAR_ALL = "toolbar_clear_all.svg";
    String TOOLBAR_REMOVE = "toolbar_remove.svg";
    /**
     * TOOLBAR_PICK names picker.svg, without the toolbar_ prefix its neighbours use.
     */
    String TOOLBAR_PICK = "picker.svg";
    String TOOLBAR_PARAMETERS = "toolbar_parameters.svg";
    String TOOLBAR_REMOTE_LOG = "toolbar_remote_log.svg";
    String TOOLBAR_START = "toolbar_start.svg";
    String TOOLBAR_STOP = "toolbar_stop.svg";
    String TOOLBAR_STOP_ALL = "toolbar_stop_all.svg";
    String TOOLBAR_STRATEGY_TEST = "toolbar_strategy_test.svg";
    String TOOLBAR_TESTER_NEXT_TICK = "toolbar_tester_next_tick.svg";
    String TOOLBAR_PAUSE = "toolbar_pause.svg";
    String TOOLBAR_COMPILE = "toolbar_compile.svg";
    String TOOLBAR_REPLAY = "toolbar_replay.svg";
    String TOOLBAR_START_FROM = "toolbar_start_from.svg";
    String TOOLBAR_SAVE = "toolbar_save.svg";
    String TOOLBAR_SAVE_AS = "toolbar_save_as.svg";
    String TOOLBAR_EDITOR_FIND = "toolbar_editor_find.svg";
    String TOOLBAR_EDITOR_JAVADOC_HELP = "toolbar_editor_javadoc_help.svg";
    String TOOLBAR_EDITOR_NEW = "toolbar_editor_new.svg";
    String TOOLBAR_EDITOR_REPLACE = "toolbar_editor_replace.svg";
    String TOOLBAR_BACK = "toolbar_back.svg";
    String TOOLBAR_FORWARD = "toolbar_forward.svg";
    /**
     * The file name carries editor_ (toolbar_editor_organize_imports.svg) although the constant
     * name does not.
     */
    String TOOLBAR_ORGANIZE_IMPORTS = "toolbar_editor_organize_imports.svg";
    String TOOLBAR_UNDO = "toolbar_undo.svg";
    String TOOLBAR_REDO = "toolbar_redo.svg";

    //rationalized tree
    String FOLDER = "folder.svg";
    /**
     * Unlike its tree neighbours, this file name has no tree_ prefix and is indicators_binary.svg.
     */
    String INDICATORS_BINARY = "indicators_binary.svg";
    String TREE_STRATEGY_BINARY = "tree_strategy_binary.svg";
    String TREE_STRATEGY_SOURCE = "tree_strategy_source.svg";
    String TREE_CHART_TEMPLATE = "tree_chart_template.svg";

    /**
     * Active and inactive instruments use two separate files, so a caller picks one of the pair by
     * state.
     */
    String TREE_INSTRUMENT_ACTIVE = "tree_instrument_active.svg";
    String TREE_INSTRUMENT_INACTIVE = "tree_instrument_inactive.svg";

    String TREE_STRATEGY_STATE_WAIT = "tree_strategy_state_wait.svg";
    String TREE_STRATEGY_STATE_LOCAL = "tree_strategy_state_local.svg";
    String TREE_STRATEGY_STATE_REMOTE = "tree_strategy_state_remote.svg";

    // JForex Store
    String JSTORE_CONTENT = "jstore_content.svg";
    String JSTORE_DOWNLOAD = "jstore_download.svg";
    String JSTORE_EMPTY = "jstore_empty.svg";
    String JSTORE_FOLDER_ADD = "jstore_folder_add.svg";
    String JSTORE_FOLDER_EDIT = "jstore_folder_edit.svg";
    String JSTORE_FOLDER_REMOVE = "jstore_folder_remove.svg";
    String JSTORE_KEY = "jstore_key.svg";
    String JSTORE_KEY_ADD = "jstore_key_add.svg";
    String JSTORE_KEY_EDIT = "jstore_key_edit.svg";
    String JSTORE_KEY_HASH = "jstore_key_hash.svg";
    String JSTORE_KEY_REMOVE = "jstore_key_remove.svg";
    String JSTORE_LOCAL = "jstore_local.svg";
    String JSTORE_PERMISSION_PUBLIC = "jstore_permission_public.svg";
    String JSTORE_REMOTE = "jstore_remote.svg";
    String JSTORE_WORKSPACE = "jstore_workspace.svg";
    String JSTORE_VERSION = "jstore_version.svg";
    String JSTORE_VERSION_ADD = "jstore_version_add.svg";
    String JSTORE_VERSION_EDIT = "jstore_version_edit.svg";
    String JSTORE_VERSION_REMOVE = "jstore_version_remove.svg";

    //breadscrum
    String BREADSCRUMB_BACK = "breadscrumb_back.svg";
    String BREADSCRUMB_FORWARD = "breadscrumb_forward.svg";
    String BREADSCRUMB_LEFT = "breadscrumb_left.svg";
    String BREADSCRUMB_RIGHT = "breadscrumb_right.svg";

    //checkboxes
    String CHECKBOX_CHECKED = "checkbox_checked.svg";
    String CHECKBOX_UNCHECKED = "checkbox_unchecked.svg";
    /**
     * The constants say SELECTED and UNSELECTED, but the files are radio_checked.svg and
     * radio_unchecked.svg, matching the checkbox naming.
     */
    String RADIO_SELECTED = "radio_checked.svg";
    String RADIO_UNSELECTED = "radio_unchecked.svg";

    //reorder table
    String SC_UP = "sc_up.svg";
    String SC_DOWN = "sc_down.svg";
    String SC_LEFT = "sc_left.svg";
    String SC_RIGHT = "sc_right.svg";

    String FILTER = "filter.svg";
    String UP = "up.svg";
    String DOWN = "down.svg";
    String FLAT = "flat.svg";
    String HIDE = "hide.svg";
    String SHOW = "show.svg";
    String MINUS = "minus.svg";
    String PLUS = "plus.svg";
    String GROUP = "group.svg";
    String UNGROUP = "ungroup.svg";
    String MERGE = "merge.svg";
    String CONDITIONAL_CLOSE = "conditional_close.svg";

    String DROPDOWN = "dropdown.svg";
    String SPIN_DOWN = "spin_down.svg";
    String SPIN_UP = "spin_up.svg";

    //splitpane
    String SPLIT_DIVIDER_ARROW_RIGHT = "split_divider_arrow_right.svg";
    String SPLIT_DIVIDER_ARROW_LEFT = "split_divider_arrow_left.svg";
    String SPLIT_DIVIDER_ARROW_UP = "split_divider_arrow_up.svg";
    String SPLIT_DIVIDER_ARROW_DOWN = "split_divider_arrow_down.svg";

    String HYPERLINK = "hyperlink.svg";

    String EDIT = "edit.svg";

    //titles
    String TITLEBAR_CLOSE = "titlebar_close.svg";
    String TITLEBAR_UNDOCK = "titlebar_undock.svg";
    String TITLEBAR_MARKET_DEPTH = "titlebar_market_depth.svg";
    String TITLEBAR_CHART = "titlebar_chart.svg";
    String TITLEBAR_STRATEGY = "titlebar_strategy.svg";
    String TITLEBAR_VISUAL_STRATEGY = "titlebar_visual_strategy.svg";

    String SUPPORT_CHAT = "support_chat.svg";

    /**
     * ACCEPTED is a PNG while REJECTED next to it is an SVG, so the pair does not share a file
     * type.
     */
    String ACCEPTED = "accepted.png";
    String REJECTED = "rejected.svg";
    String ADD = "add.svg";

    String HEAT_MAP = "heat_map.svg";
    String PINNED = "pinned.svg";
    String IMPORTANCE = "importance.svg";
    String ADD_ALERT = "add_alert.svg";
    String SETTINGS = "settings.svg";

    //labels in chart
    String LABEL_ALERTER = "label_alert.png";
    String ORDER_BUY = "label_buy.png";
    String ORDER_SELL = "label_sell.png";

    String POSITION_REVERSE = "position_reverse.svg";
    String POSITION_DOUBLE = "position_double.svg";

    /**
     * These are the single-level pair. The prioritised set below adds one icon per direction for
     * each of three levels.
     */
    String SORTED = "column_sorted.svg";
    String SORTED_REVERSE = "column_sorted_reverse.svg";

    // sorted with priority
    String PRIMARY_SORTED = "column_primary_sorted.svg";
    String PRIMARY_SORTED_REVERSE = "column_primary_sorted_reverse.svg";
    String SECONDARY_SORTED = "column_secondary_sorted.svg";
    String SECONDARY_SORTED_REVERSE = "column_secondary_sorted_reverse.svg";
    String TERTIARY_SORTED = "column_tertiary_sorted.svg";
    String TERTIARY_SORTED_REVERSE = "column_tertiary_sorted_reverse.svg";

    // service panes
    String SOUNDS = "sounds.svg";
    String MUTE = "mute.svg";
    String ACCOUNT = "account.svg";
    String SWITCH = "switch.svg";
    String CALCULATOR = "calculator.svg";
    String ROUND_UP = "round_up.svg";
    String ROUND_DOWN = "round_down.svg";
    String SERVER = "server.svg";
    /**
     * CHART_FOLDER differs from the tree's FOLDER constant and names chart_folder.svg.
     */
    String CHART_FOLDER = "chart_folder.svg";
    String CHART_FOLDER_ADD = "chart_folder_add.svg";
    String BALANCE = "balance.svg";
    String PERCENTAGE = "percentage.svg";
    String EXPOSURE = "exposure.svg";
    String WARNING = "warning.svg";

    // instant operation status icons
    @Deprecated
    String INSTANT_UNAVAILABLE = "instant_unavailable.png";
    @Deprecated
    String INSTANT_RESTRICTED = "instant_restricted.png";
    @Deprecated
    String INSTANT_CLOSED = "instant_closed.png";
    @Deprecated
    String INSTANT_EXPIRED = "instant_expired.png";

    //notifications
    String NOTIFICATION_CLOSE = "notification_close.png";
    String NOTIFICATION_DISABLE = "notification_disable.png";
    String NOTIFICATION_ALERT = "notification_alert.png";
    String NOTIFICATION_MEGAPHONE = "notification_megaphone.png";
    String NOTIFICATION_NEGATIVE = "notification_negative.png";
    String NOTIFICATION_POSITIVE = "notification_positive.png";

    String SPREAD = "spread.svg";
    String CHANGE = "change.svg";

    // STATE ICONS
    String STATUS_MARKET_BREAK = "status_market_break.svg";
    String STATUS_RESTRICTED = "status_restricted.svg";
    String STATUS_TEMPORARY_UNAVAILABLE = "status_temporary_unavailable.svg";
}
