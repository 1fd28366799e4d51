package com.dalralix.dmanager.transaction;

import java.nio.file.Path;
import java.util.Locale;

/**
 * Names and creates the transactions that guard the platform folders. Names are case-insensitive:
 * "DEMO" and "demo" give the same transaction.
 */
public class TransactionFactory {

    private static final String PLATFORM_DOWNLOADING_TRANSACTION_PREFIX = "platform_downloading_";

    private static final String LOCK_FILE_SUFFIX = ".lock";

    /**
     * The transaction that the background download and the installation of one environment share.
     */
    public static String getPlatformDownloadingTransactionName(String platformEnvironment) {
        return PLATFORM_DOWNLOADING_TRANSACTION_PREFIX + platformEnvironment;
    }

    /**
     * The transaction's lock file lies in the given directory, named after the transaction in lower
     * case.
     */
    public static Transaction getTransaction(Path directory, String transactionName) {
        String lockFileName = transactionName.toLowerCase(Locale.ENGLISH) + LOCK_FILE_SUFFIX;
        return new Transaction(directory.resolve(lockFileName));
    }
}
