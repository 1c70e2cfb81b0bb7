/*
 * A screen with no UI that reads a package id and an app type from the intent that launched it.
 * Type 0 opens the Play Store listing through AppsManager, type 1 is only logged, and the activity
 * finishes itself in every case.
 */
package com.telravio.directcontrol.activity;

import android.os.Bundle;

import com.telravio.directcontrol.appstore.AppsManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexActivity;

public class AppInstallActivity extends ReDexActivity {
	private static final String TAG = "AppInstallActivity";
	
	public static final String EXTRA_PACKAGE_ID = "extra_package_id";
	public static final String EXTRA_APP_TYPE = "extra_app_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String packageId = getIntent().getStringExtra(EXTRA_PACKAGE_ID);
		// When the extra is missing the value is -1, which matches neither branch, so the activity
		// just closes.
		int appType = getIntent().getIntExtra(EXTRA_APP_TYPE, -1);
		// 0: app store app, 1: in-house app
		if (appType == 0) {
			AppsManager.redirectToGooglePlay(this, packageId);
		} else if (appType == 1) {
			LogUtil.info(TAG, "Perform download for inhouse app");
		}
		finish();
	}

}
