/*
 * Runs one check-in with the device management server each time the wakeful intent arrives, or
 * tears down enrollment instead when the intent carries the unenrollment flag. A check-in posts a
 * JSON property list status and reads back a JSON list of operations. It carries out the first
 * operation through the policy, profile or app helpers, then posts that command's acknowledgement
 * as the next status, until the server answers with an empty body or command handling stops.
 * Profile installs and removals mostly hand Wi-Fi, Exchange and VPN work to their managers to
 * hold, and that held work is applied once after the polling loop ends. Password and restriction
 * policies are written to the database under profile types 1 and 2 and then loaded into the device
 * policy manager. Shared preferences hold the login status, the forced-PIN flag, the enrollment
 * session id that decides when the server HTTP client is rebuilt, and the rooted state reported by
 * the static updateRootedStatus.
 */
package com.telravio.directcontrol;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telravio.android.TelravioAuthException;
import com.telravio.android.TelravioException;
import com.telravio.android.TelravioSDK;
import com.telravio.android.NotRegisteredException;
import com.telravio.android.http.TelravioHttpClient;
import com.telravio.android.utils.RootUtils;
import com.telravio.directcontrol.appstore.AppsNotificationManager;
import com.telravio.directcontrol.appstore.MobileApp;
import com.telravio.directcontrol.core.Operation;
import com.telravio.directcontrol.core.Operations;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.exchange.ExchangeManager;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.http.MyHttpClientImpl;
import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.AbstractVPNManager;
import com.telravio.directcontrol.wifi.WifiProfileManager;
import com.telravio.sso.samsung.R;
import com.dd.plist.JSONPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.samsung.redex.proxy.app.admin.DevicePolicyManager;
import com.samsung.redex.proxy.content.ReDexIntent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.cms.CMSException;
import org.spongycastle.util.encoders.Base64;

public class MdmRetrieveService extends AbstractWakefulIntentService {

	private static final String TAG = "MdmRetrieveService";
	/**
	 * Looked up lazily by getDevicePolicyManager; read it through that method rather than
	 * directly.
	 */
	private DevicePolicyManager mDPM;
	/**
	 * Admin component passed to every policy setter and getter in this class.
	 */
	private ComponentName mDeviceAdmin;
	/**
	 * Cached by getMdmHttpClient and rebuilt there when the stored enrollment session id changes;
	 * callers obtain it through that method.
	 */
	private MyHttpClientImpl httpClient;
	/**
	 * Last request built by doWakefulWork, authenticateMdm or announceUnenroll; each of them
	 * overwrites it.
	 */
	private HttpPost httpPost;
	/**
	 * Last response read by the polling loop or by announceUnenroll.
	 */
	private HttpResponse httpResponse;
	private SharedPreferences sharedprefs;
	private Resources res;
	/**
	 * Status of the first report of each check-in, sent before any command has run.
	 */
	private final static String STATUS_IDLE = "Idle";
	/**
	 * Static so that the static updateRootedStatus can reach it; it is assigned in doWakefulWork,
	 * so that method depends on a check-in having run in this process.
	 */
	private static ADevice mDevice;
	/**
	 * Fallback for policy key 11 when no minimum length is stored.
	 */
	private final static String PASSWORDPOLICYSET_MINIMUM_LENGTH_DEFAULT_VALUE = "1";
	/**
	 * Operation names from the server are mapped with valueOf, so each constant must match the
	 * server's string exactly, case included; an unmatched name throws IllegalArgumentException.
	 */
	private enum MDMCommand {
		Unknown,
		DisableDevice,
		ProfileList,
		InstallProfile,
		RemoveProfile,
		ProvisioningProfile,
		InstallProvisioningProfile,
		RemoveProvisioningProfile,
		CertificateList,
		InstalledApplicationList,
		DeviceInformation,
		SecurityInfo,
		DeviceLock,
		ClearPasscode,
		EraseDevice,
		Restrictions,
		InstallApplication
	};
	/**
	 * Status of every acknowledgement this service sends, including for commands it does not carry
	 * out.
	 */
	private final static String STATUS_ACKNOWLEDGED = "Acknowledged";
	/**
	 * Cleared at the start of each run and set true only by the switch's default branch; a true
	 * value ends the polling loop.
	 */
	private Boolean stopme;
	private ExchangeManager mExchangeManager;
	private AbstractVPNManager mVPNManager;
	/**
	 * Set when the factory returns a manager for this device; it then takes all Exchange work and
	 * mExchangeManager stays unset. When it is null, mExchangeManager is used instead.
	 */
	private AbstractExchangeManager mAbstractExchangeManager;
	
	/**
	 * Session id the cached client was built for; it starts at 0, and the null check on httpClient
	 * forces the first build anyway.
	 */
	private long enrollmentSessionId;

