/*
 * Handles a tap on a VPN entry by showing a dialog in which the user can supply a password and
 * push the profile to the SAFE agent. For non-IPSec entries in state NEW or UNKNOWN, onClick first
 * asks SAFEConfigManager to check credential storage and opens the dialog only from its callback;
 * other entries open it directly. doOnClick fills in user and host. It offers a password field and
 * OK only when the entry is not IPSec and the active VPN manager is VPNManagerSAFE. OK copies the
 * password into the shared configuration and calls startConfigureAgent on a new thread.
 */
package com.telravio.directcontrol.vpn.samsung;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravio.directcontrol.SAFEConfigManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;

public class VPNViewClickLsntr implements View.OnClickListener {
	private AbstractVPNManager mVPNManager;
	/**
	 * The configuration object is changed in place: the dialog writes mPassword into it and
	 * startConfigureAgent later sets its state.
	 */
	private MyVPNConfiguration mVPN;
	private Context mContext;
	private Resources mResources;
	private final static String TAG = "ExchangeViewClickLsntr";
	
	public VPNViewClickLsntr(MyVPNConfiguration vpn, Context context,
			ImageButton popMenu) {
		mVPN = vpn;
		mContext = context;
		mResources = mContext.getResources();
	}

	private View createView(MyVPNConfiguration vpn) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	private void doOnClick() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setTitle(mVPN.mDisplayName);
		// Back presses cannot dismiss the dialog; each branch below adds at least one button, so a
		// button is the way out.
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.vpnview, null);
		TextView passwordLbl = (TextView) view.findViewById(R.id.passwordlbl);
		TextView stateLbl = (TextView) view.findViewById(R.id.statelbl);
		final EditText userIdTxt = (EditText) view.findViewById(R.id.userid);
		final EditText hostTxt = (EditText) view.findViewById(R.id.host);
		final EditText passwordTxt = (EditText) view
				.findViewById(R.id.easpassword);
		final EditText stateTxt = (EditText) view.findViewById(R.id.state);
		userIdTxt.setText(mVPN.mUserName);
		hostTxt.setText(mVPN.mServer);
		// The state is of no interest to the agent user, so hide its text and label
		stateLbl.setVisibility(View.GONE);
		stateTxt.setVisibility(View.GONE);
		// mVPNType holds an enum ordinal as an int, so it is compared with IPSec.ordinal().
		if (mVPN.mVPNType == MyVPNConfiguration.VPNType.IPSec.ordinal()) {
			// Not supporting IPSec mechanism
			passwordLbl.setVisibility(View.GONE);
			passwordTxt.setVisibility(View.GONE);
			TextView newlbl = new TextView(mContext);
			newlbl.setText("The VPN PKI profile is not supported");
			newlbl.setTextSize(20);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.vpnview);
			linearLayout.addView(newlbl);
			dialog.setNegativeButton(mResources.getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		} else {
			AbstractVPNManager vpnManager = AbstractVPNManager.getInstance()
					.getVPNManager();
			// The password path is offered only when the active manager is VPNManagerSAFE; any
			// other manager gets an explanation and a lone OK that just closes the dialog.
			if (VPNManagerSAFE.class.isInstance(vpnManager)) {
				dialog.setNegativeButton(
						mResources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						});
				dialog.setPositiveButton(mResources.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The manager is looked up again when OK is pressed and kept in
								// mVPNManager for the worker thread to read.
								AbstractVPNManager vpnManager = AbstractVPNManager
										.getInstance().getVPNManager();
								mVPNManager = vpnManager;
								String password = passwordTxt.getText()
										.toString();
								// The raw text is stored untrimmed: " ab " enables OK and is saved
								// with its spaces.
								mVPN.mPassword = password;
								// Runs on a separate thread so the agent's remote calls and
								// database writes in startConfigureAgent stay off the UI thread;
								// any failure is only logged.
								new Thread() {
									public void run() {
										try {
											mVPNManager
													.startConfigureAgent(mVPN);
										} catch (Exception e) {
											LogUtil.error(TAG, e.getMessage());
										}
									}
								}.start();
							}

						});
			} else {
				dialog.setNegativeButton(mResources.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						});
				passwordLbl.setVisibility(View.GONE);
				passwordTxt.setVisibility(View.GONE);
				TextView newlbl = new TextView(mContext);
				newlbl.setText("The VPN profile is only supported in Samsung SAFE device");
				newlbl.setTextSize(20);
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.vpnview);
				linearLayout.addView(newlbl);
			}
		}

		dialog.setView(view);
		final AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		// The buttons are looked up after show(), when the dialog's views are in place; OK starts
		// disabled until the watcher below enables it.
		Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);
		// Enable the positive button only when a password has been entered
		passwordTxt.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				// Trimming means whitespace-only input keeps OK disabled.
				String password = passwordTxt.getText().toString().trim();
				if (password != null && password.length() > 0) {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setEnabled(true);
				} else
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setEnabled(false);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	public void onClick(View view) {
		// For non-IPSec entries still NEW or UNKNOWN, credential storage is checked first, and
		// doOnClick runs from the callback, so the dialog appears only if SAFEConfigManager calls
		// it. All other entries open the dialog at once.
		if (mVPN.mState == MyVPNConfiguration.State.STATE_NEW
				|| mVPN.mState == MyVPNConfiguration.State.STATE_UNKNOWN) {
			if(mVPN.mVPNType != MyVPNConfiguration.VPNType.IPSec.ordinal()) {
				SAFEConfigManager.getInstance(mContext).checkCredentialStorageStatus(new SAFEConfigManager.Callback() {
				@Override
				public void callback() {
					doOnClick();
				}});
			} else doOnClick();
		} else
			doOnClick();
	}

	class TextWatcherLstnr implements TextWatcher {
		private EditText mPassword;
		private Button mbutton;

		public TextWatcherLstnr(EditText password, Button button) {
			mPassword = password;
			mbutton = button;
		}

		public void afterTextChanged(Editable arg0) {
			String password = mPassword.getText().toString().trim();
			if (password != null && password.length() > 0)
				mbutton.setEnabled(true);
			else
				mbutton.setEnabled(false);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}
