package com.cyvatix.sdk.inner.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway answer: state holds code and msg, data the payload.
 */
public class ApiResponse {
	public JSONObject state;
	public JSONObject data;

	/**
	 * The answer as JSON text, as the merge server reads a login extension.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			json.put("data", data);
		} catch (JSONException e) {
			// A null state or data removes that key, so an answer that could not be read prints as
			// {}.
			e.printStackTrace();
		}
		return json.toString();
	}
}
