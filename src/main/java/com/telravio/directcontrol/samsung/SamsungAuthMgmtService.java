/*
 * Bound service that exposes IEnterpriseSecurityManager through its binder. redexonCreate sets up
 * prefs and the policy manager, which the binder methods depend on. forceReauthenticate sets the
 * flag that AppPolicyManager.isReAuthRequired reads, and setAppAllowedState writes app policies.
 * Customer ID, name and logo go to preferences and the logo cache. unenroll starts
 * MdmRetrieveService with an unenrollment extra, clears customer and token preferences and empties
 * the app table. Results are 0 on success.
 */
package com.telravio.directcontrol.samsung;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.telravio.auth.aidl.IEnterpriseSecurityManager;
import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.MdmRetrieveService;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexService;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;

import java.util.Arrays;
import java.util.Map;

public class SamsungAuthMgmtService extends ReDexService {
	private static final String TAG = "SamsungAuthMgmtService";

	@Override
	public IBinder redexonBind(Intent intent) {
		return binder;
	}

	private SharedPreferences prefs;
	private AppPolicyManager appPolicyManager;

	@Override
	public void redexonCreate() {
		super.dummySuperCall();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		appPolicyManager = AppPolicyManager.getInstance();
		appPolicyManager.setContext(getApplicationContext());
	}

	/**
	 * Created with the service, but its methods use prefs and appPolicyManager, which are set in
	 * redexonCreate.
	 */
	IBinder binder = new IEnterpriseSecurityManager.Stub() {

		@Override
		public int forceReauthenticate() throws RemoteException {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("SSO_REAUTH_REQUIRED", true);
			editor.commit();
			return 0;
		}

		@Override
		public boolean getAppAllowedState(String appID) throws RemoteException {
			// Reads the database directly, not AppPolicyManager's in-memory map.
			return DBAdapter.getDBInstance().isSSOAppAllowed(appID);
		}

		@Override
		public String getCustomerId() throws RemoteException {
			return prefs.getString("LOGINSYSID", null);
		}

		@Override
		public int setAppAllowedState(String[] packageNames, boolean allow) throws RemoteException {
			// 1: unknown error, 0: success
			int ret = 1;
			LogUtil.debug(TAG, String.format("set app allowed state, apps=%s, allowed=%s", Arrays.toString(packageNames), allow));
			try {
				// Stops at the first failing package, so packages handled earlier stay changed.
				// Allowed apps get RE_AUTH_NEVER with lastUpdated 0. A null array throws inside
				// the try and returns 1.
				for (String pkgName : packageNames) {
					if (allow) {
						if (!appPolicyManager.updatePolicy(pkgName, AppPolicyManager.RE_AUTH_NEVER, 0)) {
							return ret;
						}
					} else {
						if (!appPolicyManager.removeApp(pkgName)) {
							return ret;
						}
					}
				}
				ret = 0;
			} catch (Exception e) {
				LogUtil.warning(TAG, "Unknown exception:" + e.toString());
				e.printStackTrace();
			} 
			return ret;
		}

		@Override
		public int setCustomerId(String customerId) throws RemoteException {
			LogUtil.debug(TAG, "set customer id: " + customerId);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("LOGINSYSID", customerId);
			ed.commit();
			// Also updates the in-memory ADevice so later requests use the new ID without a
			// reload.
			ADevice.getInstance(getApplicationContext()).systemID = customerId;
			return 0;
		}

		@Override
		public int setCustomerInfo(String customerName, String logoBase64) throws RemoteException {
			getResources();
			SharedPreferences.Editor ed = prefs.edit();
			// The same name is stored under two keys.
			ed.putString("PREF_SSO_CUSTOMER_NAME", customerName);
			ed.putString("LI_CUSTOMER", customerName);
			ed.commit();
			LogoUtils.saveLogoImage(SamsungAuthMgmtService.this, logoBase64);
			return 0;
		}

		@Override
		public int unenroll() throws RemoteException {
			// 1: unknown error, 2: not enrolled, 0: success
			int ret = 1;
			final Context context = getApplicationContext();
			getResources();
			final String ENROLLED_STATUS = "LOGGED IN SETTINGS";
			// Enrollment is recognised only by STATUS equal to this literal; a missing key reads
			// as "" and gives 2.
			if (!prefs.getString("STATUS", "").equals(ENROLLED_STATUS)) {
				LogUtil.warning(TAG, "Not enrolled.");
				ret = 2;
			} else {
				Intent mdmRetrieve = new Intent(context, MdmRetrieveService.class);
				ReDexIntent.putExtra(mdmRetrieve, "unenrollment", true);
				// The unenrollment service is started before local cleanup; the return value
				// depends only on removeAllApps.
				ReDexContext.startService(context, mdmRetrieve);
				SharedPreferences.Editor ed = prefs.edit();
				ed.remove("LOGINSYSID");				
				ed.remove("PREF_SSO_CUSTOMER_NAME");
				removeSAMLCache(ed);
				ed.commit();
				LogoUtils.deleteLogo(SamsungAuthMgmtService.this);
				if (appPolicyManager.removeAllApps()) {
					ret = 0;
				}
			}
			return ret;
		}

		// Marks every key with either token prefix for removal; the removal takes effect on the
		// caller's commit.
		private void removeSAMLCache(SharedPreferences.Editor ed) {
			Map<String, ?> allPrefs = prefs.getAll();
			for (String key : allPrefs.keySet()) {
				if (key.startsWith("prefs_prefix_token_")
						|| key.startsWith("prefs_prefix_expired_")) {
					ed.remove(key);
				}
			}
		}
	};
}
