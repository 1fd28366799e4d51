/*
 * Lets the launcher and the platform drive the login dialog. Through it they switch the button
 * state, post messages, move the progress bar and show the captcha, and they set fields and
 * listeners. They also read or replace the LoginDialogBean that holds the dialog's input and saved
 * settings. CancelAuthorizationListener, for example, reads getPlatformAuthorizationController and
 * then moves the dialog through setLoginDialogState.
 */
package com.dalralix.login.controller;

import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.utils.JNLPObject;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

/**
 * The login dialog as the launcher and the platform see it: its state (a {@link LoginDialogBean}),
 * its messages and progress bar, its buttons' listeners, the captcha and the settings it keeps.
 */
public interface ILoginDialogController {

    /**
     * The states the dialog's buttons switch between while the platform is updated and signed in.
     */
    enum LoginDialogState {
        /**
         * CancelAuthorizationListener restores this state when there is no platform controller, or
         * when the controller's cancel throws.
         */
        AUTHORIZATION_READY,
        AUTHORIZATION_CANCEL_ENABLE,
        /**
         * CancelAuthorizationListener sets this right after a click, before the platform's cancel
         * starts on a separate thread.
         */
        AUTHORIZATION_CANCEL_DISABLE,
        PLATFORM_UPDATE_CANCEL_ENABLE,
        PLATFORM_UPDATE_CANCEL_DISABLE,
        RETRY_UPDATE_READY;
    }

    /**
     * The buttons a modal popup message shows.
     */
    enum ModalMessageMode {
        OK_BUTTON,
        OK_CANCEL_BUTTON;
    }

    void setCancelMode(boolean cancelMode);

    boolean captchaHaveReloadAndCancelButtons();

    void setCaptchaHaveReloadAndCancelButtons(boolean captchaHaveReloadAndCancelButtons);

    /**
     * Shows a modal message and returns the button the user pressed.
     */
    PopupMessageResponse showModalPopupMessage(String message, ModalMessageMode modalMessageMode);

    /**
     * Shows a modal message with the given text insets and returns the button the user pressed.
     */
    PopupMessageResponse showModalPopupMessage(String message, ModalMessageMode modalMessageMode, Insets textInsets);

    void setVisible(boolean visible);

    /**
     * Enables or disables the given components; {@link LoginDialogComponents#ALL_COMPONENTS} stands for all.
     */
    void setEnabled(boolean enabled, LoginDialogComponents... loginDialogComponents);

    void addMessage(String message);

    void addInfoMessage(String message);

    void addErrorMessage(String message);

    void addInfoMessage(String message, Object[] messageParameters);

    void addErrorMessage(String message, Object[] messageParameters);

    void clearMessages();

    void setCaptcha(Map<String, BufferedImage> captcha);

    void restoreCaptchaProgressBar();

    void saveSettings();

    LoginDialogBean loadAndGetSettings();

    void saveSettings(LoginDialogBean loginDialogBean);

    void setPlatformVersion(String platformVersion);

    void setSchemaName(String schemaName);

    void setPlatformMode(PlatformMode platformMode);

    void obtainCaptcha();

    void hideCaptcha();

    void captchaObtainingFailed();

    void captchaObtainingBefore();

    void captchaObtainingAfter();

    void setProgressBarCaption(String caption);

    void setProgressBarValue(int value);

    void setProgressBarMaximumValue(int maximumValue);

    void setProgressBarIndeterminate(boolean indeterminate);

    void setProgressBarVisible(boolean visible);

    void setOkButtonCaption(String caption);

    void setCancelButtonCaption(String caption);

    void setExitButtonCaption(String caption);

    void setOkButtonActionListener(ActionListener actionListener);

    void setCancelButtonActionListener(ActionListener actionListener);

    void setExitButtonActionListener(ActionListener actionListener);

    void setPlatformUpdateActionListener(ActionListener actionListener);

    void setFocus(LoginDialogComponents loginDialogComponent);

    void setFocus(LoginDialogComponents loginDialogComponent, boolean selectText);

    /**
     * Moves the focus to the first input field that is still empty.
     */
    void setFocusOnFirstEmptyField(boolean inChallengeMode);

    /**
     * The returned bean carries the login name, the password and the fictive-password flag, which
     * PlatformParameters.isAutoLoginPossibleByPasswordAndUserName reads to decide whether a
     * remember-me token is needed.
     */
    LoginDialogBean getLoginDialogBean();

    /**
     * @param readFromPanel true to read the current input of the dialog's fields into the bean first
     */
    LoginDialogBean getLoginDialogBean(boolean readFromPanel);

    void setLoginDialogBean(LoginDialogBean loginDialogBean);

    /**
     * @param apply true to show the bean's values in the dialog's fields too
     */
    void setLoginDialogBean(LoginDialogBean loginDialogBean, boolean apply);

