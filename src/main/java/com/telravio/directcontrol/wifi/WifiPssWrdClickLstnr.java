/*
 * Handles taps on one network's button, and dialog button presses, for a single WifiConfigObj. An
 * enterprise network whose error code is ERROR_GENERAL first goes through SAFEConfigManager's
 * credential storage check, with doOnClick passed as the callback. Every path then routes by
 * whether a username is stored. TextWatcherLstnr keeps a dialog button disabled until both fields
 * hold text, and updatedbWithUsrName writes a username to the wifi table.
 */
package com.telravio.directcontrol.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telravio.directcontrol.SAFEConfigManager;
import com.telravio.directcontrol.db.DBAdapter;

public class WifiPssWrdClickLstnr implements View.OnClickListener, DialogInterface.OnClickListener {

	private String mSSid = "";
	private Context mContext;
	private Resources mResources;
	private ImageButton mImageBtnRef;
	private WifiConfigObj mWifiObj;
	
	public 	WifiPssWrdClickLstnr(WifiConfigObj wifiObj,Context context,ImageButton imagebtnRef) {
		mSSid = wifiObj.getName();
		mContext = context;
		mResources = context.getResources();
		mImageBtnRef = imagebtnRef;
		mWifiObj = wifiObj;
	}
	
	class TextWatcherLstnr implements TextWatcher {

		private EditText musernameTxt;
		private EditText mpasswordTxt;
		private Button mbutton;

		public TextWatcherLstnr(EditText usernameTxt, EditText passwordTxt,
				Button button) {
			musernameTxt = usernameTxt;
			mpasswordTxt = passwordTxt;
			mbutton = button;
		}

		@Override
		public void afterTextChanged(Editable s) {

			String usrName = musernameTxt.getText().toString().trim();
			String passWord = mpasswordTxt.getText().toString().trim();

			// Both values are trimmed first, so input made only of spaces leaves the button
			// disabled.
			if ((passWord != null && passWord.length() > 0)
					&& (usrName != null && usrName.length() > 0)) {
				mbutton.setEnabled(true);
			} else {
				mbutton.setEnabled(false);
			}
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

	
	private void updatedbWithUsrName(String userName) {
		DBAdapter dbAdapter = DBAdapter.getDBInstance();
		
		ContentValues nameValue = new ContentValues();
		nameValue.put("username", userName);
		// The update is keyed by SSID rather than by id, which is -1 for objects built from a
		// payload.
		dbAdapter.updateWithName(mWifiObj.getName(), "wifi", nameValue);
	}

	private void showProfileSetRequest() {
		
	}
				
	private void showPasswordSetRequest() {
		
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mWifiObj.getUsername().length() == 0) {
			showProfileSetRequest();
		} else {
			showPasswordSetRequest();
		}

	}
	
	private void doOnClick() {
		// An empty username, the default when none was stored, selects the profile request path.
		if (mWifiObj.getUsername().length() == 0) {
			showProfileSetRequest();
		} else {
			showPasswordSetRequest();
		}
	}
	@Override
	public void onClick(View v) {
		if ((mWifiObj.getSecurityType().equals("WPAEnterprise") || mWifiObj
				.getSecurityType().equals("WEPEnterprise"))
				&& mWifiObj.getErrorInConfig() == WifiConfigObj.ERROR_GENERAL) {
			// doOnClick is deferred to the callback, so routing waits until the credential storage
			// check reports back.
			SAFEConfigManager.getInstance(mContext).checkCredentialStorageStatus(new SAFEConfigManager.Callback() {
				@Override
				public void callback() {
					doOnClick();
				}
			});
		} else {
			doOnClick();
		}
		
	}

}
