/*
 * Coordinates processes that run from the same working directory through OS file locks, so a
 * launcher can tell whether another instance with the same tag is running and can hold a lock of
 * its own. Every public check or change runs inside a transaction: a lock on a shared transaction
 * file, taken by startTransaction and dropped by endTransaction, so one process's checks and saves
 * do not interleave with another's. The held lock is one file from a numbered series of
 * application lock files. The fields for its file, channel, lock and index describe that lock
 * until removeLock or JVM exit releases it.
 */
package com.dalralix.launcher.utils;

import com.dalralix.login.controller.PlatformEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformInstancesDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformInstancesDetector.class);

    /**
     * Prefixes only; each constructor appends the tag, and application lock names also get a
     * numeric index, e.g. tag prod-updating gives transaction_lock_prod-updating and
     * application_lock_prod-updating1.
     */
    private String transactionLockFileName = "transaction_lock_";
    private String applicationLockFileName = "application_lock_";

    /**
     * Refer to the application lock file most recently opened by getFileLock; after a successful
     * save they describe the held lock that removeLock and the shutdown hook release.
     */
    private File applicationFile = null;
    private File transactionFile = null;

    private FileLock applicationFileLock = null;
    private FileLock transactionFileLock = null;

    private RandomAccessFile applicationRandomAccessFile = null;
    private RandomAccessFile transactionRandomAccessFile = null;

    /**
     * Index of the application lock file last tried; 0 means none yet. It grows with each save
     * attempt and goes back to 0 when the lock is removed.
     */
    private int currentApplicationLockFileIndex = 0;

    /**
     * Starts true, so isLockSuccess reports success before any save has been tried; each save
     * attempt overwrites it.
     */
    private boolean lockSuccess = true;
    private String errorMessage = "";
    private boolean shutdownHookAdded = false;


    /**
     * Bounds each of the two waits in startTransaction separately, so one transaction can block
     * for roughly twice this long.
     */
    private final long START_TRANSACTION_TIMEOUT = TimeUnit.SECONDS.toMillis(20); //=20 seconds

    private final String applicationTag;
    private final String tempDirectory;
    private volatile PlatformEnvironment platformEnvironment;


    public PlatformInstancesDetector(String applicationTag) {
        this.applicationTag = applicationTag;
        Path currentRelativePath = Paths.get("");
        // Lock files live in the process's current working directory, so only processes started
        // from the same directory see each other's locks.
        tempDirectory = currentRelativePath.toAbsolutePath().toString();

        transactionLockFileName = transactionLockFileName + this.applicationTag;
        applicationLockFileName = applicationLockFileName + this.applicationTag;
    }


    public PlatformInstancesDetector(PlatformEnvironment platformEnvironment) {
        // The environment name is lower-cased to form the tag, e.g. an environment PROD gives the
        // tag prod.
        this(platformEnvironment.getEnvironment().toLowerCase());
        this.platformEnvironment = platformEnvironment;
    }

    public PlatformInstancesDetector(PlatformEnvironment platformEnvironment, String applicationTag) {
        // With environment PROD and tag updating the result is prod-updating, which keeps these
        // files apart from the plain per-environment lock files.
        this(platformEnvironment.getEnvironment().toLowerCase() + "-" + applicationTag);
        this.platformEnvironment = platformEnvironment;
    }


    /**
     * Takes an application lock inside a transaction and records the outcome in lockSuccess and
     * errorMessage instead of throwing; a directory that is missing and cannot be created also
     * counts as a failure.
     */
    public synchronized void saveApplicationLock() {
        try {
            if (checkAndCreateDirectory()) {
                startTransaction();
                try {
                    saveApplicationLockImpl();
                    lockSuccess = true;
                } finally {
                    endTransaction();
                }
            } else {
                lockSuccess = false;
            }
        } catch (Throwable e) {
            LOGGER.error("Cannot save the application lock.");
            LOGGER.error(e.getMessage(), e);
            lockSuccess = false;
            errorMessage = e.getMessage();
        }
    }

    /**
     * Reports whether no other process holds any of this tag's lock files, checked under the
     * transaction; errors from opening files or from the transaction propagate to the caller.
     */
    public synchronized boolean isSingleInstance() throws Exception {
        boolean singleInstance = true;

        startTransaction();
        try {
            singleInstance = isSingleInstanceImpl();
        } finally {
            endTransaction();
        }

        return singleInstance;
    }

    /**
     * Checks and saves within one transaction, so no other process can take a lock between the
     * check and the save. Returns false when another instance holds a lock or when the directory
     * is missing and cannot be made.
     */
    public synchronized boolean saveLockIfSingleInstance() throws Exception {
        boolean lockSaved = false;

        // Cleared first so that a refused save or an exception from the transaction or the save
        // leaves it false.
        lockSuccess = false;

        startTransaction();
        try {
            boolean singleInstance = isSingleInstanceImpl();
            if (singleInstance && checkAndCreateDirectory()) {
                saveApplicationLockImpl();
                lockSuccess = true;
                lockSaved = true;
            }
        } finally {
            endTransaction();
        }

        return lockSaved;
    }

    /**
     * Releases, closes and deletes the held lock file; with no valid lock it does nothing, and
     * errors are logged rather than thrown.
     */
    public synchronized void removeLock() {
        try {
            startTransaction();
            try {
                if (isLockValid()) {
                    applicationFileLock.release();
                    applicationRandomAccessFile.close();
                    applicationFile.delete();
                    // Reset so that the next save starts again at file 1.
                    currentApplicationLockFileIndex = 0;
                }
            } finally {
                endTransaction();
            }
        } catch (Throwable e) {
            LOGGER.error("Cannot remove the lock.");
            LOGGER.error(e.getMessage(), e);
        }
    }

    private boolean isLockValid() {
        if (applicationFileLock == null) {
            return false;
        }

        boolean valid = applicationFileLock.isValid();
        return valid;
    }


    /**
     * Tries the numbered files in turn, starting after the last index used, until one can be
     * locked; a file that another process holds is closed and the next index is tried.
     */
    private void saveApplicationLockImpl() throws Exception {
        String lockFileName = getCurrentFileLockName();
        applicationFileLock = getFileLock(lockFileName);
        while (applicationFileLock == null) {
            // Checked after each failed file, so when indices 1 through 100 are all held, the
            // method gives up.
            if (currentApplicationLockFileIndex == 100) {
                //throw error
                applicationRandomAccessFile.close();
                throw new Exception("Cannot save the lock, currentLockFileIndex=" + currentApplicationLockFileIndex);
            }

            // Closes the channel of the file that could not be locked before getFileLock replaces
            // the fields with the next one.
            applicationRandomAccessFile.close();
            lockFileName = getCurrentFileLockName();
            applicationFileLock = getFileLock(lockFileName);
        }

        if (applicationFileLock != null && !shutdownHookAdded) {
            // On JVM exit this releases the lock and deletes its file, under the same monitor and
            // transaction as the public methods. The hook is added on the first successful save only.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    synchronized (PlatformInstancesDetector.this) {
                        try {
                            startTransaction();
                            if (applicationFileLock.isValid()) {
                                applicationFileLock.release();
                                applicationRandomAccessFile.close();
                                applicationFile.delete();
                            }
                            endTransaction();
                        } catch (Throwable e) {
                            LOGGER.error("Cannot remove the lock in the ShutdownHook.");
                            LOGGER.error(e.getMessage(), e);
                        }
                    }
                }
            });
            shutdownHookAdded = true;
        }

    }


    /**
     * Probes indices 1 to 30: a file that cannot be locked is held by another process, so the
     * answer is false at once. A file that locks is unused, so it is released and deleted again,
     * which also removes files left behind by processes that have ended.
     */
    private boolean isSingleInstanceImpl() throws Exception {
        boolean singleInstance = true;
        File file;
        String tempLockFileName = null;

        for (int lockFileIndex = 1; lockFileIndex <= 30; lockFileIndex++) {
            // Skips this object's own file, since a second tryLock on a region already locked in
            // the same JVM throws OverlappingFileLockException instead of returning null.
            if (lockFileIndex != currentApplicationLockFileIndex) {
                tempLockFileName = applicationLockFileName + lockFileIndex;
                file = new File(tempDirectory, tempLockFileName);
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                FileLock fileLock = randomAccessFile.getChannel().tryLock();
                if (fileLock == null) {
                    randomAccessFile.close();
                    singleInstance = false;
                    return singleInstance;
                }

                fileLock.release();
                randomAccessFile.close();
                file.delete();
            }
        }

        return singleInstance;
    }


    /**
     * Blocks until this process holds the transaction file lock, first retrying the open and then
     * polling tryLock every 30 ms. With the 20000 ms limit the poll throws after 667 sleeps, when
     * the total reaches 20010 ms.
     */
    private void startTransaction() throws Exception {
        try {
            transactionFile = new File(tempDirectory, transactionLockFileName);

            boolean continueCreatingFile = true;
            // Retries every 30 ms while opening fails with FileNotFoundException, up to the timeout;
            // any other failure stops the retrying.
            long openWaitTime = 0;
            while (continueCreatingFile) {
                try {
                    transactionRandomAccessFile = new RandomAccessFile(transactionFile, "rw");
                    continueCreatingFile = false;
                } catch (FileNotFoundException e) {
                    //continue creating file
                    if (openWaitTime > START_TRANSACTION_TIMEOUT) {
                        throw e;
                    }
                    Thread.sleep(30);
                    openWaitTime += 30;
                } catch (Exception e) {
                    //continue execution
                    continueCreatingFile = false;
                }
            }
            transactionFileLock = transactionRandomAccessFile.getChannel().tryLock();
            long waitTime = 30;
            long totalWaitTime = 0;
            while (transactionFileLock == null) {
                Thread.sleep(waitTime);
                totalWaitTime += waitTime;
                if (totalWaitTime > START_TRANSACTION_TIMEOUT) {
                    transactionRandomAccessFile.close();
                    throw new Exception("Cannot get lock for the " + transactionFile.getAbsolutePath());
                }
                transactionFileLock = transactionRandomAccessFile.getChannel().tryLock();
            }
        } catch (Exception e) {
            // Closes whatever was opened before the exception is rethrown, so a failed start does
            // not leave the file handle open.
            endTransaction();
            throw e;
        }
    }

    /**
     * Only the holder of the transaction lock deletes the file; without the lock the file is only
     * closed and left for the process that holds it.
     */
    private void endTransaction() throws Exception {
        if (transactionFileLock != null) {
            transactionFileLock.release();
            transactionRandomAccessFile.close();
            transactionFile.delete();
        } else {
            transactionRandomAccessFile.close();
        }
    }


    /**
     * Opens the named file, creating it if needed, and tries a non-blocking lock; null means
     * another process holds it. The file and channel stay in the fields either way, so the caller
     * can close or keep them.
     */
    private FileLock getFileLock(String lockFileName) throws Exception {
        applicationFile = new File(tempDirectory, lockFileName);
        applicationRandomAccessFile = new RandomAccessFile(applicationFile, "rw");
        FileLock fileLock = applicationRandomAccessFile.getChannel().tryLock();
        return fileLock;
    }


    /**
     * Returns true when the working directory already exists or mkdirs creates it.
     */
    private boolean checkAndCreateDirectory() {
        boolean result = true;
        File file = new File(tempDirectory);
        if (!file.exists()) {
            result = file.mkdirs();
        }

        return result;
    }


    public synchronized boolean isLockSuccess() {
        return lockSuccess;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Pre-increments, so the first name after a reset ends in 1 and the index always names the
     * file last tried.
     */
    private String getCurrentFileLockName() {
        return applicationLockFileName + ++currentApplicationLockFileIndex;
    }

    public synchronized PlatformEnvironment getPlatformEnvironment() {
        return platformEnvironment;
    }
}
