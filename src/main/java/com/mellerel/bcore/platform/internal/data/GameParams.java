/*
 * A mutable holder for the current server, role, account and login values, plus a map of extra
 * string fields. The named fields start as null and have plain getters and setters. The map is
 * read with a fallback supplied by the caller.
 */
package com.mellerel.bcore.platform.internal.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏参数
 */
public class GameParams {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String accountId;
    private String osdkUserId;
    private String loginData;
    /**
     * Reachable only through getData and setData. Setting a key a second time replaces its value.
     */
    private final Map<String, String> data = new HashMap<String, String>();

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOsdkUserId() {
        return osdkUserId;
    }

    public void setOsdkUserId(String osdkUserId) {
        this.osdkUserId = osdkUserId;
    }

    public String getLoginData() {
        return loginData;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    /**
     * HashMap.get returns null for both a missing key and a stored null. So after setData("vip",
     * null), getData("vip", "0") gives "0".
     */
    public String getData(String key, String defValue) {
        String value = data.get(key);
        return value != null ? value : defValue;
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }
}
