// Stand-in for Samsung's carrier feature table (CSC), which only a Samsung device has.
package com.sec.android.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature values by tag; an unset tag reads as "" or false, as on a device without that feature.
 */
public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();
    private final Map<String, String> mFeatures = new HashMap<String, String>();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public void setString(String tag, String value) {
        mFeatures.put(tag, value);
    }

    public String getString(String tag) {
        String value = mFeatures.get(tag);
        return value == null ? "" : value;
    }

    public boolean getEnableStatus(String tag) {
        return Boolean.parseBoolean(getString(tag));
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        String value = mFeatures.get(tag);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
