package com.dalralix.dmanager;

import com.dalralix.dmanager.downloader.DownloadResultBean;
import com.dalralix.dmanager.downloader.IDownloader;
import com.dalralix.dmanager.jnlp.AbstractJNLPDocumentFactory;
import com.dalralix.dmanager.jnlp.IJNLPDocument;
import com.dalralix.dmanager.transaction.Transaction;
import com.dalralix.dmanager.transaction.TransactionFactory;
import com.dalralix.dmanager.util.FileSizeValidationResultBean;
import com.dalralix.dmanager.util.FileUtils;
import com.dalralix.dmanager.util.IStandAlonePathsProvider;
import com.dalralix.dmanager.util.JForexStandAloneException;
import com.dalralix.dmanager.util.MD5ValidationResultBean;
import com.dalralix.dmanager.util.dat.LocalResourceBean;
import com.dalralix.dmanager.util.dat.LocalResourcesBean;
import com.dalralix.dmanager.util.dat.LocalResourcesPersistenceUtil;
import com.dalralix.dmanager.validator.IPlatformValidator;
import com.dalralix.dmanager.validator.PlatformValidationResultBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one update check per parameters bean, each in its own transaction; a failure on one bean is
 * logged and the loop moves on to the next.
 */
public class PlatformNewVersionCheckingEvent implements IPlatformNewVersionCheckingEvent {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(PlatformNewVersionCheckingEvent.class);

	private List<PlatformUpdaterParametersBean> platformUpdaterParametersBeans;
	private IDownloader downloader;
	private AbstractJNLPDocumentFactory documentFactory;
	private IStandAlonePathsProvider standAlonePathsProvider;
	private IPlatformValidator platformValidator;
	private CopyOnWriteArrayList<INewPlatformVersionAvailabilityEvent> newPlatformVersionEvents;

	public PlatformNewVersionCheckingEvent(List<PlatformUpdaterParametersBean> platformUpdaterParametersBeans,
										   IDownloader downloader,
										   AbstractJNLPDocumentFactory documentFactory,
										   IStandAlonePathsProvider standAlonePathsProvider,
            							   IPlatformValidator platformValidator,
            							   CopyOnWriteArrayList<INewPlatformVersionAvailabilityEvent> newPlatformVersionEvents) {
		this.platformUpdaterParametersBeans = platformUpdaterParametersBeans;
    	this.downloader = downloader;
    	this.documentFactory = documentFactory;
    	this.standAlonePathsProvider = standAlonePathsProvider;
    	this.platformValidator = platformValidator;
    	this.newPlatformVersionEvents = newPlatformVersionEvents;
	}

