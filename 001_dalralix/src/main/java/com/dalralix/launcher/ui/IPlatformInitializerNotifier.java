/*
 * Callbacks that the platform initializer fires when initialization starts, completes or fails.
 */
package com.dalralix.launcher.ui;

public interface IPlatformInitializerNotifier {
    
    void started();

    void done();
    
    void failed();
    
}
