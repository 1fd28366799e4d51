/*
 * Starts the platform for a resolved release channel on a new thread. It builds the module's class
 * path, reads the module's local JNLP file for properties and a main class, loads that class in a
 * fresh URLClassLoader and calls its static main. It then obtains the platform authorization
 * controller the class exposes, links it with the login dialog controller and initializes it. The
 * class loader and the last applied JNLP properties are static and shared across launches, so each
 * launch removes the old properties and closes the old loader before replacing them. A missing
 * file or class flags the environment's platform resources as failed and sends the dialog to
 * retry-update.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.ReleaseChannel;
import com.dalralix.launcher.core.AuthorizationControllerConfigurator;
import com.dalralix.launcher.core.EnvironmentResolver;
import com.dalralix.launcher.core.IdeProjectsProperties;
import com.dalralix.launcher.core.IdeProjectsPropertiesLoader;
import com.dalralix.launcher.core.LauncherInfo;
import com.dalralix.launcher.core.ModuleDirectoryResolver;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.utils.JNLPObject;
import com.dalralix.login.utils.ObjectUtils;

import java.io.File;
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
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformLauncher {

    private static final Logger log = LoggerFactory.getLogger(PlatformLauncher.class);

    /**
     * Loader of the most recently launched platform; replaced on each launch and set to null by
     * closeClassLoader.
     */
    private static URLClassLoader classLoader = null;
    /**
     * Properties copied into the system properties by the last launch, kept so that their keys can
     * be removed before the next launch applies its own.
     */
    private static Map<String, String> jnlpProperties = null;

    /**
     * Returns at once; the outcome reaches the caller only through the callback and the
     * controller's error messages and state.
     */
    public static void launchPlatform(final PlatformEnvironment environment, final ILoginDialogController controller, final PlatformLaunchCallback callback) {
        Runnable launchTask = new Runnable() {
            @Override
            public final void run() {
                try {
                    callback.launchStarted();
                    ReleaseChannel releaseChannel = null;
                    try {
                        // A failure to resolve is logged and then handled like a null channel just
                        // below.
                        releaseChannel = EnvironmentResolver.resolveModule(environment);
                    } catch (Exception e1) {
                        log.error(e1.getMessage(), e1);
                    }
                    if (releaseChannel == null) {
                        log.error("Cannot initialize platform, environmentModule is null");
                        if (callback != null) {
                            callback.launchFailed();
                        }
                        return;
                    }

                    IPlatformAuthorizationController platformAuthorizationController = controller.getPlatformAuthorizationController();
                    if (platformAuthorizationController != null) {
                        platformAuthorizationController.getPlatformEnvironment();
                    }
                    List<URL> classPath = ModuleDirectoryResolver.resolveClassPath(releaseChannel);
                    boolean snapshotClassPathInitialized;
                    // When the standalone.useLocalProjects system property is true, snapshot jars
                    // are swapped for IDE project folders and local repository jars; if that
                    // fails, the launch stops with only a console message.
                    if (Boolean.getBoolean("standalone.useLocalProjects") && !(snapshotClassPathInitialized = addSnapshotClassPath(classPath))) {
                        System.out.println("Cannot initialize.");
                        return;
                    }
                    Map<String, String> properties = null;
                    String mainClass = null;
                    Path moduleDirectory = ModuleDirectoryResolver.resolveModuleDirectory(releaseChannel);
                    String jnlpFileName = releaseChannel.getJnlpFileName();
                    // Without both a module directory and a JNLP file name, properties stay null
                    // and the launch ends in the missing-properties exception below.
                    if (!ObjectUtils.isNullOrEmpty(moduleDirectory) && !ObjectUtils.isNullOrEmpty(jnlpFileName)) {
                        Path jnlpPath = moduleDirectory.resolve(jnlpFileName);
                        String fileName = jnlpPath.toString();
                        String localJnlpUri = "file:///" + fileName;

                        JNLPObject jnlpObject = new JNLPObject(localJnlpUri);
                        // A true result from downloadAndParse is treated as a parse failure here.
                        if (jnlpObject.downloadAndParse(1)) {
                            throw new RuntimeException("Cannot parse local JNLP file");
                        }
                        properties = jnlpObject.getResources();
                        mainClass = jnlpObject.getMainClass();
                    }
                    if (properties != null && !properties.isEmpty()) {
                        if (mainClass != null && !mainClass.isEmpty()) {
                            //wash properties if old values has exist
                            if (jnlpProperties != null) {
                                for (String key : jnlpProperties.keySet()) {
                                    System.getProperties().remove(key);
                                }
                            }
                            // Only this launch's keys are remembered, so the next launch removes
                            // exactly these before applying its own.
                            jnlpProperties = properties;
                            // New values replace any existing system property with the same key.
                            System.getProperties().putAll(properties);

                            logSystemProperties();
                            // The previous platform's loader is closed before its replacement is
                            // made; a failing close is only logged.
                            if (classLoader != null) {
                                try {
                                    classLoader.close();
                                } catch (Throwable e1) {
                                    log.error(e1.getMessage(), e1);
                                }
                            }
                            // No parent is passed, so the new loader delegates to the system class
                            // loader.
                            classLoader = new URLClassLoader(classPath.toArray(new URL[classPath.size()]));
                            // Lookups through this thread's context loader, including those made
                            // by the platform's main, now search the module class path.
                            Thread.currentThread().setContextClassLoader(classLoader);

                            Class clazz = classLoader.loadClass(mainClass);
                            // getMethod finds only public methods, so main and
                            // getPlatformAuthorizationController must both be public; a missing
                            // one raises NoSuchMethodException, reported below as an incompatible
                            // platform.
                            Method m = clazz.getMethod("main", new Class[]{String[].class});

                            Class clazz1 = clazz;
                            //check for getPlatformAuthorizationController() method
                            Method getPlatformAuthorizationControllerMethod = clazz.getMethod("getPlatformAuthorizationController");
                            // Only main's modifiers are checked;
                            // getPlatformAuthorizationController is invoked with a null target, so
                            // it must also be static or invoke throws.
                            if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
                                // The platform receives two arguments, a standalone_installation
                                // marker and the launcher version, e.g. a version of 5 gives
                                // standalone_installation_version=5.
                                String[] args = new String[]{"standalone_installation", "standalone_installation_version=".concat(String.valueOf(LauncherInfo.version))};
                                // main runs on this thread, so the controller is fetched only
                                // after main returns.
                                m.invoke(null, new Object[]{args});

                                Object controllerInstance;
                                IPlatformAuthorizationController iPlatformAuthorizationController = (IPlatformAuthorizationController) (controllerInstance =
                                        getPlatformAuthorizationControllerMethod.invoke(null));
                                // The two controllers are linked in both directions before
                                // configure and initialize run.
                                iPlatformAuthorizationController.setLoginDialogController(controller);
                                controller.setPlatformAuthorizationController(iPlatformAuthorizationController);

                                // Configured with the environment's JNLP URL before initialize is
                                // called.
                                AuthorizationControllerConfigurator.configure(environment.getJnlpUrl(), iPlatformAuthorizationController);
                                iPlatformAuthorizationController.initialize();
                                if (callback != null) {
                                    callback.launchSucceeded();
                                }
                                return;
                            } else {
                                throw new Exception("Method main is not 'public static'.");
                            }
                        } else {
                            throw new RuntimeException("Main class is absent");
                        }
                    } else {
                        throw new RuntimeException("Cannot get JNLP properties from local JNLP file");
                    }
                } catch (NoSuchMethodException | NoSuchMethodError e1) {

                    // Missing methods, whether reported by reflection or at link time, are shown
                    // to the user as an incompatible platform.
                    log.error(e1.getMessage(), e1);
                    controller.addErrorMessage("platform.is.not.compatible");
                    if (callback != null) {
                        callback.launchFailed();
                    }
                } catch (Throwable e1) {

                    // Every other failure, including the exceptions thrown above, gets the generic
                    // cannot-be-initialized message.
                    log.error(e1.getMessage(), e1);
                    controller.addErrorMessage("platform.cannot.be.initialized");
                    if (callback != null) {
                        callback.launchFailed();
                    }
                    // A missing file or class marks the environment with failed platform
                    // resources, the flag LoginDialogListener's update task checks, and the dialog
                    // is set to offer a retry.
                    if (e1 instanceof NoSuchFileException || e1 instanceof ClassNotFoundException ||
                            e1 instanceof NoClassDefFoundError) {
                        environment.setFailurePlatformResources(true);
                        environment.setPlatformExists(false);
                        controller.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                        // The loader is closed and dropped only in this case; other failures leave
                        // it in place.
                        closeClassLoader();
                    }
                }
            }
        };

        new Thread(launchTask).start();
    }

    /**
     * Logs every system property and then every environment variable at info level, one key=value
     * pair per line.
     */
    private static void logSystemProperties() {
        log.info("\nSystem.getProperties():");
        Properties properties = System.getProperties();
        Enumeration<?> keys = properties.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = properties.getProperty(key);
            log.info(key + "=" + value);
        }
        log.info("\nSystem.getenv():");
        Map<String, String> envs = System.getenv();
        for (Map.Entry<String, String> entry : envs.entrySet()) {
            log.info(entry.getKey() + '=' + entry.getValue());
        }
    }

    /**
     * Edits classPath in place: removes the jars the ide-projects properties name as snapshots and
     * appends one URL per IDE project and per listed repository jar. Returns true on success, and
     * false after logging any failure, including a count mismatch.
     */
    private static boolean addSnapshotClassPath(List<URL> classPath) {
        try {
            // quoteReplacement escapes the separator so that a backslash survives being used as a
            // replaceAll replacement.
            String fileSeparator = Matcher.quoteReplacement(File.separator);
            int count = 0;
            IdeProjectsProperties ideProjectsProperties = IdeProjectsPropertiesLoader.load(classPath);

            String ideProjectRoot = ideProjectsProperties.getIdeProjectRoot();
            String mavenRepository = ideProjectsProperties.getMavenRepository();
            Map<String, String> ideProjects = ideProjectsProperties.getIdeProjects();
            Map<String, String> mavenJars = ideProjectsProperties.getMavenJars();
            ideProjectsProperties.getMavenRepositories();
            int snapshotsCount = ideProjectsProperties.getSnapshotsCount();

            String projectRoot = ideProjectRoot;
            // One trailing backslash and then one trailing slash are trimmed so that joining with
            // the separator does not double it, e.g. C:\work\ becomes C:\work.
            if (projectRoot.endsWith("\\")) {
                projectRoot = projectRoot.substring(0, projectRoot.length() - 1);
            }
            if (projectRoot.endsWith("/")) {
                projectRoot = projectRoot.substring(0, projectRoot.length() - 1);
            }
            String repositoryRoot = mavenRepository;
            if (repositoryRoot.endsWith("\\")) {
                repositoryRoot = repositoryRoot.substring(0, repositoryRoot.length() - 1);
            }
            if (repositoryRoot.endsWith("/")) {
                repositoryRoot = repositoryRoot.substring(0, repositoryRoot.length() - 1);
            }

            // drop the snapshot jars that are replaced by IDE projects and local repository jars
            for (Iterator<URL> iter = classPath.iterator(); iter.hasNext(); ) {
                URL url = iter.next();
                String urlPath = url.getPath();
                // The jar name is the text after the last slash, e.g.
                // /repo/lib/core-1.0-SNAPSHOT.jar gives core-1.0-SNAPSHOT.jar.
                int i = urlPath.lastIndexOf("/") + 1;
                String jarName = urlPath.substring(i, urlPath.length());
                if (ideProjectsProperties.isSnapshotJar(jarName)) {
                    count++;
                    iter.remove();
                }
            }
            if (ideProjects != null) {
                for (String projectPath : ideProjects.values()) {
                    // Only map values are used; each is joined to the root and its slashes are
                    // turned into the platform separator, e.g. root /ws and value core/classes
                    // give /ws/core/classes.
                    projectPath = projectRoot + fileSeparator + projectPath;
                    projectPath = projectPath.replaceAll("/", fileSeparator);
                    classPath.add(Paths.get(projectPath).toUri().toURL());
                }
            }
            if (mavenJars != null) {
                for (String jarPath : mavenJars.values()) {
                    jarPath = repositoryRoot + fileSeparator + jarPath;
                    jarPath = jarPath.replaceAll("/", fileSeparator);
                    classPath.add(Paths.get(jarPath).toUri().toURL());
                }
            }
            // The number of jars removed must equal the snapshot count from the properties;
            // otherwise the whole replacement counts as failed.
            if (count != snapshotsCount) {
                throw new IllegalStateException("Not all snapshot jars have been replaced by the IDE projects and by" +
                        " maven local repository jars, check the: ide-projects.properties file.");
            }
            log.debug("\n");
            for (URL url : classPath) {
                log.debug("snapshot class path: " + url.toString());
            }
            log.debug("\n");
            return true;
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Closes and drops the current platform loader, then requests garbage collection; if close
     * throws, the failure is logged and the field keeps the loader.
     */
    public static void closeClassLoader() {
        if (classLoader != null) {
            try {
                classLoader.close();
                classLoader = null;
                System.gc();
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