	@Override
	public void newVersionCheckingEvent() {
		
		// The try/catch sits inside the loop, so an exception for one JNLP url never stops the
		// checks of the remaining beans.
		for (PlatformUpdaterParametersBean parametersBean : this.platformUpdaterParametersBeans) {
			
			try {
				IJNLPDocument jnlpDocument = this.documentFactory.createJNLPDocument(parametersBean.getJnlpUrl());
				jnlpDocument.loadMainJnlp();
				
				// Obtain the platform environment: xxxxxx
				String platformEnvironment = jnlpDocument.getPlatformEnvironmentInLowerCase();
				// Build the downloading transaction of the platform environment
				Path jForexBaseInstallationDirectory = this.standAlonePathsProvider.getJForexBaseInstallationDirectory(); 
				String platformDownloadingTransactionName = TransactionFactory.getPlatformDownloadingTransactionName(platformEnvironment);
				Transaction transaction = TransactionFactory.getTransaction(jForexBaseInstallationDirectory, platformDownloadingTransactionName);
			    // Start a transaction for downloading new xxxxxx platform version				
				try {
				    // startTransaction is inside the try, so endTransaction in the finally runs
				    // even when starting the transaction itself throws.
				    transaction.startTransaction();
					
		            this.checkAndDownload(parametersBean, jnlpDocument);

				} finally {
					// End the transaction for downloading new xxxxxx platform version
					transaction.endTransaction();
				}
			} catch (JForexStandAloneException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (Exception e) {
				// Other exceptions are wrapped only so that every failure is logged the same way
				// as a JForexStandAloneException.
				JForexStandAloneException standAloneException = new JForexStandAloneException(e.getMessage(), e);
				LOGGER.error(standAloneException.getMessage(), standAloneException);
			}
		}
	}
	
	/**
	 * The method validates and downloads a new platform version from remote server.
	 *
	 * @param parametersBean the parameters bean
	 * @throws JForexStandAloneException the jforex stand alone exception
	 * @throws Exception the exception
	 * 
	 * The method will validate and download the new platform version, if it's
	 * the platform version will be invalid will be run second attempt to validate and download the platform version.
	 * 
	 */
	private void checkAndDownload(PlatformUpdaterParametersBean parametersBean, IJNLPDocument jnlpDocument) throws Exception {
		
        // At most two attempts. A retry happens only when checkAndDownloadImpl returns false,
        // meaning online validation failed. An exception ends the loop at once with no retry. If
        // both attempts return false, the method returns quietly and no event is fired.
        int maxAttemptCount = 2;
	    int attemptIndex = 0;
        boolean success = false;
        do {
        	success = this.checkAndDownloadImpl(parametersBean, jnlpDocument);
        	attemptIndex++;
        } while (!success && attemptIndex < maxAttemptCount);
	}
	
	/**
	 * The method does the following thing:
	 * 1. checks the new platform version, 
	 * 2. if there is the new platform version so the method download the new platform version
	 * 3. validates downloaded resources
	 * 4. Saves information about downloaded resources, the downloaded resources can be fully validated after this point 
	 */
    private boolean checkAndDownloadImpl(PlatformUpdaterParametersBean parametersBean, IJNLPDocument jnlpDocument) throws Exception {

        String platformEnvironment = jnlpDocument.getPlatformEnvironmentInUpperCase();
        String mainJnlpUrl = jnlpDocument.getMainJnlpUrl();
    	boolean compareFileSizeWithRemoteOne = jnlpDocument.isCompareFileSizeWithRemoteOne();
    	boolean md5Validation = jnlpDocument.isMD5Validation();
        
    	String checKMewVersionMessage = String.format("%-8s Checking for the new %s platform version. JNLP url=%s", 
						    					platformEnvironment, 
						    					platformEnvironment,
						    					parametersBean.getJnlpUrl());
    	LOGGER.info(checKMewVersionMessage);
    	
    	// Check the version of the platform in the JNLP
        String currentPlatformVersion = parametersBean.getCurrentPlatformVersion();
        String newPlatformVersion = jnlpDocument.getPlatformVersion();
		// Any difference from the current version counts as new, whether the remote version is
		// higher or lower. A snapshot is always treated as new, so it is re-checked on every run.
		boolean newPlatformVersionReleased = !newPlatformVersion.equals(currentPlatformVersion) || jnlpDocument.isSnapshot();
		
        if (!newPlatformVersionReleased) {
        	
        	String message = String.format("%-8s The %s platform is up to date: current version: %s, remote version: %s", 
        							platformEnvironment,
        							platformEnvironment,
        							currentPlatformVersion,
        							newPlatformVersion);
        	LOGGER.info(message);
	        
	        return true;
        }

        // The new version is released
        String newVersionMessage = String.format("%-8s The %s platform is not up to date. New %s platform version detected:%s, current version:%s", 
												 platformEnvironment,
												 platformEnvironment,
												 platformEnvironment,
												 newPlatformVersion,
												 parametersBean.getCurrentPlatformVersion());
        LOGGER.info(newVersionMessage);

        // Snapshots have no libs JNLP, here and below.
        if (newPlatformVersionReleased && !jnlpDocument.isSnapshot()) {
		    // download the platform_libs.jnlp 
        	jnlpDocument.loadLibsJnlp();
        }
        
        // Validate jnlp
        jnlpDocument.validate();
        
        // Obtain the downloading directory of the new platform version
        Path downloadingDirectoryOfNewVersion = standAlonePathsProvider.getDownloadingDirectoryOfNewVersion(platformEnvironment, newPlatformVersion);
        
        // File name of the main jnlp
        String jnlpFileName = jnlpDocument.getJnlpFileName();
        Map<String, String> urlsOfJars = jnlpDocument.getUrlsOfJars();
        
        Set<Map.Entry<String, String>> entriesOfUrlsOfJars = urlsOfJars.entrySet();
        
    	/*
    	 * Validate if the new version is exists and is totally downloaded.
    	 * The download.dat file is marker that the new version is downloaded
    	 */
        
        // Offline validation of the already downloaded version
        boolean validateOffline = true;
    	// Offline pass over an earlier download. A complete folder marked by download.dat lets a
    	// restart fire the event without downloading again.
    	PlatformValidationResultBean platformValidationResultBean = this.platformValidator.validateInstallation(jnlpDocument, 
						    														                       			   downloadingDirectoryOfNewVersion, 
						    																					   compareFileSizeWithRemoteOne, 
						    																					   md5Validation,
						    																				   		validateOffline);
    	if (platformValidationResultBean.isValid()) {
    		
    		// The new version is already downloaded and the downloaded folder has valid resources
        	String downloadComleteMessage = String.format("%-8s The %s platform %s already is downloaded and ready to install", 
						    							  platformEnvironment, 
						    							  platformEnvironment,
						    							  newPlatformVersion);
            LOGGER.info(downloadComleteMessage);
            
            this.fireNewPlatformVersionEvents(newPlatformVersionEvents, platformEnvironment, newPlatformVersion);
    		
            return true;
    	}
        
    	// The condition means that valid downloading of the new version is not finished
    	Path baseDownloadingDirectoryOfNewVersion = this.standAlonePathsProvider.getBaseDownloadingDirectoryOfNewVersion(platformEnvironment);
		// Delete all files from the downloading folder of the new version
    	FileUtils.deleteAllFiles(baseDownloadingDirectoryOfNewVersion, false);
    	
    	// Recreates the version folder, because the deletion above can remove it.
    	Files.createDirectories(downloadingDirectoryOfNewVersion);
    	
    	// Download the new platform version

        String downloadStartMessage = String.format("%-8s The %s platform %s download is started, the %s resources will be downloaded", 
						    					platformEnvironment, 
						    					platformEnvironment,
						    					newPlatformVersion,
						    					String.valueOf(entriesOfUrlsOfJars.size()));
        LOGGER.info(downloadStartMessage);
        
		long downloadStartTime = System.currentTimeMillis();
		
        // Iterate file/link pairs
        for (Map.Entry<String, String> entry : entriesOfUrlsOfJars) {
        	
        	String fileName = entry.getKey();
        	String urlAsString = entry.getValue();
        	
        	// Jar names come from the remote JNLP; the resolve call rejects a name that would land
        	// outside the version folder.
        	Path pathOfFile = this.resolveInsideDirectory(downloadingDirectoryOfNewVersion, fileName);
        	
            String startMessage = String.format("%-8s %-19s %-57s", 
						            			platformEnvironment, 
						            			"download started", 
						            			fileName);
        	LOGGER.info(startMessage);

        	// Function downloads the resource
        	DownloadResultBean downloadResource = this.downloader.downloadResource(urlAsString, pathOfFile);

            String endMessage = String.format("%-8s %-19s %-57s time=%-5s size=%-8d compression=%s", 
						    				  platformEnvironment, 
						    				  "download finished", 
						    				  fileName,
						    				  downloadResource.getDownloadTimeAsString(),
						    				  downloadResource.getFileSize(),
						    				  downloadResource.getCompressionFormatName());
        	LOGGER.info(endMessage);
        }
        
        long downloadEndTime = System.currentTimeMillis();
        
        String downloadComleteMessage = String.format("%-8s The %s platform %s download is finished, the download time: %s ms.", 
						    				  platformEnvironment, 
						    				  platformEnvironment,
						    				  newPlatformVersion,
						    				  String.valueOf(downloadEndTime - downloadStartTime));
        LOGGER.info(downloadComleteMessage);
        
        // The new version was downloaded. Now the main jnlp must be downloaded
        // The target destination for the jnlp download
        Path pathOfJnlpFile = this.resolveInsideDirectory(downloadingDirectoryOfNewVersion, jnlpFileName);
        // The JNLP files are fetched only after every jar has been downloaded.
        this.downloader.downloadResource(mainJnlpUrl, pathOfJnlpFile);
        
        if (!jnlpDocument.isSnapshot()) {
        	// download the platform_libs.jnlp 
        	String libsJnlpUrl = jnlpDocument.getLibsJnlpUrl();
        	String libsJnlpFileName = jnlpDocument.getLibsJnlpFileName();
        	Path pathOfLibsJnlpFile = this.resolveInsideDirectory(downloadingDirectoryOfNewVersion, libsJnlpFileName);
        	this.downloader.downloadResource(libsJnlpUrl, pathOfLibsJnlpFile);
        }
        
        // Download finished. Create the download.dat file for marking the downloaded version as valid
        Path pathOfDownloadFinishMarkerFile = downloadingDirectoryOfNewVersion.resolve("download.dat");
        
        File downloadFinishMarkerFile = new File(pathOfDownloadFinishMarkerFile.toString());
        boolean result = downloadFinishMarkerFile.createNewFile();

        // An existing marker is only logged; the run continues and its content is overwritten by
        // save below.
        if (!result) {
        	JForexStandAloneException jForexStandAloneException = new JForexStandAloneException(platformEnvironment + ". Something went wrong, the download.dat already exists.");
        	LOGGER.error(jForexStandAloneException.getMessage(), jForexStandAloneException);
        }
        
        // Validate the downloaded resources
    	validateOffline = false;
    	// Online pass: validateOffline=false. Failure deletes everything and returns false, which
    	// triggers the second attempt in checkAndDownload.
    	platformValidationResultBean = this.platformValidator.validateInstallation(jnlpDocument, 
						    							                       downloadingDirectoryOfNewVersion, 
						    																compareFileSizeWithRemoteOne, 
						    																md5Validation,
						    																validateOffline);
        if (!platformValidationResultBean.isValid()) {
        	
        	
        	if (platformValidationResultBean.isErrorMessage()) {
            	LOGGER.error(platformValidationResultBean.getMessage());
        	} else {
            	LOGGER.info(platformValidationResultBean.getMessage());
        	}
        	
        	// The platform has invalid resources. Needs to be redownloaded
	    	baseDownloadingDirectoryOfNewVersion = this.standAlonePathsProvider.getBaseDownloadingDirectoryOfNewVersion(platformEnvironment);
			// Delete all files from the downloading folder of the new version
	    	FileUtils.deleteAllFiles(baseDownloadingDirectoryOfNewVersion, false);

	    	return false;
        }
        
        // Stores the validated sizes and MD5 hashes in download.dat, so a later offline pass can
        // check the files against them.
        LocalResourcesBean localResourcesBean = this.getLocalResourcesBean(platformValidationResultBean);
        localResourcesBean.setCheckSizeAndMd5(true);
        LocalResourcesPersistenceUtil.save(pathOfDownloadFinishMarkerFile, localResourcesBean);
        
        // Listeners are notified only after the marker content has been saved.
        this.fireNewPlatformVersionEvents(newPlatformVersionEvents, platformEnvironment, newPlatformVersion);

        return true;
    }

	/**
	 * Returns directory/fileName only if the normalized result is strictly inside the normalized
	 * directory. For base /d/v: "lib/x.jar" gives /d/v/lib/x.jar and is accepted. "../x.jar"
	 * normalizes to /d/x.jar and is rejected. An absolute name resolves to itself, so it is
	 * rejected unless it lies under /d/v. "" or "." equals the base and is rejected.
	 */
	private Path resolveInsideDirectory(Path directory, String fileName) throws JForexStandAloneException {
		Path base = directory.toAbsolutePath().normalize();
		Path resolved = base.resolve(fileName).normalize();
		if (!resolved.startsWith(base) || resolved.equals(base)) {
			throw new JForexStandAloneException("The file name " + fileName + " points outside of the directory " + directory);
		}
		// The returned path is the un-normalized resolve of the original directory, not the
		// normalized one that was checked.
		return directory.resolve(fileName);
	}

	private void fireNewPlatformVersionEvents(CopyOnWriteArrayList<INewPlatformVersionAvailabilityEvent> newPlatformVersionEvents,
											  String platformEnvironment,
											  String newPlatformVersion) {
		
        // Each listener's exception is logged and swallowed, so one failing listener does not
        // block the others. Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added
        // during firing are not called in this pass.
        for (INewPlatformVersionAvailabilityEvent event : this.newPlatformVersionEvents) {
        	
        	try {
                event.newPlatformVersionReleased(platformEnvironment, newPlatformVersion);
        	} catch (Exception e) {
        		JForexStandAloneException standAloneException = new JForexStandAloneException(e.getMessage(), e);
        		LOGGER.error(standAloneException.getMessage(), standAloneException);
        	}
        }
        
    	String downloadComleteMessage = String.format("%-8s The new platform version event is generated (environment=%s, version=%s)", 
						    				  platformEnvironment, 
						    				  platformEnvironment,
						    				  newPlatformVersion);
        LOGGER.info(downloadComleteMessage);
	}
	
	/**
	 * The method converts a platformValidationResultBean to a localResourcesBean
	 */
	private LocalResourcesBean getLocalResourcesBean(PlatformValidationResultBean platformValidationResultBean) {
		
		// Entries are keyed by the last path element only, so folder structure is not kept in
		// download.dat.
		List<FileSizeValidationResultBean> fileSizeValidationResultBeans = platformValidationResultBean.getFileSizeValidationResultBeans();
		List<MD5ValidationResultBean> md5ValidationResultBeans = platformValidationResultBean.getMd5ValidationResultBeans();
		
		LocalResourcesBean localResourcesBean = new LocalResourcesBean();
		
		for (FileSizeValidationResultBean fileSizeValidationResultBean : fileSizeValidationResultBeans) {
			
			String localFileName = fileSizeValidationResultBean.getLocalFileName();
			// Obtain the file name from the full link  
			Path fullPathOfFile = Paths.get(localFileName);
		    Path fileNamePath = fullPathOfFile.getFileName();
			String fileName = fileNamePath.toString();
			
			// The remote size is recorded as the expected file size.
			long localFileSize = fileSizeValidationResultBean.getRemoteFileSize();
			localResourcesBean.add(fileName, null, localFileSize);
		}
		
		for (MD5ValidationResultBean md5ValidationResultBean : md5ValidationResultBeans) {
			
			String localFileName = md5ValidationResultBean.getLocalFileName();

			Path fullPathOfFile = Paths.get(localFileName);
		    Path fileNamePath = fullPathOfFile.getFileName();
			String fileName = fileNamePath.toString();

			// Relies on the size loop having already added an entry under the same file name.
			LocalResourceBean localResourceBean = localResourcesBean.getLocalResourceBean(fileName);
			// The locally computed hash is stored, taken after online validation has passed.
			String md5RemoteHash = md5ValidationResultBean.getMd5LocalHash();
			localResourceBean.setMd5Hash(md5RemoteHash);
		}
		
		return localResourcesBean;
	}
}
