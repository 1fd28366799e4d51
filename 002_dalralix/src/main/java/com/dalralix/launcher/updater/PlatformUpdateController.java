/*
 * Drives the login dialog through a platform update. The constructor builds the dialog's listeners
 * and registers them, and the UpdateProgressListener callbacks turn per-module sizes and progress
 * ticks into progress bar values. startUpdate sets the updating flag that lets those callbacks
 * act, and resetProgress clears it. updateLoginState reads the module versions from the
 * UpdateManager, fills the environment choices and versions, and decides whether the dialog is
 * ready for login, ready for a retry, or starts PIN authorization. Per-module maps remember what
 * each module added so that a rollback can take it back out.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.ReleaseChannel;
import com.dalralix.launcher.UpdateProgressListener;
import com.dalralix.launcher.login.CaptchaObtainingListener;
import com.dalralix.launcher.login.EnvironmentChangeListener;
import com.dalralix.launcher.login.ExitButtonListener;
import com.dalralix.launcher.login.LoginActionListener;
import com.dalralix.launcher.login.LoginDialogListener;
import com.dalralix.launcher.login.LoginWindowCloseListener;
import com.dalralix.launcher.login.OkButtonListener;
import com.dalralix.launcher.login.PlatformAuthorizationCancelListener;
import com.dalralix.launcher.support.EnvironmentResolver;
import com.dalralix.launcher.support.InstanceLockChecker;
import com.dalralix.launcher.support.PinAuthorizationHelper;
import com.dalralix.launcher.support.UpdateStateRegistry;
import com.dalralix.login.controller.ICaptchaLifeCycleListener;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PopupMessageResponse;
import com.dalralix.login.localization.LocalizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformUpdateController implements UpdateProgressListener {

	private static final Logger logger = LoggerFactory.getLogger(PlatformUpdateController.class);
	
	/**
	 * Progress callbacks change the dialog only while this is true; it is set by startUpdate and
	 * cleared by resetProgress or by an empty version list.
	 */
	private AtomicBoolean updating = new AtomicBoolean();
	
	private ILoginDialogController loginDialog;
	private LoginWindowCloseListener dialogWindowListener;
	private OkButtonListener cancelListener;
	private ExitButtonListener exitListener;
	private LoginActionListener authorizationListener;
	private PlatformAuthorizationCancelListener authorizationCancelListener;
	private LoginDialogListener updateActionListener;
	private EnvironmentChangeListener environmentListener;
	private ICaptchaLifeCycleListener captchaListener;
	private UpdateManager updateManager;
	private PinAuthorizationHelper pinHelper;

	/**
	 * Records the size each module added to the bar maximum and the ticks it added to the bar
	 * value, so onModuleRollback can subtract exactly that module's share.
	 */
	private Map<ReleaseChannel, Integer> maxByModule;
	private Map<ReleaseChannel, Integer> progressByModule;
	
	/**
	 * Each listener gets the same dialog controller, and pinHelper shares authorizationListener
	 * with the dialog's authorization action.
	 */
	public PlatformUpdateController(ILoginDialogController loginDialog, UpdateManager updateManager) {
		this.loginDialog = loginDialog;
		this.updateManager = updateManager;
		this.dialogWindowListener = new LoginWindowCloseListener(loginDialog);
		this.cancelListener = new OkButtonListener(loginDialog);
		this.exitListener = new ExitButtonListener(loginDialog);
		this.authorizationListener = new LoginActionListener(loginDialog);
		this.authorizationCancelListener = new PlatformAuthorizationCancelListener(loginDialog);
		this.updateActionListener = new LoginDialogListener(loginDialog);
		this.environmentListener = new EnvironmentChangeListener(loginDialog);
		this.captchaListener = new CaptchaObtainingListener(loginDialog);
		this.pinHelper = new PinAuthorizationHelper(loginDialog, authorizationListener);
		this.maxByModule = new HashMap<>();
		this.progressByModule = new HashMap<>();
		
		loginDialog.setDialogWindowListener(dialogWindowListener);
		loginDialog.setExitButtonActionListener(exitListener);
		loginDialog.setPlatformUpdateActionListener(updateActionListener);
		loginDialog.setCaptchaLifeCycleListener(captchaListener);
		loginDialog.setPlatformAuthorizationActionListener(authorizationListener);
		loginDialog.setPlatformAuthorizationCancelListener(authorizationCancelListener);
		loginDialog.setPlatformUpdateCancelActionListener(cancelListener);
		loginDialog.addPlatformEnvironmentListener(environmentListener);
	}
	
	@Override
	public final void onUpdateStarted() {
		loginDialog.addInfoMessage("platform.updating.started");
	}
	
	@Override
	public final void onCheckingUpdates() {
		loginDialog.addInfoMessage("platform.checking.for.updates");
	}
	
	@Override
	public final synchronized void onModuleSizeAdded(ReleaseChannel module, int size) {
		// Sizes accumulate into the bar maximum across modules, which startUpdate starts at zero,
		// and the bar leaves its indeterminate state.
		if (updating.get()) {
			loginDialog.setProgressBarIndeterminate(false);
			loginDialog.addInfoMessage("platform.downloading.updates");
			
			int maxProgress = loginDialog.getProgressBarMaximumValue();
			maxProgress += size;
			loginDialog.setProgressBarMaximumValue(maxProgress);
			
			maxByModule.put(module, size);
		}
	}
	
	@Override
	public final synchronized void onModuleProgress(ReleaseChannel module) {
		if (updating.get()) {
			int maxProgress = loginDialog.getProgressBarMaximumValue();
			int progress = loginDialog.getProgressBarValue();
			
			// Each call is one tick, capped at the maximum so that extra ticks never push past it.
			progress = Math.min(progress + 1, maxProgress);
			loginDialog.setProgressBarValue(progress);
			
			Integer moduleProgress = progressByModule.get(module);
			moduleProgress = moduleProgress == null ? 0 : moduleProgress;
			
			progressByModule.put(module, moduleProgress + 1);
			
			// At the maximum the bar turns indeterminate and shows 100%; otherwise the percentage
			// is truncated, so 1 of 3 shows 33%.
			if (progress >= loginDialog.getProgressBarMaximumValue()) {
				loginDialog.setProgressBarIndeterminate(true);
				loginDialog.setProgressBarCaption("100%");
			} else {
				loginDialog.setProgressBarCaption(String.valueOf((int)(((double)progress / maxProgress) * 100)) + "%");
			}
			
			if (!loginDialog.isProgressBarStringPainted()) {
				loginDialog.setProgressBarStringPainted(true);				
			}
		}
	}
	
	@Override
	public final void onDownloadFailed() {
		loginDialog.addErrorMessage("platform.download.has.failed");
	}
	
	@Override
	public final synchronized void onModuleRollback(ReleaseChannel module) {
		// Takes a failed module's ticks and size back out, each clamped at zero: a bar value of 50
		// with 20 ticks from the module becomes 30.
		Integer progress = progressByModule.remove(module);
		Integer max = maxByModule.remove(module);
		
		if (progress != null) {
			int currentProgress = loginDialog.getProgressBarValue();
			currentProgress = Math.max(currentProgress - progress, 0);
			
			loginDialog.setProgressBarValue(currentProgress);
		}
		if (max != null) {
			int currentMax = loginDialog.getProgressBarMaximumValue();
			currentMax = Math.max(currentMax - max, 0);
			
			loginDialog.setProgressBarMaximumValue(currentMax);			
		}
	}
	
	public final void updateLoginState() {
		loginDialog.clearMessages();
		
		List<ModuleVersion> updates = updateManager.getModuleVersions();
		// With no module versions, the bar, the PIN box and both maps are reset, the controls are
		// disabled and the updating flag is cleared.
		if (updates.isEmpty()) {
			loginDialog.setProgressBarValue(0);
			loginDialog.setProgressBarIndeterminate(false);
			loginDialog.setProgressBarCaption("");
			loginDialog.setPinCheckBoxSelected(false);
			
			progressByModule.clear();
			maxByModule.clear();
			
			setControlsEnabled(false);
			updating.set(false);
			return;
		}
		
		boolean environmentResolved = false;
		
		List<PlatformEnvironment> environments = new ArrayList<>();
		for(ModuleVersion mv : updates) {
			PlatformEnvironment env = EnvironmentResolver.toEnvironment(mv.getModule());
			
			// Each environment is flagged from its ModuleVersion: it is marked failed when an
			// error exists and present when a version exists.
			env.setJnlpUrl(UpdateManager.instance.getJnlpUrl(env));
			env.setPlatformUpdateFailed(mv.getUpdateError() != null);
			env.setPlatformExists(mv.getVersion() != null);
			env.setPlatformUpdateRefusedDueMultipleInstances(mv.isRefusedDueMultipleInstances());
			env.setFailurePlatformResources(mv.getFailurePlatformResources());
			
			environments.add(env);
		}
		
		if (!loginDialog.isFirstPlatformUpdateOccured()) {
			loginDialog.setPlatformEnvironments(environments);
		}
		
		// The environment is chosen only on the first pass. It is the one stored in the dialog
		// bean if that is among the new environments; otherwise it is the first one, with an error
		// message when a stored environment could not be used. Later passes treat the environment
		// as already resolved.
		if (!loginDialog.isFirstPlatformUpdateOccured()) {
			PlatformEnvironment defaultEnv = environments.get(0);
			
			try {
				LoginDialogBean loginDialogBean = loginDialog.getLoginDialogBean(false);
				
				PlatformEnvironment env = loginDialogBean.getPlatformEnvironment();
				if (environments.contains(env)) {
					loginDialog.setPlatformEnvironment(env);
					environmentResolved = true;
				} else {
					loginDialog.setPlatformEnvironment(defaultEnv);
					
					if (env != null) {
						String e = "Cannot set " + env.toString() + " environment";
						loginDialog.addErrorMessage(e);
						logger.error(e);
					}
				}
			} catch (Throwable t) {
				// Any failure reading the bean falls back to the first environment and leaves
				// environmentResolved false.
				logger.error(t.getMessage(), t);
				
				loginDialog.setPlatformEnvironment(defaultEnv);
			}
			
			loginDialog.setShowCaptchaAutomatically(true);
		} else {
			environmentResolved = true;
		}
		
		showPlatformVersions(updates);
		
		LoginDialogBean loginDialogBean = loginDialog.getLoginDialogBean();
		boolean pinSelected = loginDialogBean.isPinSelected();
		// Exclusive PIN authorization needs the PIN box checked, a resolved environment, no
		// mandatory update and no authorization already pending.
		boolean doPinAuthorizationExclusive = pinSelected & environmentResolved;
		PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
		boolean platformMustBeUpdated = platformEnvironment.platformMustBeUpdated();
		
		doPinAuthorizationExclusive &= !platformMustBeUpdated;
		
		doPinAuthorizationExclusive &= !PinAuthorizationHelper.isAuthorizationPending(loginDialog);
		
		// Automatic authorization after the update runs only when it is enabled in the helper, the
		// exclusive path was not chosen, the environment is resolved and no update is required.
		boolean doPinAuthorizationAfterUpdate = pinHelper.isAutoAuthorizationEnabled() & !doPinAuthorizationExclusive & environmentResolved & !platformMustBeUpdated;
		
		// Controls are re-enabled only when the dialog just waits for a manual login; in the other
		// cases they are left as they are.
		resetProgress(!doPinAuthorizationExclusive && !doPinAuthorizationAfterUpdate && !platformMustBeUpdated);
		
		// A required update puts the dialog in the retry state; otherwise, unless authorization
		// follows automatically, it becomes ready for login.
		if (platformMustBeUpdated) {
			loginDialog.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
		} else if (!doPinAuthorizationAfterUpdate) {
			loginDialog.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
		}
		
		// The exclusive path fetches a captcha; otherwise the PIN box is cleared and focus goes to
		// the login field.
		if (doPinAuthorizationExclusive) {
			loginDialog.obtainCaptcha();
		} else {
			loginDialog.setPinCheckBoxSelected(false);
			loginDialog.setFocus(LoginDialogComponents.LOGIN_FIELD);
		}
		
		if (doPinAuthorizationAfterUpdate) {
			pinHelper.startAuthorization();
		} else {
			pinHelper.stopAuthorization();
		}
		
		// Marks the first pass done, so later calls skip setting the environments and choosing
		// one.
		loginDialog.setFirstPlatformUpdateOccured(true);
		
		// Every listed module's environment is registered with the update manager's state
		// registry.
		UpdateStateRegistry registry = UpdateManager.instance.getStateRegistry();
		for(ModuleVersion mv : updates) {
			registry.register(EnvironmentResolver.toEnvironment(mv.getModule()));
		}
	}
	
	public static void doNothing() {	}
	
	/**
	 * Zeroing the maximum lets onModuleSizeAdded build it up from the module sizes; the bar stays
	 * indeterminate until the first size arrives.
	 */
	public final void startUpdate() {
		updating.set(true);
		setControlsEnabled(false);
		loginDialog.setProgressBarValue(0);
		loginDialog.setProgressBarMaximumValue(0);
		loginDialog.setProgressBarIndeterminate(true);
		loginDialog.setLoginDialogState(ILoginDialogController.LoginDialogState.PLATFORM_UPDATE_CANCEL_DISABLE);
	}
	
	/**
	 * Clears progress but leaves the controls in whatever state they have.
	 */
	public final void cancelUpdate() {
		loginDialog.addErrorMessage("platform.updating.cancelled");
		resetProgress(false);
	}
	
	public final AtomicBoolean getUpdating() {
		return updating;
	}
	
	/**
	 * Clearing both maps after zeroing the bar keeps a later rollback from subtracting stale
	 * shares.
	 */
	private void resetProgress(boolean enableControls) {
		loginDialog.setProgressBarValue(0);
		loginDialog.setProgressBarIndeterminate(false);
		loginDialog.setProgressBarCaption("");
		progressByModule.clear();
		maxByModule.clear();
		
		updating.set(false);
		
		if (enableControls) {
			setControlsEnabled(true);			
		}
	}
	
	private void setControlsEnabled(boolean enable) {
		loginDialog.setEnabled(enable,
				LoginDialogComponents.LANGUAGE,
				LoginDialogComponents.ENVIRONMENT,
				LoginDialogComponents.LOGIN_FIELD,
				LoginDialogComponents.PASSWORD_FIELD,
				LoginDialogComponents.PIN,
				LoginDialogComponents.SECURE_CODE_FIELD,
				LoginDialogComponents.OK_BUTTON,
				LoginDialogComponents.JFOREX_MODE,
				LoginDialogComponents.STANDARD_MODE,
				LoginDialogComponents.ADVANCED_SETTINGS_COMPONENT,
				LoginDialogComponents.VERSION_RADIO_BUTTONS,
				LoginDialogComponents.REMEMBER_ME_FIELD
		);
	}
	
	private void showPlatformVersions(List<ModuleVersion> updates) {
		// A null list only logs an error and leaves the shown versions unchanged.
		if (updates != null) {
			Map<PlatformEnvironment, String> title = new HashMap<>();
			for (ModuleVersion mv : updates) {
				ReleaseChannel module = mv.getModule();
				String platformVersion = mv.getVersion();
				
				// snapshot builds are shown with the highest possible version
				if ("DDS2-SNAPSHOT".equalsIgnoreCase(platformVersion)) {
					platformVersion = "99.99.99";
				}
				
				title.put(EnvironmentResolver.toEnvironment(module), platformVersion);
			}
			loginDialog.setPlatformVersions(title);
		} else {
			logger.error("Cannot detected the platform version, the moduleUpdater is null.");
		}
	}
	
	@Override
	public final boolean confirmRetryOtherInstance(ReleaseChannel detectedModule) {
		// Returns true at once when the module's instance lock can be taken. Otherwise an
		// OK/Cancel modal message is shown repeatedly: each OK retries the lock and ends the loop
		// with true once it succeeds, while any other answer ends the loop and returns false.
		InstanceLockChecker checker = UpdateManager.instance.getInstanceLockChecker();
		boolean passed = checker.tryLock(detectedModule);
		if (passed) {
			return true;
		}
		
		String message = LocalizationManager.getTextWithArguments("platform.update.failed.due.other.instance",
				detectedModule, detectedModule);
		
		PopupMessageResponse modalMessageResponse = PopupMessageResponse.CANCEL;
		
		while ((modalMessageResponse = loginDialog.showModalPopupMessage(message, ILoginDialogController.ModalMessageMode.OK_CANCEL_BUTTON)) == PopupMessageResponse.OK) {
			if (checker.tryLock(detectedModule)) {
				break;
			} else {
				continue;
			}
		}
		
		if (modalMessageResponse == PopupMessageResponse.OK) {
			return true;
		}
		
		return false;
	}
}
