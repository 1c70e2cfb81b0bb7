/*
 * Stands in for VideoBtnController.openAppInApp. It logs the call and shows a short toast with the
 * shared feature-unavailable message instead of opening anything. The controller passed as __this
 * is never touched.
 */
package com.samsung.redex.proxy.sec.android.app.videoplayer.view;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.videoplayer.view.VideoBtnController;

@ProxyClass("Lcom/sec/android/app/videoplayer/view/VideoBtnController;")
public class ReDexVideoBtnController {

    final static String TAG = "ReDexVideoBtnController";

    @ProxyMethod
    public static void openAppInApp(VideoBtnController __this){
        Log.d(TAG, "openAppInApp");
        // Uses the application context from ReDexApplication, so the toast needs no activity from
        // the controller.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

}
