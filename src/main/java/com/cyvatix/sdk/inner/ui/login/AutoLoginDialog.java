/*
 * Shows a spinning loading dialog that logs in with a saved phone and password three seconds after
 * the spinner starts, unless the user has tapped the switch-account view first. The LoginTask
 * thread runs the request. On success it fills the shared AppConfig, stores the token and mobile,
 * caches the first notice and picks the current account, then posts a status code through
 * ControlUI.getHandler(). onCreate passes this dialog's handler to ControlUI. The handler turns
 * code 1 into a phone-binding prompt or a finished login, code 3 into the phone login screen, and
 * any other code into that screen plus a failure report. errorMessage and the other result fields
 * are written on the worker thread and read by the handler.
 */
package com.cyvatix.sdk.inner.ui.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.utils.RequestSigner;
import com.cyvatix.sdk.inner.utils.db.NoticeCache;
import com.cyvatix.sdk.inner.utils.db.NoticeRecord;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.ui.uiUtils;

import org.json.JSONObject;

/**
 * 自动登录
 */
public class AutoLoginDialog extends Dialog {

	private Context context;
	private ImageView loadingImage;
	private TextView loadingText;
	private ImageView switchAccountView;

	/**
	 * 0 until the switch-account view is tapped, then 1; the delayed login checks it and does not
	 * start once it is 1.
	 */
	private int switchState = 0;
	/**
	 * Set by LoginTask to the server's msg on a non-1 code, or to a fixed text on an exception;
	 * the handler passes it to onLoginFailed.
	 */
	private String errorMessage = "";

	private String password;
	private String mobile;
	
	private final int maxAttempts = 3;
	
	private String userName = "";
	private String trueNameType = "";//实名认证类型
	private boolean hasTrueName = false; //是否已实名
	private boolean isAdult = false; // 是否成年
	private long startTime; // 启动时间
	
	public AutoLoginDialog(Context context, String mobile, String password) {
		super(context);
		this.context = context;
		this.password = password;
		this.mobile = mobile;

		// requestFeature has to run before setContentView in onCreate, which is why it sits in the
		// constructor; calling it after content is set throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();// 启动时的系统时间
		setContentView(uiUtils.getResourceId("com_6kwsdk_ui_loading_phone", "layout"));

		loadingImage = findViewById(uiUtils.getResourceId("loading", "id"));
		loadingText = findViewById(uiUtils.getResourceId("text_loading", "id"));
		switchAccountView = findViewById(uiUtils.getResourceId("switchAcc", "id"));

		// Pivots at half the view's width and height, so the image spins in place, one full turn
		// every 3000 ms, repeating forever.
		RotateAnimation animation = new RotateAnimation(0, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(3000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(animation);

		// The listener is attached after startAnimation, but onAnimationStart only fires once the
		// animation first draws, so it still runs and starts the countdown.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				loadingText.setText("自动登录中…");
				// The Handler is bound to the calling thread's looper, here the UI thread. The
				// 3000 ms delay gives the user time to tap switch-account before any request is
				// made.
				new Handler().postDelayed(new Runnable() { 
					@Override
					public void run() {
						if (switchState != 1) {
							new LoginTask(context, mobile, password).start();
						}
					}
				}, 3000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		switchAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts 3 before setting the flag. If the login thread is already running, it is
				// not stopped and will still post its own status later.
				handler.sendEmptyMessage(3);
				switchState = 1;
			}
		});

		ControlUI.getInstance().setHandler(handler);
	}

	public class LoginTask extends Thread {

		private String phone;
		private String password;
		private Context context;

		public LoginTask(Context context, String phone, String password) {
			this.phone = phone;
			this.password = password;
			this.context = context;
		}

