/*
 * Collects MobileApps between calls and then posts one notification showing their count; tapping
 * it opens the apps tab of MainActivity. storeAppDetails adds to the pending set. notifyApp posts
 * the count and empties the set, or cancels the notification if the set is empty. clear discards
 * the set and cancels. A fixed ID means each post replaces the one before it.
 */
package com.telravio.directcontrol.appstore;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telravio.directcontrol.activity.MainActivity;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.app.ReDexNotification;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.HashMap;
import java.util.Map;

public final class AppsNotificationManager {
	/**
	 * One fixed ID, so each post replaces the previous notification and cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 123;
	
	private static AppsNotificationManager sInstance;
	
	private Context mContext;
	/**
	 * Keyed by package name, so storing the same app twice counts once.
	 */
	private Map<String, MobileApp> mAppMap;
	
	private AppsNotificationManager(Context context) {
		mContext = context;
		mAppMap = new HashMap<String, MobileApp>();
	}
	
	public static AppsNotificationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppsNotificationManager(context);
		}
		return sInstance;
	}

	public void storeAppDetails(MobileApp app) {
		mAppMap.put(app.packageName, app);
	}
	
	public void notifyApp() {
		// For example, three distinct packages stored show 3. The map is then emptied so the next
		// round starts from zero.
		if (mAppMap.size() > 0) {
			notifyApp(mAppMap.size());
			mAppMap.clear();
		} else {
			// If nothing was stored since the last call, any notification still showing is
			// cancelled.
			removeNotification();
		}
	}
	
	public void clear() {
		mAppMap.clear();
		removeNotification();
	}
	
	/** The number of apps to install; a tap opens the apps tab. */
	private void notifyApp(int number) {
		Intent intent = new Intent(mContext, MainActivity.class);
		// MainActivity reads this extra and switches to the apps tab.
		intent.putExtra(MainActivity.EXTRA_CURRENT_TAB, MainActivity.TAB_MY_APPS);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras. Auto-cancel dismisses the notification when it is tapped.
		Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_notification_icon)
				.setNumber(number).setAutoCancel(true).setContentIntent(
						ReDexPendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		ReDexNotification.Builder.setContentTitle(builder, mContext.getString(R.string.app_name));
		NotificationManager manager = (NotificationManager)ReDexContext.getSystemService(mContext, Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
	
	private void removeNotification() {
	    NotificationManager manager = (NotificationManager)ReDexContext.getSystemService(mContext, Context.NOTIFICATION_SERVICE);
	    manager.cancel(NOTIFICATION_ID);
	}
}
