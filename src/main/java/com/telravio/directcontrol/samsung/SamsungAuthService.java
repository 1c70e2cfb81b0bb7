/*
 * Serves IEnterpriseSecurityProvider to container apps through the binder field that redexonBind
 * returns. getUserInformation, userLookup and getSecurityToken first run checkCaller; these and
 * parseSecurityToken catch every exception and map it through failure, so callers get a result
 * code rather than a RemoteException. getSecurityToken can block its binder thread in enroll until
 * the enrollment screen writes a result timestamp. Enrollment status, customer id and the
 * timestamps all come from the default shared preferences.
 */
package com.telravio.directcontrol.samsung;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telravio.android.NotRegisteredException;
import com.telravio.android.TelravioSDK;
import com.telravio.android.TokenNotExistedException;
import com.telravio.android.datatype.TelravioUser;
import com.telravio.auth.aidl.AuthUserInformation;
import com.telravio.auth.aidl.IEnterpriseSecurityProvider;
import com.telravio.auth.aidl.ResultCode;
import com.telravio.auth.aidl.SecurityTokenDetailsResponse;
import com.telravio.auth.aidl.SecurityTokenResponse;
import com.telravio.auth.aidl.ServiceResponseBase;
import com.telravio.auth.aidl.UserLookupResult;
import com.telravio.directcontrol.GlobalData;
import com.telravio.directcontrol.Telravio;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexService;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.Date;

/**
 * Security tokens for the apps in the Knox container, bound by the Knox SSO framework: the
 * enrolled user, user look-ups and SAML tokens through the SDK, for the apps that
 * SamsungAuthMgmtService allowed, after the user re-authenticates when the app's policy says so.
 */
public class SamsungAuthService extends ReDexService {
	private static final String TAG = "SamsungAuthService";

	private SharedPreferences prefs;
	private AppPolicyManager appPolicyManager;

	@Override
	public IBinder redexonBind(Intent intent) {
		return binder;
	}

	@Override
	public void redexonCreate() {
		super.dummySuperCall();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		appPolicyManager = AppPolicyManager.getInstance();
		// Hands the singleton the application context, so it does not keep this service.
		appPolicyManager.setContext(getApplicationContext());
	}

	private TelravioSDK sdk() {
		return ((TelravioApplication) getApplication()).getTelravioSDK();
	}

	private boolean isEnrolled() {
		// Exact match on this status string; a missing STATUS reads as "" and counts as not
		// enrolled.
		return prefs.getString("STATUS", "").equals("LOGGED IN SETTINGS");
	}

	/**
	 * The checks every call for an app makes: a customer id is provisioned and the calling app is
	 * allowed. Returns the caller's package.
	 */
	private String checkCaller() throws CustomerIdNotSetException {
		if (TextUtils.isEmpty(prefs.getString("LOGINSYSID", null))) {
			throw new CustomerIdNotSetException();
		}
		// Several packages can share one uid; the first one the policy allows is returned as the
		// caller, and a null array falls through to the SecurityException.
		String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
		for (int i = 0; packages != null && i < packages.length; i++) {
			if (appPolicyManager.isAppAllowed(packages[i])) {
				return packages[i];
			}
		}
		throw new SecurityException("Caller is not allowed");
	}

