/*
 * Three named modes describing how a platform update is carried out.
 */
package com.dalralix.launcher.updater.newupdater;

public enum UpdatePlatformMode {
	UPDATE_SYNCHRONOUSLY,
	REINSTALL_CURRENT_PLATFORM,
	NO_SYNCHRONOUS_UPDATE;
}
