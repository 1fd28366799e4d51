/*
 * Turns update-manager callbacks into login dialog changes: info and error messages, a shared
 * progress bar, dialog states, and the final choice between auto login, manual sign-in and a retry
 * of the update. The constructor builds each UI listener around one dialog controller and
 * registers them with it. The whole update is bracketed by startUpdate() and updateCompleted() or
 * updateCancelled(), and the updating flag gates the per-module download callbacks between them.
 * Per-module counts in two maps let updateFailed take one module's share back out of the progress
 * bar. canUpdate asks the user to retry while another instance blocks an update.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.IModuleUpdateListener;
import com.dalralix.launcher.IUpdateListener;
import com.dalralix.launcher.PlatformUpdateError;
import com.dalralix.launcher.ui.CancelAuthorizationListener;
import com.dalralix.launcher.ui.CancelUpdateActionListener;
import com.dalralix.launcher.ui.CaptchaLifeCycleListener;
import com.dalralix.launcher.ui.DialogCloseListener;
import com.dalralix.launcher.ui.ExitActionListener;
import com.dalralix.launcher.ui.LoginActionListener;
import com.dalralix.launcher.ui.OpenWikiDialogListener;
import com.dalralix.launcher.ui.PlatformEnvironmentListener;
import com.dalralix.launcher.ui.PlatformUpdateActionListener;
import com.dalralix.launcher.utils.AutoLoginHelper;
import com.dalralix.launcher.utils.PlatformEnvironmentConverter;
import com.dalralix.launcher.utils.PlatformInstancesController;
import com.dalralix.launcher.utils.PlatformUpdatingOrganizer;
import com.dalralix.login.controller.ICaptchaLifeCycleListener;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IOpenWikiDialogListener;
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

/**
 * Events Receiver. Refresh login dialog visual components when updating events are produced.
 */
