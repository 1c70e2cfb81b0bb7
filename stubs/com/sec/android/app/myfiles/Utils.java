// Stand-in for the Samsung My Files app's class, which only a Samsung device has.
package com.sec.android.app.myfiles;

import android.content.Context;
import android.os.Environment;

public class Utils {
    public static boolean mSdCardMounted;
    public static boolean mUsbMounted;

    public static void isMountedStateCheck(Context context) {
        mSdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
