/*
 * Handles package broadcasts only when the saved STATUS is "LOGGED IN SETTINGS". It asks the
 * reporting service to call home on each install, removal or update. Adds and removals flagged as
 * replacing are skipped because the platform also sends a replaced broadcast for that update. Only
 * the replaced broadcast re-runs the policy checks.
 */
package com.telravio.directcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;

public class PackageReceiver extends ReDexBroadcastReceiver {
	private static final String TAG = "PackageReceiver";

	@Override
	public void redexonReceive(Context context, Intent intent) {
		

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Any other status, including a missing one read as "", ignores the broadcast.
		if (!preferences.getString("STATUS", "").equals(Intermediate.LOGINSTATUS_LOGGEDIN_SETTINGS)) {
			return; // Exit function, don't handle package information because not registered
		}
		
		boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		// EXTRA_REPLACING defaults to false when absent. The uid defaults to -1 and is only
		// logged.
		int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

		if (ReDexIntent.getAction(intent).equals(
				Intent.ACTION_PACKAGE_ADDED)
				&& replace == false) {
			// application is added
			LogUtil.info(TAG, "Package added: " + uid);
			ReportingService.callhome(context);
		} else if (ReDexIntent.getAction(intent).equals(
				Intent.ACTION_PACKAGE_REMOVED)
				&& replace == false) {
			// application is removed
			LogUtil.info(TAG, "Package removed: " + uid);
			ReportingService.callhome(context);
		} else if (ReDexIntent.getAction(intent).equals(
				Intent.ACTION_PACKAGE_REPLACED)) {
			// application is updated
			LogUtil.info(TAG, "Package replaced: " + uid);
			ReportingService.callhome(context);
			
			// check compliance
			boolean isPolicyCompliant = PolicyCompliantChecker.checkAllPolicyCompliance();
			if (!isPolicyCompliant) {			
				PolicyCompliantChecker.notifyUserNonCompliance();
			}
		}
	}
}
