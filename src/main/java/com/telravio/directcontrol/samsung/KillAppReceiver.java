/*
 * Acts on PREF_MEMORY_RELEASE_REQUIRED as a one-shot flag; when it is unset the broadcast only
 * logs.
 */
package com.telravio.directcontrol.samsung;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;

/**
 * Kills the application process to release UI memory when a memory release
 * has been requested through the preferences.
 */
public class KillAppReceiver extends ReDexBroadcastReceiver {
    @Override
    public void redexonReceive(final Context context, Intent intent) {
        LogUtil.debug("KillAppReceiver","KillAppTimerReceiver called");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("PREF_MEMORY_RELEASE_REQUIRED", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREF_MEMORY_RELEASE_REQUIRED", false);
            // The flag is cleared with a synchronous commit before killProcess ends the process.
            // Without this step the next broadcast would kill the process again.
            editor.commit();
            LogUtil.debug("KillAppReceiver","shutting down application to release UI memory");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
