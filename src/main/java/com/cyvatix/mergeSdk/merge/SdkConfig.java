/*
 * A process-wide singleton holding the SDK's context, the settings loaded lazily from the
 * merge_sdk.properties asset, the login token, and the last pay and result outcomes. setContext
 * has to run before any settings getter, because the first getSDKParams call opens the asset
 * through that context and caches the parsed values for the life of the instance. onLoginResult
 * asks VerifyApi to trade the channel's login extension for an SDKToken and keeps it only on
 * success. The token getters read it and return empty strings while none is held.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.user.UserBridge;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;

import java.io.InputStream;

/**
 * Settings from the SDK properties in assets, and the state the SDK results leave behind.
 */
public class SdkConfig {
    private static final String PARAMS_FILE = "merge_sdk.properties";
    private static SdkConfig instance;

    /**
     * CyvaTixSDK.wdonCreate sets this to the game activity. loginOther and exit only treat it as
     * an activity when it really is one.
     */
    private Context context;
    /**
     * Null until the first getSDKParams call. After that it is never reloaded, even if loading
     * failed and left it empty.
     */
    private SDKParams params;
    /**
     * Null when logged out or after a refused login. The string getters turn that into empty
     * strings.
     */
    private SDKToken token;
    private String lastOrderId = "";
    private String ysdkLoginData = "";
    /**
     * Package-private fields written by init, onPayResult and onResult, so other classes in this
     * package can read them directly.
     */
    boolean initialized;
    String lastPayExtension;
    int lastPayCode;
    int lastResultCode;
    String lastResultMsg;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        if (params == null) {
            params = new SDKParams();
            try {
                // A missing or unreadable asset is only logged and leaves an empty SDKParams in
                // place. Every getter then falls back to its default: an empty string, or 0 for
                // numbers.
                InputStream in = context.getAssets().open(PARAMS_FILE);
                params.load(in);
                in.close();
            } catch (Exception e) {
                LogUtil.e("no " + PARAMS_FILE + ": " + e);
            }
        }
        return params;
    }

    public String getAppId() {
        return getSDKParams().getString("appId");
    }

    public String getAppKey() {
        return getSDKParams().getString("appKey");
    }

    public String getSdkChannelId() {
        return getSDKParams().getString("sdkChannelId");
    }

    public String getSubChannelId() {
        return getSDKParams().getString("subChannelId");
    }

    /**
     * Integer settings go through SDKParams.getInt, so an absent key or a value such as "abc"
     * reads as 0.
     */
    public int getLoginChannelId() {
        return getSDKParams().getInt("loginChannelId");
    }

    public int getLoginSubChannelId() {
        return getSDKParams().getInt("loginSubChannelId");
    }

    public int getPayChannelId() {
        return getSDKParams().getInt("payChannelId");
    }

    public int getPaySubChannelId() {
        return getSDKParams().getInt("paySubChannelId");
    }

    public int getCheckPayChannelId() {
        return getSDKParams().getInt("checkPayChannelId");
    }

    public int getCheckPaySubChannelId() {
        return getSDKParams().getInt("checkPaySubChannelId");
    }

    public String getChannelType() {
        return getSDKParams().getString("channelType");
    }

    public int getSdkVersion() {
        return getSDKParams().getInt("sdkVersion");
    }

    public int getGameVersion() {
        return getSDKParams().getInt("gameVersion");
    }

    public int getRegisterReportFlag() {
        return getSDKParams().getInt("registerReportFlag");
    }

    public int getStartAppReportFlag() {
        return getSDKParams().getInt("startAppReportFlag");
    }

    public boolean isSdkChannelMode() {
        // Only the exact value 1 turns channel mode on. An absent, 0 or unparsable value reads as
        // off.
        return getSDKParams().getInt("sdkChannelMode") == 1;
    }

    public Bundle getMetaData() {
        try {
            // Reads the app's manifest meta-data. The result is null when the package lookup
            // fails, and also when the manifest declares no meta-data.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getHostPackage() {
        return context.getApplicationContext().getPackageName();
    }

    public String getUdid() {
        // Unlike SDKTools.getAndroidID, this returns the raw setting, so the result can be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public SDKToken getSDKToken() {
        return token;
    }

    public String getToken() {
        return token == null ? "" : token.getToken();
    }

    public String getUserId() {
        return token == null ? "" : token.getUserID();
    }

    public String getSDKUserID() {
        return token == null ? "" : token.getSdkUserID();
    }

    public String getLastOrderId() {
        return lastOrderId;
    }

    public void setLastOrderId(String orderId) {
        lastOrderId = orderId;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public void init() {
        initialized = true;
        LogUtil.d("init success");
    }

    /**
     * Exchanges the channel's login extension for the merge server's token; a refused login
     * leaves no token.
     */
    public void onLoginResult(String extension) {
        // The raw extension is kept even when the login is refused, so getYsdkLoginData reflects
        // the latest attempt.
        ysdkLoginData = extension;
        // The result is used at once, so whatever time VerifyApi takes is spent on the caller's
        // thread.
        SDKToken result = VerifyApi.requestAuthToken(extension);
        // A refused result replaces any earlier token with null. After a failed login, getToken,
        // getUserId and getSDKUserID read as empty even if a previous login had succeeded.
        token = result.isSuc() ? result : null;
        LogUtil.d("login " + (token != null ? "success, userID:" + token.getUserID() : "failed: " + result.getMsg()));
    }

    public void logout() {
        // Clears only the token. lastOrderId, the stored login extension and the pay and result
        // fields stay as they were.
        token = null;
        LogUtil.d("logout");
    }

    public void onPayResult(String extension, int code) {
        // Only the latest pay outcome is kept, and each call overwrites the previous one.
        lastPayExtension = extension;
        lastPayCode = code;
        LogUtil.d("pay result " + code + ":" + extension);
    }

    public void onResult(int code, String msg) {
        lastResultCode = code;
        lastResultMsg = msg;
        LogUtil.d("result " + code + ":" + msg);
    }

    public String onPayNotify(String marked, int type) {
        // Returns whatever VerifyApi.queryPayResult answers for this marker and type, without
        // storing it.
        return VerifyApi.queryPayResult(marked, type);
    }

    public void loginOther() {
        // When the context is not an Activity, the bridge is asked for null.
        UserBridge.getInstance(context instanceof Activity ? (Activity) context : null).switchLogin();
    }

    public void exit() {
        // Does nothing when the context is not an Activity, for example when setContext was given
        // an application context.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void showToast(String msg) {
        // Toast.makeText throws on a thread without a Looper, so calls from worker threads fail
        // here.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public String getChannelInfo() {
        return VerifyApi.requestInit();
    }
}
