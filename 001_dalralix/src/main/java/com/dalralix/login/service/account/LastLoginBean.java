package com.dalralix.login.service.account;

import com.dalralix.login.controller.PlatformEnvironment;

import java.util.EnumMap;
import java.util.Map;

/**
 * The name of the last user who signed in, per environment.
 */
public class LastLoginBean {

    private final Map<PlatformEnvironment, String> userNames = new EnumMap<>(PlatformEnvironment.class);

    /**
     * Null when nobody signed in to the environment yet.
     */
    public String getUserName(PlatformEnvironment platformEnvironment) {
        return userNames.get(platformEnvironment);
    }

    public void setUserName(PlatformEnvironment platformEnvironment, String userName) {
        userNames.put(platformEnvironment, userName);
    }
}
