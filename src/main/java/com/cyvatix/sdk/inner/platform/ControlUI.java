/*
 * Opens the SDK's screens as dialogs and keeps every dialog it shows in a list, so each showLogin
 * first dismisses the earlier ones. showLogin picks the screen: the auto-login dialog when an
 * account is stored and the phone login otherwise, a bind-mobile notice, or a web page. Web pages
 * load gateway URLs in a full-screen WebView. showLogin clears the static handler before it builds
 * the new screen, so only a screen created after that can leave a handler set.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.net.BaseService;
import com.cyvatix.sdk.inner.ui.SdkState;
import com.cyvatix.sdk.inner.ui.dialog.PhoneLoginDialog;
import com.cyvatix.sdk.inner.ui.login.AutoLoginDialog;
import com.cyvatix.sdk.inner.utils.RequestSigner;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the SDK's screens and keeps track of them; the handler belongs to the login screen shown
 * last.
 */
public class ControlUI {
	public enum LOGIN_TYPE {
		LOGIN, REG_PHONE, TIP, FORGET
	}

	public enum WEB_TYPE {
		ID_VERIFICATION
	}

	private static ControlUI instance;
	private static Handler handler;
	private final List<Dialog> dialogs = new ArrayList<Dialog>();

	public static ControlUI getInstance() {
		if (instance == null) {
			instance = new ControlUI();
		}
		return instance;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public static Handler getHandler() {
		return handler;
	}

	public void showLogin(Context context, LOGIN_TYPE type) {
		dismissDialogs();
		handler = null;
		final AppConfig config = SdkManager.getInstance().getConfig();
		switch (type) {
		case LOGIN:
			// loadAccounts refills config.accounts from storage with at most one entry, so the
			// last entry is the stored account.
			RequestSigner.loadAccounts(context, config.accounts);
			if (!config.accounts.isEmpty()) {
				AppConfig.Account account = config.accounts.get(config.accounts.size() - 1);
				show(new AutoLoginDialog(context, account.mobile, account.token));
			} else {
				show(new PhoneLoginDialog(context));
			}
			break;
		case REG_PHONE:
			show(new PhoneLoginDialog(context));
			break;
		case TIP:
			show(new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("您的账号尚未绑定手机号，为了账号安全，请尽快绑定。")
					.setCancelable(false)
					.setPositiveButton("进入游戏", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing the notice's button reports config.loginResult as a
							// success, so that result must be set before TIP is shown.
							SdkManager.getInstance().onLoginSuccess(config.loginResult);
						}
					}).create());
			break;
		case FORGET:
			// Uri.encode escapes the number; an empty registeredPhone gives an empty mobile value.
			showUrl(context, BaseService.GATEWAY + "/password?mobile=" + Uri.encode(SdkState.registeredPhone));
			break;
		}
	}

	public void showWeb(Context context, WEB_TYPE type) {
		AppConfig config = SdkManager.getInstance().getConfig();
		showUrl(context, BaseService.GATEWAY + "/realname?uid=" + Uri.encode(config.uid) + "&sid=" + Uri.encode(config.sessionId));
	}

	private void showUrl(Context context, String url) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		WebView web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		dialog.setContentView(web);
		show(dialog);
	}

	/**
	 * Package-private so that SdkManager can add its verification dialog to the tracked list.
	 */
	void show(Dialog dialog) {
		dialogs.add(dialog);
		dialog.show();
	}

	/**
	 * Dialogs that are already closed are skipped, and the list is cleared so no dialog is
	 * dismissed twice.
	 */
	public void dismissDialogs() {
		for (Dialog dialog : dialogs) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialogs.clear();
	}
}
