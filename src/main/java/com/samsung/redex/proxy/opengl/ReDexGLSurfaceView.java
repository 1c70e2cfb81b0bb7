/*
 * Subclass of GLSurfaceView, tagged with the GLSurfaceView descriptor, that marks the view secure
 * through setSecure. Both constructors do this only when Constants.KNOX_DISABLE_SCREENCAPTURE is
 * set.
 */
package com.samsung.redex.proxy.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.WedgeClass;

@WedgeClass("Landroid/opengl/GLSurfaceView;")
public class ReDexGLSurfaceView extends GLSurfaceView {

    public ReDexGLSurfaceView(Context context) {
        super(context);
        if (Constants.KNOX_DISABLE_SCREENCAPTURE) {
            setSecure(true);
            super.setSecure(true);
        }
    }

    public ReDexGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Constants.KNOX_DISABLE_SCREENCAPTURE) {
            setSecure(true);
            super.setSecure(true);
        }
    }

    public void onResume() {
        // Runs on every resume whatever the flag says; the flag only adds a second explicit super
        // call before super.onResume.
        setSecure(true);
        if (Constants.KNOX_DISABLE_SCREENCAPTURE) {
            super.setSecure(true);
        }
        super.onResume();
    }
}
