/*
 * Replaces burst-shot capture with a toast saying the feature is not available.
 */
package com.samsung.redex.proxy.sec.android.app.camera;

import android.widget.Toast;

import com.samsung.redex.proxy.content.ReDexContext;

public class ReDexCameraEngine {
	public static void captureBurstShot(Object p_invokingObj) {
		// The literal 1 is Toast.LENGTH_LONG, and the toast uses the application context.
		Toast.makeText(ReDexContext.mcontext.getApplicationContext(), "This Feature is Not Available", 1).show();
	}
}
