/*
 * Proxies the file manager's mount-state check: it runs the original check, then reports neither
 * SD card nor USB storage as mounted.
 */
package com.samsung.redex.proxy.sec.android.app.myfiles;

import android.content.Context;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.app.myfiles.Utils;

@ProxyClass("Lcom/sec/android/app/myfiles/Utils;")
public class RedexUtils {
    @ProxyMethod
    public static void isMountedStateCheck(Context context) {
        Utils.isMountedStateCheck(context);
        // Both flags are cleared after the original call, so whatever it detected is overridden.
        Utils.mSdCardMounted = false;
        Utils.mUsbMounted = false;
    }
}
