/*
 * Describes one jar resource from a JNLP file: its href path, the derived packed path, file name
 * and version, plus a pack200 flag set later through the setter.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;

import java.util.Locale;

import org.xml.sax.Attributes;

public class ResourceDescriptor {
    private final EnvironmentModule module;
    private final String path;
    private final String packedResourcePath;
    /**
     * False until setPacked200 is called.
     */
    private boolean packed200;
    private final String name;
    private final String version;

    /**
     * The href attribute must be present, since path is dereferenced at once. Example: href
     * lib/core-2.3.1.jar gives name core-2.3.1.jar, packed path lib/core-2.3.1.jar.pack.gz and
     * version 2.3.1.
     */
    ResourceDescriptor(final EnvironmentModule module, final String codebase, final Attributes attributes) {
        this.module = module;
        this.path = attributes.getValue("href");
        this.packedResourcePath = this.path + ".pack.gz";

        final int lastPathSeparatorIndex = path.lastIndexOf('/');
        this.name =  lastPathSeparatorIndex < 0 ? path : path.substring(lastPathSeparatorIndex+1);

        // The version is taken from the last '-' separated part of the file name, without the ".jar" extension
        final String[] parts = name.split("-");
        String jarVersion = null;
        // A name without '-' yields the whole base name, e.g. core.jar gives version core.
        if (parts.length > 0) {
            jarVersion = parts[parts.length - 1];
            int finish = jarVersion.indexOf(".jar".toLowerCase(Locale.ROOT));
            if (finish > 0) {
                jarVersion = jarVersion.substring(0, finish);
            }
        }
        this.version = jarVersion;
    }

    public EnvironmentModule getModule() {
        return module;
    }

    public String getPath() {
        return path;
    }

    public String getPackedResourcePath() {
        return packedResourcePath;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPack200Supported() {
        return packed200;
    }

    public void setPacked200(boolean packed200) {
        this.packed200 = packed200;
    }

    @Override
    public String toString() {
        return "module=" + module + ",path=" + path + ",name=" + name + ", version=" + version;
    }
}
