/*
 * Decides whether a newer platform version already sits in the download area next to the installed
 * one, and moves it into place. installationIsReady must run first: under a per-environment
 * transaction it downloads and validates the remote JNLP, then aborts with
 * AsynchronousUpdateException if the remote asks for updating on startup. It then validates the
 * installed platform, throwing CurrentPlatformBrokenException when that platform is invalid, and
 * validates the downloaded one, storing its version in newPlatformVersion. install refuses to run
 * until the validated flag and that version are set, then, under the same transaction, hands the
 * work to PlatformUpdaterUtils and removes the download directory. Both validations share
 * validatePlatform, which expects exactly one version subdirectory holding the main and libs JNLP
 * files.
 */
package com.dalralix.launcher.updater.newupdater;

import com.dalralix.dmanager.downloader.CompressionFormatName;
import com.dalralix.dmanager.downloader.Downloader;
import com.dalralix.dmanager.downloader.IDownloader;
import com.dalralix.dmanager.jnlp.IJNLPDocument;
import com.dalralix.dmanager.jnlp.MainJNLPDocumentFactory;
import com.dalralix.dmanager.transaction.Transaction;
import com.dalralix.dmanager.transaction.TransactionFactory;
import com.dalralix.dmanager.transaction.TransactionTimeoutException;
import com.dalralix.dmanager.util.FileUtils;
import com.dalralix.dmanager.util.IStandAlonePathsProvider;
import com.dalralix.dmanager.util.JForexStandAloneException;
import com.dalralix.dmanager.util.JForexStandAlonePlatformValidationException;
import com.dalralix.dmanager.util.PlatformUpdaterUtils;
import com.dalralix.dmanager.util.StandAlonePathsFactory;
import com.dalralix.dmanager.validator.IPlatformValidator;
import com.dalralix.dmanager.validator.PlatformValidationResultBean;
import com.dalralix.dmanager.validator.PlatformValidator;
import com.dalralix.login.controller.ILoginDialogController;

