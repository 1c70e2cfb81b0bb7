/*
 * Enrolls a device with a REST service, then uses the stored user keystore to fetch SAML tokens
 * and look up users. register calls clean to wipe earlier state, builds a RestClient and hands off
 * to doEnrollment, which may follow a pod redirect by recursing against a new URL before saving
 * the pod URL, two keystore files and the registration info. isRegistered only checks that the
 * user keystore file loads; getSAMLToken and userLookup require it and share a lazily built second
 * RestClient. mDomainUrl, mRest, mCertRest and mUserCert are shared state that clean resets.
 */
package com.telravio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.telravio.android.datatype.TelravioUser;
import com.telravio.android.http.TelravioHttpClient;
import com.telravio.android.http.TelravioHttpClientImpl;
import com.telravio.android.utils.DeviceUtils;
import com.telravio.android.utils.KeyStoreUtils;
import com.telravio.android.utils.PreferenceUtils;
import com.telravio.auth.aidl.UserLookupResult;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@code TelravioSDK}.
 * 
 */
public class TelravioSDKImpl implements TelravioSDK {
	private static final String TAG = "TelravioSDK";

	/**
	 * Values of Result.Status in the fastEnroll response; processFastEnrollStatus maps each one to
	 * an exception or lets it pass.
	 */
	private class fastEnrollResults {
		public static final int OK = 0;
		public static final int JBReject = 1;
		public static final int BadAuth = 2;
		public static final int BadTenant = 3;
		public static final int NotAllowed = 4;
		public static final int Exception = 5;
		public static final int Unknown = 6;
		public static final int PodChange = 7;
	}

