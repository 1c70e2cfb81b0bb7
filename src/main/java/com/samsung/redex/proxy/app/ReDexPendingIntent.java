/*
 * Each factory logs, rewrites its intents and hands them, with all other arguments unchanged, to
 * the matching PendingIntent method, whose result it returns as is. Only the four-argument forms
 * carry the ProxyMethod marker; the options overloads do the same work without it.
 */
package com.samsung.redex.proxy.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

/**
 * Proxies the PendingIntent factory methods, passing each intent through
 * ReDexContentUtil.modifyIntent first.
 */
@ProxyClass("Landroid/app/PendingIntent;")
public class ReDexPendingIntent {
	
	private static final String LOG_TAG = "ReDexPendingIntent";
	private static final boolean DEBUG = true;
	
	@ProxyMethod
	public static PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags) {
		if (DEBUG) Log.i(LOG_TAG, "getActivities(4)");
		
		// The value modifyIntent returns is discarded here, unlike in getActivity. The
		// PendingIntent is therefore built from the same Intent objects the caller passed, and
		// only changes made on those objects carry over.
		for (Intent intent : intents) {
			ReDexContentUtil.modifyIntent(intent);
		}
		return PendingIntent.getActivities(context, requestCode, intents, flags);
	}

	public static PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "getActivities(5)");
		
		// Same loop as the four-argument form; options pass through untouched.
		for (Intent intent : intents) {
			ReDexContentUtil.modifyIntent(intent);
		}
		return PendingIntent.getActivities(context, requestCode, intents, flags, options);
	}

	@ProxyMethod
	public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
		if (DEBUG) Log.i(LOG_TAG, "getActivity(4)");
		
		return PendingIntent.getActivity(context, requestCode, ReDexContentUtil.modifyIntent(intent), flags);
	}
	
	public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "getActivity(4)");
		
		return PendingIntent.getActivity(context, requestCode, ReDexContentUtil.modifyIntent(intent), flags, options);
	}
	
	@ProxyMethod
	public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
		if (DEBUG) Log.i(LOG_TAG, "getBroadcast");
		
		return PendingIntent.getBroadcast(context, requestCode, ReDexContentUtil.modifyIntent(intent), flags);
	}
	
	@ProxyMethod
	public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
		if (DEBUG) Log.i(LOG_TAG, "getService " + intent);
		
		// The rewritten intent is kept in a local so the same instance is both logged and sent.
		// Because the next log call uses context.getPackageName, a null context throws before any
		// PendingIntent is made.
		final Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);
		
		if (DEBUG) Log.i(LOG_TAG, "getService modified intent " + modifiedIntent
				+ " context " + context.getPackageName());
		
		return PendingIntent.getService(context, requestCode, modifiedIntent, flags);
	}
}
