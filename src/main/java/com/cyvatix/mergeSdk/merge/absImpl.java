/*
 * Lazily created singleton that forwards each callback and query one-to-one to the SdkConfig
 * singleton. Channel code such as ChannelBridge uses it as a single entry point to report init,
 * login, logout, pay and result events back to the merge layer and to read channel info and order
 * ids.
 */
package com.cyvatix.mergeSdk.merge;

import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

public class absImpl {
    /**
     * Captured once when the singleton is built, so every call goes to the SdkConfig instance that
     * existed at that moment.
     */
    private SdkConfig sdk = SdkConfig.getInstance();

    private absImpl() {
    }

    private static absImpl instance;

    public static absImpl getInstance() {
        if (instance == null) {
            instance = new absImpl();
        }
        return instance;
    }


    public void onInit() {
        sdk.init();
    }

    public void onLogout() {
        sdk.logout();
    }

    /**
     * ChannelBridge always passes status 0 here, with either the order lookup JSON or an empty
     * string as the extension.
     */
    public void onPayResult(String extension, int code) {
        sdk.onPayResult(extension, code);
    }

    public void onLoginResult(String cpExt) {
        sdk.onLoginResult(cpExt);
    }

    public void onResult(int code, String msg) {
        sdk.onResult(code, msg);
    }

    public String onPayNotify(String marked, int type){
        return sdk.onPayNotify(marked,type);
    }

    public void onLoginOther() {
        sdk.loginOther();
    }

    public void onExit() {
        sdk.exit();
    }

    public void showToast(String msg) {
        sdk.showToast(msg);
    }

    /**
     * Returns the order id that ChannelBridge.pay stored with setLastOrderId.
     */
    public String getOrderID() {
        return sdk.getLastOrderId();
    }

    public SDKToken getSDKToken() {
        return sdk.getSDKToken();
    }

    public SDKParams getSDKParams() {
        return sdk.getSDKParams();
    }

    public String getChannelInfo() {
        return sdk.getChannelInfo();
    }

    public String getUserID() {
        return sdk.getUserId();
    }

    public String getSDKUserID() {
        return sdk.getSDKUserID();
    }

    public Bundle getMetaData() {
        return sdk.getMetaData();
    }
}
