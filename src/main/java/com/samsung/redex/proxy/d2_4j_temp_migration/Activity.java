/*
 * Stands in for sending a broadcast with a user id: the method only logs a debug message and sends
 * nothing.
 */
package com.samsung.redex.proxy.d2_4j_temp_migration;

import android.content.Intent;

import com.samsung.redex.proxy.Log;

public class Activity {

    public static void sendBroadcast(Intent intent, int uid)
    {
        Log.d("d2_4j_temp_migration.Activity", "MIGRATION2J: Dummy call to sendBroadcast() Should be replaced");
    }
}
