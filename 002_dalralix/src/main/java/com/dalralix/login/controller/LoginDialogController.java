/*
 * Drives a Swing login dialog: it pushes data into registered panels, reads user input back into
 * one shared LoginDialogBean, saves settings, and rewires the OK button for each dialog state.
 * Nearly every public method wraps its work in an AWTThreadExecutor; where a value must be
 * returned, the blocking executeAndWait form is used and the result is handed out through a
 * Container or atomic holder. The panels and the window are injected through setters and must all
 * be registered before any UI method runs, because the invoke bodies dereference them without null
 * checks. The captcha flow runs captchaObtainingBefore, then setCaptcha, then
 * captchaObtainingAfter or captchaObtainingFailed. That flow toggles captchaReceivingInProgress,
 * the cursor and the progress bar, and restarts the 15-second pinTimer. setLoginDialogState first
 * strips every listener this class attaches to the OK button and then attaches only the one that
 * fits the new state.
 */
package com.dalralix.login.controller;

import com.dalralix.login.handlers.TimerEventHandler;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.Users;
import com.dalralix.login.service.account.factory.AccountFactory;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.settings.CurrentLoginFormSettins;
import com.dalralix.login.ui.AdvancedSettingsLinkPanel;
import com.dalralix.login.ui.ButtonsPanel;
import com.dalralix.login.ui.CaptchaImagePanel;
import com.dalralix.login.ui.FooterPanel;
import com.dalralix.login.ui.HeaderImagePanel;
import com.dalralix.login.ui.ILoginDialogMessage;
import com.dalralix.login.ui.IProgressComponent;
import com.dalralix.login.ui.LeftPanel;
import com.dalralix.login.ui.LoginPanel;
import com.dalralix.login.ui.NewMessagesPanel;
import com.dalralix.login.ui.PopupMessage;
import com.dalralix.login.ui.ProgressBarPanel;
import com.dalralix.login.ui.UserInputPanel;
import com.dalralix.login.ui.advancedsettings.AdvancedSettingsDialogNew;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.helper.AWTThreadExecutor;
import com.dalralix.login.ui.helper.CaptchaObtainer;
import com.dalralix.login.util.RememberMeMigrationHelper;
import com.dalralix.login.utils.JNLPObject;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds references to the dialog's panels and works as the bridge between them and the platform
 * code that calls the ILoginDialogController methods. Calling a UI method before
 * setUserInputPanel, setButtonsPanel, setFooterPanel, setProgressBarPanel, setLoginPanel or
 * setWindow has been called ends in a NullPointerException inside the executor.
 */
