package com.dalralix.launcher.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper to get the list of the local paths of the projects that an IDE developer has on his hard drive
 */
public class LocalProjectsPathHelper {
    
    private static Logger LOGGER = LoggerFactory.getLogger(LocalProjectsPathHelper.class);
    
    public static final String IDE_PROJECTS_PROPERTIES_FILE_NAME = "ide-projects.properties";
    
    /**
     * The modes of how to interpret the contents of one string of the the config file<br/>
     * (look at the implementation of the {@code getLocalProjectsPathBean(List<URL> urls) method} )
     */
    private enum Mode {
        PATHS_OF_THE_PROJECTS_UNDER_IDE,
        PATHS_OF_THE_JARS_IN_THE_MAVEN_REPOSITORY;
    }
    
    /**
     * Read the file <b>ide-projects.properties</b> that contains a list with the path of each module project that an IDE developer has<br>
     * and returns the list of the paths as the {@code com.dalralix.launcher.utils.LocalProjectsBean}
     * @param urls - the list of the jars to connect to the server in an IDE mode, for that the use of the snapshots only is permitted
     */
    public static LocalProjectsBean getLocalProjectsPathBean(List<URL> urls) throws Exception {
        BufferedReader br = null;
        Mode mode = null;
        LocalProjectsBean localProjectsBean = new LocalProjectsBean();
        Map<String, String> localProjectsPaths = new HashMap<>(); // key is the jar file name, value is the path
        Map<String, String> mavenRepositoryJarsPath = new HashMap<>(); // key is the jar file name, value is the path
        try {
            // Runs before the file is opened. It throws IllegalStateException unless some URL
            // contains "snapshot" in any letter case.
            check(urls);
            // The file name is relative to the working directory.
            br = new BufferedReader(new FileReader(IDE_PROJECTS_PROPERTIES_FILE_NAME));
            String line = null;
            while ( (line = br.readLine()) != null ) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty()) { // a comment or an empty string
                    continue;
                }
                
                if ( !line.contains("=") ) { // this character is mandatory to specify
                    throw new IllegalStateException("Wrong format of the " + IDE_PROJECTS_PROPERTIES_FILE_NAME + ": the '=' is absent.");
                }
                
                // split drops trailing empty strings, so "key=" gives length 1 and "a=b=c" gives
                // 3, and both are rejected. Values therefore cannot contain '='.
                String[] splitResult = line.split("=");
                
                if (splitResult.length != 2) {
                    throw new IllegalStateException("Wrong format of the " + IDE_PROJECTS_PROPERTIES_FILE_NAME + ": key or value is absent");
                }
                
                String key = splitResult[0];
                String value = splitResult[1];
                
                key = key.trim();
                value = value.trim();
                
                // Base-path keys match case-insensitively and switch the section for the lines
                // that follow.
                if ( "ideProjectsBasePath".equalsIgnoreCase(key) ) {
                    mode = Mode.PATHS_OF_THE_PROJECTS_UNDER_IDE;
                    localProjectsBean.setIdeProjectsBasePath(value);
                    continue;
                }
                
                if (   "mavenBaseRepositoryPath".equalsIgnoreCase(key) ) {
                    mode = Mode.PATHS_OF_THE_JARS_IN_THE_MAVEN_REPOSITORY;
                    localProjectsBean.setMavenBaseRepositoryPath(value);
                    continue;
                }
                
                // An "=value" line reaches here with an empty key.
                if (key == null || key.isEmpty()) {
                    throw new IllegalArgumentException("jar name is null or empty");
                }
                
                if (value == null || value.isEmpty()) {
                    throw new IllegalArgumentException("class path is null or empty");
                }
                
                // Every entry must follow an ideProjectsBasePath or mavenBaseRepositoryPath line,
                // because mode is null before that.
                switch (mode) {
                    case PATHS_OF_THE_PROJECTS_UNDER_IDE:
                        // A duplicate key overwrites the earlier path.
                        localProjectsPaths.put(key, value);
                        break;
                    case PATHS_OF_THE_JARS_IN_THE_MAVEN_REPOSITORY:
                        mavenRepositoryJarsPath.put(key, 	value);
                        break;
                    default:
                        break;
                }
            }
            
            localProjectsBean.setLocalProjectsPaths(localProjectsPaths);
            localProjectsBean.setMavenRepositoryJarsPaths(mavenRepositoryJarsPath);
            // Validation runs after parsing; any failure throws, and the bean is not returned.
            checkResults(localProjectsBean);
            
        } finally {
            try {
                // The reader is closed on failure too; a close error is logged, not rethrown.
                if (br != null) br.close();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return localProjectsBean;
    }
    
    /**
     * Either returns true or throws.
     */
    private static boolean check(List<URL> urls) {
        final	String	SNAPSHOT = "snapshot";
        boolean	isSnapshot = false;
        for (URL url : urls) {
            if (url.toString().toLowerCase().contains(SNAPSHOT)) {
                isSnapshot = true;
                break;
            }
        }
        if ( !isSnapshot ) {
            throw new IllegalStateException("Should be used snapshot, see the 'jforex.properties'");
        }
        return isSnapshot;
    }
    
    /**
     * Checks the contents of the maps
     * @param projectsPathBean, the contents comes from the config file <b>ide-projects.properties</b>
     */
    private static void checkResults(LocalProjectsBean projectsPathBean) {
        
        // check projects directories from the map
        String ideProjectsBasePath = projectsPathBean.getIdeProjectsBasePath();
        Map<String, String> localProjectsPaths = projectsPathBean.getLocalProjectsPaths();
        Set<Map.Entry<String, String>> entrySet1 = localProjectsPaths.entrySet();
        for(Map.Entry<String, String> entry : entrySet1) {
            // Values are relative to ideProjectsBasePath, so base "/work" with value "core" gives
            // "/work/core". It must be an existing directory.
            String path = ideProjectsBasePath + File.separator + entry.getValue();
            File f = new File(path);
        
            if ( !f.exists() ) {
                throw new IllegalStateException("Check the '" + IDE_PROJECTS_PROPERTIES_FILE_NAME + "' file, the directory does not exist: " + path);
            }
            
            if ( !f.isDirectory() ) {
                throw new IllegalStateException("Is not a directory: " + path + ". Check the '" + IDE_PROJECTS_PROPERTIES_FILE_NAME + "' file.");
            }
        }
        
        // check in the Maven repository directory
        String mavenBaseRepositoryPath = projectsPathBean.getMavenBaseRepositoryPath();
        Map<String, String> mavenRepositoryJarsPath = projectsPathBean.getMavenRepositoryJarsPaths();
        Set<Map.Entry<String, String>> entrySet2 = mavenRepositoryJarsPath.entrySet();
        for(Map.Entry<String, String> entry : entrySet2) {
            // Maven entries only need to exist, and may be files.
            String path = mavenBaseRepositoryPath + File.separator + entry.getValue();
            File f = new File(path);
            
            if ( !f.exists() ) {
                throw new IllegalStateException("Check the '" + IDE_PROJECTS_PROPERTIES_FILE_NAME + "' file, the directory does not exist: " + path);
            }
        }
    }
    
    // TEST
    public static void main(String[] args) {
        try {
            LocalProjectsPathHelper.getLocalProjectsPathBean(null);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
}