	public MdmRetrieveService() {
		super("MdmRetrieveService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		LogUtil.debug(TAG,"MDM Retrieve service started!");

		// Reset on each run so a true left over from an earlier intent does not skip the polling.
		stopme = false;
		sharedprefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		mDevice = ADevice.getInstance(getApplicationContext());
		res = this.getResources();
		// Only one of the two Exchange managers is set up per run, chosen by whether the factory
		// returns one.
		mAbstractExchangeManager = ExchangeManagerFactory.getExchangeManager(this.getApplicationContext());
		mVPNManager = AbstractVPNManager.getInstance();
		if (mAbstractExchangeManager == null)
		{
			mExchangeManager = ExchangeManager.getInstance(getApplicationContext());
		}
		// Read once per run, so a change to this preference takes effect at the next check-in.
		Boolean appStoreDisabled = sharedprefs.getBoolean("IS_APPSTORE_DISABLED", false);

		// Serves both as the default for the unenrollment extra and as the flag a RemoveProfile of
		// the MDM profile raises for the end of the run.
		boolean isUnenrollMDM = false;
		Boolean unenrollment = intent.getBooleanExtra("unenrollment",isUnenrollMDM);
		// Unenrollment updates the enrollment screen, tells the server, then unregisters and
		// resets local state; no check-in takes place.
		if (unenrollment){
			LogUtil.debug(TAG,"unenrollment request");
			Intermediate.setIntermediateObject("STATUS","PROCESSING");
			Intermediate.setIntermediateObject("ESMESSAGE", res.getString(R.string.resetting_to_original_settings));
			Intent intermediateIntent = new Intent("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
			sendBroadcast(intermediateIntent);
			this.announceUnenroll(this.getApplicationContext());
			logout();
		}else{
			String status = sharedprefs.getString("STATUS", "");
			// Only a device whose stored status is exactly this string checks in; any other value,
			// including the empty default, ends the run without contacting the server.
			if (!status.equals("LOGGED IN SETTINGS")) {
				LogUtil.warning(TAG, "Recieved MDM request but device is not registered, -- ignoring request");
				return;
			}
			
			
			// Fetch the MDM server details if they are not known yet
			LogUtil.debug(TAG, "mdmServerURL:" + mDevice.mdmServerURL);
			// URLs are derived, authentication is posted and the details saved only while no
			// server URL is known. An authentication failure is only printed, and the details are
			// saved regardless.
			if (mDevice.mdmServerURL == null || mDevice.mdmServerURL.length() == 0) {
				parseMdmDetails();
				authenticateMdm();
				mDevice.saveMdmInfo();
			}

			try {
				// The first report is Idle; each later pass posts the acknowledgement of the
				// command handled in the pass before.
				NSDictionary rootDict = new NSDictionary();
				rootDict.put("Status", STATUS_IDLE);
				rootDict.put("UDID", mDevice.deviceUDID);
	
				// keep reporting to the server until it answers with no more commands, or a
				// command has stopped command handling for this run
				while (!stopme) {
					// Every post to the MDM server in this class carries the same S_2 protocol
					// header.
					String jsonTxt = JSONPropertyListParser.toJSONPropertyList(rootDict);
					byte[] jsonbytes = jsonTxt.getBytes("UTF-8");
					httpPost = new HttpPost(mDevice.mdmServerURL);
					httpPost.addHeader("X-MM-Protocol", "S_2");
					ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
							jsonbytes);
					httpPost.setEntity(byteArrayEntity);

					// Fetched on every pass so a changed enrollment session rebuilds the client
					// mid-run; this local shadows the field.
					MyHttpClientImpl httpClient = getMdmHttpClient();
					httpResponse = httpClient.execute(httpPost);

					// The body is read fully before the entity is consumed, which releases the
					// connection for the next pass.
					byte[] longtext = Telravio.readBytes(httpResponse.getEntity().getContent());
					httpResponse.getEntity().consumeContent();

					// An empty body means the server has nothing more to send, and the post-loop
					// work follows.
					if (new String(longtext).equals("")) {
						break;
					}

					ObjectMapper jacksonMapper = new ObjectMapper();
					// tolerate comments in the server's JSON
					jacksonMapper.configure(
							JsonParser.Feature.ALLOW_COMMENTS, true);
					// Jackson maps the body onto Operations; a malformed body throws, and the
					// catch below ends the polling.
					Operations oplist = jacksonMapper.readValue(longtext,
							Operations.class);
					for(Operation o : oplist.getOperations()){
						String cmdUid = o.getCmdUid();
						String operation = o.getOperation();
						String udid = o.getUdid();
						// A command without its own UDID is answered with this device's UDID.
						if(udid==null||udid.equals("")){
							LogUtil.debug(TAG,"MDM command doesn't contain device UDID, use default one.");
							udid = mDevice.deviceUDID;
						}
						LogUtil.debug(TAG,"Got MDM command: "+operation.toString()+", commandUdid:"+udid);

						// A name with no matching constant makes valueOf throw; the catch after
						// the loop then ends the polling for this run, and the post-loop work
						// still runs.
						MDMCommand mdmCommand = MDMCommand.valueOf(operation.toString());
						// With MDM disabled, only the three reporting commands accepted by
						// isStandardCommand reach the switch; everything else is acknowledged
						// without being run.
						if (MDMUtils.isMDMEnabled(this) || isStandardCommand(mdmCommand)) {
							switch (mdmCommand) {
							case DeviceLock:
								// A delay of 0 seconds selects an immediate lock.
								rootDict = setDeviceLock(udid, cmdUid, 0);
								break;
							case EraseDevice:
								rootDict = wipeDevice(udid, cmdUid);
								break;
							case ClearPasscode:
								rootDict = resetPassword(udid, cmdUid);
								break;
							case InstallProfile:
								
								// Content that is not a String is skipped, leaving rootDict as it
								// was.
								if (o.getContent() instanceof String) {
									NSString content = new NSString((String)o.getContent());
									rootDict = installProfile(udid, cmdUid, content);
								}
								break;
							case RemoveProfile:
								String identifier = o.getIdentifier();
								// This is special profile, its removal on the device is
								// also indicating server logout
								if (identifier.equals("com.telravio.MDM")) {
									// The flag only acts after the loop, so the removal is still
									// acknowledged to the server before logout.
									isUnenrollMDM = true;
								}
								rootDict = removeProfile(udid, cmdUid, identifier);
								break;
							case InstallApplication:
								if(appStoreDisabled){
									// Not installed, but acknowledged so the server stops resending it.
									rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
									break;
								}
								
								Map<String, Object> appInfo = o.getAppInfo();
								rootDict = installApps(udid, cmdUid, appInfo);					
								break;
							// Commands with no case here land in default and stop command handling
							// for the rest of this run, which ends polling: the command is left for
							// the next check-in. That includes the three standard reporting commands.
							default:
								stopme = true;
								break;
							}
						} else {
							LogUtil.info(TAG, "MDM not enabled, simply ack MDM command:"
									+ cmdUid);
							rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
						}
						// One command a post: its response is reported before the next is run,
						// and the server sends the ones it has no answer for again.
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Work held by this run's commands is applied here, after the loop, whether it ended
			// normally or through an exception.
			mVPNManager.handleVPNProfileConfig();
			// The Exchange accounts staged by this check-in's commands are applied once.
			if (mAbstractExchangeManager != null) mAbstractExchangeManager.handleExchangeAccountProfileConfig();
			else mExchangeManager.handleExchangeAccountProfileConfig();
			// Wi-Fi entries stored by handleWifiProfile and removals stored by removeProfile are
			// applied here.
			WifiProfileManager.handleWifiProfileConfig(this);
			// Apps stored by installApps are acted on here, once per run.
			AppsNotificationManager.getInstance(this).notifyApp();
	
			// if the server asked to remove the MDM profile, unenroll
			if (isUnenrollMDM) {
				logout();
			} else {
				// inform the caller that the MDM has been completed
				LogUtil.debug(TAG, "Call annouce update");
				// Only receivers holding the named permission get this broadcast.
				sendBroadcast(new Intent("com.telravio.directcontrol.action.ACTION_MDM_COMPLETED"),
						"com.telravio.directcontrol.permission.RECEIVE_MDM_COMPLETED");
			}
			
			// Runs after logout too, so the first-contact flag and the enrollment update broadcast
			// follow every run that reaches this point.
			announceMDMUpdate();
		}
	}

	/**
	 * These three commands pass the MDM-enabled check in doWakefulWork even when MDM is disabled.
	 */
	private boolean isStandardCommand(MDMCommand mdmCommand) {
		return mdmCommand.equals(MDMCommand.DeviceInformation) || mdmCommand.equals(MDMCommand.InstalledApplicationList) || mdmCommand.equals(MDMCommand.ProfileList);
	}

	/**
	 * Derives both the server URL and the check-in URL from the device's stored url by appending
	 * the same path, so a base B gives B/ios/callback for each; the topic is a fixed string.
	 */
	private void parseMdmDetails() {
		String url = ADevice.getInstance(this.getApplicationContext()).url;
		mDevice.mdmTopic = "com.apple.mgmt.External.MDM_TOPIC_PLACEHOLDER";
		mDevice.mdmServerURL  = url + "/ios/callback" ;
		mDevice.mdmCheckinURL = url + "/ios/callback" ;
	}

	/**
	 * Posts an Authenticate message with the topic and UDID set by parseMdmDetails, so that method
	 * must run first; any failure is only printed.
	 */
	private void authenticateMdm() {
		LogUtil.debug(TAG,"authenticate Mdm");
		NSDictionary rootDict = new NSDictionary();
		rootDict.put("MessageType", "Authenticate");
		rootDict.put("Topic", mDevice.mdmTopic);
		rootDict.put("UDID", mDevice.deviceUDID);

		try {
			String jsonTxt = JSONPropertyListParser.toJSONPropertyList(rootDict);
			byte[] jsonbytes = jsonTxt.getBytes("UTF-8");
			String url = mDevice.mdmServerURL;
			httpPost = new HttpPost(url);
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonbytes);
			httpPost.setEntity(byteArrayEntity);
			MyHttpClientImpl httpClient = getMdmHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			// The response body is discarded; only completion of the post matters.
			response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when no session id is stored or the read fails.
	 */
	private long getEnrollmentSessionId(){
		long ret = -1;
		try{
			SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			ret = sharedprefs.getLong("MCM_ENROLLMENT_SESSION_ID", -1);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}
		
		return ret;
	}
	
	/**
	 * Builds a client with the device's MDM service certificate when none exists or the stored
	 * session id differs from the one it was built for. For example, a client built for 5 is
	 * replaced once 6 is stored, and the field becomes 6; otherwise the cached client is reused.
	 */
	private MyHttpClientImpl getMdmHttpClient(){
		long currentEnrollmentSessionId = getEnrollmentSessionId();
		if(httpClient == null || (this.enrollmentSessionId != currentEnrollmentSessionId)){
			httpClient = new MyHttpClientImpl(this.getApplicationContext(), mDevice.getMdmServiceCertificate());
			this.enrollmentSessionId = currentEnrollmentSessionId;
		}
		
		return httpClient;
	}

	/**
	 * Checked failures of unregister are only logged, so the local reset and the enrollment update
	 * broadcast still run.
	 */
	private void logout() {

		TelravioSDK mTelravioSDK = ((TelravioApplication) getApplication())
				.getTelravioSDK();
		try {
			mTelravioSDK.unregister();
		} catch (TelravioAuthException e) {
			LogUtil.debug(TAG, e.getMessage());
		} catch (NotRegisteredException e) {
			LogUtil.debug(TAG, e.getMessage());
		} catch (TelravioException e) {
			LogUtil.debug(TAG, e.getMessage());
		} catch (IOException e) {
			LogUtil.debug(TAG, e.getMessage());
		}

		Clean.resetEverything(this.getApplicationContext());

		Intent router = new Intent("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
		this.sendBroadcast(router);
	}

	/**
	 * Policies are cleared before the reset and reloaded after it, so the empty password is set
	 * while no minimum length or quality is in force.
	 */
	private NSDictionary resetPassword(String udid, String cmdUid) {
		LogUtil.debug(TAG, "resetPassword-begin");
		this.clearPasswordPolicies();
		DevicePolicyManager mDPM = this.getDevicePolicyManager();
		mDPM.resetPassword("", 1);
		SharedPreferences sharedprefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// PP_FORCEPIN defaults to true here, so policies are reloaded unless the flag was stored
		// false.
		boolean hasPinchanged = sharedprefs.getBoolean("PP_FORCEPIN", true);
		LogUtil.debug(TAG,"forcePin is" + hasPinchanged);
		if (hasPinchanged) {
			// Exceptions from the reload other than resource-not-found reach doWakefulWork's catch
			// and end the polling.
			this.loadPasswordPolicies();
		}
		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		LogUtil.debug(TAG, "resetPassword-end");
		return rootDict;
	}

	/**
	 * Resets each password rule to zero. The finer rules exist only from Honeycomb on. An
	 * exception skips the remaining setters and is only logged.
	 */
	@SuppressLint("NewApi")
	private void clearPasswordPolicies() {
		DevicePolicyManager mDPM = this.getDevicePolicyManager();
		try {
			// 0 = PASSWORD_QUALITY_UNSPECIFIED
			mDPM.setPasswordQuality(mDeviceAdmin, 0);
			mDPM.setMaximumFailedPasswordsForWipe(mDeviceAdmin, 0);
			mDPM.setMaximumTimeToLock(mDeviceAdmin, 0);
			mDPM.setPasswordMinimumLength(mDeviceAdmin, 0);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mDPM.setPasswordExpirationTimeout(mDeviceAdmin, 0);
				mDPM.setPasswordHistoryLength(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumLetters(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumLowerCase(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumNonLetter(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumNumeric(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumSymbols(mDeviceAdmin, 0);
				mDPM.setPasswordMinimumUpperCase(mDeviceAdmin, 0);
			}
		} catch (Exception e) {
			LogUtil.warning(TAG, "Problems clearing password policy");
			e.printStackTrace();
		}
		return;
	}

	/**
	 * The acknowledgement is built only after the wipe call returns.
	 */
	@SuppressLint("NewApi")
	private NSDictionary wipeDevice(String udid, String cmdUid) {
		this.getDevicePolicyManager().wipeData(0);
		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		return rootDict;
	}

	/**
	 * Casts the system service to the proxy DevicePolicyManager type and caches it in mDPM.
	 */
	private DevicePolicyManager getDevicePolicyManager() {
		if (mDPM == null) {
			// Initialize Device Policy Manager service
			mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		return mDPM;
	}

	/**
	 * 0 locks at once; any other value sets the maximum time to lock, converted from seconds to
	 * milliseconds, so 30 becomes 30000. The only call in this class passes 0.
	 */
	@SuppressLint("NewApi")
	private NSDictionary setDeviceLock(String udid, String cmdUid,
			int timeUntilDeviceLockSeconds) {
		if (timeUntilDeviceLockSeconds == 0) {
			this.getDevicePolicyManager().lockNow();
		} else {
			this.getDevicePolicyManager().setMaximumTimeToLock(mDeviceAdmin,
					1000L * timeUntilDeviceLockSeconds);
		}

		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		return rootDict;
	}

	@SuppressLint("NewApi")
	private void enableCamera(Boolean newValue) {
		if (newValue) {
			this.getDevicePolicyManager().setCameraDisabled(mDeviceAdmin, false);
		} else {
			this.getDevicePolicyManager().setCameraDisabled(mDeviceAdmin, true);
		}
	}

	/**
	 * Runs only from Ice Cream Sandwich on and applies restriction key 21, the allowCamera value
	 * stored by saveRestrictionProfilePayload. The default true keeps the camera on when nothing
	 * is stored, and Boolean.valueOf turns any value other than true, in any case, into false.
	 */
	private void loadRestrictionPolicies() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			DBAdapter dbAdapter = DBAdapter.getDBInstance();
			HashMap<Integer, String> restrictionKeyValueObj = dbAdapter.getProfilePolicies(2);
			String allowCameraValueStr = getPolicyValueFrmMap(restrictionKeyValueObj,
					21,
					"true");
			enableCamera(Boolean.valueOf(allowCameraValueStr));
		}
	}
	
	/**
	 * The default is used only for a missing key; a stored value, even an empty one, is returned
	 * as is.
	 */
	private String getPolicyValueFrmMap(HashMap<Integer, String> restrictionKeyValueObj, int policyKey, String defaultValue){
		String ret = restrictionKeyValueObj.get(policyKey);
		if(ret == null){
			ret = defaultValue;
		}
		
		return ret;
	}

	/**
	 * Applies the type-1 rows written by savePasscodeProfilePayload: length, quality, wipe
	 * threshold, lock timeout and, from API 11, expiry, history and symbols. Quality starts at
	 * something, is raised by key 14 or 15, and may drop to numeric for a simple PIN.
	 */
	@SuppressLint("NewApi")
	private void loadPasswordPolicies() {
		LogUtil.debug(TAG, "loadPasswordPolicies-BEGIN");
		DevicePolicyManager mDPM = getDevicePolicyManager();
		try {
			sharedprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			DBAdapter dbAdapter = DBAdapter.getDBInstance();
			HashMap<Integer, String> passwordPolicyKeyValueObj = dbAdapter.getProfilePolicies(1);
			// With no stored passcode policy the current device settings are left untouched.
			if (passwordPolicyKeyValueObj.size() == 0) {
				return;
			}

			// Password policies; quality values as in android.app.admin.DevicePolicyManager
			int passwordQuality = 65536; // PASSWORD_QUALITY_SOMETHING

			String mReqAlphaNumericValueStr = getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					14,
					"false");
			Boolean mReqAlphaNumericValue = Boolean.valueOf(mReqAlphaNumericValueStr);
			if (mReqAlphaNumericValue) {
				passwordQuality = 327680; // PASSWORD_QUALITY_ALPHANUMERIC
			}
			// Any stored complex-character count raises quality to complex, overriding
			// alphanumeric.
			String mNumComplexCharsValueStr = getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					15,
					null);
			if (mNumComplexCharsValueStr != null) {
				passwordQuality = 393216; // PASSWORD_QUALITY_COMPLEX
			}
			// Set before quality is chosen; with no stored length the default 1 is applied.
			int minLength = Integer.parseInt(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					11,
					PASSWORDPOLICYSET_MINIMUM_LENGTH_DEFAULT_VALUE));
			mDPM.setPasswordMinimumLength(mDeviceAdmin, minLength);
			LogUtil.debug(TAG, "key="+ 11
					+" " + "value="+minLength );
			String mSimplePasswordVal = getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					18,
					"false");
			Boolean allowSimple = Boolean.valueOf(mSimplePasswordVal);
			// Example: rows holding only key 18 true give minimum length 1 first, then quality
			// stays something, key 11 is missing, so quality becomes numeric, length 4, and key 11
			// is stored as 4.
			if (passwordQuality == 65536) {
				String minLengthValueStr = getPolicyValueFrmMap(passwordPolicyKeyValueObj,
						11,
						null);

				if (minLengthValueStr == null) {
					if(allowSimple) {
						// numeric PIN of at least 4 digits
						passwordQuality = 131072; // PASSWORD_QUALITY_NUMERIC
						mDPM.setPasswordMinimumLength(mDeviceAdmin, 4);
						ContentValues contentValues = new ContentValues();
						contentValues.put("policykey", 11);
						contentValues.put("policyvalue", "4");
						dbAdapter.insertPolicyData("profile", contentValues, 
								1, 11);
						contentValues.clear();
					}
				}
			}

			mDPM.setPasswordQuality(mDeviceAdmin, passwordQuality);
			LogUtil.debug(TAG, "Password quality set::" + passwordQuality);

			// Read back for logging only.
			int quality = mDPM.getPasswordQuality(mDeviceAdmin);
			LogUtil.debug(TAG, "Password quality after set: " + quality);

			// Defaults of 0 for keys 12 and 13 apply when the profile omitted them, since
			// savePasscodeProfilePayload deletes the old rows first.
			int maxFailedAttempts = Integer.parseInt(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					12,
					"0"));
			mDPM.setMaximumFailedPasswordsForWipe(mDeviceAdmin, maxFailedAttempts);
			LogUtil.debug(TAG, "key="+ 12
					+" " + "value="+maxFailedAttempts );

			// Key 13 is already in milliseconds, converted when it was saved.
			long maxTimeToLock = Long.parseLong(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
					13,
					"0"));
			mDPM.setMaximumTimeToLock(mDeviceAdmin, maxTimeToLock);
			LogUtil.debug(TAG, "key="+13
					+ " value=" + maxTimeToLock);

			// API level 11 is Honeycomb, the same gate savePasscodeProfilePayload uses for keys 15
			// to 17.
			if(Build.VERSION.SDK_INT >= 11) {
				long oldTimeout = mDPM.getPasswordExpirationTimeout(mDeviceAdmin);
				long newTimeout = Long.parseLong(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
						16,
						"0"));
				// Only set the expiration timeout when it changed
				if (oldTimeout != newTimeout) {
					mDPM.setPasswordExpirationTimeout(mDeviceAdmin, newTimeout);
				}
				LogUtil.debug(TAG, "key="+16
						+" value="+newTimeout);
				int historyLen = Integer.parseInt(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
						17,
						"0"));
				mDPM.setPasswordHistoryLength(mDeviceAdmin, historyLen);
				LogUtil.debug(TAG, "key="+17
						+" value="+historyLen);
				// Key 15 is read again here as a count, applied as the minimum number of symbols.
				int mNumComplexCharsValue = Integer.parseInt(getPolicyValueFrmMap(passwordPolicyKeyValueObj,
						15,
						"0"));
				mDPM.setPasswordMinimumSymbols(mDeviceAdmin, mNumComplexCharsValue);
				LogUtil.debug(TAG, "key="+15
						+" value="+mNumComplexCharsValue);
			}
		} catch (Resources.NotFoundException e) {
			// Only this exception is caught; a non-numeric stored value throws
			// NumberFormatException to the caller.
			LogUtil.warning(TAG, "Problems loading password policy" + e.getMessage());
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "loadPasswordPolicies-End");
	}

	/**
	 * The acknowledgement is built first and returned for every identifier, known or not. For
	 * prefixed identifiers, the text after the prefix is passed on;
	 * "com.telravio.mobile.wifi.Office" passes "Office". Those removals are only handed to the
	 * managers' store-for-removal calls.
	 */
	private NSDictionary removeProfile(String udid, String cmdUid, String identifier) {
		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		LogUtil.debug(TAG, "Profile to remove: " + identifier);
		DBAdapter DBDriverProxy = DBAdapter.getDBInstance();
		// Restriction and passcode removals act at once: the rows for that profile type are
		// deleted and the device setting restored, the camera turned on or all password rules
		// cleared.
		if (identifier.equals("com.telravio.mobile.restrictions")) {
			DBDriverProxy.deleteProfilePoliciesInDB(2);				
			this.enableCamera(true);
		} else if (identifier.equals("com.telravio.mobile.passcode")) {
			DBDriverProxy.deleteProfilePoliciesInDB(1);	
			this.clearPasswordPolicies();
		} else if (identifier.startsWith("com.telravio.mobile.wifi.")) {
			WifiProfileManager.storeWifiSSIDForRemoval(identifier.substring("com.telravio.mobile.wifi.".length()));
		} else if (identifier.startsWith("com.telravio.mobile.exchange.eas.")) {
			// Exchange removals go to the factory manager when present, otherwise to the
			// ExchangeManager instance set up at the start of the run.
			if(mAbstractExchangeManager != null)
			{
				mAbstractExchangeManager.storeExchangeAccountForRemoval(identifier.substring("com.telravio.mobile.exchange.eas.".length()));
			}
			else if(mExchangeManager != null)
			{
				mExchangeManager.storeExchangeAccountForRemoval(identifier.substring("com.telravio.mobile.exchange.eas.".length()));
			}
		} else if (identifier.startsWith("com.telravio.profile.vpn.")) {
			mVPNManager.storeVPNProfileForRemoval(identifier.substring("com.telravio.profile.vpn.".length()));
		}

		return rootDict;
	}

	/**
	 * Sorts each payload by its type into the VPN manager's pending profile, root certificate or
	 * client certificate, ignoring other types, then saves once after all payloads.
	 * handleVPNProfileConfig applies them after the polling loop.
	 */
	private void handleVPNProfile(NSDictionary profileDict) {
		NSArray payloadCntArr = (NSArray) profileDict.objectForKey("PayloadContent");
		NSObject[] payloadCntArrObj = payloadCntArr.getArray();
		for (NSObject payload : payloadCntArrObj) {
			NSDictionary payloadDict = (NSDictionary) payload;
			NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");

			if (payloadType.toString().equals("com.telravio.vpn.managed")) {
				mVPNManager.storeVPNProfiletForInstallation(payloadDict);
			} else if (payloadType.toString().equals("com.telravio.security.root")) {
				mVPNManager.storeVPNRootCert(payloadDict);
			} else if (payloadType.toString().equals("com.telravio.security.pkcs12")) {
				mVPNManager.storeVPNClientCert(payloadDict);
			}
		}

		mVPNManager.saveVPNProfiles();
	}

	/**
	 * Stores each Wi-Fi profile, root certificate or client certificate payload with the profile's
	 * info; nothing is saved or applied here, handleWifiProfileConfig does that after the polling
	 * loop.
	 */
	private void handleWifiProfile(ProfileInfo profileInfo, NSDictionary profileDict) {
		NSArray payloadCntArr = (NSArray) profileDict.objectForKey("PayloadContent");
		NSObject[] payloadCntArrObj = payloadCntArr.getArray();
		for (NSObject payload : payloadCntArrObj) {
			NSDictionary payloadDict = (NSDictionary) payload;
			NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");

			if (payloadType.toString().toString().equals("com.telravio.wifi.managed")) {
				WifiProfileManager.storeWifiProfForInstallation(profileInfo, payloadDict);
			} else if (payloadType.toString().equals("com.telravio.security.root")) {
				WifiProfileManager.storeWifiRootCert(profileInfo, payloadDict);
			} else if (payloadType.toString().equals("com.telravio.security.pkcs12")) {
				WifiProfileManager.storeWifiClientCert(profileInfo, payloadDict);
			}
		}
	}

	/**
	 * Each applicationaccess payload replaces the stored restriction rows and is applied to the
	 * device at once.
	 */
	private void handleRestrictionPolicyProfile(NSDictionary profileDict) {
		ProfileInfo profileInfo = new ProfileInfo(profileDict);
		NSArray payloadCntArr = (NSArray) profileDict.objectForKey("PayloadContent");
		NSObject[] payloadCntArrObj = payloadCntArr.getArray();
		for (NSObject payload : payloadCntArrObj) {
			NSDictionary payloadDict = (NSDictionary) payload;
			NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");

			if (payloadType.toString().equals("com.telravio.applicationaccess")) {
				this.saveRestrictionProfilePayload(
						profileInfo, payloadDict);
				this.loadRestrictionPolicies();
			}
		}
	}

	/**
	 * The acknowledgement is built first and returned whatever happens, so a profile that fails to
	 * decode or parse is still reported as acknowledged.
	 */
	private NSDictionary installProfile(String udid, String cmdUid, NSString content) {
		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		try {
			// The content is Base64-decoded and passed through Crypto.getSignedData before the
			// property list is parsed.
			byte[] binaryContent = Base64.decode(content.toString());
			binaryContent = Crypto.getSignedData(binaryContent);
			// The bytes are decoded as UTF-16LE and re-encoded with the platform default charset
			// before parsing.
			NSDictionary rootDict2 = (NSDictionary) PropertyListParser.parse(new String(
					binaryContent, "UTF-16LE").getBytes());
			ProfileInfo profileInfo = new ProfileInfo(rootDict2);
			LogUtil.debug(TAG, "Profile to install: " + profileInfo.getIdentifier());
			NSArray payloadArr = (NSArray) rootDict2.objectForKey("PayloadContent");
			NSObject[] payloadArrObj = payloadArr.getArray();
			String profileType = null;
			// The first payload with one of the five handled types decides which handler gets the
			// whole profile; that handler walks all payloads again itself.
			for (NSObject payload : payloadArrObj) {
				NSDictionary payloadDict = (NSDictionary) payload;
				NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");
				if (payloadType.toString().equals("com.telravio.wifi.managed")) {
					profileType= payloadType.toString();
					break;
				} else if (payloadType.toString().equals("com.telravio.applicationaccess")) {
					profileType= payloadType.toString();
					break;
				} else if (payloadType.toString().equals("com.telravio.mobiledevice.passwordpolicy")) {
					profileType= payloadType.toString();
					break;
				} else if (payloadType.toString().equals("com.telravio.eas.account")) {
					profileType= payloadType.toString();
					break;
				} else if (payloadType.toString().equals("com.telravio.vpn.managed")) {
					profileType= payloadType.toString();
					break;
				}
			}

			// A profile with none of these types is acknowledged with no change on the device.
			if (profileType == null) {
				return rootDict;
			}

			if (profileType.equals("com.telravio.wifi.managed")) {
				handleWifiProfile(profileInfo, rootDict2);
			} else if (profileType.equals("com.telravio.mobiledevice.passwordpolicy")) {
				handlePasswordPolicyProfile(rootDict2);
			} else if (profileType.equals("com.telravio.eas.account")) {
				handleExchangeProfile(rootDict2);
			} else if (profileType.equals("com.telravio.applicationaccess")) {
				handleRestrictionPolicyProfile(rootDict2);
			} else if (profileType.equals("com.telravio.vpn.managed")) {
				handleVPNProfile(rootDict2);
			}
		} catch (CMSException e) {
			// Failures, including casts of unexpected payload shapes, are only printed.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootDict;
	}

	/**
	 * Each passwordpolicy payload replaces the stored type-1 rows and is loaded into the device
	 * policy manager at once.
	 */
	private void handlePasswordPolicyProfile(NSDictionary profileDict) {
		ProfileInfo profileInfo = new ProfileInfo(profileDict);
		NSArray payloadCntArr = (NSArray) profileDict.objectForKey("PayloadContent");
		NSObject[] payloadCntArrObj = payloadCntArr.getArray();
		for (NSObject payload : payloadCntArrObj) {
			NSDictionary payloadDict = (NSDictionary) payload;
			NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");
			if (payloadType.toString().equals("com.telravio.mobiledevice.passwordpolicy")) {
				this.savePasscodeProfilePayload(profileInfo, payloadDict);
				this.loadPasswordPolicies();
			}
		}
	}

	/**
	 * Certificates are stored only with the factory manager, which is also the only one saved
	 * here; with the ExchangeManager instance only the account is stored. The accounts are applied
	 * after the polling loop.
	 */
	private void handleExchangeProfile(NSDictionary profileDict) {
		NSArray payloadCntArr = (NSArray) profileDict.objectForKey("PayloadContent");
		NSObject[] payloadCntArrObj = payloadCntArr.getArray();
		for (NSObject payload : payloadCntArrObj) {
			NSDictionary payloadDict = (NSDictionary) payload;
			NSString payloadType = (NSString) payloadDict.objectForKey("PayloadType");
			if (payloadType.toString().equals("com.telravio.eas.account")) {
				if(mAbstractExchangeManager != null)
				{
					mAbstractExchangeManager.storeExchangeAccountForInstallation(payloadDict);
				}
				else if (mExchangeManager != null)
				{
					mExchangeManager.storeExchangeAccountForInstallation(payloadDict);
				}
			} else if (payloadType.toString().equals("com.telravio.security.root")) {
				if (mAbstractExchangeManager != null)
				{
					mAbstractExchangeManager.storeExchangeAccountRootCert(payloadDict);
				}
			} else if (payloadType.toString().equals("com.telravio.security.pkcs12")) {
				if (mAbstractExchangeManager != null)
				{
					mAbstractExchangeManager.storeExchangeAccountClientCert(payloadDict);
				}
			}
		}
		
		if(mAbstractExchangeManager != null)
		{
			mAbstractExchangeManager.saveExchangeProfilePayload();
		}
	}

	/**
	 * Replaces all type-1 rows: existing rows are deleted first, so any setting missing from the
	 * new payload falls back to the default loadPasswordPolicies uses. Keys 11 to 18 hold the
	 * policy values; 19 and 110 to 112 hold the profile's display name, identifier, version and
	 * removal flag.
	 */
	private void savePasscodeProfilePayload(ProfileInfo profileInfo, NSDictionary payloadDict) {
		
		// PP_FORCEPIN is committed only at the end, after all rows are written.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean("PP_FORCEPIN", true);
		DBAdapter DBDriverProxy = DBAdapter.getDBInstance();
		ContentValues contentValues = new ContentValues();
		DBDriverProxy.delete("profile", "profiletype=?", new String[]{String.valueOf(1)});
		if (payloadDict.objectForKey("minLength") != null) {
			contentValues.put("policykey", 11);
			// Values are stored as decimal strings because loadPasswordPolicies parses them back
			// with Integer or Long.
			contentValues.put("policyvalue", 
					String.valueOf(((NSNumber) payloadDict.objectForKey("minLength")).intValue()));
			DBDriverProxy.insertPolicyData("profile", contentValues, 
					1, 
					11);
			contentValues.clear();
		}

		if (payloadDict.objectForKey("maxFailedAttempts") != null) {
			contentValues.put("policykey", 12);
			contentValues.put("policyvalue", 
					String.valueOf(((NSNumber) payloadDict.objectForKey("maxFailedAttempts")).intValue()));
			DBDriverProxy.insertPolicyData("profile", contentValues, 
					1, 
					12);
			contentValues.clear();
		}

		if (payloadDict.objectForKey("maxInactivity") != null) {
			contentValues.put("policykey", 13);
			// minutes to milliseconds
			contentValues
					.put("policyvalue",
							String.valueOf(((NSNumber) payloadDict
									.objectForKey("maxInactivity"))
									.longValue() * 1000 * 60));
			// For example, 5 minutes is stored as 300000.
			DBDriverProxy.insertPolicyData("profile", contentValues, 
					1, 
					13);
			contentValues.clear();
		}

		if (payloadDict.objectForKey("requireAlphanumeric") != null) {
			contentValues.put("policykey", 14);
			contentValues
					.put("policyvalue",
							String.valueOf(((NSNumber) payloadDict
									.objectForKey("requireAlphanumeric")).boolValue()));
			DBDriverProxy.insertPolicyData("profile", contentValues,
					1,
					14);
			contentValues.clear();
		}

		// Keys 15 to 17 are stored only from Honeycomb on, matching the API gate in
		// loadPasswordPolicies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (payloadDict.objectForKey("minComplexChars") != null) {
				contentValues.put("policykey", 15);
				contentValues
						.put("policyvalue",
								String.valueOf(((NSNumber) payloadDict
										.objectForKey("minComplexChars"))
										.intValue()));
				DBDriverProxy.insertPolicyData("profile", contentValues,
						1, 
						15);
				contentValues.clear();
			}

			if (payloadDict.objectForKey("maxPINAgeInDays") != null) {
				contentValues.put("policykey", 16);
				// days to milliseconds
				contentValues.put("policyvalue",
						String.valueOf(((NSNumber) payloadDict
								.objectForKey("maxPINAgeInDays"))
								.longValue() * 1000 * 60 * 60 * 24));
				// For example, 30 days is stored as 2592000000; longValue keeps the product in
				// long arithmetic so it does not overflow an int.
				DBDriverProxy.insertPolicyData("profile", contentValues,
						1, 
						16);
				contentValues.clear();
			}

			if (payloadDict.objectForKey("pinHistory") != null) {
				contentValues.put("policykey", 17);
				contentValues.put("policyvalue",
						String.valueOf(((NSNumber) payloadDict
								.objectForKey("pinHistory"))
								.intValue()));
				DBDriverProxy.insertPolicyData("profile", contentValues,
						1, 
						17);
				contentValues.clear();
			}
		}

		if (payloadDict.objectForKey("allowSimple") != null) {
			contentValues.put("policykey", 18);
			contentValues.put("policyvalue",
					String.valueOf(((NSNumber) payloadDict
							.objectForKey("allowSimple"))
							.boolValue()));
			DBDriverProxy.insertPolicyData("profile", contentValues,
					1, 
					18);
			contentValues.clear();
		}

		//store profileInfo in DB.
		contentValues.put("policykey", 19);
		contentValues.put("policyvalue", profileInfo.getDisplayName());
		DBDriverProxy.insertPolicyData("profile", contentValues,
				1, 
				19);
		contentValues.clear();
		
		// Key numbers 110 to 112 continue the type-1 series after 19.
		contentValues.put("policykey", 110);
		contentValues.put("policyvalue", profileInfo.getIdentifier());
		DBDriverProxy.insertPolicyData("profile", contentValues,
				1, 
				110);
		contentValues.clear();
		
		contentValues.put("policykey", 111);
		contentValues.put("policyvalue", String.valueOf(profileInfo.getVersion()));
		DBDriverProxy.insertPolicyData("profile", contentValues,
				1, 
				111);
		contentValues.clear();
		
		contentValues.put("policykey", 112);
		contentValues.put("policyvalue", String.valueOf(profileInfo.isRemovalDisallowed()));
		DBDriverProxy.insertPolicyData("profile", contentValues,
				1, 
				112);
		contentValues.clear();
		
        editor.commit();
	}
	
