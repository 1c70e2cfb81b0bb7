/*
 * Checks whether the device is signed in through a bound MCM service and keeps local enrollment
 * state in step with that service's session. isAuthenticated first gets the service binder,
 * binding and waiting briefly if needed, then compares the service's session ID with the one
 * stored in preferences. When a session disappears, the SDK registration, certificate, enrollment
 * status and device ID are wiped. A new session pulls the user name, certificate, server URL,
 * trust flag and device ID from the service, resets the SDK with them, stores the session ID and
 * marks the user enrolled. Manual enrollment always reads as not authenticated here.
 */
package com.telravio.directcontrol.samsung.mcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telravio.android.utils.KeyStoreUtils;
import com.telravio.android.utils.PreferenceUtils;
import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.Clean;
import com.telravio.directcontrol.samsung.AppPolicyManager;
import com.telravio.directcontrol.samsung.LogoUtils;
import com.telravio.directcontrol.utilities.IOUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.mcm.aidl.IMCMAuthService;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.FileOutputStream;

/**
 * Communicates with the MCM service for authentication.
 *
 */
public final class MCMAuthManager {

	private static final String TAG = "MCMAuthManager";
	private static final String LOCAL_CERT_FILENAME = "userCertificate.key";
	private static final long TIMEOUT = 3000;
	private static final String ACTION_MCM_SERVICE = "com.telravio.directcontrol.knox.mcmservice";
	private static MCMAuthManager sInstance = null;
	/**
	 * A monitor shared between getMCMAuthService, which waits on it, and onServiceConnected, which
	 * notifies it; mStop is true while a bind is pending.
	 */
	private Object mWaitingObject = new Object();
	private boolean mStop;
	private Context mContext;
	private SharedPreferences mPrefs;
	private IMCMAuthService mMCMAuthService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.debug(TAG, "onServiceConnected-Begin");
			mMCMAuthService = IMCMAuthService.Stub.asInterface(service);
			LogUtil.debug(TAG, "mStop: " + mStop);
			synchronized (mWaitingObject) {
				mStop = false;
				mWaitingObject.notify();
			}
			LogUtil.debug(TAG, "onServiceConnected-End");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.debug(TAG, "onServiceDisconnected-Begin");
			LogUtil.debug(TAG, "name: " + name.toString());
			LogUtil.debug(TAG, "mStop: " + mStop);
			// Clearing the binder makes the next getMCMAuthService call bind again instead of
			// reusing this connection.
			mMCMAuthService = null;
			LogUtil.debug(TAG, "onServiceDisconnected-End");
		}
	};

	private MCMAuthManager() {
		mContext = TelravioApplication.getAppInstance();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static MCMAuthManager getInstance() {
		if (sInstance == null) {
			sInstance = new MCMAuthManager();
		}
		return sInstance;
	}

	private IMCMAuthService getMCMAuthService() {
		if (mMCMAuthService != null) {
			LogUtil.debug(TAG, "mMDMAuthService is not null, return");
			return mMCMAuthService;
		}
		// mStop is set before binding so that a connection arriving early, even before the wait
		// starts, is not missed: the loop then sees false and does not wait.
		mStop = true;
		Intent intent = new Intent(ACTION_MCM_SERVICE);
		boolean res = ReDexContext.bindService(mContext, intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		LogUtil.debug(TAG, "mContext.bindService: " + res);
		if (res) {
			// Block until the service is connected
			long deadline = System.currentTimeMillis() + TIMEOUT;
			synchronized (mWaitingObject) {
				while (mStop) {
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
					try {
						mWaitingObject.wait(remaining);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return mMCMAuthService;
	}

	public boolean isAuthenticated() {
		IMCMAuthService service = getMCMAuthService();
		if (service == null) {
			return false;
		}
		if(mPrefs.getBoolean("ENROLLED_MANUAL", false)) {
			LogUtil.debug(TAG, "Manually enrolled, not through MCM.");
			return false;
		}
		try {
			long sessionId = service.getSessionId();
			long lastSessionId = mPrefs.getLong("MCM_ENROLLMENT_SESSION_ID", -1);
			LogUtil.debug(TAG, "Get session id: " + sessionId);
			// The reset runs only on the change. For example, stored 12 and service -1 triggers
			// it; the reset removes the stored ID, so the next call reads the default -1 and skips
			// it.
			if (sessionId == -1 && sessionId != lastSessionId) {
				// No MCM session anymore: reset SDK, enrollment status and device id
				resetSDK();
				resetEnrolledStatus();
				ADevice.getInstance(mContext).resetDeviceId();
			}
			if (sessionId == -1) {
				return false;
			} else {
				// The refresh below runs once per new session; once the ID is stored, later calls
				// with the same ID return true at once.
				if (sessionId != lastSessionId) {
					LogUtil.debug(TAG, "Session id is different from local, update it.");
					String tenant = mPrefs.getString("LOGINSYSID", "");
					String userName = service.getUserName();
					String customer = mPrefs.getString("LI_CUSTOMER", "");
					PreferenceUtils.saveRegisterInfo(mPrefs, tenant, userName, "", customer);
					byte[] certBytes = service.getUserCert();
					// When the write fails the session ID is not stored, so the next call retries
					// the whole refresh.
					if (!saveCert(certBytes)) {
						return false;
					}
					String url = service.getDomainUrl();
					boolean trustCert = service.isTrustAllCerts();
					((TelravioApplication) mContext).resetTelravioSDK(url, trustCert);
					String deviceId = service.getDeviceId();
					ADevice.getInstance(mContext).setDeviceId(deviceId);
					ADevice.getInstance(mContext).url = url;
					
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putLong("MCM_ENROLLMENT_SESSION_ID", sessionId);
					editor.putString("POD_URL", url);
					editor.commit();

					AppPolicyManager manager = AppPolicyManager.getInstance();
					manager.setContext(mContext);
					manager.recordLastAuthTime(sessionId);
					setToEnrolledStatus(userName);
				}
				return true;
			}
		} catch (RemoteException e) {
			LogUtil.warning(TAG, e);
		}
		return false;
	}

	private boolean saveCert(byte[] certBytes) {
		// The old certificate is removed first so a failed write never leaves a stale one. On
		// failure the partial file is removed too, and the stream is closed in every case.
		KeyStoreUtils.delCertFile(mContext, LOCAL_CERT_FILENAME);
		FileOutputStream fo = null;
		try {
			fo = mContext.openFileOutput(LOCAL_CERT_FILENAME, Context.MODE_PRIVATE);
			fo.write(certBytes);
			fo.flush();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			KeyStoreUtils.delCertFile(mContext, LOCAL_CERT_FILENAME);
			return false;
		} finally {
			IOUtils.closeSilently(fo);
		}
	}
	private void setToEnrolledStatus(String userName) {
		ADevice.getInstance(mContext).saveLoginInfo();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("STATUS", "LOGGED IN SETTINGS");
		editor.putBoolean("MDMFIRSTCONTACT", true);
		editor.putString("LOGINUSER", userName);
		editor.putBoolean("SSO_REAUTH_REQUIRED", false);
		editor.commit();
	}
	
	private void resetSDK() {
		PreferenceUtils.saveRegisterInfo(mPrefs, "", "", "", "");
		KeyStoreUtils.delCertFile(mContext, LOCAL_CERT_FILENAME);
		PreferenceUtils.clearSAMLTokens(mPrefs);
		String url = mPrefs.getString("LOGINURL", "");
		boolean trustCert = mPrefs.getBoolean("TRUSTALLCERTS", false);
		((TelravioApplication) mContext).resetTelravioSDK(url, trustCert);
	}

	/**
	 * Removing the session ID returns the comparison in isAuthenticated to its default of -1.
	 */
	private void resetEnrolledStatus() {
		// Reset Enrolled status
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("MCM_ENROLLMENT_SESSION_ID");
		editor.remove("LOGINSYSID");
		editor.remove("PREF_SSO_CUSTOMER_NAME");
		editor.commit();
		LogoUtils.deleteLogo(mContext);
		Clean.resetEverything(mContext);
	}
}
