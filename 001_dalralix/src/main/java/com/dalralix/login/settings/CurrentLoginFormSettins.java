/*
 * Keeps the login dialog's choices between launcher runs in a properties file under the user's
 * home folder. loadProperties reads the file into a bean built from DefaultLoginFormSettins,
 * taking each key through a small typed reader that falls back to a default. getLoginDialogBean
 * gives that bean, or null when nothing was read. saveProperties reads the current file,
 * overwrites the keys it writes through put (which removes a key for a null value) and stores the
 * result. The proxy password passes through encodeSecret and decodeSecret, keyed by the operating
 * system's user.
 */
package com.dalralix.login.settings;

import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformMode;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.util.EncoderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The login form settings the user keeps between starts, in a properties file of the user's
 * ({@code ~/.dalralix/loginform.properties}): login name, environment, language, PIN and
 * remember-me choices, the auto-login flags, proxy, theme, zoom and heap size. The password is
 * never stored; the proxy password is kept encoded with {@link EncoderUtil}.
 */
public class CurrentLoginFormSettins {

    private static final Logger LOGGER = LoggerFactory.getLogger(CurrentLoginFormSettins.class);

    /**
     * AccountFactory puts accounts.xml in this same folder, beside the settings file.
     */
    private static final String SETTINGS_FOLDER_NAME = ".dalralix";
    private static final String SETTINGS_FILE_NAME = "loginform.properties";

    /**
     * If a key is renamed, a value saved under the old name is no longer read and falls back to
     * its default. The old entry stays in the file, because saves only rewrite the keys listed
     * here.
     */
    private static final String LOGIN_NAME = "login.name";
    private static final String PLATFORM_ENVIRONMENT = "platform.environment";
    private static final String BETA_PLATFORM_VERSION_SELECTED = "platform.beta.selected";
    private static final String PLATFORM_MODE = "platform.mode";
    private static final String PLATFORM_LANGUAGE = "platform.language";
    private static final String PIN_SELECTED = "pin.selected";
    private static final String REMEMBER_ME = "remember.me";
    private static final String AUTOLOGIN = "autologin";
    private static final String AUTOLOGIN_IGNORE = "autologin.ignore";
    private static final String FORCE_AUTOLOGIN = "autologin.force";
    private static final String SYSTEM_PROXY_DETECTING = "proxy.system.detecting";
    private static final String PROXY_HOST = "proxy.host";
    private static final String PROXY_PORT = "proxy.port";
    private static final String PROXY_USER_CREDENTIALS_USED = "proxy.credentials.used";
    private static final String PROXY_USER_NAME = "proxy.user.name";
    private static final String PROXY_PASSWORD = "proxy.password";
    private static final String PLATFORM_THEME = "platform.theme";
    private static final String PLATFORM_ZOOM = "platform.zoom";
    private static final String MAX_HEAP_SIZE = "heap.max.size";
    private static final String USE_SYSTEM_MAX_HEAP_SIZE = "heap.use.system";
    private static final String SHOW_JAVA_HEAP_SIZE = "heap.show";

    /**
     * Set only by loadProperties. It is null before the first load and after a load that found no
     * readable file.
     */
    private LoginDialogBean loginDialogBean;

    /**
     * The folder of the user's launcher files, read from {@code user.home} at each call.
     */
    public static Path getSettingsFolder() {
        // Example: with user.home /home/u the folder is /home/u/.dalralix.
        return Paths.get(System.getProperty("user.home"), SETTINGS_FOLDER_NAME);
    }

