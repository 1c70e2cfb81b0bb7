/*
 * Runs device enrollment or unenrollment as a wakeful background job, chosen by an intent extra.
 * Enrollment is a chain of HTTP steps sharing one cookie-backed HttpContext: getProfileService
 * gets the profile URL and challenge, phase2 posts the device-signed challenge for SCEP settings,
 * getProfileServiceCertificate runs SCEP, phase3 posts the challenge signed with that certificate
 * and decrypts the MDM payload, and getMdmCertificate runs SCEP for the MDM certificate. Each step
 * reads what the one before filled in and clears mContinueWithTask on failure. doWakefulWork
 * checks that flag to record success or an error.
 */
package com.telravio.directcontrol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.telravio.android.TelravioAuthException;
import com.telravio.android.TelravioException;
import com.telravio.android.TelravioSDK;
import com.telravio.android.NotRegisteredException;
import com.telravio.android.http.TelravioHttpClient;
import com.telravio.directcontrol.appstore.AppsNotificationManager;
import com.telravio.directcontrol.http.MyHttpClientImpl;
import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.dd.plist.JSONPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.spongycastle.cms.CMSException;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.x509.NoSuchStoreException;
import org.spongycastle.x509.util.StreamParsingException;

/**
 * @brief Enrollment process main class.
 * 
 */
public class EnrollmentService extends AbstractWakefulIntentService {

	// classname for debug
	private static final String TAG = "EnrollmentService";

	// mobile device object
	private ADevice mDevice;

	// telravio SDK
	private TelravioSDK mSDK;

	// telravio http client
	private TelravioHttpClient mHttpClient;

	// resource bundle for i18n
	private Resources res;

	// get the app wide shared preferences
	private SharedPreferences sharedprefs;

	// cookie store for checking phases
	private CookieStore cookieStore;

	// local http context for http client
	private HttpContext localContext;

	// customized http client
	private MyHttpClientImpl httpClient;

	// http post object
	private HttpPost httpPost;

	// http get object
	private HttpGet httpGet;

	// response from httpclient
	private HttpResponse httpResponse;

	/**
	 * SCEP settings for the profile service, set by phase2 from the first payload's nested
	 * content; while null, getProfileServiceCertificate skips its requests and fails the step.
	 */
	private ScepClient mProfileServiceScep;
	/**
	 * SCEP settings for the MDM certificate, set by phase3 only when a payload has type
	 * com.telravio.security.scep; if none does, getMdmCertificate fails the step.
	 */
	private ScepClient mMDMServiceScep;

	/**
	 * User-facing error text set by some failing steps; doWakefulWork fills in a default only in
	 * SSO mode when it is still null, then stores it for display.
	 */
	private String errormessage;
	private String errorMessageTitle;

	public EnrollmentService() {
		super("EnrollmentService");
	}

	/**
	 * Builds a new identity dictionary on each call, so phase2 and phase3 each add CHALLENGE to
	 * their own copy and sign the same set of keys.
	 */
	private NSDictionary addAttributesToDict() {
		NSDictionary dict = new NSDictionary();
		dict.put("UDID", mDevice.deviceUDID);
		dict.put("IMEI", mDevice.deviceIMEI);
		dict.put("VERSION", mDevice.deviceVersion);
		dict.put("PRODUCT", mDevice.deviceProduct);
		dict.put("DEVICE_NAME", mDevice.deviceModelName);
		return dict;
	}

