/*
 * Registers the application object with the shared SdkConfig singleton when the process creates
 * it, before any activity starts.
 */
package com.cyvatix.mergeSdk;

import android.app.Application;

import com.cyvatix.mergeSdk.merge.SdkConfig;

public class CyvaTixApplication extends Application {

	private String gdtActionSetId = "";
	private String gdtSecretKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		SdkConfig.getInstance().setContext(this);
	}
}