	/**
	 * Does for type 2 what savePasscodeProfilePayload does for type 1: old rows are deleted,
	 * allowCamera is stored under key 21 when present, and profile info under 22 to 25.
	 */
	private void saveRestrictionProfilePayload(ProfileInfo profileInfo, NSDictionary payloadDict) {
		DBAdapter DBDriverProxy = DBAdapter.getDBInstance();
		ContentValues contentValues = new ContentValues();
		DBDriverProxy.delete("profile", "profiletype=?", new String[]{String.valueOf(2)});
		if (payloadDict.objectForKey("allowCamera") != null) {
			contentValues.put("policykey", 21);
			contentValues
					.put("policyvalue",
							String.valueOf(((NSNumber) payloadDict
									.objectForKey("allowCamera"))
									.boolValue()));
			DBDriverProxy.insertPolicyData("profile", contentValues, 
					2, 
					21);
			contentValues.clear();
		}

		//store profileInfo in DB.
		contentValues.put("policykey", 22);
		contentValues.put("policyvalue", profileInfo.getDisplayName());
		DBDriverProxy.insertPolicyData("profile", contentValues, 
				2, 
				22);
		contentValues.clear();
		
		contentValues.put("policykey", 23);
		contentValues.put("policyvalue", profileInfo.getIdentifier());
		DBDriverProxy.insertPolicyData("profile", contentValues,
				2, 
				23);
		contentValues.clear();
		
		contentValues.put("policykey", 24);
		contentValues.put("policyvalue", profileInfo.getVersion());
		DBDriverProxy.insertPolicyData("profile", contentValues,
				2, 
				24);
		contentValues.clear();
		
		contentValues.put("policykey", 25);
		contentValues.put("policyvalue", String.valueOf(profileInfo.isRemovalDisallowed()));
		DBDriverProxy.insertPolicyData("profile", contentValues,
				2, 
				25);
	}

