/*
 * On any received broadcast, schedules OnBootService through a wake-up alarm 30 seconds later
 * instead of starting it at once.
 */
package com.telravio.directcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexContext;

public class OnBootReceiver extends ReDexBroadcastReceiver {

	private static int waitTimeInSecs = 30;	
	private static int onbootServiceReqCode = 101;
	
	@Override
	public void redexonReceive(Context context, Intent intent) {				
		Intent onbootServiceintent = new Intent(context, OnBootService.class);
		PendingIntent onbootServicePendintent = ReDexPendingIntent.getService(context, onbootServiceReqCode, onbootServiceintent, 0);

		AlarmManager alarms = (AlarmManager)ReDexContext.getSystemService(context, Context.ALARM_SERVICE);
		// RTC_WAKEUP fires even if the device sleeps; waitTimeInSecs * 1000 turns 30 s into 30000
		// ms added to wall-clock now.
		alarms.set(
				AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + waitTimeInSecs * 1000, 
				onbootServicePendintent);
	}
}
