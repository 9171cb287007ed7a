package com.cyvatix.mergeSdk.merge;

import android.text.TextUtils;

import com.cyvatix.mergeSdk.merge.log.LogUtil;

/**
 * Makes the plugin that the SDK properties name for a type ("plugin.TYPE=class name").
 */
public class PluginRegistry {
    private static PluginRegistry instance;

    public static PluginRegistry getInstance() {
        // Created on first use and kept afterwards.
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    /**
     * Returns a new instance of the named class, or null when none is named or it cannot be made.
     */
    public Object getPlugin(int type) {
        // Type 1, for example, reads the key "plugin.1". The properties load through SdkConfig's
        // context, so setContext must have run first.
        String name = SdkConfig.getInstance().getSDKParams().getProperty("plugin." + type);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Makes a new object on every call, so the class needs a public no-argument
            // constructor. Any failure, including a missing class, returns null.
            return Class.forName(name.trim()).newInstance();
        } catch (Exception e) {
            LogUtil.e("plugin " + type + " not made: " + e);
            return null;
        }
    }
}
