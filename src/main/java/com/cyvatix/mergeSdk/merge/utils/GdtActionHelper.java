/*
 * Wraps the GDTAction analytics library in one lazily created shared helper that reports app
 * start, register, purchase, checkout, role and level events. init stores the context, action-set
 * id and secret key; if both ids are non-empty it initializes the library, after first checking
 * READ_PHONE_STATE on Android 6.0+. Initialization runs at most once and may immediately report
 * register and app-start events, depending on two SdkConfig flags. Every reporting method does
 * nothing until initialization has succeeded. Device-based reports identify the device by a
 * lowercased hash of its device ID, or of the Android ID when the device ID is empty.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtActionHelper {
	private String actionSetId;
	private String secretKey;
	private Context context;
	private static GdtActionHelper instance;
	/**
	 * Set to true only in initActionSdk and never reset; every public reporting method checks it
	 * first.
	 */
	private boolean initialized = false;

	/**
	 * Creates the instance on the first call only, so the context and keys stored by init are
	 * shared by all later callers.
	 */
	public static GdtActionHelper getInstance() {
		if (instance == null) {
			instance = new GdtActionHelper();
		}
		return instance;
	}

	private void initActionSdk() {
		// Makes repeat calls no-ops. The flag is set before the reports below because logRegister
		// and logAppStartWithStay check it themselves and would otherwise send nothing.
		if (!initialized) {

			Log.d("GDTUtil", "initActionSDK->" + actionSetId);
			GDTAction.init(context, actionSetId, secretKey);
			initialized = true;

			// Only a flag value of exactly 1 enables the report; any other value skips it.
			if (SdkConfig.getInstance().getRegisterReportFlag()==1){
				LogUtil.d("GDTAction:"+SdkConfig.getInstance().getRegisterReportFlag());
				logRegister();
			}
			if (SdkConfig.getInstance().getStartAppReportFlag()==1){
				LogUtil.d("GDTAction startApp:"+SdkConfig.getInstance().getStartAppReportFlag());
				logAppStartWithStay();
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndRequestPermissions() {
		List<String> permissionsList = new ArrayList<String>();
		boolean needRequest = false;
		// Only READ_PHONE_STATE is checked, so the list holds at most one entry.
		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
			needRequest = true;
		}
		if (!needRequest) {
			initActionSdk();
		} else {
			// The SDK is not initialized on this path; the helper stays inactive unless init runs
			// again once the permission has been granted.
			Log.d("GDTUtil", "缺少权限");
			String[] permissions = new String[permissionsList.size()];
			permissionsList.toArray(permissions);

			// The cast requires the context given to init to be an Activity whenever the
			// permission is missing. The request code 1024 is what that activity's
			// permission-result callback receives.
			ActivityCompat.requestPermissions(((Activity) context), permissions, 1024);
		}
	}

	public void updateLevel(int level) {
		if (initialized) {
			ActionUtils.onUpdateLevel(level);
		}
	}

	/**
	 * If either id is empty, the method only logs and returns, leaving every reporting method
	 * inactive.
	 */
	public void init(Context context, String actionSetId, String secretKey) {
		Log.d("GDTUtil", "init");
		this.context = context;
		this.actionSetId = actionSetId;
		this.secretKey = secretKey;
		
		if (TextUtils.isEmpty(this.actionSetId)) {

			Log.d("GDTUtil", "GDTActionSetId is null");
		} else if (TextUtils.isEmpty(this.secretKey)) {

			Log.d("GDTUtil", "GDTSecretKey is null");

		} else {

			// Android 6.0及以上需要动态获取权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkAndRequestPermissions();
			} else {
				initActionSdk();
			}

			

		}

	}


	public void createRole(String role) {
		if (initialized)
			ActionUtils.onCreateRole(role);
	}

	/**
	 * The order id is sent as outer_action_id. The action is logged even if building the JSON
	 * fails, in which case it may carry only part of the fields.
	 */
	public void logPurchase(String value, String orderId) {
		if (initialized) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("value", value);
				obj.put("outer_action_id", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		LogUtil.d("payAction:"+value);
			GDTAction.logAction("PURCHASE", obj);
		}
	}

	public void checkout(String orderId, String productId,
			String productName,int cost,String currencyType, boolean isPaid) {
		if (initialized) {
			// Passes cost unchanged, together with a fixed true flag, the caller's currency type
			// and a fixed "CNY" argument, in the order ActionUtils.onCheckout expects.
			ActionUtils.onCheckout(orderId, productId, productName, cost,true, currencyType,"CNY", isPaid);
		}
	}

	public void logAppStartWithStay() {
		if (initialized) {
			String imei = SDKTools.getDeviceID(context);
			String androidID = SDKTools.getAndroidID(context);
			JSONObject obj = new JSONObject();
			try {
				// Differs from logAppStart only by this fixed length_of_stay of 1.
				obj.put("length_of_stay", 1);
				// The fallback keeps outer_action_id non-empty on devices that return no device
				// ID. The hash is lowercased so the same input always gives the same id text.
				if (!TextUtils.isEmpty(imei)) {
					obj.put("outer_action_id", SignUtil.hash(imei).toLowerCase());
				} else {
					obj.put("outer_action_id", SignUtil.hash(androidID).toLowerCase());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.d("START_APP:"+imei);
			GDTAction.logAction("START_APP", obj);
		}
	}

	public void logAppStart() {
		if (initialized) {
			String imei = SDKTools.getDeviceID(context);
			String androidID = SDKTools.getAndroidID(context);
			JSONObject obj = new JSONObject();
			try {
				if (!TextUtils.isEmpty(imei)) {
					obj.put("outer_action_id", SignUtil.hash(imei).toLowerCase());
				} else {
					obj.put("outer_action_id", SignUtil.hash(androidID).toLowerCase());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.d("START_APP:"+imei);
			GDTAction.logAction("START_APP", obj);
		}
	}

	/**
	 * Uses the same device-ID-or-Android-ID hash as the app-start reports, under the REGISTER
	 * action.
	 */
	public void logRegister() {
		if (initialized) {
			String imei = SDKTools.getDeviceID(context);
			String androidID = SDKTools.getAndroidID(context);
			JSONObject obj = new JSONObject();
			try {
				if (!TextUtils.isEmpty(imei)) {
					obj.put("outer_action_id", SignUtil.hash(imei).toLowerCase());
				} else {
					obj.put("outer_action_id", SignUtil.hash(androidID).toLowerCase());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.d("REGISTER:"+imei);
			GDTAction.logAction("REGISTER", obj);
		}

	}



}
