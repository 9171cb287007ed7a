/*
 * Runs login by phone number and SMS auth code. The auth-code button validates the number, sends a
 * code and starts a two-minute countdown measured from SdkState.authCodeTime, so a countdown
 * survives reopening the dialog. Login runs the API call on a worker thread and copies the
 * response into AppConfig, a LoginResult and the notice cache. It then posts MSG_LOGIN_SUCCESS or
 * MSG_LOGIN_FAILED to the handler, which updates the UI on the dialog's thread. onCreate wires the
 * listeners and resumes any running countdown. Dismissing the dialog stops the timer, closes the
 * loading dialog and clears SdkState.registeredPhone.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvatix.sdk.inner.base.AppConfig;
import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.utils.RequestSigner;
import com.cyvatix.sdk.inner.utils.db.NoticeCache;
import com.cyvatix.sdk.inner.utils.db.NoticeRecord;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkManager;
import com.cyvatix.sdk.inner.ui.SdkState;
import com.cyvatix.sdk.inner.ui.login.LoadingDialog;
import com.cyvatix.sdk.inner.ui.uiUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PhoneLoginDialog extends LoginDialog implements View.OnClickListener {

	/**
	 * Assigned only when a login response carries a notice.
	 */
	protected NoticeCache noticeDb;
	private EditText phoneInput;

	private EditText authCodeInput;
	private Button authCodeButton;
	private Button loginButton;
	/**
	 * Created by startCountdown, and cancelled when the remaining time reaches zero or the dialog
	 * is dismissed.
	 */
	private Timer countdownTimer;
	/**
	 * Non-null while a login request is in progress; onClick uses this to ignore repeated login
	 * taps.
	 */
	private Dialog loadingDialog;

	/**
	 * Written by the worker thread just before it posts MSG_LOGIN_FAILED, and read by the handler.
	 */
	private String errorMessage = "";
	private final int MSG_COUNTDOWN_TICK = 1;
	private final int MSG_LOGIN_SUCCESS = 2;
	private final int MSG_LOGIN_FAILED = 3;
	private String userName = "";
	private String trueNameType = "";
	private boolean hasTrueName = false;
	private boolean isAdult = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the dialog, so timer
	 * ticks and login results from background threads touch views only on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AppConfig config = SdkManager.getInstance().getConfig();
			if (msg.what == MSG_COUNTDOWN_TICK) {
				// The remaining seconds come from the stored send time, not from counting ticks: a
				// code sent 30500 ms ago gives (120000 - 30500) / 1000 = 89. After expiry the
				// value goes to zero or below, which restores the button.
				int remain = (int) ((2 * 60 * 1000 - (System.currentTimeMillis() - SdkState.authCodeTime)) / 1000);
				updateCountdownButton(remain);
				if (remain <= 0) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
				}
			} else if (msg.what == MSG_LOGIN_SUCCESS) {
				dismissLoading();
				// Reports success only if an account is loaded and the mobile is bound or the
				// account's isTip() is false; otherwise the TIP login screen is shown.
				if (config.currentAccount != null && (config.isBindMobile || !config.currentAccount.isTip())) {
					NoticeCache.getInstance(mContext).showNotice();
					SdkManager.getInstance().onLoginSuccess(SdkManager.getInstance().getConfig().loginResult);
				} else {
					ControlUI.getInstance().showLogin(mContext, ControlUI.LOGIN_TYPE.TIP);
				}
				// Stores the login type as "phone" whichever branch was taken.
				RequestSigner.putString(mContext, "loginType", "phone");
			} else if (msg.what == MSG_LOGIN_FAILED) {
					// Matches the server's exact message for an already-registered phone and
					// offers a choice between password reset and returning to phone registration.
					if ("手机号已被注册".equals(errorMessage)) {
						// The alert is built on the SdkManager context instead of this dialog's
						// context.
						final Context context = SdkManager.getInstance().getContext();
						final AlertDialog dialog = new AlertDialog.Builder(
								context).create();
						SdkState.registeredPhone = phoneInput.getText().toString()
								.trim();
						dialog.setTitle("错误");
						dialog.setMessage("该手机号已经注册过,是否修改该手机账号密码？");
						dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "修改密码",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										ControlUI.getInstance().showLogin(context,
												ControlUI.LOGIN_TYPE.FORGET);
									}
								});
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										dismissLoading();
										ControlUI.getInstance()
												.showLogin(mContext,
														ControlUI.LOGIN_TYPE.REG_PHONE);
									}
								});
						// The alert cannot be cancelled, so the user must pick one of its two
						// buttons.
						dialog.setCancelable(false);
						dialog.show();
					} else {
						dismissLoading();
						ControlUI.getInstance().showLogin(mContext,
								ControlUI.LOGIN_TYPE.REG_PHONE);
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
								.show();
					}
			}
		};
	};

	public PhoneLoginDialog(Context context) {
		super(context);
	}

	/**
	 * 校验手机号
	 * 
	 * @param phone
	 * @return null if match,otherwise Message
	 */
	private String validatePhone(String phone) {
		// Returns an error text, or null when the number is valid: 11 digits, starting with 1 and
		// a second digit from 2 to 9. For example, "13812345678" passes and "10812345678" fails.
		if (TextUtils.isEmpty(phone))
			return "error：手机号为空！";
		if (11 != phone.length()
				|| !phone.matches("[1][23456789]\\d{9}"))
			return "error: 手机号码格式错误!";
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateCountdownButton(int remain) {
		if (remain > 0) {
			authCodeButton.setBackground(uiUtils.disabledButtonBackground());
			authCodeButton.setText(remain + "秒内有效");
			authCodeButton.setEnabled(false);
		} else {
			authCodeButton.setBackground(uiUtils.enabledButtonBackground());
			authCodeButton.setText("获取验证码");
			authCodeButton.setEnabled(true);
		}
	}

	/**
	 * 开始倒计时
	 * 
	 * @param phone
	 * @param forceResume
	 */
	private void startCountdown(final String phone, boolean forceResume) {
		final long now = System.currentTimeMillis();
		if (forceResume) {// restore time
			if ((now - SdkState.authCodeTime) > 2 * 60 * 1000)
				return;
		} else {// start timer
			if ((now - SdkState.authCodeTime) <= 2 * 60 * 1000)
				return;
			// Stamping the time before sending makes a second tap inside the window return early.
			SdkState.authCodeTime = now;
			SdkManager.getInstance().getApi()
					.sendAuthCode(phone);
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
			}
		}, 0, 1000);
	}

	/**
	 * 手机号是否为空
	 * 
	 * @return true if isEmpty else false
	 */
	private boolean isPhoneEmpty() {
		return TextUtils.isEmpty(phoneInput.getText().toString().trim());
	}

	private void login()

	{
		// Reads the trimmed inputs and stores the auth code in the config before checking whether
		// it is empty.
		final String phone = phoneInput.getText().toString().trim();
		final String authCode = authCodeInput.getText().toString().trim();
		SdkManager.getInstance().getConfig().authCode = authCode;
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(authCode)) {
			// Closes other dialogs first so only the loading dialog remains during the request.
			ControlUI.getInstance().dismissDialogs();// 防止未关闭
			showLoading();
			// The network call runs off the UI thread, and results return only through handler
			// messages and shared fields.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int code = 0;
					try {
						ApiResponse response = SdkManager.getInstance()
								.getApi()
								.phoneLogin(phone, phone,
										authCode);
						// code is 0 if the request or parsing throws. The outer login handler
						// is always sent the final code, whether the login succeeded or failed.
						code = response.state.getInt("code");
						String msg = response.state.getString("msg");
						if (code == 1) {// login success
							AppConfig config = SdkManager.getInstance().getConfig();
							config.sessionId = response.data.getString("sid");
							config.uid = response.data.getString("uid");
							config.nickName = response.data.getString("nick_name");
							// Any isBindMobile value other than "0" counts as bound. A missing
							// field makes getString throw, which takes the failure path below.
							config.isBindMobile = !TextUtils.equals(
									response.data.getString("isBindMobile"), "0");
							LoginResult result = new LoginResult();
							result.setUuid(response.data.getString("uid"));
							result.setNickname(response.data
									.getString("nick_name"));
							result.setUsername(response.data
									.getString("user_name"));
							userName = response.data.getString("user_name");
							result.setSessionId(response.data.getString("sid"));
							result.setTrueNameType(response.data
									.getString("trueNameType"));
							trueNameType = response.data.getString("trueNameType");
							config.isPhoneReg = response.data
									.getString("isPhoneReg");
							// The token and phone number are saved through RequestSigner.putString
							// for later use.
							final String thirdWebToken = response.data
									.getString("token");
							RequestSigner.putString(mContext, "token",
									thirdWebToken);
							RequestSigner.putString(mContext, "mobile", phone);
							hasTrueName = !TextUtils.isEmpty(response.data
									.getString("trueName"));
							result.setTrueName(hasTrueName);
							// trueNameSwitch is on unless it is "0"; isOldUser and adult are
							// integers where any nonzero value means true.
							result.setTrueNameSwitch(!"0".equals(response.data
									.getString("trueNameSwitch")));
							result.setOldUser(response.data.getInt("isOldUser") != 0);
							isAdult = response.data
									.getInt("adult") != 0;
							result.setAdult(isAdult);
							// The extension carries the whole response text to the caller.
							result.setExtension(response.toString());
							config.loginResult = result;

							// Notice handling has its own try block so that a malformed notice
							// does not fail the login. Only entry "0" of noticeHtml is read. If
							// its sId is not cached yet, the table is cleared and this single
							// notice is stored.
							try {
								if (response.data.optJSONObject("noticeHtml") != null
										&& response.data.optJSONObject(
												"noticeHtml").optJSONObject("0") != null) {
									JSONObject notice = response.data.optJSONObject(
											"noticeHtml").optJSONObject("0");
									String content = notice.getString("sContent");
									String sid = notice.getString("sId");
									noticeDb = NoticeCache.getInstance(mContext);
									noticeDb.open();

									NoticeRecord storedNotice = noticeDb
											.find(sid);
									if (storedNotice == null) {
										NoticeRecord record = new NoticeRecord();
										record.setId(sid);
										record.setContent(content);
										noticeDb.clear();
										noticeDb.insert(record);
									}
									noticeDb.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Reloads saved accounts into config.accounts, and the last entry
							// becomes the current account. An empty list leaves currentAccount
							// unchanged.
							RequestSigner.loadAccounts(mContext,
									config.accounts);
							if (!config.accounts.isEmpty())
								config.currentAccount = config.accounts
										.get((config.accounts.size() - 1));
							handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
						} else {
							errorMessage = msg;
							handler.sendEmptyMessage(MSG_LOGIN_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						code = 0;
						errorMessage = "登录异常";
						handler.sendEmptyMessage(MSG_LOGIN_FAILED);
					}
					// The result code is forwarded as the message "what" to the ControlUI handler
					// when one exists.
					if (ControlUI.getHandler() != null) {
						ControlUI.getHandler()
								.sendEmptyMessage(code);
					}
				}
			}).start();
		} else {
			Toast.makeText(mContext, "输入不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * if has dialog, dismiss it
	 */
	private void dismissLoading() {
		// Clearing the field lets a new login start.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * show loading dialog;
	 */
	private void showLoading() {
		// Only one loading dialog exists at a time, and it shows the phone number being logged in.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mContext,
					phoneInput.getText().toString().trim(), "手机登录...");
			loadingDialog.show();
		}
	}

	@Override
	protected LinearLayout createContentView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout phoneInputContainer = uiUtils.createLayout(uiUtils.LAYOUT.INPUT,
				context);

		phoneInputContainer.setOrientation(LinearLayout.HORIZONTAL);
		ImageView phoneFlag = createIcon("qiqu_phone_dark", 2f, context);
		phoneInputContainer.addView(phoneFlag, widthParams(1f));
		phoneInput = uiUtils
				.createInput(uiUtils.INPUT.PHONE, context);
		phoneInput.setTextSize(scaleTextSize(10));
		phoneInputContainer.addView(phoneInput, widthParams(9f));

		LinearLayout authCodeContainer = new LinearLayout(context);
		authCodeContainer.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout authCodeInputContainer = uiUtils.createLayout(
				uiUtils.LAYOUT.INPUT, context);
		authCodeInputContainer.setOrientation(LinearLayout.HORIZONTAL);
		ImageView authFlag = createIcon("qiqu_auth", 2f,
				context);
		authCodeInputContainer.addView(authFlag, widthParams(1f));
		authCodeInput = uiUtils
				.createInput(uiUtils.INPUT.AUTH, context);
		authCodeInput.setTextSize(scaleTextSize(10));
		authCodeInputContainer.addView(authCodeInput, widthParams(5f));
		authCodeButton = uiUtils
				.createButton(uiUtils.BTN.AUTH, context);
		authCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(9.5f));

		authCodeContainer.addView(authCodeInputContainer, widthParams(6.0f));
		authCodeContainer.addView(new View(context), widthParams(0.3f));
		authCodeContainer.addView(authCodeButton, widthParams(3.6999998f));

		loginButton = uiUtils
				.createButton(uiUtils.BTN.LOGIN, context);
		loginButton.setText("手机登录");
		loginButton.setTextSize(scaleTextSize(12));
		root.addView(phoneInputContainer, heightParams(1f));
		root.addView(new View(context), heightParams(0.3f));
		root.addView(authCodeContainer, heightParams(1f));
		root.addView(new View(context), heightParams(0.3f));
		root.addView(loginButton, heightParams(1f));
		root.addView(new View(context), heightParams(1f));

		return root;
	}

	@Override
	public void onClick(View v) {
		// Back returns to the main login screen. The auth button validates the number before
		// sending a code. Login taps are ignored while a loading dialog is shown.
		if (v == backButton) {
			ControlUI.getInstance()
					.showLogin(mContext, ControlUI.LOGIN_TYPE.LOGIN);
		} else if (v == authCodeButton) {
			if (isPhoneEmpty()) {
				Toast.makeText(mContext, "输入不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				final String phone = phoneInput.getText().toString().trim();
				String msg = validatePhone(phone);
				if (msg != null)
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				else
					startCountdown(phone, false);
			}
		} else if (v == loginButton) {
			if (loadingDialog == null)
				login();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The close button is hidden, so the back button is the way out.
		closeButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
		authCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Resumes a countdown from an earlier send; a code sent 50 s before reopening shows 70
		// seconds.
		startCountdown(null, true);
		setCancelable(false);
		// Cancelling the timer stops ticks reaching the handler after dismissal, and the
		// registered phone kept for the reset flow is cleared.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				dismissLoading();
				SdkState.registeredPhone = "";
			}
		});
	}

}
