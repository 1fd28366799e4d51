package com.dalralix.login.ui.helper;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs {@link #invoke()} on the AWT event dispatch thread. Called on that thread, both methods run
 * the task at once; from any other thread, execute queues it and executeAndWait waits for it.
 */
public abstract class AWTThreadExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AWTThreadExecutor.class);

    /**
     * The UI work; always called on the event dispatch thread.
     */
    protected abstract void invoke();

    public void execute() {
        if (SwingUtilities.isEventDispatchThread()) {
            invoke();
        } else {
            SwingUtilities.invokeLater(this::invoke);
        }
    }

    /**
     * Returns once the task has run. A failure of the task is logged, not thrown, when it ran on
     * the event dispatch thread on behalf of another thread.
     */
    public void executeAndWait() {
        if (SwingUtilities.isEventDispatchThread()) {
            invoke();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(this::invoke);
        } catch (InvocationTargetException e) {
            LOGGER.error(e.getCause().getMessage(), e.getCause());
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        }
    }
}