    void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments);

    void setPlatformEnvironment(PlatformEnvironment platformEnvironment);

    /**
     * Language.toString gives each language's name in its own locale, so a list of them shows,
     * e.g., the Japanese entry written in Japanese.
     */
    void setPlatformLanguages(List<Language> platformLanguages);

    List<Language> getPlatformLanguages();

    void setPlatformLanguage(Language language);

    void addPlatformEnvironmentListener(IPlatformEnvironmentListener platformEnvironmentListener);

    void removePlatformEnvironmentListener(IPlatformEnvironmentListener platformEnvironmentListener);

    void addPlatformLanguageListener(IPlatformLanguageListener platformLanguageListener);

    void firePlatformLanguageSelected(Language language);

    void setPlatformAuthorizationController(IPlatformAuthorizationController platformAuthorizationController);

    /**
     * Callers check the result for null; CancelAuthorizationListener then sets AUTHORIZATION_READY
     * instead of cancelling.
     */
    IPlatformAuthorizationController getPlatformAuthorizationController();

    int getProgressBarMaximumValue();

    int getProgressBarValue();

    boolean isProgressBarStringPainted();

    void setProgressBarStringPainted(boolean stringPainted);

    void setDialogWindowListener(WindowAdapter windowAdapter);

    boolean isPinSelected();

    void setLoginName(String loginName);

    void setPassword(String password);

    void setSecureCode(String secureCode);

    /**
     * The listener's beforeCaptchaObtaining returning false keeps the dialog from obtaining a
     * captcha at that moment.
     */
    void setCaptchaLifeCycleListener(ICaptchaLifeCycleListener captchaLifeCycleListener);

    /**
     * The listener's beforeOpen returning false keeps the help page from opening at that moment.
     */
    void setOpenWikiDialogListener(IOpenWikiDialogListener openWikiDialogListener);

    IOpenWikiDialogListener getOpenWikiDialogListener();

    void setCursor(Cursor cursor);

    void setDefaultCursor();

    void setPlatformVersions(Map<PlatformEnvironment, String> platformVersions);

    void setShowCaptchaAutomatically(boolean showCaptchaAutomatically);

    boolean isShowCaptchaAutomatically();

    void setPlatformExecuteCommandBean(PlatformExecuteCommandBean platformExecuteCommandBean);

    PlatformExecuteCommandBean getPlatformExecuteCommandBean();

    void closeLoginDialog();

    void setPinCheckBoxSelected(boolean selected);

    Window getWindow();

    void setLoginDialogMode(LoginDialogMode loginDialogMode);

    LoginDialogMode getLoginDialogMode();

    boolean isStandAloneDialogMode();

    void showAdvancedSettinsDialog();

    void setEnabledAdvancedSettings(boolean enabled);

    boolean isProxySettingsExist();

    /**
     * proxyPort is an Integer, so null can stand for no port; LoginDialogBean counts host settings
     * as present only with a non-blank host and a non-null port.
     */
    void saveProxySettings(Integer proxyPort, String proxyHost, boolean systemProxyDetecting);

    void deleteProxySettings();

    boolean isFirstPlatformUpdateOccured();

    void setFirstPlatformUpdateOccured(boolean firstPlatformUpdateOccured);

    boolean isSystemProxyDetecting();

    void activateSystemProxyDetecting(boolean systemProxyDetecting);

    /**
     * CancelAuthorizationListener calls this on the event thread and, when the platform's cancel
     * throws, from its own worker thread, so an implementation is not always called on the event
     * thread.
     */
    void setLoginDialogState(LoginDialogState loginDialogState);

    void setPlatformAuthorizationActionListener(ActionListener actionListener);

    void setPlatformUpdateCancelActionListener(ActionListener actionListener);

    void setPlatformAuthorizationCancelListener(ActionListener actionListener);

    void setTitle(String title);

    void setResourcesProvider(IResourcesProvider resourcesProvider);

    IResourcesProvider getResourcesProvider();

    void setVisibleDemoBetaRelatedComponents(boolean visible);

    void setPlatformName(String platformName);

    String getPlatformName();

    String getPlatformName(PlatformEnvironment platformEnvironment);

    void setJnlpObjects(Map<PlatformEnvironment, JNLPObject> jnlpObjects);

    void setVisibleRememberMeRelatedComponents(boolean visible);

    boolean isRememberMeSupported(String platformName);

    IAccountService getAccountService();

    void saveAutologinIgnoreFlag(boolean autoLoginIgnore);

    void saveForceAutologinFlag(boolean forceAutologin);

    void setRememberMe(boolean rememberMe);

    String getStandAloneVersion();

    void setStandAloneVersion(String standAloneVersion);

    String getlocalLogDirectory();

    void setLocalLogDirectory(String localLogDirectory);

    /**
     * Called after the user switched between the release and the beta platform version.
     */
    void handlePlatformBetaVersionChangedEvent();

    /**
     * The bean's ForgottenCredential, PASSWORD or PIN, names the credential whose recovery page is
     * asked for.
     */
    void openForgottenPinPasswordPage(ForgottenCredentialsBean forgottenCredentialsBean);
}
