/*
 * Drives the settings screen built from the settings XML and keeps it in step with the enrollment
 * status stored under STATUS. The unenroll category and the login URL field are shown or enabled
 * from that status on resume, and again whenever an ACTION_ENROLLMENT_UPDATE broadcast shows that
 * unenrollment has finished. The activity listens to its own preferences: a new LOGINURL is
 * normalised or rolled back, ENABLE_LOGGING switches the log level, and a change to LOGINURL or
 * TRUSTALLCERTS rebuilds the application's SDK client. Logout goes through a confirmation dialog
 * and then a non-cancelable progress dialog that the receiver dismisses. Sending logs first asks
 * for a destination address.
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
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;
import com.samsung.redex.proxy.preference.ReDexPreferenceActivity;

public class TelravioSettings extends ReDexPreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener
{

	private static final String TAG = "TelravioSettings";
	/**
	 * Dialog ids passed to showDialog and removeDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_ERROR = 2;
	private static final int DIALOG_CONFIRM = 3;
	private SharedPreferences mSharedPreference;
	private PreferenceScreen sendLogPreference;

	/**
	 * Holds the latest log-sending task; each send replaces it with a new one.
	 */
	private SendLogHandling mSendLogs;
	private UnenrollReceiver mUnenrollReceiver;
	private IntentFilter mUnenrollFilter;
	private Resources mResource;

	/**
	 * Login URL captured when the user opens the LOGINURL editor, and restored when the edited
	 * value is not a valid URL.
	 */
	private String mOriLoginURL;
	private static final char SLASH = '/';

	/**
	 * Treats unenrollment as finished only when the stored status is no longer LOGGED IN SETTINGS
	 * and no intermediate STATUS is pending; any other broadcast leaves the progress dialog
	 * showing.
	 */
	private class UnenrollReceiver extends ReDexBroadcastReceiver{

		@Override
		public void redexonReceive(Context context, Intent intent) {

			String status = mSharedPreference.getString("STATUS", "");
			String intermediateStatus = (String)Intermediate.getIntermediateObject("STATUS");
			// once unenrolled, refresh the menu and dismiss the progress dialog
			if (!status.equals("LOGGED IN SETTINGS") && (intermediateStatus==null)) {
				updateOptionMenuBasedOnAppState();
				// removeDialog also discards the managed instance, so a later showDialog builds a
				// fresh progress dialog.
				removeDialog(DIALOG_PROGRESS);
			}
			// default case is, do nothing
		}
		
	}
	
	
	/**
	 * Only an empty STATUS lets the user edit the login URL. This toggles the EditText inside the
	 * preference's dialog, not the preference itself, so the dialog still opens but its text
	 * cannot be edited.
	 */
	private void enableDisableLoginUrlMenu(){
		EditTextPreference ePref = (EditTextPreference)findPreference("LOGINURL");
		
		if (ePref == null)
			return;
		
	  	SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String mStatus = sharedPreference.getString("STATUS","");
		
		// disable it during enrollment or when logged in
		if(mStatus.equals("")){
			ePref.getEditText().setEnabled(true);
		}
		else {
			ePref.getEditText().setEnabled(false);
		}
	}

	/**
	 * The category is looked up with the unenrollment string resource as its key, and it is shown
	 * only for the exact LOGGED IN SETTINGS status.
	 */
	private void hideOrShowUnEnrollMenu(PreferenceScreen pScreen){
		
		PreferenceCategory category = (PreferenceCategory)findPreference(
				getResources().getString(R.string.unenrollment));
		if (category == null)
			return;
				
		SharedPreferences sharedPreference = 
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String mStatus = sharedPreference.getString("STATUS", "");
		//show this menu only when user is logged in
		if (mStatus.equals("LOGGED IN SETTINGS")){
			pScreen.addPreference(category);
		} else {
			pScreen.removePreference(category);
		}			
	}

	/**
	 * Clicking the send log row opens a prompt prefilled from EMAIL_ADDRESS. Confirming saves the
	 * typed address and starts SendLogHandling with it.
	 */
	private void initSendLogOption() {
		sendLogPreference = (PreferenceScreen)findPreference("SEND_LOG");
		sendLogPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						
						final AlertDialog.Builder alert = new AlertDialog.Builder(
								TelravioSettings.this);
						alert.setMessage(mResource
								.getString(R.string.the_email_address_the_log_will_be_sent_to));

						// Set an EditText view to get user input
						final EditText input = new EditText(TelravioSettings.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						input.setText(mSharedPreference.getString(
								"EMAIL_ADDRESS", ""));
						alert.setView(input);

						alert.setPositiveButton(mResource
								.getString(R.string.send_log),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String value = input.getText()
												.toString();

										// Save the email address.
										SharedPreferences.Editor editor = mSharedPreference
												.edit();
										editor.putString(
												"EMAIL_ADDRESS",
												value);
										editor.commit();
										
										mSendLogs = new SendLogHandling(TelravioSettings.this, value);
										mSendLogs.execute();
									}
								});

						// Canceled.
						alert.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});

						final AlertDialog dialog =(AlertDialog)alert.create();
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);			

						dialog.show();		
						
						// Send starts disabled when the prefilled address is empty. getButton is
						// used only after show() because AlertDialog creates its buttons then.
						if(input.getText().toString().isEmpty()){
							Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
							positiveButton.setEnabled(false);	
						}
						// Re-evaluated on every edit: Send is enabled only when the trimmed text
						// contains '@'. For example, "a@b" enables it and "ab" disables it. A
						// non-empty prefill keeps Send enabled until the first edit.
						input.addTextChangedListener(new TextWatcher(){
							public void	afterTextChanged(Editable s){
								String val = input.getText().toString().trim();
								if(val.isEmpty() || !val.contains("@")){
									Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
									positiveButton.setEnabled(false);		
								}
								else{
									Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
									positiveButton.setEnabled(true);		
								}
							}
							public void	beforeTextChanged(CharSequence s, int start, int count, int after){}

							public void	onTextChanged(CharSequence s, int start, int before, int count){ }						

						});
						// Returning false leaves the click unconsumed, so the preference's own
						// click handling still runs.
						return false;
						

					}
				});
		

	}
	
	/**
	 * Shows the progress dialog before removal starts. Nothing here dismisses it, so it stays up
	 * until UnenrollReceiver sees the finished status.
	 */
	private void unenroll() {
		showDialog(DIALOG_PROGRESS);

		LogUtil.debug(TAG, "TelravioSettings::unenroll-Begin");
		Clean.removeDA(getApplicationContext());
		LogUtil.debug(TAG, "TelravioSettings::unenroll-End");
	}

	/**
	 * Does nothing when the root screen with key parent is not found.
	 */
	private void updateOptionMenuBasedOnAppState() {
		// hide/show unenroll menu as per enrollment status
		PreferenceScreen pRoot = (PreferenceScreen) findPreference("parent");
		if (pRoot != null) {
			hideOrShowUnEnrollMenu(pRoot);
			enableDisableLoginUrlMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
 
		mResource = getResources();
		mSharedPreference =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The listener and the receiver registered in onCreate are unregistered in onDestroy.
		mSharedPreference.registerOnSharedPreferenceChangeListener(this);

		// The Logout_key row opens the confirmation dialog; the same variable is reused below for
		// the version row.
		Preference mVersionPref = findPreference("Logout_key");
		
		mVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_CONFIRM);
				return true;
			}
		});	
		
		//Holds existing login URL for error handling  
		Preference mLoginURLPref = findPreference("LOGINURL");
		// This click fires when the edit dialog opens, before any new value is saved, so the value
		// read here is the one to restore after a bad edit. The resource default applies when
		// nothing is stored.
		mLoginURLPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				String key = preference.getKey();
				LogUtil.debug("TelravioSettings", "key is: "+key);
				SharedPreferences mSharedPreference =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				mOriLoginURL = mSharedPreference.getString(key, TelravioSettings.this.getResources().getString(R.string.loginpage_url));
				return true;
			}
		});						
		
		String packageName = ReDexContext.getPackageName(getApplicationContext());
		PackageManager mPackageManager = getPackageManager();
		try {
			PackageInfo info = ReDexPackageManager.getPackageInfo(mPackageManager, packageName, 0);
			mVersionPref = getPreferenceScreen().findPreference("version");
			// Shows versionName as the summary; if the lookup fails, the summary stays unset.
			mVersionPref.setSummary(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}		

		//Register broadcast receiver 
		mUnenrollFilter = new IntentFilter(TelravioApplication.ACTION_ENROLLMENT_UPDATE);
		mUnenrollReceiver = new UnenrollReceiver();
		// Receives ACTION_ENROLLMENT_UPDATE for as long as the activity exists.
		ReDexContext.registerReceiver(this, mUnenrollReceiver, mUnenrollFilter);	
		initSendLogOption();

	}

	/**
	 * The framework calls this once per id, the first time showDialog uses it, and reuses the
	 * instance until removeDialog. Values read here, such as the error message, are fixed when the
	 * dialog is created.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;	
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog pDialog = new ProgressDialog(this);	
			pDialog.setMessage(getResources().getString(R.string.resetting_to_original_settings));
			pDialog.setIndeterminate(true);
			// Back cannot dismiss it; only removeDialog in UnenrollReceiver takes it down.
			pDialog.setCancelable(false);
			dialog = pDialog;	
			break;
		case DIALOG_ERROR:			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(getResources().getString(R.string.logout_error_title));
			String errorMessage = (String)Intermediate.getIntermediateObject("ESERRORMESSAGE");

			// Falls back to the default error text when no ESERRORMESSAGE is held.
			errorMessage = errorMessage == null ? 
					getResources().getString(R.string.defaulterrormessage): errorMessage;
			builder.setMessage(errorMessage);					
			builder.setCancelable(false);			
			builder.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.cancel();
				}
			});
			dialog = builder.create();		
			break;		
		case DIALOG_CONFIRM:
			
			builder = new AlertDialog.Builder(this);			
		   builder.setTitle(R.string.logout)
		          .setMessage(R.string.logout_confirm)
		          .setCancelable(false)		          
		          .setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})				  
		          .setPositiveButton(getString(R.string.webapps_saving_auth_confirm_title_msg),
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Confirming starts unenrollment; Cancel only closes the dialog.
						unenroll();
					}
				});
		    dialog = builder.create();	
			break;
		default:
			dialog = super.onCreateDialog(id);			
		}

		return dialog;
	}
	
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences sharedPreference = 
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sharedPreference.unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(mUnenrollReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Class<?> cls = SharedMenu.onOptionsItemSelected(item);
		if (cls != null && !cls.equals(getClass())) {
			 Intent intent = new Intent(this, cls);
			 // CLEAR_TOP reuses an existing instance of the target in the task and drops the
			 // activities above it instead of stacking a duplicate.
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
		}
    	
		return true;
	}	 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {  
		
		SharedPreferences sharedpreference =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Tells SharedMenu whether the device is enrolled, using the exact LOGGED IN SETTINGS
		// match.
		SharedMenu.onPrepareOptionsMenu(this, menu, sharedpreference.getString("STATUS","").equals("LOGGED IN SETTINGS"));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// refresh the menu based on the stored enrollment status
		updateOptionMenuBasedOnAppState();

    }   

	/**
	 * Runs for every preference change while this activity is registered, including writes made by
	 * other components and by this method itself.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("LOGINURL")) {
			EditTextPreference myPreference = (EditTextPreference)findPreference(key);
			if(myPreference != null){
				String value = sharedPreferences.getString(key, myPreference.getText());		

				if(!value.contains("https://")&& !value.contains("http://")) {
					value = "https://" + value;
				}
				
				if(URLUtil.isValidUrl(value)){
					//LOGINURL validation
			        if(value.charAt(value.length()-1)!= SLASH){
			        	value += SLASH;
			        }					
			        // setText persists the value, which notifies this listener once more. That
			        // pass computes the same string, and storing an unchanged value does not
			        // notify again.
			        myPreference.setText(value);
				}else{
					String errorMessage = getResources().getString(R.string.invalid_url_format);							
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					// Rolls back to the URL captured when the editor opened.
					myPreference.setText(mOriLoginURL);
				}
			}
			
		} else if (key.equals("ENABLE_LOGGING")) {
			boolean b = sharedPreferences.getBoolean(key, false);
			LogUtil.setLogLevel(b);
		}

		// Rebuilds the SDK from the stored LOGINURL alone; POD_URL is not consulted here. This
		// runs on every LOGINURL notification, including those caused by the writes above.
		if (key.equals("LOGINURL") || key.equals("TRUSTALLCERTS")) {
			String serverUrl = sharedPreferences.getString("LOGINURL", "");
			boolean trustAllCerts = sharedPreferences.getBoolean("TRUSTALLCERTS", false);
			
			String updatedUrl = serverUrl;				
			
			TelravioApplication application = (TelravioApplication)getApplication();
			application.resetTelravioSDK(updatedUrl, trustAllCerts);
		}
	}
	

}
