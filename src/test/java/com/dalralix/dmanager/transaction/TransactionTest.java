/*
 * Checks that transactions named for "demo" and "DEMO" in the same folder exclude each other, and
 * that only the holder's end lets the waiter in.
 */
package com.dalralix.dmanager.transaction;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionTest {

    @Test
    void aHeldTransactionTimesOutUnderAnyCaseOfItsName(@TempDir Path dir) throws Exception {
        Transaction holder = TransactionFactory.getTransaction(dir, TransactionFactory.getPlatformDownloadingTransactionName("demo"));
        Transaction waiter = TransactionFactory.getTransaction(dir, TransactionFactory.getPlatformDownloadingTransactionName("DEMO"));

        holder.startTransaction();
        // The argument bounds the wait, so a held transaction fails fast with the timeout
        // exception instead of blocking.
        assertThrows(TransactionTimeoutException.class, () -> waiter.startTransaction(100));
        // ending a transaction that was never started changes nothing
        waiter.endTransaction();
        assertThrows(TransactionTimeoutException.class, () -> waiter.startTransaction(100));

        holder.endTransaction();
        waiter.startTransaction(100);
        waiter.endTransaction();
    }
}
