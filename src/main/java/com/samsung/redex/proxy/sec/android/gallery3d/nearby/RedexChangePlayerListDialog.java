/*
 * Replaces showing ChangePlayerListDialog with a long toast that says the feature is not
 * available, so this method displays no dialog.
 */
package com.samsung.redex.proxy.sec.android.gallery3d.nearby;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.gallery3d.nearby.ChangePlayerListDialog;

@ProxyClass("Lcom/sec/android/gallery3d/nearby/ChangePlayerListDialog;")
public class RedexChangePlayerListDialog {

    @ProxyMethod
    public static void show(ChangePlayerListDialog self) {
        // Uses the same message and duration as the other nearby handlers, and never reads self.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
