/*
 * Runs device login (enrollment) or unenrollment in the background and reports progress through
 * Intermediate and a broadcast. A login first sets a transient PROCESSING status and registers the
 * device through the application's SDK with the stored system id and credentials. It then persists
 * a logged-in or initial STATUS and, on failure, leaves an error title and message. Unenrollment
 * unregisters from the server, tolerating any listed failure, and resets state through Clean. Each
 * publishProgress call may store a message under ESMESSAGE, then sends ACTION_ENROLLMENT_UPDATE so
 * receivers can read the latest state.
 */
package com.telravio.directcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.telravio.android.TelravioAuthException;
import com.telravio.android.TelravioException;
import com.telravio.android.TelravioSDK;
import com.telravio.android.NotRegisteredException;
import com.telravio.android.RegisterStatusListener;
import com.telravio.android.http.TelravioHttpClient;
import com.telravio.directcontrol.samsung.ExtraI18NManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * This is the main Service to perform authenticate to Telravio server,
 * enrollment process.
 * 
 * 
 */
public class LoginService extends AbstractWakefulIntentService {
	private static final String TAG = "LoginService";
	
	// cookie store for the httpClient
	private CookieStore cookieStore;
	
	// the httpClient will hold the connection with the server
	private TelravioHttpClient mHttpClient;
	
	// sharedpreferences to store variables across lifecycles
	private SharedPreferences sharedprefs;
	
	// resources needed to read string that are language dependent
	private Resources res;
	
	// this is for passing cookie
	private HttpContext localContext;
	
	// error message needed for the logging in process
	private String errormessage;
	
	// error message topic needed for the logging in process
	private String errorMessageTitle;
	
	// Emulate a real Android device
	private ADevice mDevice;
	
	private TelravioSDK mSDK;
	/**
	 * Acquires the static lock before starting the service. The intent carries no "unenrollment"
	 * extra, so the service takes the login path.
	 */
	public static void startWakefulService(Context context) {
		acquireStaticLock(context);
		ReDexContext.startService(context, new Intent(context, LoginService.class));
	}
	
	public LoginService() {
		super(TAG);
	}

	/**
	 * Main handler to check for the completeness of authentication.
	 */
	private void authenticate() {
		RegisterStatusListener listener = new RegisterStatusListener() {
			
			@Override
			public void notifyStatus(int code) {
				// Status codes 5 and 3 map to progress messages; any other code is ignored.
				switch (code) {
				case 5: 
					publishProgress(LoginService.this.getString(R.string.getting_user_certificate));
				break;
				
				case 3:
					publishProgress(LoginService.this.getString(R.string.updating_rooted_status));
				break;
				
				}
			}
			
			@Override
			public void notifyStarted() {						
			}
			
			@Override
			public void notifyCompleted() {
				// The SDK's HTTP client is captured only once registration reports completion.
				mHttpClient = mSDK.getHttpClient();
				publishProgress(LoginService.this.getString(R.string.authenticated));
			}
		};
		
		try {			
			publishProgress(getString(R.string.logging_in_));			
			LogUtil.debug(TAG, "Clear up MDM cert");
			// Cleared before registering, so certificate values from an earlier enrollment are
			// gone even if registration fails.
			mDevice.setMdmServiceCertificate(null);
			mDevice.resetCertVariables();
			mSDK.register(mDevice.systemID, mDevice.username, mDevice.password, listener);
			// Reached only when register returns normally, so login info is not saved after a
			// thrown failure.
			mDevice.saveLoginInfo();			
		} catch(TelravioAuthException ex) {
			LogUtil.error(TAG, ex.getMessage());
			// Every catch clears mContinueWithTask, which doWakefulWork reads to choose the
			// failure path. Auth failures get a localized message looked up from the exception
			// text.
			errormessage = ExtraI18NManager.getInstance(res).getI18NMessage(ex.getMessage());
			mContinueWithTask = false;
		} catch(TelravioException ex) {
			LogUtil.error(TAG, ex.getFullMessage());
			errormessage = ex.getMessage();
			mContinueWithTask = false;
		} catch(SSLHandshakeException ex) {
			LogUtil.error(TAG, ex.getMessage());
			errormessage = res.getString(R.string.notrustedcertificatefounderrormessage);
			mContinueWithTask = false;
		} catch(UnknownHostException ex) {
			LogUtil.error(TAG, ex.getMessage());
			errormessage = String.format(res.getString(R.string.unknownhosterrormessage),mDevice.url);
			mContinueWithTask = false;
		} catch(IllegalArgumentException ex) {
			LogUtil.error(TAG, ex.getMessage());
			errormessage = String.format(res.getString(R.string.unknownhosterrormessage),mDevice.url);
			mContinueWithTask = false;
		} catch(IOException ex) {
			// A plain IOException sets no message; in SSO mode this later leads to the default
			// error text.
			LogUtil.error(TAG, ex.getMessage());
			mContinueWithTask = false;
		}
	}
	
