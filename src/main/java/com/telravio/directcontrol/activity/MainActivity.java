/*
 * Tabbed home screen with five icon-only tabs. Only the apps tab indicator carries a count badge.
 * Each time the activity starts, LoadBadgeTask posts the device UDID to the server and shows the
 * returned count if it is positive. While the activity is resumed, a receiver listens for
 * enrollment updates and sends the user back to login when the stored STATUS preference is empty.
 * An intent extra picks the tab to show, both in onCreate and when a new intent reaches the
 * running instance.
 */
package com.telravio.directcontrol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telravio.android.http.TelravioHttpClient;
import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.Telravio;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexTabActivity;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends ReDexTabActivity  {
	private static final String TAG = "MainActivity";
	
	/**
	 * These indices are also positions in setupUI's icon array and the tab tags, so they must stay
	 * contiguous from 0 to TAB_SETTINGS.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_MY_APPS = 1;
	public static final int TAB_MY_POLICIES = 2;
	public static final int TAB_MY_PROFILE = 3;
	public static final int TAB_SETTINGS = 4;
	
	public static final String EXTRA_CURRENT_TAB = "extra_current_tab";
	
	private int mAppsCurrentPos;
	
	/**
	 * Holds the in-flight badge request so that a restart or pause can cancel it before a new one
	 * begins.
	 */
	private AsyncTask<Void, Void, Integer> mBadgeTask;
	/**
	 * Badge view inside the apps tab indicator; it is null until setupUI runs, which onPostExecute
	 * checks.
	 */
	private TextView mBadgeText;

	/** One tab a TAB_ index; the apps tab carries the badge. */
	private void setupUI() {
		// This array is indexed by tab number, so its order must match the TAB_ constants.
		int[] icons = {R.drawable.ic_tab_home, R.drawable.ic_tab_apps, R.drawable.ic_tab_policies,
				R.drawable.ic_tab_profile, R.drawable.ic_tab_settings};
		for (int tab = TAB_HOME; tab <= TAB_SETTINGS; tab++) {
			// A FrameLayout lets the badge sit on top of the icon at its top-right corner.
			FrameLayout indicator = new FrameLayout(this);
			ImageView icon = new ImageView(this);
			icon.setImageResource(icons[tab]);
			indicator.addView(icon);
			if (tab == TAB_MY_APPS) {
				mBadgeText = new TextView(this);
				mBadgeText.setBackgroundResource(R.drawable.badge_bg);
				// The badge stays hidden until LoadBadgeTask delivers a positive count.
				mBadgeText.setVisibility(View.GONE);
				indicator.addView(mBadgeText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			// The tag is the tab index as a string, for example "1" for the apps tab. The content
			// is an empty placeholder view, so a tab shows only its indicator and selection.
			getTabHost().addTab(getTabHost().newTabSpec(String.valueOf(tab)).setIndicator(indicator)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(MainActivity.this);
						}
					}));
		}
	}
	
	/**
	 * Runs on the enrollment update broadcast. A missing or empty STATUS value in the default
	 * shared preferences sends the user back to the login screen.
	 */
	private BroadcastReceiver enrollmentReceiver = new ReDexBroadcastReceiver() {
		@Override
		public void redexonReceive(Context context, Intent intent) {
			String status = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("STATUS", null);
			if (status == null || status.length() == 0) {
				redirectToLogin();
			}
		}
	};
	
	private void redirectToLogin() {
		// CLEAR_TOP removes any activities stacked above an existing Telravio instance, and
		// finish() drops this screen as well.
		Intent intent = new Intent(this, Telravio.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setupUI();
		// Only positive indices are applied. The value is -1 when the extra is absent, and
		// TAB_HOME at 0 is already the tab host's default.
		int tabIndex = getIntent().getIntExtra(EXTRA_CURRENT_TAB, -1);
		if (tabIndex > 0) {
			getTabHost().setCurrentTab(tabIndex);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Applies the same tab rule as onCreate to an intent delivered to the running instance.
		// getIntent() is not updated here and still returns the first intent.
		int tabIndex = intent.getIntExtra(EXTRA_CURRENT_TAB, -1);
		if (tabIndex > 0) {
			getTabHost().setCurrentTab(tabIndex);
		}
	}

	@Override
	protected void onPause() {
		// Balances the registration in onResume, so the receiver is active only while the activity
		// is in the foreground.
		unregisterReceiver(enrollmentReceiver);
		if (mBadgeTask != null) {
			// cancel(true) interrupts the background work, and a cancelled AsyncTask skips
			// onPostExecute, so the badge is not touched afterwards.
			mBadgeTask.cancel(true);
		}
		super.onPause();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReDexContext.registerReceiver(this, enrollmentReceiver, new IntentFilter("com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The badge is refetched every time the activity becomes visible. Any earlier request is
		// cancelled first so that only the latest one updates the view.
		if (mBadgeTask != null) {
			mBadgeTask.cancel(true);
		}
		mBadgeTask = new LoadBadgeTask().execute();
	}
	
	class LoadBadgeTask extends AsyncTask<Void, Void, Integer> {
		public LoadBadgeTask() {
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LogUtil.info(TAG, "Getting badge number");
			// Stays -1 on any failure; onPostExecute treats that like zero and hides the badge.
			int badge = -1;
			TelravioApplication app = (TelravioApplication) getApplication();
			TelravioHttpClient client = app.getTelravioSDK().getHttpClient();
			
			String url = ADevice.getInstance(app).url;
			try {
				String udid = ADevice.getInstance(MainActivity.this).deviceUDID;
				// The endpoint path is appended directly, so the stored base URL must end with a
				// separator.
				HttpPost post = new HttpPost(url + "IosAppRest/GetAppBadgeNumber");
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// Sent as a form-encoded body with the single field udid.
				params1.add(new BasicNameValuePair("udid", udid));
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params1);
	            post.setEntity(reqEntity);
				
				HttpResponse response = client.execute(post);
				
				// A 200 body is JSON with a boolean Status. When Status is true the count is in
				// Data; otherwise the reason is in ErrorMessage.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String content = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(content);
					boolean isOK = obj.getBoolean("Status");
					if (isOK) {
						badge = obj.getInt("Data");
						LogUtil.info(TAG, "Badge number is " + badge);
					} else {
						String message = obj.getString("ErrorMessage");
						LogUtil.error(TAG, message);
					}
				} else {
					String message = response.getStatusLine().toString();
					// Drains the error body so the HTTP client can release the connection.
					response.getEntity().consumeContent();
					LogUtil.error(TAG, message);
				}
			} catch (Exception e) {
				// Any failure leaves the badge at -1, including network errors, unparsable JSON
				// and missing keys.
				LogUtil.error(TAG, e.getMessage());
			}
			return badge;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (mBadgeText != null) {
				// For example, 3 shows "3", while 0 or -1 hides the badge.
				if (result > 0) {
					mBadgeText.setText(result.toString());
					mBadgeText.setVisibility(View.VISIBLE);
				} else {
					mBadgeText.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
}