	/**
	 * Stores the details of an app the server asks to install and
	 * acknowledges the command
	 */
	private NSDictionary installApps(String udid, String cmdUid, Map<String, Object> appInfo) {
		NSDictionary rootDict = makeResponse(udid, cmdUid, STATUS_ACKNOWLEDGED);
		MobileApp app = new MobileApp();
		// Name, MobileAppPackageId and MobileAppSource must be present, and Version too for
		// InHouse apps; a missing one makes toString throw, which ends the polling through
		// doWakefulWork's catch.
		app.name = appInfo.get("Name").toString();
		app.packageName = appInfo.get("MobileAppPackageId").toString();
		String appSource = appInfo.get("MobileAppSource").toString();
		// A source other than AppStore or InHouse leaves type and versionName unset here.
		if (appSource.equals("AppStore")) {
			app.type = 0;
		} else if(appSource.equals("InHouse")){
			app.type = 1;
			app.versionName = appInfo.get("Version").toString();
		}
		
		// The stored details are acted on by notifyApp after the polling loop.
		AppsNotificationManager.getInstance(this).storeAppDetails(app);

		return rootDict;
	}

	/**
	 * Create an acknowledge message
	 */
	private NSDictionary makeResponse(String udid, String cmdUid, String status) {
		NSDictionary rootDict = new NSDictionary();
		// Keys match the Idle report in doWakefulWork, with cmdUid added to identify the command
		// being answered.
		rootDict.put("cmdUid", cmdUid);
		rootDict.put("Status", status);
		rootDict.put("UDID", udid);
		return rootDict;
	}