    /**
     * Reads the saved settings. Without a settings file, or when it cannot be read, the bean stays
     * null, so that the caller falls back to {@link DefaultLoginFormSettins}; a value the file lacks
     * or holds in an unknown form takes its default.
     */
    public void loadProperties() {
        // Cleared first, so a reload that finds no file does not leave the previous bean in place.
        loginDialogBean = null;
        Properties properties = readSettingsFile();
        if (properties == null) {
            return;
        }
        // Bean fields not set below keep the values DefaultLoginFormSettins gives them.
        // Environment, language, theme and zoom fall back explicitly to the default bean's values.
        DefaultLoginFormSettins defaults = new DefaultLoginFormSettins();
        LoginDialogBean bean = defaults.getLoginDialogBean();
        // Read with no default: a missing key sets the login name to null, as it does for the
        // proxy host, proxy user name and heap size below.
        bean.setLoginName(properties.getProperty(LOGIN_NAME));
        bean.setPlatformEnvironment(readEnum(properties, PLATFORM_ENVIRONMENT, PlatformEnvironment.class, bean.getPlatformEnvironment()));
        bean.setBetaPlatformVersionSelected(readBoolean(properties, BETA_PLATFORM_VERSION_SELECTED, false));
        // Unlike the other enums, a missing or unknown mode gives null instead of a default.
        bean.setPlatformMode(readEnum(properties, PLATFORM_MODE, PlatformMode.class, null));
        bean.setPlatformLanguage(readEnum(properties, PLATFORM_LANGUAGE, Language.class, bean.getPlatformLanguage()));
        bean.setPinSelected(readBoolean(properties, PIN_SELECTED, false));
        bean.setRememberMe(readBoolean(properties, REMEMBER_ME, false));
        bean.setAutologin(readBoolean(properties, AUTOLOGIN, false));
        bean.setAutoLoginIgnore(readBoolean(properties, AUTOLOGIN_IGNORE, false));
        bean.setForceAutologin(readBoolean(properties, FORCE_AUTOLOGIN, false));
        // System proxy detection, and the system heap size below, default to true when absent. The
        // other flags default to false.
        bean.setSystemProxyDetecting(readBoolean(properties, SYSTEM_PROXY_DETECTING, true));
        bean.setProxyHost(properties.getProperty(PROXY_HOST));
        // A port that does not parse is logged and read as null.
        bean.setProxyPort(readInteger(properties, PROXY_PORT));
        bean.setProxyUserCredentialsUsed(readBoolean(properties, PROXY_USER_CREDENTIALS_USED, false));
        bean.setProxyUserName(properties.getProperty(PROXY_USER_NAME));
        // Decoded here, so the bean holds the plain proxy password. A value that cannot be decoded
        // becomes null.
        bean.setProxyPassword(decodeSecret(properties.getProperty(PROXY_PASSWORD)));
        bean.setPlatformThemeValue(readEnum(properties, PLATFORM_THEME, PlatformThemeValue.class, defaults.getPlatformThemeValue()));
        bean.setPlatformZoomValue(readEnum(properties, PLATFORM_ZOOM, PlatformZoomValue.class, defaults.getPlatformZoomValue()));
        bean.setMaxHeapSize(properties.getProperty(MAX_HEAP_SIZE));
        bean.setUseSystemMaxHeapSize(readBoolean(properties, USE_SYSTEM_MAX_HEAP_SIZE, true));
        bean.setShowJavaHeapSize(readBoolean(properties, SHOW_JAVA_HEAP_SIZE, false));
        // Assigned only after every field is set, so a load that throws partway leaves the bean
        // null rather than partly filled.
        loginDialogBean = bean;
    }

    /**
     * The bean the last {@link #loadProperties()} read, null when there were no saved settings.
     */
    public LoginDialogBean getLoginDialogBean() {
        return loginDialogBean;
    }

    /**
     * Writes the bean's settings over the saved ones. A web start dialog takes its environment
     * from the JNLP that started it, so it leaves the stand-alone launcher's saved environment as
     * it is. Failures are logged.
     */
    public void saveProperties(LoginDialogBean loginDialogBean, LoginDialogMode loginDialogMode) {
        try {
            // The existing keys are read first, so keys this call does not write survive the save,
            // such as the environment in web start mode and keys this class does not know.
            Properties properties = readSettingsFile();
            if (properties == null) {
                // An absent or unreadable file gives an empty set of keys to start from.
                properties = new Properties();
            }
            put(properties, LOGIN_NAME, loginDialogBean.getLoginName());
            if (loginDialogMode != LoginDialogMode.WEB_START) {
                put(properties, PLATFORM_ENVIRONMENT, loginDialogBean.getPlatformEnvironment());
                put(properties, BETA_PLATFORM_VERSION_SELECTED, loginDialogBean.isBetaPlatformVersionSelected());
            }
            put(properties, PLATFORM_MODE, loginDialogBean.getPlatformMode());
            put(properties, PLATFORM_LANGUAGE, loginDialogBean.getPlatformLanguage());
            put(properties, PIN_SELECTED, loginDialogBean.isPinSelected());
            put(properties, REMEMBER_ME, loginDialogBean.isRememberMe());
            put(properties, AUTOLOGIN, loginDialogBean.isAutologin());
            put(properties, AUTOLOGIN_IGNORE, loginDialogBean.isAutoLoginIgnore());
            put(properties, FORCE_AUTOLOGIN, loginDialogBean.isForceAutologin());
            put(properties, SYSTEM_PROXY_DETECTING, loginDialogBean.isSystemProxyDetecting());
            put(properties, PROXY_HOST, loginDialogBean.getProxyHost());
            put(properties, PROXY_PORT, loginDialogBean.getProxyPort());
            put(properties, PROXY_USER_CREDENTIALS_USED, loginDialogBean.isProxyUserCredentialsUsed());
            put(properties, PROXY_USER_NAME, loginDialogBean.getProxyUserName());
            // A null or empty proxy password encodes to null, which put turns into removing the
            // key.
            put(properties, PROXY_PASSWORD, encodeSecret(loginDialogBean.getProxyPassword()));
            // Enum names, not toString(): the theme's toString() is its translated text.
            put(properties, PLATFORM_THEME, loginDialogBean.getPlatformThemeValue());
            put(properties, PLATFORM_ZOOM, loginDialogBean.getPlatformZoomValue());
            put(properties, MAX_HEAP_SIZE, loginDialogBean.getMaxHeapSize());
            put(properties, USE_SYSTEM_MAX_HEAP_SIZE, loginDialogBean.isUseSystemMaxHeapSize());
            put(properties, SHOW_JAVA_HEAP_SIZE, loginDialogBean.isShowJavaHeapSize());

            Path settingsFolder = getSettingsFolder();
            // Created before writing, because newOutputStream does not create missing parent
            // folders.
            Files.createDirectories(settingsFolder);
            try (OutputStream out = Files.newOutputStream(settingsFolder.resolve(SETTINGS_FILE_NAME))) {
                // newOutputStream truncates the old file, and store writes the header comment and
                // a timestamp line followed by the escaped entries.
                properties.store(out, "Login form settings");
            }
        } catch (Exception e) {
            LOGGER.error("Cannot save the login form settings.");
            LOGGER.error(e.getMessage(), e);
        }
    }

