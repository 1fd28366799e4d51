/*
 * Provides a do-nothing implementation of ILoginDialogController. Each overridden method either
 * has an empty body or returns a fixed default of null, false or 0. The class keeps no fields, so
 * no call changes what a later call returns, and no order of calls matters. A subclass can extend
 * it and override only the methods it needs while the rest stay inert. Callers that reach the
 * inherited methods must cope with null results.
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
 * Every setter here discards its argument, so a setter followed by its matching getter still
 * yields the default rather than the value passed in.
 */
public class LoginDialogControllerAdapter implements ILoginDialogController {

	/**
	 * The flag is dropped, and no other method's result depends on it.
	 */
	@Override
	public void setCancelMode(boolean value) {

	}

	/**
	 * Returns false even right after setCaptchaHaveReloadAndCancelButtons(true), because that
	 * setter below stores nothing.
	 */
	@Override
	public boolean captchaHaveReloadAndCancelButtons() {
		return false;
	}

	@Override
	public void setCaptchaHaveReloadAndCancelButtons(boolean value) {

	}

	/**
	 * Shows nothing and returns null instead of a PopupMessageResponse, so a caller that branches
	 * on the user's answer gets a NullPointerException if it dereferences the result.
	 */
	@Override
	public PopupMessageResponse showModalPopupMessage(String message,
			ModalMessageMode modalMessageMode) {
		return null;
	}

