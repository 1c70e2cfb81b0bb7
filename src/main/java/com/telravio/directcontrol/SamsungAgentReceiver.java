/*
 * Listens for broadcasts from the agent app and logs each one's action. When the action reports
 * that the agent's device admin was deactivated, it passes the context to Clean.removeDA.
 */
package com.telravio.directcontrol;

import android.content.Context;
import android.content.Intent;

import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;

public class SamsungAgentReceiver extends ReDexBroadcastReceiver {
    private static final String TAG = "SamsungAgentReceiver";
    private static final String ACTION_DA_DEACTIVATED = "com.telravio.agent.samsung.DA_DEACTIVATED";

    @Override
    public void redexonReceive(final Context context, final Intent intent) {
        LogUtil.info(TAG, "Receive broadcast: " + ReDexIntent.getAction(intent));
        // Any other action is logged and otherwise ignored.
        if (ReDexIntent.getAction(intent).equals(ACTION_DA_DEACTIVATED)) {
            //The agent reports that its device admin was deactivated.
            Clean.removeDA(context);
        }
    }
}
