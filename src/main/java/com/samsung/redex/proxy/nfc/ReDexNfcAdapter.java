/*
 * Static wrappers for four NfcAdapter instance calls: each takes the adapter as its first argument
 * and passes the remaining arguments unchanged to the same-named method on that adapter. The
 * ProxyClass annotation carries the NfcAdapter type descriptor, and each wrapper carries
 * ProxyMethod. Results and exceptions come straight from the adapter.
 */
package com.samsung.redex.proxy.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Landroid/nfc/NfcAdapter;")
public class ReDexNfcAdapter {
    /**
     * DEBUG is a constant true, so each wrapper writes a debug log line before forwarding.
     */
    private static final boolean DEBUG = true;
    private static String LOG_TAG = "ReDexNfcAdapter";

    @ProxyMethod
    public static void enableForegroundDispatch(NfcAdapter adapter, Activity activity, PendingIntent intent, IntentFilter[] filters, String[][] techLists) {
        if (DEBUG) Log.d(LOG_TAG, "enableForegroundDispatch in ReDexNfcAdapter ");
        adapter.enableForegroundDispatch(activity, intent, filters, techLists);
    }

    @ProxyMethod
    public static void enableForegroundNdefPush(NfcAdapter adapter, Activity activity, NdefMessage message) {
        if (DEBUG) Log.d(LOG_TAG, "enableForegroundNdefPush in ReDexNfcAdapter");
        adapter.enableForegroundNdefPush(activity, message);
    }

    @ProxyMethod
    public static void setNdefPushMessage(NfcAdapter adapter, NdefMessage message, Activity activity, Activity... activities) {
        // The activities varargs array is handed on as-is, so calling with no extra activities
        // passes an empty array rather than null.
        if (DEBUG) Log.d(LOG_TAG, "setNdefPushMessage in ReDexNfcAdapter ");
        adapter.setNdefPushMessage(message, activity, activities);
    }

    @ProxyMethod
    public static void setNdefPushMessageCallback(NfcAdapter adapter, NfcAdapter.CreateNdefMessageCallback callback, Activity activity, Activity... activities) {
        if (DEBUG) Log.d(LOG_TAG, "setNdefPushMessageCallback in ReDexNfcAdapter ");
        adapter.setNdefPushMessageCallback(callback, activity, activities);
    }
}
