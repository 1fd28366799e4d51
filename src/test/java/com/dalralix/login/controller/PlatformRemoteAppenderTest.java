/*
 * Logs through SLF4J and reads the events back from PlatformRemoteAppender's static queue, which
 * the logging configuration on the classpath feeds, to check that an error arrives with its level,
 * rendered message and throwable.
 */
package com.dalralix.login.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class PlatformRemoteAppenderTest {

    @Test
    void anErrorLoggedThroughSlf4jIsQueuedByTheConfiguredAppender() {
        // The poll loop returns the first queued entry from this logger, so a queued info entry
        // would come back first and fail the level check.
        LoggerFactory.getLogger(PlatformRemoteAppenderTest.class).info("not queued");
        // The exception is left over after the single placeholder, so SLF4J treats it as the
        // throwable and renders the message as "queued 42".
        LoggerFactory.getLogger(PlatformRemoteAppenderTest.class).error("queued {}", 42, new IllegalStateException("cause"));

        // the queue is shared: errors of other tests may come first
        LocalLogMessageBean bean = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            LocalLogMessageBean polled;
            do {
                polled = PlatformRemoteAppender.poll();
            } while (!PlatformRemoteAppenderTest.class.getName().equals(polled.getLoggerName()));
            return polled;
        });
        assertEquals(Level.ERROR, bean.getLevel());
        assertEquals("queued 42", bean.getRenderedMessage());
        assertEquals("cause", bean.getThrowableInformation().getMessage());
    }
}
