package com.telravio.directcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telravio.android.Constants;
import com.telravio.android.utils.DeviceUtils;
import com.telravio.android.utils.KeyStoreUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.sec.knox.container.IEnterpriseContainerService;

import java.security.KeyStore;

/**
 * This device as the server sees it: the login and MDM values kept in the preferences, the
 * certificates the SDK writes, and the variables of a running enrollment, which live in memory.
 * Each getInstance reloads the stored values, so they follow what other parts wrote or removed.
 */
public class ADevice {
	private static final String TAG = "ADevice";
	private static ADevice sInstance;

	/**
	 * SSO: the app runs inside a Knox container and serves the container's apps; MCM: it runs on
	 * the device itself and manages it.
	 */
	public enum Mode {
		SSO, MCM
	}

	public enum DeviceFlavor {
		SAMSUNG_SAFE_V3, GENERIC
	}

	public DeviceFlavor deviceFlavor;
	public String url;
	public String systemID;
	public String username;
	public String password;
	public String deviceUDID;
	public String deviceIMEI;
	public String deviceVersion;
	public String deviceProduct;
	public String deviceModelName;
	public String mdmServerURL;
	public String mdmCheckinURL;
	public String mdmTopic;
	public String profileURL;
	public String profileChallenge;
	public NSObject[] profileChallengeAttributes;
	public NSDictionary phase2plist;
	public NSDictionary phase3plist;
	public NSDictionary mdmplist;

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private KeyStore mProfileServiceCertificate;

	private ADevice(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		deviceFlavor = "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? DeviceFlavor.SAMSUNG_SAFE_V3
				: DeviceFlavor.GENERIC;
		deviceVersion = DeviceUtils.getDeviceVersion();
		deviceProduct = DeviceUtils.getDeviceProduct();
		deviceModelName = DeviceUtils.getDeviceName();
		try {
			deviceIMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.warning(TAG, e);
		}
	}

	public static synchronized ADevice getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ADevice(context.getApplicationContext());
		}
		sInstance.load();
		return sInstance;
	}

	private void load() {
		url = mPrefs.getString("POD_URL", "");
		if (url.length() == 0) {
			url = mPrefs.getString("LOGINURL", "");
		}
		systemID = mPrefs.getString("LOGINSYSID", null);
		username = mPrefs.getString("LOGINUSER", null);
		mdmServerURL = mPrefs.getString("MDMSERVER", null);
		mdmCheckinURL = mPrefs.getString("MDMCHECKIN", null);
		mdmTopic = mPrefs.getString("MDMTOPIC", null);
		// kept under DEVICE_UDID, as the SDK reads it
		deviceUDID = DeviceUtils.getDeviceUDID(mContext);
	}

	/**
	 * SSO when the Knox container service reports this app's uid inside a container, else MCM.
	 */
	public Mode getMode() {
		try {
			IEnterpriseContainerService service = IEnterpriseContainerService.Stub
					.asInterface(ServiceManager.getService("container_service"));
			if (service != null && service.getContainerId(Process.myUid()) > 0) {
				return Mode.SSO;
			}
		} catch (RemoteException e) {
			LogUtil.warning(TAG, e);
		}
		return Mode.MCM;
	}

	public void saveLoginInfo() {
		mPrefs.edit().putString("LOGINUSER", username).commit();
	}

	public void saveMdmInfo() {
		mPrefs.edit().putString("MDMSERVER", mdmServerURL).putString("MDMCHECKIN", mdmCheckinURL)
				.putString("MDMTOPIC", mdmTopic).commit();
	}

	public void setDeviceId(String id) {
		mPrefs.edit().putString("DEVICE_UDID", id).commit();
		deviceUDID = id;
	}

	public void resetDeviceId() {
		mPrefs.edit().remove("DEVICE_UDID").commit();
		deviceUDID = DeviceUtils.getDeviceUDID(mContext);
	}

	/**
	 * The user certificate that the SDK saved at registration.
	 */
	public KeyStore getDeviceCertificate() {
		return KeyStoreUtils.loadCertFromFile(mContext, Constants.LOCAL_CERT_FILENAME, Constants.LOCAL_CERT_PASSWORD);
	}

	public KeyStore getMdmServiceCertificate() {
		return KeyStoreUtils.loadCertFromFile(mContext, Constants.LOCAL_DEVICE_CERT_FILENAME, Constants.LOCAL_DEVICE_CERT_PASSWORD);
	}

	/**
	 * Saved where the SDK saves it; null deletes it.
	 */
	public void setMdmServiceCertificate(KeyStore keyStore) {
		if (keyStore == null) {
			KeyStoreUtils.delCertFile(mContext, Constants.LOCAL_DEVICE_CERT_FILENAME);
		} else {
			KeyStoreUtils.saveCertToFile(mContext, keyStore, Constants.LOCAL_DEVICE_CERT_FILENAME, Constants.LOCAL_DEVICE_CERT_PASSWORD);
		}
	}

	public KeyStore getProfileServiceCertificate() {
		return mProfileServiceCertificate;
	}

	public void setProfileServiceCertificate(KeyStore keyStore) {
		mProfileServiceCertificate = keyStore;
	}

	/**
	 * Forgets the variables of a previous enrollment.
	 */
	public void resetCertVariables() {
		mProfileServiceCertificate = null;
		profileURL = null;
		profileChallenge = null;
		profileChallengeAttributes = null;
		phase2plist = null;
		phase3plist = null;
		mdmplist = null;
	}
}
