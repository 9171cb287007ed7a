/*
 * Stand-in for the ad platform's report helpers: logs each report under "GDTAction".
 */
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    public static void onUpdateLevel(int level) {
        Log.i(GDTAction.TAG, "UPDATE_LEVEL " + level);
    }

    public static void onCreateRole(String role) {
        Log.i(GDTAction.TAG, "CREATE_ROLE " + role);
    }

    public static void onCheckout(String orderId, String productId, String productName, int cost, boolean isRealMoney,
                                  String currencyType, String currency, boolean isSuccess) {
        Log.i(GDTAction.TAG, "CHECKOUT " + orderId + " " + productId + " " + productName + " " + cost + " "
                + isRealMoney + " " + currencyType + " " + currency + " " + isSuccess);
    }
}