import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformInstaller {

	private static Logger LOGGER = LoggerFactory.getLogger(PlatformInstaller.class);

	/**
	 * Assigned in canBeInstalled as soon as the downloaded platform validates, before it is
	 * compared with the current version; doInstall builds its paths from it.
	 */
	private String newPlatformVersion;
	/**
	 * Set only when installationIsReady finishes without an exception other than a transaction
	 * timeout; nothing resets it, and install throws while it is false.
	 */
	private boolean validated = false;

	/**
	 * Returns true only when the downloaded platform is valid and its version differs from the
	 * installed one. Remote JNLP failures and the two update exceptions propagate to the caller.
	 */
	public boolean installationIsReady(
			String platformEnvironment,
			String remoteJnlpUrl
		) throws Exception {
		boolean ready = false;

		IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();
		Path jForexBaseInstallationDirectory = standAlonePathsProvider.getJForexBaseInstallationDirectory();
		String platformDownloadingTransactionName = TransactionFactory.getPlatformDownloadingTransactionName(platformEnvironment);
		// install builds the same transaction name from the same directory, so both methods work
		// under one transaction per environment.
		Transaction transaction = TransactionFactory.getTransaction(jForexBaseInstallationDirectory, platformDownloadingTransactionName);

		try {

			// A TransactionTimeoutException thrown here is swallowed below, so the method then
			// returns false without checking anything.
			transaction.startTransaction(250);

			IJNLPDocument remoteJnlpDocument = getRemoteJnlpDocument(remoteJnlpUrl, platformEnvironment);
			// Runs before the local checks, so a remote update-on-startup request wins even when
			// the installed platform is broken; the exception skips the validated assignment.
			checkUpdateOnStartup(remoteJnlpDocument, platformEnvironment, remoteJnlpUrl);
			String currentPlatformVersion = checkCurrentPlatform(platformEnvironment, remoteJnlpUrl, remoteJnlpDocument);
			ready = canBeInstalled(platformEnvironment, currentPlatformVersion, remoteJnlpUrl, remoteJnlpDocument);

		} catch(TransactionTimeoutException ignore) {

		} finally {

			// Runs after a timeout and after any thrown check as well, so the transaction is
			// always ended.
			transaction.endTransaction();
		}

		// Also reached after a swallowed timeout, in which case ready is still false.
		validated = true;

		return ready;
	}

	/**
	 * Throws a message-less AsynchronousUpdateException when the remote JNLP sets the
	 * update-on-startup flag; otherwise does nothing.
	 */
	private void checkUpdateOnStartup(
			IJNLPDocument remoteJnlpDocument,
			String platformEnvironment,
			String remoteJnlpUrl
		) throws Exception {
		boolean platformUpdateOnStartup = remoteJnlpDocument.isPlatformUpdateOnStartup();
		String remotePlatformVersion = remoteJnlpDocument.getPlatformVersion();

		if (platformUpdateOnStartup) {
			String message = String.format("%-8s The %s platform will be updated on startup, jnlp.platformUpdateOnStartup=true, the remote platform version=%s, JNLP url=%s",
					platformEnvironment, platformEnvironment, remotePlatformVersion, remoteJnlpUrl);
			LOGGER.info(message);
			throw new AsynchronousUpdateException();
		}
	}

	/**
	 * Returns the installed platform's version, or throws CurrentPlatformBrokenException when
	 * validation fails. A missing or empty directory, a missing JNLP file and a SNAPSHOT build all
	 * count as failures.
	 */
	private String checkCurrentPlatform(
			String platformEnvironment,
			String remoteJnlpUrl,
			IJNLPDocument remoteJnlpDocument
		) throws Exception {
		String message = null;

		message = String.format("%-8s Checking for the current %s platform is started", platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase());
		LOGGER.info(message);

		long startTime = System.currentTimeMillis();

		String remotePlatformVersion = remoteJnlpDocument.getPlatformVersion();

		IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();

		// Size and MD5 checks are off here, and the current-platform flag makes missing files log
		// as errors.
		PlatformValidationResultBean currentPlatformValidation = validateCurrenPlatform(platformEnvironment, standAlonePathsProvider, remoteJnlpDocument);

		String currentPlatformVersion = currentPlatformValidation.getPlatformVersion();

		if (!currentPlatformValidation.isValid()) {
			message = String.format("%-8s The current %s platform is invalid and will be updated on startup, the remote platform version=%s, JNLP url=%s",
					platformEnvironment, platformEnvironment, remotePlatformVersion, remoteJnlpUrl);

			String msg = currentPlatformValidation.getMessage();
			// The validator's message is appended after a period, e.g. "..., JNLP url=U.
			// <validator message>".
			if (msg != null && !msg.isEmpty()) {
				message = message + ". " + msg;
			}

			throw new CurrentPlatformBrokenException(message);
		}

		long endTime = System.currentTimeMillis();
		message = String.format("%-8s Checking for the current %s platform is finished, the time spent: %s ms",
				platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase(), endTime - startTime);
		LOGGER.info(message);

		return currentPlatformVersion;
	}

	/**
	 * Requires a prior installationIsReady call that found a new version; otherwise it throws
	 * JForexStandAloneException before touching the transaction.
	 */
	public void install(
			String platformEnvironment,
			String remoteJnlpUrl,
			ILoginDialogController loginDialogController
		) throws Exception {
		if (!validated) {
			throw new JForexStandAloneException("the platform is not validated");
		}

		if (newPlatformVersion == null || newPlatformVersion.isEmpty()) {
			throw new JForexStandAloneException("the version of new platform is null");
		}

		IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();
		Path jForexBaseInstallationDirectory = standAlonePathsProvider.getJForexBaseInstallationDirectory();
		String platformDownloadingTransactionName = TransactionFactory.getPlatformDownloadingTransactionName(platformEnvironment);
		Transaction transaction = TransactionFactory.getTransaction(jForexBaseInstallationDirectory, platformDownloadingTransactionName);

		try {

			String message = String.format("%-8s The installation of new %s platform is started", platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase());
			LOGGER.info(message);

			// On a timeout the swallowed exception skips doInstall, so the method returns normally
			// without installing.
			transaction.startTransaction(250);

			loginDialogController.addInfoMessage("platform.installing");

			doInstall(platformEnvironment, remoteJnlpUrl);

		} catch(TransactionTimeoutException ignore) {

		} finally {
			// Clears the "platform.installing" message even when doInstall fails or the
			// transaction times out.
			loginDialogController.clearMessages();
			transaction.endTransaction();
		}
	}

	/**
	 * Validates the downloaded platform and compares versions. For example, current "1.2.3" and
	 * downloaded "1.2.4" give true, while a missing download or "1.2.3" on both sides gives false.
	 */
	private boolean canBeInstalled(
			String platformEnvironment,
			String currentPlatformVersion,
			String remoteJnlpUrl,
			IJNLPDocument remoteJnlpDocument
		) throws Exception {

		String message = String.format("%-8s Checking for the new %s platform installation is started", platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase());
		LOGGER.info(message);

		long startTime = System.currentTimeMillis();

		IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();

		PlatformValidationResultBean newPlatformValidation = validateNewPlatform(platformEnvironment, standAlonePathsProvider, remoteJnlpDocument);

		long endTime = System.currentTimeMillis();

		if (!newPlatformValidation.isValid()) {
			message = String.format("%-8s The installation of the new %s platform not found, current platform version: %s, the time spent: %s ms",
					platformEnvironment, platformEnvironment, currentPlatformVersion, endTime - startTime);
			LOGGER.info(message);

			return false;
		}

		newPlatformVersion = newPlatformValidation.getPlatformVersion();

		endTime = System.currentTimeMillis();

		// Exact, case-sensitive comparison, unlike the case-insensitive remote-versus-local
		// comparison inside validatePlatform.
		if (currentPlatformVersion.equals(newPlatformVersion)) {

			message = String.format("%-8s The installation of the new %s platform not found, current platform version: %s, the time spent: %s ms",
					platformEnvironment, platformEnvironment, currentPlatformVersion, endTime - startTime);
			LOGGER.info(message);

			return false;
		}

		message = String.format("%-8s The installation of the new %s platform - %s is found, current platform version: %s",
				platformEnvironment, platformEnvironment, newPlatformVersion, currentPlatformVersion);
		LOGGER.info(message);

		endTime = System.currentTimeMillis();
		message = String.format("%-8s Checking for the new %s platform installation is finished, the time spent: %s ms",
				platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase(), endTime - startTime);
		LOGGER.info(message);

		return true;
	}

	/**
	 * Resolves the download and install paths for newPlatformVersion and delegates the
	 * installation itself to PlatformUpdaterUtils.
	 */
	private void doInstall(
			String platformEnvironment,
			String remoteJnlpUrl
		) throws Exception {

		long startTime = System.currentTimeMillis();

		IStandAlonePathsProvider standAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();

		Path jForexBaseInstallationDirectory = standAlonePathsProvider.getJForexBaseInstallationDirectory();
		Path installationDirectoryOfNewVersion = standAlonePathsProvider.getInstallationDirectoryOfNewVersion(platformEnvironment, newPlatformVersion);
		Path downloadingDirectoryOfNewVersion = standAlonePathsProvider.getDownloadingDirectoryOfNewVersion(platformEnvironment, newPlatformVersion);
		Path baseInstallationDirectoryOfNewVersion  = standAlonePathsProvider.getBaseInstallationDirectoryOfNewVersion(platformEnvironment);

		PlatformUpdaterUtils.installPlatform(
				platformEnvironment,
				jForexBaseInstallationDirectory,
				downloadingDirectoryOfNewVersion, baseInstallationDirectoryOfNewVersion,
				installationDirectoryOfNewVersion);

		//delete a directory of the new version of the platform
		Path newVersionsDirectory = downloadingDirectoryOfNewVersion.getParent();
		// Files.delete throws DirectoryNotEmptyException unless this parent of the download
		// directory is already empty, and that exception propagates out of install.
		if (Files.exists(newVersionsDirectory)) {
			Files.delete(newVersionsDirectory);
		}

		long endTime = System.currentTimeMillis();

		long totalTime = endTime - startTime;

		String successMessage = String.format("%-8s The %s platform - %s is successfully installed, the time spent: %s ms",
				platformEnvironment, platformEnvironment, newPlatformVersion, totalTime);
		LOGGER.info(successMessage);
	}

	/**
	 * Validates the installed platform with file-size and MD5 checks off; with the
	 * current-platform flag, a folder-name mismatch raises CurrentPlatformBrokenException.
	 */
	private PlatformValidationResultBean validateCurrenPlatform(
			String platformEnvironment,
			IStandAlonePathsProvider standAlonePathsProvider,
			IJNLPDocument remoteJnlpDocument
		) throws Exception {
		boolean compareFileSizeWithRemoteOne = false;
		boolean md5Validation = false;
		boolean currentPlatform = true;

		// The installed platform is looked up under the directory returned by
		// getBaseInstallationDirectoryOfNewVersion for this environment.
		Path jForexBaseInstallationDirectory = standAlonePathsProvider.getBaseInstallationDirectoryOfNewVersion(platformEnvironment);

		PlatformValidationResultBean platformValidationResultBean = validatePlatform(
				platformEnvironment,
				jForexBaseInstallationDirectory,
				compareFileSizeWithRemoteOne, md5Validation,
				remoteJnlpDocument,
				currentPlatform);

		return platformValidationResultBean;
	}

	/**
	 * Same checks as for the installed platform, but it searches the base downloading directory,
	 * and failures are logged at info level or raised as
	 * JForexStandAlonePlatformValidationException.
	 */
	private PlatformValidationResultBean validateNewPlatform(
			String platformEnvironment,
			IStandAlonePathsProvider standAlonePathsProvider,
			IJNLPDocument remoteJnlpDocument
		) throws Exception {
		boolean compareFileSizeWithRemoteOne = false;
		boolean md5Validation = false;
		boolean currentPlatform = false;

		Path baseDownloadingDirectoryOfNewVersion = standAlonePathsProvider.getBaseDownloadingDirectoryOfNewVersion(platformEnvironment);

		PlatformValidationResultBean platformValidationResultBean = validatePlatform(
				platformEnvironment,
				baseDownloadingDirectoryOfNewVersion,
				compareFileSizeWithRemoteOne, md5Validation,
				remoteJnlpDocument,
				currentPlatform);

		return platformValidationResultBean;
	}

	/**
	 * Locates the single version directory and checks that the main and libs JNLP files exist and
	 * are non-empty. It loads both from disk, requires the folder name to equal the JNLP version,
	 * then lets PlatformValidator check the installed files offline.
	 */
	private PlatformValidationResultBean validatePlatform(
			String platformEnvironment,
			Path baseDirectoryOfPlatform,
			boolean compareFileSizeWithRemoteOne,
			boolean md5Validation,
			IJNLPDocument remoteJnlpDocument,
			boolean currentPlatform
		) throws Exception {
		// Null means the base directory is null, missing or empty; the result then carries no
		// document and no message.
		Path jnlpPathOfPlatformVersion = findJnlpPath(platformEnvironment, baseDirectoryOfPlatform);
		if (jnlpPathOfPlatformVersion == null) {
			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(null, false);

			return platformValidationResultBean;
		}

		if (!Files.exists(jnlpPathOfPlatformVersion)) {
			String message = String.format("%-8s The main JNLP file does not exist: %s", platformEnvironment, jnlpPathOfPlatformVersion.toString());
			if (currentPlatform) {
				LOGGER.error(message);
			} else {
				LOGGER.info(message);
			}

			// Carries the message so checkCurrentPlatform can append it to its exception text.
			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(null, false, message, true);

			return platformValidationResultBean;
		}

		BasicFileAttributes attributes = Files.readAttributes(jnlpPathOfPlatformVersion, BasicFileAttributes.class);
		long size = attributes.size();
		if (size == 0) {
			String message = String.format("%-8s The file size is zero: %s", platformEnvironment, jnlpPathOfPlatformVersion);
			if (currentPlatform) {
				LOGGER.error(message);
			} else {
				LOGGER.info(message);
			}

			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(null, false, message, true);

			return platformValidationResultBean;
		}

		List<CompressionFormatName> supportedCompressionFormats = new ArrayList<CompressionFormatName>();
		// Only the IDENTITY format is listed, since the JNLP is read straight from a local file
		// URI.
		supportedCompressionFormats.add(CompressionFormatName.IDENTITY);

		IDownloader downloader = new Downloader(supportedCompressionFormats);

		URI jnlpUriOfNewPlatformVersion = jnlpPathOfPlatformVersion.toUri();
		String jnlpPathOfNewPlatformVersionAsString = jnlpUriOfNewPlatformVersion.toString();

		MainJNLPDocumentFactory jnlpDocumentFactory = new MainJNLPDocumentFactory(downloader, true);
		IJNLPDocument localJnlpDocument = jnlpDocumentFactory.createJNLPDocument(jnlpPathOfNewPlatformVersionAsString);
		localJnlpDocument.loadMainJnlp();

		boolean snapshot = localJnlpDocument.isSnapshot();
		// A SNAPSHOT build is reported invalid with its document attached, so an installed
		// SNAPSHOT raises CurrentPlatformBrokenException and a downloaded one is never installed.
		if (snapshot) {
			String message = String.format("%-8s Updating on startup, the SNAPSHOT platform version", platformEnvironment);
			LOGGER.info(message);

			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(localJnlpDocument, false);

			return platformValidationResultBean;
		}

		String libsJnlpLocalFileName = localJnlpDocument.getLibsJnlpFileName();
		Path parent = jnlpPathOfPlatformVersion.getParent();
		// The libs JNLP is expected in the same version directory as the main JNLP.
		Path libsJnlpLocalPath = parent.resolve(libsJnlpLocalFileName);

		if (!Files.exists(libsJnlpLocalPath)) {
			String message = String.format("%-8s The main JNLP file does not exist: %s", platformEnvironment, libsJnlpLocalPath.toString());
			if (currentPlatform) {
				LOGGER.error(message);
			} else {
				LOGGER.info(message);
			}

			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(null, false, message, true);

			return platformValidationResultBean;
		}

		attributes = Files.readAttributes(libsJnlpLocalPath, BasicFileAttributes.class);
		size = attributes.size();
		// Unlike the other failures, an empty libs JNLP is logged at info level even for the
		// installed platform.
		if (size == 0) {
			String message = String.format("%-8s The file size is zero: %s", platformEnvironment, libsJnlpLocalPath.toString());
			LOGGER.info(message);

			PlatformValidationResultBean platformValidationResultBean = new PlatformValidationResultBean(null, false, message, true);

			return platformValidationResultBean;
		}

		URI uri = libsJnlpLocalPath.toUri();
		String localLibsJnlpUriAsString = uri.toString();
		// Points the document at the local libs file before loading, so the libs JNLP is read from
		// disk and not from the URL named inside the main JNLP.
		localJnlpDocument.setLibsJnlpUrl(localLibsJnlpUriAsString);
		localJnlpDocument.loadLibsJnlp();

		localJnlpDocument.validate();

		String localPlatformVersion = localJnlpDocument.getPlatformVersion();

		String remotePlatformVersion = remoteJnlpDocument.getPlatformVersion();
		boolean isRemoteAndLocalVersionIsTheSame = remotePlatformVersion.equalsIgnoreCase(localPlatformVersion);

		Path platformDirectory = jnlpPathOfPlatformVersion.getParent();
		// The folder must be named after the version. For example, base/1.2.3 holding a JNLP that
		// says 1.2.4 resolves to base/1.2.4, which does not equal base/1.2.3, so an exception is
		// thrown.
		Path tempPlatformDirectory = baseDirectoryOfPlatform.resolve(localPlatformVersion);
		if (!tempPlatformDirectory.equals(platformDirectory)) {
			String message = String.format("%-8s The platform version inside JNLP is differ from the version in the folder name: the version inside JNLP: %s, the version in folder name: %s",
					platformEnvironment, localPlatformVersion.toString(), platformDirectory);
			if (currentPlatform) {
				throw new CurrentPlatformBrokenException(message);
			} else {
				throw new JForexStandAlonePlatformValidationException(message);
			}
		}

		// Files are checked against the remote JNLP when the versions match ignoring case;
		// otherwise against the local JNLP's own list.
		IJNLPDocument jnlpDocumentToValidate = remoteJnlpDocument;
		if (!isRemoteAndLocalVersionIsTheSame) {
			jnlpDocumentToValidate = localJnlpDocument;
		}

		IPlatformValidator platformValidator = new PlatformValidator();

		boolean validateOffline = true;
		PlatformValidationResultBean platformValidationResultBean = platformValidator.validateInstallation(
				jnlpDocumentToValidate, platformDirectory, compareFileSizeWithRemoteOne, md5Validation, validateOffline);
		if (!platformValidationResultBean.isValid()) {
			LOGGER.error(platformValidationResultBean.getMessage());

			return platformValidationResultBean;
		}

		// On success the local document is returned, and callers read the platform version from
		// this bean.
		PlatformValidationResultBean resultBean = new PlatformValidationResultBean(localJnlpDocument, true);

		return resultBean;
	}

	/**
	 * Downloads the main and libs JNLP from the URL and validates them; any failure propagates and
	 * aborts installationIsReady.
	 */
	private IJNLPDocument getRemoteJnlpDocument(String remoteJnlpUrl, String platformEnvironment) throws Exception {

		long startTime = System.currentTimeMillis();

		List<CompressionFormatName> supportedCompressionFormats = new ArrayList<CompressionFormatName>();
		supportedCompressionFormats.add(CompressionFormatName.IDENTITY);
		IDownloader downloader = new Downloader(supportedCompressionFormats);

		MainJNLPDocumentFactory jnlpDocumentFactory = new MainJNLPDocumentFactory(downloader, true);
		IJNLPDocument jnlpDocument = jnlpDocumentFactory.createJNLPDocument(remoteJnlpUrl);
		jnlpDocument.loadMainJnlp();
		jnlpDocument.loadLibsJnlp();
		jnlpDocument.validate();

		long endTime = System.currentTimeMillis();

		String message = String.format("%-8s The %s JNLP has been downloaded, the url: %s, the time spent: %s ms",
				platformEnvironment.toUpperCase(), platformEnvironment.toUpperCase(), remoteJnlpUrl, endTime - startTime);
		LOGGER.info(message);

		return jnlpDocument;

	}

	/**
	 * Same lookup as findJnlpPath, but it returns the version directory itself without the JNLP
	 * file name.
	 */
	private Path findPlatformDirectoryPath(String platformEnvironment, Path baseDirectoryOfPlatform) throws Exception {
		Path targetPath = findPath(platformEnvironment, baseDirectoryOfPlatform, false);

		return targetPath;
	}

	private Path findJnlpPath(String platformEnvironment,	Path baseDirectoryOfPlatform) throws Exception {
		Path targetPath = findPath(platformEnvironment, baseDirectoryOfPlatform, true);

		return targetPath;
	}

	/**
	 * The base directory must hold exactly one entry, and files count as entries too. Zero entries
	 * give null, and more than one throws. For example, base holding only "1.2.3" yields
	 * base/1.2.3/<environment JNLP name> when jnlpPath is true.
	 */
	private Path findPath(String platformEnvironment, Path baseDirectoryOfPlatform, boolean jnlpPath) throws Exception {
		if (baseDirectoryOfPlatform == null) {
			String message = String.format("%-8s baseDirectoryOfPlatform is null", platformEnvironment);
			LOGGER.info(message);
			return null;
		}

		if (!Files.exists(baseDirectoryOfPlatform)) {
			String message = String.format("%-8s The %s does not exist", platformEnvironment, baseDirectoryOfPlatform.toString());
			LOGGER.info(message);
			return null;
		}

		// Collects the entry names only for the error message thrown when there is more than one
		// entry.
		StringBuffer buf = new StringBuffer(1024);
		int directoriesCount = 0;
		Path targetPath = null;

		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(baseDirectoryOfPlatform)) {
			for (Path path : directoryStream) {
				buf.append(path.toString()).append("; ");

				// Keeps the last entry seen, which is meaningful only when exactly one entry
				// exists.
				targetPath = path;

				directoriesCount++;
			}

			if (directoriesCount == 0) {
				String message = String.format("%-8s Cannot find the JNLP file in the %s, the directory is empty.", platformEnvironment, baseDirectoryOfPlatform.toString());
				LOGGER.info(message);
				return null;
			}

			if (directoriesCount > 1) {
				throw new JForexStandAloneException("There are several directories, the only one directory is allowed: " + buf.toString());
			}
		}

		if (jnlpPath) {
			// The JNLP file name depends on the environment and is appended to the single version
			// directory.
			String jnlpFileName = FileUtils.getJnlpFileName(platformEnvironment);
			targetPath = targetPath.resolve(jnlpFileName);
		}

		return targetPath;
	}

}
