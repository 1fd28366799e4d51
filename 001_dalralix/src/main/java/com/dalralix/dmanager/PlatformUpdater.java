package com.dalralix.dmanager;

import com.dalralix.dmanager.downloader.IDownloader;
import com.dalralix.dmanager.jnlp.AbstractJNLPDocumentFactory;
import com.dalralix.dmanager.util.IStandAlonePathsProvider;
import com.dalralix.dmanager.validator.IPlatformValidator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Downloads new platform versions in the background: after the start delay and then at every
 * interval, it checks each JNLP url and downloads a new version into the environment's
 * NEW_VERSIONS folder, where the launcher installs it on the next start.
 */
public class PlatformUpdater {

    private final IPlatformNewVersionCheckingEvent checkingEvent;
    private final TimeParametersBean timeParametersBean;
    private final CopyOnWriteArrayList<INewPlatformVersionAvailabilityEvent> newPlatformVersionEvents = new CopyOnWriteArrayList<>();

    private ScheduledExecutorService scheduler;

    public PlatformUpdater(List<PlatformUpdaterParametersBean> platformUpdaterParametersBeans,
                           IDownloader downloader,
                           AbstractJNLPDocumentFactory jnlpDocumentFactory,
                           IStandAlonePathsProvider standAlonePathsProvider,
                           IPlatformValidator platformValidator,
                           TimeParametersBean timeParametersBean) {
        this.timeParametersBean = timeParametersBean;
        this.checkingEvent = new PlatformNewVersionCheckingEvent(platformUpdaterParametersBeans, downloader, jnlpDocumentFactory,
                standAlonePathsProvider, platformValidator, newPlatformVersionEvents);
    }

    public void addNewPlatformVersionAvailabilityEvent(INewPlatformVersionAvailabilityEvent event) {
        newPlatformVersionEvents.add(event);
    }

    /**
     * Starts the checks on a daemon thread; a second call does nothing.
     */
    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PlatformUpdater");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleWithFixedDelay(checkingEvent::newVersionCheckingEvent,
                timeParametersBean.getStartupDelay(),
                timeParametersBean.getPlatformUpdateCheckingInterval(),
                TimeUnit.MILLISECONDS);
    }
}
