/*
 * Format templates for launcher log messages about missing JNLP files and platform versions. Each
 * starts with a left-aligned field padded to eight characters, and the rest take file paths or
 * versions.
 */
package com.dalralix.launcher;

public class Constants {
	public static final String MAIN_JNLP_DOES_NOT_EXIST = "%-8s The main JNLP file does not exist: %s";
	public static final String LIB_JNLP_DOES_NOT_EXIST = "%-8s The lib JNLP file does not exist: %s";
	public static final String UPDATE_ON_STARTUP_SNAPSHOT = "%-8s Updating on startup, the SNAPSHOT platform version";
	public static final String CONTRADICT_VERSION_IN_FOLDER_NAME = "%-8s The platform version inside JNLP is differ from the version in the folder name:"
			+" the version inside JNLP: %s, the version in folder name: %s";
}
