/*
 * A mutable holder for one order, with a getter and setter for each field. Strings start empty and
 * numbers start at zero, so an unset field reads as "" or 0 rather than null until a setter stores
 * something else.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * An order as the merge server's pay requests send it.
 */
public class OrderParams {
    /**
     * The empty defaults keep getters from returning null, unless a setter is given null.
     */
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

    public void setUid(String uid) {
        // Stored as given with no check, so passing null replaces the empty default with null.
        this.uid = uid;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        // Not checked, so zero or negative counts are stored as they are.
        this.nums = nums;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        // Stored as given, with no range check.
        this.money = money;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        // Stored on its own. Nothing here keeps total in step with nums and money.
        this.total = total;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public void setGameOrder(String gameOrder) {
        // The game's own order id, kept as plain text. It is not checked for emptiness or
        // uniqueness here.
        this.gameOrder = gameOrder;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        // Nothing here validates the server fields against each other.
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        // Stored as any string. Nothing here checks that it forms a valid address.
        this.notifyUrl = notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public void setYsdkLoginData(String ysdkLoginData) {
        // Unlike the other fields, this one is carried with the order but left out of toString.
        this.ysdkLoginData = ysdkLoginData;
    }

    public String getMergeOrder() {
        return mergeOrder;
    }

    public void setMergeOrder(String mergeOrder) {
        // Stored as given. Nothing here fills it in.
        this.mergeOrder = mergeOrder;
    }

    @Override
    public String toString() {
        // Builds one line of text naming every field except ysdkLoginData. Values print as stored,
        // so a null field shows as "null".
        return "OrderParams{uid=" + uid + ", nums=" + nums + ", money=" + money + ", total=" + total
                + ", payLevel=" + payLevel + ", gameOrder=" + gameOrder + ", productID=" + productID
                + ", productName=" + productName + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName
                + ", notifyUrl=" + notifyUrl + ", extension=" + extension
                + ", mergeOrder=" + mergeOrder + "}";
    }
}
