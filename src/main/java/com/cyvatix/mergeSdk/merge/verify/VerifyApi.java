/*
 * Sends signed requests to the SDK backend for init, login, sign-in, role submission, order
 * creation and payment checks. Each call fills a JSONObject with device fields from SdkConfig and
 * SDKTools, then adds the fields for that call. It builds a path of
 * prefix/appId/channel/subChannel and signs the path, then the JSON text, then the app key, with
 * SignUtil.hash lowercased, and posts through HttpUtil.request. Login and sign-in responses become
 * an SDKToken through parseToken; the other calls return the raw response text. No method throws.
 * On failure, the token calls return an empty SDKToken, the order and role calls a fixed message,
 * requestInit null and queryPayResult an empty string.
 */
package com.cyvatix.mergeSdk.merge.verify;

import android.text.TextUtils;

import com.cyvatix.mergeSdk.merge.OSUtils;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.utils.HttpUtil;
import com.cyvatix.mergeSdk.merge.utils.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyApi {

    /**
     * The caller's extension is sent as given. The URL path uses the login channel ids, while the
     * body carries the SDK channel ids.
     */
    public static SDKToken requestAuthToken(String extension) {
        SDKToken token;
        try {
            JSONObject authParams = new JSONObject();
            authParams.put("udid", SdkConfig.getInstance().getUdid());
            authParams.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            authParams.put("brand", SDKTools.getBrand());
            authParams.put("model", SDKTools.getModel());
            authParams.put("mobileVersion", SDKTools.getVersion());
            authParams.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            authParams.put("romType", OSUtils.getRomType());
            authParams.put("isRoot", SDKTools.isRoot());
            authParams.put("extension", extension);
            authParams.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            authParams.put("subChannelID", SdkConfig.getInstance().getSubChannelId());

            StringBuilder builder = new StringBuilder();
            String verifyPath = "uslogin/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getLoginChannelId() + "/" + SdkConfig.getInstance().getLoginSubChannelId();
            String url = "https://uslogin.sdk-service.example/" + verifyPath;
            // The signature covers exactly this serialized object, so any put made after this line
            // would not be covered by sign.
            builder.append(verifyPath).append(authParams).append(SdkConfig.getInstance().getAppKey());

            String sign = SignUtil.hash(builder.toString()).toLowerCase();
            // the login extension is left out of the log
            logWithout("authParams:", authParams, "extension");
            // An empty response becomes an empty SDKToken inside parseToken.
            token = parseToken(HttpUtil.request(url, authParams, sign));
        } catch (Exception e) {
            e.printStackTrace();
            token = new SDKToken();
        }
        return token;
    }

    /**
     * Unlike the login calls, this request adds the game version and an emulator flag (taken from
     * the light-sensor check), and it builds its path from the SDK channel ids.
     */
    public static String requestInit() {
        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("udid", SdkConfig.getInstance().getUdid());
            object.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            object.put("usGameVersion", SdkConfig.getInstance().getGameVersion());
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("isEmulator", SDKTools.notHasLightSensorManager(SdkConfig.getInstance().getContext()));
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            object.put("subChannelID", SdkConfig.getInstance().getSubChannelId());

            StringBuilder builder = new StringBuilder();
            String initPath = "usinit/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getSdkChannelId() + "/" + SdkConfig.getInstance().getSubChannelId();
            String url = "https://usinit.sdk-service.example/" + initPath;

            builder.append(initPath).append(object).append(SdkConfig.getInstance().getAppKey());
            String sign = SignUtil.hash(builder.toString()).toLowerCase();
            // The sign and the full parameter object are logged here, without removing any key.
            LogUtil.e("sign:" + sign);
            LogUtil.e("params:" + object);
            result = HttpUtil.request(url, object, sign);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, so callers have to check for null before using the
            // response.
            result = null;
        }
        return result;
    }

    /**
     * Copies every order field from orderParams and reads the session token from SdkConfig at call
     * time. The path uses the pay channel ids.
     */
    public static String requestPayOrder(OrderParams orderParams) {
        LogUtil.e("orderParams:" + orderParams);
        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("udid", SdkConfig.getInstance().getUdid());
            object.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            object.put("subChannelID", SdkConfig.getInstance().getSubChannelId());
            object.put("uid", orderParams.getUid());
            object.put("nums", orderParams.getNums());
            object.put("money", orderParams.getMoney());
            object.put("total", orderParams.getTotal());
            object.put("payLevel", orderParams.getPayLevel());
            object.put("gameOrder", orderParams.getGameOrder());
            object.put("productID", orderParams.getProductID());
            object.put("productName", orderParams.getProductName());
            object.put("roleID", orderParams.getRoleID());
            object.put("roleName", orderParams.getRoleName());
            object.put("roleLevel", orderParams.getRoleLevel());
            object.put("serverID", orderParams.getServerID());
            object.put("serverName", orderParams.getServerName());
            object.put("token", SdkConfig.getInstance().getToken());
            object.put("notifyUrl", orderParams.getNotifyUrl());
            object.put("extension", orderParams.getExtension());
            // Adds ysdkLoginData only when the SDK channel id equals the string "15" and the login
            // channel id equals the int 15. Both conditions must hold.
            if ("15".equals(SdkConfig.getInstance().getSdkChannelId()) && 15 == SdkConfig.getInstance().getLoginChannelId()) {
                object.put("ysdkLoginData", orderParams.getYsdkLoginData());
            }
            StringBuilder builder = new StringBuilder();
            String payPath = "uspay/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getPayChannelId() + "/" + SdkConfig.getInstance().getPaySubChannelId();
            String url = "https://uspay.sdk-service.example/" + payPath;
            builder.append(payPath).append(object).append(SdkConfig.getInstance().getAppKey());
            result = HttpUtil.request(url, object, SignUtil.hash(builder.toString()).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns a fixed message string rather than null. A caller therefore cannot
            // tell it apart from a response body by a null check.
            result = "下单失败..";
        }
        return result;
    }

    public static String submitRoleInfo(UserExtraData userExtraData) {
        // Overwrites the caller's userExtraData userID with the one in SdkConfig before anything
        // is read, so the caller's object is changed as a side effect.
        userExtraData.setUserID(SdkConfig.getInstance().getUserId());
        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("udid", SdkConfig.getInstance().getUdid());
            object.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            object.put("subChannelID", SdkConfig.getInstance().getSubChannelId());
            object.put("token", SdkConfig.getInstance().getToken());
            object.put("dataType", userExtraData.getDataType());
            object.put("userID", userExtraData.getUserID());
            object.put("payLevel", userExtraData.getPayLevel());
            object.put("roleID", userExtraData.getRoleID());
            object.put("roleName", userExtraData.getRoleName());
            object.put("roleLevel", userExtraData.getRoleLevel());
            object.put("roleCreateTime", userExtraData.getRoleCTime());
            object.put("serverID", userExtraData.getServerID());
            object.put("serverName", userExtraData.getServerName());
            StringBuilder builder = new StringBuilder();
            String rolePath;
            // In SDK-channel mode the role path uses the SDK channel ids; otherwise it uses the
            // login channel ids.
            if (SdkConfig.getInstance().isSdkChannelMode()) {
                rolePath = "usrole/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getSdkChannelId() + "/" + SdkConfig.getInstance().getSubChannelId();
            } else {
                rolePath = "usrole/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getLoginChannelId() + "/" + SdkConfig.getInstance().getLoginSubChannelId();
            }
            String url = "https://usrole.sdk-service.example/" + rolePath;
            builder.append(rolePath).append(object).append(SdkConfig.getInstance().getAppKey());
            String sign = SignUtil.hash(builder.toString()).toLowerCase();
            // the session token is left out of the log
            logWithout("submitParams:", object, "token");
            result = HttpUtil.request(url, object, sign);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns a fixed message string rather than null.
            result = "提交角色信息失败!!";
        }
        return result;
    }

    public static String queryPayResult(String orderID, int payState) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder();

            JSONObject notifyParams = new JSONObject();
            // payState is only sent in this branch, when the SDK channel id is "15" and the pay
            // channel id is 15; otherwise it is ignored.
            if ("15".equals(SdkConfig.getInstance().getSdkChannelId()) && 15 == SdkConfig.getInstance().getPayChannelId()) {
                JSONObject extension = new JSONObject();
                extension.put("payState", payState);
                extension.put("ysdkLoginData", SdkConfig.getInstance().getYsdkLoginData());
                // The nested object is stored as a string, so it is sent and signed as escaped
                // JSON text inside the outer object, not as a nested object.
                notifyParams.put("extension", extension.toString());
            } else {
                // Every other channel still sends the extension key, with an empty string as its
                // value.
                notifyParams.put("extension", "");
            }
            notifyParams.put("udid", SdkConfig.getInstance().getUdid());
            notifyParams.put("brand", SDKTools.getBrand());
            notifyParams.put("model", SDKTools.getModel());
            notifyParams.put("mobileVersion", SDKTools.getVersion());
            notifyParams.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            notifyParams.put("romType", OSUtils.getRomType());
            notifyParams.put("isRoot", SDKTools.isRoot());
            notifyParams.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            notifyParams.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            notifyParams.put("subChannelID", SdkConfig.getInstance().getSubChannelId());
            notifyParams.put("orderID", orderID);
            // The path uses the check-pay channel ids, which differ from the pay ids used to
            // create the order.
            String checkPayPath = "uscheckpay/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getCheckPayChannelId() + "/" + SdkConfig.getInstance().getCheckPaySubChannelId();
            String url = "https://uscheckpay.sdk-service.example/" + checkPayPath;
            builder.append(checkPayPath).append(notifyParams).append(SdkConfig.getInstance().getAppKey());
            String sign = SignUtil.hash(builder.toString()).toLowerCase();
            // the extension, which can carry the login extension, is left out of the log
            logWithout("payNotifyParams:", notifyParams, "extension");
            result = HttpUtil.request(url, notifyParams, sign);
        } catch (Exception e) {
            // On failure the initial empty string is returned, not null.
            e.printStackTrace();
        }
        return result;
    }

    public static SDKToken requestSignIn(String userInfo) {
        SDKToken token;
        try {
            // userInfo must be a JSON object with string keys user and pwd. Malformed text or a
            // missing key throws here or below and ends in an empty SDKToken.
            JSONObject userJson = new JSONObject(userInfo);
            JSONObject authParams = new JSONObject();
            authParams.put("udid", SdkConfig.getInstance().getUdid());
            authParams.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            authParams.put("brand", SDKTools.getBrand());
            authParams.put("model", SDKTools.getModel());
            authParams.put("mobileVersion", SDKTools.getVersion());
            authParams.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            authParams.put("romType", OSUtils.getRomType());
            authParams.put("isRoot", SDKTools.isRoot());
            authParams.put("user", userJson.getString("user"));
            authParams.put("pwd", userJson.getString("pwd"));
            authParams.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            authParams.put("subChannelID", SdkConfig.getInstance().getSubChannelId());

            StringBuilder builder = new StringBuilder();
            String verifyPath = "ussignin/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getLoginChannelId() + "/" + SdkConfig.getInstance().getLoginSubChannelId();
            String url = "https://ussignin.sdk-service.example/" + verifyPath;
            builder.append(verifyPath).append(authParams).append(SdkConfig.getInstance().getAppKey());

            String sign = SignUtil.hash(builder.toString()).toLowerCase();
            // the password is left out of the log
            logWithout("authParams:", authParams, "pwd");
            // parseToken turns an empty or unparsable response into an empty SDKToken.
            token = parseToken(HttpUtil.request(url, authParams, sign));
        } catch (Exception e) {
            e.printStackTrace();
            token = new SDKToken();
        }
        return token;
    }

    /**
     * Unlike requestPayOrder, this sends the merged order as a single orderInfo value instead of
     * the separate order fields, under the usorder path with the pay channel ids.
     */
    public static String requestGameOrder(OrderParams orderParams) {
        LogUtil.e("orderParams:" + orderParams);
        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("udid", SdkConfig.getInstance().getUdid());
            object.put("usSdkVersion", SdkConfig.getInstance().getSdkVersion());
            object.put("brand", SDKTools.getBrand());
            object.put("model", SDKTools.getModel());
            object.put("mobileVersion", SDKTools.getVersion());
            object.put("isWifi", SDKTools.isWifi(SdkConfig.getInstance().getContext()));
            object.put("romType", OSUtils.getRomType());
            object.put("isRoot", SDKTools.isRoot());
            object.put("sdkChannelID", SdkConfig.getInstance().getSdkChannelId());
            object.put("subChannelID", SdkConfig.getInstance().getSubChannelId());
            object.put("token", SdkConfig.getInstance().getToken());
            object.put("orderInfo", orderParams.getMergeOrder());
            if ("15".equals(SdkConfig.getInstance().getSdkChannelId()) && 15 == SdkConfig.getInstance().getLoginChannelId()) {
                object.put("ysdkLoginData", orderParams.getYsdkLoginData());
            }

            StringBuilder builder = new StringBuilder();
            String orderPath = "usorder/" + SdkConfig.getInstance().getAppId() + "/" + SdkConfig.getInstance().getPayChannelId() + "/" + SdkConfig.getInstance().getPaySubChannelId();
            String url = "https://usorder.sdk-service.example/" + orderPath;
            LogUtil.d("url:::"+url);
            builder.append(orderPath).append(object).append(SdkConfig.getInstance().getAppKey());

            String sign = SignUtil.hash(builder.toString()).toLowerCase();

            result = HttpUtil.request(url, object, sign);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns the same fixed message as requestPayOrder.
            result = "下单失败..";
        }
        return result;
    }

    /**
     * Logs a copy of the params without the one key that must not reach the log.
     */
    private static void logWithout(String label, JSONObject params, String key) throws JSONException {
        // Copies the object by round-tripping it through its text, so removing the key never
        // changes the object that was signed and is being sent.
        JSONObject logParams = new JSONObject(params.toString());
        // Removes only this one top-level key; any other field, including nested ones, is still
        // logged.
        logParams.remove(key);
        LogUtil.e(label + logParams);
    }

    /**
     * A response is a success only when its code is exactly 1. A missing code defaults to 0 and is
     * treated as a failure, which yields an SDKToken carrying msg or its default message.
     */
    private static SDKToken parseToken(String jsonToken) {
        SDKToken sdkToken;
        if (TextUtils.isEmpty(jsonToken)) {
            sdkToken = new SDKToken();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonToken);
                int code = jsonObject.optInt("code", 0);
                if (code != 1) {
                    String msg = jsonObject.optString("msg", "验证异常");
                    sdkToken = new SDKToken(msg);
                    LogUtil.e("auth failed. state = " + code + "; msg = " + msg);
                } else {
                    // Reads the user fields from the data object with defaults: "0" for both ids,
                    // empty strings for the names, token and extension, and 0 for isReg and
                    // isNextDayLogin.
                    JSONObject tokenJson = jsonObject.optJSONObject("data");
                    sdkToken = new SDKToken(tokenJson.optString("userID", "0"),
                            tokenJson.optString("sdkUserID", "0"),
                            tokenJson.optString("username", ""),
                            tokenJson.optString("sdkUserName", ""),
                            tokenJson.optString("token", ""),
                            tokenJson.optInt("isReg", 0),
                            tokenJson.optInt("isNextDayLogin", 0),
                            tokenJson.optString("extension", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that is not valid JSON gives the same empty SDKToken as an empty
                // response.
                sdkToken = new SDKToken();
            }
        }
        return sdkToken;
    }

}
