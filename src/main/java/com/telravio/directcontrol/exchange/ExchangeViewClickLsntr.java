/*
 * Shows a modal dialog with an Exchange account's details when a view is clicked, and lets the
 * user start configuring the mail agent on a background thread. The constructor resolves the
 * manager once: the factory's manager if it returns one, otherwise the exchange library singleton.
 * For certificate accounts whose status is unknown, onClick waits for the credential-storage
 * check's callback before building the dialog. The dialog offers Cancel and OK only when
 * configuration is allowed; otherwise it offers a single closing button. With the factory manager,
 * OK stays disabled until a non-blank password is typed.
 */
package com.telravio.directcontrol.exchange;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telravio.directcontrol.SAFEConfigManager;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;

/**
 * Click the exchange view to open dialog to show exchange information
 * 
 */
public class ExchangeViewClickLsntr implements View.OnClickListener {

	/**
	 * Log tag for errors raised by the background configuration thread.
	 */
	private static final String TAG = "ExchangeViewClickLsntr";
	/**
	 * Account shown in the dialog; the OK handler also writes the typed password into its
	 * mPassowrd field.
	 */
	private ExchangeAccount mAccount;
	private Context mContext;
	/**
	 * Set only when the factory returns null; the dialog treats a non-null value as the library
	 * path and hides the password input.
	 */
	private ExchangeManager mExchangeManager;
	/**
	 * When non-null, this manager takes precedence over mExchangeManager for starting
	 * configuration.
	 */
	private AbstractExchangeManager mAbstractExchangeManager;
	private Resources mResources;

	public ExchangeViewClickLsntr(ExchangeAccount account, Context ctx, ImageButton configButton) {
		mAccount = account;
		mContext = ctx;
		mResources = ctx.getResources();
		mAbstractExchangeManager = ExchangeManagerFactory.getExchangeManager(mContext);

		// Fall back to the exchange library when no client specific manager is available
		if (mAbstractExchangeManager == null) {
			mExchangeManager = ExchangeManager.getInstance(mContext);
		}
	}

	/**
	 * Returns an empty vertical LinearLayout that fills its parent; it adds no child views.
	 */
	private View createView(ExchangeAccount account) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
	
	private void doOnClick() {
		// show exchange details
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mAccount.mPayloadDisplayName);
		// The dialog ignores the back key and outside touches, so it closes only through its
		// buttons.
		builder.setCancelable(false);

		// Inflated with a null root because setView supplies the parent later; the sync field
		// shows "No limit" for 0 days, and for example 30 shows as "30".
		View view = LayoutInflater.from(mContext).inflate(R.layout.exchangeview, null);
		
		((EditText) view.findViewById(R.id.userid)).setText(mAccount.mUserID);
		((EditText) view.findViewById(R.id.email)).setText(mAccount.mEmail);
		((EditText) view.findViewById(R.id.sync)).setText(mAccount.mMailNumberOfPastDaysToSync == 0 ? "No limit" : String.valueOf(mAccount.mMailNumberOfPastDaysToSync));
		// Final so the OK handler and the text watcher can read it after this method returns.
		final EditText passwordTxt = (EditText) view.findViewById(R.id.easpassword);

		//whether the configuration can be started from the dialog
		boolean toConfig = true;
		
		//if exchange library is supported
		if (mExchangeManager != null) {
			//then password will be read from exchange library
			passwordTxt.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.passwordlbl)).setVisibility(View.GONE);
			
			// A null result means no supported email client, which disables configuration and
			// appends a warning.
			String ret = mExchangeManager.checkAgentInstallation(mContext);
			if (ret == null) {
				//no supported email client, so don't allow the configuration
				toConfig = false;
				
				// The red warning is added at the end of the exchangeview layout, below the
				// inflated fields.
				TextView txt = new TextView(mContext);
				txt.setText("No supported email client.");
				txt.setTextSize(22);
				txt.setTextColor(Color.RED);
				((LinearLayout) view.findViewById(R.id.exchangeview)).addView(txt);
			}
		}
		
		//checking exchange type - currently Exchange PKI profile is not supported
		if(mAccount.mExchangeType == ExchangeAccount.ExchangeType.CERT.ordinal()) {
			//don't allow the user to perform configuration if it's PKI profile
			toConfig = false;
			
			//hide password
			((TextView) view.findViewById(R.id.passwordlbl)).setVisibility(View.GONE);
			// This check runs after the library check, so both warnings can appear; either one
			// leaves toConfig false.
			passwordTxt.setVisibility(View.GONE);
			
			TextView txt = new TextView(mContext);
			txt.setText("Exchange PKI profile is not supported");
			txt.setTextSize(22);
			((LinearLayout) view.findViewById(R.id.exchangeview)).addView(txt);
		} 
		
		//check toConfig flag to see what button are displayed
		if(toConfig) {
			// Cancel and OK are offered only when no check has disabled configuration.
			builder.setNegativeButton(mResources.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			builder.setPositiveButton(mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int id) {
					// The toast is shown on the UI thread before the work moves to a background
					// thread.
					Toast.makeText(mContext, "Start configuration...", Toast.LENGTH_LONG).show();
					String password = passwordTxt.getText().toString();
							
					// The password is stored on the shared account object so that the manager
					// receives it with the other account fields.
					mAccount.mPassowrd = password;
					// Configuration runs off the UI thread; failures are only logged by message,
					// and the user gets no feedback.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// Uses the same precedence as the constructor: the factory manager
								// if present, otherwise the library manager.
								if (mAbstractExchangeManager == null) {
									mExchangeManager.startConfigureAgent(mAccount);
								} else {
									mAbstractExchangeManager.startConfigureAgent(mAccount);
								}
							} catch (Exception e) {
								LogUtil.error(TAG, e.getMessage());
							}

						}
					};
					thread.start();
				}
			});
		} else {
			// With configuration disabled, this button only closes the dialog.
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		// The dialog must be shown before getButton is called, because AlertDialog returns null
		// buttons until it has been created.
		alertDialog.show();
		
		//check if there is any password input
		if (mAbstractExchangeManager != null) 
		{
			// OK starts disabled on the factory path; the watcher enables it once a password is
			// entered.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			passwordTxt.addTextChangedListener(new TextWatcherLstnr(passwordTxt, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		}
	}

	@Override
	public void onClick(View view) {
		//If it is certificate authentication method and in status of applied, need to check its credential storing status.
		if(mAccount.mExchangeType == ExchangeAccount.ExchangeType.CERT.ordinal()
				&& mAccount.mStatus == ExchangeAccount.STATUS_UNKNOWN) {
			// The dialog is built only when the credential-storage check calls back, not
			// immediately.
			SAFEConfigManager.getInstance(mContext).checkCredentialStorageStatus(new SAFEConfigManager.Callback(){
                @Override
				public void callback() {
					doOnClick();
				}			
			});	
		} else {			
			doOnClick();			
		}		
	}
	
	/**
	 * Enables the button only while the trimmed password is non-empty; for example, "  " disables
	 * it and " a " enables it.
	 */
	class TextWatcherLstnr implements	TextWatcher {

		private EditText mPassword;
		private Button	mbutton;
		
		public TextWatcherLstnr(EditText pwdView, Button button) {
			mPassword = pwdView;
			mbutton = button;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String pwd = mPassword.getText().toString().trim();
			if (pwd != null && pwd.length() > 0)
			{
				mbutton.setEnabled(true);
			} else {
				mbutton.setEnabled(false);
			}

		}

		/**
		 * Not needed; only the final text matters.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		/**
		 * Not needed; afterTextChanged handles every edit.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
}
