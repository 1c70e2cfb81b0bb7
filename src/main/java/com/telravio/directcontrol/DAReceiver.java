/*
 * Receives device-admin callbacks for the app. Disabling the admin unenrolls through
 * Clean.unenroll. A password change clears the user notification only once every policy passes. An
 * expiring password that fails the password check raises a non-compliance notification.
 */
package com.telravio.directcontrol;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telravio.directcontrol.utilities.LogUtil;

/**
 * @brief This class is the device admin receiver to handle admin related
 *        operations.
 */
public class DAReceiver extends DeviceAdminReceiver {

	// classname for debug
	private static final String TAG = "DAReceiver";

	void showToast(Context context, String msg) {
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		context.getResources();
		CharSequence warnMessage = (CharSequence) "";
		return warnMessage;
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		LogUtil.debug(TAG,"onDisabled-Begin");
		// Passes the application context, which outlives this broadcast callback.
		Clean.unenroll(context.getApplicationContext()); // the app's preferences
		LogUtil.debug(TAG,"onDisabled-End");
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		// Removal depends on the full policy check, not just the password, so a new password alone
		// keeps the notification while any other policy still fails.
		if (PolicyCompliantChecker.checkAllPolicyCompliance()) {
			PolicyCompliantChecker.removeUserNotification();
		}
	}

	@Override
	public void onPasswordExpiring(Context context, Intent intent) {
		if (!PolicyCompliantChecker.checkPasswordCompliance()) {
			PolicyCompliantChecker.notifyUserNonCompliance();
		}
		LogUtil.debug(TAG,"onPasswordExpiring-End");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
	}
}
