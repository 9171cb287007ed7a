/*
 * A singleton front end that the game activity drives. wdonCreate stores the activity, gives it to
 * SdkConfig as its context, and then runs the user plugin's init and onCreate. Every other
 * wd-prefixed call passes its arguments unchanged to the UserBridge that user() fetches for the
 * stored activity. wdonCreate has to come first, because until then the stored activity is null
 * and SdkConfig has no context to load settings through.
 */
package com.cyvatix.mergeSdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.SdkConfig;
import com.cyvatix.mergeSdk.merge.user.UserBridge;

/**
 * Entry point the game activity calls; every lifecycle call goes on to UserBridge.
 */
public class CyvaTixSDK {
    private static CyvaTixSDK instance;
    /**
     * Only wdonCreate sets this. Every later bridge lookup uses it, not the activity a lifecycle
     * call receives.
     */
    private Activity activity;

    private CyvaTixSDK() {
    }

    public static CyvaTixSDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixSDK();
        }
        return instance;
    }

    private UserBridge user() {
        return UserBridge.getInstance(activity);
    }

    public void wdonCreate(Activity activity) {
        this.activity = activity;
        SdkConfig.getInstance().setContext(activity);
        // The plugin's init runs before its onCreate, so it is set up before its first lifecycle
        // callback.
        user().init(activity);
        user().onCreate(activity);
    }

    public void wdonActivityResult(int requestCode, int resultCode, Intent data) {
        user().onActivityResult(requestCode, resultCode, data);
    }

    public void wdonConfigurationChanged(Configuration newConfig) {
        user().onConfigurationChanged(newConfig);
    }

    public void wdonDestroy(Activity activity) {
        // The activity argument goes to the plugin, but the bridge itself is still looked up with
        // the activity stored at creation.
        user().onDestroy(activity);
    }

    public void wdonNewIntent(Intent intent) {
        user().onNewIntent(intent);
    }

    public void wdonPause(Activity activity) {
        user().onPause(activity);
    }

    public void wdonRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        user().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void wdonRestart(Activity activity) {
        user().onRestart(activity);
    }

    public void wdonResume(Activity activity) {
        user().onResume(activity);
    }

    public void wdonSaveInstanceState(Bundle outState) {
        user().onSaveInstanceState(outState);
    }

    public void wdonStart(Activity activity) {
        user().onStart(activity);
    }

    public void wdonStop(Activity activity) {
        user().onStop(activity);
    }
}