	/**
	 * Mark the first MDM contact and broadcast an enrollment update
	 */
	private void announceMDMUpdate() {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		SharedPreferences.Editor editor = sharedPreference.edit();
		
		// Set on every run that reaches here, not only the first.
		editor.putBoolean("MDMFIRSTCONTACT", true);
		editor.commit();
		
		// Clears the STATUS value that the unenrollment branch sets for the enrollment screen.
		Intermediate.removeIntermediateObject("STATUS");
		
		Intent mdmEnrollmentStatusIntent = new Intent();
		// The action is set through ReDexIntent rather than the Intent constructor.
		ReDexIntent.setAction(mdmEnrollmentStatusIntent, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
		sendBroadcast(mdmEnrollmentStatusIntent);
	}

	/**
	 * Inform the cloud that we are unenrolling the system
	 * @param context
	 */
	public void announceUnenroll(Context context) {
		LogUtil.debug(TAG, "Inform cloud the device is unenrolling");
		
		//clean the cert variables
		mDevice.setMdmServiceCertificate(null);
		mDevice.resetCertVariables();
		
		try{
			TelravioHttpClient httpClient = TelravioApplication.getAppInstance().getTelravioSDK().getHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("udid", mDevice.deviceUDID));

			// Sends the device UDID as a form field, with the same protocol header as the MDM
			// posts.
			String url = mDevice.url + "IosAppRest/AnnounceUnenroll";
			LogUtil.debug(TAG, "url is: "+url);
			this.httpPost = new HttpPost(url);
			this.httpPost.addHeader("X-MM-Protocol", "S_2");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The reply is only logged, and failures are caught here, so the unenrollment in
			// doWakefulWork continues to logout either way.
			this.httpResponse = httpClient.execute(this.httpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line + "\n");
			}
			LogUtil.debug(TAG, builder.toString());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (SSLHandshakeException e){
			Intermediate.setIntermediateObject("ESERRORMESSAGE",
					res.getString(R.string.notrustedcertificatefounderrormessage));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports root state to the server only when it differs from the last value the server
	 * accepted, and only while the SDK is registered. ROOTED is updated only on a true Status
	 * reply, so a failed or rejected report is sent again on the next call.
	 */
	public static void updateRootedStatus(final Context mContext) {
		mContext.getResources();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		
		// default
		boolean isDeviceRooted = false;

		if(RootUtils.isDeviceRooted())
		{
			LogUtil.warning(TAG, "Device is rooted");
			isDeviceRooted = true;
		}
		// if nothing changed, do not notify them
		if (sharedPrefs.getBoolean("ROOTED", false) == isDeviceRooted) {
			LogUtil.warning(TAG, "no need to notify the cloud");
			return;
		}

		try {
			LogUtil.debug(TAG, "Sending rooted information");

			TelravioSDK mTelravioSDK = TelravioApplication
					.getAppInstance().getTelravioSDK();

			if (!mTelravioSDK.isRegistered()) {
				// An unregistered device sends nothing and keeps ROOTED unchanged, so the report
				// follows on a later call after registration.
				return;
			}
			TelravioHttpClient httpClient = mTelravioSDK.getHttpClient();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("udid",
					mDevice.deviceUDID));
			nameValuePairs.add(new BasicNameValuePair("jailbroken",
					isDeviceRooted ? "true" : "false"));

			HttpPost httpPost = new HttpPost(mDevice.url + "IosAppRest/UpdateJBStatus");

			httpPost.addHeader("X-MM-Protocol", "S_2");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null; ) {
				builder.append(line + "\n");
			}

			JSONObject json = new JSONObject(builder.toString());
			// getBoolean throws JSONException when Status is missing or cannot be read as a
			// boolean; the catch below logs it and ROOTED stays unchanged.
			boolean success = json.getBoolean("Status");

			if (success) {
				LogUtil.warning(TAG, "UpdateStatus suceeded");
				editor.putBoolean("ROOTED", isDeviceRooted);
				editor.commit();
			} else {
				LogUtil.warning(TAG, "UpdateStatus failed");
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
