/*
 * The contract a user plugin fulfils. It covers account actions the game starts (login, custom
 * login, switching account, logout, role data, gift codes, the anti-addiction query and exit) plus
 * the activity lifecycle and result callbacks forwarded to it. Every method returns void, so
 * outcomes travel by other routes, such as the onResult reports seen in ChannelUser.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.UserExtraData;

/**
 * The user plugin that UserBridge hands every user call to.
 */
public interface IUser {
    void init(Activity activity);

    void onCreate(Activity activity);

    void login();

    void loginCustom(String key);

    void switchLogin();

    void logout();

    void submitExtraData(UserExtraData param);

    void postGiftCode(String key);

    void queryAntiAddiction();

    void exit();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
