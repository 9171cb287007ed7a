/*
 * The default IUser implementation. It hands most account and lifecycle calls straight to the
 * ChannelBridge singleton and emulates the rest: custom login is plain login, switching account is
 * logout followed by login, and gift codes are refused with code -1. The anti-addiction query
 * reads the channel's logged-in user from SdkManager, asks the real-name service on a new thread
 * and reports through absImpl.onResult. Permission results, configuration changes, saved state and
 * onStart are not passed on.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.absImpl;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.service.RealNameService;

/**
 * The user plugin used when none is registered: every call goes to the channel through
 * ChannelBridge.
 */
public class ChannelUser implements IUser {
	private Activity activity;
	private ChannelBridge channel = ChannelBridge.getInstance();

	public ChannelUser(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void init(Activity activity) {
		channel.init(activity);
	}

	@Override
	public void onCreate(Activity activity) {
		channel.onCreate(activity);
	}

	@Override
	public void login() {
		channel.login();
	}

	@Override
	public void loginCustom(String key) {
		// The key is ignored, so a custom login is just the channel's ordinary login.
		login();
	}

	@Override
	public void switchLogin() {
		// Logout is issued before login, so the new login follows the old session's end.
		logout();
		login();
	}

	@Override
	public void logout() {
		channel.logout();
	}

	@Override
	public void submitExtraData(UserExtraData param) {
		channel.submitExtraData(param);
	}

	@Override
	public void postGiftCode(String key) {
		// The channel gets no gift code request at all. The caller receives code -1 and a fixed
		// message through absImpl instead.
		absImpl.getInstance().onResult(-1, "当前渠道不支持礼包码");
	}

	/**
	 * Asks the channel's real-name service about the logged-in user off the UI thread, and reports
	 * the answer's code and data.
	 */
	@Override
	public void queryAntiAddiction() {
		final LoginResult user = SdkManager.getInstance().getConfig().loginResult;
		// With no logged-in channel user the query stops here and reports -1 with a not-logged-in
		// message.
		if (user == null) {
			absImpl.getInstance().onResult(-1, "未登录");
			return;
		}
		// The service call runs on a new thread, so onResult is reported from that thread rather
		// than the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResponse resp = new RealNameService().submitRealName(user.getUsername());
				// A missing state object, or one without a code field, reports -1. The response
				// data is passed on through String.valueOf.
				int code = resp.state == null ? -1 : resp.state.optInt("code", -1);
				absImpl.getInstance().onResult(code, String.valueOf(resp.data));
			}
		}).start();
	}

	@Override
	public void exit() {
		channel.exit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		channel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onNewIntent(Intent intent) {
		channel.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
		// From here on, lifecycle callbacks reach the channel without the activity argument.
		channel.onRestart();
	}

	@Override
	public void onResume(Activity activity) {
		channel.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		channel.onPause();
	}

	@Override
	public void onStop(Activity activity) {
		channel.onStop();
	}

	@Override
	public void onDestroy(Activity activity) {
		channel.onDestroy();
	}
}
