/*
 * Stands in for VoiceMemoService's foreground start and stop by sending service-start intents to
 * an enterprise notification center, keyed by the service's package name. startForeground marks
 * the notification as ongoing and not clearable, then sends it with its id. stopForeground sends a
 * cancel-all request only when removal is asked for.
 */
package com.samsung.redex.proxy.samsung.android.snote.control.core.voicememo;

import android.app.Notification;
import android.content.Intent;

import com.samsung.android.snote.control.core.voicememo.VoiceMemoService;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Lcom/samsung/android/snote/control/core/voicememo/VoiceMemoService;")
public class ReDexVoiceMemoService {
    static String LOG_TAG = "ReDexVoiceMemoService";
    private static final boolean DEBUG = true;

    @ProxyMethod
    public static void startForeground(VoiceMemoService thiz, int id, Notification notification) {
        Log.i(LOG_TAG, "startForeground - VoiceMemoService");
        // The flags are OR-ed in, so any flags already on the notification are kept, and the user
        // cannot clear it.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent("com.sec.android.enterprisenotificationcenter.ACTION_NOTIFY");
        intent.putExtra("packageName", thiz.getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("notification", notification);
        thiz.startService(intent);
    }

    @ProxyMethod
    public static void stopForeground(VoiceMemoService thiz, boolean removeNotification) {
        // When removeNotification is false, nothing is sent and the posted notification stays.
        if (removeNotification) {
            Log.i(LOG_TAG, "stopForeground - VoiceMemoService");
            Intent intent = new Intent("com.sec.android.enterprisenotificationcenter.ACTION_CANCEL_ALL");
            intent.putExtra("packageName", thiz.getPackageName());
            thiz.startService(intent);
        }
    }
}
