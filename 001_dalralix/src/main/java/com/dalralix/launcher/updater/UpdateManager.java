/*
 * Starts the launcher, shows the login dialog, and checks or updates environment modules in
 * parallel. main sets system properties before it creates the logger, builds the singleton
 * INSTANCE, works out the command that starts the platform, and then runs update over every
 * module. Each module's URL is read from properties that come from a file in the working directory
 * or from the bundled config.properties. Each valid URL gets a ModuleUpdater, which is submitted
 * to a fixed-size pool that lets updaters supply their own futures. update waits on those futures
 * and reports cancellation or failure to the EventsReceiver. Its finally block shuts the pool
 * down, sets the completed flag and wakes threads blocked in cancelUpdate.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.IMuduleUpdaterCallable;
import com.dalralix.launcher.ModuleUpdater;
import com.dalralix.launcher.ui.LoginDialogFactory;
import com.dalralix.launcher.utils.InstallationVersion;
import com.dalralix.launcher.utils.LauncherUtils;
import com.dalralix.launcher.utils.PermissionUtils;
import com.dalralix.launcher.utils.PlatformEnvironmentConverter;
import com.dalralix.launcher.utils.PlatformInstancesController;
import com.dalralix.launcher.utils.PlatformUpdatingOrganizer;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformExecuteCommandBean;
import com.dalralix.login.settings.JVMHeapSizeSettingsHelper;
import com.dalralix.login.ui.helper.PlatformSpecific;
import com.dalralix.login.util.FontsPreloader;
import com.dalralix.login.util.MacOsDarkThemeUtil;
import com.dalralix.login.util.UrlHandlerLaunchArgumentsImporter;
import com.dalralix.login.utils.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateManager {

    public final static String URL_PATTERN = "^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*";

    /**
     * Stays null until main assigns it after setupSystemPoperties, so any logging code assumes
     * main has already run.
     */
    private static Logger LOGGER;    
    /**
     * Assigned in main; update, cancelUpdate and createPlatformExecuteCommandBean go through this
     * reference rather than this, so it must be set before they are called.
     */
    public static UpdateManager INSTANCE;

    /**
     * A new pool is created on each checkUpdates run and shut down in the finally block of update.
     */
    private ExecutorService executor;
    /**
     * Serves as the lock shared by checkUpdates and cancelUpdate. Only entries for modules that
     * are checked again get replaced, so updaters from earlier runs stay and still appear in
     * getUpdateResult.
     */
    private List<ModuleUpdater> moduleUpdaters;
    /**
     * Reset to false when update starts and set to true by notifyUpdate; waitUpdate loops until it
     * is true.
     */
    private volatile boolean completed;

    private volatile EventsReceiver eventsReceiver;

    private Properties jforexProperties = null;
    private PlatformExecuteCommandBean platformExecuteCommandBean;

    private PlatformInstancesController platformInstancesController = null;

    private PlatformUpdatingOrganizer platformUpdatingOrganizer;
    private ILoginDialogController loginDialogController;

    /**
     * Properties must load before the dialog factory reads them. The installation version is
     * stamped on the visible dialog before the EventsReceiver is built around it.
     */
    public UpdateManager() throws Exception {
        platformInstancesController = new PlatformInstancesController();
        platformUpdatingOrganizer = new PlatformUpdatingOrganizer();

        loadJForexProperties();
        loginDialogController = LoginDialogFactory.create(jforexProperties);
        JVMHeapSizeSettingsHelper.checkAndSaveMaxMemoryHeap(loginDialogController);
        loginDialogController.setVisible(true);
        setInstallationVersion(loginDialogController);

        eventsReceiver = new EventsReceiver(loginDialogController, this);

        moduleUpdaters = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        UrlHandlerLaunchArgumentsImporter argsImporter = new UrlHandlerLaunchArgumentsImporter(args);

        setupSystemPoperties();

        // Logger is created only after the system properties are set
        LOGGER = LoggerFactory.getLogger(UpdateManager.class);
        argsImporter.logFails();
        MacOsDarkThemeUtil.applySystemDarkTheme();

        preloadFonts();

        // Print current path to log
        String current = Paths.get("").toAbsolutePath().toString();
        LOGGER.debug("Current path is {}", current);

        // The execute command bean is created before update because update blocks until every
        // updater has finished.
        INSTANCE = new UpdateManager();
        INSTANCE.createPlatformExecuteCommandBean();
        INSTANCE.update();
    }

    /**
     * A font failure is logged and not rethrown, so startup goes on with the default fonts.
     */
    private static void preloadFonts() {
        try {
            if (FontsPreloader.preloadFonts()) {
                LOGGER.info("Platform fonts are loaded");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to preload platform fonts", e);
        }
    }

    public void update() {
        EnvironmentModule[] values = EnvironmentModule.values();
        // The enum values are copied into a new list, so the caller gets a list that checkUpdates
        // can read freely.
        update(new ArrayList<>(Arrays.asList(values)));
    }

    public void update(List<EnvironmentModule> environmentModules) {
        // Reset so that a waiter blocks until this run's notifyUpdate, not an earlier one.
        completed = false;
        try {
            INSTANCE.checkUpdates(environmentModules);
        } catch (final Exception e) {
            if (INSTANCE != null) {
                for (ModuleUpdater updater : INSTANCE.moduleUpdaters) {
                    // Only updaters whose futures were cancelled get clearOnFailure; updaters that
                    // failed in other ways keep their state for getUpdateResult.
                    if (updater.getFuture().isCancelled()) {
                        updater.clearOnFailure();
                    }
                }
                // An interrupt of the waiting thread or a get on a cancelled future is reported as
                // a cancellation; every other exception is reported as a failure.
                if (e instanceof InterruptedException || e instanceof CancellationException) {
                    INSTANCE.eventsReceiver.updateCancelled();
                    LOGGER.debug("Update cancelled.");
                } else {
                    INSTANCE.eventsReceiver.updateFailed(e);
                    LOGGER.error("Unable update.", e);
                }
            }
        } finally {
            // Runs after success and failure alike. Shutting the pool down ends its threads, and
            // notifyUpdate releases cancelUpdate callers before the receiver is told the run is
            // complete.
            if (INSTANCE != null) {
                if (INSTANCE.executor != null) {
                    INSTANCE.executor.shutdown();
                }
                INSTANCE.notifyUpdate();
                INSTANCE.eventsReceiver.updateCompleted();
            }
            try {
                // Runs even when no manager exists; its errors are only logged.
                PermissionUtils.chmod();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    public void cancelUpdate() {
        // Futures are cancelled on a separate thread with interruption, while the caller blocks
        // until update() reaches its finally block, which also shuts the executor down.
        Thread cancelUpdate = new Thread(() -> {
            // Only futures that are still pending or running are cancelled, and the argument true
            // asks for running ones to be interrupted.
            synchronized (moduleUpdaters) {
                for (ModuleUpdater updater : moduleUpdaters) {
                    RunnableFuture<Boolean> future = updater.getFuture();
                    if (!future.isCancelled() && !future.isDone()) {
                        future.cancel(true);
                    }
                }
            }
        });
        cancelUpdate.start();
        // Blocks the caller until notifyUpdate sets completed.
        INSTANCE.waitUpdate();
    }

    /**
     * Synchronized so that wait is legal. The loop guards against spurious wakeups, and interrupts
     * are swallowed so the wait goes on.
     */
    private synchronized void waitUpdate() {
        while (!completed) {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * completed is set to true here and reset when an update run starts. Once the current update
     * has finished, calls to waitUpdate return at once.
     */
    public synchronized void notifyUpdate() {
        completed = true;
        this.notifyAll();

        LOGGER.debug("Update result. Avaliable modules:");
        // Resolves each updater's latest installed version from disk just for this debug listing.
        List<ModuleVersion> moduleVersions = getUpdateResult();
        if (moduleVersions.isEmpty()) {
            LOGGER.debug("No modules are available");
        } else {
            for (ModuleVersion moduleVersion : moduleVersions) {
                LOGGER.debug(moduleVersion.toString());
            }
        }
    }

    private void checkUpdates(List<EnvironmentModule> environmentModules) throws Exception {
        // invokeAndWait runs startUpdate on the Swing event thread and blocks, so the UI is in its
        // started state before any updater is submitted.
        SwingUtilities.invokeAndWait(() -> eventsReceiver.startUpdate());

        // Drop previous updaters of the modules that are checked again
        Iterator<ModuleUpdater> moduleUpdaterIterator = moduleUpdaters.iterator();
        synchronized (moduleUpdaters) {
            while (moduleUpdaterIterator.hasNext()) {
                ModuleUpdater tempModuleUpdater = moduleUpdaterIterator.next();
                EnvironmentModule tempEnvironmentModule = tempModuleUpdater.getModule();
                if (environmentModules.contains(tempEnvironmentModule)) {
                    moduleUpdaterIterator.remove();
                }
            }
        }

        // One thread per requested module lets every updater run at once. An empty list gives a
        // maximum pool size of 0, which ThreadPoolExecutor rejects with IllegalArgumentException,
        // and update then reports that as a failure.
        executor = new UpdateManagerThreadPool(environmentModules.size());
        
        // A single resource manager is shared by all updaters of this run.
        IResourceManager resourceManager = new JarResourceManager();

        for (EnvironmentModule module : environmentModules) {
            // The property key is the enum constant's name, for example a module constant X is
            // read from key "X".
            String jnlpUrl = jforexProperties.getProperty(module.name());

            // A missing URL is only logged and adds no dialog message, unlike a malformed one
            // below.
            if (ObjectUtils.isNullOrEmpty(jnlpUrl)) {
                String errorMessage = "Cannot update " + module + ", JNLP URL is absent";
                LOGGER.info(errorMessage);
                continue;
            }

            boolean urlValid = false;
            try {
                // Local file URLs skip the pattern check.
                if (jnlpUrl.startsWith("file:///")) {
                    urlValid = true;
                } else {
                    urlValid = jnlpUrl.matches(URL_PATTERN);
                }
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }

            if (!urlValid) {
                String errorMessage = "Cannot update " + module + ", wrong JNLP URL";
                LOGGER.info(errorMessage

                );
                loginDialogController.addErrorMessage(errorMessage);
                continue;
            }

            // Only logs which proxies the default selector picks; the result does not affect the
            // updater.
            checkDefaultProxies(jnlpUrl);

            PlatformEnvironment platformEnvironment = PlatformEnvironmentConverter.convert(module);
            boolean failurePlatformResources = platformEnvironment.isFailurePlatformResources();
            ModuleUpdater moduleUpdater = new ModuleUpdater(module, resourceManager,
                                                            jnlpUrl, eventsReceiver,
                                                            failurePlatformResources, loginDialogController);
            // Submitting and adding under the same lock means cancelUpdate always sees each
            // updater that has been submitted to the pool.
            synchronized (moduleUpdaters) {
                executor.submit(moduleUpdater);
                moduleUpdaters.add(moduleUpdater);
            }
        }

        // Waits on every updater, including ones kept from earlier runs, whose futures are already
        // done. The first get that throws ends the loop and carries the exception to update.
        for (ModuleUpdater updater : moduleUpdaters) {
            RunnableFuture<Boolean> future = updater.getFuture();
            future.get();
        }
    }

    /**
     * A fixed pool with an unbounded queue and zero keep-alive, whose only change is how tasks are
     * wrapped.
     */
    private static class UpdateManagerThreadPool extends ThreadPoolExecutor {

        public UpdateManagerThreadPool(int nThreads) {
            super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            // A callable that implements IMuduleUpdaterCallable builds its own RunnableFuture; any
            // other callable gets the default task.
            if (callable instanceof IMuduleUpdaterCallable) {
                return ((IMuduleUpdaterCallable) callable).newTask();
            }
            return super.newTaskFor(callable);
        }

    }

    public EventsReceiver getEventsReceiver() {
        return eventsReceiver;
    }

    /**
     * Reuses and clears the existing Properties so callers holding getJforexProperties see the
     * reload. The working-directory file wins; otherwise the bundled config.properties is read
     * from the classpath, and load fails if that resource is absent.
     */
    public void loadJForexProperties() throws IOException {
        if (jforexProperties == null) {
            jforexProperties = new Properties();
        } else {
            jforexProperties.clear();
        }
        if (!loadPropertiesFromFakePropertiesFile()) {
            String propertiesFileName = "config.properties";
            try (InputStream in = UpdateManager.class.getClassLoader().getResourceAsStream(propertiesFileName)) {
                jforexProperties.load(in);
            }
        }
    }

    /**
     * Trying to load properties from the fake properties file
     * in the current directory.
     * @return true if the fake properties loaded otherwise false
     */
    private boolean loadPropertiesFromFakePropertiesFile() {
        boolean success = false;
        try {
            String propertiesFileName = "lskfjklsjdklfjsdkli313oweurio2312wasdas232daseuo.properties";
            File f = new File(propertiesFileName);
            // The file is resolved against the working directory. A file that exists but yields no
            // entries counts as failure, so the bundled config is used instead; any exception also
            // returns false.
            if (f.exists()) {
                try (FileInputStream in = new FileInputStream(propertiesFileName)) {
                    jforexProperties.load(in);
                    if (jforexProperties.size() > 0) {
                        success = true;
                    }
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
        return success;
    }

    public Properties getJforexProperties() {
        return jforexProperties;
    }

    public List<ModuleUpdater> getModuleUpdaters() {
        // Returns a copy, so callers iterate without holding the lock or seeing concurrent
        // changes.
        return new ArrayList<>(moduleUpdaters);
    }

    public PlatformExecuteCommandBean getPlatformExecuteCommandBean() {
        return platformExecuteCommandBean;
    }

    public void setPlatformExecuteCommandBean(PlatformExecuteCommandBean platformExecuteCommandBean) {
        this.platformExecuteCommandBean = platformExecuteCommandBean;
    }

    /**
     * The version is the file name of the module's latest path, or null when none exists. A module
     * whose lookup throws is logged and left out of the result.
     */
    public List<ModuleVersion> getUpdateResult() {
        List<ModuleVersion> moduleVersions = new ArrayList<>();
        List<ModuleUpdater> moduleUpdaters = getModuleUpdaters();
        for (ModuleUpdater moduleUpdater : moduleUpdaters) {
            EnvironmentModule module = moduleUpdater.getModule();
            try {
                Path versionPath = LauncherUtils.getLatestModulePath(module);
                String version = versionPath != null ? versionPath.getFileName().toString() : null;
                ModuleVersion moduleVersion = new ModuleVersion(module,
                                                                version,
                                                                moduleUpdater.getError(),
                                                                moduleUpdater.isFailurePlatformResources(),
                                                                moduleUpdater.getPlatformUpdateError());
                moduleVersions.add(moduleVersion);
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return moduleVersions;
    }

    /**
     * The system property overrides the executable path. Otherwise the path is the working
     * directory plus a platform-specific name, so on Windows a directory C:\app gives C:\app\
     * followed by the .exe name, run through cmd /c. On an unknown platform the path ends at the
     * separator and the command stays null.
     */
    private void createPlatformExecuteCommandBean() {
        try {
            String moduleName = System.getProperty("exe4j.moduleName");
            if (moduleName == null) {
                Path currentRelativePath = Paths.get("");
                String currentAbsolutePath = currentRelativePath.toAbsolutePath().toString();
                StringBuilder sb = new StringBuilder(512).append(currentAbsolutePath);
                sb.append(File.separator);

                if (PlatformSpecific.WINDOWS) {
                    sb.append("JForex.exe");
                } else if (PlatformSpecific.MACOSX) {
                    sb.append("JForex.app");
                } else if (PlatformSpecific.LINUX) {
                    sb.append("JForex");
                }
                moduleName = sb.toString();
                LOGGER.debug("Assembled executable file {}", moduleName);
            } else {
                LOGGER.debug("Use system property \"exe4j.moduleName\" : {} as executable file", moduleName);
            }
            String[] startPlatformCommand = null;
            if (PlatformSpecific.WINDOWS) {
                startPlatformCommand = new String[]{"cmd", "/c", moduleName};
            } else if (PlatformSpecific.MACOSX) {
                startPlatformCommand = new String[]{"open", "-n", moduleName};
            } else if (PlatformSpecific.LINUX) {
                startPlatformCommand = new String[]{moduleName};
            }
            LOGGER.debug("Platform Execute Command: {}", Arrays.toString(startPlatformCommand));

            PlatformExecuteCommandBean platformExecuteCommandBean = new PlatformExecuteCommandBean();
            platformExecuteCommandBean.setExecutableFile(moduleName);
            platformExecuteCommandBean.setStartPlatformCommand(startPlatformCommand);
            // The same bean goes to the manager and to the login dialog so that both start the
            // same executable.
            INSTANCE.setPlatformExecuteCommandBean(platformExecuteCommandBean);
            loginDialogController.setPlatformExecuteCommandBean(platformExecuteCommandBean);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public PlatformInstancesController getPlatformInstancesController() {
        return platformInstancesController;
    }

    public PlatformUpdatingOrganizer getPlatformUpdatingOrganizer() {
        return platformUpdatingOrganizer;
    }

    /**
     * Stamps the same installation version on every environment; the dialog shows the version read
     * back from UNDEFINED.
     */
    private void setInstallationVersion(ILoginDialogController loginDialogController) {
        String version = InstallationVersion.VERSION;
        for (PlatformEnvironment platformEnvironment : PlatformEnvironment.values()) {
            platformEnvironment.setInstallationVersion(version);
        }
        loginDialogController.setPlatformVersion(PlatformEnvironment.UNDEFINED.getVersion());
    }

    /**
     * Must run before the logger and Swing start. useSystemProxies makes the default ProxySelector
     * follow OS proxy settings. The d3d and opengl flags turn those Java2D pipelines off, and
     * useLegacyMergeSort selects the old object sort.
     */
    private static void setupSystemPoperties() {
        System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("sun.java2d.d3d", "false");
        System.setProperty("sun.java2d.opengl", "false");
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    /**
     * The value is trimmed, and a null or empty result is logged but still returned, so callers
     * must check it.
     */
    public String getJnlpUrl(PlatformEnvironment platformEnvironment) {
        EnvironmentModule environmentModule = PlatformEnvironmentConverter.convert(platformEnvironment);
        String jnlpUrl = jforexProperties.getProperty(environmentModule.name());
        if (jnlpUrl != null) {
            jnlpUrl = jnlpUrl.trim();
        }

        if (jnlpUrl == null || jnlpUrl.isEmpty()) {
            LOGGER.error("Cannot get the JNLP url for the " + platformEnvironment.toString());
        }
        return jnlpUrl;
    }

    /**
     * Purely diagnostic; a URL that cannot be parsed as a URI or a selector error is ignored.
     */
    private void checkDefaultProxies(String jnlpUrl) {
        if (!ObjectUtils.isNullOrEmpty(jnlpUrl)) {
            try {
                LOGGER.debug("Default proxy used for {}", jnlpUrl + ":");
                List<Proxy> proxies = ProxySelector.getDefault().select(new URI(jnlpUrl));
                for (Proxy proxy : proxies) {
                    LOGGER.debug("\t\t\t{}", proxy.toString());
                }
            } catch (Exception ex) {
                // Do not handle
            }
        }
    }

}
