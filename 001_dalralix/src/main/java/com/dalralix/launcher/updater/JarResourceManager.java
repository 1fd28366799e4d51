/*
 * Finds the locally installed copy of a jar resource by looking for a file with the resource's
 * name inside the module's latest directory from LauncherUtils.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.utils.LauncherUtils;

import java.nio.file.Files;
import java.nio.file.Path;

public class JarResourceManager implements IResourceManager {

    @Override
    public Path getLatestLocalResourcePath(final ResourceDescriptor resourceDescriptor) throws Exception {
        Path latestLocalPath = null;
        final EnvironmentModule module = resourceDescriptor.getModule();
        final String name = resourceDescriptor.getName();
        Path path = LauncherUtils.getLatestModulePath(module);
        if (path != null) {
            path = path.resolve(name);
            if (Files.exists(path)) {
                latestLocalPath = path;
            }
        }
        return latestLocalPath;
    }
}