		@Override
		public void run() {
			// status is 0 if the request or parsing throws, so the handler treats any exception the
			// same as a non-1 server code and reports failure.
			int status = 0; // save message.what to return
			try {
				// The phone value is passed as both of the first two arguments.
				ApiResponse resp = SdkManager.getInstance().getApi().login(phone, phone, password);
				status = resp.state.getInt("code");
				String msg = resp.state.getString("msg");
				if (status == 1) {
					AppConfig conf = SdkManager.getInstance().getConfig();
					conf.sessionId = resp.data.getString("sid");
					conf.uid = resp.data.getString("uid");
					conf.nickName = resp.data.getString("nick_name");

					String isBindMobile = resp.data.getString("isBindMobile");
					// Only the exact string "0" means not bound; any other value, including an
					// empty string, counts as bound.
					conf.isBindMobile = !TextUtils.equals(isBindMobile, "0");
					
					LoginResult lr = new LoginResult();
					lr.setUuid(resp.data.getString("uid"));
					lr.setNickname(resp.data.getString("nick_name"));
					lr.setUsername(resp.data.getString("user_name"));
					userName = resp.data.getString("user_name");
					lr.setSessionId(resp.data.getString("sid"));
					lr.setTrueNameType(resp.data.getString("trueNameType"));
					trueNameType = resp.data.getString("trueNameType");
					String token = resp.data.getString("token");
					RequestSigner.putString(context,"token",token); 
					RequestSigner.putString(context,"mobile", mobile);
					// 是否已实名
					hasTrueName = !TextUtils.isEmpty(resp.data.getString("trueName"));
					lr.setTrueName(hasTrueName);
					// The switch is on unless the server sends exactly "0".
					lr.setTrueNameSwitch(!"0".equals(resp.data.getString("trueNameSwitch")));
					lr.setOldUser(resp.data.getInt("isOldUser") != 0);
					isAdult = resp.data.getInt("adult") != 0;
					lr.setAdult(isAdult);
					lr.setExtension(resp.toString());
					conf.loginResult = lr;

					//处理公告
					try {
						// Only the notice under key "0" is read. An id already in the cache
						// changes nothing. A new id clears the cache and then inserts this one
						// record. Errors here are caught locally, so a bad notice never turns the
						// login into a failure.
						if (resp.data.optJSONObject("noticeHtml") != null
						&& resp.data.optJSONObject("noticeHtml").optJSONObject("0") != null){
							JSONObject obj = resp.data.optJSONObject("noticeHtml").optJSONObject("0");
							String sContent = obj.getString("sContent");
							String sId = obj.getString("sId");
							noticeDb = NoticeCache.getInstance(context);
							noticeDb.open();
							NoticeRecord record = noticeDb.find(sId);
							if (record == null) {
								record = new NoticeRecord();
								record.setId(sId);
								record.setContent(sContent);
								noticeDb.clear();
								noticeDb.insert(record);
							}
							noticeDb.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					RequestSigner.loadAccounts(context, conf.accounts);
					// The last loaded account becomes current; with 3 accounts it is index 2. An
					// empty list leaves currentAccount unchanged.
					if(!conf.accounts.isEmpty()){ //重设当前使用账号数据
						 conf.currentAccount = conf.accounts.get(conf.accounts.size()-1);
					}
				} else {
					errorMessage = msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 0;
				errorMessage = "登录异常";
			}
			// With no handler registered, the result is dropped and neither success nor failure is
			// reported.
			if (ControlUI.getHandler() != null) {
				ControlUI.getHandler().sendEmptyMessage(status);
			}
		}
	}

    protected NoticeCache noticeDb; //游戏公告数据库
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
			// Every message first closes the open dialogs, including this one.
			ControlUI.getInstance().dismissDialogs();
			AppConfig conf = SdkManager.getInstance().getConfig();
			if (msg.what == 1) {// 自动登录成功
				// && binds tighter than ||. The binding prompt shows when there is no current
				// account, or when the phone is unbound and the account's tip flag is set; a bound
				// phone with an account skips it.
				if (conf.currentAccount == null || !conf.isBindMobile && conf.currentAccount.isTip()) { //弹设置手机对话框
					ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.TIP);
				} else {
					NoticeCache.getInstance(context).showNotice();
					SdkManager.getInstance().onLoginSuccess(SdkManager.getInstance().getConfig().loginResult);
				}
				// The login type is stored even when the binding prompt is shown instead of
				// finishing the login.
				RequestSigner.putString(context,"loginType", "phone");  // 记录登录方式为手机
			} else if (msg.what == 3) {
				ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.REG_PHONE);
			} else {// 自动登录失败
				ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.REG_PHONE);
				SdkManager.getInstance().onLoginFailed(-2, errorMessage);
			}
		}
	};
}
