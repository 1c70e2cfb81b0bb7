/*
 * Replaces static methods of the gallery's NearbyUtils class, named by the ProxyClass descriptor,
 * with inert behaviour. No player-change icon is drawn, a device scan shows a "feature not
 * available" toast, and showing nearby devices only writes a debug log.
 */
package com.samsung.redex.proxy.sec.android.gallery3d.nearby;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.gallery3d.data.MediaItem;

@ProxyClass("Lcom/sec/android/gallery3d/nearby/NearbyUtils;")
public class ReDexNearbyUtils {

    @ProxyMethod
    public static boolean drawChangePlayerIcon(MenuItem item, MediaItem mediaItem) {
        // Returns false without touching the menu item or media item, so no icon is drawn.
        return false;
    }

    static final String TAG = "ReDexNearbyUtils";

    @ProxyMethod
    public static void scanForNearbyProviderDevices(Activity activity) {
        Log.d(TAG, "scanForNearbyProviderDevices - displaying toast");
        // The toast uses the current application context; the activity argument is never used.
        Context appContext = ReDexApplication.getCurrentReDexApplication();
        Toast.makeText(appContext, Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }

    @ProxyMethod
    public static void showNearbyDevices() {
        Log.d(TAG, "showNearbyDevices");
    }
}
