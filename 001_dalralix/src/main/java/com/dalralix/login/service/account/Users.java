package com.dalralix.login.service.account;

import com.dalralix.login.controller.PlatformEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored users of every environment and the last login of each.
 */
public class Users {

    private final Map<PlatformEnvironment, Map<String, UserBean>> users = new HashMap<>();
    private final LastLoginBean lastLoginBean = new LastLoginBean();

    /**
     * Null when the environment has no user of that name.
     */
    public UserBean getUser(PlatformEnvironment platformEnvironment, String userName) {
        Map<String, UserBean> environmentUsers = users.get(platformEnvironment);
        return environmentUsers == null ? null : environmentUsers.get(userName);
    }

    public void addUser(PlatformEnvironment platformEnvironment, UserBean userBean) {
        users.computeIfAbsent(platformEnvironment, k -> new HashMap<>()).put(userBean.getUserName(), userBean);
    }

    public LastLoginBean getLastLoginBean() {
        return lastLoginBean;
    }
}
