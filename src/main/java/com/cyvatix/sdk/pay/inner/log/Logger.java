/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.cyvatix.sdk.pay.inner.log;

import android.util.Log;

public class Logger {
	private static final String TAG = "ChannelSDK";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
