package com.telravio.directcontrol.utilities;

import java.io.Closeable;

public final class IOUtils {
	private IOUtils() {
	}

	/**
	 * Closes the stream if there is one; a failure to close is ignored (as the SDK does it).
	 */
	public static void closeSilently(Closeable closeable) {
		com.telravio.android.utils.IOUtils.closeSilently(closeable);
	}
}
