/*
 * Handles NearbyDeviceSet's scan for provider devices by showing a long toast that says the
 * feature is not available, and does no scanning.
 */
package com.samsung.redex.proxy.sec.android.gallery3d.nearby;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.gallery3d.nearby.NearbyDeviceSet;

/**
 * The string names the target class in JVM type-descriptor form.
 */
@ProxyClass("Lcom/sec/android/gallery3d/nearby/NearbyDeviceSet;")
public class ReDexNearbyDeviceSet {

    @ProxyMethod
    public static void showToastForScanningProviderDevices(NearbyDeviceSet self) {
        // self is never read; the toast is built on the current application object, not on any
        // state of the device set.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
