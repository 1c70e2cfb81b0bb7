/*
 * Converts the server's JSON array of app entries into an AppsHolder of web apps and Android
 * mobile apps. Entries without AppType are skipped, and so are web apps that are neither automatic
 * nor shortcuts, mobile apps for other platforms and unknown types. Root-relative icon paths are
 * made absolute against the device base URL with "webrole/" removed. Mobile apps get type 0 (app
 * store) or 1 (in-house), and in-house apps also get a numeric version code that AppsManager
 * compares with the installed version. A missing required key throws JSONException and aborts the
 * whole parse.
 */
package com.telravio.directcontrol.appstore;

import android.text.TextUtils;

import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.TelravioApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppsJsonParser {
	public static final String VALUE_APPSTORE = "AppStore";
	public static final String VALUE_INHOUSE = "InHouse";
	public static final String TAG_APP_TYPE = "AppType";
	public static final String TAG_MOBILE_APP_TYPE = "MobileAppType";
	public static final String TAG_PACKAGE_ID = "MobileAppPackageId";
	public static final String TAG_ROW_KEY = "_RowKey";
	public static final String TAG_NAME = "Name";
	public static final String TAG_DESCRIPTION = "Description";
	public static final String TAG_ICON = "Icon";
	public static final String TAG_SHORTCUT = "Shortcut";
	public static final String TAG_AUTOMATIC = "Automatic";
	public static final String TAG_URL = "Url";
	public static final String TAG_USERNAME = "Username";
	public static final String TAG_APP_SOURCE = "MobileAppSource";
	public static final String TAG_VERSION = "Version";
	public static final String TAG_PASSWORDISSET = "PasswordIsSet";
	
	public static final String APPTYPE_WEB = "Web";
	public static final String APPTYPE_MOBILE = "Mobile";
	public static final String VALUE_APP_TYPE_ANDROID = "Android";
	
	private AppsJsonParser() {
		
	}
	
	public static AppsHolder parse(JSONArray appsJson) throws JSONException {
		TelravioApplication app = TelravioApplication.getAppInstance();
		ADevice device = ADevice.getInstance(app);
		String host = device.url;
		// Getting the root host without webrole path
		host = host.replace("webrole/", "");
		
		AppsHolder holder = new AppsHolder();
		holder.webApps = new ArrayList<WebApp>();
		holder.mobileApps = new ArrayList<MobileApp>();
		
		for (int ii = 0; ii < appsJson.length(); ii++) {
			JSONObject data = appsJson.getJSONObject(ii);
			// Entries without AppType are skipped. Any other required key that is missing throws
			// and aborts the whole array.
			if (data.has(TAG_APP_TYPE)) {
				if (data.getString(TAG_APP_TYPE).equals(APPTYPE_WEB)) {
					// getBoolean throws if either flag is absent, so web entries must carry both.
					boolean isAutomatic = data.getBoolean(TAG_AUTOMATIC);
					boolean isShortcut = data.getBoolean(TAG_SHORTCUT);
					// Only automatic or shortcut web apps are kept.
					if (isAutomatic || isShortcut) {
						WebApp webApp = parseWebApp(data, host);
						holder.webApps.add(webApp);
					}
				} else if (data.getString(TAG_APP_TYPE).equals(APPTYPE_MOBILE)) {
					String mobileAppType = data.getString(TAG_MOBILE_APP_TYPE);
					// Mobile entries for other platforms are dropped.
					if (mobileAppType.equals(VALUE_APP_TYPE_ANDROID)) {
						MobileApp mApp = parseMobileApp(data, host);
						holder.mobileApps.add(mApp);
					}
				}
			}
		}
		return holder;
	}
	
	private static void parseCommonProperties(App app, JSONObject data, String host) throws JSONException {
		// A missing key among these four throws JSONException.
		app.rowKey = data.getString(TAG_ROW_KEY);
		app.name = data.getString(TAG_NAME);
		app.description = data.getString(TAG_DESCRIPTION);
		app.icon = data.getString(TAG_ICON);
		// Root-relative icon paths are prefixed with the host. Full URLs and data URIs pass
		// through unchanged.
		if (app.icon.startsWith("/")) {
			app.icon = host + app.icon;
		}
	}
	
	private static MobileApp parseMobileApp(JSONObject data, String host) throws JSONException {
		MobileApp app = new MobileApp();
		parseCommonProperties(app, data, host);
		// The opt calls default to false and an empty string when the key is absent, unlike the
		// required getString for MobileAppSource.
		app.recommended = data.optBoolean(TAG_AUTOMATIC);
		app.packageName = data.optString(TAG_PACKAGE_ID);
		String appSource = data.getString(TAG_APP_SOURCE);
		if (appSource.equals(VALUE_APPSTORE)) {
			// app store app
			app.type = 0;
		} else if (appSource.equals(VALUE_INHOUSE)) {
			// in-house app
			app.type = 1;
			app.versionName = data.optString(TAG_VERSION);
			// Only in-house apps get a version code, which AppsManager compares against the
			// installed package.
			app.versionCode = toVersionCode(app.versionName);
		}
		return app;
	}
	
	private static WebApp parseWebApp(JSONObject data, String host) throws JSONException {
		WebApp app = new WebApp();
		parseCommonProperties(app, data, host);
		app.url = data.getString(TAG_URL);
		// webApptype is set only when a username is present, and PasswordIsSet is then required.
		if (data.has(TAG_USERNAME)) {
			app.webApptype = 0;
			app.username = data.getString(TAG_USERNAME);
			app.isPasswordSet = data.getBoolean(TAG_PASSWORDISSET);
		}
		return app;
	}
	
	/**
	 * Empty or non-numeric names give 0: for example, "12" gives 12, but "1.2" gives 0.
	 */
	private static int toVersionCode(String versionName) {
		int ver = 0;
		if (!TextUtils.isEmpty(versionName)) {
			try {
				ver = Integer.parseInt(versionName);
			} catch (NumberFormatException nfe){}
		}
		return ver;
	}
}
