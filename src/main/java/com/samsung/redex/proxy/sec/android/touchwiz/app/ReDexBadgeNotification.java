/*
 * Intercepts BadgeNotification.Apps.setBadgeCount and forwards the call with the package name
 * prefixed by "sec_container_1.", logging the input and output names. A name that already starts
 * with the prefix passes through unchanged, so the prefix is never doubled.
 */
package com.samsung.redex.proxy.sec.android.touchwiz.app;

import android.content.ContentResolver;
import android.provider.BaseColumns;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.touchwiz.app.BadgeNotification;

public class ReDexBadgeNotification {
	private static final String TAG = "ReDexBadgeNotification";

	@ProxyClass("Lcom/sec/android/touchwiz/app/BadgeNotification$Apps;")
	public static class Apps implements BaseColumns {
		@ProxyMethod
		public static void setBadgeCount(ContentResolver resolver, String packageName, String className, int count) {
			Log.i(TAG, "input package name  " + packageName + "; Classname = " + className + "; BadgeCount = " + count);
			// For example, "com.x" becomes "sec_container_1.com.x". A null packageName throws
			// NullPointerException here, before anything is forwarded.
			if (!packageName.startsWith("sec_container_1.")) {
				packageName = "sec_container_1." + packageName;
				Log.i(TAG, "output package name  " + packageName);
			}
			BadgeNotification.Apps.setBadgeCount(resolver, packageName, className, count);
		}
	}
}
