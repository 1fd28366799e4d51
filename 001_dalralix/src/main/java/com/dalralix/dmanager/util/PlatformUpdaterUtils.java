/*
 * Installs by moving the whole download folder into the environment's folder of installed versions
 * and then deleting every other entry there.
 */
package com.dalralix.dmanager.util;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs a downloaded platform version.
 */
public class PlatformUpdaterUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformUpdaterUtils.class);

    /**
     * Moves the downloaded version folder to its installation folder, then deletes the other versions
     * of the environment, so that the environment's folder holds only the new version.
     */
    public static void installPlatform(String platformEnvironment,
                                       Path jForexBaseInstallationDirectory,
                                       Path downloadingDirectoryOfNewVersion,
                                       Path baseInstallationDirectoryOfNewVersion,
                                       Path installationDirectoryOfNewVersion) throws Exception {
        // Checked first, so nothing is deleted when there is no download.
        if (!Files.isDirectory(downloadingDirectoryOfNewVersion)) {
            throw new JForexStandAloneException("The downloaded platform does not exist: " + downloadingDirectoryOfNewVersion);
        }
        LOGGER.info(String.format("%-8s Installing %s into %s (installation %s)", platformEnvironment,
                downloadingDirectoryOfNewVersion, installationDirectoryOfNewVersion, jForexBaseInstallationDirectory));

        Files.createDirectories(baseInstallationDirectoryOfNewVersion);
        // Files.move without REPLACE_EXISTING fails on an existing target, so an earlier copy of
        // the same version is removed first; a missing one is fine.
        FileUtils.deleteAllFiles(installationDirectoryOfNewVersion, true);
        Files.move(downloadingDirectoryOfNewVersion, installationDirectoryOfNewVersion);

        // With 1.0 and 1.1 installed and 1.2 moved in, 1.0 and 1.1 are deleted; equals compares
        // paths as written, so installationDirectoryOfNewVersion must be spelled as its base
        // folder resolved with the version name.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(baseInstallationDirectoryOfNewVersion)) {
            for (Path path : directoryStream) {
                if (!path.equals(installationDirectoryOfNewVersion)) {
                    FileUtils.deleteAllFiles(path, true);
                }
            }
        }
    }
}
