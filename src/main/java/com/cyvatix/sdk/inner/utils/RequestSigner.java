package com.cyvatix.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvatix.sdk.inner.base.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;

/**
 * Signs gateway calls and keeps the SDK's stored values.
 */
public class RequestSigner {
	private static final String PREFS = "cyvatix_channel_sdk";

	/**
	 * MD5 hex of service + appId + data text + appKey; the gateway checks the same.
	 */
	public static String sign(String service, String appId, String appKey, JSONObject data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((service + appId + data + appKey).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte non-negative so it prints as exactly two hex digits, 32
				// in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so a call on the UI thread waits for the disk.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Refills the list from storage: the saved mobile and token make one account.
	 */
	public static void loadAccounts(Context context, List<AppConfig.Account> accounts) {
		// Cleared first, so the list ends empty when either value is missing; it never holds more
		// than one account.
		accounts.clear();
		String mobile = prefs(context).getString("mobile", "");
		String token = prefs(context).getString("token", "");
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(token)) {
			accounts.add(new AppConfig.Account(mobile, token));
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
