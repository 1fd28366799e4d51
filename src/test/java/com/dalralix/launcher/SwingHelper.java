package com.dalralix.launcher;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Test helpers for the launcher's windows: their components and calls on the event thread.
 */
public class SwingHelper {

    /**
     * All components inside the container, at any depth, parents before their children.
     */
    public static List<Component> components(Container container) {
        List<Component> result = new ArrayList<>();
        for (Component component : container.getComponents()) {
            result.add(component);
            if (component instanceof Container) {
                result.addAll(components((Container) component));
            }
        }
        return result;
    }

    /**
     * Calls the callable on the event thread and returns its result.
     */
    public static <T> T onEventThread(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }
}