	/**
	 * Reads the base64 encryptedContent string from phase3plist, unwraps the CMS envelope with the
	 * key in ks, and parses the plaintext into payload dictionaries. Any exception is printed and
	 * null is returned; phase3 stores that null as content, and its a.getArray() call then throws
	 * into phase3's own catch, failing the step.
	 */
	private NSArray decryptFinalMdmPayload(KeyStore ks) {
		NSArray nsa = null;

		try {
			byte[] b64decdata;
			// Requires phase3 to have parsed phase3plist first; a missing key yields null, and
			// toString then throws into the generic catch.
			NSString nss = (NSString) mDevice.phase3plist.objectForKey("encryptedContent");
			b64decdata = Base64.decode(nss.toString());
			nsa = parseFinalMdmJSONPayload(Crypto.deenvelopeWithCertificate(b64decdata, ks));
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (CMSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nsa;
	}

	/**
	 * Three SCEP exchanges against the MDM service URL. GetCACert returns the CA certificate
	 * bytes, GetCACaps is fetched and discarded, and PKIOperation posts a request built from the
	 * device certificate and a new key pair. The reply is unwrapped with that key pair and CA
	 * certificate into the MDM service certificate. Any listed exception leaves result false.
	 */
	private void getMdmCertificate() {
		boolean result = false;
		if (mMDMServiceScep != null) {
			try {
				httpGet = new HttpGet(mMDMServiceScep.url + "?operation=GetCACert&message=HelloThere");
				httpGet.addHeader("X-MM-Protocol", "S_2");
				httpResponse = httpClient.execute(httpGet, localContext);
				byte[] cacert = Telravio.readBytes(httpResponse.getEntity().getContent());
				// Each entity is consumed before the next request so the shared client can release
				// and reuse its connection.
				httpResponse.getEntity().consumeContent();

				httpGet = new HttpGet(mMDMServiceScep.url + "?operation=GetCACaps&message=HiAgain");
				httpGet.addHeader("X-MM-Protocol", "S_2");
				httpResponse = httpClient.execute(httpGet, localContext);
				httpResponse.getEntity().consumeContent();

				// Key size comes from the SCEP payload; this same kp is handed to scepGetCertPart2
				// together with the reply.
				KeyPair kp = Crypto.makeKeyPair(mMDMServiceScep.keySize);
				byte[] message = Crypto.scepGetCertPart1(mMDMServiceScep, cacert, mDevice.getDeviceCertificate(), kp,
						getApplicationContext());
				publishProgress(getString(R.string.requesting_mdm_certificate));
				httpPost = new HttpPost(mMDMServiceScep.url + "?operation=PKIOperation&message=GimmeACert");
				httpPost.addHeader("X-MM-Protocol", "S_2");
				httpPost.setEntity(new ByteArrayEntity(message));
				httpResponse = httpClient.execute(httpPost, localContext);
				byte[] response = Telravio.readBytes(httpResponse.getEntity().getContent());
				httpResponse.getEntity().consumeContent();
				mDevice.setMdmServiceCertificate(Crypto.scepGetCertPart2(response, cacert,
						mDevice.getDeviceCertificate(), kp));
				result = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (OperatorCreationException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (StreamParsingException e) {
				e.printStackTrace();
			} catch (CMSException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchStoreException e) {
				e.printStackTrace();
			}
		}

		// A null mMDMServiceScep also arrives here with result false, stopping the chain.
		if (result == false) {
			mContinueWithTask = false;
		}
	}

	/**
	 * Posts to the AndroidEnroll endpoint through the SDK's client rather than httpClient and
	 * accepts only a JSON content type. The signed data inside the body is parsed into profileURL,
	 * profileChallenge and the requested device attributes.
	 */
	private void getProfileService() {
		publishProgress(getString(R.string.getting_profile_service_data_));
		boolean result = false;

		try {
			// mDevice.url is joined with no separator, so it is expected to end in a slash.
			String url = mDevice.url + "IosAppRest/AndroidEnroll";

			LogUtil.debug(TAG, "url: " + url);
			httpPost = new HttpPost(url);
			httpPost.addHeader("X-MM-Protocol", "S_2");

			httpResponse = mHttpClient.execute(httpPost, localContext);

			// contains is used, so a value such as application/json; charset=utf-8 still matches.
			// A missing Content-Type header makes getContentType return null, which throws into
			// the generic catch.
			if (httpResponse.getEntity().getContentType().getValue().contains("application/json")) {
				byte[] profileServiceData = Crypto.getSignedData(Telravio.readBytes(httpResponse.getEntity()
						.getContent()));
				parseProfileServiceData(profileServiceData);
				result = true;
			} else {
				// Appends the content type actually received to the phase-2 error text.
				errormessage = res.getString(R.string.failed_phase_2_challenge_)
						+ httpResponse.getEntity().getContentType().getValue();
				LogUtil.error(TAG, "getProfileService error:" + errormessage);
			}

			httpResponse.getEntity().consumeContent();
		} catch (UnsupportedEncodingException e1) {
			LogUtil.debug(TAG, e1.getMessage());
		} catch (ClientProtocolException e1) {
			LogUtil.debug(TAG, e1.getMessage());
		} catch (IOException e1) {
			LogUtil.debug(TAG, e1.getMessage());
		} catch (CMSException e1) {
			LogUtil.debug(TAG, e1.getMessage());
		} catch (Exception e1) {
			LogUtil.debug(TAG, e1.getMessage());
		}

		if (result == false) {
			mContinueWithTask = false;
		}
	}

	/**
	 * Same SCEP exchange as getMdmCertificate but against mProfileServiceScep. The resulting
	 * certificate is the one phase3 signs with and decrypts with. Every exception lands in one
	 * catch and fails the step.
	 */
	private void getProfileServiceCertificate() {
		boolean result = false;

		if (mProfileServiceScep != null) {
			try {
				publishProgress(getString(R.string.getting_ca_certificate));
				httpGet = new HttpGet(mProfileServiceScep.url + "?operation=GetCACert&message=HelloThere");
				httpGet.addHeader("X-MM-Protocol", "S_2");
				httpResponse = httpClient.execute(httpGet, localContext);
				byte[] cacert = Telravio.readBytes(httpResponse.getEntity().getContent());
				httpResponse.getEntity().consumeContent();

				httpGet = new HttpGet(mProfileServiceScep.url + "?operation=GetCACaps&message=HiAgain");
				httpResponse = httpClient.execute(httpGet, localContext);
				httpResponse.getEntity().consumeContent();

				KeyPair kp = Crypto.makeKeyPair(mProfileServiceScep.keySize);
				byte[] message = Crypto.scepGetCertPart1(mProfileServiceScep, cacert, mDevice.getDeviceCertificate(),
						kp, getApplicationContext());
				publishProgress(getString(R.string.requesting_certificate));
				httpPost = new HttpPost(mProfileServiceScep.url + "?operation=PKIOperation&message=GimmeACert");
				httpPost.addHeader("X-MM-Protocol", "S_2");
				httpPost.setEntity(new ByteArrayEntity(message));
				httpResponse = httpClient.execute(httpPost, localContext);
				byte[] response = Telravio.readBytes(httpResponse.getEntity().getContent());
				httpResponse.getEntity().consumeContent();
				mDevice.setProfileServiceCertificate(Crypto.scepGetCertPart2(response, cacert,
						mDevice.getDeviceCertificate(), kp));
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (result == false) {
			mContinueWithTask = false;
		}
	}

	/**
	 * Picks the JSON layout from the leading characters. A payload starting with [ becomes one
	 * NSArray entry per element. One starting with { becomes a one-element NSArray. Anything else
	 * throws. The payload must hold at least 8 bytes, or the String constructor throws before any
	 * check.
	 */
	private static NSArray parseFinalMdmJSONPayload(byte[] payload) throws Exception {
		String payloadPrefix = new String(payload, 0, 8);
		if (payloadPrefix.startsWith("[")) {
			String contents = new String(payload);
			JSONArray jsonArray = new JSONArray(contents);
			if (jsonArray != null) {
				int len = jsonArray.length();
				NSArray nsArray = new NSArray(len);
				for (int i = 0; i < len; i++) {
					// Each element is taken in its string form and parsed on its own by
					// JSONPropertyListParser.
					nsArray.setValue(i, JSONPropertyListParser.parse(jsonArray.getString(i)));
				}
				return nsArray;
			}
		} else if (payloadPrefix.startsWith("{")) {
			NSArray nsArray = new NSArray(1);
			nsArray.setValue(0, JSONPropertyListParser.parse(payload));
			return nsArray;
		} else {
			throw new UnsupportedOperationException(
					"The given data is neither a binary nor a XML property list. ASCII " + "property lists are not supported.");
		}
		return null;
	}

	/**
	 * Expects a plist whose content dictionary holds URL, Challenge and DeviceAttributes. A
	 * missing key or wrong type throws NullPointerException or ClassCastException, which
	 * getProfileService's catch turns into a failed step.
	 */
	private void parseProfileServiceData(byte[] contents) throws Exception {
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(contents);
		NSDictionary pssd = (NSDictionary) dict.objectForKey("content");
		NSObject nso = pssd.objectForKey("URL");
		mDevice.profileURL = nso.toString();
		nso = pssd.objectForKey("Challenge");
		mDevice.profileChallenge = nso.toString();
		NSArray a = (NSArray) pssd.objectForKey("DeviceAttributes");
		mDevice.profileChallengeAttributes = a.getArray();
	}

	/**
	 * Signs the identity fields plus the challenge with the device certificate and posts them to
	 * profileURL. A 200 reply is parsed into phase2plist, and the SCEP settings come from the
	 * first payload's nested content. Any other status sets the phase-2 error text.
	 */
	private void phase2() {
		boolean result = false;
		NSDictionary dict = addAttributesToDict();
		dict.put("CHALLENGE", mDevice.profileChallenge);
		try {
			byte[] encodedChallengePlist;
			encodedChallengePlist = Crypto.signWithCert(dict, mDevice.getDeviceCertificate());
			httpPost = new HttpPost(mDevice.profileURL);
			httpPost.addHeader("X-MM-Protocol", "S_2");
			httpPost.setEntity(new ByteArrayEntity(encodedChallengePlist));
			httpResponse = httpClient.execute(httpPost, localContext);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				byte[] phase2data = Crypto.getSignedData(Telravio.readBytes(httpResponse.getEntity().getContent()));
				mDevice.phase2plist = (NSDictionary) PropertyListParser.parse(phase2data);
				NSArray nsa = (NSArray) mDevice.phase2plist.objectForKey("content");
				// Only the first payload is read; an empty content array throws into the generic
				// catch.
				NSDictionary contentDictionary = (NSDictionary) ((NSDictionary) nsa.getArray()[0]).objectForKey("content");
				mProfileServiceScep = new ScepClient(contentDictionary);
				result = true;
			} else {
				errormessage = res.getString(R.string.failed_phase_2_challenge_);
				LogUtil.debug(TAG, errormessage);
			}

			httpResponse.getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CMSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == false) {
			mContinueWithTask = false;
		}
	}

	/**
	 * Sends the same challenge as phase2, now signed with the profile service certificate obtained
	 * by SCEP. A 200 reply has its content replaced by the decrypted payload array. Each payload
	 * is then sorted by its type string.
	 */
	private void phase3() {
		boolean result = false;
		NSDictionary dict = addAttributesToDict();
		dict.put("CHALLENGE", mDevice.profileChallenge);
		try {
			byte[] encodedChallengePlist;
			encodedChallengePlist = Crypto.signWithCert(dict, mDevice.getProfileServiceCertificate());
			httpPost = new HttpPost(mDevice.profileURL);
			httpPost.addHeader("X-MM-Protocol", "S_2");
			httpPost.setEntity(new ByteArrayEntity(encodedChallengePlist));
			httpResponse = httpClient.execute(httpPost, localContext);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				byte[] phase3data = Crypto.getSignedData(Telravio.readBytes(httpResponse.getEntity().getContent()));
				mDevice.phase3plist = (NSDictionary) PropertyListParser.parse(phase3data);
				// content is overwritten before it is read, so the loop below sees decrypted
				// payload dictionaries rather than the envelope.
				mDevice.phase3plist.put("content", decryptFinalMdmPayload(mDevice.getProfileServiceCertificate()));
				NSArray a = (NSArray) mDevice.phase3plist.objectForKey("content");
				Object o[] = a.getArray();
				for (Object os : o) {
					NSDictionary payload = (NSDictionary) os;
					String pl = payload.objectForKey("type").toString();
					// Types other than these two are ignored; if several payloads share a type,
					// the last one wins.
					if (pl.equals("com.telravio.security.scep")) {
						mMDMServiceScep = new ScepClient((NSDictionary) payload.objectForKey("content"));
					} else if (pl.equals("com.telravio.mdm")) {
						mDevice.mdmplist = payload;
					}
				}
				result = true;
			} else {
				LogUtil.debug(TAG, errormessage);
			}

			httpResponse.getEntity().consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CMSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == false) {
			mContinueWithTask = false;
		}
	}

	/**
	 * Stores the message in Intermediate under ESMESSAGE, then broadcasts
	 * ACTION_ENROLLMENT_UPDATE. A null message sends the broadcast without changing the stored
	 * text, which doWakefulWork uses to signal only a state change.
	 */
	private void publishProgress(String message) {
		LogUtil.debug(TAG, "publishProgress-Begin");
		if (message != null) {
			LogUtil.debug(TAG, message);
			Intermediate.setIntermediateObject("ESMESSAGE", message);
		}
		sendBroadcast(new Intent("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE"));
		LogUtil.debug(TAG, "publishProgress-End");
	}

	/**
	 * The unenrollment extra picks the path. Unenrollment tries to unregister from the SDK,
	 * cancels reporting, and clears notifications, state and push registration. Enrollment sets up
	 * fresh HTTP state, then commits logged-in preferences and calls home if mContinueWithTask is
	 * still set; otherwise it clears STATUS, stores the error message and title, and calls
	 * Clean.removeDA.
	 */
	@Override
	protected void doWakefulWork(Intent intent) {
		// retrieve the telravio SDK
		mSDK = ((TelravioApplication) getApplication()).getTelravioSDK();

		res = getResources();

		// get the app wide shared preferences
		sharedprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		errorMessageTitle = getString(R.string.unable_to_log_in);

		if (intent.getBooleanExtra("unenrollment", false)) {
			LogUtil.debug(TAG, "unenrollment request");
			LogUtil.debug(TAG, "status: " + sharedprefs.getString("STATUS", ""));
			Intermediate.setIntermediateObject("STATUS", "PROCESSING");
			publishProgress(res.getString(R.string.resetting_to_original_settings));
			try {
				// SDK failures are only logged, so the local cleanup below still runs when the
				// server call fails.
				mSDK.unregister();
			} catch (TelravioAuthException e) {
				LogUtil.warning(TAG, e.getMessage());
			} catch (NotRegisteredException e) {
				LogUtil.warning(TAG, e.getMessage());
			} catch (TelravioException e) {
				LogUtil.warning(TAG, e.getMessage());
			} catch (IOException e) {
				LogUtil.warning(TAG, e.getMessage());
			}
			ReportingService.cancelCallHomeSchedule(this);
			AppsNotificationManager.getInstance(this).clear();
			Clean.resetAllState(getApplicationContext());
			Clean.unregister4C2DM(getApplicationContext());
			publishProgress(null);
		} else {
			// Continue enrollment
			LogUtil.debug(TAG, "enrolling");
			mDevice = ADevice.getInstance(getApplicationContext());
			// Instantiate a HttpContext
			cookieStore = new BasicCookieStore();
			localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// httpClient serves the SCEP and phase requests; mHttpClient, from the SDK, serves
			// getProfileService.
			httpClient = new MyHttpClientImpl(getApplicationContext(), null);
			mHttpClient = mSDK.getHttpClient();

			SharedPreferences.Editor prefeditor = sharedprefs.edit();

			Intermediate.setIntermediateObject("STATUS", "PROCESSING");
			prefeditor.commit();

			sharedprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefeditor = sharedprefs.edit();

			Intermediate.removeIntermediateObject("STATUS");

			LogUtil.info(TAG, "Continue enrollment, mContinueWithTask:" + mContinueWithTask);

			if (mContinueWithTask) {
				prefeditor.putString("STATUS", "LOGGED IN SETTINGS");
				prefeditor.putBoolean("MDMFIRSTCONTACT", true);
				// Session id is the current time in milliseconds when enrollment is recorded.
				prefeditor.putLong("MCM_ENROLLMENT_SESSION_ID", System.currentTimeMillis());
				prefeditor.putString("LI_USERNAME", ADevice.getInstance(getApplicationContext()).username);
				prefeditor.putBoolean("ENROLLED_MANUAL", true);
				prefeditor.commit();

				Intermediate.removeIntermediateObject("ESMESSAGE");
				publishProgress(null);

				ReportingService.callhome(this, true);
			} else {
				prefeditor.putString("STATUS", "");
				prefeditor.commit();
				// Outside SSO mode a missing message stays null and is stored that way.
				if (errormessage == null)
					if (mDevice.getMode().equals(ADevice.Mode.SSO))
						errormessage = getString(R.string.defaulterrormessage);

				// store the error result
				Intermediate.setIntermediateObject("ESERRORMESSAGE", errormessage);
				Intermediate.setIntermediateObject("ESERRORMESSAGETITLE", errorMessageTitle);
				Clean.removeDA(getApplicationContext());

			}

		}

	}

}