	/**
	 * A null message skips the store, so ESMESSAGE keeps its last value and the broadcast only
	 * signals a state change.
	 */
	private void publishProgress(String loadingMessage) {
		LogUtil.debug(TAG, "publishProgress-Begin");
		if (loadingMessage!=null) {
			LogUtil.debug(TAG, loadingMessage);
			Intermediate.setIntermediateObject("ESMESSAGE", loadingMessage);
		}
		Intent mIntent = new Intent("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
        sendBroadcast(mIntent);
        LogUtil.debug(TAG, "publishProgress-End");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		mSDK = ((TelravioApplication)getApplication()).getTelravioSDK();
		// A missing extra reads as false, which selects login.
		Boolean unenroll = intent.getBooleanExtra("unenrollment", false);			
		
		res = this.getResources();
		sharedprefs =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		errorMessageTitle = getString(R.string.unable_to_log_in);
		if (unenroll) {
			// resetting back
			LogUtil.debug(TAG, "unenrollment request");				
			LogUtil.debug(TAG, "status: " + sharedprefs.getString("STATUS", Intermediate.INITIAL));
			
			// step 0: indicate unenrollment start
			Intermediate.setIntermediateObject("STATUS", Intermediate.LOGINSTATUS_PROCESSING);
			
			// step 1: show loading message
			publishProgress(res.getString(R.string.resetting_to_original_settings));
			// step 2: unregister the device to server
			try {
				// Each caught failure is only logged as a warning, so the local reset still runs
				// when the server rejects or does not know the device.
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
			
			// step 3: resets activity and service(s) to the function before logging in
			Clean.resetAllState(getApplicationContext());
			Clean.unregister4C2DM(getApplicationContext());	
			
			// The final broadcast carries no new message, so ESMESSAGE still holds the resetting
			// text.
			publishProgress(null);
		} else {
			// attempting to login
			mDevice = ADevice.getInstance(getApplicationContext());

			// building httpclient
			cookieStore = new BasicCookieStore();
			localContext = new BasicHttpContext();		
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			
			SharedPreferences.Editor editor = sharedprefs.edit();		
			// The in-memory STATUS marks work in progress. The persisted MDMFIRSTCONTACT and
			// PP_FORCEPIN flags are reset to false before authenticating.
			Intermediate.setIntermediateObject("STATUS", Intermediate.LOGINSTATUS_PROCESSING);		
			editor.putBoolean("MDMFIRSTCONTACT", false);
			editor.putBoolean("PP_FORCEPIN", false);
			editor.commit();	

			// Step 1: authenticate and register device
			authenticate();	
			
			// Step 2: apply settings (if authenticated)
			sharedprefs =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor settingsEditor = sharedprefs.edit();		
			// The transient status is dropped before the persisted one is written, so a reader
			// moves from PROCESSING to the stored STATUS.
			Intermediate.removeIntermediateObject("STATUS");
			if(mContinueWithTask) {			
				// Success persists "LOGGED IN", not the "LOGGED IN SETTINGS" value that
				// OnBootService and PackageReceiver compare against.
				settingsEditor.putString("STATUS", Intermediate.LOGINSTATUS_LOGGEDIN);
				settingsEditor.commit();							
			} else {
				settingsEditor.putString("STATUS", Intermediate.INITIAL);
				settingsEditor.commit();
				
		        // Only SSO mode replaces a missing message with the default title and text. In
		        // other modes a null message removes ESERRORMESSAGE, because Intermediate drops
		        // null values.
		        if (errormessage==null && mDevice.getMode().equals(ADevice.Mode.SSO)) {
		        	errorMessageTitle = getString(R.string.defaulterrormessagetitle);
					errormessage = getString(R.string.defaulterrormessage);		
		        }
		        
		        Intermediate.setIntermediateObject("ESERRORMESSAGE", errormessage);
		        Intermediate.setIntermediateObject("ESERRORMESSAGETITLE", errorMessageTitle);
		        
		        // make sure everything is cleaned up
		        Clean.removeDA(this.getApplicationContext());
			}
			// Sent on both outcomes after STATUS and any error entries are set, so a listener
			// reading them now sees the final state.
			publishProgress(null);
		}
	}
}
