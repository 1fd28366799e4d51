package com.dalralix.dmanager;

import com.dalralix.dmanager.downloader.CompressionFormatName;
import com.dalralix.dmanager.downloader.Downloader;
import com.dalralix.dmanager.downloader.IDownloader;
import com.dalralix.dmanager.jnlp.AbstractJNLPDocumentFactory;
import com.dalralix.dmanager.jnlp.MainJNLPDocumentFactory;
import com.dalralix.dmanager.util.IStandAlonePathsProvider;
import com.dalralix.dmanager.util.StandAlonePathsFactory;
import com.dalralix.dmanager.validator.IPlatformValidator;
import com.dalralix.dmanager.validator.PlatformValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a PlatformUpdater for a single JNLP url with fixed collaborators.
 */
public class PlatformUpdaterFactory {

    /**
     * startupDelay and platformUpdateCheckingInterval go unchanged into TimeParametersBean, which
     * holds the scheduler's start delay and repeat interval.
     */
    public static PlatformUpdater createPlatformUpdater(String jnlpUrl,
                                                        String currentPlatformVersion,
                                                        long startupDelay,
                                                        long platformUpdateCheckingInterval) {
    	
    	// Passed to the jnlp document factory: ignore the pack from JNLP
    	boolean ignorePackEnabled = true;
    	
    	// Initialize the time parameters bean - this bean includes time parameters (scheduler startup delay and restart interval)
    	TimeParametersBean timeParametersBean = new TimeParametersBean(startupDelay, platformUpdateCheckingInterval);
    	
    	PlatformUpdaterParametersBean parametersBean = null;
    	List<PlatformUpdaterParametersBean> platformUpdaterParametersBeans = new ArrayList<PlatformUpdaterParametersBean>();

        // Init list with the first parameters bean
    	parametersBean = new PlatformUpdaterParametersBean(jnlpUrl, currentPlatformVersion);
        // The list always holds exactly this one bean, so each checking run handles one JNLP url.
        platformUpdaterParametersBeans.add(parametersBean);
         
        // We need support only Identity compression format
        List<CompressionFormatName> supportedCompressionFormats = new ArrayList<CompressionFormatName>();
        // The downloader is given IDENTITY as its only supported compression format.
        supportedCompressionFormats.add(CompressionFormatName.IDENTITY);
        // Provide supported compression formats to the IDownloader
    	IDownloader downloader = new Downloader(supportedCompressionFormats);
    	// The JNLP factory shares the same downloader and gets ignorePackEnabled=true.
    	AbstractJNLPDocumentFactory jnlpDocumentFactory = new MainJNLPDocumentFactory(downloader, ignorePackEnabled);
    	// Obtain suitable for the platform abstract paths provider
    	IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();
        IPlatformValidator platformValidator = new PlatformValidator();
        // Prepare the platform updater for checking the new version
    	PlatformUpdater platformUpdater = new PlatformUpdater(platformUpdaterParametersBeans, 
        													  downloader, 
        													  jnlpDocumentFactory, 
        													  standAlonePathsProvider, 
        													  platformValidator,
        													  timeParametersBean);

        // Add platform new version availability event
        INewPlatformVersionAvailabilityEvent event = new NewPlatformVersionAvailabilityEvent("demo");
        // One listener is registered here; it is notified after a valid download or when an
        // earlier valid download is found.
        platformUpdater.addNewPlatformVersionAvailabilityEvent(event);
        
        return platformUpdater;
    }
}
