/*
 * Handles NearbyContext's scan for player devices by showing a long toast that says the feature is
 * not available, and does no scanning.
 */
package com.samsung.redex.proxy.sec.android.gallery3d.nearby;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.gallery3d.nearby.NearbyContext;

@ProxyClass("Lcom/sec/android/gallery3d/nearby/NearbyContext;")
public class ReDexNearbyContext {

    @ProxyMethod
    public static void showToastForScanningPlayerDevices(NearbyContext self) {
        // The current application object is the toast's Context, and self is never read.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
