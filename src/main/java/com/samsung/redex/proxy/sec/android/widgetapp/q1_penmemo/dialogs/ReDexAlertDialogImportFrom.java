/*
 * Stubs the Evernote and Google Drive import callbacks of AlertDialogImportFrom.IListener. Each
 * one only shows a short toast with the shared feature-unavailable message, so no import starts
 * from these methods. The listener passed as __this is never read.
 */
package com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo.dialogs;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.widgetapp.q1_penmemo.dialogs.AlertDialogImportFrom;

@ProxyClass("Lcom/sec/android/widgetapp/q1_penmemo/dialogs/AlertDialogImportFrom$IListener;")
public class ReDexAlertDialogImportFrom {

    @ProxyMethod
    public static void importFromEvernote(AlertDialogImportFrom.IListener __this) {
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

    @ProxyMethod
    public static void importFromGoogleDrive(AlertDialogImportFrom.IListener __this) {
        // Mirrors importFromEvernote; neither method logs, unlike the video player stubs.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
    }

}