	/**
	 * Opens the enrollment screen and waits until it records its result: ENROLLMENT_TIME when the
	 * device is enrolled, CANCEL_ENROLLMENT_TIME when the user leaves it.
	 */
	private void enroll() {
		final long start = System.currentTimeMillis();
		final Object lock = new Object();
		// Wakes the waiting thread on any preference change; the loop below decides whether the
		// change was the result.
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listener);
		GlobalData.put(GlobalData.KEY_SAMSUNG_SAFE_SSO, true);
		Intent intent = new Intent(this, Telravio.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ReDexContext.startActivity(this, intent);
		LogUtil.info(TAG, "Wait for the enrollment result");
		synchronized (lock) {
			// Waits until either timestamp is at least start, so values from earlier enrollments
			// are ignored: with start 1000 and ENROLLMENT_TIME 500 it keeps waiting, and a write
			// of 1200 ends it. The condition is checked while holding lock and the listener
			// notifies under the same lock, so a write between the check and the wait is not lost.
			while (prefs.getLong("ENROLLMENT_TIME", 0) < start && prefs.getLong("CANCEL_ENROLLMENT_TIME", 0) < start) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait without a result; the caller's second isEnrolled
					// check then decides.
					break;
				}
			}
		}
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
		GlobalData.put(GlobalData.KEY_SAMSUNG_SAFE_SSO, false);
		appPolicyManager.loadEnrollmentTime();
	}

	/** The cached token for the audience while it is valid, else a new one from the server. */
	private String samlToken(String audience) throws Exception {
		try {
			// false asks for the cached token only; when none exists TokenNotExistedException is
			// thrown and the fresh request below runs.
			String token = sdk().getSAMLToken(audience, false);
			Date expiry = SecurityTokenManager.getInstance(token).parse().getExpiredTime();
			// A token without an expiry is treated as still valid.
			if (expiry == null || expiry.after(new Date())) {
				return token;
			}
		} catch (TokenNotExistedException e) {
			LogUtil.debug(TAG, "No cached token for " + audience);
		}
		return sdk().getSAMLToken(audience, true);
	}

	/** Sets the response code and message that the exception stands for. */
	private static <T extends ServiceResponseBase> T failure(T response, Exception e) {
		LogUtil.warning(TAG, e.toString());
		// Defaults to the generic failure; the instanceof checks run in order, so an exception
		// matching several types gets the first code listed.
		int code = ResultCode.FAILURE;
		if (e instanceof CustomerIdNotSetException) {
			code = ServiceResponseBase.FAILURE_CUSTOMER_ID_NOT_SET;
		} else if (e instanceof SecurityException) {
			code = ServiceResponseBase.FAILURE_CALLER_NOT_ALLOWED;
		} else if (e instanceof NotRegisteredException) {
			code = ResultCode.FAILURE_NOT_ENROLLED;
		} else if (e instanceof SecurityTokenInvalidException) {
			code = ServiceResponseBase.FAILURE_SECURITY_TOKEN_INVALID;
		}
		response.setResponseCode(code);
		response.setMessage(e.getMessage());
		return response;
	}

	IBinder binder = new IEnterpriseSecurityProvider.Stub() {

		@Override
		public AuthUserInformation getUserInformation() throws RemoteException {
			AuthUserInformation info = new AuthUserInformation();
			try {
				checkCaller();
				TelravioUser user = sdk().getRegisteredUser();
				info.setUserName(user.user);
				info.setCustomerId(user.customerId);
			} catch (Exception e) {
				return failure(info, e);
			}
			return info;
		}

		@Override
		public UserLookupResult userLookup(String[] userNames) throws RemoteException {
			try {
				checkCaller();
				return sdk().userLookup(userNames);
			} catch (Exception e) {
				return failure(new UserLookupResult(), e);
			}
		}

		@Override
		public SecurityTokenResponse getSecurityToken(String audience, boolean create) throws RemoteException {
			SecurityTokenResponse response = new SecurityTokenResponse();
			try {
				String pkgName = checkCaller();
				// Only a caller passing create=true triggers enrollment; the second check also
				// catches an enrollment that was cancelled or interrupted, which becomes
				// FAILURE_NOT_ENROLLED through failure.
				if (!isEnrolled() && create) {
					enroll();
				}
				if (!isEnrolled()) {
					throw new NotRegisteredException("Not enrolled.");
				}
				AppPolicyManager.AppPolicy policy = DBAdapter.getDBInstance().loadAllowedSSOApps().get(pkgName);
				// The policy row from the database is refreshed when absent or stale, before the
				// re-authentication check reads it.
				if (policy == null || policy.isDataStale()) {
					appPolicyManager.reloadAppPolicy(pkgName);
				}
				if (appPolicyManager.isReAuthRequired(pkgName)) {
					// Taken before the activity starts, so only a LAST_RE_AUTH_TIME written from
					// then on passes the check below.
					long asked = System.currentTimeMillis();
					UserReAuthActivity.startActivityForResult(SamsungAuthService.this);
					// the re-authentication made for this request counts, whatever the app's AuthLife
					if (prefs.getLong("LAST_RE_AUTH_TIME", 0) < asked) {
						// No token is set on this path.
						response.setResponseCode(ServiceResponseBase.FAILURE_NOT_AUTHENTICATED);
						return response;
					}
				}
				response.setToken(samlToken(audience));
			} catch (Exception e) {
				return failure(response, e);
			}
			return response;
		}

		@Override
		public SecurityTokenDetailsResponse parseSecurityToken(String securityToken, boolean verifyTokenExpired) throws RemoteException {
			try {
				SecurityTokenManager manager = SecurityTokenManager.getInstance(securityToken);
				// The signature is checked before anything is parsed, so a token with a bad
				// signature fails with FAILURE_SECURITY_TOKEN_INVALID whatever its expiry.
				if (!manager.checkSignature()) {
					throw new SecurityTokenInvalidException("Signature is not valid.");
				}
				SecurityTokenDetailsResponse details = manager.parse();
				Date expiry = details.getExpiredTime();
				// Expiry is enforced only on request, and a token without an expiry passes.
				if (verifyTokenExpired && expiry != null && expiry.before(new Date())) {
					throw new SecurityTokenInvalidException("Token expired.");
				}
				return details;
			} catch (Exception e) {
				return failure(new SecurityTokenDetailsResponse(), e);
			}
		}

		@Override
		public void killProcessIfRequired() throws RemoteException {
			// KillAppReceiver ends the process once the call has returned, if a release is due
			if (prefs.getBoolean("PREF_MEMORY_RELEASE_REQUIRED", false)) {
				sendBroadcast(new Intent(getApplicationContext(), KillAppReceiver.class));
			}
		}
	};
}
