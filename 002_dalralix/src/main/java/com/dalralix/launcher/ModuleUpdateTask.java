/*
 * Updates one release channel's module as a cancellable background job. call() reads the remote
 * JNLP manifest and compares its version with the local module directory. When they differ, or an
 * update is forced, it downloads every listed jar into a version directory, verifies the jars,
 * activates that version and saves the manifest beside it. A shared cancelled flag is set through
 * cancelUpdate or the future's cancel, and it is polled between steps and during copying, where it
 * becomes a CancellationException. The storeVersion, markReady, activateVersion and clearActive
 * calls, and each network transfer, run under one fair write lock taken through WriteLockScope.
 * Failures other than cancellation are kept in failure and reported to the listener rather than
 * thrown.
 */
package com.dalralix.launcher;

import com.dalralix.launcher.modules.ModuleDirectoryResolver;
import com.dalralix.launcher.modules.ModuleVersion;
import com.dalralix.launcher.modules.UpdateStateRegistry;
import com.dalralix.launcher.updater.HttpRequestBuilder;
import com.dalralix.launcher.updater.HttpResponse;
import com.dalralix.launcher.updater.JarReference;
import com.dalralix.launcher.updater.JnlpDescriptor;
import com.dalralix.launcher.updater.LocalFileLocator;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.launcher.updater.UrlResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarOutputStream;
import java.util.jar.Pack200;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleUpdateTask implements FutureSource
{

    /**
     * Holds the write lock from {@link #acquire()} until the scope is closed.
     */
    final class WriteLockScope implements AutoCloseable
    {
        private final Lock lock;

        public WriteLockScope(Lock lock) {
            this.lock = lock;
        }

        /**
         * Must be the first statement inside the try-with-resources block, because close unlocks
         * unconditionally, and unlocking a write lock this thread does not hold throws
         * IllegalMonitorStateException; the lock is reentrant, so nested scopes on one thread
         * still work.
         */
        public final void acquire() {
            this.lock.lock();
        }

        @Override
        public final void close() {
            this.lock.unlock();
        }
    }

    private static final Logger logger = LoggerFactory.getLogger( ModuleUpdateTask.class );
    /**
     * Manifest location, also passed to HttpRequestBuilder.open for every jar request.
     */
    private final String url;
    private final ReleaseChannel channel;
    private final UpdateProgressListener platformGuard;
    private final LocalFileLocator resourceCache;
    /**
     * Fetched in checkUpToDate and null until then, which is why runUpdate's finally block tests
     * it before verifying.
     */
    private JnlpDescriptor remoteManifest;
    /**
     * Volatile because cancelUpdate may run on a thread other than the one executing call(); it is
     * never reset, so a cancelled task cannot be resumed.
     */
    private volatile boolean cancelled;
    private RunnableFuture<Boolean> future;
    /**
     * File name of the current local module directory, or null when none exists; compared with
     * remoteVersion and, after an install, stored as a version.
     */
    private String localFileName;
    private String remoteVersion;
    /**
     * Set by runUpdate for non-cancellation errors, or by verifyFiles when a jar is missing after
     * the run; the later assignment wins.
     */
    private Exception failure;
    private boolean forceUpdate = false;
    private boolean missingResource = false;
    /**
     * Fair mode grants the lock in arrival order; only the write lock is taken in this class.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);

    public ModuleUpdateTask(ReleaseChannel channel, LocalFileLocator resourceCache, String url,
                                UpdateProgressListener platformGuard, boolean forceUpdate) {
        this.channel = channel;
        this.url = url;
        this.platformGuard = platformGuard;
        this.resourceCache = resourceCache;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Returns true whenever it finishes normally, even after a failure, so callers must read
     * getFailure and isMissingResource to learn the outcome; cancellation and interruption are
     * rethrown.
     */
    private Boolean runUpdate() throws Exception {
        try {
            UpdateStateRegistry registry = UpdateManager.stateRegistry.get();
            registry.setChannel(this.channel);
            checkCancelled();
            logger.debug(String.format("%s start update", this.channel));
            boolean upToDate = this.checkUpToDate();
            // The single-instance check is made only when an update is needed, so an up-to-date
            // module is never refused because of other instances.
            if (!upToDate && !this.platformGuard.checkSingleInstance(this.channel)) {
                throw new UpdateException(UpdateException.ErrorCode.DEFAULT, "Update refused due to multiple platform " + " instances");
            }
            logger.debug(String.format("%s is up-to-date: %b", this.channel, Boolean.valueOf(upToDate)));
            if (!upToDate) {
                this.platformGuard.prepare();
                this.downloadAndInstall();
            }
        } catch (Exception e) {
            // Cancellation is rethrown rather than stored, so it neither reaches onFailure nor
            // sets failure.
            if (e instanceof CancellationException || e instanceof InterruptedException) {
                logger.debug(String.format("Update module %s cancelled", this.channel));
                throw e;
            }
            logger.debug(String.format("Update module %s failed", this.channel));
            this.platformGuard.onFailure(this.channel);
            this.failure = e;
        } finally {
            // Runs after success, failure and cancellation alike; with false, verifyFiles only
            // records a missing jar and never throws.
            Path modulePath;
            if ((modulePath = ModuleDirectoryResolver.getModulePath(this.channel)) != null && this.remoteManifest != null) {
                this.verifyFiles(modulePath, false);
            }
        }
        return Boolean.valueOf(true);
    }

    /**
     * Does nothing until checkUpToDate has read a remote version; errors are logged, not
     * propagated.
     */
    public final void clearModule() {
        if (this.remoteVersion != null) {
            try (WriteLockScope locks = new WriteLockScope(this.lock.writeLock())) {
                locks.acquire();
                ModuleDirectoryResolver.storeVersion(this.channel, this.remoteVersion);
                ModuleDirectoryResolver.markReady(this.channel, this.remoteVersion);
            } catch (Exception e) {
                logger.error("Unable to clear module", e);
            }
        }
    }

    private void checkCancelled() throws CancellationException {
        if (this.cancelled) {
            throw new CancellationException("Update interrupted");
        }
    }

    /**
     * Only sets the flag: work stops at the next checkCancelled, and the future itself is not
     * cancelled here.
     */
    public final void cancelUpdate() {
        this.cancelled = true;
    }

    @Override
    public final RunnableFuture<Boolean> createFuture() {
        // The overridden cancel sets the flag first, so the polling checks stop the work even when
        // mayInterruptIfRunning is false; each call replaces the stored future.
        this.future = new FutureTask<Boolean>(this) {
            @Override
            public final boolean cancel(boolean mayInterruptIfRunning) {
                ModuleUpdateTask.this.cancelUpdate();
                return super.cancel(mayInterruptIfRunning);
            }
        };
        return this.future;
    }

    public final RunnableFuture<Boolean> getFuture() {
        return this.future;
    }

    public final ReleaseChannel getChannel() {
        return this.channel;
    }

    public final Exception getFailure() {
        return this.failure;
    }

    /**
     * Returns false when no local module exists; otherwise it returns true only if
     * ModuleVersion.compare reports the directory name equal to the remote version (0) and no
     * update was forced, so equal versions with forceUpdate set give false.
     */
    private boolean checkUpToDate() throws Exception {
        checkCancelled();
        this.platformGuard.reset();
        UrlResolver resolver = new UrlResolver(url);
        try (WriteLockScope locks = new WriteLockScope(this.lock.writeLock())) {
            locks.acquire();
            ModuleDirectoryResolver.clearActive(this.channel);
            Path latest = ModuleDirectoryResolver.getModulePath(this.channel);
            // remoteManifest and remoteVersion stay set for runUpdate's finally block and for
            // clearModule, even if a later step fails.
            this.remoteManifest = new JnlpDescriptor(this.channel, resolver);
            this.remoteVersion = this.remoteManifest.getVersion();
            if (latest == null) {
                return false;
            }

            this.localFileName = latest.getFileName().toString();
            return ModuleVersion.INSTANCE.compare(this.localFileName, this.remoteVersion) == 0
                    && !this.forceUpdate;
        } catch (Exception e) {
            // Cancellation is rethrown without an error log.
            if (!(e instanceof CancellationException)) {
                logger.error(String.format("%s unable to check new version", this.channel), e);
            }

            throw e;
        }
    }

    /**
     * An empty jar list returns before any listener call or version change, leaving the current
     * module as it is.
     */
    private void downloadAndInstall() throws Exception {
        checkCancelled();
        List jars;
        if ((jars = this.remoteManifest.getJars()).size() <= 0) {
            return;
        }

        this.platformGuard.onResourcesFound(this.channel, jars.size());
        logger.debug(String.format("%s: %d resources to download, url=%s",
                this.channel, Integer.valueOf(jars.size()), this.url));

        try {
            checkCancelled();
            try (WriteLockScope locks = new WriteLockScope(this.lock.writeLock())) {
                locks.acquire();
                ModuleDirectoryResolver.markReady(this.channel, this.remoteVersion);
            }

            // Download target; verification below resolves the same version with false, and a
            // missing jar there is thrown before activation.
            Path resource = ModuleDirectoryResolver.resolveVersionDir(this.channel, this.remoteVersion,
                    true);

            for (JarReference jar : (List<JarReference>) jars) {
                this.downloadResource(jar, resource);
            }

            this.verifyFiles(ModuleDirectoryResolver.resolveVersionDir(this.channel,
                            this.remoteVersion, false), true);
            String version = this.remoteVersion;

            // Last check so that a cancelled task does not activate a fully downloaded version.
            this.checkCancelled();

            try (WriteLockScope locks2 = new WriteLockScope(this.lock.writeLock())) {
                locks2.acquire();
                ModuleDirectoryResolver.activateVersion(this.channel, version);
            }

            Path path = ModuleDirectoryResolver.resolveVersionFile(this.channel, this.remoteVersion);
            this.remoteManifest.writeTo(path);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            if (!(e instanceof CancellationException)) {
                this.platformGuard.abort();
            }

            throw e;
        }

        // Reached only after activation succeeded; it remembers the previous local version when
        // that differs, e.g. local 1.0 and remote 1.1 store 1.0, while equal names or no local
        // module store nothing.
        try (WriteLockScope locks3 = new WriteLockScope(this.lock.writeLock())) {
            locks3.acquire();
            ModuleDirectoryResolver.clearActive(this.channel);
            if (!ModuleVersion.isBlank(this.localFileName) || !ModuleVersion.isBlank(this.remoteVersion)) {
                if (this.localFileName != null && !this.localFileName.equals(this.remoteVersion)) {
                    ModuleDirectoryResolver.storeVersion(this.channel, this.localFileName);
                }
            }
        }
    }

    /**
     * Replaces any existing target file. A cached copy found by resourceCache is used only when
     * remoteVersion is not blank; otherwise the jar is streamed from the network. The listener is
     * notified once per jar on either path.
     */
    private void downloadResource(JarReference resource, Path targetDir) throws Exception {
        checkCancelled();
        String name = resource.getFileName();

        Path path = targetDir.resolve(name);
        Files.deleteIfExists(path);

        long startTime = System.currentTimeMillis();
        logger.debug(String.format("%-22s %-40s %s", "downloading started", resource.getFileName(),
                this.channel));

        Path local = this.resourceCache.findLocal(resource);
        if (!ModuleVersion.isBlank(this.remoteVersion) && local != null && Files.exists(local)) {
            Files.copy(local, path, StandardCopyOption.REPLACE_EXISTING);
        } else {
            try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(path.toFile()))) {
                this.copyResource(resource.getHref(), stream);
                stream.flush();
            }

            // Size and timing logging is guarded so that a failure there cannot fail the download.
            try {
                long endTime = System.currentTimeMillis();
                File downloaded = new File(path.toFile().toString());
                logger.debug(String.format("%-22s %-40s %-8s size=%-8d time=%d", "downloading finished",
                        resource.getFileName(), this.channel, Long.valueOf(downloaded.length()), Long.valueOf(endTime - startTime)));
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
            }
        }

        this.platformGuard.onResourceDownloaded(this.channel);
    }

    /**
     * Holds the write lock for the whole transfer, so this task fetches one resource at a time;
     * the return value is the response content type, which downloadResource ignores.
     */
    private String copyResource(String resourcePath, OutputStream stream) throws Exception {
        try (WriteLockScope locks = new WriteLockScope(this.lock.writeLock())) {
            locks.acquire();
            this.checkCancelled();
            UrlResolver resolver = new UrlResolver(this.remoteManifest.getCodebase());
            HttpResponse response = (new HttpRequestBuilder(resolver,
                    resourcePath)).open(this.url);
            String contentVersion = response.getContentType();
            // This match is case-sensitive, unlike the gzip check below; closing the
            // JarOutputStream also closes the caller's stream.
            if ("pack200-gzip".equals(response.getContentEncoding())) {
                try (JarOutputStream output = new JarOutputStream(stream)) {
                    Pack200.Unpacker unpacker = Pack200.newUnpacker();
                    this.checkCancelled();
                    unpacker.unpack(new GZIPInputStream(new BufferedInputStream(response.getStream())), output);
                }
                return contentVersion;
            }

            try (InputStream input = "gzip".equalsIgnoreCase(response.getContentEncoding())
                    ? new GZIPInputStream(response.getStream())
                    : response.getStream()) {
                // Cancellation is checked after each read, so a cancelled transfer stops within
                // one buffer of up to 65535 bytes.
                byte[] buffer = new byte[65535];
                int chunk;
                while ((chunk = input.read(buffer)) != -1) {
                    this.checkCancelled();
                    stream.write(buffer, 0, chunk);
                }

                return contentVersion;
            }
        }
    }

    /**
     * Checks that every jar of the manifest exists in the given directory. The first missing
     * one is thrown when {@code file} is set, otherwise it is stored as the task failure.
     */
    private void verifyFiles(Path resourceDirectoryPath, boolean file) throws Exception {
        // Errors while listing or resolving jars are only logged, so in that case nothing is
        // thrown or stored, even when file is true.
        Exception exception = null;

        try {
            Iterator iterator = this.remoteManifest.getJars().iterator();

            while (iterator.hasNext()) {
                Path resfilePath = resourceDirectoryPath.resolve(((JarReference) iterator.next()).getFileName());
                String path = resfilePath.toString();
                if (new File(path).exists()) {
                    continue;
                }

                exception = new Exception(path + " is absent.");
                if (!file) {
                    this.failure = exception;
                    this.missingResource = true;
                }
                // Stops at the first absent jar; later ones are not checked.
                break;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        if (exception != null && file) {
            throw exception;
        }
    }

    /**
     * True only after the post-run check in runUpdate found a jar missing.
     */
    public final boolean isMissingResource() {
        return this.missingResource;
    }

    /**
     * Delegates to runUpdate.
     */
    @Override
    public Object call() throws Exception {
        return this.runUpdate();
    }
}
