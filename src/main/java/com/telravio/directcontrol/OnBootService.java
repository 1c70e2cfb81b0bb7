/*
 * Runs after boot to reconcile the saved login status. Unless the persisted STATUS is exactly
 * "LOGGED IN SETTINGS", it drops the in-memory status and persists the empty initial status. That
 * means an interrupted login, or one saved only as "LOGGED IN", starts over. Otherwise it
 * re-registers for push messages, checks policy compliance, and reports now and on a schedule.
 */
package com.telravio.directcontrol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexIntent;

public class OnBootService extends AbstractWakefulIntentService {

	private static final String TAG = "OnBootService";
	
	public OnBootService() {
		super(TAG);		
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		getResources();		
		
		LogUtil.debug(TAG, "OnBootService");
		// A missing key defaults to "", which also fails the comparison and takes the reset path.
		if (!preferences.getString("STATUS", "").equals(Intermediate.LOGINSTATUS_LOGGEDIN_SETTINGS)) {
			// when rebooting, if the previous state is not fully logged in, reset
			LogUtil.debug(TAG, "OnBootService ... rebooted while logging in");
			SharedPreferences.Editor editor = preferences.edit();
			Intermediate.removeIntermediateObject("STATUS");
			editor.putString("STATUS", Intermediate.INITIAL);
			editor.commit();
		} else {
			LogUtil.debug(TAG, "OnBootService ... register c2dm");
			
			Intent edmIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The registration intent carries a broadcast PendingIntent and a sender account, and
			// is started as a service rather than broadcast.
			ReDexIntent.putExtra(edmIntent, "app", ReDexPendingIntent.getBroadcast(this, 0, new Intent(), 0));
			ReDexIntent.putExtra(edmIntent, "sender", "push-sender@mdm-vendor.example");
			this.startService(edmIntent);
			LogUtil.debug(TAG, "OnBootService ... done");
			
			// check for policy compliance state on Boot
			boolean isPolicyCompliant = PolicyCompliantChecker.checkAllPolicyCompliance();
			if (!isPolicyCompliant) {				
				// updates user about the policy non-compliance
				PolicyCompliantChecker.notifyUserNonCompliance();
			}
			
			ReportingService.callhome(this);
			ReportingService.scheduleCallHome(this);
		}
	}
}
