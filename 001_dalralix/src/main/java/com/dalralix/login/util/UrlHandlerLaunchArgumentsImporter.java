/*
 * Reads launch arguments that start with a URL-style prefix and copies their semicolon-separated
 * key=value pairs into system properties, collecting failures to log later.
 */
package com.dalralix.login.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For: jforex4.platform:key=value;key2=value2;key3=value3;...
 */
public class UrlHandlerLaunchArgumentsImporter {


    private final List<Fail> fails = new ArrayList<>();


    /**
     * Other arguments are ignored; a null or empty array sets nothing.
     */
    public UrlHandlerLaunchArgumentsImporter(String[] args) {
        // For: jforex4.platform:key=value;key2=value2;key3=value3;...
        if (args == null || args.length == 0) return;

        try {
            String url = "jforex4.platform:";
            for (String arg : args) {
                try {
                    if (arg.startsWith(url)) {
                        String[] lines = arg.substring(url.length()).split(";");
                        for (String line : lines) {
                            // Limit 2 keeps later equals signs in the value, so "b=x=y" sets b to
                            // "x=y".
                            String[] kv = line.split("=", 2);
                            // A pair without "=" throws here; the argument is recorded as failed,
                            // but pairs set earlier from it stay.
                            System.setProperty(kv[0], kv[1]);
                        }
                    }

                } catch (Exception e) {
                    fails.add(new Fail("Failed to import argument [" + arg + "]: " + e.getMessage(), e));
                }
            }

        } catch (Exception e) {
            fails.add(new Fail("Failed to import arguments: " + e.getMessage(), e));
        }
    }


    /**
     * The logger is created only when there is something to log.
     */
    public void logFails() {
        if (fails.isEmpty()) return;
        Logger LOGGER = LoggerFactory.getLogger(UrlHandlerLaunchArgumentsImporter.class);
        for (Fail fail : fails) {
            LOGGER.error(fail.msg, fail.e);
        }
    }


    private record Fail(String msg, Exception e) {

    }


}
