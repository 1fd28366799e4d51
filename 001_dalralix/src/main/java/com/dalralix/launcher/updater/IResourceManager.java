package com.dalralix.launcher.updater;

import java.nio.file.Path;

/**
 * Resource manager interface.
 */
public interface IResourceManager {

	/** Gets latest local resource */
	public Path getLatestLocalResourcePath(ResourceDescriptor resourceDescriptor) throws Exception;
}
