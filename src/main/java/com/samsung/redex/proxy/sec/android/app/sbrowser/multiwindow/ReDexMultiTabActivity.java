/*
 * Blocks MultiTabActivity's showDialog. Instead of a dialog, a short not-available toast appears
 * using the application context of ReDexContext.mcontext, which must be non-null when this runs.
 */
package com.samsung.redex.proxy.sec.android.app.sbrowser.multiwindow;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.android.app.sbrowser.multiwindow.MultiTabActivity;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/sbrowser/multiwindow/MultiTabActivity;")
public class ReDexMultiTabActivity {

    @ProxyMethod
    public static void showDialog(MultiTabActivity instance){
        Toast.makeText(ReDexContext.mcontext.getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }
}
