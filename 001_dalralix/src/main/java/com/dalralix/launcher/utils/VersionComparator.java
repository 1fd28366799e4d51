/*
 * Orders version strings numerically, component by component, treating null and snapshot versions
 * as 99.99.99 so they sort above releases numbered lower than that.
 */
package com.dalralix.launcher.utils;

import java.util.Comparator;

public class VersionComparator implements Comparator<String> {
    private static final String SNAPSHOT = "snapshot";
    public static final String DEFAULT_VERSION = "99.99.99";
    public static final VersionComparator INSTANCE = new VersionComparator();

    public int compare(String v1, String v2) {
        v1 = normalize(v1);
        v2 = normalize(v2);

        if (DEFAULT_VERSION.equals(v1) && DEFAULT_VERSION.equals(v2)) {
            return -1;
        }

        long[] ns1 = parse(v1);
        long[] ns2 = parse(v2);

        // Components compare as numbers, so 1.10 sorts above 1.9.
        for (int i = 0; i < ns1.length && i < ns2.length; i++) {
            if (ns1[i] != ns2[i]) {
                return ns2[i] < ns1[i] ? 1 : -1;
            }
        }

        // When the shared components are equal the shorter version sorts first, e.g. 1.2 before
        // 1.2.0.
        return ns1.length - ns2.length;
    }

    private static long[] parse(String version) {
        // The 0_ prefix makes the first token numeric: v1.2-rc becomes 0_v1.2-rc and splits to 0,
        // 1, 2, because split drops the trailing empty token. A component too large for a long
        // throws NumberFormatException.
        String[] ns = ("0_" + version).split("\\D+");
        long[] res = new long[ns.length];
        for (int i = 0; i < ns.length; i++) {
            res[i] = Long.parseLong(ns[i]);
        }
        return res;
    }

    public String normalize(String version) {
        if (isSnapshot(version)) {
            version = DEFAULT_VERSION;
        }
        return version;
    }

    public boolean isSnapshot(String version) {
        return version == null || version.toLowerCase().contains(SNAPSHOT);
    }

}
