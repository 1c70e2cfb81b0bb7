/*
 * Receiver that only logs: a BOOT_COMPLETED action gives a debug line, any other action a warning,
 * and a null intent is ignored.
 */
package com.telravio.directcontrol.samsung;

import android.content.Context;
import android.content.Intent;

import com.telravio.directcontrol.StringUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;

/**
 * Knox container setup receiver.
 */
public class KnoxReceiver extends ReDexBroadcastReceiver{
	
	private static final String TAG = "KnoxReceiver";
	
	@Override
	public void redexonReceive(Context context, Intent intent) {
		
		 if (intent != null) {
			 // The action is read through ReDexIntent rather than from the intent directly.
			 String action = ReDexIntent.getAction(intent);
			 
			 if (StringUtils.equals(action, "android.intent.action.BOOT_COMPLETED") == true) {
				 LogUtil.debug(TAG, "Container setup success received");
			 }
			 else {
				 LogUtil.warning(TAG, "Unknown intent:" + action);
			 }
		 }
	}

}
