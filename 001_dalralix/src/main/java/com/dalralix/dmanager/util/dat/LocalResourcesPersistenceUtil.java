/*
 * Writes and reads a plain-text UTF-8 file of setting lines and file entries, where each entry
 * records a name, size and MD5 for a local resource. save writes all settings before all
 * resources. load reads every line through getLines, tries the file-entry pattern first and the
 * setting pattern second, and collects matches into a new LocalResourcesBean. Lines that match
 * neither pattern are skipped. The environment name passed to load only appears in log messages.
 */
package com.dalralix.dmanager.util.dat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalResourcesPersistenceUtil {
    private static Logger LOGGER = LoggerFactory.getLogger(LocalResourcesPersistenceUtil.class);

    /**
     * Matched with find, so an entry may sit anywhere in a line. "file = a.jar size = 1024 md5 =
     * abc" gives a.jar, 1024 and abc. Each value ends at the first whitespace.
     */
    private final static String FILE_ENTRY_REGEX = "file *= *([^\\s]+)\\s+size *= *([^\\s]+)\\s+md5 *= *([^\\s]+)";
    private final static Pattern FILE_ENTRY_PATTERN = Pattern.compile(FILE_ENTRY_REGEX);

    /**
     * Anchored to the whole line, and neither key nor value may contain '=' or whitespace.
     * "setting: mode = fast" gives mode and fast, while "setting: a = b c" does not match.
     */
    private final static String SETTINGS_ENTRY_REGEX = "^setting: *([^=\\s]+)[ \\t]*=[ \\t]*([^=\\s]+)$";
    private final static Pattern SETTING_ENTRY_PATTERN = Pattern.compile(SETTINGS_ENTRY_REGEX);

    public static void save(Path path, LocalResourcesBean localResourcesBean) throws Exception {
        // When both are empty, the method returns before opening the file, so any existing file at
        // the path is left unchanged. Otherwise the file is truncated and rewritten.
        if (!localResourcesBean.isResourcesExists() && !localResourcesBean.isSettingsExists()) {
            LOGGER.error("Nothing to save");
            return;
        }
        Map<String, LocalResourceBean> resources = localResourcesBean.getResources();
        Collection<LocalResourceBean> values = resources.values();
        List<String> settings = localResourcesBean.getSettingsAsFormattedLines();
        try (FileOutputStream outputStream = new FileOutputStream(path.toFile());
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
             BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);) {
            for (String setting: settings) {
                bufferedWriter.write(setting);
                bufferedWriter.newLine();
            }
            for (LocalResourceBean localResourceBean : values) {
                // Each entry is written through LocalResourceBean.toString. load reads such a line
                // back only if that output fits the file-entry pattern above.
                bufferedWriter.write(localResourceBean.toString());
                bufferedWriter.newLine();
            }
        }
    }

    public static LocalResourcesBean load(Path path, String platformEnvironment) throws Exception {
        boolean exists = Files.exists(path);
        if (!exists) {
            throw new RuntimeException("The " + path + " does not exist");
        }
        LocalResourcesBean localResourcesBean = new LocalResourcesBean();
        try (FileInputStream fis = new FileInputStream(path.toFile())) {
            Matcher matcher = null;
            List<String> lines = getLines(fis);
            for (String line : lines) {
                matcher = FILE_ENTRY_PATTERN.matcher(line);
                if (matcher.find()) {
                    String fileName = matcher.group(1);
                    String sizeAsString = matcher.group(2);
                    String md5Hash = matcher.group(3);
                    // A size that is not a valid long throws NumberFormatException and aborts the
                    // whole load.
                    Long size = Long.valueOf(sizeAsString);
                    LocalResourceBean localResourceBean = new LocalResourceBean(fileName, md5Hash, size);
                    localResourcesBean.add(localResourceBean);
                    continue;
                }
                matcher = SETTING_ENTRY_PATTERN.matcher(line);
                if (matcher.find()) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);

                    localResourcesBean.addSetting(key, value);
                    continue;
                }
            }
        }
        int resourcesQauntity = localResourcesBean.getResourcesQauntity();
        if (localResourcesBean.getResourcesQauntity() > 0) {
            // %-8s left-aligns the environment name in eight columns, so messages from different
            // environments line up.
            String message = String.format("%-8s Offline validation: successfully loaded %s resources from the %s", platformEnvironment, resourcesQauntity, path.toString());
            LOGGER.info(message);
        } else {
            String message = String.format("%-8s Offline validation: no resources in %s", platformEnvironment, path.toString());
            LOGGER.error(message);
        }
        return localResourcesBean;
    }

    /**
     * Reads until the end of the stream. The reader is left open; the caller closes the stream, as
     * load does with try-with-resources.
     */
    public static List<String> getLines(InputStream inputStream) throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
