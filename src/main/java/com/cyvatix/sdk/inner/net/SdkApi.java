/*
 * Wraps the gateway's three login services: sending an SMS code, logging in with phone and code,
 * and logging in with a password or stored token. Each method builds its data object through json
 * and put and passes it to BaseService.call with its service name.
 */
package com.cyvatix.sdk.inner.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login services of the gateway.
 */
public class SdkApi extends BaseService {

	public ApiResponse sendAuthCode(String mobile) {
		return call("sdk.sms.send", json("mobile", mobile));
	}

	public ApiResponse phoneLogin(String userName, String mobile, String authCode) {
		JSONObject data = json("user_name", userName);
		put(data, "mobile", mobile);
		put(data, "code", authCode);
		return call("sdk.login.phone", data);
	}

	/**
	 * The password may be the account's password or the token of an earlier login.
	 */
	public ApiResponse login(String userName, String mobile, String password) {
		JSONObject data = json("user_name", userName);
		put(data, "mobile", mobile);
		put(data, "password", password);
		return call("sdk.login.token", data);
	}

	private static JSONObject json(String key, String value) {
		return put(new JSONObject(), key, value);
	}

	/**
	 * If put throws, the stack trace is printed and the same object is returned without that key.
	 */
	private static JSONObject put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
