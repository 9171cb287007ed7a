package com.cyvatix.mergeSdk.merge.param;

import java.util.Properties;

/**
 * The SDK settings parsed from the properties file in assets.
 */
public class SDKParams extends Properties {

    public String getString(String key) {
        // A missing key gives "", never null, and surrounding spaces are trimmed.
        return getProperty(key, "").trim();
    }

    public int getInt(String key) {
        try {
            // " 12 " gives 12. A missing, empty or non-numeric value gives 0, so 0 cannot be told
            // apart from absent.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
