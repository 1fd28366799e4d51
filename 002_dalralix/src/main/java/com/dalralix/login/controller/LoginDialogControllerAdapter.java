/*
 * Implements ILoginDialogController with do-nothing defaults. Setters, listener registration and
 * UI commands discard their arguments, and getters return null, false or 0, so nothing set through
 * the adapter can be read back. The only member that calls another is the three-argument
 * showModalPopupMessage, which forwards to the two-argument form. No state is kept, so the methods
 * may be called in any order. A subclass overrides just the members it needs, and any getter it
 * leaves alone keeps yielding its default even after the matching setter has run.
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
 * Has no fields, so one instance can be shared freely. Every overridable member is public, which
 * lets a subclass replace them individually.
 */
public class LoginDialogControllerAdapter implements ILoginDialogController {

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setCancelMode(boolean)
     */
    @Override
    public void setCancelMode(boolean mode) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#captchaHaveReloadAndCancelButtons()
     */
    @Override
    public boolean captchaHaveReloadAndCancelButtons() {
        // Always false, because setCaptchaHaveReloadAndCancelButtons below discards its argument;
        // overriding only the setter does not change this result.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setCaptchaHaveReloadAndCancelButtons(boolean)
     */
    @Override
    public void setCaptchaHaveReloadAndCancelButtons(boolean setCaptchaHaveReloadAndCancelButtons) {
        
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#showModalPopupMessage(java.lang.String, com.dalralix.login.controller.ILoginDialogController.ModalMessageMode)
     */
    @Override
    public PopupMessageResponse showModalPopupMessage(String text, ModalMessageMode messageMode) {
        // Returns no PopupMessageResponse at all. A caller that switches on the result or
        // dereferences it would get a NullPointerException unless a subclass overrides this
        // method.
        return null;
    }

    /**
     * Same as the two-argument form, which a subclass overrides; the insets are ignored.
     */
    @Override
    public PopupMessageResponse showModalPopupMessage(String text, ModalMessageMode messageMode, Insets textInsets) {
        // Because the call is virtual, a subclass that overrides only the two-argument form makes
        // both overloads return its response.
        return showModalPopupMessage(text, messageMode);
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean isVisible) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setEnabled(boolean, com.dalralix.login.controller.ILoginDialogController.LoginDialogComponents[])
     */
    @Override
    public void setEnabled(boolean isEnabled, LoginDialogComponents... loginDialogComponents) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#addMessage(java.lang.String)
     */
    @Override
    public void addMessage(String message) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#addInfoMessage(java.lang.String)
     */
    @Override
    public void addInfoMessage(String message) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#addErrorMessage(java.lang.String)
     */
    @Override
    public void addErrorMessage(String message) {
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#addInfoMessage(java.lang.String, java.lang.Object[])
     */
    @Override
    public void addInfoMessage(String message, Object[] params) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#addErrorMessage(java.lang.String, java.lang.Object[])
     */
    @Override
    public void addErrorMessage(String message, Object[] params) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#clearMessages()
     */
    @Override
    public void clearMessages() {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setCaptcha(java.util.Map)
     */
    @Override
    public void setCaptcha(Map<String, BufferedImage> images) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#restoreCaptchaProgressBar()
     */
    @Override
    public void restoreCaptchaProgressBar() {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#saveSettings()
     */
    @Override
    public void saveSettings() {
    }

    /**
     * Round trips do not work here. saveSettings(LoginDialogBean) below discards the bean, so a
     * save followed by loadAndGetSettings still yields null.
     */
    @Override
    public LoginDialogBean loadAndGetSettings() {
        return null;
    }

    /**
     * The bean is not stored or written anywhere. The no-argument saveSettings above likewise does
     * nothing.
     */
    @Override
    public void saveSettings(LoginDialogBean localLoginDialogBean) {
    }

    /**
     * Discards the version. The adapter has no getter that would return it.
     */
    @Override
    public void setPlatformVersion(String platformVersion) {
    }

    @Override
    public void setSchemaName(String schemaName) {
    }

    @Override
    public void setPlatformMode(PlatformMode platformMode) {
    }

    @Override
    public void obtainCaptcha() {
    }

    @Override
    public void hideCaptcha() {
    }

    @Override
    public void captchaObtainingFailed() {
    }

    @Override
    public void captchaObtainingBefore() {
    }

    @Override
    public void captchaObtainingAfter() {
    }

    @Override
    public void setProgressBarCaption(String caption) {
    }

    /**
     * The step is dropped, so getProgressBarValue keeps returning 0.
     */
    @Override
    public void setProgressBarValue(int step) {
    }

    /**
     * The maximum is dropped, so getProgressBarMaximumValue keeps returning 0. A
     * value-over-maximum ratio taken from these getters would divide by zero.
     */
    @Override
    public void setProgressBarMaximumValue(int maximum) {
    }

    @Override
    public void setProgressBarIndeterminate(boolean indeterminate) {
    }

    /**
     * Together with the caption, indeterminate and string-painted setters, this has no effect;
     * only a subclass can show progress.
     */
    @Override
    public void setProgressBarVisible(boolean visible) {
    }

    @Override
    public void setOkButtonCaption(String text) {
    }

    @Override
    public void setCancelButtonCaption(String text) {
    }

    @Override
    public void setExitButtonCaption(String text) {
    }

    /**
     * The listener is not stored, so it is never invoked from this class. The same holds for every
     * other ActionListener setter here.
     */
    @Override
    public void setOkButtonActionListener(ActionListener actionListener) {
    }

    @Override
    public void setCancelButtonActionListener(ActionListener actionListener) {
    }

    @Override
    public void setExitButtonActionListener(ActionListener actionListener) {
    }

    @Override
    public void setPlatformUpdateActionListener(ActionListener actionListener) {
    }
    
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setFocus(com.dalralix.login.controller.ILoginDialogController.LoginDialogComponents)
     */
    @Override
    public void setFocus(LoginDialogComponents loginDialogComponents) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setFocus(com.dalralix.login.controller.ILoginDialogController.LoginDialogComponents, boolean)
     */
    @Override
    public void setFocus(LoginDialogComponents loginDialogComponents, boolean mayWrapAround) {
    }

    @Override
    public void setFocusOnFirstEmptyField(boolean inChallengeMode) {
    }

    /**
     * Returns null whatever was passed earlier to setLoginDialogBean.
     */
    @Override
    public LoginDialogBean getLoginDialogBean() {
        return null;
    }
    
    /**
     * Ignores the accessible flag and returns null, exactly like the no-argument form.
     */
    @Override
    public LoginDialogBean getLoginDialogBean(boolean accessible) {
        return null;
    }


    /**
     * The bean is dropped, so both getLoginDialogBean overloads still return null afterwards.
     */
    @Override
    public void setLoginDialogBean(LoginDialogBean loginDialogBean) {
    }
    
    
    /**
     * Discards both the bean and the accessible flag.
     */
    @Override
    public void setLoginDialogBean(LoginDialogBean loginDialogBean, boolean accessible) {
    }

    /**
     * The list is not kept; nothing in the adapter returns environments.
     */
    @Override
    public void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments) {
    }

    @Override
    public void setPlatformEnvironment(PlatformEnvironment platformEnvironment) {
    }
    
    @Override
    public void setPlatformLanguages(List<Language> languages) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getPlatformLanguages()
     */
    @Override
    public List<Language> getPlatformLanguages() {
        // Returns null rather than an empty list, even after setPlatformLanguages. A caller
        // iterating the result must check for null first.
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setPlatformLanguage(Language)
     */
    @Override
    public void setPlatformLanguage(Language language) {
    }
    
    
    /**
     * Nothing is registered, and removePlatformEnvironmentListener below has nothing to remove.
     */
    @Override
    public void addPlatformEnvironmentListener(IPlatformEnvironmentListener platformEnvironmentListener) {
    }

    @Override
    public void removePlatformEnvironmentListener(IPlatformEnvironmentListener platformEnvironmentListener) {
    }

    @Override
    public void addPlatformLanguageListener(IPlatformLanguageListener platformLanguageListener) {
    }

    /**
     * No listener is notified, not even one passed to addPlatformLanguageListener, because that
     * method stores nothing.
     */
    @Override
    public void firePlatformLanguageSelected(Language language) {
    }
    
    @Override
    public void setPlatformAuthorizationController(IPlatformAuthorizationController platformAuthorizationController) {
    }
    
    /**
     * Returns null even after setPlatformAuthorizationController, since that setter discards the
     * controller.
     */
    @Override
    public IPlatformAuthorizationController getPlatformAuthorizationController() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getProgressBarMaximumValue()
     */
    @Override
    public int getProgressBarMaximumValue() {
        // Always 0, independent of setProgressBarMaximumValue.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getProgressBarValue()
     */
    @Override
    public int getProgressBarValue() {
        // Always 0, independent of setProgressBarValue.
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#isProgressBarStringPainted()
     */
    @Override
    public boolean isProgressBarStringPainted() {
        // Always false; setProgressBarStringPainted below has no effect on it.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setProgressBarStringPainted(boolean)
     */
    @Override
    public void setProgressBarStringPainted(boolean progressBarStringPainted) {
    }

    /**
     * The window adapter is dropped, so window events reach no handler through this class.
     */
    @Override
    public void setDialogWindowListener(WindowAdapter windowAdapter) {
    }

    /**
     * Always false, even after setPinCheckBoxSelected(true).
     */
    @Override
    public boolean isPinSelected() {
        return false;
    }
    
    @Override
    public void setLoginName(String loginName) {
    }
    
    @Override
    public void setPassword(String password) {
    }

    @Override
    public void setSecureCode(String secureCode) {
    }
    
    /**
     * The captcha listener is not kept, so no captcha life cycle callbacks are delivered from
     * here.
     */
    @Override
    public void setCaptchaLifeCycleListener(ICaptchaLifeCycleListener captchaLifeCycleListener) {
    }

    @Override
    public void setOpenWikiDialogListener(IOpenWikiDialogListener openWikiDialogListener) {
    }

    @Override
    public IOpenWikiDialogListener getOpenWikiDialogListener() {
        // Null even after setOpenWikiDialogListener.
        return null;
    }
    
    /**
     * Neither this nor setDefaultCursor changes any cursor.
     */
    @Override
    public void setCursor(Cursor cursor) {        
    }
    
    @Override
    public void setDefaultCursor() {
    }
    
    /**
     * The environment-to-version map is ignored. setPlatformVersion above likewise keeps nothing.
     */
    @Override
    public void setPlatformVersions(Map<PlatformEnvironment, String> platformVersions) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setShowCaptchaAutomatically(boolean)
     */
    @Override
    public void setShowCaptchaAutomatically(boolean showCaptchaAutomatically) {
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#isShowCaptchaAutomatically()
     */
    @Override
    public boolean isShowCaptchaAutomatically() {
        // Always false, whatever setShowCaptchaAutomatically received.
        return false;
    }

    @Override
    public void setPlatformExecuteCommandBean(PlatformExecuteCommandBean platformExecuteCommandBean) {
    }
    
    @Override
    public PlatformExecuteCommandBean getPlatformExecuteCommandBean() {
        // Returns null even after setPlatformExecuteCommandBean.
        return null;
    }

    /**
     * Closes nothing; setVisible and this method both leave any window untouched.
     */
    @Override
    public void closeLoginDialog() {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setPinCheckBoxSelected(boolean)
     */
    @Override
    public void setPinCheckBoxSelected(boolean pinSelected) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getWindow()
     */
    @Override
    public Window getWindow() {
        // No window is exposed. Code that positions a dialog relative to this result receives
        // null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setLoginDialogMode(LoginDialogMode)
     */
    @Override
    public void setLoginDialogMode(LoginDialogMode loginDialogMode) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getLoginDialogMode()
     */
    @Override
    public LoginDialogMode getLoginDialogMode() {
        // Returns null even after setLoginDialogMode. A switch statement on this result throws a
        // NullPointerException.
        return null;
    }

    @Override
    public boolean isStandAloneDialogMode() {
        // Always false, so callers treat the dialog as not being in stand-alone mode.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#showAdvancedSettinsDialog()
     */
    @Override
    public void showAdvancedSettinsDialog() {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setEnabledAdvancedSettings(boolean)
     */
    @Override
    public void setEnabledAdvancedSettings(boolean isEnabled) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#isProxySettingsExist()
     */
    @Override
    public boolean isProxySettingsExist() {
        // Always false. saveProxySettings and deleteProxySettings below are no-ops, so proxy
        // settings never appear to exist.
        return false;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#saveProxySettings(java.lang.Integer, java.lang.String, boolean)
     */
    @Override
    public void saveProxySettings(Integer proxyPortNumber, String proxyHostName, boolean isProxyNeedAuthentication) {
        
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#deleteProxySettings()
     */
    @Override
    public void deleteProxySettings() {
        
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#isFirstPlatformUpdateOccured()
     */
    @Override
    public boolean isFirstPlatformUpdateOccured() {
        // Always false, even after setFirstPlatformUpdateOccured(true).
        return false;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setFirstPlatformUpdateOccured(boolean)
     */
    @Override
    public void setFirstPlatformUpdateOccured(boolean firstPlatformUpdateOccured) {
    }

    @Override
    public boolean isSystemProxyDetecting() {
        // Always false; activateSystemProxyDetecting(true) does not change it.
        return false;
    }

    @Override
    public void activateSystemProxyDetecting(boolean activated) {
    }

    @Override
    public void setLoginDialogState(LoginDialogState loginDialogState) {
    }

    @Override
    public void setPlatformAuthorizationActionListener(ActionListener actionListener) {
    }

    @Override
    public void setPlatformUpdateCancelActionListener(ActionListener actionListener) {
    }

    @Override
    public void setPlatformAuthorizationCancelListener(ActionListener actionListener) {
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * The provider is discarded, so getResourcesProvider below returns null.
     */
    @Override
    public void setResourcesProvider(IResourcesProvider resourcesProvider) {
    }

    @Override
    public IResourcesProvider getResourcesProvider() {
        // Returns null. Any resource lookup done through this result needs a null check.
        return null;
    }

    @Override
    public void setVisibleDemoBetaRelatedComponents(boolean visible) {
    }

    @Override
    public void setPlatformName(String platformName) {
    }

    @Override
    public String getPlatformName() {
        // Returns null even after setPlatformName.
        return null;
    }

    @Override
    public String getPlatformName(PlatformEnvironment platformEnvironment) {
        // Returns null for every environment, including null.
        return null;
    }

    /**
     * The JNLPObject map per environment is ignored.
     */
    @Override
    public void setJnlpObjects(Map<PlatformEnvironment, JNLPObject> jnlpObjects) {
    }
    
    @Override
    public void setVisibleRememberMeRelatedComponents(boolean visibleRememberMeRelatedComponents) {
    }

    @Override
    public boolean isRememberMeSupported(String platformName) {
        // Always false, for any platform name including null.
        return false;
    }

    @Override
    public IAccountService getAccountService() {
        // No account service is provided; callers get null.
        return null;
    }

    /**
     * Neither the autologin-ignore flag nor the force-autologin flag below is saved.
     */
    @Override
    public void saveAutologinIgnoreFlag(boolean ignore) {
    }

    @Override
    public void saveForceAutologinFlag(boolean forceAutologin) {
    }

    /**
     * The remember-me choice is discarded.
     */
    @Override
    public void setRememberMe(boolean rememberMe) {
    }

    @Override
    public String getStandAloneVersion() {
        // Returns null even after setStandAloneVersion.
        return null;
    }

    @Override
    public void setStandAloneVersion(String standAloneVersion) {
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#getlocalLogDirectory()
     */
    @Override
    public String getlocalLogDirectory() {
        // Returns null even after setLocalLogDirectory. Note the lowercase l in this method's
        // name.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ILoginDialogController#setLocalLogDirectory(java.lang.String)
     */
    @Override
    public void setLocalLogDirectory(String localLogDirectory) {
    }

    /**
     * The event is ignored; no state changes.
     */
    @Override
    public void handlePlatformBetaVersionChangedEvent() {
    }

    /**
     * No page is opened, and the ForgottenCredentialsBean is not read.
     */
    @Override
    public void openForgottenPinPasswordPage(ForgottenCredentialsBean forgottenCredentialsBean) {
    }

    
}
