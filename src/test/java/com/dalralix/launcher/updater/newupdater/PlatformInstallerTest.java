/*
 * Installs DEMO 1.0.0 into a temp app folder, lets PlatformNewVersionCheckingEvent fetch 1.0.1
 * from a site folder into libs/DEMO_NEW_VERSIONS, then has PlatformInstaller move that version
 * into place. The background step must write download.dat with size and MD5 checks on.
 * installationIsReady must then see the fetched version, and install must replace the old version
 * folder and remove the downloads folder.
 */
package com.dalralix.launcher.updater.newupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.dmanager.PlatformNewVersionCheckingEvent;
import com.dalralix.dmanager.PlatformUpdaterParametersBean;
import com.dalralix.dmanager.downloader.CompressionFormatName;
import com.dalralix.dmanager.downloader.Downloader;
import com.dalralix.dmanager.jnlp.MainJNLPDocumentFactory;
import com.dalralix.dmanager.util.StandAlonePathsFactory;
import com.dalralix.dmanager.validator.PlatformValidator;
import com.dalralix.launcher.PlatformSite;
import com.dalralix.login.controller.ILoginDialogController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformInstallerTest {

    @Test
    void installsTheVersionThatTheBackgroundDownloadFetched(@TempDir Path dir) throws Exception {
        Path appDir = dir.resolve("app");
        System.setProperty("install4j.appDir", appDir.toString());
        Files.createDirectories(appDir);
        Path installed = appDir.resolve("libs/demo/1.0.0");
        PlatformSite.write(installed, "1.0.0");
        // The installed 1.0.0 is marked as written without size and MD5 checks, which sets it
        // apart from the downloaded copy, where the setting must read true.
        Files.writeString(installed.resolve("download.dat"), "setting: checkSizeAndMd5=false\n");
        String jnlpUrl = PlatformSite.write(dir.resolve("site"), "1.0.1");

        // What the platform's background updater runs (PlatformUpdaterFactory)
        Downloader downloader = new Downloader(List.of(CompressionFormatName.IDENTITY));
        // The bean pairs the site's JNLP URL with the installed version 1.0.0, so the site's 1.0.1
        // counts as new.
        new PlatformNewVersionCheckingEvent(List.of(new PlatformUpdaterParametersBean(jnlpUrl, "1.0.0")), downloader,
                new MainJNLPDocumentFactory(downloader, true), StandAlonePathsFactory.createStandAlonePathsProvider(),
                new PlatformValidator(), new CopyOnWriteArrayList<>()).newVersionCheckingEvent();
        Path downloaded = appDir.resolve("libs/DEMO_NEW_VERSIONS/1.0.1");
        assertTrue(Files.readString(downloaded.resolve("download.dat")).contains("setting: checkSizeAndMd5=true"));

        PlatformInstaller platformInstaller = new PlatformInstaller();
        assertTrue(platformInstaller.installationIsReady("DEMO", jnlpUrl));
        // install gets the same environment name and JNLP URL that installationIsReady accepted,
        // with a dialog controller from PlatformSite.doNothing.
        platformInstaller.install("DEMO", jnlpUrl, PlatformSite.doNothing(ILoginDialogController.class));

        assertEquals("platform 1.0.1", Files.readString(appDir.resolve("libs/demo/1.0.1/platform.jar")));
        assertFalse(Files.exists(installed));
        // downloaded.getParent() is DEMO_NEW_VERSIONS, so the whole downloads folder must be gone,
        // not just 1.0.1.
        assertFalse(Files.exists(downloaded.getParent()));
        // once installed, nothing is left to install
        assertFalse(new PlatformInstaller().installationIsReady("DEMO", jnlpUrl));
    }
}
