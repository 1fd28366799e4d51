/*
 * Derives the installation, libs, install-target and download directories of a stand-alone
 * installation from the install4j.appDir system property. The constructor runs init, which
 * resolves the two base paths. Every other method builds a path under the libs directory from an
 * environment name and, where given, a version. No method touches the file system; they only
 * compose paths.
 */
package com.dalralix.dmanager.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public class StandAlonePathsProvider implements IStandAlonePathsProvider {

    private static final String LIBS_DIRECTORY = "libs";

    private static final String DOWNLOADING_DIR_NAME = "NEW_VERSIONS";

    private volatile Path jForexBaseInstallationDirectory = null;
    private volatile Path libsDirectory = null;

    /**
     * Construction fails with a RuntimeException when the property is absent, so a constructed
     * instance has both base paths set.
     */
    StandAlonePathsProvider() {
        init();
    }

    /**
     * Whitespace around the property value is trimmed, so an all-blank value counts as missing.
     * Because the fields are volatile, values written here are visible to other threads that read
     * them through the getters.
     */
    public void init() {
        String install4jAppDir = System.getProperty("install4j.appDir");
        if (install4jAppDir != null) {
            install4jAppDir = install4jAppDir.trim();
        }
        if (install4jAppDir == null || install4jAppDir.isEmpty()) {
            throw new RuntimeException(
                    "The base stand-alone directory is not specified. Specify it, for example: -Dinstall4j.appDir=\"C:\\temp10\" ");
        }
        jForexBaseInstallationDirectory = Paths.get(install4jAppDir);
        libsDirectory = jForexBaseInstallationDirectory.resolve(LIBS_DIRECTORY);
    }

    @Override
    public Path getJForexBaseInstallationDirectory() {
        return jForexBaseInstallationDirectory;
    }

    @Override
    public Path getLibsDirectory() {
        return libsDirectory;
    }

    @Override
    public Path getBaseInstallationDirectoryOfNewVersion(String platformEnvironment) {
        // Locale.ENGLISH keeps the case mapping independent of the default locale; under Turkish
        // rules, for instance, an "I" would become a dotless "ı". With appDir C:\temp10 and
        // environment "Demo", this gives C:\temp10\libs\demo.
        String platformEnvironmentInLowerCase = platformEnvironment.toLowerCase(Locale.ENGLISH);
        Path versionBaseInstallationDirectory = libsDirectory.resolve(platformEnvironmentInLowerCase);
        return versionBaseInstallationDirectory;
    }

    @Override
    public Path getInstallationDirectoryOfNewVersion(String platformEnvironment, String platformVersion) {
        Path baseInstallationDirectoryOfNewVersion = 
                getBaseInstallationDirectoryOfNewVersion(platformEnvironment);
        Path installationDirectoryOfNewVersion = baseInstallationDirectoryOfNewVersion.resolve(platformVersion);
        return installationDirectoryOfNewVersion;
    }

    @Override
    public Path getBaseDownloadingDirectoryOfNewVersion(String platformEnvironment) {
        // The download directories use the upper-cased name. Environment "Demo" and version "1.2"
        // give libs\DEMO_NEW_VERSIONS\1.2 through getDownloadingDirectoryOfNewVersion, next to the
        // install target libs\demo\1.2.
        String platformEnvironmentInUpperCase = platformEnvironment.toUpperCase(Locale.ENGLISH);
        String newVersionsDirectoryName = platformEnvironmentInUpperCase + "_" + DOWNLOADING_DIR_NAME;
        Path versionsDirectory = libsDirectory.resolve(newVersionsDirectoryName);
        return versionsDirectory;
    }

    @Override
    public Path getDownloadingDirectoryOfNewVersion(String platformEnvironment, String platformVersion) {
        Path baseDownloadingDirectoryOfNewVersion = 
                getBaseDownloadingDirectoryOfNewVersion(platformEnvironment);
        Path versionsDirectory = baseDownloadingDirectoryOfNewVersion.resolve(platformVersion);
        return versionsDirectory;
    }
}
