/*
 * Lazily builds one UserBridge that forwards login, account and activity lifecycle calls to an
 * IUser delegate. The delegate is the plugin registered under type 1 in PluginRegistry, or, when
 * none is registered, a ChannelUser built for the first activity passed to getInstance. Creation
 * is synchronized on a static lock, and the activity argument of later getInstance calls is
 * ignored once the instance exists. Most methods log the call name and skip it when the delegate
 * is null; init calls the delegate without that check, and realNameRegister only logs.
 */
package com.cyvatix.mergeSdk.merge.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.PluginRegistry;
import com.cyvatix.mergeSdk.merge.channel.ChannelUser;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class UserBridge {
    private static UserBridge instance;
    /**
     * Set by the constructor to the plugin or, failing that, to a new ChannelUser.
     */
    private IUser delegate;
    /**
     * Guards only the null check and creation in getInstance.
     */
    private static Object lock = new Object();

    private UserBridge(Activity activity) {
        // plugin type 1 is the user plugin
        delegate = (IUser) PluginRegistry.getInstance().getPlugin(1);
        if (delegate == null) {
            delegate = new ChannelUser(activity);
        }

    }

    /**
     * Only the call that creates the instance uses its activity; later calls return the existing
     * bridge whatever activity they pass.
     */
    public static UserBridge getInstance(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UserBridge(activity);
            }
        }
        return instance;
    }

    public void login() {
        if (delegate != null) {
            LogUtil.d("login");
            delegate.login();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            LogUtil.d("onActivityResult");
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (delegate != null) {
            LogUtil.d("onRequestPermissionsResult");
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void init(Activity activity) {
        LogUtil.d("init plgUser");
        // Calls the delegate without the null check the other forwarders use.
        delegate.init(activity);
    }

    public void onNewIntent(Intent intent) {
        if (delegate != null) {
            LogUtil.d("onNewIntent");
            delegate.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (delegate != null) {
            LogUtil.d("onConfigurationChanged");
            delegate.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (delegate != null) {
            LogUtil.d("onSaveInstanceState");
            delegate.onSaveInstanceState(outState);
        }
    }

    public void submitExtraData(UserExtraData param) {
        if (delegate != null) {
            // The parameter appears in the log through its toString.
            LogUtil.d("submitExtraData:" + param);
            delegate.submitExtraData(param);
        }
    }

    public void loginCustom(String key) {
        if (delegate != null) {
            LogUtil.d("loginCustom");
            delegate.loginCustom(key);
        }
    }

    public void switchLogin() {
        if (delegate != null) {
            LogUtil.d("switchLogin");
            delegate.switchLogin();
        }
    }

    public void postGiftCode(String key) {
        if (delegate != null) {
            LogUtil.d("postGiftCode");
            delegate.postGiftCode(key);
        }
    }

    public void logout() {
        if (delegate != null) {
            LogUtil.d("logout");
            delegate.logout();
        }
    }

    /**
     * This and the lifecycle forwarders below pass the activity through unchanged, so the delegate
     * sees the same activity the caller reports.
     */
    public void onCreate(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onCreate "+activity);
            delegate.onCreate(activity);
        }
    }

    /**
     * Only writes a log line; the delegate is not called.
     */
    public void realNameRegister() {
        if (delegate != null) {
            LogUtil.d("realNameRegister");
        }
    }

    public void onStart(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onStart");
            delegate.onStart(activity);
        }
    }

    /**
     * Exit handling is left entirely to the delegate.
     */
    public void exit() {
        if (delegate != null) {
            LogUtil.d("exit");
            delegate.exit();
        }
    }

    public void onPause(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onPause");
            delegate.onPause(activity);
        }
    }

    public void queryAntiAddiction(){
        if (delegate != null) {
            LogUtil.d("queryAntiAddiction");
            delegate.queryAntiAddiction();
        }
    }

    public void onResume(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onResume");
            delegate.onResume(activity);
        }
    }

    public void onStop(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onStop");
            delegate.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onDestroy");
            delegate.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (delegate != null) {
            LogUtil.d("onRestart");
            delegate.onRestart(activity);
        }
    }
}
