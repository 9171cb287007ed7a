/*
 * A plain carrier for one role report. It holds the data type, user, server, role, role creation
 * time, pay level and extension, all as strings with getters and setters.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * Role data the game reports.
 */
public class UserExtraData {
    /**
     * Every field starts as an empty string, so an unset value reads as "" until a setter stores
     * something else, null included.
     */
    private String dataType = "";
    private String userID = "";
    private String serverID = "";
    private String serverName = "";
    private String roleID = "";
    private String roleName = "";
    private String roleLevel = "";
    /**
     * Kept as text, and its format is not checked here.
     */
    private String roleCTime = "";
    private String payLevel = "";
    private String extension = "";

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        // Stored as given. The type is not checked against any set of allowed values here.
        this.dataType = dataType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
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
        // The level is a string as well, so no numeric range is checked.
        this.roleLevel = roleLevel;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
