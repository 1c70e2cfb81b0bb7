/*
 * Stands in for VideoAllShareUtil.refreshDeviceList. It logs the call and shows a short toast
 * carrying the shared feature-unavailable message instead of refreshing a device list. The passed
 * instance is never read.
 */
package com.samsung.redex.proxy.sec.android.app.videoplayer.util;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.videoplayer.util.VideoAllShareUtil;

@ProxyClass("Lcom/sec/android/app/videoplayer/util/VideoAllShareUtil;")
public class ReDexVideoAllShareUtil {
    static final String TAG = "ReDexVideoAllShareUtil";



    @ProxyMethod
    public static void refreshDeviceList(VideoAllShareUtil __this) {
        Log.d(TAG, "refreshDeviceList");
        // The toast is bound to the current ReDex application context, not to the player's
        // context.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

}
