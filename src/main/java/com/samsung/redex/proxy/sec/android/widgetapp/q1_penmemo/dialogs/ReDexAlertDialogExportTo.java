/*
 * Stubs the Evernote and Google Drive export callbacks of AlertDialogExportTo.IListener. Each one
 * only shows a short toast with the shared feature-unavailable message, so neither export starts
 * from these methods. The listener passed as __this is never read.
 */
package com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo.dialogs;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.widgetapp.q1_penmemo.dialogs.AlertDialogExportTo;

@ProxyClass("Lcom/sec/android/widgetapp/q1_penmemo/dialogs/AlertDialogExportTo$IListener;")
public class ReDexAlertDialogExportTo {

    @ProxyMethod
    public static void exportToEvernote(AlertDialogExportTo.IListener __this) {
        // Changing Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE alters the text of all these stub
        // toasts at once.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

    @ProxyMethod
    public static void exportToGoogleDrive(AlertDialogExportTo.IListener __this) {
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

}
