/*
 * Wraps Slog so that each call first reads the ro.build.type system property and writes the
 * message only when it equals "eng". On any other value nothing is logged and 0 is returned;
 * otherwise the Slog call's result is returned.
 */
package com.samsung.redex.proxy;

import android.os.SystemProperties;
import android.util.Slog;

public class Log {
	public static int d(String tag, String msg) {
		// The property is read again on every call, not cached. With the constant on the left of
		// equals, a null property value gives false rather than throwing.
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.d(tag, msg) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg, tr) : 0;
	}

	public static int i(String tag, String msg) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg, tr) : 0;
	}

	public static int v(String tag, String msg) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.v(tag, msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg, tr) : 0;
	}

	public static int w(String tag, String msg) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.w(tag, msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, msg, tr) : 0;
	}

	/**
	 * Logs only the throwable's toString() text, not its stack trace. A null tr throws
	 * NullPointerException, but only on an eng build, because the build-type check runs first.
	 */
	public static int w(String tag, Throwable tr) {
		return "eng".equals(SystemProperties.get("ro.build.type")) ? Slog.i(tag, tr.toString()) : 0;
	}
}