public class EventsReceiver implements IUpdateListener, IModuleUpdateListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(EventsReceiver.class);
	
	/**
	 * Passed to setDialogControlsEnabled by updateStart, so the dialog controls stay disabled
	 * while an update runs.
	 */
	private final boolean UPDATING_CAN_BE_CANCELED = false;
	
	/**
	 * Set true by startUpdate() and false by updateStop or by the empty-result path of
	 * updateCompleted; while false, startDownloadUpdates and downloadResourceCompleted change
	 * nothing.
	 */
	private AtomicBoolean updating = new AtomicBoolean();
	private ILoginDialogController loginDialogController;
	/**
	 * Resource count each module announced in startDownloadUpdates; updateFailed subtracts it from
	 * the progress bar maximum, and updateStop clears it.
	 */
	private Map<EnvironmentModule, Integer> resourcesToDownloadByModule;
	/**
	 * Count of resources each module has finished so far; updateFailed subtracts it from the
	 * progress bar value.
	 */
	private Map<EnvironmentModule, Integer> downloadedResourcesByModule;
	
	private DialogCloseListener dialogCloseListener;
	private CancelUpdateActionListener cancelUpdateActionListener;
	private ExitActionListener exitActionListener;
	private LoginActionListener loginActionListener;
	private CancelAuthorizationListener cancelAuthorizationListener;
	private PlatformUpdateActionListener platformUpdateActionListener;
	private ICaptchaLifeCycleListener captchaLifeCycleListener;
	private IOpenWikiDialogListener openWikiDialogListener;
	private UpdateManager updateManager;
	private AutoLoginHelper autoLoginHelper;
	private PlatformEnvironmentListener platformEnvironmentListener;
	
	/**
	 * The same loginActionListener instance is registered as the authorization listener and given
	 * to AutoLoginHelper, so auto login and the dialog's login action share one listener.
	 */
	public EventsReceiver(ILoginDialogController loginDialogController, UpdateManager updateManager) {
		this.loginDialogController = loginDialogController;
		this.updateManager = updateManager;
		dialogCloseListener = new DialogCloseListener(this.loginDialogController);
		cancelUpdateActionListener = new CancelUpdateActionListener(this.loginDialogController);
		exitActionListener = new ExitActionListener(this.loginDialogController);
		loginActionListener = new LoginActionListener(this.loginDialogController);
		cancelAuthorizationListener = new CancelAuthorizationListener(this.loginDialogController);
		platformUpdateActionListener = new PlatformUpdateActionListener(this.loginDialogController);
		platformEnvironmentListener = new PlatformEnvironmentListener(this.loginDialogController);
		captchaLifeCycleListener = new CaptchaLifeCycleListener(this.loginDialogController);
		openWikiDialogListener = new OpenWikiDialogListener(this.loginDialogController);
		autoLoginHelper = new AutoLoginHelper(this.loginDialogController, loginActionListener);
		resourcesToDownloadByModule = new HashMap<EnvironmentModule, Integer>();
		downloadedResourcesByModule = new HashMap<EnvironmentModule, Integer>();
		
		this.loginDialogController.setDialogWindowListener(dialogCloseListener);
		loginDialogController.setExitButtonActionListener(exitActionListener);
		loginDialogController.setPlatformUpdateActionListener(platformUpdateActionListener);
		loginDialogController.setCaptchaLifeCycleListener(captchaLifeCycleListener);
		loginDialogController.setOpenWikiDialogListener(openWikiDialogListener);
		loginDialogController.setPlatformAuthorizationActionListener(loginActionListener);
		loginDialogController.setPlatformAuthorizationCancelListener(cancelAuthorizationListener);
		loginDialogController.setPlatformUpdateCancelActionListener(cancelUpdateActionListener);
		loginDialogController.addPlatformEnvironmentListener(platformEnvironmentListener);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setState(EnvironmentModule module, String state) {
		// Module and state are joined as "module: state" using the module's toString, while the
		// other callbacks pass fixed dotted message identifiers.
		loginDialogController.addInfoMessage(String.format("%s: %s", module, state));
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void startUpdate(EnvironmentModule module) {
		loginDialogController.addInfoMessage("platform.updating.started");
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void startCheckUptodate(EnvironmentModule module) {
		loginDialogController.addInfoMessage("platform.checking.for.updates");
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void checkUptodateCompleted(EnvironmentModule module, boolean uptodate, String localVersion, String remoteVersion) {

	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void checkUptodateFailed(EnvironmentModule module, Exception exception) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void startDownloadUpdates(EnvironmentModule module, int resourcesQuantity, String currentVersion) {
		// Modules that announce downloads outside a running update are ignored, so the bar is not
		// touched.
		if (updating.get()) {
			// The count is known now, so the indeterminate bar set by updateStart becomes
			// determinate.
			loginDialogController.setProgressBarIndeterminate(false);
			loginDialogController.addInfoMessage("platform.downloading.updates");
			loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.PLATFORM_UPDATE_CANCEL_ENABLE);
			
			// The maximum adds up across modules: updateStart sets it to 0, module A announcing 10
			// makes it 10, then module B announcing 5 makes it 15.
			int progressBarMaximumValue = loginDialogController.getProgressBarMaximumValue();
			int newMaximumValue = progressBarMaximumValue + resourcesQuantity;
			loginDialogController.setProgressBarMaximumValue(newMaximumValue);
			resourcesToDownloadByModule.put(module, resourcesQuantity);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void startDownloadResource(EnvironmentModule module, String path) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void downloadResourceCompleted(EnvironmentModule module, String path) {
		// This is synchronized together with startDownloadUpdates and updateFailed, so reading and
		// writing the bar and the maps is never interleaved.
		if (updating.get()) {
			int progressBarMaximumValue = loginDialogController.getProgressBarMaximumValue();
			int progressBarValue = loginDialogController.getProgressBarValue();
			// The value is capped at the maximum: 14 of 15 becomes 15, and 15 of 15 stays 15.
			int newValue = Math.min(++progressBarValue, progressBarMaximumValue);
			loginDialogController.setProgressBarValue(newValue);
			
			Integer downloadedResourcesByModuleValue = downloadedResourcesByModule.get(module);
			// A missing entry means this is the module's first completed resource.
			if (downloadedResourcesByModuleValue == null) {
				downloadedResourcesByModuleValue = 0;
			}
			downloadedResourcesByModuleValue++;
			downloadedResourcesByModule.put(module, downloadedResourcesByModuleValue);
			
			// When the maximum is 0 the capped value is at most 0, so this branch is taken and the
			// division below never divides by zero.
			if (newValue >= loginDialogController.getProgressBarMaximumValue()) {
				loginDialogController.setProgressBarIndeterminate(true);
				loginDialogController.setProgressBarCaption("100%");			
			} else {
				// The percentage is truncated: 7 of 15 gives 46.66, shown as 46%.
				int position = (int) ((((double) newValue) / progressBarMaximumValue) * 100);
				loginDialogController.setProgressBarCaption(position + "%");								
			}
			// The caption becomes visible at the first completed resource.
			if (!loginDialogController.isProgressBarStringPainted()) {
				loginDialogController.setProgressBarStringPainted(true);
			}
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void downloadResourceFailed(EnvironmentModule module, String path) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void downloadUpdatesFailed(EnvironmentModule module, Exception exception) {
		// Only a message is added here; the progress bar is rolled back in updateFailed.
		loginDialogController.addErrorMessage("platform.download.has.failed");
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void downloadUpdatesCompleted(EnvironmentModule module) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void startInstallUpdates(EnvironmentModule module, String currentVersion) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void installUpdatesCompleted(EnvironmentModule module) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void installUpdatesFailed(EnvironmentModule module, Exception exception) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void updateCompleted(EnvironmentModule module) {

	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void updateFailed(EnvironmentModule module, Exception exception) {
		// Takes the failed module's share back out of the bar, clamped at 0: value 12 and maximum
		// 15, with module A at 7 of 10, become value 5 and maximum 5.
		Integer downloadedResourcesByModuleValue = downloadedResourcesByModule.get(module);
		Integer resourcesToDownloadValue = resourcesToDownloadByModule.get(module);
		if (downloadedResourcesByModuleValue != null) {
			int progressBarValue = loginDialogController.getProgressBarValue();
			int newValue = Math.max(progressBarValue - downloadedResourcesByModuleValue, 0);
			loginDialogController.setProgressBarValue(newValue);
		}
		if (resourcesToDownloadValue != null) {
			int progressBarMaximumValue = loginDialogController.getProgressBarMaximumValue();
			int newMaxValue = Math.max(progressBarMaximumValue - resourcesToDownloadValue, 0);
			loginDialogController.setProgressBarMaximumValue(newMaxValue);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void updateCancelled(EnvironmentModule module) {
		
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void startUpdate() {
		// The flag is set before updateStart resets the bar, so module download callbacks from now
		// on are counted.
		updating.set(true);
		updateStart();
		// Cancel stays disabled until startDownloadUpdates switches to
		// PLATFORM_UPDATE_CANCEL_ENABLE.
		loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.PLATFORM_UPDATE_CANCEL_DISABLE);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void updateCompleted() {
		loginDialogController.clearMessages();
		List<ModuleVersion> availableModules = updateManager.getUpdateResult();
		// A null or empty result takes the else branch, which disables everything except advanced
		// settings.
		if (availableModules != null && !availableModules.isEmpty()) {
			boolean platformEnvironmentToSetIsValid = false;
			List<PlatformEnvironment> platformEnvironments = new ArrayList<PlatformEnvironment>();
			// Builds one environment per module, carrying its JNLP URL and failure flags;
			// platformExists is true only when the module reports a version.
			for (ModuleVersion moduleVersion : availableModules) {
				EnvironmentModule module = moduleVersion.getModule();
				PlatformEnvironment pe = PlatformEnvironmentConverter.convert(module);
				String jnlpUrl = UpdateManager.INSTANCE.getJnlpUrl(pe);
				pe.setJnlpUrl(jnlpUrl);
				pe.setPlatformUpdateFailed(this.isUpdateFailed(moduleVersion));
				pe.setPlatformVersionVerifyFailed(this.isVersionCannotBeVerified(moduleVersion));
				pe.setPlatformExists(moduleVersion.getVersion() != null);
				pe.setPlatformUpdateRefusedDueMultipleInstances(moduleVersion.isUpdateRefusedDueMultipleInstances());
				pe.setFailurePlatformResources(moduleVersion.isFailurePlatformResources());
				platformEnvironments.add(pe);
			}
			// The environment list and the selected environment are applied only before the first
			// completed update; later runs keep the dialog's list and selection and count them as
			// valid.
			if (!loginDialogController.isFirstPlatformUpdateOccured()) {
				loginDialogController.setPlatformEnvironments(platformEnvironments);
			}
			if (!loginDialogController.isFirstPlatformUpdateOccured()) {
				// get(0) cannot fail because this branch only runs for a non-empty list.
				PlatformEnvironment defaultPlatformEnvironment = platformEnvironments.get(0);
				try {
					LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean(false);
					PlatformEnvironment platformEnvironmentToSet = loginDialogBean.getPlatformEnvironment();
					// the stored environment may not be among the available ones
					if (platformEnvironments.contains(platformEnvironmentToSet)) {
						loginDialogController.setPlatformEnvironment(platformEnvironmentToSet);
						platformEnvironmentToSetIsValid = true;
					} else {
						loginDialogController.setPlatformEnvironment(defaultPlatformEnvironment);
					}
				} catch (Throwable e) {
					LOGGER.error(e.getMessage(), e);
					loginDialogController.setPlatformEnvironment(defaultPlatformEnvironment);
				}
			} else {
				platformEnvironmentToSetIsValid = true;
			}
			
			updatePlatformVersions(availableModules);
			
			LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
			PlatformEnvironment currentPlatformEnvironment = loginDialogBean.getPlatformEnvironment();
			boolean platformMustBeUpdated = currentPlatformEnvironment.platformMustBeUpdated();
			
			boolean autoLogin = AutoLoginHelper.isAutoLoginByRememberMeTokenPossible(loginDialogController);
			autoLogin = autoLoginHelper.isAutologin() && platformEnvironmentToSetIsValid && !platformMustBeUpdated;
			// Auto login needs the helper's flag, a valid selection and no required update; the
			// controls are re-enabled only when neither auto login nor a required update applies.
			// If an update is required, the controls stay disabled, the state becomes
			// RETRY_UPDATE_READY and the form is filled from remembered credentials.
			boolean enableUI = !autoLogin && !platformMustBeUpdated;
			
			// Resets the bar, clears both maps and drops the updating flag before the dialog state
			// changes.
			updateStop(enableUI);

			if (platformMustBeUpdated ) {
				loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
			} else if (!autoLogin) {
				loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
				// A PIN kept ticked from the last sign-in needs its captcha.
				if (loginDialogBean.isPinSelected()) {
					loginDialogController.obtainCaptcha();
				}
			}
			if (autoLogin) {
				autoLoginHelper.doAutologin();
			} else {
				autoLoginHelper.fillLoginFormWithRememberMeCredentials();
			}
			// From now on, later completions skip the environment list and selection above.
			loginDialogController.setFirstPlatformUpdateOccured(true);
			
			// After the dialog decision is made, the lock on each returned module's environment is
			// released.
			PlatformUpdatingOrganizer platformUpdatingOrganizer = UpdateManager.INSTANCE.getPlatformUpdatingOrganizer();
			for (ModuleVersion moduleVersion : availableModules) {
				EnvironmentModule environmentModule = moduleVersion.getModule();
				PlatformEnvironment pe = PlatformEnvironmentConverter.convert(environmentModule);
				platformUpdatingOrganizer.removeLock(pe);
			}

			if (!autoLogin) {
				loginDialogController.setFocusOnFirstEmptyField(false);
			}
		} else {
			// Does the same reset as updateStop but leaves only advanced settings enabled, since
			// there is no environment to sign in to.
			loginDialogController.setProgressBarValue(0);
			loginDialogController.setProgressBarIndeterminate(false);
			loginDialogController.setProgressBarCaption("");
			
			downloadedResourcesByModule.clear();
			resourcesToDownloadByModule.clear();			
			setDialogControlsEnabled(false);
			loginDialogController.setEnabled(true, LoginDialogComponents.ADVANCED_SETTINGS_COMPONENT);
			
			updating.set(false);
		}
	}

	@Override
	public void updateFailed(Exception exception) {
		
	}

	@Override
	public void updateCancelled() {
		// Controls stay disabled after a cancel; the bar and maps are reset and the flag is
		// cleared.
		loginDialogController.addErrorMessage("platform.updating.cancelled");
		updateStop(false);
	}
	
	/**
	 * Returns the live flag, so callers both see and can change the state that gates the download
	 * callbacks.
	 */
	public AtomicBoolean getUpdating() {
		return updating;
	}
	
	/**
	 * The maximum starts at 0 and the bar is indeterminate until a module announces its resource
	 * count.
	 */
	private void updateStart() {
		setDialogControlsEnabled(UPDATING_CAN_BE_CANCELED);
		
		loginDialogController.setProgressBarValue(0);
		loginDialogController.setProgressBarMaximumValue(0);
		loginDialogController.setProgressBarIndeterminate(true);
	}
	
	/**
	 * With enableUI false the controls keep whatever state they had, which is disabled after
	 * updateStart.
	 */
	private void updateStop(boolean enableUI) {
		loginDialogController.setProgressBarValue(0);
		loginDialogController.setProgressBarIndeterminate(false);
		loginDialogController.setProgressBarCaption("");
		
		downloadedResourcesByModule.clear();
		resourcesToDownloadByModule.clear();
		updating.set(false);
		
		if (enableUI) {
			setDialogControlsEnabled(true);
		}
	}

	/**
	 * Sets enabled flag for the main dialog controls
	 */
	public void setDialogControlsEnabled(boolean value) {
		// All listed components are switched together with a single controller call.
		loginDialogController.setEnabled(value, 
				LoginDialogComponents.LANGUAGE,
				LoginDialogComponents.ENVIRONMENT,
				LoginDialogComponents.LOGIN_FIELD,
				LoginDialogComponents.PASSWORD_FIELD,
				LoginDialogComponents.OK_BUTTON,
				LoginDialogComponents.JFOREX_MODE,
				LoginDialogComponents.STANDARD_MODE,
				LoginDialogComponents.ADVANCED_SETTINGS_COMPONENT,
				LoginDialogComponents.REMEMBER_ME_FIELD);
	}
	
	/**
	 * Updates a list with platform versions in the login dialog.
	 */
	private void updatePlatformVersions(List<ModuleVersion> availableModules) {
		if (availableModules != null) {
			// Keyed by converted environment, so if two modules convert to an equal environment
			// the later version wins.
			Map<PlatformEnvironment, String> platformVersions = new HashMap<PlatformEnvironment, String>();
			for (ModuleVersion moduleVersion : availableModules) {
				EnvironmentModule module = moduleVersion.getModule();
				String platformVersion = moduleVersion.getVersion();
				// This snapshot version string is shown as 99.99.99, matched case-insensitively.
				if ("DDS2-SNAPSHOT".equalsIgnoreCase(platformVersion)) {
					platformVersion = "99.99.99";
				}
				PlatformEnvironment pe = PlatformEnvironmentConverter.convert(module);
				platformVersions.put(pe, platformVersion);
			}
			loginDialogController.setPlatformVersions(platformVersions);		
		} else {
			LOGGER.error("Cannot detected the platform version, the moduleUpdater is null.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canUpdate(final EnvironmentModule module) {
		// If updating is blocked, a modal OK/Cancel popup repeats while the user presses OK and
		// the check still fails. Pressing OK once the check passes returns true after a 350 ms
		// pause; Cancel returns false. An interrupted pause is ignored and still returns true.
		PlatformInstancesController platformInstancesController = UpdateManager.INSTANCE.getPlatformInstancesController();
		boolean canUpdate = platformInstancesController.canUpdate(module);
		if(canUpdate) {
			return true;
		}
		String message = "platform.update.failed.due.other.instance";
		message = LocalizationManager.getText(message);
		PopupMessageResponse returnCode = PopupMessageResponse.CANCEL;
		while (true) {
			returnCode = loginDialogController.showModalPopupMessage(message, ILoginDialogController.ModalMessageMode.OK_CANCEL_BUTTON);
			if(returnCode == PopupMessageResponse.OK) {
				if(!platformInstancesController.canUpdate(module)) {
					continue;
				}
			}
			break;
		}
		if(returnCode == PopupMessageResponse.OK) {
			try {
				// short pause before proceeding with the update
				Thread.sleep(350);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * A module without a PlatformUpdateError counts as not failed; isVersionCannotBeVerified below
	 * follows the same rule.
	 */
	private boolean isUpdateFailed(ModuleVersion moduleVersion) {
		PlatformUpdateError platformUpdateError = moduleVersion.getPlatformUpdateError();
		if(platformUpdateError == null) {
			return false;
		} else {
			return platformUpdateError.isUpdateError();
		}
	}

	private boolean isVersionCannotBeVerified(ModuleVersion moduleVersion) {
		PlatformUpdateError platformUpdateError = moduleVersion.getPlatformUpdateError();
		if(platformUpdateError == null) {
			return false;
		} else {
			return platformUpdateError.isVersionCannotBeVerified();
		}
	}

}
