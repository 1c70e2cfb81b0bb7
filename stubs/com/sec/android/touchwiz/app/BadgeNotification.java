// Stand-in for the TouchWiz launcher's badge provider, which only a Samsung device has.
package com.sec.android.touchwiz.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class BadgeNotification {
    public static class Apps {
        public static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");

        public static void setBadgeCount(ContentResolver resolver, String packageName, String className, int count) {
            ContentValues values = new ContentValues();
            values.put("package", packageName);
            values.put("class", className);
            values.put("badgecount", count);
            resolver.insert(CONTENT_URI, values);
        }
    }
}
