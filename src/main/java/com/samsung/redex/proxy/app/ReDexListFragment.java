/*
 * Stands in for the platform list fragment so that each activity launch it starts is first passed
 * through ReDexContentUtil.modifyIntent and then handed to the superclass. Unlike the list
 * activity, it catches no exceptions, so launch failures reach the caller.
 */
package com.samsung.redex.proxy.app;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;

/**
 * Recreate
 * android.app.ListFragment
 * 
 */

@WedgeClass("Landroid/app/ListFragment;")
public class ReDexListFragment extends ListFragment {

	/**
	 * Fixed tag, unlike the activity's tag, which is taken from the runtime class name.
	 */
	private static final String LOG_TAG = "ReDexListFragment";

	private static final boolean DEBUG = true;

	@Override
	public void startActivity(Intent intent) {
		if (DEBUG) {
			Log.i(LOG_TAG, "startActivity(1)");
		}
		// Launch errors are not caught, so any exception from the rewrite or the superclass call
		// reaches the caller.
		intent = ReDexContentUtil.modifyIntent(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		if (DEBUG) {
			Log.i(LOG_TAG, "startActivity(2)");
		}
		intent = ReDexContentUtil.modifyIntent(intent);
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (DEBUG) {
			Log.i(LOG_TAG, "startActivityForResult(1)");
		}
		// The request code is passed through unchanged, so the result comes back under the
		// caller's code.
		intent = ReDexContentUtil.modifyIntent(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if (DEBUG) {
			Log.i(LOG_TAG, "startActivityForResult(2)");
		}
		intent = ReDexContentUtil.modifyIntent(intent);
		super.startActivityForResult(intent, requestCode, options);
	}
}
