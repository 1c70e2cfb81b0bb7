package com.telravio.directcontrol.appstore;

import android.content.Context;

import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.HashMap;
import java.util.Map;

public final class AppsNotificationManager {
	private static final int NOTIFICATION_ID = 123;
	
	private static AppsNotificationManager sInstance;
	
	private Context mContext;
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
		if (mAppMap.size() > 0) {
			notifyApp(mAppMap.size());
			mAppMap.clear();
		} else {
			removeNotification();
		}
	}
	
	public void clear() {
		mAppMap.clear();
		removeNotification();
	}
	
	private void notifyApp(int number) {
	}
	
	private void removeNotification() {
	    NotificationManager manager = (NotificationManager)ReDexContext.getSystemService(mContext, Context.NOTIFICATION_SERVICE);
	    manager.cancel(NOTIFICATION_ID);
	}
}