    private static Properties readSettingsFile() {
        Path settingsFile = getSettingsFolder().resolve(SETTINGS_FILE_NAME);
        // Only a regular file counts, so a folder of that name is treated as no saved settings.
        if (!Files.isRegularFile(settingsFile)) {
            LOGGER.debug("There are no saved login form settings: {}", settingsFile);
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(settingsFile)) {
            // The InputStream form of load reads ISO-8859-1 with escapes, which matches what store
            // writes.
            properties.load(in);
            return properties;
        } catch (IOException e) {
            LOGGER.error("Cannot read the login form settings: " + settingsFile);
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A null value removes the key, so a cleared field does not come back from an older save.
     */
    private static void put(Properties properties, String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else if (value instanceof Enum) {
            // Enums are stored by name(), so readEnum's Enum.valueOf reads them back. Other values
            // use toString: true gives "true", and port 8080 gives "8080".
            properties.setProperty(key, ((Enum<?>) value).name());
        } else {
            properties.setProperty(key, value.toString());
        }
    }

    private static boolean readBoolean(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // parseBoolean is true only for "true" in any case, so " TRUE " reads true, while "yes"
        // reads false, not the default. The default applies only to a missing key.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static Integer readInteger(Properties properties, String key) {
        String value = properties.getProperty(key);
        try {
            // Example: " 3128 " gives 3128, while "31a", or a number beyond the int range, is
            // logged and gives null.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            LOGGER.error("Invalid value of the setting {}: {}", key, value);
            return null;
        }
    }

    private static <E extends Enum<E>> E readEnum(Properties properties, String key, Class<E> enumType, E defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimmed but case-sensitive: a name in another case counts as unknown and takes the
            // default.
            return Enum.valueOf(enumType, value.trim());
        } catch (IllegalArgumentException e) {
            LOGGER.error("Invalid value of the setting {}: {}, the default {} is used.", key, value, defaultValue);
            return defaultValue;
        }
    }

    private static String encodeSecret(String secret) {
        // Nothing is stored for an empty secret, so it reads back as null, not as an empty string.
        return secret == null || secret.isEmpty() ? null : EncoderUtil.encode(secret, getSecretKey());
    }

    private static String decodeSecret(String encodedSecret) {
        if (encodedSecret == null) {
            return null;
        }
        try {
            // A secret saved under another system user's name meets a different key here. Any
            // exception drops the secret to null.
            return EncoderUtil.decode(encodedSecret, getSecretKey());
        } catch (Exception e) {
            LOGGER.error("Cannot decode a saved secret, it is dropped.");
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A key of the operating system's user, so that the file alone does not give the secret away.
     */
    private static String getSecretKey() {
        String user = System.getProperty("user.name", "");
        try {
            // The key is the SHA-256 of the system user name as 64 lowercase hex characters.
            // Unlike the account token key, it holds no environment or user name, so one key
            // serves the whole file.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(user.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected. It is rethrown
            // unchecked rather than returning some key.
            throw new IllegalStateException(e);
        }
    }
}
