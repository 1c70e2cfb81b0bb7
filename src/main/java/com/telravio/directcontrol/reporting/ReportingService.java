package com.telravio.directcontrol.reporting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telravio.directcontrol.AbstractWakefulIntentService;
import com.telravio.directcontrol.MdmRetrieveService;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexIntentService;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * Calls home: the device checks in with its management server by running the MDM exchange of
 * MdmRetrieveService, which itself ignores the request while the device is not enrolled. The
 * service is started with the SEND_LOCAL_REPORT action when the network comes back, and by the
 * repeating alarm that scheduleCallHome sets.
 */
public class ReportingService extends ReDexIntentService {
	private static final String TAG = "ReportingService";
	private static final int CALLHOME_REQUEST_CODE = 102;
	private static final long CALLHOME_INTERVAL = AlarmManager.INTERVAL_HOUR;

	public ReportingService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		callhome(this);
	}

	public static void callhome(Context context) {
		LogUtil.debug(TAG, "callhome");
		AbstractWakefulIntentService.startWakefulService(context, new Intent(context, MdmRetrieveService.class));
	}

	/**
	 * With schedule set, the periodic call home is started as well.
	 */
	public static void callhome(Context context, boolean schedule) {
		callhome(context);
		if (schedule) {
			scheduleCallHome(context);
		}
	}

	public static void scheduleCallHome(Context context) {
		AlarmManager alarms = (AlarmManager) ReDexContext.getSystemService(context, Context.ALARM_SERVICE);
		alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CALLHOME_INTERVAL,
				CALLHOME_INTERVAL, getCallHomeIntent(context));
	}

	public static void cancelCallHomeSchedule(Context context) {
		AlarmManager alarms = (AlarmManager) ReDexContext.getSystemService(context, Context.ALARM_SERVICE);
		alarms.cancel(getCallHomeIntent(context));
	}

	private static PendingIntent getCallHomeIntent(Context context) {
		return ReDexPendingIntent.getService(context, CALLHOME_REQUEST_CODE,
				new Intent(context, ReportingService.class), 0);
	}
}
