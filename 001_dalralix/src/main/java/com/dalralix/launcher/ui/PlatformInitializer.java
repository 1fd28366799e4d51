/*
 * Starts the platform inside the launcher's own process on a background thread. It builds a
 * classpath for the environment module and, when asked, swaps named jars for local IDE project and
 * maven repository paths. It reads system properties and the main class from the local JNLP file,
 * loads that class in a new URLClassLoader and calls its static main. It then fetches the
 * platform's authorization controller by reflection and links it with the login dialog controller.
 * Two static fields hold the current loader and the last JNLP properties applied, so a second
 * initialization first removes the old properties and closes the old loader.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.utils.InstallationVersion;
import com.dalralix.launcher.utils.LauncherUtils;
import com.dalralix.launcher.utils.LocalProjectsBean;
import com.dalralix.launcher.utils.LocalProjectsPathHelper;
import com.dalralix.launcher.utils.PlatformEnvironmentConverter;
import com.dalralix.launcher.utils.PlatformInitializationHelper;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.utils.JNLPObject;
import com.dalralix.login.utils.ObjectUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initiates the platform inside the standalone app
 */
public class PlatformInitializer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformInitializer.class);
    
    /**
     * Loader for the platform's classes. Each initialize replaces it and freeResources sets it to
     * null, so a non-null value is what isInitialized reports.
     */
    private static URLClassLoader urlClassLoader = null;
    /**
     * Keys that the last initialization put into the system properties. The next initialization
     * removes them before applying its own set.
     */
    private static Map<String, String> previousJnlpProperties = null;
    
    public PlatformInitializer() {
    }

    /**
     * Returns at once and runs initialize on a new thread. Failures are not thrown to the caller;
     * they are logged and reported through the login dialog and the notifier.
     */
    public static void initializeAsynch(
            final PlatformEnvironment platformEnvironment,
            final ILoginDialogController loginDialogController,
            final IPlatformInitializerNotifier platformInitializerNotifier
    ) {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                try {
                    initialize(platformEnvironment, loginDialogController, platformInitializerNotifier);
                } catch (NoSuchMethodException | NoSuchMethodError e) {
                    LOGGER.error(e.getMessage(), e);
                    loginDialogController.addErrorMessage("platform.is.not.compatible");
                    if (platformInitializerNotifier != null) {
                        platformInitializerNotifier.failed();
                    }
                } catch (Throwable e) {
                    LOGGER.error(e.getMessage(), e);
                    if (platformInitializerNotifier != null) {
                        platformInitializerNotifier.failed();
                        loginDialogController.addErrorMessage("platform.cannot.be.initialized");
                    }
                    
                    // Method.invoke wraps whatever main or the controller getter throws in
                    // InvocationTargetException, so the cause is unwrapped before the checks for
                    // missing resources.
                    Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
                    // A missing file or class means the platform's resources are absent or broken.
                    // The environment is flagged so the dialog offers a retry of the update, and
                    // the loader is closed so the next attempt starts from nothing.
                    if (cause instanceof NoSuchFileException || cause instanceof ClassNotFoundException || cause instanceof NoClassDefFoundError) {
                        platformEnvironment.setFailurePlatformResources(true);
                        platformEnvironment.setPlatformExists(false);
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                        PlatformInitializer.freeResources();
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * The order matters: properties are set before the main class is loaded and main runs, and the
     * controller is fetched only after main returns. A bad or empty JNLP file throws
     * RuntimeException.
     */
    private static void initialize(
            final PlatformEnvironment platformEnvironment,
            final ILoginDialogController loginDialogController,
            final IPlatformInitializerNotifier platformInitializerNotifier
            ) throws Exception {
        
        if (platformInitializerNotifier != null) {
            platformInitializerNotifier.started();
        }
        EnvironmentModule environmentModule = null;
        // A conversion error is only logged and treated like a null result, which ends in failed()
        // and a normal return rather than an exception.
        try {
            environmentModule = PlatformEnvironmentConverter.convert(platformEnvironment);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if (environmentModule == null) {
            LOGGER.error("Cannot initialize platform, environmentModule is null");
            if (platformInitializerNotifier != null) {
                platformInitializerNotifier.failed();
            }
            return;
        }

        
        PlatformEnvironment previousPlatformEnvironment = null;
        IPlatformAuthorizationController previousPlatformAuthorizationController
            = loginDialogController.getPlatformAuthorizationController();
        if (previousPlatformAuthorizationController != null) {
            previousPlatformEnvironment = previousPlatformAuthorizationController.getPlatformEnvironment();
        }
        
           
        List<URL> urls = LauncherUtils.prepareClasspath(environmentModule);
        
        // Boolean.getBoolean is true only when the system property with this name equals "true",
        // ignoring case.
        boolean useLocalProjects = Boolean.getBoolean("standalone.useLocalProjects");
        if (useLocalProjects) {
            boolean continueInit = modifyClassPathsForLocalEnvironment(urls);
            if (!continueInit) {
                System.out.println("Cannot initialize.");
                if (platformInitializerNotifier != null) {
                    platformInitializerNotifier.failed();
                }
                return;
            }
        }
        
        Map<String, String> jnlpProperties = null;
        String mainClassAsString = null;

        Path versionPath = LauncherUtils.getLatestModulePath(environmentModule);
        String jnlpName = environmentModule.getJnlpName();
        // If the module path or the JNLP name is missing, the properties stay null and the check
        // below throws.
        if (!ObjectUtils.isNullOrEmpty(versionPath) && !ObjectUtils.isNullOrEmpty(jnlpName)) {
            Path localJnlpFile = versionPath.resolve(jnlpName);
            String localJNLPFile = localJnlpFile.toString();

            // Here a true result from downloadAndParse means the parse failed.
            JNLPObject jnlpObject = new JNLPObject("file:///" + localJNLPFile);
            boolean fail = jnlpObject.downloadAndParse(1);
            if (fail) {
                throw new RuntimeException("Cannot parse local JNLP file");
            }
            
            jnlpProperties = jnlpObject.getResources();
            mainClassAsString = jnlpObject.getMainClass();
        }
        
        if (jnlpProperties == null || jnlpProperties.isEmpty()) {
            throw new RuntimeException("Cannot get JNLP properties from local JNLP file");
        }

        if (mainClassAsString == null || mainClassAsString.isEmpty()) {
            throw new RuntimeException("Main class is absent");
        }


        // Example: the previous JNLP set a and b, the new one sets b and c. Keys a and b are
        // removed, then b and c are added, so a does not carry over.
        if (previousJnlpProperties != null) {
            Set<String> keys = previousJnlpProperties.keySet();
            for (String key : keys) {
                System.getProperties().remove(key);
            }
        }
        // Recorded before putAll, so the next call knows which keys to remove.
        previousJnlpProperties = jnlpProperties;
        System.getProperties().putAll(jnlpProperties);
        dumpEnv();
        
        // A failure to close the old loader is logged and does not stop the new loader from being
        // built.
        if (urlClassLoader != null) {
            try {
                urlClassLoader.close();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        urlClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
        // The context loader is set on this worker thread so that code run by main that looks up
        // classes through it finds the platform's classes.
        Thread.currentThread().setContextClassLoader(urlClassLoader);
        Class<?> mainClass = urlClassLoader.loadClass(mainClassAsString);
        Method mainMethod = mainClass.getMethod("main", String[].class);
        
        // Checked before main runs, so a platform that lacks the controller getter fails without
        // being started.
        checkPlatformCompatibility(mainClass);

        if (Modifier.isPublic(mainMethod.getModifiers())
                && Modifier.isStatic(mainMethod.getModifiers())) {

            // main gets two arguments: a marker and the installation version written as key=value.
            String standaloneVersion = "standalone_installation_version=" + InstallationVersion.VERSION;
            String[] param = {"standalone_installation", standaloneVersion};
            mainMethod.invoke(null, new Object[]{param});
        } else {
            throw new Exception("Method main is not 'public static'.");
        }
        
        
        // this code works with objects through the reflections due to different classloaders.
        
        Method authControllerMethod = mainClass.getMethod("getPlatformAuthorizationController");
        // The getter is invoked with a null target, so it is expected to be static.
        Object authControllerObject = authControllerMethod.invoke(null);
        IPlatformAuthorizationController platformAuthorizationController
            = (IPlatformAuthorizationController)authControllerObject;
        // The two controllers are given references to each other before the platform controller is
        // initialized.
        platformAuthorizationController.setLoginDialogController(loginDialogController);
        loginDialogController.setPlatformAuthorizationController(platformAuthorizationController);

        String jnlpUrl = platformEnvironment.getJnlpUrl();
        // The JNLP URL is handed to the platform controller before its initialize is called.
        PlatformInitializationHelper.setStandalonePlatformJNLPUrl(jnlpUrl, platformAuthorizationController);
        platformAuthorizationController.initialize();
        
        if (platformInitializerNotifier != null) {
            platformInitializerNotifier.done();
        }
    }


    /**
     * Logs every system property and environment variable at info level. It is called right after
     * the JNLP properties are applied, so the log shows the values in effect.
     */
    private static void dumpEnv() {
        LOGGER.info("\nSystem.getProperties():");
        Properties properties = System.getProperties();
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String key = (String)propertyNames.nextElement();
            LOGGER.info(key + "=" + properties.getProperty(key));
        }
        
        LOGGER.info("\nSystem.getenv():");
        Map<String, String> env = System.getenv();
        Set<Map.Entry<String, String>> entrySet = env.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            LOGGER.info(next.getKey() + "=" + next.getValue());
        }
    }


    /**
     * Checks only that the method exists. The NoSuchMethodException it throws is caught in
     * initializeAsynch as an incompatible platform.
     */
    private static void checkPlatformCompatibility(Class<?> mainClass) throws NoSuchMethodException {
        mainClass.getMethod("getPlatformAuthorizationController");
    }
    
    /**
     * Edits urls in place. It removes the jars named by the local-projects bean and appends IDE
     * project and local maven paths. Any error is logged and returns false, which stops
     * initialization.
     */
    private static boolean modifyClassPathsForLocalEnvironment(List<URL> urls) {
        try {
            // The separator is escaped for use as a replaceAll replacement, so on Windows a
            // backslash stays literal instead of being read as an escape.
            String foldersSeparator = Matcher.quoteReplacement(File.separator);
            int deletedJarsCount = 0;
            Path path = null;
            
            LocalProjectsBean localProjectsBean = LocalProjectsPathHelper.getLocalProjectsPathBean(urls);

            String ideProjectsBasePath = localProjectsBean.getIdeProjectsBasePath();
            String mavenBaseRepositoryPath = localProjectsBean.getMavenBaseRepositoryPath();
            Map<String, String> localProjectsPaths = localProjectsBean.getLocalProjectsPaths();
            Map<String, String> mavenRepositoryJarsPath = localProjectsBean.getMavenRepositoryJarsPaths();
            localProjectsBean.getJarsToRemoveFromClassPath();
            int jarsToRemoveFromClassPathQuantity = localProjectsBean.getJarsToRemoveFromClassPathQuantity();

            // Removes at most one trailing backslash and then one trailing slash, so joining with
            // the separator does not double it. Example: "C:\work\" becomes "C:\work".
            if (ideProjectsBasePath.endsWith("\\")) {
                ideProjectsBasePath = ideProjectsBasePath.substring(0, (ideProjectsBasePath.length() - 1));
            }
            if (ideProjectsBasePath.endsWith("/")) {
                ideProjectsBasePath = ideProjectsBasePath.substring(0, (ideProjectsBasePath.length() - 1));
            }
            if (mavenBaseRepositoryPath.endsWith("\\")) {
                mavenBaseRepositoryPath = mavenBaseRepositoryPath.substring(0, (mavenBaseRepositoryPath.length() - 1));
            }

            if (mavenBaseRepositoryPath.endsWith("/")) {
                mavenBaseRepositoryPath = mavenBaseRepositoryPath.substring(0, (mavenBaseRepositoryPath.length() - 1));
            }
            
            
            Iterator<URL> iterator = urls.iterator();
            while (iterator.hasNext()) {
                URL url = iterator.next();
                String currentPath = url.getPath();
                int lastIndex = currentPath.lastIndexOf("/");
                // The jar name is the text after the last slash in the URL path. Example:
                // "/repo/lib/core.jar" gives "core.jar". With no slash, lastIndex is -1 and the
                // whole path is used.
                String jarName = currentPath.substring(lastIndex + 1, currentPath.length());
                if (localProjectsBean.containsJarName(jarName)) {
                    ++deletedJarsCount;
                    // Removing through the iterator avoids ConcurrentModificationException. This
                    // needs urls to be a modifiable list.
                    iterator.remove();
                }
            }    
            
            if (localProjectsPaths != null){
                // Each replacement is appended after the jars that remain, so it comes later in
                // the loader's search order.
                for(String classPath : localProjectsPaths.values()){
                    String jarPath = ideProjectsBasePath + foldersSeparator + classPath;
                    path = Paths.get(jarPath.replaceAll("/", foldersSeparator));
                    urls.add(path.toUri().toURL());
                }
            }
            
            if (mavenRepositoryJarsPath != null){
                for(String classPath : mavenRepositoryJarsPath.values()){
                    String jarPath = mavenBaseRepositoryPath + foldersSeparator + classPath;
                    path = Paths.get(jarPath.replaceAll("/", foldersSeparator));
                    urls.add(path.toUri().toURL());
                }
            }
            
            
            // The number of URLs removed must equal the expected count. Example: 3 expected but
            // only 2 matched throws here, the catch returns false, and initialization stops. Two
            // URLs with the same jar name count twice.
            if (deletedJarsCount != jarsToRemoveFromClassPathQuantity) {
                throw new IllegalStateException("Not all snapshot jars have been replaced by the IDE projects " +
                                                "and by maven local repository jars, check the: ide-projects.properties file.");
            }
            
            LOGGER.debug("\n");
            for (URL url : urls) {
                LOGGER.debug("snapshot class path: " + url.toString());
            }
            LOGGER.debug("\n");
            
            return true;
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Closes the loader and clears the field, then asks for garbage collection. If close throws,
     * the field stays set and isInitialized still returns true.
     */
    public static void freeResources() {
        if (urlClassLoader != null) {
            try {
                urlClassLoader.close();
                urlClassLoader = null;
                System.gc();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * True from the moment initialize builds a loader until freeResources runs, even if main or
     * the controller setup failed afterwards.
     */
    public static boolean isInitialized() {
        return urlClassLoader != null;
    }
}
