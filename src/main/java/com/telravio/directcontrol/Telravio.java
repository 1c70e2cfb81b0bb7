/*
 * Drives the login and enrollment screen. onCreate wires the views and checks that a login system
 * ID is stored, onResume registers a receiver for enrollment update broadcasts and calls updateUI,
 * and each broadcast calls updateUI again. updateUI reads the shared Intermediate store to choose
 * between a progress dialog and showScreen, which picks the login block or the logged-in block
 * from the STATUS preference. A login click saves credentials on the ADevice singleton; in MCM
 * mode it registers for push messages and runs the agent check, which may request device-admin
 * rights before startLogin, while other modes call startLogin at once.
 */
package com.telravio.directcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.samsung.CustomerUnprovisionedActivity;
import com.telravio.directcontrol.samsung.LogoUtils;
import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Telravio extends ReDexActivity {
	/**
	 * Request code for the device-admin activation screen, matched again in onActivityResult.
	 */
	private static final int DA_RESULT_ENABLE = 1;

	/**
	 * Dialog IDs for showDialog; Android keeps a created dialog until removeDialog, so
	 * onPrepareDialog refreshes its text from Intermediate before every show.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_ERROR = 2;

	private static final String TAG = "Telravio";
	private SharedPreferences sharedprefs;
	private ADevice mDevice;
	private Resources res;
	private EnrollmentStatusReceiver enrollmentreceiver;
	private IntentFilter enrollmentfilter;
	/**
	 * Set by onOptionsItemSelected when it opens another screen so onUserLeaveHint skips finish;
	 * cleared on each onResume.
	 */
	private boolean mGoingToSetting;

	/**
	 * Asks the user to activate DAReceiver as device admin; the outcome returns to
	 * onActivityResult under DA_RESULT_ENABLE, which calls startLogin only on RESULT_OK.
	 */
	private void accquireDARight() {
		LogUtil.debug(TAG, "accquireDARight-Begin");
		Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				new android.content.ComponentName(this, DAReceiver.class));
		startActivityForResult(intent, DA_RESULT_ENABLE);
		LogUtil.debug(TAG, "accquireDARight-end");
	}

	/**
	 * Use the singleton agent manager to check the Samsung SAFE agent
	 */
	private void checkSamsungSAFEAgent() {
		SamsungAgentManager samsungCheckAgent = SamsungAgentManager.getInstance();
		// The callback is set before checkAgent runs. In MCM mode it either asks for device-admin
		// rights first when MDM is enabled, which defers startLogin to onActivityResult, or calls
		// startLogin directly.
		samsungCheckAgent.setCallback(new SamsungAgentManager.Callback() {
			@Override
			public void callback() {
				if (mDevice.getMode().equals(ADevice.Mode.MCM)) {
					if (MDMUtils.isMDMEnabled(getApplicationContext())) {
						LogUtil.info(TAG, "MCM mode with MDM, acquire DA first.");
						accquireDARight();
					} else {
						LogUtil.info(TAG, "MCM mode with no MDM, login directly.");
						startLogin();
					}
				} else {
					LogUtil.warning(TAG, "SSO mode, shouldn't come here.");
				}
			}
		});
		samsungCheckAgent.checkAgent();
	}

	/**
	 * Fills the intro with the stored customer name, falling back to the generic company string
	 * when the preference is missing or empty. It shows the cached logo or the text logo in its
	 * place, makes the login block visible and returns it.
	 */
	private LinearLayout displayLoginBlock() {
		String customerName = sharedprefs.getString("PREF_SSO_CUSTOMER_NAME",
				null);
		if (org.apache.commons.lang3.StringUtils.isEmpty(customerName)) {
			customerName = getString(R.string.loginpage_yourcompany);
		}
		TextView loginIntro = (TextView) findViewById(R.id.intro_login);
		loginIntro.setText(res.getString(R.string.loginpage_intro, customerName));

		ImageView logo_login = (ImageView) findViewById(R.id.logo_login);
		View logo_text = findViewById(R.id.logo_text);
		Bitmap cachedLogo = LogoUtils.getCachedLogo(this);
		// If cached logo exists, only show logo and hide text
		if (null != cachedLogo) {
			logo_login.setImageBitmap(cachedLogo);
			logo_login.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not
			// shift between the logo and text cases.
			logo_text.setVisibility(View.INVISIBLE);
		} else { // Show text and hide logo
			logo_login.setVisibility(View.INVISIBLE);
			logo_text.setVisibility(View.VISIBLE);
		}
		LinearLayout block_login = (LinearLayout) findViewById(R.id.block_login);
		block_login.setVisibility(View.VISIBLE);

		return block_login;
	}

	/**
	 * Enables the login button only when both username and password are non-empty; it runs on
	 * every text change and during setup, so the button follows the fields. Example: username "a"
	 * with an empty password disables it and greys its text.
	 */
	private void enableLoginIfTextPresent() {
		Button lBtn = (Button) this.findViewById(R.id.loginbutton);

		EditText username = (EditText) this.findViewById(R.id.username_login);
		String uName = username.getText().toString();
		EditText password = (EditText) this.findViewById(R.id.password_login);
		String pwd = password.getText().toString();

		if (uName.length() == 0 || pwd.length() == 0) {
			lBtn.setEnabled(false);
			lBtn.setTextColor(Color.LTGRAY);
			lBtn.setClickable(false);
		} else {
			lBtn.setEnabled(true);
			lBtn.setTextColor(Color.BLACK);
			lBtn.setClickable(true);
		}
	}

	/**
	 * Called by showScreen whenever STATUS is LOGGED IN, so each resume or enrollment broadcast in
	 * that state starts EnrollmentService again.
	 */
	private void enroll() {
		LogUtil.debug(TAG, "enroll-Begin");
		Intent it = new Intent(this, EnrollmentService.class);
		AbstractWakefulIntentService.startWakefulService(this, it);
		LogUtil.debug(TAG, "enroll-End");
	}

	/**
	 * Treats any non-null active network info as available; the connection state itself is not
	 * read.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager empty = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (empty.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Handles the login button. With a network it stores both credentials on mDevice through
	 * saveLoginInfo and then branches on mode. Without one it puts the default error title and
	 * text in Intermediate and shows the error dialog, whose OK button removes ESERRORMESSAGE
	 * again.
	 */
	private void login() {
		// Reset C2DMID
		sharedprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedprefs.edit();
		String tempKey = "";
		editor.putString("C2DMID", tempKey);
		// commit writes synchronously, so the reset C2DMID is stored before any registration below
		// starts.
		editor.commit();

		EditText password = (EditText) this.findViewById(R.id.password_login);
		// The password is read before the field is cleared, so the value saved on mDevice is the
		// one the user typed.
		String pwd = password.getText().toString();
		// Clear the password field
		password.setText("");

		if (isNetworkAvailable()) {
			enableLoginIfTextPresent();
			EditText username = (EditText) this.findViewById(R.id.username_login);
			mDevice.username = username.getText().toString();
			EditText password1 = (EditText) this.findViewById(R.id.password_login);
			mDevice.password = pwd;
			mDevice.saveLoginInfo();

			// MCM mode registers for push messages and then runs the agent check, whose callback
			// chooses between requesting device-admin rights and starting login.
			if (mDevice.getMode().equals(ADevice.Mode.MCM)) {
				register4C2DM();
				checkSamsungSAFEAgent();
			} else {
				LogUtil.info(TAG, "In SSO mode, enroll directly");
				startLogin();
			}
		} else {
			Intermediate.setIntermediateObject(
					"ESERRORMESSAGETITLE",
					this.getString(R.string.defaulterrormessagetitle));
			Intermediate.setIntermediateObject("ESERRORMESSAGE",
					this.getString(R.string.defaulterrormessage));
			showDialog(DIALOG_ERROR);
		}
	}
	
	/**
	 * Writes the current time under CANCEL_ENROLLMENT_TIME; called from finish, so every close of
	 * this activity through finish leaves a fresh timestamp.
	 */
	private void notifySamsungAuthService() {
		LogUtil.debug(TAG, "Notify SamsungAuthService to stop waiting for result");
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("CANCEL_ENROLLMENT_TIME", System.currentTimeMillis());
        editor.commit();
	}

	/**
	 * Copies a stream into a byte array in reads of up to 1024 bytes until read returns -1. An
	 * empty stream gives an empty array, an IOException from read propagates, and the stream is
	 * not closed here.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Sends the push registration request as a started service, carrying a PendingIntent broadcast
	 * built from an empty Intent with request code 0 as the app extra, plus a sender ID.
	 */
	private void register4C2DM() {
		LogUtil.debug(TAG, "register4C2DM-Begin");
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		ReDexIntent.putExtra(registrationIntent, "app", ReDexPendingIntent.getBroadcast(this, 0, new Intent(), 0));
		ReDexIntent.putExtra(registrationIntent, "sender", "c2dm@sender.example");
		startService(registrationIntent);
		LogUtil.debug(TAG, "register4C2DM-End");
	}

	/**
	 * Hides both blocks, then shows one based on the STATUS preference. Empty shows the login
	 * form; LOGGED IN shows the login block and starts enrollment; LOGGED IN SETTINGS fills
	 * company and user name and waits in a progress dialog until MDMFIRSTCONTACT is true. Any
	 * other value logs a warning and falls back to the login block.
	 */
	private void showScreen() {
		LogUtil.debug(TAG, "showScreen");
		LogUtil.debug(TAG, "ShowScreen.." + sharedprefs.getString("STATUS", ""));
		sharedprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Hide both blocks first
		LinearLayout block_login = (LinearLayout) this
				.findViewById(R.id.block_login);
		block_login.setVisibility(View.GONE);

		RelativeLayout block_loggedin = (RelativeLayout) this
				.findViewById(R.id.block_loggedin);
		block_loggedin.setVisibility(View.GONE);

		String deviceStatus = sharedprefs.getString("STATUS", "");
		LogUtil.debug(TAG, "ShowScreen.." + deviceStatus);
		if (deviceStatus.equals("")) {
			enableLoginIfTextPresent();
			block_login = displayLoginBlock();
		} else if (deviceStatus.equals("LOGGED IN")
				|| deviceStatus.equals("LOGGED IN SETTINGS")) {
			TextView displayText = (TextView) this
					.findViewById(R.id.login_settings_company);
			displayText.setText(sharedprefs.getString("LI_CUSTOMER", ""));
			displayText.setHorizontallyScrolling(true);
			displayText = (TextView) this
					.findViewById(R.id.login_settings_username);
			displayText.setText(sharedprefs.getString("LOGINUSER", ""));
			displayText.setHorizontallyScrolling(true);

			LinearLayout block_loggedin_settings = (LinearLayout) this
					.findViewById(R.id.block_loggedin_settings);
			// Example: STATUS "LOGGED IN" hides the settings rows but still reaches the line below
			// that shows block_loggedin, so both that block and the login block end up visible.
			if (deviceStatus.equals("LOGGED IN")) {
				// hide the login information
				block_loggedin_settings.setVisibility(View.GONE);
				block_login = displayLoginBlock();
				enroll();
			} else {
				// set text and display the information
				if (sharedprefs.getBoolean("MDMFIRSTCONTACT", false)) {
					block_loggedin_settings.setVisibility(View.VISIBLE);
					SharedPreferences.Editor editor = sharedprefs.edit();
					// When the global SSO flag is set, it is cleared first so this close happens
					// once. The enrollment time and memory-release flag are then committed, and
					// the activity finishes, returning before block_loggedin is shown.
					if (GlobalData.getBoolean("KEY_SAMSUNG_SAFE_SSO")) {
						LogUtil.info(TAG, "Samsung SSO enrollment, close profile screen");
						GlobalData.put("KEY_SAMSUNG_SAFE_SSO", false);
						editor = sharedprefs.edit();
				        editor.putLong("ENROLLMENT_TIME", System.currentTimeMillis());
				        editor.putBoolean("PREF_MEMORY_RELEASE_REQUIRED", true);
						editor.commit();
						finish();
						return;
					}
					
				} else {
					// Display the in between screen and wait for first-contact
					Intermediate.setIntermediateObject(
							"ESMESSAGE",
							getString(R.string.waiting_for_first_contact));
					// showDialog reuses the managed dialog, and onPrepareDialog sets its message
					// from ESMESSAGE.
					showDialog(DIALOG_PROGRESS);
				}
			}
			block_loggedin.setVisibility(View.VISIBLE);
		} else {
			LogUtil.warning(TAG, "we should not be here ");
			block_login = displayLoginBlock();
		}
		LogUtil.debug(TAG, "showScreen-end");
	}

	/**
	 * Reached from login outside MCM mode, from the agent callback, and from onActivityResult
	 * after device-admin activation.
	 */
	private void startLogin() {
		LogUtil.debug(TAG, "startLogin-Begin");
		LoginService.startWakefulService(this);
	}

	/**
	 * A non-null STATUS object in Intermediate, separate from the STATUS preference, keeps the
	 * progress dialog up and skips showScreen. Otherwise the dialog is removed so it is rebuilt
	 * next time, and the screen is redrawn from preferences. The error dialog is shown whenever
	 * ESERRORMESSAGE is set, whichever branch ran.
	 */
	private void updateUI() {
		LogUtil.debug(TAG, "updateUI-Begin");
		String intermediateStatus = (String) Intermediate
				.getIntermediateObject("STATUS");
		LogUtil.debug(TAG, "intermediateStatus: " + intermediateStatus);
		if (intermediateStatus != null) {
			showDialog(DIALOG_PROGRESS);
		} else {
			try {
				removeDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
				// Failures removing the dialog are only logged
				LogUtil.error(TAG, e.toString());
			}
			showScreen();
		}
		String intermediateErrorCode = (String) Intermediate
				.getIntermediateObject("ESERRORMESSAGE");
		if (intermediateErrorCode != null) {
			showDialog(DIALOG_ERROR);
		}
		LogUtil.debug(TAG, "updateUI-end");
	}

	@Override
	public void finish() {
		super.finish();
		LogUtil.debug(TAG, "called finish()");
		// SAMSUNG SSO - notify SamsungAuthService to stop waiting for result
		notifySamsungAuthService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DA_RESULT_ENABLE:
			// DA_RESULT_ENABLE is handled here and not passed to the superclass. The SSO check
			// only logs; in MCM mode an activated admin continues the login.
			if (mDevice.getMode().equals(ADevice.Mode.SSO)) {
				LogUtil.warning(TAG, "It should never come here!");
			} else if (resultCode == RESULT_OK) {
				startLogin();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request the left icon feature on older Android versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}
		// Instantiate stuff
		sharedprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		LogUtil.debug(TAG, "onCreate");
		setContentView(R.layout.main);
		// Needed for older android version (2.2 and below)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    getWindow().setFeatureDrawableResource(
		            Window.FEATURE_LEFT_ICON, R.drawable.icon);
		}
		mDevice = ADevice
				.getInstance(getApplicationContext());
		res = getResources();

		// Make sure an app is provisioned before running normal code path
		String loginSysId = sharedprefs.getString("LOGINSYSID", null);
		if (org.apache.commons.lang3.StringUtils.isEmpty(loginSysId)) {
			if (mDevice.getMode().equals(ADevice.Mode.SSO)) {
				LogUtil.info(TAG, "Customer ID not set, not launching.");
				CustomerUnprovisionedActivity.startActivity(this);
				finish();
				return;
			} else {
				findViewById(R.id.customerIdRow).setVisibility(View.VISIBLE);
			}
		}
		Button loginButton = (Button) this.findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// Fill in the version number of DM package
		PackageManager manager = getPackageManager();
		try {
		    // Appends this package's versionName to the version label; a missing package is only
		    // logged and leaves the label unchanged.
		    PackageInfo info = ReDexPackageManager.getPackageInfo(manager, "com.telravio.sso.samsung", 0);
		    TextView t1 = (TextView)this.findViewById(R.id.poweredby_settings);
		    t1.setText(res.getString(R.string.mobilemanager_version_) + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		    LogUtil.error(TAG, e.toString());
		}

		EditText username = (EditText) this.findViewById(R.id.username_login);
		username.addTextChangedListener(new TextEditorListner());
		// Setting the saved username fires its watcher. The explicit call below sets the button
		// state once more after both watchers are attached.
		username.setText(sharedprefs.getString("LOGINUSER", ""));
		EditText password = (EditText) this.findViewById(R.id.password_login);
		password.addTextChangedListener(new TextEditorListner());
		enableLoginIfTextPresent();

		// Create the enrollment intent receiver
		enrollmentfilter = new IntentFilter(
				"com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
		enrollmentreceiver = new EnrollmentStatusReceiver();

		// if we have the status as logged in but have not yet received the first
		// contact, update the report
		if (sharedprefs.getString("STATUS", "").equals("LOGGED IN SETTINGS")
				&& (sharedprefs.getBoolean("MDMFIRSTCONTACT", false) == false)) {
			ReportingService.callhome(this);
		}
		LogUtil.debug(TAG, "onCreate-end");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LogUtil.debug(TAG, "onCreateDialog-Begin: " + id);
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(false);
			break;
		case DIALOG_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res
					.getString(R.string.defaulterrormessagetitle));
			builder.setMessage(res.getString(R.string.defaulterrormessage));
			builder.setCancelable(false);
			builder.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intermediate.removeIntermediateObject("ESERRORMESSAGE");
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Set flag so that finish won't be called if we're going to settings
		Class<?> clazz = SharedMenu.onOptionsItemSelected(item);
		if (clazz != null && !clazz.equals(getClass())) {
			mGoingToSetting = true;
			Intent intent = new Intent(this, clazz);
			// If there are any activities above this in the stack, they will be
			// destroyed
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ReDexIntent.putExtra(intent, "caller", this.getClass().getSimpleName());
			startActivity(intent);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Unregistering here pairs with registerReceiver in onResume, so the receiver is
		// registered once per resume.
		super.onPause();
		// Unregister the status receiver
		unregisterReceiver(enrollmentreceiver);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		LogUtil.debug(TAG, "onPrepareDialog id=" + id);
		sharedprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		switch (id) {
		case DIALOG_PROGRESS:
			LogUtil.debug(TAG, "OnPrepareDialog");
			String ESMessage = (String) Intermediate
					.getIntermediateObject("ESMESSAGE");
			((ProgressDialog) dialog).setMessage(ESMessage);
			break;
		case DIALOG_ERROR:
			String ESErrorMessageTitle = (String) Intermediate
					.getIntermediateObject("ESERRORMESSAGETITLE");
			if (ESErrorMessageTitle == null) {
				ESErrorMessageTitle = getResources().getString(
						R.string.defaulterrormessagetitle);
			}
			((AlertDialog) dialog).setTitle(ESErrorMessageTitle);
			String ESErrorMessage = (String) Intermediate
					.getIntermediateObject("ESERRORMESSAGE");
			if (ESErrorMessage == null) {
				ESErrorMessage = getResources().getString(
						R.string.defaulterrormessage);
			}
			((AlertDialog) dialog).setMessage(ESErrorMessage);
			break;
		default:
			break;
		}
		LogUtil.debug(TAG, "onPrepareDialog-end");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The settings menu should be visible only in the
		// successful enrollment screen
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean showMenuForSAFE = false;
		String deviceStatus = sharedPrefs.getString("STATUS", "");
		if (deviceStatus.equals("LOGGED IN SETTINGS")) {
			showMenuForSAFE = true;
		}
		SharedMenu.onPrepareOptionsMenu(this, menu, showMenuForSAFE);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(TAG, "onResume");
		// Cleared so a later leave hint finishes the activity unless a menu target is opened
		// again.
		mGoingToSetting = false;
		// Register the enrollment intent receiver
		registerReceiver(enrollmentreceiver, enrollmentfilter);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs after registerReceiver, so the screen shows the current state and later broadcasts
		// keep it current.
		updateUI();
		SamsungAgentManager samsungCheckAgent = SamsungAgentManager.getInstance();
		samsungCheckAgent.checkAgentOnResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.debug(TAG, "called onStop()");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		LogUtil.debug(TAG, "called onUserLeaveHint");
		if(!mGoingToSetting){
			finish();
		}
	}

	/**
	 * Calls updateUI on each enrollment update broadcast; as an inner class it works on this
	 * activity's views and state.
	 */
	private class EnrollmentStatusReceiver extends ReDexBroadcastReceiver {

		@Override
		public void redexonReceive(Context context, Intent arg1) {
			// Update the status
			updateUI();
		}
	}

	/**
	 * Only afterTextChanged acts, re-checking the login button after each edit of the username or
	 * password field.
	 */
	private class TextEditorListner implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			enableLoginIfTextPresent();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
}
