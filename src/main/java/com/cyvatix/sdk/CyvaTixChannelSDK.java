/*
 * A singleton channel front end that keeps the listener and context and works on the shared
 * AppConfig held by SdkManager. wdSetListener has to come before wdInital, which passes the
 * listener to SdkManager, stores the app id, key and Android id in the config, and then calls
 * onInit. Logout clears the config's session fields. Pay and role submission build a JSON payload
 * that starts with the stored uid and session id, call the SdkManager API synchronously and report
 * through the listener.
 */
package com.cyvatix.sdk;

import android.content.Context;
import android.provider.Settings;

import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.pay.inner.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel SDK's entry: init, login, logout, pay and role data.
 */
public class CyvaTixChannelSDK {
	private static CyvaTixChannelSDK instance;
	/**
	 * Must be set before wdInital, wdLogout, wdPay or wdSubExtraData, because each of them calls
	 * it directly.
	 */
	private CyvaTixChannelListener listener;
	/**
	 * Only wdInital sets this, and wdLogin shows the login UI with it, so init has to come first.
	 */
	private Context context;

	public static CyvaTixChannelSDK getInstance() {
		if (instance == null) {
			instance = new CyvaTixChannelSDK();
		}
		return instance;
	}

	public void wdSetListener(CyvaTixChannelListener listener) {
		this.listener = listener;
	}

	public void wdInital(Context context, String appId, String cpLoginKey) {
		this.context = context;
		SdkManager.getInstance().init(context, listener);
		AppConfig config = SdkManager.getInstance().getConfig();
		config.appId = appId;
		config.appKey = cpLoginKey;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null Android id is stored as empty.
		config.androidId = androidId == null ? "" : androidId;
		// onInit fires only after the config holds the id, key and Android id.
		listener.onInit();
	}

	public void wdLogin() {
		ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.LOGIN);
	}

	public void wdLogout() {
		AppConfig config = SdkManager.getInstance().getConfig();
		// Clears the session locally only. No server call is made before onLogout fires.
		config.sessionId = "";
		config.uid = "";
		config.nickName = "";
		config.loginResult = null;
		config.currentAccount = null;
		listener.onLogout();
	}

	public void wdPay(String amount, String serverId, String currentRoleId, String roleName, String roleId,
			String roleScene, String partnerId, String productId, String receiptNo, String extension) {
		try {
			// session() starts the payload with uid and sid, so it carries whatever session the
			// config holds at that moment.
			JSONObject data = session();
			data.put("amount", amount);
			data.put("serverId", serverId);
			data.put("currentRoleId", currentRoleId);
			data.put("roleName", roleName);
			data.put("roleId", roleId);
			data.put("roleScene", roleScene);
			data.put("partnerId", partnerId);
			data.put("productId", productId);
			data.put("receiptNo", receiptNo);
			data.put("extension", extension);
			// The API's answer is turned to text and handed to onPayResult. A JSONException while
			// building the payload is only logged, and the listener hears nothing.
			listener.onPayResult(SdkManager.getInstance().getApi().call("sdk.pay.order", data).toString());
		} catch (JSONException e) {
			Logger.log("pay:" + e);
		}
	}

	public void wdSubExtraData(String dataType, String currentRoleId, String currentRoleName, String roleId,
			String roleName, String roleLevelStage, String partnerId, String money) {
		try {
			JSONObject data = session();
			data.put("dataType", dataType);
			data.put("currentRoleId", currentRoleId);
			data.put("currentRoleName", currentRoleName);
			data.put("roleId", roleId);
			data.put("roleName", roleName);
			data.put("roleLevelStage", roleLevelStage);
			data.put("partnerId", partnerId);
			data.put("money", money);
			Logger.log("role:" + SdkManager.getInstance().getApi().call("sdk.role.submit", data));
			// onEnterGameResult fires whatever the call answered, and that answer is only logged.
			listener.onEnterGameResult();
		} catch (JSONException e) {
			Logger.log("role:" + e);
		}
	}

	/**
	 * The shared start of every request payload. The JSONException from put is declared rather
	 * than handled here.
	 */
	private JSONObject session() throws JSONException {
		AppConfig config = SdkManager.getInstance().getConfig();
		JSONObject data = new JSONObject();
		data.put("uid", config.uid);
		data.put("sid", config.sessionId);
		return data;
	}

	public void onActivityDestroy() {
		// Only closes the SDK's dialogs, while resume and pause merely log.
		ControlUI.getInstance().dismissDialogs();
	}

	public void onActivityResume() {
		Logger.log("onActivityResume");
	}

	public void onActivityPause() {
		Logger.log("onActivityPause");
	}
}
