/*
 * Labels the device's vendor ROM using only the build's manufacturer string.
 */
package com.cyvatix.mergeSdk.merge;

import android.os.Build;

import java.util.Locale;

public class OSUtils {

    /**
     * The vendor ROM, told from the manufacturer.
     */
    public static String getRomType() {
        // A null manufacturer becomes an empty string, which falls to the default. Lowercasing
        // with the root locale keeps the match independent of the device language.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (maker) {
            case "xiaomi":
                return "MIUI";
            case "huawei":
            case "honor":
                return "EMUI";
            case "oppo":
                return "COLOROS";
            case "vivo":
                return "FUNTOUCH";
            case "meizu":
                return "FLYME";
            default:
                return "OTHER";
        }
    }
}