public class LoginDialogController extends LoginDialogControllerAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginDialogController.class);
	public static final String SNAPSHOT_VERSION = "99.99.99";
	private ILoginDialogMessage loginDialogMessage;
	private UserInputPanel userInputPanel;
	private ProgressBarPanel progressBarPanel;
	private NewMessagesPanel messagesPanel;
	private HeaderImagePanel headerImagePanel;
	private FooterPanel footerPanel;
	private ButtonsPanel buttonsPanel;
	private CaptchaImagePanel captchaImagePanel;
	private LoginPanel loginPanel;
	private LeftPanel leftPanel;
	private AdvancedSettingsLinkPanel advancedSettingsLinkPanel;
	private Window window;
	/**
	 * These three keys are passed to okButton.setText in setLoginDialogState, one for each role
	 * the single OK button can take: cancel, login, or retry update.
	 */
	private final String cancelButtonTranslationKey = "button.cancel";
	private final String loginButtonTranslationKey = "button.login";
	private final String retryUpdateButtonTranslationKey = "login.dialog.retry.update";
	/**
	 * Fires timerEventHandler every 15000 ms while running. setCaptcha starts it;
	 * resetTimerAndProgressBar and stopCaptchaExpirationTimer stop it.
	 */
	private Timer pinTimer;
	private volatile boolean showCaptchaAutomatically = false;
	/**
	 * Set to true in captchaObtainingBefore and back to false in captchaObtainingAfter or
	 * captchaObtainingFailed. While it is true, hideCaptcha and obtainCaptcha return at once and
	 * the panels show the wait cursor.
	 */
	private volatile boolean captchaReceivingInProgress = false;
	private volatile IPlatformAuthorizationController platformAuthorizationController;
	private volatile ActionListener platformUpdateActionListener;
	/**
	 * Attached to the OK button in the AUTHORIZATION_READY state, and also called directly by
	 * authActionListener.
	 */
	private volatile ActionListener platformAuthorizationActionListener;
	private volatile ActionListener platformUpdateCancelActionListener;
	private volatile ActionListener platformAuthorizationCancelListener;
	private volatile ActionListener saveSettingsActionListener;
	/**
	 * Combines saving and authorization. It is the listener that
	 * getPlatformAuthorizationActionListener hands out, and it is never attached to the OK button
	 * here.
	 */
	private volatile ActionListener authActionListener;
	/**
	 * Holds the single window listener installed by setDialogWindowListener, so that the next call
	 * can remove it again.
	 */
	private volatile WindowAdapter windowListener;
	private volatile ICaptchaLifeCycleListener captchaLifeCycleListener;
	private volatile PlatformExecuteCommandBean platformExecuteCommandBean;
	private TimerEventHandler timerEventHandler;
	/**
	 * Holds strong references. firePlatformEnvironmentSelected calls them on the caller's thread,
	 * in the order they were added.
	 */
	private List<IPlatformEnvironmentListener> platformEnvironmentListeners = new ArrayList<IPlatformEnvironmentListener>();
	/**
	 * Holds weak references, so a listener stays registered only while something else keeps it
	 * reachable; cleared entries are pruned in firePlatformLanguageSelected.
	 */
	private final List<WeakReference<IPlatformLanguageListener>> platformLanguageListeners = new LinkedList<WeakReference<IPlatformLanguageListener>>();
	private LoginDialogMode loginDialogMode = LoginDialogMode.STAND_ALONE;
	/**
	 * The working settings object. getLoginDialogBean overwrites its input fields from the panel,
	 * while proxy and autologin fields are changed only by their own setters.
	 */
	private LoginDialogBean loginDialogBean = new LoginDialogBean();
	/**
	 * Set only around the advanced settings dialog's setVisible call in showAdvancedSettinsDialog,
	 * so that a nested request does not show a second dialog.
	 */
	private boolean advancedSettingsDialogIsVisible = false;
	private boolean firstUpdateOccured = false;
	/**
	 * The state most recently applied by setLoginDialogState; nothing in this file reads it back
	 * except that method.
	 */
	private ILoginDialogController.LoginDialogState loginDialogState;
	/**
	 * title and platformVersion are joined by updateTitle into the frame title; both are
	 * normalised from null to "".
	 */
	private String title = "";
	private String platformVersion = "";
	private volatile IResourcesProvider resourcesProvider;
	private volatile List<Language> platformLanguages;
	private volatile String localLogDirectory =null;

	private volatile boolean captchaHaveReloadAndCancelButtons = false;
	private IAccountService accountService;
	private String platformName;

	/**
	 * Maps each environment to its JNLP descriptor; getPlatformName(env) reads the platform name
	 * from it. It stays null until setJnlpObjects is called.
	 */
	private Map<PlatformEnvironment, JNLPObject> jnlpObjects;

	private String standAloneVersion = "unknown";

	public LoginDialogController() {
		// The handler receives this controller, and the timer below forwards its ticks to the
		// handler.
		timerEventHandler = new TimerEventHandler(this);
		// A Swing Timer repeats by default, so the handler runs every 15 seconds until the timer
		// is stopped.
		pinTimer = new Timer(15000, timerEventHandler) {

			private static final long serialVersionUID = 1L;

			@Override
			public void start() {
				// Updating the caption right after starting means the progress bar shows text at
				// once instead of only after the first 15-second tick.
				super.start();
				timerEventHandler.updateProgressBarCaption();
			}
		};

		// Reads the panel into the bean and persists it. Any exception is logged, so a failed save
		// does not stop the authorization that runs after it in authActionListener.
		saveSettingsActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					LoginDialogBean loginDialogBean = getLoginDialogBean();
					saveSettings(loginDialogBean);
				} catch (Exception e1) {
					LOGGER.error(e1.getMessage(), e1);
				}

			}
		};

		authActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Settings are saved before authorization starts, so the stored form matches what
				// was submitted. platformAuthorizationActionListener must already be set when this
				// listener fires.
				saveSettingsActionListener.actionPerformed(e);
				platformAuthorizationActionListener.actionPerformed(e);
			}
		};

		try {
			// If creation fails, accountService stays null; isRememberMeSupported then catches the
			// resulting error and returns false.
			accountService = AccountFactory.createAccountServiceBasedOnLocalXMLStorage(this);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	@Override
	public void setResourcesProvider(IResourcesProvider resourcesProvider) {
		this.resourcesProvider = resourcesProvider;
	}

	@Override
	public IResourcesProvider getResourcesProvider() {
		return resourcesProvider;
	}

	public void setLoginDialogMessagesImpl(ILoginDialogMessage loginDialogMessage) {
		this.loginDialogMessage = loginDialogMessage;
	}

	public void setWindow(Window window) {
		this.window = window;
	}

	public void setUserInputPanel(UserInputPanel userInputPanel) {
		this.userInputPanel = userInputPanel;
	}

	public void setProgressBarPanel(ProgressBarPanel progressBarPanel) {
		this.progressBarPanel = progressBarPanel;
	}

	public void setMessagesPanel(NewMessagesPanel messagesPanel) {
		this.messagesPanel = messagesPanel;
	}

	public void setFooterPanel(FooterPanel footerPanel) {
		this.footerPanel = footerPanel;
	}

	public void setHeaderImagePanel(HeaderImagePanel headerImagePanel) {
		this.headerImagePanel = headerImagePanel;
	}

	public void setButtonsPanel(ButtonsPanel buttonsPanel) {
		this.buttonsPanel = buttonsPanel;
	}

	public void setLoginPanel(LoginPanel loginPanel) {
		this.loginPanel = loginPanel;
	}

	/** The two-pane layout's left side registers itself here. */
	public void setLeftPanel(LeftPanel leftPanel) {
		this.leftPanel = leftPanel;
	}

	public void setAdvancedSettingsLinkPanel(AdvancedSettingsLinkPanel advancedSettingsLinkPanel) {
		this.advancedSettingsLinkPanel = advancedSettingsLinkPanel;
	}

	public void setCaptchaImagePanel(CaptchaImagePanel captchaImagePanel) {
		this.captchaImagePanel = captchaImagePanel;
	}

	@Override
	public boolean captchaHaveReloadAndCancelButtons() {
		return captchaHaveReloadAndCancelButtons;
	}

	@Override
	public void setCaptchaHaveReloadAndCancelButtons(boolean captchaHaveReloadAndCancelButtons) {
		this.captchaHaveReloadAndCancelButtons = captchaHaveReloadAndCancelButtons;
	}

	/**
	 * 
	 * Implements ILoginDialogController.
	 *        
	 */

	@Override
	public void setVisible(final boolean visible) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// window must have been registered through setWindow before this is called.
				window.setVisible(visible);
			}
		}.execute();
	}

	@Override
	public void addMessage(final String message) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Sends the text to the same info channel as addInfoMessage(String).
				loginDialogMessage.addInfoMessage(message);
			}
		}.execute();
	}

	@Override
	public void addInfoMessage(final String message) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogMessage.addInfoMessage(message);
			}
		}.execute();
	}

	@Override
	public void clearMessages() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogMessage.clear();
			}
		}.execute();
	}

	@Override
	public void showAdvancedSettinsDialog() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				
				// A new dialog is built on every call and laid out for the current language.
				// ComponentOrientation.getOrientation returns right-to-left for locales written
				// that way.
				AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(LoginDialogController.this);
				Language currentLanguage = LocalizationManager.getCurrentLanguage();
				ComponentOrientation componentOrientation = ComponentOrientation.getOrientation(currentLanguage.getLocale());
				dialog.applyComponentOrientation(componentOrientation);	
				dialog.setLocationRelativeTo(LoginDialogController.this.window);
				// While the flag is true, a further request still builds a dialog but never shows
				// it. The flag is cleared only after setVisible(true) returns.
				if (!advancedSettingsDialogIsVisible) {
					advancedSettingsDialogIsVisible = true;
					dialog.setVisible(true);
					advancedSettingsDialogIsVisible = false;
				}
			}
		}.execute();
	}
	@Override
	public void addErrorMessage(final String message) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogMessage.addErrorMessage(message);
			}
		}.execute();
	}

	@Override
	public void addInfoMessage(final String message, final Object[] messageParameters) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogMessage.addInfoMessage(message, messageParameters);
			}
		}.execute();
	}

	@Override
	public void addErrorMessage(final String message, final Object[] messageParameters) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogMessage.addErrorMessage(message, messageParameters);
			}
		}.execute();
	}

	@Override
	public LoginDialogBean loadAndGetSettings() {
		// Stays empty when loading throws, so the method then returns null.
		final Container<LoginDialogBean> container = new Container<LoginDialogBean>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
					currentLoginFormSettins.loadProperties();
					LoginDialogBean loginDialogBean = currentLoginFormSettins.getLoginDialogBean();
					container.set(loginDialogBean);
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
		// Read right after executeAndWait, once invoke has stored the loaded bean.
		return container.get();
	}

	@Override
	public void saveSettings() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Refreshes the bean from the panel first, so the saved file reflects what the
				// user has typed, together with the current dialog mode.
				LoginDialogBean loginDialogBean = getLoginDialogBean();
				CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
				currentLoginFormSettins.saveProperties(loginDialogBean, getLoginDialogMode());
			}
		}.executeAndWait();
	}

	@Override
	public void saveSettings(final LoginDialogBean loginDialogBean) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Saves the given bean exactly as passed; the panel is not read.
				CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
				currentLoginFormSettins.saveProperties(loginDialogBean, getLoginDialogMode());
			}
		}.executeAndWait();
	}

	@Override
	public void saveProxySettings(final Integer proxyPort, final String proxyHost, final boolean systemProxyDetecting) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					// The proxy fields are set before saveSettings(), which re-reads only the
					// input fields from the panel, so these proxy values survive into the saved
					// file.
					loginDialogBean.setProxyHost(proxyHost);
					loginDialogBean.setProxyPort(proxyPort);
					loginDialogBean.setSystemProxyDetecting(systemProxyDetecting);
					saveSettings();
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
	}

	@Override
	public void deleteProxySettings() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					// Only host and port are cleared; the system-proxy-detection flag keeps its
					// value.
					loginDialogBean.setProxyHost(null);
					loginDialogBean.setProxyPort(null);
					saveSettings();
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
	}

	@Override
	public void setPlatformVersion(final String platformVersion) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {

				// The version goes into both the field used for the title and the bean, then the
				// frame title is rebuilt.
				LoginDialogController.this.platformVersion = platformVersion;
				loginDialogBean.setPlatformVersion(platformVersion);
				updateTitle();
			}
		}.execute();
	}

	@Override
	public void setLoginDialogMode(final LoginDialogMode loginDialogMode) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// The mode change runs asynchronously; getLoginDialogMode waits and therefore sees
				// it once the queued task has run.
				LoginDialogController.this.loginDialogMode = loginDialogMode;
			}
		}.execute();
	}

	@Override
	public boolean isProxySettingsExist() {
		final AtomicBoolean value = new AtomicBoolean();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Proxy settings count only when both host and port are present. A host of "  "
				// trims to "" and gives false; host "proxy" with port 8080 gives true. A null bean
				// logs an error and returns the AtomicBoolean's default, false.
				if (loginDialogBean != null) {
					String proxyHost = loginDialogBean.getProxyHost();
					Integer proxyPort = loginDialogBean.getProxyPort();
					if (proxyHost != null) {
						proxyHost = proxyHost.trim();
					}
					if (proxyHost == null || proxyHost.isEmpty() || proxyPort == null) {
						value.set(false);
					} else {
						value.set(true);
					}
				} else {
					LOGGER.error("The loginDialogBean is null.");
				}
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public LoginDialogMode getLoginDialogMode() {
		final Container<LoginDialogMode> container = new Container<LoginDialogMode>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					container.set(loginDialogMode);
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
		return container.get();
	}

	@Override
	public boolean isStandAloneDialogMode() {
		final Container<Boolean> container = new Container<Boolean>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					// The nested getLoginDialogMode call blocks on its own executeAndWait while
					// this invoke is running.
					LoginDialogMode loginDialogMode = getLoginDialogMode();
					boolean isStandAlone = false;
					if (loginDialogMode == LoginDialogMode.STAND_ALONE) {
						isStandAlone = true;
					}
					container.set(isStandAlone);
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
		return container.get();
	}

	@Override
	public void setPlatformVersions(final Map<PlatformEnvironment, String> platformVersions) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					Set<Map.Entry<PlatformEnvironment, String>> entrySet = platformVersions.entrySet();
					for (Map.Entry<PlatformEnvironment, String> entry : entrySet) {
						// Each version is stored on its PlatformEnvironment key through
						// setPlatformVersion.
						entry.getKey().setPlatformVersion(entry.getValue());
						// Inside the loop, the title version is taken again from the environment
						// currently selected in the bean after each entry. The final title
						// therefore shows that environment's version, whatever order the map
						// gives.
						LoginDialogBean loginDialogBean = getLoginDialogBean();
						PlatformEnvironment currentPlatformEnvironment = loginDialogBean.getPlatformEnvironment();
						if (currentPlatformEnvironment != null) {
							LoginDialogController.this.setPlatformVersion(currentPlatformEnvironment.getVersion());
						} else {
							LOGGER.error("Cannot set the current platform version.");
						}
					}
					// Version radio buttons exist only in stand-alone mode when the mode reports
					// demo/demo-beta or live/live-beta pairs, so their labels are refreshed only
					// then.
					if (loginDialogMode == LoginDialogMode.STAND_ALONE && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
						userInputPanel.setPlatformVersionInRadiobuttons();
					}
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.execute();
	}

	@Override
	public void setSchemaName(final String schemaName) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setSchemaName(schemaName);
			}
		}.execute();
	}

	@Override
	public void setPlatformMode(final PlatformMode platformMode) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				footerPanel.setPlatformMode(platformMode);
			}
		}.execute();
	}

	@Override
	public void restoreCaptchaProgressBar() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Restores the countdown position kept by timerEventHandler; without a ticked PIN
				// checkbox only an error is logged.
				if (isPinSelected()) {
					int currentValue = timerEventHandler.getCurrentCaptchaTime();
					progressBarPanel.getProgressBar().setValue(currentValue);
				} else {
					LOGGER.error("Cannot show the captcha progress bar, the PIN is not selected.");
				}
			}
		}.execute();
	}

	@Override
	public void hideCaptcha() {
		// While a captcha request is in flight, the captcha panel is left in place; otherwise the
		// fetch would finish into a hidden panel.
		if (isCaptchaReceivingInProgress()) {
			return;
		}
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Acts only on a visible captcha: it hides the captcha components, repacks the
				// window to the smaller size, and stops the countdown.
				if (userInputPanel.isCaptchaVisible()) {
					userInputPanel.hideCaptchaComponents();
					window.revalidate();
					window.repaint();
					window.pack();
					resetTimerAndProgressBar();
				}
			}
		}.execute();
	}

	@Override
	public void captchaObtainingBefore() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// The flag is set before updateLoginPanelCursor, which reads it to choose the wait
				// cursor. The progress bar is then reset and switched to indeterminate while the
				// image loads.
				captchaReceivingInProgress = true;
				updateLoginPanelCursor();
				userInputPanel.captchaObtainingStarted();
				resetTimerAndProgressBar();
				setProgressBarIndeterminate(true);
			}
		}.execute();
	}

	@Override
	public void obtainCaptcha() {
		// Ignores repeated requests while one is in flight.
		if (isCaptchaReceivingInProgress()) {
			return;
		}
		// A new obtainer is built for each request from the current authorization controller and
		// captcha life-cycle listener, so both should be set before the first request.
		CaptchaObtainer captchaObtainer = new CaptchaObtainer(platformAuthorizationController, this, captchaLifeCycleListener);
		captchaObtainer.obtain();
	}

	@Override
	public void setCaptcha(final Map<String, BufferedImage> captcha) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				addInfoMessage("");
				IProgressComponent progressBarComp = progressBarPanel.getProgressBar();
				// The progress bar is given the PIN timeout as maximum for the captcha countdown. Other code
				// can change the maximum again through setProgressBarMaximumValue.
				progressBarComp.setMaximum(TimerEventHandler.PIN_TIMEOUT);
				userInputPanel.setCaptcha(captcha);
				// Stopping before starting makes each new captcha restart the 15-second tick
				// schedule. The handler's counter is then reset, so the countdown begins from
				// zero.
				if (pinTimer.isRunning()) {
					pinTimer.stop();
				}
				pinTimer.start();
				timerEventHandler.resetCurrentCaptchaTime();
			}
		}.execute();
	}

	@Override
	public void captchaObtainingAfter() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {

				// Clearing the flag first lets updateLoginPanelCursor restore the default cursor.
				captchaReceivingInProgress = false;
				updateLoginPanelCursor();
				setProgressBarIndeterminate(false);
				userInputPanel.captchaObtainingFinished();
				window.revalidate();
				window.repaint();
				window.pack();

				// set focus
				LoginDialogBean loginDialogBean = getLoginDialogBean();

				String loginName = loginDialogBean.getLoginName();
				String password = loginDialogBean.getPassword();

				String secureCode = loginDialogBean.getSecureCode();
				// Focus goes to the first field still missing. With an empty login, focus goes to
				// the login field. With a login but no password and no stored password, focus goes
				// to the password field. Otherwise focus goes to the secure code field when it is
				// empty.
				if (loginName == null || loginName.isEmpty()) {
					setFocus(LoginDialogComponents.LOGIN_FIELD);
					return;
				} else if (password == null || password.isEmpty()) {
					if (userInputPanel.isFictivePassword()) {// a stored password stands in for the typed one
						// This empty branch falls through to the secure code check, because a
						// stored password counts as a filled password.
						;
					} else {
						setFocus(LoginDialogComponents.PASSWORD_FIELD);
						return;
					}
				}
				if (secureCode == null || secureCode.isEmpty()) {
					setFocus(LoginDialogComponents.SECURE_CODE_FIELD);
				}
			}
		}.execute();
	}

	@Override
	public void captchaObtainingFailed() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// The captcha state is unwound the same way as in captchaObtainingAfter, but no
				// focus is set, and the window is only repacked without revalidation.
				addErrorMessage("platform.captcha.cannot.be.received.");
				captchaReceivingInProgress = false;
				updateLoginPanelCursor();
				setProgressBarIndeterminate(false);
				userInputPanel.captchaObtainingFailed();
				window.pack();
			}
		}.execute();
	}

	@Override
	public void setProgressBarCaption(final String caption) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setString(caption);
			}
		}.execute();
	}

	@Override
	public void setProgressBarValue(final int position) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setValue(position);
			}
		}.execute();
	}

	@Override
	public void setProgressBarMaximumValue(final int maximumValue) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setMaximum(maximumValue);
			}
		}.execute();
	}

	@Override
	public int getProgressBarMaximumValue() {
		// The atomic holder carries the value out of invoke; it is read after executeAndWait has
		// returned.
		final AtomicInteger value = new AtomicInteger();
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				int maximumValue = progressBarPanel.getProgressBar().getMaximum();
				value.set(maximumValue);
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public int getProgressBarValue() {
		final AtomicInteger value = new AtomicInteger();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				int currentValue = progressBarPanel.getProgressBar().getValue();
				value.set(currentValue);
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public void setProgressBarIndeterminate(final boolean indeterminate) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setIndeterminate(indeterminate);
			}
		}.execute();
	}

	@Override
	public boolean isProgressBarStringPainted() {
		final AtomicBoolean value = new AtomicBoolean();
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				boolean stringPainted = progressBarPanel.getProgressBar().isStringPainted();
				value.set(stringPainted);
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public void setProgressBarStringPainted(final boolean stringPainted) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setStringPainted(stringPainted);
			}
		}.execute();
	}

	@Override
	public void setProgressBarVisible(final boolean visible) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				progressBarPanel.getProgressBar().setProgressBarVisible(visible);
			}
		}.execute();
	}

	@Override
	public void setEnabled(final boolean enabled, final LoginDialogComponents... loginDialogComponents) {
		// Disabling the cancel button alone is routed through the AUTHORIZATION_CANCEL_DISABLE
		// state, which disables the OK button, because that button also takes the cancel role.
		if (!enabled 
				&& loginDialogComponents.length == 1 
				&& loginDialogComponents[0] == LoginDialogComponents.CANCEL_BUTTON) {
			setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_CANCEL_DISABLE);
		} else {
			new AWTThreadExecutor() {

				@Override
				public void invoke() {
					LoginDialogComponents[] arrayComponents = loginDialogComponents;
					boolean flagAll = false;
					for (LoginDialogComponents loginDialogComponent : arrayComponents) {
						// When ALL_COMPONENTS appears anywhere in the arguments, every enum value
						// is processed. ALL_COMPONENTS itself and any value without a case reach
						// default and have no effect.
						if (LoginDialogComponents.ALL_COMPONENTS == loginDialogComponent) {
							flagAll = true;
							break;
						}
					}

					if (flagAll) {
						arrayComponents = LoginDialogComponents.values();
						// The two label focus flags are changed only on the all-components path.
						userInputPanel.setFocusableRememberMeLabel(enabled);
						userInputPanel.setFocusableWhatIsItLabel(enabled);
					}
					for (LoginDialogComponents loginDialogComponent : arrayComponents) {					
						// In web start mode the environment selector is never re-enabled, although
						// disabling it still works.
						if (enabled && LoginDialogComponents.ENVIRONMENT == loginDialogComponent && loginDialogMode == LoginDialogMode.WEB_START) {
							continue;
						}				
						switch (loginDialogComponent) {
						case OK_BUTTON:
							buttonsPanel.getOkButton().setEnabled(enabled);
							break;
						case LANGUAGE:
							userInputPanel.getLanguageField().setEnabled(enabled);
							break;
						case ENVIRONMENT:
							userInputPanel.getEnvironmentField().setEnabled(enabled);
							break;
						case JFOREX_MODE:
							footerPanel.getJforexMode().setEnabled(enabled);
							break;
						case PASSWORD_FIELD:
							userInputPanel.getPasswordField().setEnabled(enabled);
							break;
						case LOGIN_FIELD:
							userInputPanel.getLoginField().setEnabled(enabled);
							break;
						case PIN:
							userInputPanel.getPinCheckBox().setEnabled(enabled);
							break;
						case SECURE_CODE_FIELD:
							userInputPanel.getSecureCodeField().setEnabled(enabled);
							break;
						case STANDARD_MODE:
							footerPanel.getClassicMode().setEnabled(enabled);
							break;
						case ADVANCED_SETTINGS_COMPONENT:
							setEnabledAdvancedSettings(enabled);
							break;
						case REMEMBER_ME_FIELD:
							userInputPanel.setRememberMeEnabled(enabled);
							break;
						case VERSION_RADIO_BUTTONS:
							// The version radio buttons are toggled only in stand-alone mode with
							// demo or live beta pairs, and null entries are skipped. After this,
							// the case falls through into default, which only breaks.
							if (loginDialogMode == LoginDialogMode.STAND_ALONE && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
								CommonRadioButton[] versionsFields = userInputPanel.getVersionsFields();
								if (versionsFields != null) {
									for (CommonRadioButton commonRadioButton : versionsFields) {
										if (commonRadioButton != null) {
											commonRadioButton.setEnabled(enabled);
										}
									}
								}
							}
						default: 
							break; 
						}
					}
				}
			}.execute();
		}
	}

	@Override
	public void setOkButtonCaption(String caption) {

	}

	@Override
	public void setCancelButtonCaption(String caption) {

	}

	@Override
	public void setExitButtonCaption(String caption) {

	}

	@Override
	public void setOkButtonActionListener(ActionListener okButtonActionListener) {

	}

	@Override
	public void setCancelButtonActionListener(ActionListener cancelButtonActionListener) {

	}

	@Override
	public void setExitButtonActionListener(ActionListener exitButtonActionListener) {

	}

	@Override
	public void setCaptchaLifeCycleListener(final ICaptchaLifeCycleListener lifeCycleListener) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// The listener is only stored here; obtainCaptcha hands it to each
				// CaptchaObtainer.
				captchaLifeCycleListener = lifeCycleListener;
			}
		}.execute();

	}

	@Override
	public void setPlatformUpdateActionListener(final ActionListener actionListener) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Stored only. setLoginDialogState attaches it to the OK button in
				// RETRY_UPDATE_READY.
				platformUpdateActionListener = actionListener;
			}
		}.execute();

	}
	@Override
	public void setPlatformAuthorizationActionListener(final ActionListener actionListener) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				platformAuthorizationActionListener = actionListener;
			}
		}.execute();
	}

	@Override
	public void setPlatformUpdateCancelActionListener(final ActionListener actionListener) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				// Stored only. Attached in PLATFORM_UPDATE_CANCEL_ENABLE and returned by
				// getPlatformUpdateCancelActionListener.
				platformUpdateCancelActionListener = actionListener;
			}
		}.execute();
	}

	@Override
	public void setPlatformAuthorizationCancelListener(final ActionListener actionListener) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				platformAuthorizationCancelListener = actionListener;
			}
		}.execute();
	}

	@Override
	public void setDialogWindowListener(final WindowAdapter windowAdapter) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				// The previous listener is removed before the new one is added, so at most one is
				// registered. Passing null just removes the current one.
				if (windowListener != null) {
					window.removeWindowListener(windowListener);
				}
				windowListener = windowAdapter;
				if (windowListener != null) {
					window.addWindowListener(windowListener);
				}
			}
		}.execute();
	}

	@Override
	public void setFocus(final LoginDialogComponents loginDialogComponent) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Uses requestFocusInWindow, so focus moves only if the window can take it.
				// Components without a case, such as REMEMBER_ME_FIELD, are ignored.
				switch (loginDialogComponent) {
				case OK_BUTTON:
					buttonsPanel.getOkButton().requestFocusInWindow();
					break;
				case LANGUAGE:
					userInputPanel.getLanguageField().requestFocusInWindow();
					break;
				case ENVIRONMENT:
					userInputPanel.getEnvironmentField().requestFocusInWindow();
					break;
				case JFOREX_MODE:
					footerPanel.getJforexMode().requestFocusInWindow();
					break;
				case PASSWORD_FIELD:
					userInputPanel.getPasswordField().requestFocusInWindow();
					break;
				case LOGIN_FIELD:
					userInputPanel.getLoginField().requestFocusInWindow();
					break;
				case PIN:
					userInputPanel.getPinCheckBox().requestFocusInWindow();
					break;
				case SECURE_CODE_FIELD:
					userInputPanel.getSecureCodeField().requestFocusInWindow();
					break;
				case STANDARD_MODE:
					footerPanel.getClassicMode().requestFocusInWindow();
					break;
				default:
					break;
				}
			}
		}.execute();
	}

	@Override
	public void setFocus(final LoginDialogComponents loginDialogComponent, final boolean selectText) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				// The focus request is queued first, and then the field's text is selected.
				setFocus(loginDialogComponent);
				JTextField field = null;
				switch (loginDialogComponent) {
				case LOGIN_FIELD:
					field = userInputPanel.getLoginField();
					break;
				case PASSWORD_FIELD:
					field = userInputPanel.getPasswordField();
					break;
				case SECURE_CODE_FIELD:
					field = userInputPanel.getSecureCodeField();
					break;
				default:
					break;
				}
				if (field != null) {
					String text = field.getText();
					if (text != null && text.length() > 0) {
						// Selects the whole text; for "demo" that is select(0, 4). An empty field
						// gets no selection.
						field.select(0, text.length());
					}
				} else {
					// Reached for any component other than the login, password and secure code
					// fields, since only those three are text fields.
					LOGGER.error(new StringBuilder().append("Cannot select the text in the ").append(loginDialogComponent).toString());
				}
			}
		}.execute();

	}

	@Override
	public LoginDialogBean getLoginDialogBean() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					// The panel values are read first and then written into the shared bean, so
					// the bean always reflects the panel at the moment of the call.
					String loginName = userInputPanel.getLoginName();
					String password = userInputPanel.getPassword();
					String fictivePassword = userInputPanel.getFictivePassword();
					boolean isFictivePassword = userInputPanel.isFictivePassword();
					final boolean pinSelected = userInputPanel.isPinSelected();
					String captchaId = userInputPanel.getCaptchaId();
					String secureCode = userInputPanel.getSecureCode();
					PlatformMode platformMode = footerPanel.getPlatformMode();
					Language platformLanguage = userInputPanel.getSelectedLanguage();
					PlatformEnvironment platformEnvironment = userInputPanel.getSelectedEnvironment();
					boolean rememberMe = userInputPanel.isRememberMe();
					loginDialogBean.setLoginName(loginName);
					// Exactly one of the two password fields is updated, depending on whether the
					// panel holds a stored password; the other keeps its earlier value.
					if (isFictivePassword) {
						loginDialogBean.setFictivePassword(fictivePassword);
					} else {
						loginDialogBean.setPassword(password);
					}
					loginDialogBean.setPinSelected(pinSelected);
					loginDialogBean.setCaptchaId(captchaId);
					loginDialogBean.setSecureCode(secureCode);
					loginDialogBean.setPlatformMode(platformMode);
					loginDialogBean.setRememberMe(rememberMe);
					// Beta selection is turned into a separate environment. In stand-alone mode,
					// DEMO with the beta radio button selected becomes DEMO_3, and LIVE becomes
					// LIVE_3 in the same way.
					if (LoginDialogMode.STAND_ALONE == loginDialogMode && loginDialogMode.isDemoAndDemoBeta() && platformEnvironment == PlatformEnvironment.DEMO && userInputPanel.isBetaVersionSelected()) {
						platformEnvironment = PlatformEnvironment.DEMO_3;
					}
					if (LoginDialogMode.STAND_ALONE == loginDialogMode && loginDialogMode.isLiveAndLiveBeta() && platformEnvironment == PlatformEnvironment.LIVE && userInputPanel.isBetaVersionSelected()) {
						platformEnvironment = PlatformEnvironment.LIVE_3;
					}
					// A null selection leaves the bean's previous environment and beta flag
					// untouched.
					if (platformEnvironment != null) {
						loginDialogBean.setPlatformEnvironment(platformEnvironment);
						// The advanced settings compare their version choice with this flag.
						loginDialogBean.setBetaPlatformVersionSelected(platformEnvironment == PlatformEnvironment.DEMO_3 || platformEnvironment == PlatformEnvironment.LIVE_3);
					}
					loginDialogBean.setPlatformLanguage(platformLanguage);
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
		// Returns the controller's own instance, not a copy, so changes made by the caller also
		// change the controller's state.
		return loginDialogBean;
	}

	@Override
	public LoginDialogBean getLoginDialogBean(boolean readFromPanel) {
		// With readFromPanel false, the bean is returned as it stands, without reading the panel.
		if (readFromPanel) {
			return getLoginDialogBean();
		}
		final Container<LoginDialogBean> container = new Container<LoginDialogBean>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					container.set(loginDialogBean);
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
		return container.get();
	}

	@Override
	public void setLoginDialogBean(final LoginDialogBean loginDialogBean, final boolean applay) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// With applay true, the bean is pushed into the panel as well; with false, only
				// the reference is swapped.
				if (applay) {
					setLoginDialogBean(loginDialogBean);

				} else {
					LoginDialogController.this.loginDialogBean = loginDialogBean;
				}
			}
		}.executeAndWait();
	}

	@Override
	public void setLoginDialogBean(final LoginDialogBean loginDialogBean) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				try {
					// The reference is replaced first, so every later getLoginDialogBean call
					// writes into the new bean.
					LoginDialogController.this.loginDialogBean = loginDialogBean;
					userInputPanel.setLoginName(loginDialogBean.getLoginName());
					if (loginDialogBean.isFictivePassword()) {
						userInputPanel.setFictivePassword(loginDialogBean.getFictivePassword());
					} else {
						userInputPanel.setPassword(loginDialogBean.getPassword());
					}
					userInputPanel.setSecureCode(loginDialogBean.getSecureCode());
					userInputPanel.setRememberMe(loginDialogBean.isRememberMe());
					List<Language> platformLanguages = loginDialogBean.getPlatformLanguages();
					// A null or empty language list keeps the panel's current languages.
					if (platformLanguages != null && platformLanguages.size() > 0) {
						userInputPanel.setPlatformLanguages(platformLanguages);
					}
					PlatformMode platformMode = loginDialogBean.getPlatformMode();
					if (platformMode != null) {
						setPlatformMode(platformMode);
					}
					PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
					// The environment is passed to the panel even when it is null.
					userInputPanel.setPlatformEnvironment(platformEnvironment);
					String platformVersion = loginDialogBean.getPlatformVersion();
					setPlatformVersion(platformVersion);
					Language platformLanguage = loginDialogBean.getPlatformLanguage();
					setPlatformLanguage(platformLanguage);
					boolean isPinSelected = loginDialogBean.isPinSelected();
					boolean isUserInputPanelPinSelected = userInputPanel.isPinSelected();
					// Syncs the PIN checkbox with the bean. If the bean has PIN off, the box is
					// cleared and the captcha is hidden. If the bean has PIN on and the panel does
					// not, the box is ticked.
					if (!isPinSelected) {
						if (isUserInputPanelPinSelected) {
							userInputPanel.setPinCheckBoxSelected(false);
						}
						hideCaptcha();
					} else if (!isUserInputPanelPinSelected) {
						userInputPanel.setPinCheckBoxSelected(isPinSelected);
					}
				} catch (Throwable t) {
					LOGGER.error(t.getMessage(), t);
				}
			}
		}.executeAndWait();
	}

	@Override
	public void setPlatformEnvironments(final List<PlatformEnvironment> platformEnvironments) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				// Works on a copy, so the caller's list is unchanged. DEMO_3 and LIVE_3 are
				// dropped by name, ignoring case, because getLoginDialogBean derives them from
				// DEMO or LIVE plus the beta radio button. For example, [DEMO, DEMO_3, LIVE]
				// becomes [DEMO, LIVE].
				List<PlatformEnvironment> list = new ArrayList<PlatformEnvironment>(platformEnvironments);
				Iterator<PlatformEnvironment> iterator = list.iterator();
				while (iterator.hasNext()) {
					PlatformEnvironment pe = iterator.next();
					if ("DEMO_3".equalsIgnoreCase(pe.name())) {
						iterator.remove();
					}
					if ("LIVE_3".equalsIgnoreCase(pe.name())) {
						iterator.remove();
					}
				}
				userInputPanel.setPlatformEnvironments(list);
			}
		}.execute();
	}

	@Override
	public void setPlatformEnvironment(final PlatformEnvironment platformEnvironment) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setPlatformEnvironment(platformEnvironment);

			}
		}.execute();

	}

	@Override
	public void setPlatformLanguages(final List<Language> platformLanguages) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Only the field is stored; the panel's language list is filled from the bean in
				// setLoginDialogBean.
				LoginDialogController.this.platformLanguages = platformLanguages;
			}
		}.execute();
	}

	@Override
	public List<Language> getPlatformLanguages() {
		final Container<List<Language>> container = new Container<List<Language>>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				container.set(LoginDialogController.this.platformLanguages);
			}
		}.executeAndWait();
		return container.get();
	}

	@Override
	public void setPlatformLanguage(final Language language) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setPlatformLanguage(language);
			}
		}.execute();
	}

	@Override
	public void setPlatformAuthorizationController(IPlatformAuthorizationController platformAuthorizationController) {
		this.platformAuthorizationController = platformAuthorizationController;
	}

	@Override
	public IPlatformAuthorizationController getPlatformAuthorizationController() {
		return platformAuthorizationController;
	}

	@Override
	public void addPlatformEnvironmentListener(final IPlatformEnvironmentListener platformEnvironmentListener) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Duplicates are allowed, and each copy is notified once per event.
				platformEnvironmentListeners.add(platformEnvironmentListener);
			}
		}.execute();
	}

	@Override
	public void addPlatformLanguageListener(final IPlatformLanguageListener platformLanguageListener) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				platformLanguageListeners.add(new WeakReference<IPlatformLanguageListener>(platformLanguageListener));
			}
		}.execute();
	}

	@Override
	public void removePlatformEnvironmentListener(final IPlatformEnvironmentListener platformEnvironmentListener) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Removes one matching entry, if there is one.
				platformEnvironmentListeners.remove(platformEnvironmentListener);
			}
		}.execute();
	}

	public boolean isCaptchaReceivingInProgress() {
		return captchaReceivingInProgress;
	}

	public CaptchaImagePanel getCaptchaImagePanel() {
		return captchaImagePanel;
	}

	public ProgressBarPanel getProgressBarPanel() {
		return progressBarPanel;
	}

	public ActionListener getPlatformAuthorizationActionListener() {
		return authActionListener;
	}


	public ActionListener getPlatformUpdateCancelActionListener() {
		return platformUpdateCancelActionListener;
	}

	public ActionListener getPlatformAuthorizationCancelListener() {
		return platformAuthorizationCancelListener;
	}

	public void firePlatformEnvironmentSelected(PlatformEnvironment oldPlatformEnvironment, PlatformEnvironment newPlatformEnvironment) {
		// Runs on the caller's thread, without the executor. A listener that throws is logged, and
		// the remaining listeners are still called.
		for (IPlatformEnvironmentListener platformEnvironmentListener : platformEnvironmentListeners) {
			try {
				platformEnvironmentListener.newEnvironmentSelected(oldPlatformEnvironment, newPlatformEnvironment);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void firePlatformLanguageSelected(final Language language) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// An entry whose referent has been collected is removed during the same pass that
				// notifies the live listeners.
				Iterator<WeakReference<IPlatformLanguageListener>> iterator = platformLanguageListeners.iterator();
				while (iterator.hasNext()) {
					IPlatformLanguageListener listener = iterator.next().get();
					if (listener == null) {
						iterator.remove();
					} else {
						try {
							listener.languageSelected(language);
						} catch (Exception e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
				}
			}
		}.executeAndWait();

	}

	/**
	 * Calls no executor itself; every caller in this file invokes it from inside an invoke body.
	 * loginPanel must be set, while the captcha image panel is optional.
	 */
	public void updateLoginPanelCursor() {
		if (captchaReceivingInProgress) {
			loginPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (captchaImagePanel != null) {
				captchaImagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} else {
			loginPanel.setCursor(Cursor.getDefaultCursor());
			if (captchaImagePanel != null) {
				captchaImagePanel.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	@Override
	public void setCursor(final Cursor cursor) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				if (loginPanel != null) {
					loginPanel.setCursor(cursor);
				}
				if (captchaImagePanel != null) {
					captchaImagePanel.setCursor(cursor);
				}
			}
		}.execute();
	}

	@Override
	public void setDefaultCursor() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Passes the default cursor to setCursor, which queues its own executor task.
				setCursor(Cursor.getDefaultCursor());
			}
		}.execute();
	}

	@Override
	public boolean isPinSelected() {
		// Reads the checkbox directly on the calling thread, without the executor.
		return userInputPanel.getPinCheckBox().isSelected();
	}

	/**
	 * Strips every listener that setLoginDialogState can attach, so the OK button never carries
	 * listeners from an earlier state. authActionListener is never attached here, so it is not
	 * removed.
	 */
	private void deleteListeners() {
		//delete listeners
		if (platformUpdateActionListener != null) {
			buttonsPanel.getOkButton().removeActionListener(platformUpdateActionListener);
		}
		if (platformAuthorizationActionListener != null) {
			buttonsPanel.getOkButton().removeActionListener(platformAuthorizationActionListener);
		}
		if (saveSettingsActionListener != null) {
			buttonsPanel.getOkButton().removeActionListener(saveSettingsActionListener);
		}
		if (platformUpdateCancelActionListener != null) {
			buttonsPanel.getOkButton().removeActionListener(platformUpdateCancelActionListener);
		}
		if (platformAuthorizationCancelListener != null) {
			buttonsPanel.getOkButton().removeActionListener(platformAuthorizationCancelListener);
		}
	}

	@Override
	public void setEnabledAdvancedSettings(final boolean enabled) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				advancedSettingsLinkPanel.setEnabledAdvancedSettings(enabled);
			}
		}.execute();
	}

	/** Stops the captcha countdown that setCaptcha starts. */
	public void stopCaptchaExpirationTimer() {
		pinTimer.stop();
	}

	/**
	 * The timer stops at once, while the caption and value resets are queued through their own
	 * executors.
	 */
	private void resetTimerAndProgressBar() {
		if (pinTimer.isRunning()) {
			pinTimer.stop();
		}
		setProgressBarCaption("");
		setProgressBarValue(0);
	}

	@Override
	public void setPinCheckBoxSelected(final boolean selected) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setPinCheckBoxSelected(selected);
			}
		}.execute();
	}

	@Override
	public void setLoginName(final String loginName) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setLoginName(loginName);
				// The panel gets the new name and the bean's copy is cleared; the next
				// getLoginDialogBean call reads the name back from the panel.
				loginDialogBean.setLoginName("");
			}
		}.execute();
	}

	@Override
	public void setPassword(final String password) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				userInputPanel.setPassword(password);
				// Same pattern as setLoginName: the bean's password is cleared until the panel is
				// read again.
				loginDialogBean.setPassword("");
			}
		}.execute();
	}

	@Override
	public void setRememberMe(final boolean rememberMe) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setRememberMe(rememberMe);
				loginDialogBean.setRememberMe(rememberMe);
			}
		}.execute();
	}

	@Override
	public void setSecureCode(final String secureCode) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setSecureCode(secureCode);
			}
		}.execute();
	}

	@Override
	public void setShowCaptchaAutomatically(final boolean showCaptchaAutomatically) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				LoginDialogController.this.showCaptchaAutomatically = showCaptchaAutomatically;
			}
		}.execute();
	}

	@Override
	public boolean isShowCaptchaAutomatically() {
		final AtomicBoolean value = new AtomicBoolean();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				value.set(showCaptchaAutomatically);
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public PopupMessageResponse showModalPopupMessage(final String message, final ILoginDialogController.ModalMessageMode modalMessageMode) {
		final Container<PopupMessageResponse> container = new Container<PopupMessageResponse>();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Waits until the popup returns its response, then hands the response out through
				// the container.
				PopupMessageResponse result = PopupMessage.showModalMessage(message, modalMessageMode, LoginDialogController.this);
				container.set(result);
			}
		}.executeAndWait();
		return container.get();
	}

	@Override
	public void setCancelMode(final boolean cancelMode) {
		// Only leaving cancel mode has an effect: it returns the dialog to AUTHORIZATION_READY.
		// Passing true does nothing.
		if (!cancelMode) {
			setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
		}
	}

	@Override
	public void setLoginDialogState(final ILoginDialogController.LoginDialogState loginDialogState) {
		new AWTThreadExecutor() {
			@Override
			public void invoke() {
				LoginDialogController.this.loginDialogState = loginDialogState;
				// Old listeners are removed before the switch below attaches the ones for the new
				// state, so a click triggers only the current action.
				deleteListeners();
				CommonButton okButton = buttonsPanel.getOkButton();
				// The remember-me and what-is-it labels can take focus only when the dialog is
				// ready for login.
				if (LoginDialogController.this.loginDialogState == ILoginDialogController.LoginDialogState.AUTHORIZATION_READY) {
					userInputPanel.setFocusableRememberMeLabel(true);
					userInputPanel.setFocusableWhatIsItLabel(true);
				} else {
					userInputPanel.setFocusableRememberMeLabel(false);
					userInputPanel.setFocusableWhatIsItLabel(false);
				}
				switch (LoginDialogController.this.loginDialogState) {
				case AUTHORIZATION_READY:
					// Ready state: green login button carrying both the authorization and save
					// listeners, reset progress, all components enabled, focus on login. Any
					// stored password is then checked against remember-me support.
					if (platformAuthorizationActionListener != null) {
						okButton.setButtonType(CommonButton.ButtonType.GREEN);
						okButton.setText(loginButtonTranslationKey);
						okButton.addActionListener(platformAuthorizationActionListener);
						okButton.addActionListener(saveSettingsActionListener);
						setProgressBarValue(0);
						setProgressBarIndeterminate(false);
						setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
						setFocus(LoginDialogComponents.LOGIN_FIELD);
						checkAndRresetFictivePassword();
					} else {
						LOGGER.error("The okButtonActionListener is null");
					}
					break;
				case RETRY_UPDATE_READY:
					if (platformUpdateActionListener != null) {
						okButton.setButtonType(CommonButton.ButtonType.BLUE);
						okButton.setText(retryUpdateButtonTranslationKey);
						okButton.addActionListener(platformUpdateActionListener);
						// Everything is enabled first and then the credential inputs are disabled,
						// so only the non-credential controls stay usable for the retry.
						setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
						setEnabled(false, LoginDialogComponents.LOGIN_FIELD);
						setEnabled(false, LoginDialogComponents.PASSWORD_FIELD);
						setEnabled(false, LoginDialogComponents.PIN);
						setEnabled(false, LoginDialogComponents.REMEMBER_ME_FIELD);
						LoginDialogBean loginDialogBean = getLoginDialogBean();
						PlatformEnvironment currentPlatformEnvironment = loginDialogBean.getPlatformEnvironment();
						// The bean's environment must be non-null here; a recorded update failure
						// adds an error message.
						if (currentPlatformEnvironment.isPlatformUpdateFailed()) {
							addErrorMessage("platform.update.failed");
						}
					} else {
						LOGGER.error("The platformUpdateActionListener is null");
					}
					break;
				case AUTHORIZATION_CANCEL_ENABLE:
					if (platformAuthorizationCancelListener != null) {
						okButton.setButtonType(CommonButton.ButtonType.RED);
						okButton.addActionListener(platformAuthorizationCancelListener);
						setProgressBarIndeterminate(true);
						okButton.setText(cancelButtonTranslationKey);
						// These calls are made in this order, so the OK button, now acting as the
						// cancel button, ends up as the only enabled component.
						setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
						setEnabled(true, LoginDialogComponents.OK_BUTTON);
						setFocus(LoginDialogComponents.OK_BUTTON);
					} else {
						LOGGER.error("The platformAuthorizationCancelListener is null");
					}
					break;
				case PLATFORM_UPDATE_CANCEL_ENABLE:
					if (platformUpdateCancelActionListener != null) {
						okButton.setButtonType(CommonButton.ButtonType.RED);
						okButton.addActionListener(platformUpdateCancelActionListener);
						okButton.setText(cancelButtonTranslationKey);
						// Unlike authorization cancel, the other components keep their current
						// enabled state.
						setEnabled(true, LoginDialogComponents.OK_BUTTON);
						setFocus(LoginDialogComponents.OK_BUTTON);
					} else {
						LOGGER.error("The platformUpdateCancelActionListener is null");
					}
					break;
				case AUTHORIZATION_CANCEL_DISABLE:
					// The listeners were already stripped above, so the disabled button carries no
					// action.
					setEnabled(false, LoginDialogComponents.OK_BUTTON);
					break;
				case PLATFORM_UPDATE_CANCEL_DISABLE:
					setEnabled(false, LoginDialogComponents.OK_BUTTON);
					break;
				default:
					LOGGER.error(new StringBuilder().append("Unsupported login dialog state:").append(loginDialogState.toString()).toString());
				}

				// Layout is refreshed after the button text and type change; a missing window is
				// skipped.
				if (window != null) {
					window.revalidate();
					window.repaint();
				}
			}
		}.executeAndWait();
	}

	@Override
	public void setPlatformExecuteCommandBean(PlatformExecuteCommandBean platformExecuteCommandBean) {
		this.platformExecuteCommandBean = platformExecuteCommandBean;
	}

	@Override
	public PlatformExecuteCommandBean getPlatformExecuteCommandBean() {
		return platformExecuteCommandBean;
	}

	@Override
	public void closeLoginDialog() {
		// Dispatching WINDOW_CLOSING goes through the window's close handling, including any
		// listener installed with setDialogWindowListener, just like a click on the close box.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}

	@Override
	public Window getWindow() {
		return window;
	}

	@Override
	public boolean isFirstPlatformUpdateOccured() {
		final AtomicBoolean value = new AtomicBoolean();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				value.set(firstUpdateOccured);
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public void setFirstPlatformUpdateOccured(final boolean firstUpdateOccured) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				LoginDialogController.this.firstUpdateOccured = firstUpdateOccured;
			}
		}.execute();
	}

	@Override
	public boolean isSystemProxyDetecting() {
		final AtomicBoolean value = new AtomicBoolean();
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				value.set(loginDialogBean.isSystemProxyDetecting());
			}
		}.executeAndWait();
		return value.get();
	}

	@Override
	public void activateSystemProxyDetecting(final boolean systemProxyDetecting) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Changes only the working bean; nothing is persisted until a settings save runs.
				loginDialogBean.setSystemProxyDetecting(systemProxyDetecting);
			}
		}.execute();
	}

	@Override
	public void setTitle(final String title) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				LoginDialogController.this.title = title;
				updateTitle();
			}
		}.execute();
	}

	@Override
	public void setVisibleDemoBetaRelatedComponents(final boolean visible) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setVisibleVersionUI(visible);
			}
		}.execute();
	}

	/**
	 * The advanced settings changed the bean's beta flag: the matching version button is selected,
	 * and its listener switches the environment as the user's own click does.
	 */
	@Override
	public void handlePlatformBetaVersionChangedEvent() {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// Index 1 is taken as the beta button and 0 as the regular one; the versions array
				// must therefore have at least two entries.
				userInputPanel.getVersionsFields()[loginDialogBean.isBetaPlatformVersionSelected() ? 1 : 0].setSelected(true);
			}
		}.execute();
	}

	@Override
	public void setVisibleRememberMeRelatedComponents(final boolean visible) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				userInputPanel.setVisibleRememberMeUI(visible);
			}
		}.execute();
	}

	@Override
	public boolean isRememberMeSupported(String environmentName) {
		boolean result = false;
		try {
			// Both the account storage and the per-environment migration check must agree. Any
			// throwable, including a null accountService, gives false.
			result = accountService.isRememberMeSupported();
			if (result) {
				result = RememberMeMigrationHelper.isRememberMeSupported(environmentName);
			}
		} catch (Throwable t) {
			result = false;
			LOGGER.error(t.getMessage(), t);
		}
		return result;
	}

	@Override
	public IAccountService getAccountService() {
		return accountService;
	}

	@Override
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
		// The radio button labels are refreshed after the new name has been stored.
		userInputPanel.setPlatformVersionInRadiobuttons();

	}

	@Override
	public String getPlatformName() {
		// A null name is replaced by "" and stored, so later calls return "" too.
		if (platformName == null) {
			platformName = "";
		}
		return platformName;
	}

	@Override
	public String getPlatformName(PlatformEnvironment env) {
		String platformName = "";
		try {
			// Gives "" when there is no map or no entry for env. If the entry exists, the
			// "jnlp.platform.name" resource is returned trimmed, and a null resource comes back as
			// null.
			if(jnlpObjects != null) {
				JNLPObject jnlpObject = jnlpObjects.get(env);
				if (jnlpObject != null) {
					platformName = jnlpObject.getResource("jnlp.platform.name");
					if (platformName != null) {
						platformName = platformName.trim();
					}
				}
			}
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
		}
		return platformName;
	}

	private void updateTitle() {
		if (title == null) {
			title = "";
		}
		if (platformVersion == null) {
			platformVersion = "";
		}
		// For example, title "Login" and version "1.2.3" give "Login   1.2.3". A window that is
		// not a Frame, such as a dialog, only logs an error.
		String allTitle = title + "   " + platformVersion;
		if (Frame.class.isAssignableFrom(window.getClass())) {
			((Frame) window).setTitle(allTitle);
		} else {
			LOGGER.error("Cannot set title, window is not frames.");
		}
	}

	private void checkAndRresetFictivePassword() {
		try {
			LoginDialogBean loginDialogBean = getLoginDialogBean();
			PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
			// Where remember-me is not supported for the environment, or the environment is null,
			// any stored password is cleared.
			if(platformEnvironment != null && isRememberMeSupported(platformEnvironment.getEnvironment())){
				String loginName = loginDialogBean.getLoginName();
				if (loginName != null && !loginName.isEmpty() && platformEnvironment != null) {
					Users users = accountService.loadUsers();
					UserBean user = users.getUser(platformEnvironment, loginName);
					if (user != null) {
						// A stored password is kept only if the user record allows auto-login as
						// remember-me; an unknown user also keeps it.
						if (!user.isAutoLoginAsRememberMePossible()) {
							if (loginDialogBean.isFictivePassword()) {
								setPassword("");
							}
						}
					}
				}
			} else {
				if (loginDialogBean.isFictivePassword()) {
					setPassword("");
				}
			}
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
		}
	}

	@Override
	public void setJnlpObjects(Map<PlatformEnvironment, JNLPObject> jnlpObjects) {
		this.jnlpObjects = jnlpObjects;		
	}	

	@Override
	public void saveAutologinIgnoreFlag(final boolean autoLoginIgnore) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				// The flag goes into the working bean and into a fresh copy loaded from disk. Only
				// the disk copy is saved, so unsaved panel edits are not written with it.
				loginDialogBean.setAutoLoginIgnore(autoLoginIgnore);
				
				CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
				currentLoginFormSettins.loadProperties();
				LoginDialogBean loginDialogBean = currentLoginFormSettins.getLoginDialogBean();
				loginDialogBean.setAutoLoginIgnore(autoLoginIgnore);
				currentLoginFormSettins.saveProperties(loginDialogBean, getLoginDialogMode());
			}
		}.execute();
	}

	/**
	 * Saved the same way as the ignore flag above.
	 */
	@Override
	public void saveForceAutologinFlag(final boolean forceAutologin) {
		new AWTThreadExecutor() {

			@Override
			public void invoke() {
				loginDialogBean.setForceAutologin(forceAutologin);

				CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
				currentLoginFormSettins.loadProperties();
				LoginDialogBean loginDialogBean = currentLoginFormSettins.getLoginDialogBean();
				loginDialogBean.setForceAutologin(forceAutologin);
				currentLoginFormSettins.saveProperties(loginDialogBean, getLoginDialogMode());
			}
		}.execute();
	}

	@Override
	public String getStandAloneVersion() {
		return standAloneVersion;
	}


	@Override
	public void setStandAloneVersion(String standAloneVersion) {
		this.standAloneVersion = standAloneVersion;
	}

	@Override
	public void setLocalLogDirectory(String localLogDirectory) {
		this.localLogDirectory = localLogDirectory;
	}
	

	@Override
	public String getlocalLogDirectory() {
		return localLogDirectory;
	}

	/**
	 * A mutable holder that lets an anonymous invoke body hand a value back to the enclosing
	 * method; it holds null until set is called.
	 */
	static class Container<T> {
		private T t;

		public Container() {
		}

		public Container(T t) {
			this.t = t;
		}

		public T get() {
			return t;
		}

		public void set(T t) {
			this.t = t;
		}
	}
}
