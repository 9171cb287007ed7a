/*
 * Sends one signed "sdk.realName.timing" request for a username to the gateway, using the app id,
 * key and android id from the SDK config, and returns the reply's state and data objects.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.pay.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.net.BaseService;
import com.cyvatix.sdk.pay.inner.http.HttpPoster;
import com.cyvatix.sdk.inner.utils.RequestSigner;
import com.cyvatix.sdk.inner.platform.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameService extends BaseService{

	public ApiResponse submitRealName(String username){
		ApiResponse ret = new ApiResponse();
		AppConfig config = SdkManager.getInstance().getConfig();
		final String appId = config.appId;
		final String appKey = config.appKey;
		final String androidId = config.androidId;
		
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("username", username);
			// The signature covers the same service name, app id and payload sent in params below,
			// while the key itself is never sent.
			String sign = RequestSigner.sign("sdk.realName.timing", appId, appKey, jsonData);
			Logger.log("sign:" + sign);

			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "sdk.realName.timing");
			params.put("appid", appId);
			params.put("androidId", androidId);
			params.put("sdkVersion", SDK_VERSION);
			params.put("data", jsonData.toString());
			params.put("sign", sign);
			String response = HttpPoster.getInstance().post(GATEWAY, params);
			JSONObject jsonResponse = new JSONObject(response);
			// optJSONObject gives null when a field is missing or is not an object.
			ret.state = jsonResponse.optJSONObject("state");
			ret.data = jsonResponse.optJSONObject("data");
			
			Logger.log("realname:" + jsonResponse.toString());
		} catch (Exception  e) {
			// Network, signing or JSON failures are only printed, so the caller may get an
			// ApiResponse with state and data unset.
			e.printStackTrace();
		}
		
		return ret;
	}

}
