/*
 * Updates one environment module's platform files and records the outcome for later inspection.
 * call() first waits on the shared platform-updating organizer. It then either lets
 * PlatformInstaller install a new platform or falls back to a synchronous update: fetch the remote
 * JNLP, compare its version with the newest local version folder, download every listed resource
 * into a download folder, verify, install and save the descriptors. Each stage is reported to the
 * IModuleUpdateListener. A volatile cancelled flag, checked between steps and between read chunks,
 * stops the work with CancellationException.
 */
package com.dalralix.launcher;

import com.dalralix.dmanager.util.JForexStandAloneException;
import com.dalralix.dmanager.util.dat.LocalResourcesBean;
import com.dalralix.dmanager.util.dat.LocalResourcesPersistenceUtil;
import com.dalralix.launcher.updater.HttpRequest;
import com.dalralix.launcher.updater.HttpResponse;
import com.dalralix.launcher.updater.IResourceManager;
import com.dalralix.launcher.updater.JNLPDescriptor;
import com.dalralix.launcher.updater.ResourceDescriptor;
import com.dalralix.launcher.updater.URLManager;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.launcher.updater.newupdater.AsynchronousUpdateException;
import com.dalralix.launcher.updater.newupdater.CurrentPlatformBrokenException;
import com.dalralix.launcher.updater.newupdater.PlatformInstaller;
import com.dalralix.launcher.updater.newupdater.UpdatePlatformMode;
import com.dalralix.launcher.utils.LauncherUtils;
import com.dalralix.launcher.utils.PlatformUpdatingOrganizer;
import com.dalralix.launcher.utils.VersionComparator;
import com.dalralix.login.controller.ILoginDialogController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleUpdater implements IMuduleUpdaterCallable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleUpdater.class);

    public static final int BUFFER_SIZE = 65535;

    private final String jnlpUrl;
    private final EnvironmentModule module;
    private final IModuleUpdateListener updateListener;
    private final IResourceManager resourceManager;
    /**
     * Stays null until isUptodate reads the remote JNLP; while null, call() skips its final
     * resource check.
     */
    private JNLPDescriptor remoteJNLPDescriptor;
    /**
     * Written by cancelTask from any thread and read by checkCancelled, hence volatile.
     */
    private volatile boolean cancelled;
    private RunnableFuture<Boolean> future;
    /**
     * Name of the newest local version folder; null when none exists, which keeps downloadUpdates
     * from deleting an old version.
     */
    private String localVersion;
    private String remoteVersion;
    /**
     * Holds the last failure of call() or of its final resource check, because call() itself
     * returns true even on failure.
     */
    private Exception error;
    /**
     * Stays null on success; only isUptodate and call() set it.
     */
    private PlatformUpdateError platformUpdateError;
    /**
     * When true, equal local and remote versions still count as out of date, forcing a
     * re-download.
     */
    private boolean updateSamePlatformVersion = false;
    /**
     * Set when the non-throwing resource check at the end of call() finds a listed jar missing.
     */
    private boolean failurePlatformResources = false;
    private ILoginDialogController loginDialogController;

    /**
     * Every use in this class takes the write side, so it acts as a fair mutual-exclusion lock
     * over this instance's folder changes and downloads.
     */
    private final ReadWriteLock resourcesLock = new ReentrantReadWriteLock(true);

    public ModuleUpdater(EnvironmentModule module, IResourceManager resourceManager, String jnlpUrl, IModuleUpdateListener listener,
            boolean updateSamePlatformVersion, ILoginDialogController loginDialogController) {
        this.module = module;
        this.jnlpUrl = jnlpUrl;
        this.updateListener = listener;
        this.resourceManager = resourceManager;
        this.updateSamePlatformVersion = updateSamePlatformVersion;
        this.loginDialogController = loginDialogController;
    }

    /**
     * Returns true whether the update succeeded or failed, so callers must read getError,
     * getPlatformUpdateError and isFailurePlatformResources.
     */
    @Override
    public Boolean call() throws Exception {
        try {
            loginDialogController.addInfoMessage("platform.checking");

            PlatformUpdatingOrganizer platformUpdatingOrganizer = UpdateManager.INSTANCE.getPlatformUpdatingOrganizer();
            // Blocks through the shared organizer before anything is checked or changed for this
            // module.
            platformUpdatingOrganizer.waitUpdateFinishedAndSaveLock(module);

            UpdatePlatformMode updatePlatformMode = null;
            // A JNLP URL containing "snapshot" in any letter case skips the installer and always
            // updates synchronously.
            boolean isSnapshot = jnlpUrl.toLowerCase(Locale.ENGLISH).contains("snapshot");
            if (isSnapshot) {
                updatePlatformMode = UpdatePlatformMode.UPDATE_SYNCHRONOUSLY;
            } else {
                updatePlatformMode = checkCurrentAndInstallNewPlatform();
            }

            // The installer path returns NO_SYNCHRONOUS_UPDATE when nothing was thrown, and that
            // mode falls to default and does nothing more. REINSTALL_CURRENT_PLATFORM forces a
            // download even when the versions match.
            switch (updatePlatformMode) {
                case UPDATE_SYNCHRONOUSLY:
                    updateSynchronously(false);
                    break;
                case REINSTALL_CURRENT_PLATFORM:
                    updateSynchronously(true);
                    break;
                default:
            }
        } catch (Exception exc) {
            // Cancellation and interruption are reported as cancelled and rethrown, so the
            // FutureTask completes exceptionally. Every other failure is recorded and then
            // swallowed.
            if (exc instanceof CancellationException || exc instanceof InterruptedException) {
                LOGGER.debug(String.format("Update module %s cancelled", module));
                updateListener.updateCancelled(module);
                // kept so that the dialog's retry takes this module up again
                error = exc;
                throw exc;
            } else {
                LOGGER.debug(String.format("Update module %s failed", module));
                updateListener.updateFailed(module, exc);
                error = exc;
                // Keeps a version-cannot-be-verified error that isUptodate may already have set,
                // so the more specific code survives.
                if (platformUpdateError == null) {
                    platformUpdateError = PlatformUpdateError.createUpdateError(exc);
                }
            }
        } finally {
            // Runs on every exit, success included. A missing jar found here is recorded in error
            // and failurePlatformResources rather than thrown, so it cannot replace the exception
            // already in flight.
            Path versionPath = LauncherUtils.getLatestModulePath(module);
            if (versionPath != null && remoteJNLPDescriptor != null) {
                checkResources(versionPath, false);
            }
        }
        return true;
    }

    /**
     * Deletes both the installed and the downloaded folders of remoteVersion under the write lock.
     * Does nothing if the remote version was never read, and only logs any failure.
     */
    public void clearOnFailure() {
        if (remoteVersion != null) {
            try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
                lock.lock();
                LauncherUtils.clearModuleVersion(module, remoteVersion);
                LauncherUtils.clearDownloadModuleVersion(module, remoteVersion);
            } catch (Exception e) {
                LOGGER.error("Unable to clear module", e);
            }
        }
    }

    /**
     * Cancellation is cooperative: it takes effect only where this is called, at the start of each
     * step and after each chunk read.
     */
    public void checkCancelled() throws CancellationException {
        if (cancelled) {
            throw new CancellationException("Update interrupted");
        }
    }

    @Override
    public void cancelTask() {
        cancelled = true;
    }

    @Override
    public RunnableFuture<Boolean> newTask() {
        // Overrides cancel so that Future.cancel also sets the flag, stopping the loops even when
        // mayInterruptIfRunning is false. Each call replaces future, so getFuture returns the
        // latest task.
        future = new FutureTask<Boolean>(this) {
            public boolean cancel(boolean mayInterruptIfRunning) {
                cancelTask();
                return super.cancel(mayInterruptIfRunning);
            }
        };
        return future;
    }

    public RunnableFuture<Boolean> getFuture() {
        return future;
    }

    public EnvironmentModule getModule() {
        return module;
    }

    /**
     * Returns NO_SYNCHRONOUS_UPDATE when PlatformInstaller throws nothing, whether or not an
     * installation was ready. An install failure picks a synchronous fallback mode instead of
     * failing the update; a refusal is the exception and propagates.
     */
    private UpdatePlatformMode checkCurrentAndInstallNewPlatform() throws Exception {
        UpdatePlatformMode updatePlatformMode = UpdatePlatformMode.NO_SYNCHRONOUS_UPDATE;
        try {
            // Enum names are already upper case, so this yields, for example, DEMO_3.
            String platformEnvironment = module.name().toUpperCase(Locale.ENGLISH);

            PlatformInstaller platformInstaller = new PlatformInstaller();
            boolean installationIsReady = platformInstaller.installationIsReady(platformEnvironment, jnlpUrl);

            if (installationIsReady) {
                boolean canUpdate = updateListener.canUpdate(module);
                if (!canUpdate) {
                    throw new UpdateRefusedException(
                            UpdateRefusedException.UpdateRefusedReason.UPDATE_REFUSED_DUE_TO_MULTIPLE_INSTANCES,
                            "Update refused due to multiple platform  instances");
                }

                platformInstaller.install(platformEnvironment, jnlpUrl, loginDialogController);
            }
        } catch (Exception e) {
            // A refusal is rethrown so that call() reports it as a failure instead of updating
            // anyway.
            if (e instanceof UpdateRefusedException) {
                throw e;
            }
            if (e instanceof CurrentPlatformBrokenException) {
                updatePlatformMode = UpdatePlatformMode.REINSTALL_CURRENT_PLATFORM;
            } else {
                updatePlatformMode = UpdatePlatformMode.UPDATE_SYNCHRONOUSLY;
            }

            // AsynchronousUpdateException still selects the synchronous fallback but is not
            // logged. Other exceptions are logged wrapped in JForexStandAloneException unless they
            // already are one.
            if (!(e instanceof AsynchronousUpdateException)) {
                if (e instanceof JForexStandAloneException) {
                    LOGGER.error(e.getMessage(), e);
                } else {
                    JForexStandAloneException standAloneException = new JForexStandAloneException(e.getMessage(), e);
                    LOGGER.error(standAloneException.getMessage(), standAloneException);
                }
            }
        }

        return updatePlatformMode;
    }

    /**
     * Forces an update when the platform is broken, when the versions differ, or when a jar listed
     * by the remote JNLP is missing from the newest local version folder. Example: local 2.1,
     * remote 2.1, all jars present and not broken leaves uptodate true, so nothing is downloaded
     * and canUpdate is never asked.
     */
    private void updateSynchronously(boolean currentPlatformIsBroken) throws Exception {
        checkCancelled();

        LOGGER.debug(String.format("%s start update", module));

        boolean uptodate = isUptodate();

        uptodate &= !currentPlatformIsBroken;

        LOGGER.debug(String.format("%s is up-to-date: %b", module, uptodate));

        Path versionPath = LauncherUtils.getLatestModulePath(module);

        // On a first install there is no local folder; the version check has then already returned
        // false.
        if (versionPath != null && remoteJNLPDescriptor != null) {
            boolean isResourcesOk = checkResources(versionPath);
            uptodate &= isResourcesOk;
            LOGGER.debug(String.format("%s broken resources: %b", module, !isResourcesOk));
        }

        if (!uptodate) {
            boolean canUpdate = updateListener.canUpdate(module);
            if (!canUpdate) {
                throw new UpdateRefusedException(
                        UpdateRefusedException.UpdateRefusedReason.UPDATE_REFUSED_DUE_TO_MULTIPLE_INSTANCES,
                        "Update refused due to multiple platform  instances");
            }
        }

        if (!uptodate) {
            updateListener.startUpdate(module);

            downloadUpdates();

            updateListener.updateCompleted(module);
        }
    }

    /**
     * Returns the folder name of the newest local version, or null when none exists or its lookup
     * throws.
     */
    public String getVersion() {
        String version = null;

        try {
            Path versionPath = LauncherUtils.getLatestModulePath(module);
            if (versionPath != null) {
                version = versionPath.getFileName().toString();
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }

        return version;
    }

    public Exception getError() {
        return error;
    }

    /**
     * Clears suspended version folders and reads the remote JNLP under the write lock. Sets
     * remoteJNLPDescriptor, remoteVersion and localVersion for the later steps.
     */
    private boolean isUptodate() throws Exception {
        checkCancelled();
        updateListener.startCheckUptodate(module);
        URLManager urlManager = new URLManager(jnlpUrl);

        try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
            lock.lock();
            LauncherUtils.clearSuspendedModuleVersions(module);
            Path versionPath = LauncherUtils.getLatestModulePath(module);

            remoteJNLPDescriptor = new JNLPDescriptor(this.module, urlManager);
            remoteVersion = remoteJNLPDescriptor.getVersion();

            boolean uptodate = false;
            if (versionPath != null) {
                localVersion = versionPath.getFileName().toString();
                // Equal versions count as up to date only when updateSamePlatformVersion is false.
                // For example, local 3.4 against remote 3.5 gives false and leads to a download.
                uptodate = VersionComparator.INSTANCE.compare(localVersion, remoteVersion) == 0 && !updateSamePlatformVersion;
            }

            updateListener.checkUptodateCompleted(module, uptodate, localVersion, remoteVersion);

            return uptodate;
        } catch (Exception exc) {
            if (!(exc instanceof CancellationException)) {
                LOGGER.error(String.format("%s unable to check new version", module), exc);
                updateListener.checkUptodateFailed(module, exc);
                // A remote version that cannot be read is classified here, so call() keeps this
                // code instead of a generic update error.
                platformUpdateError = PlatformUpdateError.createVersionCannotBeVerifiedError(exc);
            }
            throw exc;
        }
    }

    /**
     * An empty resource list means no download, install, descriptor save or listener call at all.
     */
    private void downloadUpdates() throws Exception {
        checkCancelled();

        List<ResourceDescriptor> resourcesToDownload = remoteJNLPDescriptor.getResourceDescriptors();

        if (resourcesToDownload.size() > 0) {
            updateListener.startDownloadUpdates(module, resourcesToDownload.size(), remoteVersion);

            LOGGER.debug(String.format("%s: %d resources to download, url=%s", module, resourcesToDownload.size(), jnlpUrl));

            try {
                downloadResources(resourcesToDownload);

                Path downloadDir = LauncherUtils.getModuleDownloadPath(module, remoteVersion, false);

                final boolean throwIfFail = true;

                // The download folder must hold every listed jar before installing; a missing one
                // throws, and nothing is installed.
                checkResources(downloadDir, throwIfFail);

                installResources(remoteVersion);

                // The descriptors are saved only after a successful install: the JNLP at its
                // version path, and the libs URL in that path's parent folder.
                Path jnlpPath = LauncherUtils.getJnlpPath(module, remoteVersion);
                remoteJNLPDescriptor.saveDescriptor(jnlpPath);
                Path pathToSaveLibsJnlp = jnlpPath.getParent();
                remoteJNLPDescriptor.saveLibsUrl(pathToSaveLibsJnlp);
                // download.dat is written with size and MD5 checks turned off.
                Path pathOfDatFile = pathToSaveLibsJnlp.resolve("download.dat");

                LocalResourcesBean localResourcesBean = new LocalResourcesBean();
                localResourcesBean.setCheckSizeAndMd5(false);
                LocalResourcesPersistenceUtil.save(pathOfDatFile, localResourcesBean);

            } catch (Exception exc) {
                LOGGER.error(exc.getMessage(), exc);
                if (!(exc instanceof CancellationException)) {
                    updateListener.downloadUpdatesFailed(module, exc);
                }
                throw exc;
            }

            // After a successful update the old local version is deleted, except when both
            // versions are snapshots, when there was no local version, or when it equals the
            // remote one. Example: local 5.0 to remote 5.1 deletes 5.0.
            try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
                lock.lock();
                LauncherUtils.clearSuspendedModuleVersions(module);
                if ((!VersionComparator.INSTANCE.isSnapshot(localVersion)|| !VersionComparator.INSTANCE.isSnapshot(remoteVersion))
                    && localVersion != null && !localVersion.equals(remoteVersion)) {
                    LauncherUtils.clearModuleVersion(module, localVersion);
                }
            }

            updateListener.downloadUpdatesCompleted(module);
        }
    }

    /**
     * Installs the downloaded version through LauncherUtils under the write lock. Failures other
     * than cancellation are reported to the listener before being rethrown.
     */
    private void installResources(String remoteVersion) throws Exception {
        checkCancelled();
        updateListener.startInstallUpdates(module, remoteVersion);

        try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
            lock.lock();
            LauncherUtils.installDownloadedModule(this.module, remoteVersion);
        } catch (Exception exc) {
            if (!(exc instanceof CancellationException)) {
                updateListener.installUpdatesFailed(module, exc);
            }
            throw exc;
        }

        updateListener.installUpdatesCompleted(module);
    }

    /**
     * Empties any earlier download folder for remoteVersion, then fetches resources one at a time;
     * the first failure stops the loop and propagates.
     */
    private void downloadResources(List<ResourceDescriptor> resourcesToDownload) throws Exception {
        checkCancelled();

        try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
            lock.lock();
            LauncherUtils.clearDownloadModuleVersion(this.module, remoteVersion);
        }

        Path downloadDir = LauncherUtils.getModuleDownloadPath(this.module, remoteVersion, true);

        for (ResourceDescriptor rd : resourcesToDownload) {
            downloadResource(rd, downloadDir);
        }
    }

    /**
     * Each resource replaces any file of the same name. The listener hears downloadResourceFailed
     * only for non-cancellation errors, and the exception still propagates.
     */
    private void downloadResource(ResourceDescriptor rd, Path downloadDir) throws Exception {
        checkCancelled();

        String name = rd.getName();

        updateListener.startDownloadResource(module, name);

        try {
            Path destinationPath = resolveInsideDirectory(downloadDir, name);

            Files.deleteIfExists(destinationPath);

            long start = System.currentTimeMillis();
            LOGGER.debug(String.format("%-22s %-40s %s", "downloading started", rd.getName(), this.module));

            try (OutputStream outputStream =
                         new BufferedOutputStream(new FileOutputStream(destinationPath.toFile()), 1024 * 256)) {
                downloadResource(rd, outputStream);
                outputStream.flush();
            }

            // Failures in the timing log are swallowed so they cannot fail an otherwise good
            // download.
            try {
                long end = System.currentTimeMillis();
                File f = new File(destinationPath.toFile().toString());
                LOGGER.debug(String.format("%-22s %-40s %-8s size=%-8d time=%d",
                        "downloading finished", rd.getName(), this.module, f.length(), (end - start)));
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        } catch (Exception exc) {
            if (!(exc instanceof CancellationException)) {
                updateListener.downloadResourceFailed(module, name);
            }
            throw exc;
        }

        updateListener.downloadResourceCompleted(module, null);
    }

    /**
     * Rejects names that leave the folder after normalization or resolve to the folder itself.
     * With base /d: lib/a.jar gives /d/lib/a.jar, ../a.jar gives /a.jar and throws, and an empty
     * name gives /d and throws.
     */
    private static Path resolveInsideDirectory(Path baseDir, String name) throws Exception {
        Path base = baseDir.toAbsolutePath().normalize();
        Path resolved = base.resolve(name).normalize();
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new Exception("Resource name " + name + " points outside of " + base);
        }
        return resolved;
    }

    /**
     * Streams one resource into out and returns the response content type. The whole request and
     * copy run under the write lock, so this instance never runs two downloads at once.
     */
    private String downloadResource(final ResourceDescriptor rd, final OutputStream out) throws Exception {
        String resourceUrl = "";
        // The packed path is requested whenever the descriptor supports pack200.
        if (rd.isPack200Supported()) {
            resourceUrl = rd.getPackedResourcePath();
        } else {
            resourceUrl = rd.getPath();
        }
        try (LockWrapper lock = new LockWrapper(resourcesLock.writeLock())) {
            lock.lock();
            checkCancelled();

            URLManager urlManager = new URLManager(remoteJNLPDescriptor.getCodebase());

            HttpRequest request = new HttpRequest(urlManager, resourceUrl);
            HttpResponse response = request.doRequest(jnlpUrl);
            String result = response.getContentType();
            String contentEncoding = response.getContentEncoding();
            // Only a missing or identity Content-Encoding is accepted, because the bytes are
            // written unchanged; gzip, for example, throws.
            if (contentEncoding != null) {
                if (!"identity".equals(contentEncoding)) {
                    throw new Exception("The " + contentEncoding + " is not supported");
                }
            }
            try (InputStream inputStream = response.getInputStream()) {
                int length = -1;
                byte[] readBuffer = new byte[1024 * 320];
                while ((length = inputStream.read(readBuffer)) != -1) {
                    // Checked after every chunk of up to 320 KiB, so a cancel stops a large
                    // download quickly and leaves a partial file.
                    checkCancelled();
                    out.write(readBuffer, 0, length);
                }
            }

            return result;
        }
    }

    public JNLPDescriptor getRemoteJNLPDescriptor() {
        return remoteJNLPDescriptor;
    }

    /**
     * Stops at the first missing jar. With throwExceptionAllowed it throws that error; without it,
     * it records the error in error and sets failurePlatformResources. Errors while listing
     * descriptors are only logged.
     */
    private void checkResources(Path path, boolean throwExceptionAllowed) throws Exception {
        Exception validationException = null;
        try {
            List<ResourceDescriptor> resourceDescriptors = remoteJNLPDescriptor.getResourceDescriptors();

            for (ResourceDescriptor resourceDescriptor : resourceDescriptors) {
                Path jarPath = path.resolve(resourceDescriptor.getName());
                String jarName = jarPath.toString();
                File f = new File(jarName);

                if (!f.exists()) {
                    validationException = new Exception(jarName + " is absent.");
                    if (!throwExceptionAllowed) {
                        this.error = validationException;
                        failurePlatformResources = true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if (validationException != null && throwExceptionAllowed) {
            throw validationException;
        }
    }

    /**
     * Same presence check without side effects: false on the first missing jar or on any
     * exception.
     */
    private boolean checkResources(Path path) {
        boolean ok = true;
        try {
            List<ResourceDescriptor> resourceDescriptors = remoteJNLPDescriptor.getResourceDescriptors();

            for (ResourceDescriptor resourceDescriptor : resourceDescriptors) {
                Path jarPath = path.resolve(resourceDescriptor.getName());
                String jarName = jarPath.toString();
                File f = new File(jarName);

                if (!f.exists()) {
                    ok = false;
                    break;
                }
            }
        } catch (Exception e) {
            ok = false;
            LOGGER.error(e.getMessage(), e);
        }

        return ok;
    }

    public boolean isFailurePlatformResources() {
        return failurePlatformResources;
    }

    public PlatformUpdateError getPlatformUpdateError() {
        return platformUpdateError;
    }

    /**
     * lock() must be the first statement inside each try block, because close() unlocks
     * unconditionally, and unlocking a lock not held throws IllegalMonitorStateException.
     */
    private class LockWrapper implements AutoCloseable {
        private final Lock lock;

        public LockWrapper(Lock lock) {
            this.lock = lock;
        }

        public void lock() {
            lock.lock();
        }

        @Override
        public void close() {
            lock.unlock();
        }
    }
}
