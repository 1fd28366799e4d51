/*
 * Buffers LocalLogMessageBean entries in one shared, unbounded LinkedBlockingQueue reached through
 * getInstance. Producers add entries with either put overload, and a consumer takes them with
 * poll, which blocks until one is there. Because the queue is a blocking queue, producers and the
 * consumer can run on different threads.
 */
package com.dalralix.login.controller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ThrowableInformation;

public class LocalLogMessageQueue {
    
    private BlockingQueue<LocalLogMessageBean> localLogMessageQueue = new LinkedBlockingQueue<LocalLogMessageBean>();
    
    private LocalLogMessageQueue() {
        
    }
    
    private static LocalLogMessageQueue INSTANCE = new LocalLogMessageQueue();
    
    public static LocalLogMessageQueue getInstance() {
        return INSTANCE;
    }
    
    
    /**
     * Queues an error or fatal log message to be sent to ALS.
     * @param message log message
     * @param throwableInformation maybe null
     */
    public void put(Level level, String loggerName, String message, String[] compilerLines, ThrowableInformation throwableInformation) {
        // Levels other than ERROR and FATAL are dropped; the test compares by identity against the
        // Level constants.
        if (level != Level.ERROR && level != Level.FATAL) {
            return;
        }
        int size;
        LocalLogMessageBean localLogMessageBean = new LocalLogMessageBean(LocalLogMessageBean.LocalLogMessageBeanType.MESSAGE, level, loggerName, message, compilerLines, throwableInformation);

        // The cap is checked before adding. With exactly 1000 entries queued, size is not above
        // 1000, so the entry is still added and this overload can grow the queue to 1001.
        if (localLogMessageQueue != null && (size = localLogMessageQueue.size()) > 1000) { 
                LogLog.error("Cannot send the local log message to ALS, queue limit(" + 1000 + ") exceeded.");
                return;
        }
        
        localLogMessageQueue.add(localLogMessageBean);
    }
    
    
    /**
     * Has no level filter and no size cap, unlike the overload above.
     */
    public void put(LocalLogMessageBean localLogMessageBean) {
        localLogMessageQueue.add(localLogMessageBean);
    }

    public LocalLogMessageBean poll() {
        LocalLogMessageBean localLogMessageBean = null;
        try {
            // Waits up to Long.MAX_VALUE seconds. If the wait is interrupted or fails, the error
            // goes to LogLog and null is returned.
            localLogMessageBean = localLogMessageQueue.poll(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (Throwable e) {
            LogLog.error(e.getMessage(), e);
        }
        
        return localLogMessageBean;
    }

}
