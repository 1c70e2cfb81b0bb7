/*
 * Stands in for Settings.Secure.getString. A request for the Android device ID yields null, and
 * every other setting name is read from the platform unchanged.
 */
package com.samsung.redex.proxy.provider;

import android.content.ContentResolver;
import android.provider.Settings;

import com.samsung.redex.proxy.Log;

public final class ReDexSettings {

    public static final class Secure {
        public static String getString(ContentResolver cr, String name) {
            Log.d("Proxy2", "Settings Secure getString name="+name
                    + " tid=" + android.os.Process.myTid() + " threadid=" + Thread.currentThread().getName());
            // The name must not be null: equals is called on it here, so a null name throws
            // NullPointerException before any lookup.
            if (name.equals(Settings.Secure.ANDROID_ID)) {
                // The device ID is withheld from the caller
                return null;
            } else {
                return Settings.Secure.getString(cr, name);
            }
        }
    }
}
