/*
 * Receives broadcasts on behalf of a ReDexActivityImpl. Whatever the action, it asks that impl to
 * run checkSecurityPopup and holds no other state.
 */
package com.samsung.redex.proxy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.redex.proxy.Log;

/**
 * This is a class to receive the broadcasted intents.
 */
public class ReDexActivityBroadcastReceiver extends BroadcastReceiver {

    static final String LOG_TAG = "ReDexActivityBroadcastReceiver";

    ReDexActivityImpl activityImpl;
    /**
     * This class declares this action string, but its onReceive never compares the incoming action
     * against it.
     */
    static final String INTENT_CONTAINER_STATE_CHANGED = "com.samsung.enterprise.container_state_changed";

    public ReDexActivityBroadcastReceiver(ReDexActivityImpl impl) {
        activityImpl = impl;
    }

    public void onReceive( Context context, Intent intent ) {
        Log.i(LOG_TAG, "************************************");
        Log.i(LOG_TAG, "* onReceive()");
        Log.i(LOG_TAG, "************************************");

        intent.getAction();
        Log.d(LOG_TAG, "Calling checkSecurityPopup from broadcast");
        // Every delivered intent reaches this call, so any filtering can only come from how the
        // receiver is registered. activityImpl must be non-null.
        activityImpl.checkSecurityPopup();
    }
}