	public TelravioSDKImpl(Context context, String domainUrl,
			boolean trustAllCerts) {
		mContext = context;
		mDomainUrl = domainUrl;
		mTrustAllCerts = trustAllCerts;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Clears the stored registration, pod URL and SAML tokens and deletes both keystore files.
	 * mDomainUrl is then set back to the login URL from preferences, so a pod URL from an earlier
	 * enrollment is not reused.
	 */
	private void clean() {
		PreferenceUtils.saveRegisterInfo(mPrefs, "", "", "", "");
		PreferenceUtils.savePODUrl(mPrefs, "");
		KeyStoreUtils.delCertFile(mContext, Constants.LOCAL_CERT_FILENAME);
		KeyStoreUtils.delCertFile(mContext, Constants.LOCAL_DEVICE_CERT_FILENAME);
		PreferenceUtils.clearSAMLTokens(mPrefs);
		// Dropping the clients and the cached keystore makes the next getHttpClient call reload
		// the user keystore from file.
		mRest = null;
		mCertRest = null;
		mUserCert = null;
		mDomainUrl = PreferenceUtils.getLoginUrl(mPrefs);
	}

	/**
	 * Sends the credentials, checks the returned status and stores the result; on a PodChange
	 * status it calls itself again against the new pod, so only the last call saves state and
	 * notifies completion.
	 */
	private void doEnrollment(String user, String password, String domain,
			RegisterStatusListener listener) throws LicenseException,
			TelravioAuthException, TelravioException, IOException {
		try {
			String deviceId = DeviceUtils.getDeviceUDID(mContext);
			JSONObject jsonObj = mRest.fastEnroll(deviceId, user, password,
					domain);
			// A missing success field throws JSONException, which the outer catch turns into
			// SDK_300.
			boolean success = jsonObj.getBoolean("success");
			if (!success) {
				String message = jsonObj.optString("Message");
				throw new TelravioAuthException(message);
			}

			int status;
			String customerId = "";
			String message = null;
			String errorCode = null;
			JSONObject result;
			// Result and Status are required, and any failure reading them becomes SDK_300 with
			// the parsing message; customerId stays empty when CustomerName is absent.
			try {
				result = jsonObj.getJSONObject("Result");
				status = result.getInt("Status");
				if (result.has("CustomerName"))
					customerId = result.getString("CustomerName");
			} catch (Exception e) {
				throw new TelravioException("SDK_300", Res.parsingJsonError(), e);
			}

			// If ErrorCode is read but Message is missing, errorCode keeps its value and message
			// stays null.
			try {
				if (result.has("ErrorCode"))
					errorCode = result.getString("ErrorCode");
				message = result.getString("Message");
			} catch (Exception e) {
				// ErrorCode and Message are optional in the response
			}

			// Throws for every status except OK and PodChange, so execution only continues for
			// those two.
			processFastEnrollStatus(status, message, errorCode);
			if (status == fastEnrollResults.PodChange) {
				mDomainUrl = "https://" + result.getString("PodFqdn") + "/";
				mRest = new RestClient(mDomainUrl, getHttpClient());
				doEnrollment(user, password, domain, listener);
			} else {
				if (listener != null) {
					// Status 2 follows the server accepting the enrollment; register has already
					// sent status 1 before the request.
					listener.notifyStatus(2);
				}
			
				// Stores the URL that finally answered, which after a redirect is the pod URL
				// rather than the login URL.
				PreferenceUtils.savePODUrl(mPrefs, mDomainUrl);
				saveFastEnrollCert(result, "userCert",
						Constants.LOCAL_CERT_FILENAME, Constants.LOCAL_CERT_PASSWORD);
				saveFastEnrollCert(result,
						"deviceCert", Constants.LOCAL_DEVICE_CERT_FILENAME, Constants.LOCAL_DEVICE_CERT_PASSWORD);
				// register's arguments are tenant, user name and password (see fastEnroll)
				PreferenceUtils.saveRegisterInfo(mPrefs, user, password,
						"", customerId);
				if (listener != null) {
					listener.notifyCompleted();
				}
			}
		} catch (JSONException e) {
			throw new TelravioException("SDK_300", Res.cantRegisterSDK(), e);
		} catch (TelravioHttpException e) {
			// The HTTP status code is dropped; only its message reaches the caller.
			throw new TelravioException("SDK_500", e.getMessage());
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Properties holds a JSON document as a string and is parsed again; each key present is copied
	 * into result, and absent keys leave the matching fields untouched. Parse errors are only
	 * logged, so userLookup still returns the group list.
	 */
	private void extractUserObject(JSONObject userInfoObj,
			UserLookupResult result) {
		try {

			if (!userInfoObj.has("Properties")) {
				Log.e(TAG, "Failed to find properties key");
				return;
			}
			JSONObject props = new JSONObject(
					userInfoObj.getString("Properties"));

			if (props.has("displayName")) {
				result.setDisplayName(props.getString("displayName"));
			}
			if (props.has("givenName")) {
				result.setFirstName(props.getString("givenName"));
			}
			if (props.has("initials")) {
				result.setInitials(props.getString("initials"));
			}
			if (props.has("sn")) {
				result.setLastName(props.getString("sn"));
			}
			if (props.has("mail")) {
				result.setEmail(props.getString("mail"));
			}
			if (props.has("description")) {
				result.setDescription(props.getString("description"));
			}
			if (props.has("telephoneNumber")) {
				result.setTelephone(props.getString("telephoneNumber"));
			}
			if (props.has("streetAddress")) {
				result.setStreetAddress(props.getString("streetAddress"));
			}
			if (props.has("l")) {
				result.setCity(props.getString("l"));
			}
			if (props.has("st")) {
				result.setState(props.getString("st"));
			}
			if (props.has("c")) {
				result.setCountry(props.getString("c"));
			}
			if (props.has("postalCode")) {
				result.setPostalCode(props.getString("postalCode"));
			}

		} catch (JSONException e) {
			Log.e(TAG, "Failed to parse UserObject json response:" + e);
		}
	}

	/**
	 * optString gives an empty string for a missing Message, which falls back to the unknown-error
	 * text.
	 */
	private String getErrorMsg(JSONObject jsonObj) {
		String message = jsonObj.optString("Message");
		if (TextUtils.isEmpty(message)) {
			message = Res.errorUnknown();
		}
		return message;
	}

	/**
	 * Caches the loaded keystore; while the file cannot be loaded the value stays null and loading
	 * is retried on the next call.
	 */
	private KeyStore getUserCert() {
		if (mUserCert == null) {
			mUserCert = KeyStoreUtils.loadCertFromFile(mContext,
					Constants.LOCAL_CERT_FILENAME, Constants.LOCAL_CERT_PASSWORD);
		}
		return mUserCert;
	}

	/**
	 * Example: status 2 throws the invalid-credentials message, and an unlisted status such as 9
	 * throws the unknown-error message. PodChange only logs, and String.valueOf turns a null
	 * message into "null".
	 */
	private void processFastEnrollStatus(int status, String message, String code)
			throws TelravioException, TelravioAuthException {
		switch (status) {
		case fastEnrollResults.Exception:
			throw new TelravioException(code, message);
		case fastEnrollResults.JBReject:
			throw new TelravioAuthException(Res.jbDeviceNotAllowed());
		case fastEnrollResults.BadTenant:
			throw new TelravioAuthException(Res.unknownTenant());
		case fastEnrollResults.BadAuth:
			throw new TelravioAuthException(Res.invalidUserOrPassword());
		case fastEnrollResults.NotAllowed:
			throw new TelravioAuthException(Res.userNotRegister());
		case fastEnrollResults.OK:
			break;
		case fastEnrollResults.PodChange:
			Log.d(TAG, String.valueOf(message));
			break;
		default:
			throw new TelravioAuthException(Res.errorUnknown());
		}
	}

	/**
	 * The certificate field from the response is opened with REST_API_CERT_PASSWORD and saved
	 * under the given file name with the local password; only failures while building the keystore
	 * become SDK_301.
	 */
	private void saveFastEnrollCert(JSONObject result, String certName,
			String alias, char[] pwd) throws TelravioException {
		KeyStore ks;
		try {
			ks = KeyStoreUtils.generateKeyStore(result.getString(certName),
					Constants.REST_API_CERT_PASSWORD);
		} catch (Exception e) {
			throw new TelravioException("SDK_301", Res.cantGenCert(), e);
		}
		KeyStoreUtils.saveCertToFile(mContext, ks, alias, pwd);
	}

	@Override
	public TelravioHttpClient getHttpClient() {
		// Builds a new client on each call from whatever user keystore is cached at that moment.
		return new TelravioHttpClientImpl(getUserCert(), mTrustAllCerts);
	}

	@Override
	public TelravioUser getRegisteredUser() throws NotRegisteredException {
		// Here registration means a non-empty stored customer id, whereas isRegistered checks the
		// keystore file.
		String customerId = PreferenceUtils.getCustomerId(mPrefs);
		if (TextUtils.isEmpty(customerId)) {
			throw new NotRegisteredException(Res.userNotRegister());
		} else {
			TelravioUser u = new TelravioUser();
			u.customerId = customerId;
			u.user = PreferenceUtils.getUser(mPrefs);
			return u;
		}
	}

	@Override
	public String getSAMLToken(String service, boolean forceRefresh)
			throws NotRegisteredException, TokenNotExistedException,
			TelravioAuthException, TelravioException, IOException {

		if (!isRegistered()) {
			throw new NotRegisteredException(Res.userNotRegister());
		}

		// Without forceRefresh, only the cached token is read and no request is made; an empty
		// cache entry throws TokenNotExistedException.
		if (!forceRefresh) {
			String token = PreferenceUtils.getSAMLToken(mPrefs, service);
			if (TextUtils.isEmpty(token)) {
				throw new TokenNotExistedException(Res.samlTokenNotExisted());
			} else {
				return token;
			}
		}

		// The client is built once and reused until clean, so it keeps the keystore that was
		// loaded when it was created.
		if (mCertRest == null) {
			mCertRest = new RestClient(mDomainUrl, getHttpClient());
		}

		try {
			JSONObject resultObj = mCertRest.requestSAMLToken(service);
			boolean success = resultObj.getBoolean("success");
			if (!success) {
				throw new TelravioAuthException(getErrorMsg(resultObj));
			}
			// The token sits under Result.Data.Token and is cached per service name for later
			// non-forced calls.
			String token = resultObj.getJSONObject("Result")
					.getJSONObject("Data").getString("Token");
			if (TextUtils.isEmpty(token)) {
				throw new TelravioException(Res.samlTokenInvalid());
			} else {
				PreferenceUtils.saveSAMLToken(mPrefs, service, token);
				return token;
			}
		} catch (JSONException e) {
			throw new TelravioException(Res.parsingJsonError() + e.getMessage(),
					e);
		} catch (TelravioHttpException e) {
			throw new TelravioException("SDK_500", e.getMessage());
		}
	}

	@Override
	public boolean isRegistered() {
		// Reads the file on every call instead of using mUserCert, so the deletion done by clean
		// is seen at once.
		return KeyStoreUtils.loadCertFromFile(mContext,
				Constants.LOCAL_CERT_FILENAME, Constants.LOCAL_CERT_PASSWORD) != null;
	}

	@Override
	public void register(String user, String password, String domain)
			throws LicenseException, TelravioAuthException, TelravioException,
			IOException {
		register(user, password, domain, null);
	}

	@Override
	public void register(String user, String password, String domain,
			RegisterStatusListener listener) throws LicenseException,
			TelravioAuthException, TelravioException, IOException {
		// clean runs first, so an enrollment that fails part way leaves the earlier registration
		// already wiped.
		clean();
		if (listener != null) {
			listener.notifyStarted();
		}
		// clean has just set mRest to null, so a new client is always built here against the reset
		// domain URL.
		if (mRest == null) {
			mRest = new RestClient(mDomainUrl, getHttpClient());
		}
		if (listener != null) {
			listener.notifyStatus(1);
		}
		doEnrollment(user, password, domain, listener);
	}

	@Override
	public void unregister() throws NotRegisteredException,
			TelravioAuthException, TelravioException, IOException {
		if (!isRegistered()) {
			throw new NotRegisteredException(Res.userNotRegister());
		}
		clean();
	}

	@Override
	public UserLookupResult userLookup(String[] groups)
			throws NotRegisteredException, TelravioException, IOException {
		if (!isRegistered()) {
			throw new NotRegisteredException(Res.userNotRegister());
		}
		if (mCertRest == null) {
			mCertRest = new RestClient(mDomainUrl, getHttpClient());
		}
		try {
			JSONObject ret = mCertRest.userLookup(groups);
			if (!ret.getBoolean("success"))
				throw new TelravioAuthException(getErrorMsg(ret));

			// Result is a JSON string parsed again; InGroups is read by index alongside groups,
			// e.g. groups {a, b} with InGroups [true, false] yields [a]. An InGroups array shorter
			// than groups throws JSONException, reported as a parsing error.
			JSONObject lookupJson = new JSONObject(ret.getString("Result"));
			List<String> inGroups = new ArrayList<String>();
			JSONArray inGroupsJson = lookupJson.getJSONArray("InGroups");
			for (int i = 0; i < groups.length; i++) {
				if (inGroupsJson.getBoolean(i)) {
					inGroups.add(groups[i]);
				}
			}

			UserLookupResult result = new UserLookupResult();
			result.setGroups(inGroups.toArray(new String[0]));
			// UserObject is also a JSON string and is parsed before the fields are copied.
			extractUserObject(
					new JSONObject(lookupJson.getString("UserObject")), result);
			return result;
		} catch (JSONException e) {
			throw new TelravioException(Res.parsingJsonError() + e.getMessage(), e);
		} catch (TelravioHttpException e) {
			throw new TelravioException("SDK_500", e.getMessage());
		}
	}

	/**
	 * Cached user keystore, loaded lazily by getUserCert and cleared by clean.
	 */
	private KeyStore mUserCert;
	private Context mContext;

	/**
	 * Starts as the constructor's URL, changes on a pod redirect and is reset by clean.
	 */
	private String mDomainUrl;

	/**
	 * Client used only for enrollment.
	 */
	private RestClient mRest;

	/**
	 * Client used for token requests and user lookups once registered.
	 */
	private RestClient mCertRest;

	private boolean mTrustAllCerts;

	private SharedPreferences mPrefs;
}
