package com.dalralix.launcher.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the parsed contents of ide-projects.properties: two base paths and two jar-name-to-path
 * maps. The maps stay null until they are set.
 */
public class LocalProjectsBean {
    private String ideProjectsBasePath;
    private String mavenBaseRepositoryPath;
    private Map<String, String> localProjectsPaths = null; // key is the jar file name, value is the path
    private Map<String, String> mavenRepositoryJarsPaths = null; // key is the jar file name, value is the path

    /**
     * The contents of the map is read from the config file <b>ide-projects.properties</b>
     */
    public Map<String, String> getLocalProjectsPaths() {
        return localProjectsPaths;
    }

    /**
     * @param localProjectsPaths, the contents of the map is read from the config file <b>ide-projects.properties</b>
     */
    public void setLocalProjectsPaths(Map<String, String> localProjectsPaths) {
        this.localProjectsPaths = localProjectsPaths;
    }

    /**
     * The contents of the map is read from the config file <b>ide-projects.properties</b>
     */
    public Map<String, String> getMavenRepositoryJarsPaths() {
        return mavenRepositoryJarsPaths;
    }

    /**
     * @param mavenRepositoryJarsPaths, the contents of the map is read from the config file <b>ide-projects.properties</b>
     */
    public void setMavenRepositoryJarsPaths(Map<String, String> mavenRepositoryJarsPaths) {
        this.mavenRepositoryJarsPaths = mavenRepositoryJarsPaths;
    }

    /**
     * @return the 'ideProjectsBasePath' value from the config file <b>ide-projects.properties</b>
     */
    public String getIdeProjectsBasePath() {
        return ideProjectsBasePath;
    }

    /**
     * @param ideProjectsBasePath, the 'ideProjectsBasePath' value from the config file <b>ide-projects.properties</b>
     */
    public void setIdeProjectsBasePath(String ideProjectsBasePath) {
        this.ideProjectsBasePath = ideProjectsBasePath;
    }

    /**
     * @return the 'mavenBaseRepositoryPath' value from the config file <b>ide-projects.properties</b>
     */
    public String getMavenBaseRepositoryPath() {
        return mavenBaseRepositoryPath;
    }

    /**
     * @param mavenBaseRepositoryPath, the 'mavenBaseRepositoryPath' value from the config file <b>ide-projects.properties</b>
     */
    public void setMavenBaseRepositoryPath(String mavenBaseRepositoryPath) {
        this.mavenBaseRepositoryPath = mavenBaseRepositoryPath;
    }

    /**
     * @return the array of the jar names
     */
    public String[] getJarsToRemoveFromClassPath() {
        // Union of both key sets, with null maps counted as empty. A name present in both maps
        // appears once, and the array order is unspecified.
        Set<String> jarsSet1 = null;
        Set<String> jarsSet2 = null;
        if (localProjectsPaths != null) {
            jarsSet1 = localProjectsPaths.keySet();
        }
        if (mavenRepositoryJarsPaths != null) {
            jarsSet2 = mavenRepositoryJarsPaths.keySet();
        }
        
        Set<String> allJars = new HashSet<>();
        if (jarsSet1 != null) {
            allJars.addAll(jarsSet1);
        }
        if (jarsSet2 != null) {
            allJars.addAll(jarsSet2);
        }
        
        String[] allJarsAsArray = allJars.toArray(new String[allJars.size()]);
        return allJarsAsArray;
    }

    /**
     * @return the number of the jar names, not counting the Maven repository keys starting with "jar"
     */
    public int getJarsToRemoveFromClassPathQuantity() {
        Set<String> jarsSet1 = null;
        Set<String> jarsSet2 = null;
        if (localProjectsPaths != null) {
            jarsSet1 = localProjectsPaths.keySet();
        }
        if (mavenRepositoryJarsPaths != null) {
            jarsSet2 = mavenRepositoryJarsPaths.keySet();
        }

        int index = 0;
        if (jarsSet2 != null) {
            Set<String> keySet = jarsSet2;
            for (String key : keySet) {
                if (key.startsWith("jar")) {
                    index++;
                }
            }
        }


        Set<String> allJars = new HashSet<>();
        if (jarsSet1 != null) {
            allJars.addAll(jarsSet1);
        }
        if (jarsSet2 != null) {
            allJars.addAll(jarsSet2);
        }

        String[] allJarsAsArray = allJars.toArray(new String[allJars.size()]);
        return allJarsAsArray.length - index;
    }

    /**
     * Either map may match; null maps are skipped.
     */
    public boolean containsJarName(String jarName) {
        if (localProjectsPaths != null && localProjectsPaths.containsKey(jarName)) {
            return true;
        }

        if (mavenRepositoryJarsPaths != null && mavenRepositoryJarsPaths.containsKey(jarName)) {
            return true;
        }
        return false;
    }
}
