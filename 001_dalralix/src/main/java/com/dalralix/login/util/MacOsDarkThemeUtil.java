/*
 * On macOS, runs the system defaults command to learn whether dark mode is on, then passes that
 * flag to install4j's static setDarkMode by reflection. On any other OS it returns at once, and
 * errors are logged rather than thrown.
 */
package com.dalralix.login.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacOsDarkThemeUtil {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(MacOsDarkThemeUtil.class);

  public static void applySystemDarkTheme() {

    String osName = System.getProperty("os.name");
    // Lowercasing first makes the prefix test ignore case, so "Mac OS X" matches.
    if (!osName.toLowerCase().startsWith("mac os x")) {
      return;
    }

    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    if (classLoader == null) {
      LOGGER.error("Class loader is null");
      return;
    }

    // install4j's macOS UI helper is called reflectively to switch its dark mode
    String packageName = "com.install4j.runtime.installer.platform.macos";
    String className = "MacosUiHelper";
    String methodName = "setDarkMode";
    
    Method method = null;
    try {
      Class<?> clazz = Class.forName(packageName + "." + className);
      try {
        // Looks up the primitive boolean parameter first and falls back to the Boolean wrapper,
        // logging the first lookup failure.
        method = clazz.getMethod(methodName, boolean.class);
      }
      catch (NoSuchMethodException e) {
        LOGGER.error(e.getMessage(), e);
        method = clazz.getMethod(methodName, Boolean.class);
      }
      method.setAccessible(true);
      // The null receiver works because the method is static; the isDark result is autoboxed for
      // invoke.
      method.invoke(null, isDark());

    }
    catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  // Reads the global AppleInterfaceStyle setting; it contains "Dark" when dark mode is active
  private static boolean isDark() {
    String cmd = "defaults read -g AppleInterfaceStyle";
    ProcessBuilder builder = new ProcessBuilder("/bin/bash", "-c", cmd);
    // With stderr merged, an error message from defaults can become the line read below.
    builder.redirectErrorStream(true);
    Process process = null;
    try {
      process = builder.start();
    }
    catch (IOException e) {
      LOGGER.error(e.getMessage(), e);
      return false;
    }
    String line = null;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      // Only the first line of output is examined.
      line = reader.readLine();
    }
    catch (IOException e) {
      LOGGER.error(e.getMessage(), e);
      return false;
    }
    finally {
      process.destroy();
    }
    // Output such as "Dark" matches; any other first line yields false.
    return Pattern.compile(".*dark.*", Pattern.CASE_INSENSITIVE).matcher(line).matches();
  }
  
}
