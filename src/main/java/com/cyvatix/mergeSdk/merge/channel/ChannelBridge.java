/*
 * Adapts the CyvaTix channel SDK to the merge layer. init registers a listener whose callbacks set
 * the initialized and loggedIn flags and relay events through absImpl, then reads appid and
 * cpLoginKey from the channel info before initialising the channel SDK. login only reaches the
 * channel SDK once initialized is set, and pay, submitExtraData and logout also need loggedIn, so
 * init must run first and login must succeed before the others do anything. Resume, pause and
 * destroy are forwarded to the channel SDK; the other lifecycle methods do nothing.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.absImpl;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.CyvaTixChannelListener;
import com.cyvatix.sdk.CyvaTixChannelSDK;
import com.cyvatix.sdk.inner.base.LoginResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBridge {

	private static ChannelBridge instance;

	/**
	 * Set by init from the passed context, which must be an Activity or the cast throws
	 * ClassCastException.
	 */
	private Activity activity;

	// 设置AppID和loginKey.
	private String appId = "";
	private String cpLoginKey = "";

	private CyvaTixChannelSDK channelSdk;
	/**
	 * Set true only by the listener's onInit callback and never reset in this class.
	 */
	private boolean initialized;
	/**
	 * Set true only by onLoginResult; the onLogout callback does not clear it.
	 */
	private boolean loggedIn;


	private String userUuid;// 6kw uuid, account id
	private String username;// account name

	private absImpl bridge;

	private ChannelBridge(){
		initialized = false;
		loggedIn = false;
		channelSdk = CyvaTixChannelSDK.getInstance();
		bridge = absImpl.getInstance();
	}

	public static ChannelBridge getInstance(){
		if (instance == null) {
			instance = new ChannelBridge();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onCreate(Activity activity) {

	}

	public void init(Context context) {
		activity = (Activity) context;

		// The listener must be in place before wdInital, because its onInit callback is what sets
		// initialized.
		channelSdk.wdSetListener(new CyvaTixChannelListener() {
			@Override
			public void onEnterGameResult() {
			}

			@Override
			public void onInit() {
				initialized = true;
				bridge.onInit();
			}

			@Override
			public void onLoginResult(LoginResult loginResult) {
				LogUtil.d("onLoginResult:" + loginResult.getUuid());

				// The account id and name are kept before loggedIn is set and the login result's
				// extension is passed on.
				ChannelBridge.this.userUuid = loginResult.getUuid();
				ChannelBridge.this.username = loginResult.getUsername();
				loggedIn = true;
				bridge.onLoginResult(loginResult.getExtension());
			}

			@Override
			public void onLogout() {
				bridge.onLogout();
			}

			@Override
			public void onResult(int code, String msg) {
				// map channel error codes to merge SDK result codes
				switch (code) {
					// For example, channel code -2 reaches the merge layer as -30, while a code
					// not listed, such as -5, passes through unchanged.
					case -1: {
						bridge.onResult(-10, msg);
					}
					break;

					case -2: {
						bridge.onResult(-30, msg);
					}
					break;

					case -3: {
						bridge.onResult(-50, msg);
					}
					break;
					case -4: {
						bridge.onResult(-70, msg);
					}
					break;
					default: {
						bridge.onResult(code, msg);
					}
					break;
				}
			}

			@Override
			public void onIDVerification() {
				LogUtil.e("onIDVerification......");
			}

			@Override
			public void onPayResult(final String msg) {
				// Only channel type "15" asks the server for the order result; every other channel
				// reports an empty extension at once.
				if ("15".equals(SdkConfig.getInstance().getChannelType())) {
					// new Handler() binds to the calling thread's Looper, so this callback must
					// arrive on a thread with a Looper, and the lookup runs on that thread after
					// 3000 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The order id is the one pay stored in SdkConfig just before calling
							// wdPay.
							String extension = VerifyApi.queryPayResult(SdkConfig.getInstance().getLastOrderId(), 0);
							// Strips backslashes and the quotes around embedded objects so a
							// nested JSON string parses as an object, e.g. "data":"{\"a\":1}"
							// becomes "data":{"a":1}.
							extension = extension.replaceAll("\\\\", "")
									.replaceAll("\"\\{", "\\{")
									.replaceAll("\\}\"", "\\}");
							try {
								JSONObject jo = new JSONObject(extension);
								// A missing code counts as 0, so only an explicit code of 1 passes
								// the full answer on.
								int code = jo.optInt("code", 0);
								if (code == 1) {
									bridge.onPayResult(extension, 0);
								} else {
									// Every branch reports status 0, and a failed lookup or an
									// unreadable answer is signalled only by an empty extension.
									bridge.onPayResult("", 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								bridge.onPayResult("", 0);
							}

						}
					}, 3000);
				} else {
					bridge.onPayResult("", 0);
				}
			}
		});

		// Channel info must be loaded before wdInital so that appId and cpLoginKey are set; if
		// loading fails, both stay empty and the channel SDK is not initialised.
		loadChannelInfo();
		if (TextUtils.isEmpty(appId)) {
			return;
		}

		channelSdk.wdInital(context, appId, cpLoginKey);
	}

	private void loadChannelInfo(){

		// The info is read as JSON with an integer code, a msg, and a data object holding a Base64
		// extension.
		String channelInfo = bridge.getChannelInfo();
		LogUtil.d(channelInfo);

		// Each failure below reports -10 to the merge layer before appId is assigned.
		if(TextUtils.isEmpty(channelInfo)){
			bridge.onResult(-10, "初始化时获取渠道信息失败");
			return;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(channelInfo);
				// getInt throws when code is missing or not convertible to an int, which lands in
				// the catch below.
				if (jsonObject.getInt("code") != 1) {
					bridge.onResult(-10, "初始化时获取渠道信息失败,MSG:" + jsonObject.getString("msg"));
					return;
				}
				JSONObject data = jsonObject.getJSONObject("data");
				// Base64-encoded channel parameters
				String extension = data.getString("extension");
				String extensionStr = new String(Base64.decode(extension.getBytes(), Base64.DEFAULT));

				HashMap<String, String> channelParams = new HashMap<String, String>();

				// strip the surrounding braces and quotes, then split into key:value pairs
				String[] array = extensionStr.substring(1, extensionStr.length() - 1)
						.replaceAll("\"","").split(",");

				// For example, {"appid":"123","cpLoginKey":"k"} becomes appid:123,cpLoginKey:k and
				// then the pairs appid→123 and cpLoginKey→k; a comma inside a value yields a piece
				// without ':' and throws.
				for (String str : array){
					String[] split = str.split(":");
					// Each pair is split on ':', so a value containing ':' is truncated and a pair
					// without ':' throws, which is reported below like malformed JSON.
					channelParams.put(split[0], split[1]);
				}

				// Absent keys leave the earlier values, which start empty.
				if(channelParams.containsKey("appid")){
					appId = channelParams.get("appid");
				}
				if(channelParams.containsKey("cpLoginKey")){
					cpLoginKey = channelParams.get("cpLoginKey");
				}
			} catch (Exception e) {
				e.printStackTrace();
				bridge.onResult(-10, "初始化时获取渠道信息失败");
			}
		}
	}

	public void onNewIntent(Intent intent) {
	}

	public void pay(PayParams param) {
		// Before init and login have both completed, the request is dropped with no callback.
		if (initialized && loggedIn) {
			// amount is buy count times price turned into text by concatenation, so its format
			// follows the numeric types PayParams returns.
			String amount = "" + (param.getBuyNum() * param.getPrice());
			// The channel's argument slots take these values: server name as serverId, server id
			// as currentRoleId, role level as roleScene and product name as partnerId.
			String serverId = param.getServerName();
			String currentRoleId = "" + param.getServerID();
			String roleName = param.getRoleName();
			String roleId = param.getRoleID();
			String roleScene = "" + param.getRoleLevel();
			String partnerId = param.getProductName();
			String productId = param.getProductID();
			String receiptNo = param.getOrderID();
			String extension = param.getExtension();
			// The order id is saved before wdPay so the channel type "15" pay callback can look it
			// up later.
			SdkConfig.getInstance().setLastOrderId(receiptNo);
			channelSdk.wdPay(amount, serverId, currentRoleId, roleName, roleId, roleScene, partnerId, productId, receiptNo, extension);
		}
	}

	public void submitExtraData(UserExtraData param) {
        LogUtil.d("submitExtendData 6kw");
        if (initialized && loggedIn) {
            String dataType = param.getDataType();
            String currentRoleId = "" + param.getServerID();
            String currentRoleName = param.getServerName();
            String roleId = param.getRoleID();
            String roleName = param.getRoleName();
            String roleLevelStage = param.getRoleLevel();
            // Pay level travels in the partnerId slot and the extension in the money slot.
            String partnerId = param.getPayLevel();
            String money = param.getExtension();

            channelSdk.wdSubExtraData(dataType, currentRoleId, currentRoleName, roleId, roleName, roleLevelStage, partnerId, money);

        }
    }

    public void login() {
        // Login needs only initialisation; before onInit fires, the call does nothing.
        if(initialized) {
            channelSdk.wdLogin();
        }
    }

    public void logout() {
        LogUtil.d("logout 6kw");
        if (initialized && loggedIn) {
            channelSdk.wdLogout();
        }
    }

	public void checkLoggedIn() {
		if (!loggedIn) {
		}
	}

	public void exit() {
	}

	public void onDestroy() {
		channelSdk.onActivityDestroy();
	}

	public void onRestart() {

	}

	public void onResume() {
		channelSdk.onActivityResume();
	}

	public void onPause() {
		channelSdk.onActivityPause();
	}

	public void onStop() {

	}
}
