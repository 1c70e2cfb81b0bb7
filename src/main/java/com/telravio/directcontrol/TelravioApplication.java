/*
 * Sets up process-wide state when the app process starts. It stores a static instance and a
 * main-thread Handler, applies the logging level, seeds default preference values and builds the
 * SDK client from the stored server URL. onCreate then branches on the device mode: in SSO mode it
 * binds to the container service to read the container e-mail id as the username, otherwise it
 * watches MDMFIRSTCONTACT and creates a container on first contact. A second listener, registered
 * in both modes, clears SSO_REAUTH_REQUIRED on first contact, and a startup broadcast is sent
 * last. Other components read the SDK through getTelravioSDK, replace it through resetTelravioSDK,
 * and can toggle a connectivity receiver that starts a local report service when the network comes
 * up.
 */
package com.telravio.directcontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.telravio.android.TelravioSDK;
import com.telravio.android.TelravioSDKFactory;
import com.telravio.directcontrol.samsung.mcm.ContainerManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.utilities.PreferenceStringConstants;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;
import com.sec.knox.container.IEnterpriseContainerService;

/**
 * Application class of the app.
 * This class is extended from ReDexApplication.
 */
public final class TelravioApplication extends ReDexApplication 
implements PreferenceStringConstants {
	private static final String TAG = "TelravioApplication";
	/**
	 * Set in onCreate; callers reached before the application object is created get null.
	 */
	private static TelravioApplication mApplicationInstance = null;

	/**
	 * Replaced as a whole by resetTelravioSDK, so a reference kept by a caller goes stale after a
	 * reset; getTelravioSDK always returns the latest one.
	 */
	private TelravioSDK mSDK;
	/**
	 * Listeners are held in fields because SharedPreferences keeps registered listeners only
	 * weakly; a listener held only in a local variable could be garbage-collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPrefChangeListener;
	private SharedPreferences.OnSharedPreferenceChangeListener containerPrefChangeListener;
	/**
	 * Set when the container service connects and cleared again on disconnect.
	 */
	private IEnterpriseContainerService mContainerService;
	/**
	 * Also cleared in onServiceDisconnected, which is what the non-null check before unbinding
	 * depends on.
	 */
	private ServiceConnection containerConnection;
	private static final String CONTAINER_SERVICE_BIND_INTENT = "com.sec.knox.container.EnterpriseContainerService";
	/**
	 * E-mail id value from the container service that is treated as "no id" and never stored as
	 * the username.
	 */
	private static final String CONTAINER_INVALID_EMAIL_ID = "-1"; 
	/**
	 * Action the settings screen registers for, to refresh its unenroll state.
	 */
	public static final String ACTION_ENROLLMENT_UPDATE = "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE";
	public static final String C2DM_ACCOUNT = "c2dm@mailhost.example";

	/**
	 * Assigned in onCreate before obtainUsername runs, which reads and writes its username.
	 */
	private ADevice mDevice;
	/*
	 * Handler created on the main thread when the application starts.
	 */
	private static Handler mHandler;
        
	/**
	 * Action sent once at the end of onCreate.
	 */
	private static final String ACTION_STARTUP = "com.telravio.samsung.app.startup";
	public static final String ACTION_MDM_COMPLETED = "com.telravio.directcontrol.action.ACTION_MDM_COMPLETED";
	public static final String PERMISSION_RECEIVE_MDM_COMPLETED = "com.telravio.directcontrol.permission.RECEIVE_MDM_COMPLETED";
	
	/**
	 * Getter for the application instance
	 */
	public static TelravioApplication getAppInstance() {
		return mApplicationInstance;
	}
	
	/**
	 * Getter for mHandler
	 */
	public static Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Logs the installed version code and name; a failed lookup is only logged and does not stop
	 * startup.
	 */
	private void logVersionInfo(){
		PackageInfo pInfo;
		try {
			pInfo = ReDexPackageManager.getPackageInfo(getPackageManager(), getPackageName(),0);
			LogUtil.info(TAG, "Application started. ["
					+ "VersionCode:"+pInfo.versionCode
					+ ", VersionName:"+pInfo.versionName + "]");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.info(TAG,"Get app version info error. [" + e.getMessage() + "]");
		}
	}
	
	/**
	 * Builds the container service connection but binds only when no username is stored yet. The
	 * e-mail id arrives asynchronously in onServiceConnected, so mDevice.username is still empty
	 * when onCreate returns.
	 */
	private void obtainUsername() {
		containerConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder rawBinder) {
				mContainerService = IEnterpriseContainerService.Stub.asInterface(rawBinder);
				try {
					String emailId = mContainerService.getContainerEmailId();
					// A null id or the sentinel leaves the stored username untouched, but the
					// service is still unbound below.
					if((emailId != null) && !emailId.equals(CONTAINER_INVALID_EMAIL_ID)) {
						LogUtil.info(TAG, "Valid email id obtained:" + emailId);
						mDevice.username = emailId;
						mDevice.saveLoginInfo();
					}
							
					// Unbinds after one read so the binding is not held for the rest of the
					// process; this is skipped if a disconnect has already cleared the field.
					if (containerConnection != null) {
						LogUtil.info(TAG, "Obtained username, unbind service:" + emailId);
						unbindService(containerConnection);
					}

				} catch (RemoteException e) {
					LogUtil.error(TAG, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// Clearing containerConnection turns the unbind in onServiceConnected into a no-op
				// from then on.
				mContainerService = null;
				containerConnection = null;
			}

		};

		// When a username already exists, the connection object is created but no binding is made.
		if (StringUtils.isEmpty(mDevice.username)) {
			boolean containerServiceBinded = bindService(new Intent(CONTAINER_SERVICE_BIND_INTENT),
					containerConnection, Context.BIND_AUTO_CREATE);
			LogUtil.info(TAG, "Bind to container service:" + containerServiceBinded);
		}
	}

	public TelravioSDK getTelravioSDK() {
		return mSDK;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first so code run from the steps below can already reach getAppInstance.
		mApplicationInstance = this;
		// Application.onCreate runs on the main thread, so anything posted through getHandler
		// executes there.
		mHandler = new Handler();
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// Logging defaults to on while the user has never set the preference.
		boolean b = sharedPreference.getBoolean("ENABLE_LOGGING", true);
		LogUtil.setLogLevel(b);
		logVersionInfo();
		SharedPreferences.Editor editor = sharedPreference.edit();
		// Defaults are written only for absent keys, so values changed in settings survive
		// restarts; a single commit below writes both.
		if(!sharedPreference.contains("LOGINURL")){
			editor.putString("LOGINURL", getString(R.string.loginpage_url));
		}

		if(!sharedPreference.contains("TRUSTALLCERTS")){
			editor.putBoolean("TRUSTALLCERTS", false);			
		}
		
		editor.commit();		
		
		// A non-empty POD_URL takes priority. For example, with POD_URL "" and LOGINURL seeded
		// from the resource, the SDK is built against the resource URL.
		String podUrl = sharedPreference.getString("POD_URL", "");
		if (podUrl.isEmpty()) {
			podUrl = sharedPreference.getString("LOGINURL", "");
		}
		boolean trustAllCerts = sharedPreference.getBoolean("TRUSTALLCERTS", false);
		resetTelravioSDK(podUrl, trustAllCerts);

		// Only the exact status LOGGED IN SETTINGS counts as enrolled; any other value, including
		// the empty default, skips the configuration checks.
		String statusStr = sharedPreference.getString("STATUS","");
		//Already enrolled: start checking the SAFE configuration
		if(statusStr.equals("LOGGED IN SETTINGS")){
			SAFEConfigManager autoUpdateMgr = SAFEConfigManager.getInstance(this);
			autoUpdateMgr.startCheckingSAFEConfiguration();
		}
		
		mDevice = ADevice.getInstance(this);
		if (mDevice.getMode().equals(ADevice.Mode.SSO)) {
			LogUtil.info(TAG, "Running in SSO mode");
			obtainUsername();
		} else {
			LogUtil.info(TAG, "Running in MCM mode");

			// In MCM mode, MDMFIRSTCONTACT changing to true creates a container with an empty
			// argument; a change to false is only logged.
			containerPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					
					if (key.equals("MDMFIRSTCONTACT")) {
						boolean firstContact = sharedPreferences.getBoolean("MDMFIRSTCONTACT", false);
						LogUtil.info(TAG, "Just enrolled, create container, firstContact:" + firstContact);
						if(firstContact) {
							ContainerManager.getInstance().createContainer("");
						}
					}
				}
			};			
			sharedPreference.registerOnSharedPreferenceChangeListener(containerPrefChangeListener);

			}
		// On first contact this listener clears SSO_REAUTH_REQUIRED. That write notifies the
		// listeners again for the new key, and this listener ignores it.
		sharedPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				
				if (key.equals("MDMFIRSTCONTACT")) {
					boolean firstContact = sharedPreferences.getBoolean("MDMFIRSTCONTACT", false);
					if(firstContact) {
						SharedPreferences.Editor editor = sharedPreference.edit();
						editor.putBoolean("SSO_REAUTH_REQUIRED", false);
						editor.commit();
					}
				}
			}
		};			
		sharedPreference.registerOnSharedPreferenceChangeListener(sharedPrefChangeListener);

				LogUtil.info(TAG, "Broadcast that I'm running");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that are in the stopped state
		// also receive the startup broadcast.
		sendBroadcast(new Intent(ACTION_STARTUP).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
	}
	
	/**
	 * Starts the local report service on every connectivity change whose EXTRA_NO_CONNECTIVITY is
	 * not true; a missing extra counts as connected.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new ReDexBroadcastReceiver() {
		@Override
		public void redexonReceive(Context context, Intent intent) {
			String action = ReDexIntent.getAction(intent);

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)==false)
				{
					// the network is connected, send the local report message
					Intent service = new Intent(
							"com.telravio.directcontrol.action.SEND_LOCAL_REPORT");
					startService(service);				
				}
			}
		}
	};

	/**
	 * Each call has to be paired with unregisterNetworkStateReceiverForReporting, since
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void registerNetworkStateReceiverForReporting() {
		
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
	}


	/**
	 * The previous SDK instance is simply dropped here.
	 */
	public void resetTelravioSDK(TelravioSDK sdk) {
		mSDK = sdk;
	}

	public void resetTelravioSDK(String serverUrl, boolean trustAllCerts) {
		TelravioSDK sdk = TelravioSDKFactory.getSDK(this, serverUrl, trustAllCerts);
		resetTelravioSDK(sdk);
	}


	public void unregisterNetworkStateReceiverForReporting() {
		unregisterReceiver(mNetworkStateReceiver);
	}
}
