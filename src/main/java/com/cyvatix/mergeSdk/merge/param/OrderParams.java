package com.cyvatix.mergeSdk.merge.param;

/**
 * An order as the merge server's pay requests send it.
 */
public class OrderParams {
    private String uid = "";
    private int nums;
    private int money;
    private int total;
    private String payLevel = "";
    private String gameOrder = "";
    private String productID = "";
    private String productName = "";
    private String roleID = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverID = "";
    private String serverName = "";
    private String notifyUrl = "";
    private String extension = "";
    private String ysdkLoginData = "";
    private String mergeOrder = "";

    public String getUid() {
        return uid;
    }

    public int getNums() {
        return nums;
    }

    public int getMoney() {
        return money;
    }

    public int getTotal() {
        return total;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public String getMergeOrder() {
        return mergeOrder;
    }

    @Override
    public String toString() {
        return "OrderParams{uid=" + uid + ", nums=" + nums + ", money=" + money + ", total=" + total
                + ", payLevel=" + payLevel + ", gameOrder=" + gameOrder + ", productID=" + productID
                + ", productName=" + productName + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName
                + ", notifyUrl=" + notifyUrl + ", extension=" + extension
                + ", ysdkLoginData=" + ysdkLoginData + ", mergeOrder=" + mergeOrder + "}";
    }
}
