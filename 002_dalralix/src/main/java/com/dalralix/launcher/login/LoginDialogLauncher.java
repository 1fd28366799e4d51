/*
 * Builds the stand-alone login dialog controller in a fixed sequence. First it loads the login
 * dialog bean and applies proxy system properties unless system proxy detection is on. Next it
 * downloads a JNLP object for each environment named in the global parameters, publishes the
 * selected environment's JNLP properties as system properties, and installs the initial look and
 * feel. Last it creates and configures the controller. Each preparatory stage catches and logs its
 * own Throwable, so a failing stage does not stop the later ones, and the controller is still
 * created when no JNLP object is available.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.PlatformFileAppender;
import com.dalralix.launcher.PlatformParameters;
import com.dalralix.launcher.util.LauncherInfo;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.resources.IResourcesProvider;
import com.dalralix.login.resources.ResourcesProviderFactory;
import com.dalralix.login.service.AppearanceThemeManager;
import com.dalralix.login.service.AppearanceThemesSettingsStorage;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.settings.CurrentLoginFormSettins;
import com.dalralix.login.settings.DefaultLoginFormSettins;
import com.dalralix.login.ui.LoginDialogFactory;
import com.dalralix.login.utils.JNLPCache;
import com.dalralix.login.utils.JNLPObject;
import com.dalralix.login.utils.ObjectUtils;
import com.dalralix.login.utils.ProxyAuthenticator;

import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class creates login dialog controller
 */
public class LoginDialogLauncher {
    final private static Logger logger = LoggerFactory.getLogger(LoginDialogLauncher.class);
    
