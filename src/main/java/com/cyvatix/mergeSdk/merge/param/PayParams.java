/*
 * A mutable request object the game fills before paying. It holds a count, a per-item price, and
 * the server, role, product, order and extension strings, each with a plain getter and setter.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * What the game asks to pay for; price is per item.
 */
public class PayParams {
    /**
     * No total is kept. A caller wanting one multiplies buyNum by price: for example, 3 items at
     * 600 give 1800, and the int product can overflow for very large values.
     */
    private int buyNum;
    private int price;
    /**
     * Strings default to empty, so an unset field reads as "" rather than null.
     */
    private String serverID = "";
    private String serverName = "";
    private String roleID = "";
    private String roleName = "";
    private String roleLevel = "";
    private String productID = "";
    private String productName = "";
    private String orderID = "";
    private String extension = "";

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        // Stored without checks, so zero or negative counts pass through.
        this.buyNum = buyNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // The per-item price is stored as given, with no range check.
        this.price = price;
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
        this.roleLevel = roleLevel;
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

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        // Only a stored value. Nothing here generates or checks the order id.
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
