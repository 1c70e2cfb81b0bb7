/*
 * Reads and writes the SDK's registration details, server addresses and per-service SAML tokens in
 * a SharedPreferences the caller supplies, and commits every write synchronously. A token's key is
 * a fixed prefix plus the service name, so clearing tokens means scanning all keys for that
 * prefix.
 */
package com.telravio.android.utils;

import android.content.SharedPreferences;

/**
 * The SDK's values in the app's default preferences.
 */
public final class PreferenceUtils {
	// keys shared with the app (LOGINURL is its server setting, POD_URL its SDK address)
	private static final String KEY_LOGIN_URL = "LOGINURL";
	private static final String KEY_POD_URL = "POD_URL";
	private static final String KEY_TENANT = "prefs_register_tenant";
	private static final String KEY_USER = "prefs_register_user";
	private static final String KEY_PASSWORD = "prefs_register_password";
	private static final String KEY_CUSTOMER_ID = "prefs_register_customer_id";
	private static final String PREFIX_TOKEN = "prefs_prefix_token_";
	private static final String PREFIX_EXPIRED = "prefs_prefix_expired_";

	private PreferenceUtils() {
	}

	public static void saveRegisterInfo(SharedPreferences prefs, String tenant, String user,
			String password, String customerId) {
		// All four values go in one edit and are committed together; putting a null value removes
		// that key instead.
		prefs.edit().putString(KEY_TENANT, tenant).putString(KEY_USER, user)
				.putString(KEY_PASSWORD, password).putString(KEY_CUSTOMER_ID, customerId).commit();
	}

	public static void savePODUrl(SharedPreferences prefs, String url) {
		prefs.edit().putString(KEY_POD_URL, url).commit();
	}

	public static String getLoginUrl(SharedPreferences prefs) {
		// A missing value comes back as an empty string rather than null, as it also does for the
		// customer id and user.
		return prefs.getString(KEY_LOGIN_URL, "");
	}

	public static String getCustomerId(SharedPreferences prefs) {
		return prefs.getString(KEY_CUSTOMER_ID, "");
	}

	public static String getUser(SharedPreferences prefs) {
		return prefs.getString(KEY_USER, "");
	}

	public static String getSAMLToken(SharedPreferences prefs, String service) {
		// Unlike the other getters, this returns null when no token is stored. For service "mail"
		// the key is "prefs_prefix_token_mail".
		return prefs.getString(PREFIX_TOKEN + service, null);
	}

	public static void saveSAMLToken(SharedPreferences prefs, String service, String token) {
		prefs.edit().putString(PREFIX_TOKEN + service, token).commit();
	}

	/**
	 * Removes every cached token and its expiry.
	 */
	public static void clearSAMLTokens(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// Removals are gathered in one editor and applied by a single commit after the scan, so
		// the map being iterated is not changed during the loop.
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(PREFIX_TOKEN) || key.startsWith(PREFIX_EXPIRED)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
