package com.dalralix.launcher.utils;

import com.dalralix.dmanager.util.IStandAlonePathsProvider;
import com.dalralix.dmanager.util.StandAlonePathsFactory;
import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.updater.JNLPDescriptor;
import com.dalralix.login.utils.FileUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Layout: libs directory, then lowercase module name, then one directory per version. A version
 * being downloaded lives in "<version>_download" beside the installed ones.
 */
public class LauncherUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LauncherUtils.class);

    private static final String DOWNLOAD_SUFFIX = "_download";

    /**
     * Only the last directory level is created, so the parent must already exist.
     */
    public static Path getLibs() throws Exception {
        IStandAlonePathsProvider createStandAlonePathsProvider = StandAlonePathsFactory.createStandAlonePathsProvider();
        Path libsDirectory = createStandAlonePathsProvider.getLibsDirectory();
        if (!Files.exists(libsDirectory)) {
            try {
                Files.createDirectory(libsDirectory);
            } catch (FileAlreadyExistsException e) {
                // the updater of another environment created it meanwhile
            }
        }
        return libsDirectory;
    }

    public static JNLPDescriptor getJnlpDescriptor(EnvironmentModule module) throws Exception {
        // Needs at least one installed version directory, since getLatestModulePath returns null
        // otherwise.
        Path modulePath = getLatestModulePath(module);
        Path jnlpPath = modulePath.resolve(module.getJnlpName());
        JNLPDescriptor jnlpDescriptor = new JNLPDescriptor(module, jnlpPath);
        return jnlpDescriptor;
    }

    public static List<URL> prepareClasspath(EnvironmentModule module) throws Exception{
        final List<URL> urls = new ArrayList<>();
        Path modulePath = getLatestModulePath(module);

        // Every regular file in the version tree, at any depth and of any type, becomes a
        // classpath entry.
        Files.walkFileTree(modulePath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                urls.add(file.toUri().toURL());
                return FileVisitResult.CONTINUE;
            }
        });
        return urls;
    }

    public static Path getModulePath(EnvironmentModule module) throws Exception{
        // Locale.ENGLISH keeps lowercasing independent of the default locale; under a Turkish
        // locale "I" would otherwise become a dotless i.
        String moduleDir = module.name().toLowerCase(Locale.ENGLISH);
        return getLibs().resolve(moduleDir);
    }

    public static Path getLatestModulePath(EnvironmentModule module) throws Exception{
        Path modulePath = getModulePath(module);
        if (!Files.exists(modulePath)) {
            Files.createDirectory(modulePath);
        }

        // The greatest name according to VersionComparator ends up last. Names that the comparator
        // treats as equal collapse into one entry.
        TreeMap<String, Path> pathsByVersion = new TreeMap<>(VersionComparator.INSTANCE);
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(modulePath);) {
            for (Path file: stream) {
                // Plain files and unfinished "_download" directories are never chosen as the
                // latest version.
                if (Files.isDirectory(file) && !file.getFileName().toString().endsWith(DOWNLOAD_SUFFIX)) {
                    pathsByVersion.put(file.getFileName().toString(), file);
                }
            }
        }

        Path latestPath = null;
        if (!pathsByVersion.isEmpty()) {
            latestPath = pathsByVersion.lastEntry().getValue();
        }
        return latestPath;
    }

    public static Path getJnlpPath(EnvironmentModule module, String version) throws Exception {
        Path moduleVersionPath = getModuleVersionPath(module, version);
        return moduleVersionPath.resolve(module.getJnlpName());
    }

    public static Path getModuleDownloadPath(EnvironmentModule module, String version, boolean create) throws Exception{
        // For example, version "1.2.3" maps to <module>/1.2.3_download.
        version += DOWNLOAD_SUFFIX;
        Path downloadPath = getModuleVersionPath(module, version);
        // With create false the path is returned without touching the disk.
        if (create && !Files.isDirectory(downloadPath)) {
            downloadPath = Files.createDirectories(downloadPath);
        }
        return downloadPath;
    }

    public static void clearModuleVersion(EnvironmentModule module, String version) throws Exception{
        if (version != null) {
            Path modulePath = getModulePath(module);
            Path moduleVersion = modulePath.resolve(version);
            // Resolved directly under the module directory; clearSuspendedModuleVersions also
            // passes full "_download" names here.
            FileUtils.deleteIfExists(moduleVersion);
        }
    }

    public static void clearDownloadModuleVersion(EnvironmentModule module, String version) throws Exception{
        if (version != null) {
            Path modulePath = getModulePath(module);
            Path downloadedPath = getModuleDownloadPath(module, version, false);
            if (Files.isDirectory(downloadedPath)) {
                // Files are deleted first, and each directory after its contents. The walk starts
                // below the module directory, so the check only keeps the module directory itself.
                Files.walkFileTree(downloadedPath, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        if (!modulePath.equals(dir)) {
                            Files.delete(dir);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        }
    }

    /**
     * Removes every leftover download directory regardless of version. Returns quietly when the
     * module directory does not exist.
     */
    public static void clearSuspendedModuleVersions(EnvironmentModule module) throws Exception {
        Path modulePath = getModulePath(module);
        if (!Files.exists(modulePath)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(modulePath)) {
            for (Path file: stream) {
                if (Files.isDirectory(file)) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(DOWNLOAD_SUFFIX)) {
                        clearModuleVersion(module, name);
                    }
                }
            }
        }
    }

    /**
     * The existing version directory is removed before the move so the two cannot collide. Without
     * a download directory nothing changes and the installed version stays.
     */
    public static void installDownloadedModule(EnvironmentModule module, String version) throws Exception {
        Path downloadedPath = getModuleDownloadPath(module, version, false);
        Path moduleVersionPath = getModuleVersionPath(module, version);
        if (Files.isDirectory(downloadedPath)) {
            clearModuleVersion(module, version);
            FileUtils.move(downloadedPath, moduleVersionPath);
        }
    }

    private static Path getModuleVersionPath(EnvironmentModule module, String version) throws Exception{
        Path modulePath = getModulePath(module);
        return modulePath.resolve(version);
    }

    private static Path getJarPath(Class<?> clazz) throws Exception {
        URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
        return Paths.get(url.toURI());
    }
}
