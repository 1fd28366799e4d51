/*
 * STAND-IN for the trading platform. The launcher downloads this class in a jar from the stand-in
 * update site (stubs/start.sh), loads it in a child class loader (PlatformInitializer) and signs in
 * through it. It trades nothing: its sign-in checks the name and password against the accounts file
 * that the site publishes (stubs/accounts.properties), or the remember-me token it issued, its
 * captcha is a drawn random code, and after sign-in it records the login in the launcher's account
 * service, opens a plain window and, as the platform does, starts the background updater
 * (PlatformUpdaterFactory). It uses only what the launcher offers a platform.
 */
package com.dalralix.stubs.platform;

import com.dalralix.dmanager.PlatformUpdater;
import com.dalralix.dmanager.PlatformUpdaterFactory;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.WikiParametersBean;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.utils.DesktopApi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's main class: main creates the platform, getPlatformAuthorizationController hands
 * the launcher its sign-in side.
 */
public class StandInPlatform implements IPlatformAuthorizationController {

    private static final Logger LOGGER = LoggerFactory.getLogger(StandInPlatform.class);

    /** Published by the site beside the platform's JNLP files, one name=password line an account. */
    private static final String ACCOUNTS_FILE_NAME = "accounts.properties";
    /** Stands for the round trip to the sign-in server; the dialog's Cancel can stop it meanwhile. */
    private static final long SIGN_IN_MILLIS = 1500;
    private static final int CAPTCHA_DIGITS = 5;
    /** The sign-in server's answers; a text that is no localization key shows as it is. */
    private static final String AUTHORIZATION_FAILED = "Wrong user name or password";
    private static final String AUTHORIZATION_CANCELED = "Sign-in cancelled";
    /** The background update check starts a minute after sign-in and repeats every hour. */
    private static final long UPDATE_CHECK_DELAY = 60 * 1000;
    private static final long UPDATE_CHECK_INTERVAL = 60 * 60 * 1000;

    private static StandInPlatform platform;

    private final Random random = new SecureRandom();
    /** The code drawn under each captcha id; a code serves one sign-in. */
    private final Map<String, String> captchaCodes = new ConcurrentHashMap<>();
    private final Object signInLock = new Object();

    private volatile ILoginDialogController loginDialogController;
    private volatile PlatformEnvironment platformEnvironment;
    private volatile String standalonePlatformJNLPUrl;
    private volatile boolean signInRunning;
    private volatile boolean canceled;
    private volatile boolean canceling;

    /**
     * PlatformInitializer passes {"standalone_installation", "standalone_installation_version=..."}.
     */
    public static void main(String[] args) {
        LOGGER.info("Stand-in platform started: {}", Arrays.toString(args));
        platform = new StandInPlatform();
    }

    public static IPlatformAuthorizationController getPlatformAuthorizationController() {
        return platform;
    }

    /** Called by PlatformInitializationHelper through reflection. */
    public void setStandalonePlatformJNLPUrl(String jnlpUrl) {
        this.standalonePlatformJNLPUrl = jnlpUrl;
    }

    /** Read by PlatformInitializationHelper through reflection. */
    public String getStandalonePlatformJNLPUrl() {
        return standalonePlatformJNLPUrl;
    }

    @Override
    public void setLoginDialogController(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    /** The platform serves the environment the dialog asked for when it was started. */
    @Override
    public void initialize() {
        platformEnvironment = loginDialogController.getLoginDialogBean().getPlatformEnvironment();
        LOGGER.info("Stand-in platform initialized for {}, JNLP url={}", platformEnvironment, standalonePlatformJNLPUrl);
    }

    @Override
    public PlatformEnvironment getPlatformEnvironment() {
        return platformEnvironment;
    }

    /**
     * Draws a fresh random code and keys the image by a fresh captcha id, the one entry of the map.
     */
    @Override
    public Map<String, BufferedImage> getCaptcha() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CAPTCHA_DIGITS; i++) {
            code.append(random.nextInt(10));
        }
        String captchaId = UUID.randomUUID().toString();
        captchaCodes.put(captchaId, code.toString());

