/*
 * Works as the in-memory form of download.dat: file records keyed by file name plus free-form
 * settings. Both maps are LinkedHashMaps, so lines come out in the order in which entries were
 * first added, and adding a record whose name is already present replaces it in place.
 */
package com.dalralix.dmanager.util.dat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What download.dat holds: the downloaded files by name, and settings such as checkSizeAndMd5 (whether
 * the recorded sizes and hashes are to be checked).
 */
public class LocalResourcesBean {

    private static final String CHECK_SIZE_AND_MD5 = "checkSizeAndMd5";

    private final Map<String, LocalResourceBean> resources = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();

    public void add(LocalResourceBean localResourceBean) {
        resources.put(localResourceBean.getFileName(), localResourceBean);
    }

    /**
     * The size is boxed into the record's Long.
     */
    public void add(String fileName, String md5Hash, long size) {
        add(new LocalResourceBean(fileName, md5Hash, size));
    }

    public LocalResourceBean getLocalResourceBean(String fileName) {
        return resources.get(fileName);
    }

    public Map<String, LocalResourceBean> getResources() {
        return resources;
    }

    /**
     * Counts distinct file names, since a duplicate name replaces its record.
     */
    public int getResourcesQauntity() {
        return resources.size();
    }

    public boolean isResourcesExists() {
        return !resources.isEmpty();
    }

    public void addSetting(String key, String value) {
        settings.put(key, value);
    }

    public boolean isSettingsExists() {
        return !settings.isEmpty();
    }

    /**
     * One "setting: key=value" line per setting.
     */
    public List<String> getSettingsAsFormattedLines() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            // setCheckSizeAndMd5(true) gives the line "setting: checkSizeAndMd5=true".
            lines.add("setting: " + setting.getKey() + "=" + setting.getValue());
        }
        return lines;
    }

    public void setCheckSizeAndMd5(boolean checkSizeAndMd5) {
        // Kept as text in the shared settings map, so addSetting with the same key overwrites it.
        addSetting(CHECK_SIZE_AND_MD5, String.valueOf(checkSizeAndMd5));
    }

    public boolean isCheckSizeAndMd5() {
        // A missing setting reads as false, and only "true" in any case reads as true.
        return Boolean.parseBoolean(settings.get(CHECK_SIZE_AND_MD5));
    }
}
