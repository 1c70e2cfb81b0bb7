package com.telravio.directcontrol.utilities;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
	private IOUtils() {
	}

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with the stream
			}
		}
	}
}
