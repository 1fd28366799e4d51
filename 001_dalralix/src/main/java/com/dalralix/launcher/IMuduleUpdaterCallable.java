/*
 * A Callable that can be cancelled cooperatively and wrapped in a fresh runnable future.
 */
package com.dalralix.launcher;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public interface IMuduleUpdaterCallable<T> extends Callable<T> {
    public void cancelTask();
    public RunnableFuture<T> newTask();
}
