// Stand-in for the Samsung dialer app's class, which only a Samsung device has.
package com.sec.android.app.dialertab;

import java.util.HashSet;
import java.util.Set;

public class DialerLogsFeature {
    public static final Set<String> FEATURES = new HashSet<String>();

    public static boolean hasFeature(String feature) {
        return FEATURES.contains(feature);
    }
}
