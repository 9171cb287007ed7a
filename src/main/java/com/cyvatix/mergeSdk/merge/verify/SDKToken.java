/*
 * The immutable result of a login exchange. The no-argument and message-only constructors leave
 * suc false, and only the full constructor sets it true along with the user ids, names, token and
 * flags.
 */
package com.cyvatix.mergeSdk.merge.verify;

/**
 * The merge server's answer to a login: the user and token on success, the message otherwise.
 */
public class SDKToken {
    /**
     * False unless the full constructor ran. SdkConfig.onLoginResult keeps a token only when this
     * is true.
     */
    private boolean suc;
    private String msg = "";
    private String userID = "";
    private String sdkUserID = "";
    private String username = "";
    private String sdkUsername = "";
    private String token = "";
    private int isReg;
    private int isNextDayLogin;
    private String extension = "";

    public SDKToken() {
    }

    /**
     * The failure form. Fields other than msg keep their empty defaults, so getters read "" rather
     * than null.
     */
    public SDKToken(String msg) {
        this.msg = msg;
    }

    /**
     * No null checks, so whatever strings are passed in are what the getters return.
     */
    public SDKToken(String userID, String sdkUserID, String username, String sdkUsername, String token,
                    int isReg, int isNextDayLogin, String extension) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.isReg = isReg;
        this.isNextDayLogin = isNextDayLogin;
        this.extension = extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }
}
