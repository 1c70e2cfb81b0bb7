package com.telravio.android.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted (jailbroken).
 */
public final class RootUtils {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su",
			"/system/app/Superuser.apk" };

	private RootUtils() {
	}

	/**
	 * A build signed with test keys or an su binary on the device counts as rooted.
	 */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
