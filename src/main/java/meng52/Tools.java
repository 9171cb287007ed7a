/*
 * Holds the main activity and the channel name from the manifest. init must run after
 * mMainActivity is set. It resets the name to empty and then copies the "chName" meta-data if
 * present.
 */
package meng52;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Tools {
    public static MainActivity mMainActivity;
    /**
     * Suffix of the game's key in the net config: the manifest meta-data "chName", or "".
     */
    public static String chName_package = "";

    public static void init() {
        chName_package = "";
        try {
            ApplicationInfo info = mMainActivity.getPackageManager().getApplicationInfo(
                    mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("chName") != null) {
                // String.valueOf turns a number-valued chName into its text, so 7 becomes "7".
                chName_package = String.valueOf(info.metaData.get("chName"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
