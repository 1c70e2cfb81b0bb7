/*
 * Takes the place of GLSurfaceView and keeps the view in secure mode. Both constructors set it,
 * and touch filtering sets it again. setSecure ignores its argument, so a later setSecure(false)
 * still passes true to the superclass.
 */
package com.samsung.redex.proxy.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;

@WedgeClass("Landroid/opengl/GLSurfaceView;")
public class ReDexGLSurfaceView extends GLSurfaceView {
	private static final boolean DEBUG = true;
	private static final String LOG_TAG = "ReDexGLSurfaceView";

	public ReDexGLSurfaceView(Context context) {
		super(context);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexGLSurfaceView(Context arg0) ...");
		}
		setSecure(true);
	}

	public ReDexGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexGLSurfaceView(Context context, AttributeSet attrs) ...");
		}
		setSecure(true);
	}

	@Override
	public boolean onFilterTouchEventForSecurity(MotionEvent event) {
		if (DEBUG) {
			Log.i(LOG_TAG, "onFilterTouchEventForSecurity ...");
		}
		setSecure(true);
		// Returning true lets every touch event through, bypassing the superclass's
		// obscured-window check.
		return true;
	}

	@Override
	public void setSecure(boolean isSecure) {
		super.setSecure(true);
		if (DEBUG) {
			Log.i(LOG_TAG, "ReDexGLSurfaceView setSecure(true)...");
		}
	}
}
