package com.cyvatix.sdk.inner.platform;

import android.content.Context;

import com.cyvatix.sdk.CyvaTixChannelListener;
import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.net.SdkApi;
import com.cyvatix.sdk.inner.ui.dialog.IdVerificationDialog;

/**
 * Holds the channel SDK's config, API and listener, and reports login outcomes.
 */
public class SdkManager {
	/**
	 * Created lazily without a lock, like ControlUI.
	 */
	private static SdkManager instance;
	private final AppConfig config = new AppConfig();
	private final SdkApi api = new SdkApi();
	private Context context;
	private CyvaTixChannelListener listener;

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * Must run before any login outcome is reported; context and listener stay null until then.
	 */
	public void init(Context context, CyvaTixChannelListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public AppConfig getConfig() {
		return config;
	}

	public Context getContext() {
		return context;
	}

	public SdkApi getApi() {
		return api;
	}

	/**
	 * A user the real-name switch covers who has no real name is sent to verify first.
	 */
	public void onLoginSuccess(LoginResult result) {
		if (result.isTrueNameSwitch() && !result.isTrueName()) {
			// The verification screen opens and the listener is told, yet the login result is
			// still reported right after.
			ControlUI.getInstance().show(new IdVerificationDialog(context));
			listener.onIDVerification();
		}
		listener.onLoginResult(result);
	}

	public void onLoginFailed(int code, String msg) {
		listener.onResult(code, msg);
	}
}
