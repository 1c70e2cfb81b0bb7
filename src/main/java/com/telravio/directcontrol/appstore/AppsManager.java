/*
 * Holds a snapshot of installed packages for status checks and offers static helpers that fire
 * intents to install an APK, launch an app, open a web URL, open a Play Store listing or uninstall
 * a package. analyzeAppStatus reloads the snapshot on every call, then looks up each MobileApp by
 * package name and sets its status: 0 not installed, 1 installed, 2 an in-house update is
 * available.
 */
package com.telravio.directcontrol.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;
import com.samsung.redex.proxy.net.ReDexUri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppsManager {
	
	private static AppsManager sInstance;
	private Map<String, PackageInfo> mAppMap;
	
	private Context mContext;
	
	private AppsManager(Context context) {
		// The first caller's context is kept for the singleton's lifetime; later getInstance calls
		// ignore theirs.
		mContext = context;
		mAppMap = new HashMap<String, PackageInfo>();
	}
	
	public static AppsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppsManager(context);
		}
		return sInstance;
	}
	
	public static void installApp(Context context, String apk) {
		if (!apk.startsWith("file://")) {
			apk = "file://" + apk;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the view intent open the package installer.
		ReDexIntent.setDataAndType(intent, ReDexUri.parse(apk), "application/vnd.android.package-archive");
		ReDexContext.startActivity(context, intent);
	}
	
	public static void launchMobileApp(Context context, String packageName) {
		// getLaunchIntentForPackage returns null when the package has no launch activity.
		ReDexContext.startActivity(context, ReDexPackageManager.getLaunchIntentForPackage(context.getPackageManager(), packageName));
	}
	
	public static void launchWebApp(Context context, String webapp) {
		ReDexContext.startActivity(context, new Intent(Intent.ACTION_VIEW, ReDexUri.parse(webapp)));
	}
	
	public static void redirectToGooglePlay(Context context, String packageName) {
		// The market scheme opens the store's detail page for the package id.
		String url = "market://details?id=" + packageName;
		ReDexContext.startActivity(context, new Intent(Intent.ACTION_VIEW, ReDexUri.parse(url)));
	}
	
	private void reload() {
		// Flags 0 request only basic package info, which already includes versionCode.
		List<PackageInfo> apps = ReDexPackageManager.getInstalledPackages(mContext.getPackageManager(), 0);
		// The map is cleared first so that packages removed since the last call do not linger.
		mAppMap.clear();
		for (PackageInfo pf : apps) {
			mAppMap.put(pf.packageName, pf);
		}
	}
	
	public static void uninstallApp(Context context, String packageName) {
		Uri uri = ReDexUri.parse("package:" + packageName);
		ReDexContext.startActivity(context, new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri));
	}
	
	// Status: 0 not installed, 1 installed, 2 update available (in-house apps, type 1)
	public void analyzeAppStatus(List<MobileApp> result) {
		// Reloaded on every call so that status reflects installs since the last check.
		reload();
		for (MobileApp ma : result) {
			PackageInfo pInfo = mAppMap.get(ma.packageName);
			if (pInfo != null) {
				ma.status = 1;
				if (ma.type == 1) {
					// For example, server version 5 against installed version 3 gives status 2.
					// App-store apps, type 0, never reach 2.
					if (ma.versionCode > pInfo.versionCode) {
						ma.status = 2;
					}
				}
			} else {
				ma.status = 0;
			}
		}
	}
	
	public void analyzeAppStatus(MobileApp result) {
		// Same rules as the list overload, but for a single app; it still reloads the full package
		// list.
		reload();
		PackageInfo pInfo = mAppMap.get(result.packageName);
		if (pInfo != null) {
			result.status = 1;
			if (result.type == 1) {
				if (result.versionCode > pInfo.versionCode) {
					result.status = 2;
				}
			}
		} else {
			result.status = 0;
		}
	}
	
}
