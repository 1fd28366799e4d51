/*
 * Release channels, each mapping to a JNLP file name built from its lowercase constant name.
 */
package com.dalralix.launcher;

public enum ReleaseChannel
{
    DEMO, DEMO_3, LIVE, LIVE_3;

    public static ReleaseChannel[] copyValues() {
        return values().clone();
    }

    public final String getJnlpFileName() {
        String simpleName = name();
        return "jforex-" + simpleName.toLowerCase() + ".jnlp";
    }
}
