/*
 * Keeps per-package SSO policies in an in-memory map mirrored into the "sso_apps" table, and
 * decides whether a calling package must re-authenticate. setContext has to run first: it reads
 * the enrollment and last-auth times from the default SharedPreferences, takes the DBAdapter
 * instance and replaces the map with the allowed apps loaded from the database. updatePolicy and
 * removeApp change the map and then write the table with insert-or-replace; reloadAppPolicy
 * fetches an AuthLife value from the server and hands it to updatePolicy. Re-auth checks combine a
 * global SSO_REAUTH_REQUIRED preference, cleared by recordLastAuthTime, with each policy's auth
 * life.
 */
package com.telravio.directcontrol.samsung;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telravio.android.http.TelravioHttpClient;
import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AppPolicyManager {
	private static final String TAG = "AppPolicyManager";
	/**
	 * Used only to format times in the re-auth log line of AppPolicy.isReAuthRequired.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
	/**
	 * Auth-life sentinel: a policy whose minutes are at or below this value never asks for
	 * re-auth; setAppAllowedState stores it for newly allowed apps.
	 */
	public final static int RE_AUTH_NEVER = -1;
	/**
	 * Static so the nested AppPolicy can read it; set by setContext and recordLastAuthTime.
	 */
	private static long lastAuthMillis;
	private static long enrollmentTime;

	/**
	 * The holder class is initialised on the first call, and JVM class initialisation creates
	 * INSTANCE exactly once.
	 */
	public static AppPolicyManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	private static class LazyHolder {
		public static final AppPolicyManager INSTANCE = new AppPolicyManager();
	}

	private DBAdapter dbAdapter;
	private Context context;
	/**
	 * Keyed by package name; a key's presence alone makes the app allowed.
	 */
	private Map<String, AppPolicy> appPolicies = new HashMap<String, AppPolicyManager.AppPolicy>();

	private AppPolicyManager() {
	}

	public Context getContext() {
		return context;
	}

	public long getLastAuthMillis() {
		return lastAuthMillis;
	}

	public boolean isAppAllowed(String pkgName) {
		return appPolicies.containsKey(pkgName);
	}

	/**
	 * The global flag is checked first and overrides any policy; a package missing from the map
	 * also yields true, so unknown callers are asked to authenticate.
	 */
	public boolean isReAuthRequired(String pkgName) {
		boolean forceAuth = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("SSO_REAUTH_REQUIRED", false)) {
			forceAuth = true;
			LogUtil.info(TAG, "Force reauth is required.");
		} else {
			AppPolicy policy = appPolicies.get(pkgName);
			if (policy == null) {
				forceAuth = true;
				LogUtil.warning(TAG, "pkgName is not found in app policies, this shouldn't happen. pkgName:" + pkgName);
			} else {
				forceAuth = policy.isReAuthRequired();
			}
		}
		return forceAuth;
	}

	/**
	 * Re-reads only the enrollment time; lastAuthMillis keeps its current value.
	 */
	public void loadEnrollmentTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		enrollmentTime = prefs.getLong("ENROLLMENT_TIME", 0);
	}

	/**
	 * Clearing SSO_REAUTH_REQUIRED here ends a reauth forced through forceReauthenticate; commit
	 * writes synchronously.
	 */
	public void recordLastAuthTime(long lastAuthTime) {
		lastAuthMillis = lastAuthTime;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("LAST_RE_AUTH_TIME", lastAuthTime);
		ed.putBoolean("SSO_REAUTH_REQUIRED", false);
		ed.commit();
	}

	/**
	 * POSTs the package as form field "immutableid" to device.url + "sdk/GetApplication" and then
	 * reads the whole body. Any failure inside the try (network, missing JSON key) is logged and
	 * leaves the map unchanged.
	 */
	protected void reloadAppPolicy(String pkgName) {
		LogUtil.info(TAG, "Load policies for package:" + pkgName);
		Context context = getContext().getApplicationContext();
		ADevice device = ADevice.getInstance(context);
		TelravioHttpClient appHttpClient = ((TelravioApplication) context).getTelravioSDK().getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(device.url + "sdk/GetApplication");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("immutableid", pkgName));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(entity);
			HttpResponse response = appHttpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			// readLine drops line endings, so each one is appended again and the debug log keeps
			// the body's layout.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line + "\n");
			}
			String responseText = builder.toString();
			LogUtil.debug(TAG, "GetApplication response:\n" + responseText);
			JSONObject outterMsg = new JSONObject(responseText);
			if (!outterMsg.getBoolean("success")) {
				LogUtil.info(TAG, "Failed to reload app policy");
			} else {
				// Result, Data and data each hold a JSON-encoded string, so every level is read
				// with getString and parsed again. AuthLife is stored as minutes and lastUpdated
				// as the current time.
				JSONObject result = new JSONObject(outterMsg.getString("Result"));
				JSONObject data = new JSONObject(result.getString("Data"));
				int reAuthTime = new JSONObject(data.getString("data")).getInt("AuthLife");
				updatePolicy(pkgName, reAuthTime, System.currentTimeMillis());
			}
		} catch (Exception e) {
			LogUtil.warning(TAG, "Failed to get application:" + e);
		}
	}

	/**
	 * @return true if the db table was cleared
	 */
	public boolean removeAllApps() {
		// The map is emptied even when the table clear fails and returns -1.
		appPolicies.clear();
		return dbAdapter.clear("sso_apps") != -1;
	}

	/**
	 * @return true if the db was updated
	 */
	public boolean removeApp(String pkgName) {
		boolean ret = false;
		// Removed from the map before the write, so isAppAllowed returns false whatever the
		// database result. The row stays in the table with allowed set to 0.
		appPolicies.remove(pkgName);
		// mark as not allowed in db
		ContentValues newValues = new ContentValues();
		newValues.put("package_name", pkgName);
		newValues.put("allowed", 0);
		// insert or replace
		long rowId = dbAdapter.insertWithOnConflict("sso_apps", newValues, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId == -1) {
			LogUtil.warning(TAG, "Failed to update sso_app db");
		} else {
			ret = true;
		}
		return ret;
	}

	public void setContext(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		enrollmentTime = prefs.getLong("ENROLLMENT_TIME", 0);
		lastAuthMillis = prefs.getLong("LAST_RE_AUTH_TIME", 0);

		dbAdapter = DBAdapter.getDBInstance();
		appPolicies = dbAdapter.loadAllowedSSOApps();
	}

	/**
	 * Creates the policy on first sight and updates the map before the write. A false return
	 * therefore means only the table write failed. Passing lastUpdated 0 makes isDataStale report
	 * true.
	 */
	public boolean updatePolicy(String pkgName, int reAuthTime, long lastUpdated) {
		boolean ret = true;
		AppPolicy policy = appPolicies.get(pkgName);
		if (policy == null) {
			policy = new AppPolicy();
			policy.setPackageName(pkgName);
			appPolicies.put(pkgName, policy);
		}
		policy.setAuthLifeMinutes(reAuthTime);
		policy.setLastUpdated(lastUpdated);

		// save to db
		ContentValues newValues = new ContentValues();
		newValues.put("package_name", pkgName);
		newValues.put("allowed", 1);
		newValues.put("reauth_minutes", policy.getAuthLifeMinutes());
		newValues.put("last_updated", policy.getLastUpdated());
		// insert or replace
		long rowId = dbAdapter.insertWithOnConflict("sso_apps", newValues, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId == -1) {
			ret = false;
			LogUtil.warning(TAG, "Failed to update the new policy");
		}
		return ret;
	}

	public static class AppPolicy {
		/**
		 * Fallback freshness window, used when authLifeMinutes is not positive.
		 */
		private static final long DEFAULT_VALID_DURATION = 1000L * 3600 * 24; // 1day

		String packageName;
		/**
		 * New policies start as never requiring re-auth.
		 */
		int authLifeMinutes = RE_AUTH_NEVER;
		long lastUpdated;

		public int getAuthLifeMinutes() {
			return authLifeMinutes;
		}

		public long getLastUpdated() {
			return lastUpdated;
		}

		public String getPackageName() {
			return packageName;
		}

		/**
		 * Stale when the policy was never updated or is older than its window. Example: authLife
		 * 30 gives 1,800,000 ms; authLife -1 or 0 uses the one-day window.
		 */
		public boolean isDataStale() {
			if (lastUpdated == 0) {
				return true;
			}
			long validDuration = 0;
			if (authLifeMinutes > 0) {
				validDuration = 1000L * 60 * authLifeMinutes;
			} else {
				validDuration = DEFAULT_VALID_DURATION;
			}

			if ((System.currentTimeMillis() - lastUpdated) > validDuration) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Example: authLife 60, last auth at T, enrollment at T-2h, now T+61 min gives a gap of
		 * 3,660,000 ms, which is more than 3,600,000, so true. A gap exactly equal does not
		 * expire. authLife 0 passes the sentinel test, so any positive gap requires re-auth.
		 */
		public boolean isReAuthRequired() {
			boolean forceAuth = false;
			if (authLifeMinutes <= RE_AUTH_NEVER) {
				LogUtil.info(TAG, "Negative re-auth time, never ask for re-auth");
			} else {
				// Uses the later of the two times, so a recent enrollment counts as an
				// authentication; both fields are static and shared by every policy.
				long lastTime = lastAuthMillis > enrollmentTime ? lastAuthMillis : enrollmentTime;
				long currentTime = System.currentTimeMillis();
				long gap = currentTime - lastTime;
				if (gap > 1000L * 60 * authLifeMinutes) {
					forceAuth = true;
				}
				LogUtil.info(TAG, "authLife:" + authLifeMinutes + ",lastAuthMillis:" + dateFormat.format(new Date(lastAuthMillis)) + ", enrollmentTime:"
						+ dateFormat.format(new Date(enrollmentTime)) + ", lastTime:" + dateFormat.format(new Date(lastTime)) + ", gap:" + gap + ", expired:"
						+ forceAuth);
			}
			return forceAuth;
		}

		public void setAuthLifeMinutes(int authLife) {
			this.authLifeMinutes = authLife;
		}

		public void setLastUpdated(long lastUpdated) {
			this.lastUpdated = lastUpdated;
		}

		public void setPackageName(String pkgName) {
			this.packageName = pkgName;
		}
	}

}
