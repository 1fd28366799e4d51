/*
 * Looks for a jar reference's file name inside its module's directory and returns that path if a
 * file exists there, otherwise null; only the name is compared, not contents or version.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.ReleaseChannel;
import com.dalralix.launcher.support.ModuleDirectoryResolver;

import java.nio.file.Files;
import java.nio.file.Path;

public class LocalFileLocator {

	public Path findLocal(JarReference jarReference) throws Exception {
		Path matched = null;
		ReleaseChannel utility = jarReference.getModule();
		String fileName = jarReference.getFileName();

		Path utilityLocation = ModuleDirectoryResolver.getModuleDirectory(utility);

		if (utilityLocation != null) {
			Path candidate = utilityLocation.resolve(fileName);
			if (Files.exists(candidate)) {
				matched = candidate;
			}
		}

		return matched;
	}
}
