/*
 * Replaces four Camera entry points. Contextual filename selection and the two burst-mode
 * callbacks only show a long not-supported toast and skip the camera's own work. The security
 * start check only logs and always returns true, so startup continues.
 */
package com.samsung.redex.proxy.sec.android.app.camera;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.android.app.camera.Camera;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/camera/Camera;")
public class ReDexCamera {
    private static final String LOG_TAG = "ReDexCamera";

    @ProxyMethod
    public static void onContextualFilenameSelect(Camera camera, int  index){
        // This toast takes its context from ReDexApplication.getCurrentReDexApplication(). The
        // burst handlers instead use ReDexContext.mcontext, which must already be set or they
        // throw.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(),Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,Toast.LENGTH_LONG).show();
    }

    public static void onBurstModeSelectCommand(Object obj, int mode) {
        Toast.makeText(ReDexContext.mcontext.getApplicationContext(), "This Feature is Not Supported", Toast.LENGTH_LONG).show();
    }

    public static void onBurstShotStarted(Camera camera) {
        Toast.makeText(ReDexContext.mcontext.getApplicationContext(), "This Feature is Not Supported", Toast.LENGTH_LONG).show();
    }

    public static boolean checkCameraStartCondition_Security(Camera camera){
        Log.i(LOG_TAG, "checkCameraStartCondition_Security is called ");
        return true;
    }
}