    /**
     * Creates the login dialog controller: loads the login dialog bean, applies the proxy settings,
     * loads the JNLP objects and the look and feel
     * 
     * @param globalParameters global parameters with the JNLP urls per environment
     * @return login dialog controller
     */
    public static ILoginDialogController createController(Properties globalParameters) {
    	LoginDialogBean loginDialogBean = null;
    	
    	loginDialogBean = loadLoginDialogBean();
    	// Manual proxy settings are applied only when system proxy detection is off; they are
    	// written as JVM-wide system properties, which java.net's default proxy selection reads
    	// for http, https and ftp connections.
    	if (!loginDialogBean.isSystemProxyDetecting()) {
    	
			try {
				String proxyHost = loginDialogBean.getProxyHost();
				String proxyPort = loginDialogBean.getProxyPortAsString();
				String proxyUserName = loginDialogBean.getProxyUserName();
				String proxyPassword = loginDialogBean.getProxyPassword();
				
				// Without proxy host settings nothing is set, and only the log messages are
				// written.
				if (!loginDialogBean.isProxyHostSettingsExist()) {
					String message = String.format("The proxy host settings (%s:%s) for the http, https, ftp protocols.", proxyHost, proxyPort);
					logger.debug(message);
					logger.error("The proxy host settings are absent and cannot be applied:" + message);
				} else {
					System.setProperty("http.proxyHost", proxyHost);
					System.setProperty("http.proxyPort", proxyPort);
					System.setProperty("https.proxyHost", proxyHost);
					System.setProperty("https.proxyPort", proxyPort);
					System.setProperty("ftp.proxyHost", proxyHost);
					System.setProperty("ftp.proxyPort", proxyPort);
					String message = String.format("Applying the proxy host settings (%s:%s) for the http, https, ftp protocols.", proxyHost, proxyPort);
					logger.debug(message);
					
					// Credentials are applied only when the bean asks for them and they exist.
					// They go both into system properties and into the default Authenticator,
					// which java.net consults when a proxy requests authentication.
					if (loginDialogBean.isProxyUserCredentialsUsed()) {
						
						if (loginDialogBean.isProxyCredentialsSettingsExist()) {
							System.setProperty("http.proxyUser",  proxyUserName);
							System.setProperty("https.proxyUser",  proxyUserName);
							System.setProperty("http.proxyPassword",  proxyPassword);
							System.setProperty("https.proxyPassword",  proxyPassword);

							Authenticator.setDefault(new ProxyAuthenticator(proxyUserName, proxyPassword));
							logger.debug("Applying the user credentials for the proxy authentication.");
						} else {
							logger.error("The proxy authentication cannot be performed, the user credentials are absent.");
						}
					}
				}
			} catch (Throwable th) {
				// A failure part way through leaves any properties already set in place, and
				// execution continues with the JNLP step.
				logger.error("Cannot set the proxy settings");
				logger.error(th.getMessage() ,th);
			}
    	}
			

		Map<PlatformEnvironment, JNLPObject> jnlpObjects = null;
		JNLPObject jnlpObject = null;
		try {
		    jnlpObjects = loadJnlpObjects(globalParameters);
		    PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
		    // Only the JNLP of the environment selected in the bean is used here; the whole map is
		    // handed to the controller later.
		    jnlpObject = jnlpObjects.get(platformEnvironment);
		    if (jnlpObject != null) {
		        // The listed jnlp.* properties of the selected environment are published as JVM
		        // system properties and then saved through JNLPCache; when no JNLP object is
		        // found, the else branch loads the cached properties into the JVM instead.
		        jnlpObject.setSystemProperty("jnlp.company.logo.url");
		        jnlpObject.setSystemProperty("jnlp.platform.logo.url");
		        jnlpObject.setSystemProperty("jnlp.platform.name");
		        jnlpObject.setSystemProperty("jnlp.register.new.demo.url");
		        jnlpObject.setSystemProperty("jnlp.localize.reg.form.url");
		        jnlpObject.setSystemProperty("jnlp.japanese.reg.form.url");
		        
		        JNLPCache.savePropertiesToCache(jnlpObject);
		    } else {
		    	JNLPCache.updateJVMWithPropertiesFromCache();
		    	
		    	// The text "null" only serves the log message when no environment is selected.
		    	String environment = "null";
		        if (platformEnvironment != null) {
		        	environment = platformEnvironment.toString();
		        }
		        logger.error(
		            new StringBuilder("Cannot get JNLP object for the environment:")
		                .append(environment)
		                .append(", JNLP properties loaded from cache")
		                .toString()
		        );
		    }
		} catch (Throwable th) {
			logger.error(th.getMessage() ,th);
		} 

		try {
			// The theme manager is registered before it is fetched on the following lines, and the
			// storage is given the bean before the initial look and feel is loaded from it.
			UICoreServiceProvider.initAppearanceThemeManager(new AppearanceThemeManager());
			AppearanceThemesSettingsStorage storage = new AppearanceThemesSettingsStorage();
			storage.setLoginDialogBean(loginDialogBean);
			UICoreServiceProvider.getAppearanceThemeManager().loadInitialLookAndFeel(storage);
		} catch (Throwable th) {
			logger.error(th.getMessage() ,th);
		} 

		// jnlpObject is null here when loading failed or the selected environment had no JNLP
		// entry, and it is passed on as is.
		IResourcesProvider resourcesProvider = ResourcesProviderFactory.createStandAloneResourcesProvider(jnlpObject);
		ILoginDialogController loginDialogController = LoginDialogFactory.createStandAloneInstallationVersion(resourcesProvider, loginDialogBean, globalParameters);
	
		loginDialogController.setLocalLogDirectory(PlatformFileAppender.getCurrentLogDirectory());
		loginDialogController.setJnlpObjects(jnlpObjects);
		loginDialogController.setStandAloneVersion(LauncherInfo.standAloneVersion);
		
		
        String title = PlatformParameters.getTitle();
        // A missing or empty title from the platform parameters falls back to a fixed default.
        if (title == null || title.isEmpty()) {
        	title = "FX Marketplace";
        }
		loginDialogController.setTitle(title);
	        
		LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
		
		PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
		// Demo/beta components are shown when the mode covers demo and demo beta and DEMO or
		// DEMO_3 is selected, or when it covers live and live beta and LIVE or LIVE_3 is selected.
		// For example, a demo-and-demo-beta mode with LIVE selected falls to the third branch and
		// hides them. With neither mode flag set, visibility is left untouched.
		if (loginDialogMode.isDemoAndDemoBeta() && (platformEnvironment ==  PlatformEnvironment.DEMO || platformEnvironment == PlatformEnvironment.DEMO_3)) {
			loginDialogController.setVisibleDemoBetaRelatedComponents(true);
		} else if (loginDialogMode.isLiveAndLiveBeta() && (platformEnvironment == PlatformEnvironment.LIVE || platformEnvironment == PlatformEnvironment.LIVE_3)) {
			loginDialogController.setVisibleDemoBetaRelatedComponents(true);
		} else if (loginDialogMode.isDemoAndDemoBeta()
				|| loginDialogMode.isLiveAndLiveBeta()) {
			loginDialogController.setVisibleDemoBetaRelatedComponents(false);
		}
		
		loginDialogController.setPlatformLanguages(loginDialogBean.getPlatformLanguages());
		return loginDialogController;
    }
    