	/**
	 * The Insets overload behaves like the two-argument form; the text insets are ignored along
	 * with the message and mode.
	 */
	@Override
	public PopupMessageResponse showModalPopupMessage(String message,
			ModalMessageMode modalMessageMode, Insets textIsets) {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {

	}

	@Override
	public void setEnabled(boolean enabled, LoginDialogComponents... components) {

	}

	/**
	 * Every message method, with or without message parameters, drops its text, so clearMessages
	 * has nothing to clear.
	 */
	@Override
	public void addMessage(String message) {

	}

	@Override
	public void addInfoMessage(String infoMessage) {

	}

	@Override
	public void addErrorMessage(String errorMessage) {

	}

	@Override
	public void addInfoMessage(String infoMessage, Object[] messageParameters) {

	}

	@Override
	public void addErrorMessage(String errorMessage, Object[] messageParameters) {

	}

	@Override
	public void clearMessages() {

	}

	/**
	 * The captcha image map is neither stored nor shown, and the captcha calls below trigger no
	 * callbacks, so an ICaptchaListener passed to obtainCaptcha is never invoked.
	 */
	@Override
	public void setCaptcha(Map<String, BufferedImage> captcha) {

	}

	@Override
	public void restoreCaptchaProgressBar() {

	}

	@Override
	public void saveSettings() {

	}

	/**
	 * Loads nothing and returns null rather than an empty LoginDialogBean; neither saveSettings
	 * form persists anything, so a save followed by this load still yields null.
	 */
	@Override
	public LoginDialogBean loadAndGetSettings() {
		return null;
	}

	@Override
	public void saveSettings(LoginDialogBean loginDialogBean) {

	}

	@Override
	public void setPlatformVersion(String platformVersion) {

	}

	@Override
	public void setPlatformMode(PlatformMode platformMode) {

	}

	@Override
	public void obtainCaptcha() {

	}

	@Override
	public void obtainCaptcha(ICaptchaListener captchaListener) {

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
	 * A value such as 50 set here is not kept, and getProgressBarValue still returns 0.
	 */
	@Override
	public void setProgressBarValue(int progressBarValue) {

	}

	/**
	 * The maximum is discarded; getProgressBarMaximumValue returns 0 afterwards, so int arithmetic
	 * such as value * 100 / max in a caller would throw ArithmeticException.
	 */
	@Override
	public void setProgressBarMaximumValue(int progressBarMaximumValue) {

	}

	@Override
	public void setProgressBarIndeterminate(boolean isIndeterminate) {

	}

	@Override
	public void setProgressBarVisible(boolean isProgressBarVisible) {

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

	/**
	 * The action listener is not registered anywhere; the cancel, exit, update and authorization
	 * listener setters behave the same way.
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

	@Override
	public void setFocus(LoginDialogComponents component) {

	}

	@Override
	public void setFocus(LoginDialogComponents component, boolean selectAll) {

	}

	@Override
	public void setFocusOnFirstEmptyField(boolean inChallangeMode) {

	}

	/**
	 * Returns null whether or not the password is requested, and regardless of any bean passed to
	 * setLoginDialogBean.
	 */
	@Override
	public LoginDialogBean getLoginDialogBean() {
		return null;
	}

	@Override
	public LoginDialogBean getLoginDialogBean(boolean getPassword) {
		return null;
	}

	@Override
	public void setLoginDialogBean(LoginDialogBean loginDialogBean) {

	}

	@Override
	public void setLoginDialogBean(LoginDialogBean loginDialogBean, boolean setPassword) {

	}

	@Override
	public void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments) {

	}

	@Override
	public void setPlatformEnvironment(PlatformEnvironment platformEnvironment) {

	}

	@Override
	public void setPlatformEnvironment(PlatformEnvironment platformEnvironment, PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {

	}

	@Override
	public void setPlatformLanguages(List<Language> platformLanguages) {

	}

	/**
	 * Returns null, not an empty list, even after setPlatformLanguages, so iterating the result
	 * throws NullPointerException.
	 */
	@Override
	public List<Language> getPlatformLanguages() {
		return null;
	}

	@Override
	public void setPlatformLanguage(Language platformLanguage) {

	}

	/**
	 * Listener registration keeps nothing, so firePlatformLanguageSelected has no listener to
	 * notify.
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

	@Override
	public void firePlatformLanguageSelected(Language language) {

	}

	@Override
	public void setPlatformAuthorizationController(IPlatformAuthorizationController authorizationController) {

	}
	
	@Override
	public IPlatformAuthorizationController getPlatformAuthorizationController() {
		return null;
	}

	@Override
	public int getProgressBarMaximumValue() {
		return 0;
	}

	@Override
	public int getProgressBarValue() {
		return 0;
	}

	@Override
	public boolean isProgressBarStringPainted() {
		return false;
	}

	@Override
	public void setProgressBarStringPainted(boolean isPainted) {

	}

	@Override
	public void setDialogWindowListener(WindowAdapter windowAdapter) {

	}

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
	public void setCaptchaLifeCycleListener(ICaptchaLifeCycleListener captchaLifeCycleListener) {

	}

	@Override
	public void setOpenWikiDialogListener(IOpenWikiDialogListener openWikiDialogListener) {

	}

	@Override
	public IOpenWikiDialogListener getOpenWikiDialogListener() {
		return null;
	}

	@Override
	public void setCursor(Cursor cursor) {

	}

	@Override
	public void setDefaultCursor() {

	}

	@Override
	public void setPlatformVersions(Map<PlatformEnvironment, String> platformVersions) {

	}

	@Override
	public void setPlatformExecuteCommandBean(PlatformExecuteCommandBean platformExecuteCommandBean) {

	}

	@Override
	public PlatformExecuteCommandBean getPlatformExecuteCommandBean() {
		return null;
	}

	@Override
	public void closeLoginDialog() {

	}

	@Override
	public void setPinCheckBoxSelected(boolean isPinSelected) {

	}

	/**
	 * Returns null, because this adapter creates no dialog window.
	 */
	@Override
	public Window getWindow() {
		return null;
	}

	/**
	 * The mode is dropped; getLoginDialogMode returns null and isStandAloneDialogMode returns
	 * false whatever mode was passed.
	 */
	@Override
	public void setLoginDialogMode(LoginDialogMode loginDialogMode) {

	}

	@Override
	public LoginDialogMode getLoginDialogMode() {
		return null;
	}

	@Override
	public boolean isStandAloneDialogMode() {
		return false;
	}

	@Override
	public void showAdvancedSettinsDialog() {

	}

	@Override
	public void setEnabledForgotPasswordComponents(boolean enabled) {

	}

	/**
	 * Stays false even after saveProxySettings, which discards the port, host and detection flag;
	 * isSystemProxyDetecting likewise stays false.
	 */
	@Override
	public boolean isProxySettingsExist() {
		return false;
	}

	@Override
	public void saveProxySettings(Integer port, String host, boolean systemProxyDetecting) {

	}

	@Override
	public void deleteProxySettings() {

	}

	@Override
	public boolean isFirstPlatformUpdateOccured() {
		return false;
	}

	@Override
	public void setFirstPlatformUpdateOccured(boolean FirstUpdatesDone) {

	}

	@Override
	public boolean isSystemProxyDetecting() {
		return false;
	}

	@Override
	public void activateSystemProxyDetecting(boolean isSystemProxyDetecting) {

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

	@Override
	public void setResourcesProvider(IResourcesProvider resourcesProvider) {

	}

	@Override
	public IResourcesProvider getResourcesProvider() {
		return null;
	}

	@Override
	public void setPlatformName(String platformName) {

	}

	@Override
	public String getPlatformName() {
		return null;
	}

	/**
	 * Returns null for any environment and property name.
	 */
	@Override
	public String getProperty(PlatformEnvironment platformEnvironment, String propertyName) {
		return null;
	}

	@Override
	public String getPlatformName(PlatformEnvironment platformEnvironment) {
		return null;
	}

	@Override
	public void setJnlpObjects(Map<PlatformEnvironment, JNLPObject> jnlpObjects) {

	}

	@Override
	public void setVisibleRememberMeRelatedComponents(boolean isEnabled) {

	}

	@Override
	public boolean isRememberMeSupported(String value) {
		return false;
	}

	/**
	 * No account service is held, so callers receive null.
	 */
	@Override
	public IAccountService getAccountService() {
		return null;
	}

	@Override
	public void saveAutologinIgnoreFlag(boolean autoLoginIgnore) {
		
	}

	@Override
	public void saveForceAutologinFlag(boolean forceAutologin) {
		
	}

	@Override
	public void setRememberMe(boolean rememberMe) {
		
	}

	@Override
	public String getStandAloneVersion() {
		return null;
	}

	@Override
	public void setStandAloneVersion(String standAloneVersion) {
		
	}

	@Override
	public boolean isFictivePasswordInPasswordField() {
		return false;
	}

	@Override
	public void showJF2WarningDialog() {
		
	}

	@Override
	public void handlePlatformBetaVersionChangedEvent() {
		
	}

	@Override
	public void setView(LoginDialogView loginDialogView) {
		
	}

	@Override
	public AuthorizationPhase getAuthorizationPhase() {
		return null;
	}

	@Override
	public void openForgottenPinPasswordPage(
			ForgottenCredentialsBean forgottenCredentialsBean) {
		
	}

	/**
	 * Both JNLP URL getters return null, unaffected by setJnlpObjects.
	 */
	@Override
	public String getDemoJnlpUrl() {
		return null;
	}

	@Override
	public String getLiveJnlpUrl() {
		return null;
	}

}
