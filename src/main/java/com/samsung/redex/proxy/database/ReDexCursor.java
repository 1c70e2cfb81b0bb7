/*
 * Provides a static replacement for Cursor.setNotificationUri, marked as a proxy for the Cursor
 * type. The URI is passed through ReDexContentUtil.modifyUri before being registered, so the
 * cursor listens for change notifications on the rewritten URI rather than on the one the caller
 * gave.
 */
package com.samsung.redex.proxy.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@ProxyClass("Landroid/database/Cursor;")
public class ReDexCursor {

    private static boolean DEBUG = true;
    private static final String LOG_TAG = "ReDexCursor";

    @ProxyMethod
    public static void setNotificationUri(Cursor cursor, ContentResolver cr, Uri uri) {
        if (DEBUG) {
            Log.i(LOG_TAG, "setNotificationUri" + uri);
        }

        // With DEBUG on, modifyUri runs a second time for the log line, so the log shows the
        // original URI and then the rewritten one.
        cursor.setNotificationUri(cr, ReDexContentUtil.modifyUri(uri));

        if (DEBUG) {
            Log.i(LOG_TAG, "setNotificationUri" + ReDexContentUtil.modifyUri(uri));
        }
    }
}
