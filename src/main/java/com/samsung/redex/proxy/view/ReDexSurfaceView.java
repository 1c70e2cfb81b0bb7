/*
 * Wraps SurfaceView so the surface stays in secure mode. Each of the three constructors enables
 * it, and touch filtering re-applies it. The setSecure override passes true to the superclass
 * whatever the caller gives; for example, setSecure(false) still ends as super.setSecure(true).
 */
package com.samsung.redex.proxy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;

@WedgeClass("Landroid/view/SurfaceView;")
public class ReDexSurfaceView extends SurfaceView {
	private static final boolean DEBUG = true;
	private static final String LOG_TAG = "ReDexSurfaceView";

	public ReDexSurfaceView(Context context) {
		super(context);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexSurfaceView(Context arg0) ...");
		}
		setSecure(true);
	}

	public ReDexSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexSurfaceView(Context context, AttributeSet attrs) ...");
		}
		setSecure(true);
	}

	public ReDexSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexSurfaceView(Context context, AttributeSet attrs, int defStyle) ...");
		}
		setSecure(true);
	}

	@Override
	public boolean onFilterTouchEventForSecurity(MotionEvent event) {
		if (DEBUG) {
			Log.i(LOG_TAG, "onFilterTouchEventForSecurity ...");
		}
		setSecure(true);
		// Every touch event is dispatched, since the superclass's obscured-window check is skipped
		// rather than consulted.
		return true;
	}

	@Override
	public void setSecure(boolean isSecure) {
		// The argument is ignored, so no caller can turn secure mode off through this view.
		super.setSecure(true);
		if (DEBUG) {
			Log.i(LOG_TAG, "setSecure(true)...");
		}
	}
}
