/*
 * Disables two CategoryHomeFragment actions, scanning for nearby devices and adding an FTP server.
 * Each replacement ignores its arguments and only shows a long toast with
 * Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE in the current application's context.
 */
package com.samsung.redex.proxy.sec.android.app.myfiles.fragment;

import android.app.Activity;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.myfiles.fragment.CategoryHomeFragment;
import com.sec.android.app.myfiles.ftp.FTPType;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/myfiles/fragment/CategoryHomeFragment;")
public class ReDexCategoryHomeFragment {
	static final String TAG = "ReDexCategoryHomeFragment";

	@ProxyMethod
	public static void scanForNearbyDevices(CategoryHomeFragment categoryHomeFragment) {
		Toast.makeText(ReDexApplication
				.getCurrentReDexApplication(),
				Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
				Toast.LENGTH_LONG).show();
	}
	/**
	 * The FTP type, activity and port number only match the fragment's signature and are never
	 * read, so no connection is set up.
	 */
	@ProxyMethod
	public static void runAddFTP(CategoryHomeFragment categoryHomeFragment, FTPType ftp_flag,Activity act, int port_num) {
		Toast.makeText(ReDexApplication
				.getCurrentReDexApplication(),
				Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
				Toast.LENGTH_LONG).show();
	}
}
