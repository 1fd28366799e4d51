/*
 * Opens a URI in the user's web browser. It tries the java.awt.Desktop browse action first and, if
 * that is unavailable or fails, runs a platform command as a child process. String and URL inputs
 * are converted to a URI and routed through the URI overload, and every path reports success as a
 * boolean instead of throwing.
 */
package com.dalralix.login.utils;

import com.dalralix.login.ui.helper.PlatformSpecific;
import com.dalralix.login.ui.helper.UIContext;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopApi {

	private final static Logger LOGGER = LoggerFactory.getLogger(DesktopApi.class);

	/**
	 * If the string is not a valid URI, the constructor throws, uri stays null, the logged message
	 * shows null, and false is returned.
	 */
	public static boolean browse(String url, boolean standalone) {
		URI uri = null;
		try {
			uri = new URI(url);
			return browse(uri, standalone);
		} catch (Exception ex) {
			LOGGER.error("Error opening URI: " + uri, ex);
		}
		return false;
	}

	public static boolean browse(URL url, boolean standalone) {
		URI uri = null;
		try {
			// toURI throws for a URL that is not a strictly formatted URI, and that case ends in
			// false.
			uri = url.toURI();
			return browse(uri, standalone);
		} catch (Exception ex) {
			LOGGER.error("Error opening URI: " + uri, ex);
		}
		return false;
	}

	public static boolean browse(URI uri, boolean standalone) {

		if (browseDesktop(uri)) {
			LOGGER.debug("Using Desktop.getDesktop().browse() successful.");
			return true;
		}

		if (standalone) {
			// System specific
			if (openSystemSpecific(uri.toString())) {
				LOGGER.debug("Using System specific command to open web browser successful.");
				return true;
			}

		} else {
			// System specific
			if (openSystemSpecific(uri.toString())) {
				LOGGER.debug("Using System specific command to open web browser successful.");
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks that the Desktop API exists and that it supports BROWSE before calling it; any
	 * Throwable from these calls is logged and turned into false.
	 */
	private static boolean browseDesktop(URI uri) {
		LOGGER.debug("Trying to use Desktop.getDesktop().browse() with URI: {}", uri.toString());
		try {
			if (!Desktop.isDesktopSupported()) {
				LOGGER.warn("Platform is not supported Desktop API.");
				return false;
			}

			if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				LOGGER.warn("Desktop.getDesktop().browse() is not supported.");
				return false;
			}

			Desktop.getDesktop().browse(uri);
			return true;
		} catch (Throwable t) {
			LOGGER.error("Error using desktop browse.", t);
		}
		return false;
	}

	private static boolean openSystemSpecific(String what) {

		// On Linux the three openers are tried in order, and the first one that exits with status
		// 0 wins; any platform that is neither Linux nor macOS falls through to explorer.
		if (PlatformSpecific.LINUX) {
			if (runCommand("kde-open", what)) {
				return true;
			}
			if (runCommand("gnome-open", what)) {
				return true;
			}
			if (runCommand("xdg-open", what)) {
				return true;
			}
		} else if (PlatformSpecific.MACOSX) {
			if (runCommand("open", what)) {
				return true;
			}
		} else {
			if (runCommand("explorer", what)) {
				return true;
			}
		}
		return false;
	}

 

	private static boolean runCommand(String command, String file) {
		int exitVal = 1;
		List<String> commands = new ArrayList<>();
		commands.add(command);
		commands.add(file);
		LOGGER.debug("Process command: {}", commands);
		try {
			ProcessBuilder pb = new ProcessBuilder(commands);
			Process process = pb.start();
			// waitFor blocks the calling thread until the command exits, so a launcher that keeps
			// running holds the caller here; only exit status 0 counts as success.
			exitVal = process.waitFor();
			LOGGER.info("Exit value of Process: {}", exitVal);
			if (exitVal != 0) {
				String osName = System.getProperty("os.name");
				LOGGER.error("Cannot run the command: {}, exit value of process: {}, OS: {}, OS name: {}", command, exitVal, UIContext.getOperatingSystemType(), osName);
			}
			return exitVal == 0;
		} catch (Exception e) {
			LOGGER.error("Error running command: " + commands);
		}
		return false;
	}
}
