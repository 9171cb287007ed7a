/*
 * Stand-in for the ad platform's action-report SDK (not served by any registry): it reports
 * nothing anywhere and only logs, under the tag "GDTAction", each report it is given.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String actionSetId, String secretKey) {
        Log.i(TAG, "init " + actionSetId);
    }

    public static void logAction(String type, JSONObject params) {
        Log.i(TAG, type + " " + params);
    }
}
