/*
 * Static helpers that stand in for the notification text setters. The title keeps its wording
 * behind a fixed prefix, while the body text and info line are always replaced by a fixed
 * placeholder, so the caller's text reaches only the debug log. Each builder helper returns what
 * the platform builder returns, so call chains stay intact.
 */
package com.samsung.redex.proxy.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.samsung.redex.proxy.Log;

public class ReDexNotification {

	private static final String LOG_TAG = ReDexNotification.class.getName();
	private static final boolean DEBUG = true;

	private static final String STA_NOTIFICATION_PREFIX = "Secure Notification: ";
	static final CharSequence SECURE_CONTENT = "Secure Content";

	public static class Builder {

		public static Notification.Builder setContentTitle(Notification.Builder builder,
				CharSequence title) {
			if (DEBUG)
				Log.d(LOG_TAG, "setContentTitle: " + title);
			// String concatenation turns the title into text, so New message becomes Secure
			// Notification: New message, and a null title becomes Secure Notification: null.
			return builder.setContentTitle(STA_NOTIFICATION_PREFIX + title);
		}

		public static Notification.Builder setContentText(Notification.Builder builder,
				CharSequence text) {
			if (DEBUG)
				Log.d(LOG_TAG, "setContentText: " + text);
			return builder.setContentText(SECURE_CONTENT);
		}

		public static Notification.Builder setContentInfo(Notification.Builder builder,
				CharSequence info) {
			if (DEBUG)
				Log.d(LOG_TAG, "setContentInfo: " + info);
			return builder.setContentInfo(SECURE_CONTENT);
		}
	}

	public static void setLatestEventInfo(Notification n, Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent) {
		if (DEBUG)
			Log.d(LOG_TAG, "setLatestEventInfo: " + contentIntent);
		n.setLatestEventInfo(context, STA_NOTIFICATION_PREFIX + contentTitle, SECURE_CONTENT,
				contentIntent);
	}
}
