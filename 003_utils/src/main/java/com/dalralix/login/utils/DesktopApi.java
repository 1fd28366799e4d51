/*
 * Opens a URI in the user's web browser by trying up to three launch strategies in turn and
 * reporting whether any of them worked. The String and URL overloads turn their input into a URI
 * and hand it to the URI overload. That overload tries the AWT Desktop API first, then the
 * platform command and the JNLP BasicService in an order set by the standalone flag. Each strategy
 * catches its own failures and returns false instead of throwing, so callers only ever see a
 * boolean.
 */
package com.dalralix.login.utils;

import com.dalralix.login.ui.helper.PlatformSpecific;
import com.dalralix.login.ui.helper.UIContext;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(DesktopApi.class);

    public static boolean browse(String url, boolean standalone) {
        URI uri = null;
        try {
            // A malformed string throws here and is logged with uri still null, and false is
            // returned.
            uri = new URI(url);
            return browse(uri, standalone);
        } catch (Exception ex) {
            LOGGER.error("Error opening URI: " + uri, ex);
            return false;
        }
    }

    public static boolean browse(URL url, boolean standalone) {
        URI uri = null;
        try {
            // A null url or one that cannot become a URI ends in the catch below with false
            // instead of propagating.
            uri = url.toURI();
            return browse(uri, standalone);
        } catch (Exception ex) {
            LOGGER.error("Error opening URI: " + uri, ex);
            return false;
        }
    }

    /**
     * The standalone flag only changes which fallback comes first. With true, the platform command
     * runs before JNLP; with false, JNLP runs first. For example, with false on Linux outside Java
     * Web Start, Desktop fails, then showDocument returns false, and then kde-open is tried.
     */
    public static boolean browse(URI uri, boolean standalone) {
        if (browseDesktop(uri)) {
            LOGGER.debug("Using Desktop.getDesktop().browse() successful.");
            return true;
        }
        if (standalone) {
            if (openSystemSpecific(uri.toString())) {
                LOGGER.debug("Using System specific command to open web browser successful.");
                return true;
            }
            if (showDocument(uri)) {
                LOGGER.debug("Using BasicService.showDocument() successful.");
                return true;
            }
        } else {
            if (showDocument(uri)) {
                LOGGER.debug("Using BasicService.showDocument() successful.");
                return true;
            }
            if (openSystemSpecific(uri.toString())) {
                LOGGER.debug("Using System specific command to open web browser successful.");
                return true;
            }
        }
        return false;
    }

    /**
     * Catches Throwable so that any error from the native desktop layer moves on to the next
     * strategy instead of escaping to the caller.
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
            return false;
        }
    }

    private static boolean showDocument(URI uri) {
        return new JavawsWrapper().showDocument(uri);
    }

    /**
     * On Linux, kde-open, gnome-open and xdg-open are tried in that order, stopping at the first
     * that exits with 0. Any platform other than Linux or macOS uses explorer.
     */
    private static boolean openSystemSpecific(String what) {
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

    /**
     * The target is passed as its own argument with no shell, so it needs no quoting. A command
     * missing from the system makes start throw, which is reported as false.
     */
    private static boolean runCommand(String command, String file) {
        List<String> commands = new ArrayList<String>();
        commands.add(command);
        commands.add(file);

        LOGGER.debug("Process command: {}", commands);
        int exitValue;
        try {
            ProcessBuilder pb = new ProcessBuilder(commands);
            Process process = pb.start();
            // This blocks the calling thread until the launched command exits, and only exit code
            // 0 counts as success.
            exitValue = process.waitFor();
            LOGGER.info("Exit value of Process: {}", exitValue);
            if (exitValue != 0) {
                String osName = System.getProperty("os.name");
                LOGGER.error("Cannot run the command: {}, exit value of process: {}, OS: {}, OS name: {}", command,
                        exitValue, UIContext.getOperatingSystemType(), osName);
            }
        } catch (Exception e) {
            LOGGER.error("Error running command: " + commands);
            return false;
        }
        return exitValue == 0;
    }

    private static class JavawsWrapper {

        public JavawsWrapper() {
        }

        /**
         * The service is looked up again on each call, and false is returned when it reports no
         * browser support.
         */
        public boolean showDocument(URI uri) {
            try {
                BasicService basicService = (BasicService)
                        ServiceManager.lookup("javax.jnlp.BasicService");
                LOGGER.debug("Launching through JNLP. Use \"javax.jnlp.BasicService.showDocument(url)\" " +
                        "to open uri: {}", uri);
                if (!basicService.isWebBrowserSupported()) {
                    LOGGER.warn("BasicService is not supported web browser.");
                    return false;
                }
                return basicService.showDocument(uri.toURL());
            } catch (UnavailableServiceException e) {
                LOGGER.debug("Launching through IDE. \"javax.jnlp.BasicService\" unavailable.");
            } catch (MalformedURLException e) {
                LOGGER.error("Unable to show document with spec: " + uri);
            } catch (Throwable t) {
                LOGGER.error("Error using basic service show document.", t);
                return false;
            }
            return false;
        }
    }
}
