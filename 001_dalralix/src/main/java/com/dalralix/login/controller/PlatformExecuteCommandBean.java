package com.dalralix.login.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The command that starts the launcher's executable again, e.g. after settings that need a
 * restart changed.
 */
public class PlatformExecuteCommandBean {

    private String executableFile;
    private final List<String> command = new ArrayList<String>();

    public String getExecutableFile() {
        return executableFile;
    }

    public void setExecutableFile(String executableFile) {
        this.executableFile = executableFile;
    }

    /**
     * The command and its arguments, those added by {@link #addArgument} last.
     */
    public String[] getStartPlatformCommand() {
        return command.toArray(new String[0]);
    }

    /**
     * Replaces the command; null leaves it empty.
     */
    public void setStartPlatformCommand(String[] startPlatformCommand) {
        command.clear();
        if (startPlatformCommand != null) {
            command.addAll(Arrays.asList(startPlatformCommand));
        }
    }

    public void addArgument(String argument) {
        command.add(argument);
    }

    /**
     * Adds an option joined with its value, e.g. "-J" and "-Xmx1024m" as "-J-Xmx1024m".
     */
    public void addArgument(String option, String value) {
        command.add(option + value);
    }
}
