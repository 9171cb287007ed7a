package com.cyvatix.sdk;

import com.cyvatix.sdk.inner.base.LoginResult;

/**
 * What the channel SDK reports back to the game.
 */
public interface CyvaTixChannelListener {
	void onInit();

	void onLoginResult(LoginResult loginResult);

	void onLogout();

	void onResult(int code, String msg);

	void onIDVerification();

	/**
	 * Receives the whole pay response as text, on the thread that called wdPay.
	 */
	void onPayResult(String msg);

	void onEnterGameResult();
}
