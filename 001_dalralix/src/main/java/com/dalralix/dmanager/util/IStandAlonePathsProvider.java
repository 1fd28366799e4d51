package com.dalralix.dmanager.util;

import java.nio.file.Path;

/**
 * The folders of a stand-alone installation: the base folder, its libs folder, per environment the
 * installed versions (libs/&lt;env lower&gt;/&lt;version&gt;) and the downloaded new versions
 * (libs/&lt;ENV UPPER&gt;_NEW_VERSIONS/&lt;version&gt;).
 */
public interface IStandAlonePathsProvider {

    Path getJForexBaseInstallationDirectory();

    Path getLibsDirectory();

    Path getBaseInstallationDirectoryOfNewVersion(String platformEnvironment);

    Path getInstallationDirectoryOfNewVersion(String platformEnvironment, String platformVersion);

    Path getBaseDownloadingDirectoryOfNewVersion(String platformEnvironment);

    Path getDownloadingDirectoryOfNewVersion(String platformEnvironment, String platformVersion);
}