        Map<String, BufferedImage> captcha = new HashMap<>();
        captcha.put(captchaId, drawCode(code.toString()));
        return captcha;
    }

    private BufferedImage drawCode(String code) {
        BufferedImage image = new BufferedImage(CAPTCHA_DIGITS * 28 + 20, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(new Color(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
            graphics.drawString(code.substring(i, i + 1), 12 + i * 28, 30 + random.nextInt(12));
        }
        for (int i = 0; i < 4; i++) {
            graphics.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            graphics.drawLine(0, random.nextInt(image.getHeight()), image.getWidth(), random.nextInt(image.getHeight()));
        }
        graphics.dispose();
        return image;
    }

    /**
     * Returns at once: the sign-in runs on its own thread and answers through the dialog.
     */
    @Override
    public void connect() {
        synchronized (signInLock) {
            canceled = false;
            canceling = false;
            signInRunning = true;
        }
        new Thread(this::signIn, "Stand-in platform sign-in").start();
    }

    private void signIn() {
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            synchronized (signInLock) {
                long end = System.currentTimeMillis() + SIGN_IN_MILLIS;
                long left;
                while (!canceled && !canceling && (left = end - System.currentTimeMillis()) > 0) {
                    signInLock.wait(left);
                }
            }
            String loginName = loginDialogBean.getLoginName();
            String rememberMeToken = authorize(loginDialogBean);
            boolean accepted = rememberMeToken != null;

            // The dialog is answered outside the lock: its calls wait for the Swing thread, which
            // may itself be calling cancel().
            if (endSignIn()) {
                LOGGER.info("Sign-in of {} canceled", loginName);
                loginDialogController.addInfoMessage(AUTHORIZATION_CANCELED);
                loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
            } else if (!accepted) {
                LOGGER.info("Sign-in of {} refused", loginName);
                loginDialogController.addErrorMessage(AUTHORIZATION_FAILED);
                loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
            } else {
                LOGGER.info("{} signed in to {}", loginName, platformEnvironment);
                saveLogin(loginName, loginDialogBean.isRememberMe(), rememberMeToken);
                loginDialogController.setVisible(false);
                SwingUtilities.invokeLater(() -> openPlatformWindow(loginName));
                startPlatformUpdater();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            signInRunning = false;
        }
    }

    /**
     * Ends the running sign-in and tells whether a cancel came in meanwhile; if so, launching is
     * marked canceled.
     */
    private boolean endSignIn() {
        synchronized (signInLock) {
            signInRunning = false;
            if (canceled || canceling) {
                canceled = true;
                canceling = false;
                return true;
            }
            return false;
        }
    }

    /**
     * The name and password must match an account; for a remembered user, whose placeholder
     * password the dialog shows, the remember-me token kept in the launcher's account service must
     * be the one this account was issued. With the PIN chosen, the secure code must also match the
     * code drawn under the dialog's captcha id. Gives the account's remember-me token, or null when
     * the sign-in is refused; a file that cannot be read refuses.
     */
    private String authorize(LoginDialogBean loginDialogBean) {
        String loginName = loginDialogBean.getLoginName();
        if (loginName == null) {
            return null;
        }
        Properties accounts = new Properties();
        try (InputStream in = new URL(new URL(standalonePlatformJNLPUrl), ACCOUNTS_FILE_NAME).openStream()) {
            accounts.load(in);
        } catch (IOException e) {
            LOGGER.error("Cannot read the accounts: " + e.getMessage(), e);
            return null;
        }
        String password = accounts.getProperty(loginName);
        if (password == null) {
            return null;
        }
        String rememberMeToken = getRememberMeToken(loginName, password);
        boolean accepted = loginDialogBean.isFictivePassword()
                ? rememberMeToken.equals(getStoredRememberMeToken(loginName))
                : password.equals(loginDialogBean.getPassword());
        if (accepted && loginDialogBean.isPinSelected()) {
            String captchaId = loginDialogBean.getCaptchaId();
            String code = captchaId == null ? null : captchaCodes.remove(captchaId);
            accepted = code != null && code.equals(loginDialogBean.getSecureCode());
        }
        return accepted ? rememberMeToken : null;
    }

    /**
     * The token stands for the account's name and password, so it stops working when the password
     * changes.
     */
    private static String getRememberMeToken(String loginName, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((loginName + ":" + password).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getStoredRememberMeToken(String loginName) {
        IAccountService accountService = loginDialogController.getAccountService();
        UserBean userBean = accountService == null ? null : accountService.getUserBean(loginName, platformEnvironment.getEnvironment());
        return userBean == null ? null : userBean.getRememberMeToken();
    }

    /**
     * Records the sign-in in the launcher's account service, which the next start reads: with
     * remember-me the token is kept, without it the user's token is forgotten. A dialog without
     * an account service keeps no accounts.
     */
    private void saveLogin(String loginName, boolean rememberMe, String rememberMeToken) {
        IAccountService accountService = loginDialogController.getAccountService();
        if (accountService != null) {
            accountService.saveLogin(loginName, platformEnvironment, rememberMe, rememberMe ? rememberMeToken : null);
        }
    }

    private void openPlatformWindow(String loginName) {
        JFrame frame = new JFrame("Platform stand-in");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        String text = String.format("%s signed in to %s, platform version %s",
                loginName, platformEnvironment, System.getProperty("jnlp.client.version"));
        frame.add(new JLabel(text, SwingConstants.CENTER));
        frame.setSize(480, 160);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * The installed version comes from the JNLP properties that PlatformInitializer puts into the
     * system properties; a newer version on the site is then downloaded in the background.
     */
    private void startPlatformUpdater() {
        try {
            String currentPlatformVersion = System.getProperty("jnlp.client.version");
            PlatformUpdater platformUpdater = PlatformUpdaterFactory.createPlatformUpdater(standalonePlatformJNLPUrl,
                    currentPlatformVersion, UPDATE_CHECK_DELAY, UPDATE_CHECK_INTERVAL);
            platformUpdater.start();
        } catch (Exception e) {
            LOGGER.error("Cannot start the platform updater: " + e.getMessage(), e);
        }
    }

    /**
     * A running sign-in is marked canceling and stops at once, answering the dialog itself. With
     * none running, launching is marked canceled and the dialog, whose Cancel button disabled
     * itself, is made ready again here.
     */
    @Override
    public void cancel() {
        synchronized (signInLock) {
            if (signInRunning) {
                canceling = true;
                signInLock.notifyAll();
                return;
            }
            canceled = true;
        }
        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
    }

    /** Opens the help page in the browser rather than in a dialog of its own. */
    @Override
    public void showWiki(WikiParametersBean wikiParametersBean) {
        DesktopApi.browse(wikiParametersBean.getBaseUrl() + "/" + wikiParametersBean.getPartOfUrl(), true);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isCanceling() {
        return canceling;
    }

    @Override
    public void setCanceled(boolean canceled) {
        synchronized (signInLock) {
            this.canceled = canceled;
            signInLock.notifyAll();
        }
    }

    @Override
    public void setCanceling(boolean canceling) {
        synchronized (signInLock) {
            this.canceling = canceling;
            signInLock.notifyAll();
        }
    }
}