    /**
     * Returns the bean assembled from saved settings, platform parameters and defaults, then sets
     * its platform languages to the full list of Language values.
     */
    private static LoginDialogBean loadLoginDialogBean() {
    	LoginDialogBean loginDialogBean = null;
    	// The bean is built in order: saved local settings, then platform parameters applied on
    	// top, then defaults, with the platform parameters applied, only if the bean is still null.
    	// Each step logs its own failure and the next one still runs.
    	try {
			CurrentLoginFormSettins currentSettins = new CurrentLoginFormSettins();
			currentSettins.loadProperties();
			loginDialogBean = currentSettins.getLoginDialogBean();
    	} catch(Throwable th) {
    		logger.error("Cannot fill the loginDialogBean by by the local settings values.");
    		logger.error(th.getMessage() ,th);
		}
    	try {
    		PlatformParameters.fillLoginDialogBean(loginDialogBean);
    	} catch(Throwable th) {
    		logger.error("Cannot fill the loginDialogBean by the platform parameters.");
    		logger.error(th.getMessage() ,th);
    	}
    	try {
	    	if (loginDialogBean == null) {
	    		DefaultLoginFormSettins defaultSettins = new DefaultLoginFormSettins();
	    		loginDialogBean = defaultSettins.getLoginDialogBean();
	    		PlatformParameters.fillLoginDialogBean(loginDialogBean);
	    	}
    	} catch(Throwable th) {
    		logger.error(th.getMessage() ,th);
    	}
    	// The list holds every Language enum value in declaration order and is a separate mutable
    	// ArrayList, not the fixed-size list from Arrays.asList.
    	List<Language> languages = new ArrayList<Language>();
    	languages.addAll(Arrays.asList(Language.values()));
    	loginDialogBean.setPlatformLanguages(languages);
    	return loginDialogBean;
    }

    /**
     * Reads the JNLP urls specified in global parameters and downloads JNLP files as parsed objects
     * 
     * @param globalParameters global parameters with the JNLP urls per environment
     * @return map with JNLP objects where key is the environment like LIVE and value is the corresponded JNLP object
     */
	private static Map<PlatformEnvironment, JNLPObject> loadJnlpObjects(Properties globalParameters) {
		Map<PlatformEnvironment, JNLPObject> result = new HashMap<PlatformEnvironment, JNLPObject>();
		
		// Each property name is treated as an environment name and its value as a JNLP url;
		// propertyNames also returns names that come from the Properties defaults.
		Enumeration<?> keys = globalParameters.propertyNames();
		
		while(keys.hasMoreElements()) {
			// The try wraps each entry separately, so one bad url or unknown environment name is
			// logged and skipped without ending the loop.
			try {
				String environment = (String) keys.nextElement();
				String jnlpUrl = globalParameters.getProperty(environment);
				if (jnlpUrl != null) {
					// The url is trimmed before the empty check and the download, so surrounding
					// whitespace reaches neither.
					jnlpUrl = jnlpUrl.trim();
				}
				if (ObjectUtils.isNullOrEmpty(jnlpUrl)) {
					logger.error(new StringBuilder().append("The JNLP ").append(environment).append(" url is null or empty.").toString());
					continue;
				}
	
				JNLPObject jnlpObject = new JNLPObject(jnlpUrl);
				if (jnlpObject.downloadAndParse(5)) {
					String message = new StringBuilder().append("Cannot load or parse the JNLP, url=").append(jnlpUrl).toString();
					logger.error(message);
					continue;
				}
	
				// fromValue maps the property name to the map key; if it throws, the catch below
				// logs the error and drops the entry.
				result.put(PlatformEnvironment.fromValue(environment), jnlpObject);
			} catch (Throwable th) {
	    		logger.error(th.getMessage() ,th);
			}
		}
		return result;
	}
}
