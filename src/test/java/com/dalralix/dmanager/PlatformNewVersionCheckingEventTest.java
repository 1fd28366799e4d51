/*
 * Runs the new-version check twice against a local 1.0.1 site for a DEMO platform recorded as
 * 1.0.0, overwriting the downloaded jar between the runs. It then checks that the second run
 * restores the site's bytes and that the listener hears of 1.0.1 on both runs.
 */
package com.dalralix.dmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalralix.dmanager.downloader.CompressionFormatName;
import com.dalralix.dmanager.downloader.Downloader;
import com.dalralix.dmanager.jnlp.MainJNLPDocumentFactory;
import com.dalralix.dmanager.util.StandAlonePathsFactory;
import com.dalralix.dmanager.validator.PlatformValidator;
import com.dalralix.launcher.PlatformSite;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformNewVersionCheckingEventTest {

    @Test
    void aChangedPreDownloadedJarIsDownloadedAgain(@TempDir Path dir) throws Exception {
        // The check resolves its download folders from this property, which is why the jar is
        // looked up under dir/app.
        System.setProperty("install4j.appDir", dir.resolve("app").toString());
        String jnlpUrl = PlatformSite.write(dir.resolve("site"), "1.0.1");
        List<String> events = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<INewPlatformVersionAvailabilityEvent> listeners = new CopyOnWriteArrayList<>();
        // Each notification is recorded as environment and version joined by a space, e.g. "DEMO
        // 1.0.1".
        listeners.add((platformEnvironment, version) -> events.add(platformEnvironment + " " + version));
        Downloader downloader = new Downloader(List.of(CompressionFormatName.IDENTITY));
        PlatformNewVersionCheckingEvent checkingEvent = new PlatformNewVersionCheckingEvent(
                List.of(new PlatformUpdaterParametersBean(jnlpUrl, "1.0.0")), downloader, new MainJNLPDocumentFactory(downloader, true),
                StandAlonePathsFactory.createStandAlonePathsProvider(), new PlatformValidator(), listeners);

        checkingEvent.newVersionCheckingEvent();
        Path jar = dir.resolve("app/libs/DEMO_NEW_VERSIONS/1.0.1/platform.jar");
        // same size, other bytes: only the MD5 hash that download.dat keeps tells them apart
        Files.writeString(jar, "PLATFORM 1.0.1");
        checkingEvent.newVersionCheckingEvent();

        assertEquals("platform 1.0.1", Files.readString(jar));
        // Two equal entries show that the second check, with the jar already present, still
        // reports the new version.
        assertEquals(List.of("DEMO 1.0.1", "DEMO 1.0.1"), events);
    }
}
