package com.dalralix.login.settings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;

import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the saved maximum heap size in step with the heap the launcher's JVM really has. The
 * advanced settings clear the saved size when they restart the launcher with a new one (the
 * restart passes it as {@code -J-Xmx...}), so the next start saves the size it runs with here.
 */
public class JVMHeapSizeSettingsHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(JVMHeapSizeSettingsHelper.class);

    private static final String MAX_HEAP_SIZE_OPTION = "-Xmx";

    /**
     * Saves the running JVM's maximum heap size (an {@code -Xmx} option, e.g. "-Xmx1024m") into
     * the dialog's settings when the saved one differs or is missing. Failures are logged.
     */
    public static void checkAndSaveMaxMemoryHeap(ILoginDialogController loginDialogController) {
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            String currentMaxHeapSize = getCurrentMaxHeapSize();
            if (!currentMaxHeapSize.equalsIgnoreCase(loginDialogBean.getMaxHeapSize())) {
                LOGGER.debug("The max heap size {} is saved, the saved one was {}", currentMaxHeapSize, loginDialogBean.getMaxHeapSize());
                loginDialogBean.setMaxHeapSize(currentMaxHeapSize);
                loginDialogController.saveSettings(loginDialogBean);
            }
        } catch (Exception e) {
            LOGGER.error("Cannot save the max heap size.");
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The JVM's {@code -Xmx} option as it was given (the last one wins, as in the JVM); without
     * one, the system's default maximum in megabytes in the same form.
     */
    private static String getCurrentMaxHeapSize() {
        String maxHeapSize = null;
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith(MAX_HEAP_SIZE_OPTION)) {
                maxHeapSize = argument;
            }
        }
        if (maxHeapSize == null) {
            maxHeapSize = MAX_HEAP_SIZE_OPTION + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "m";
        }
        return maxHeapSize;
    }
}
