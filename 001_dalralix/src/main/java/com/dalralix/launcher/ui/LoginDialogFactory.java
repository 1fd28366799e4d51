/*
 * Builds the stand-alone login dialog controller from saved settings, platform parameters and a
 * Properties map whose keys are environment names and whose values are JNLP URLs. create first
 * gets the bean from getLoginDialogBean and narrows the environment when only one of the DEMO or
 * LIVE URLs is given. It then sets JVM-wide proxy properties and downloads and parses one
 * JNLPObject per environment. Branding properties are copied from the current environment's JNLP
 * into system properties, or restored from JNLPCache when it is missing. It then loads the look
 * and feel and configures the controller. Most steps catch and log their own exceptions, so one
 * failing step does not stop the later ones.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.PlatformParameters;
import com.dalralix.launcher.utils.InstallationVersion;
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
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDialogFactory {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LoginDialogFactory.class);
	
	/**
	 * @return account api controller - login dialog
	 */
	public static ILoginDialogController create(Properties jforexProperties) {
		// The bean comes from saved settings, platform parameters or defaults, and TEST and
		// PREDEMO have already been mapped to DEMO.
		LoginDialogBean loginDialogBean = getLoginDialogBean();
		
        String demoJnlpUrl = "DEMO";
        String liveJnlpUrl = "LIVE";
        // An environment is forced only when exactly one of the two URLs is non-blank; with both
        // or neither present, the bean keeps its loaded environment. Example: DEMO set and LIVE
        // blank gives isOnlyDemo true, so the bean switches to DEMO.
        boolean isOnlyDemo = isJnlpUrlExists(jforexProperties, demoJnlpUrl) && !isJnlpUrlExists(jforexProperties, liveJnlpUrl);
        boolean isOnlyLive = !isJnlpUrlExists(jforexProperties, demoJnlpUrl) && isJnlpUrlExists(jforexProperties, liveJnlpUrl);
        
        if (isOnlyDemo) {
        	loginDialogBean.setPlatformEnvironment(PlatformEnvironment.DEMO);
        } else if (isOnlyLive) {
        	loginDialogBean.setPlatformEnvironment(PlatformEnvironment.LIVE);
        }
		// Manual proxy settings are written into JVM-wide system properties only when system proxy
		// detection is off; they affect every later URL connection in the process, including the
		// JNLP downloads below, so this block has to run before those.
		if (!loginDialogBean.isSystemProxyDetecting()) {
	        try {
			    String proxyHost = loginDialogBean.getProxyHost();
			    String proxyPortAsString = loginDialogBean.getProxyPortAsString();
			    String proxyUserName = loginDialogBean.getProxyUserName();
			    String proxyPassword = loginDialogBean.getProxyPassword();
			    
			    if (loginDialogBean.isProxyHostSettingsExist()) {
			    	
			    	// The same host and port are applied to the http, https and ftp protocols.
			    	System.setProperty("http.proxyHost", proxyHost);
			    	System.setProperty("http.proxyPort", proxyPortAsString);
			    	System.setProperty("https.proxyHost", proxyHost);
			    	System.setProperty("https.proxyPort", proxyPortAsString);
			    	System.setProperty("ftp.proxyHost", proxyHost);
			    	System.setProperty("ftp.proxyPort", proxyPortAsString);
			    	
			    	String proxyHostMesssage = String.format("Applying the proxy host settings (%s:%s) for the http, https, ftp protocols.", proxyHost, proxyPortAsString);
			    	LOGGER.debug(proxyHostMesssage);
			    	
			    	
			    	// Credentials are applied only when the user chose to use them and both user
			    	// name and password settings exist; the default Authenticator then answers
			    	// proxy challenges for the whole JVM.
			    	if (loginDialogBean.isProxyUserCredentialsUsed()) {
			    		    if (loginDialogBean.isProxyCredentialsSettingsExist()) {
								System.setProperty("http.proxyUser", proxyUserName);
								System.setProperty("https.proxyUser", proxyUserName);
								System.setProperty("http.proxyPassword", proxyPassword);
								System.setProperty("https.proxyPassword", proxyPassword);
								ProxyAuthenticator proxyAuthenticator = new ProxyAuthenticator(proxyUserName, proxyPassword);
								Authenticator.setDefault(proxyAuthenticator);
								LOGGER.debug("Applying the user credentials for the proxy authentication.");
							} else {
								LOGGER.error("The proxy authentication cannot be performed, the user credentials are absent.");
							}
			    	}
			    } else {
			    	// Reached when the host settings are missing: no property is set, and both a
			    	// debug and an error message are logged.
			    	String proxyHostSettings = String.format("The proxy host settings (%s:%s) for the http, https, ftp protocols.", proxyHost, proxyPortAsString);
			    	LOGGER.debug(proxyHostSettings);
			    	LOGGER.error("The proxy host settings are absent and cannot be applied:" + proxyHostSettings);
			    }
			} catch (Exception e) {
			    // A failure part way through leaves any properties already set in place, and
			    // create goes on with the JNLP step.
			    LOGGER.error("Cannot set the proxy settings");
			    LOGGER.error(e.getMessage(), e);
			}
		}
		
		// Both stay null if building the map throws; the resources provider and the controller
		// then receive these null values.
		Map<PlatformEnvironment, JNLPObject> jnlpObjects = null;
        JNLPObject currentJnlpObject = null;
        try {
        	jnlpObjects = createAndGetJNLPObjects(loginDialogBean, jforexProperties);
        	
        	PlatformEnvironment currentPlatformEnvironment = loginDialogBean.getPlatformEnvironment();
        	// The map holds only environments whose JNLP downloaded and parsed, so this is null
        	// when the current environment's URL was blank or its download failed.
        	currentJnlpObject = jnlpObjects.get(currentPlatformEnvironment);
        	
        	if (currentJnlpObject != null) {
        		// Copies the branding and registration URLs from the parsed JNLP into system
        		// properties, then saves them to the cache so that a run where this JNLP is
        		// unavailable can restore them through updateJVMWithPropertiesFromCache.
        		currentJnlpObject.setSystemProperty("jnlp.company.logo.url");
        		currentJnlpObject.setSystemProperty("jnlp.platform.logo.url");
        		currentJnlpObject.setSystemProperty("jnlp.platform.name");
        		currentJnlpObject.setSystemProperty("jnlp.register.new.demo.url");
        		currentJnlpObject.setSystemProperty("jnlp.open.live.url");
        		currentJnlpObject.setSystemProperty("jnlp.localize.reg.form.url");
        		currentJnlpObject.setSystemProperty("jnlp.japanese.reg.form.url");
        		
        		JNLPCache.savePropertiesToCache(currentJnlpObject);
        	} else {
        		JNLPCache.updateJVMWithPropertiesFromCache();
        		// The environment itself may be null here, so it is turned into text by hand for
        		// the log message.
        		String env = "null";
        		if (currentPlatformEnvironment != null) {
        		    env = currentPlatformEnvironment.toString();
        		}
        		LOGGER.error("Cannot get JNLP object for the environment:" + env + ", JNLP properties loaded from cache");
        	}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
        
        try {
        	// The manager is registered first because loadInitialLookAndFeel is called on the
        	// instance read back from UICoreServiceProvider; this runs before the dialog
        	// controller is built below.
        	UICoreServiceProvider.initAppearanceThemeManager(new AppearanceThemeManager());
        	AppearanceThemesSettingsStorage appearanceSettingsStorage = new AppearanceThemesSettingsStorage();
        	appearanceSettingsStorage.setLoginDialogBean(loginDialogBean);
			UICoreServiceProvider.getAppearanceThemeManager().loadInitialLookAndFeel(appearanceSettingsStorage, true);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
        
		IResourcesProvider standAloneResourcesProvider = ResourcesProviderFactory.createStandAloneResourcesProvider(currentJnlpObject);
		// Delegates to the login module's factory of the same simple name; the fully qualified
		// name avoids the clash with this class.
		ILoginDialogController controller = com.dalralix.login.ui.LoginDialogFactory.createStandAloneInstallationVersion(standAloneResourcesProvider, loginDialogBean, jforexProperties);
		
		
		
		// The controller gets the full per-environment map, which can be empty, or null when
		// building it threw.
		controller.setJnlpObjects(jnlpObjects);
		String standAloneVersion = InstallationVersion.VERSION;
		controller.setStandAloneVersion(standAloneVersion);
		
		String platformName = PlatformParameters.getPlatformName();
		// A fixed default title is used when the platform parameters give no name or an empty one.
		if (platformName == null || platformName.isEmpty()) {
			platformName = "FX Marketplace";
		}
		controller.setTitle(platformName);

        PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
        LoginDialogMode loginDialogMode = controller.getLoginDialogMode();
        List<Language> platformLanguages = loginDialogBean.getPlatformLanguages();
        controller.setPlatformLanguages(platformLanguages);
        
        // Beta is marked selected only when the dialog mode offers the matching beta pair and the
        // environment is its beta variant: DEMO_3 in demo mode or LIVE_3 in live mode; every other
        // combination clears the flag.
        if (loginDialogMode.isDemoAndDemoBeta() && PlatformEnvironment.DEMO_3 == platformEnvironment) {
        	loginDialogBean.setBetaPlatformVersionSelected(true);
        } else if (loginDialogMode.isLiveAndLiveBeta() && PlatformEnvironment.LIVE_3 == platformEnvironment) {
        	loginDialogBean.setBetaPlatformVersionSelected(true);
        } else {
        	loginDialogBean.setBetaPlatformVersionSelected(false);
        }
        
		return controller;
	}
	
	/**
	 * Loads the bean from saved settings, then applies platform parameters, and uses defaults, with
	 * the platform parameters applied, only if there is still no bean. Then it offers every Language
	 * and maps TEST and PREDEMO to DEMO.
	 * Each step's failure is only logged.
	 */
	private static LoginDialogBean getLoginDialogBean() {
		// Stays null if loading the saved settings throws, which is the case the defaults step
		// below handles.
		LoginDialogBean loginDialogBean = null;
		try {
			CurrentLoginFormSettins currentLoginFormSettins = new CurrentLoginFormSettins();
			currentLoginFormSettins.loadProperties();
			loginDialogBean = currentLoginFormSettins.getLoginDialogBean();
		} catch (Exception e) {
			LOGGER.error("Cannot fill the loginDialogBean by by the local settings values.");
			LOGGER.error(e.getMessage(), e);
		}
			    
		try {
			// Platform parameters are applied on top of the values loaded from saved settings.
			PlatformParameters.fill(loginDialogBean);
		} catch (Exception e) {
			LOGGER.error("Cannot fill the loginDialogBean by the platform parameters.");
			LOGGER.error(e.getMessage(), e);
		}
		
		try {
		    if (loginDialogBean == null) {
		        DefaultLoginFormSettins defaultLoginFormSettins = new DefaultLoginFormSettins();
		        loginDialogBean = defaultLoginFormSettins.getLoginDialogBean();
		        PlatformParameters.fill(loginDialogBean);
		    }
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// A new mutable list of every Language constant replaces whatever languages the saved
		// settings held.
		List<Language> platformLanguages = new ArrayList<Language>();
		platformLanguages.addAll(Arrays.asList(Language.values()));
        loginDialogBean.setPlatformLanguages(platformLanguages);
        
        PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
        switch (platformEnvironment) {
		case TEST:
		case PREDEMO:
	        loginDialogBean.setPlatformEnvironment(PlatformEnvironment.DEMO);
	        break;
		default:
		}
		
		return loginDialogBean;
	}
	
	/**
	 * Returns one JNLPObject for the bean's environment and falls back to other environments in
	 * the properties when the current URL is blank or fails to download. The first fallback that
	 * parses is returned at once. If none parses, the last object tried is returned even though it
	 * failed, or null when no URL was tried. A null environment throws inside the try and ends
	 * with null.
	 */
	private static JNLPObject createAndGetJNLPObject(LoginDialogBean loginDialogBean,
			Properties jforexProperties) {
		JNLPObject jnlpObject = null;
		try {
	        boolean fail = true;
	        
	        PlatformEnvironment currentPlatformEnvironment = loginDialogBean.getPlatformEnvironment();
	        if (currentPlatformEnvironment == null) {
		        throw new IllegalStateException("Cannot get platform environment.");
	        }
	        String platformEnvironmentAsString = currentPlatformEnvironment.getEnvironment();
	        String jnlpUrl = (String) jforexProperties.get(platformEnvironmentAsString);
	        
	        if (ObjectUtils.isNullOrEmpty(jnlpUrl)) {
		        LOGGER.error("The JNLP " + currentPlatformEnvironment + " url is null or empty.");
	        } else {
	            jnlpObject = new JNLPObject(jnlpUrl);
	            // downloadAndParse returns true on failure, which is why the result is stored as
	            // fail; this method passes 3 where the map builder passes 5.
	            fail = jnlpObject.downloadAndParse(3);
	            if (fail) {
	    			LOGGER.error("Cannot load or parse the JNLP, url=" + jnlpUrl);
	            }
	        }
	        
	        if (fail) {
	        	// Keys are tried in key-set order, which Properties does not define, so which
	        	// fallback wins when several would parse is not fixed.
	        	Set<Object> keySet = jforexProperties.keySet();
	        	for (Object peAsObject : keySet) {
	        		
	        		try {
		        		// A non-String key throws ClassCastException into the per-key catch, so
		        		// only that key is skipped and the loop continues.
		        		String peAsString = (String) peAsObject;
		        		jnlpUrl = (String) jforexProperties.get(peAsString);
	        		
		        		PlatformEnvironment pe = PlatformEnvironment.fromValue(peAsString);
	        		    // The current environment is skipped because it has already failed above.
	        		    if (pe != currentPlatformEnvironment) {
		        		    if (!ObjectUtils.isNullOrEmpty(jnlpUrl)) {
		        			    jnlpObject = new JNLPObject(jnlpUrl);
		        			    fail = jnlpObject.downloadAndParse(3);
					            if (!fail) {
					            	return jnlpObject;
					            } else {
					            	LOGGER.error("Cannot load or parse the JNLP, url=" + jnlpUrl);
					            }
	        		        }
	        		    }
	        		} catch (Exception e) {
	        			LOGGER.error(e.getMessage(), e);
	        		}
	        		
	        	}
	        }
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		return jnlpObject;
	}
	
	/**
	 * 
	 * @param loginDialogBean
	 * @param jforexProperties should contain at least one URL
	 * @return map of JNLP objects mapped by corresponding environment
	 */
	private static Map<PlatformEnvironment, JNLPObject> createAndGetJNLPObjects(LoginDialogBean loginDialogBean, Properties jforexProperties) {
		JNLPObject jnlpObject = null;
		
		Map<PlatformEnvironment, JNLPObject> jnlpObjects = new HashMap<PlatformEnvironment, JNLPObject>();
		
		
		// propertyNames also yields keys from the defaults of the Properties object, unlike the
		// plain get used by isJnlpUrlExists.
		Enumeration<?> propertyNames = jforexProperties.propertyNames();
		while (propertyNames.hasMoreElements()) {
			try {
				String platformEnvironmentAsString = (String) propertyNames.nextElement();
				
				String jnlpUrl = jforexProperties.getProperty(platformEnvironmentAsString);
				if (jnlpUrl != null) {
					// Trimming first means a value made only of spaces counts as empty and is
					// skipped with an error.
					jnlpUrl = jnlpUrl.trim();
				}
				if (ObjectUtils.isNullOrEmpty(jnlpUrl)) {
					LOGGER.error("The JNLP " + platformEnvironmentAsString + " url is null or empty.");
					continue;
				}
				
				boolean fail = true;
				jnlpObject = new JNLPObject(jnlpUrl);
				// A failed download or parse skips this key, so the map contains only environments
				// that parsed; the result is empty, but never null, when none succeeded.
				fail = jnlpObject.downloadAndParse(5);
				if (fail) {
					LOGGER.error("Cannot load or parse the JNLP, url=" + jnlpUrl);
					continue;
				}
				
				// The environment name is resolved only after a successful download, and whatever
				// fromValue returns becomes the map key.
				PlatformEnvironment platformEnvironment = PlatformEnvironment.fromValue(platformEnvironmentAsString);
				jnlpObjects.put(platformEnvironment, jnlpObject);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		
	    return jnlpObjects;
	}
	
	/**
	 * Prints each environment and its JNLP resource entries to standard error; any exception is
	 * only logged.
	 */
	@SuppressWarnings("unused")
	private static void trace(Map<PlatformEnvironment, JNLPObject> jnlpObjects) {
		try {
			Set<Entry<PlatformEnvironment, JNLPObject>> entries = jnlpObjects.entrySet();
			for (Entry<PlatformEnvironment, JNLPObject> entry : entries) {
				PlatformEnvironment key = entry.getKey();
				System.err.println();
				System.err.println(key);
				JNLPObject value = entry.getValue();
				Map<String, String> resources = value.getResources();
				Set<Entry<String, String>> entrySet = resources.entrySet();
				for (Entry<String, String> propertiesEntry : entrySet) {
					System.err.println("     " + propertiesEntry.getKey() + "  " + propertiesEntry.getValue());
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Uses Hashtable get, so default properties behind the Properties object are not consulted;
	 * the result is true only for a value that is non-blank after trimming.
	 */
	private static boolean isJnlpUrlExists(Properties jforexProperties, String jnlpUrlName) {
		String jnlpUrl = (String) jforexProperties.get(jnlpUrlName);
		return !ObjectUtils.isNullOrEmptyAfterTrim(jnlpUrl);
	}
	
}
