/*
 * Builds and sends one gateway request for each service call. The form carries the service name,
 * app id, device id, SDK version, the data as JSON text, and an MD5 sign from RequestSigner, and
 * it is posted to GATEWAY through HttpPoster. The answer's state and data objects are copied into
 * an ApiResponse. Any exception, including a body that is not JSON, is logged with the service
 * name and leaves both fields null.
 */
package com.cyvatix.sdk.inner.net;

import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.utils.RequestSigner;
import com.cyvatix.sdk.pay.inner.http.HttpPoster;
import com.cyvatix.sdk.pay.inner.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The channel gateway's services, each a signed form POST.
 */
public class BaseService {
	public static final String GATEWAY = "https://gateway.example";
	protected static final String SDK_VERSION = "V1.2.7.105";

	/**
	 * Sends one signed service call; state and data stay null when no answer could be read.
	 */
	public ApiResponse call(String service, JSONObject data) {
		ApiResponse ret = new ApiResponse();
		AppConfig config = SdkManager.getInstance().getConfig();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", service);
			params.put("appid", config.appId);
			params.put("androidId", config.androidId);
			params.put("sdkVersion", SDK_VERSION);
			params.put("data", data.toString());
			params.put("sign", RequestSigner.sign(service, config.appId, config.appKey, data));
			JSONObject response = new JSONObject(HttpPoster.getInstance().post(GATEWAY, params));
			// optJSONObject gives null when the key is missing or is not an object, so callers
			// must null-check state and data.
			ret.state = response.optJSONObject("state");
			ret.data = response.optJSONObject("data");
		} catch (Exception e) {
			Logger.log(service + ":" + e);
		}
		return ret;
	}
}
