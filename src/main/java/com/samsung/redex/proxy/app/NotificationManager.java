/*
 * Stands in for the framework notification manager. Each notify or cancel call does not post
 * anything itself; it becomes an Intent with a fixed action and extras, handed to
 * mContext.startService. The shorter overloads fill in a null tag and a null user and funnel into
 * notifyAsUser or cancelAsUser, so only those two and cancelAll build intents. The constructor's
 * Context supplies both the sending package name and the startService call, so it must be non-null
 * before any method runs.
 */
package com.samsung.redex.proxy.app;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;

@ProxyClass(value = "Landroid/app/NotificationManager;", type = "framework")
public class NotificationManager {
    private static final String LOG_TAG = "NotificationManager";
    private static final boolean DEBUG = true;

    /**
     * These are public so that the receiving side can match the same action strings and extra keys
     * that these methods send.
     */
    public static final String ACTION_NOTIFY = "com.sec.android.enterprisenotificationcenter.ACTION_NOTIFY";
    public static final String ACTION_CANCEL = "com.sec.android.enterprisenotificationcenter.ACTION_CANCEL";
    public static final String ACTION_CANCEL_ALL = "com.sec.android.enterprisenotificationcenter.ACTION_CANCEL_ALL";

    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_USERHANDLE = "userHandle";

    private Context mContext;

    public NotificationManager(Context context) {
        mContext = context;
        if (DEBUG) Log.i(LOG_TAG, "<init>");
    }

    public void cancel(int id) {
        if (DEBUG) Log.i(LOG_TAG, "cancel(1)");
        // The call gets a null tag, so cancel(7) becomes cancel(null, 7) and then
        // cancelAsUser(null, 7, null).
        cancel(null, id);
    }

    public void cancel(String tag, int id) {
        if (DEBUG) Log.i(LOG_TAG, "cancel(2)");
        cancelAsUser(tag, id, null);
    }

    public void cancelAll() {
        if (DEBUG) Log.i(LOG_TAG, "cancelAll");

        // This intent carries no tag, id or user, only the sending package name.
        Intent intent = new Intent(ACTION_CANCEL_ALL);
        intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
        mContext.startService(intent);
    }

    public void cancelAsUser(String tag, int id, UserHandle user) {
        if (DEBUG) Log.i(LOG_TAG, "cancelAsUser");

        // The tag is put even when it is null, so the tag key is always present in the extras.
        Intent intent = new Intent(ACTION_CANCEL).
                putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName()).
                putExtra(EXTRA_TAG, tag).
                putExtra(EXTRA_ID, id);
        // The user extra is added only when a handle is given, so for the single-user overloads a
        // receiver finds the key absent rather than null.
        if (user != null) {
        	intent.putExtra(EXTRA_USERHANDLE, user);
        }
        mContext.startService(intent);
    }

    public void notify(int id, Notification notification) {
        if (DEBUG) Log.i(LOG_TAG, "notify(2)");
        // notify(3, n) becomes notify(null, 3, n) and then notifyAsUser(null, 3, n, null).
        notify(null, id, notification);
    }

    public void notify(String tag, int id, Notification notification) {
        if (DEBUG) Log.i(LOG_TAG, "notify(3)");
        notifyAsUser(tag, id, notification, null);
    }

    public void notifyAsUser(String tag, int id, Notification notification, UserHandle user) {
        if (DEBUG) Log.i(LOG_TAG, "notifyAsUser");

        // The Notification travels as a Parcelable extra next to the package name, the tag
        // (possibly null) and the id.
        Intent intent = new Intent(ACTION_NOTIFY).
                putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName()).
                putExtra(EXTRA_TAG, tag).
                putExtra(EXTRA_ID, id).
                putExtra(EXTRA_NOTIFICATION, notification);
        if (user != null) {
        	intent.putExtra(EXTRA_USERHANDLE, user);
        }
        mContext.startService(intent);
    }
}
