/*
 * A caller takes a Transaction from TransactionFactory (the constructor is package-private), calls
 * one of the startTransaction methods, does its work, then calls endTransaction. Starting takes
 * the JVM-wide semaphore of the normalized lock path first, then opens the file and takes an
 * operating-system lock on it; release undoes both in reverse order and always gives the permit
 * back.
 */
package com.dalralix.dmanager.transaction;

import com.dalralix.dmanager.util.JForexStandAloneException;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A lock over a named piece of work that holds both across processes (a lock on the transaction's
 * file) and between the threads of one JVM (a permit per lock file, since a JVM cannot lock the same
 * file twice). endTransaction may be called whether or not the start succeeded.
 */
public class Transaction {

    private static final Logger LOGGER = LoggerFactory.getLogger(Transaction.class);

    /**
     * Keyed by the absolute, normalized path, so two relative spellings of the same lock file
     * share one semaphore with a single permit.
     */
    private static final ConcurrentMap<Path, Semaphore> PERMITS = new ConcurrentHashMap<>();

    /**
     * With a 200 ms time-out where the permit wait uses 120 ms, about 80 ms of file-lock attempts
     * remain, one every 50 ms; the deadline check can let the wait run up to one pause past the
     * time-out.
     */
    private static final long FILE_LOCK_RETRY_MILLIS = 50;

    private final Path lockFilePath;
    private final Semaphore permit;

    /**
     * Non-null only while this object holds the transaction, and endTransaction relies on that.
     */
    private FileChannel channel;
    private FileLock fileLock;

    Transaction(Path lockFilePath) {
        this.lockFilePath = lockFilePath;
        // computeIfAbsent is atomic, so all Transactions for the same file get the same semaphore.
        this.permit = PERMITS.computeIfAbsent(lockFilePath.toAbsolutePath().normalize(), path -> new Semaphore(1));
    }

    /**
     * Waits as long as it takes for the transaction.
     */
    public synchronized void startTransaction() throws JForexStandAloneException {
        try {
            // The permit comes first because a second lock on the same file inside one JVM throws
            // OverlappingFileLockException instead of waiting, so threads must queue here.
            permit.acquire();
            try {
                fileLock = openChannel().lock();
            } catch (IOException | RuntimeException e) {
                // Gives the permit back and closes the channel, so a failed start does not block
                // later ones.
                release();
                throw e;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JForexStandAloneException("Interrupted while waiting for " + lockFilePath, e);
        } catch (IOException e) {
            throw new JForexStandAloneException("Cannot lock " + lockFilePath, e);
        }
    }

    /**
     * Waits at most timeoutMillis milliseconds for the transaction.
     */
    public synchronized void startTransaction(int timeoutMillis) throws TransactionTimeoutException, JForexStandAloneException {
        // Taken before the permit wait, so the permit wait and the file-lock retries share one
        // time budget.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        try {
            // Times out without touching the file when another thread of this JVM holds the
            // transaction.
            if (!permit.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new TransactionTimeoutException("The transaction " + lockFilePath + " is held in this process");
            }
            try {
                FileChannel fileChannel = openChannel();
                // tryLock returns null while another process holds the lock.
                while ((fileLock = fileChannel.tryLock()) == null) {
                    if (System.currentTimeMillis() >= deadline) {
                        throw new TransactionTimeoutException("The transaction " + lockFilePath + " is held by another process");
                    }
                    Thread.sleep(FILE_LOCK_RETRY_MILLIS);
                }
            } catch (TransactionTimeoutException | IOException | InterruptedException | RuntimeException e) {
                // The rethrown TransactionTimeoutException is neither an InterruptedException nor
                // an IOException, so it passes the outer catches unchanged.
                release();
                throw e;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared.
            Thread.currentThread().interrupt();
            throw new JForexStandAloneException("Interrupted while waiting for " + lockFilePath, e);
        } catch (IOException e) {
            throw new JForexStandAloneException("Cannot lock " + lockFilePath, e);
        }
    }

    /**
     * Releases the transaction if this object holds it; otherwise does nothing.
     */
    public synchronized void endTransaction() {
        // Without this check, an end after a failed or missing start would return a permit this
        // object never took and let two holders in; a second end does nothing.
        if (channel != null) {
            release();
        }
    }

    private FileChannel openChannel() throws IOException {
        // Creates the lock file's folders when they are missing.
        Files.createDirectories(lockFilePath.getParent());
        channel = FileChannel.open(lockFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        return channel;
    }

    private void release() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            LOGGER.error("Cannot release " + lockFilePath + ": " + e.getMessage(), e);
        } finally {
            fileLock = null;
            channel = null;
            // In the finally block, so the permit returns even when unlocking or closing fails and
            // the error is only logged.
            permit.release();
        }
    }
}
