/*
 * Reports whether an application package is both named with the "sec_container_1." prefix and
 * installed in a state that is not disabled, as a single stateless static check.
 */
package com.samsung.redex.proxy.android.email.activity.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.redex.proxy.Log;

public class ReDexPackageInfo {
    private static final boolean DEBUG = true;
    private static final String LOG_TAG = ReDexPackageInfo.class.getName();

    /**
     * Returns false when the prefix is absent, when the state is DISABLED or DISABLED_USER, or
     * when the lookup throws for an uninstalled package; the DEFAULT and ENABLED states both give
     * true. A null name throws a NullPointerException at startsWith, and that exception is not
     * caught here.
     */
    public static boolean isEnabledPkg(Context context, String pkgName) {
        boolean isEnabled = false;
        try {
            if (pkgName.startsWith("sec_container_1.")) {
                int status = context.getPackageManager().getApplicationEnabledSetting(pkgName);
                if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == status
                        || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == status) {
                    if (DEBUG) Log.v(LOG_TAG, pkgName + " is diabled");
                } else {
                    if (DEBUG) Log.v(LOG_TAG, pkgName + " is enabled");
                    isEnabled = true;
                }
            } else {
                if (DEBUG) Log.v(LOG_TAG, pkgName + " is not sec_container_1. package");
            }
        } catch (IllegalArgumentException e) {
            // if package is not installed
            if (DEBUG) Log.v(LOG_TAG, pkgName + " is not installed");
        }

        return isEnabled;
    }

}
