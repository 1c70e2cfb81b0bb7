/*
 * Signals failed authentication, such as a rejected password, tenant or device; each constructor
 * forwards to TelravioException, so the error code stays null unless one is passed.
 */
package com.telravio.android;

/**
 * This class indicates that the user authentication failed
 *
 */
public class TelravioAuthException extends TelravioException {
	private static final long serialVersionUID = 1L;

	public TelravioAuthException() {
	}

	public TelravioAuthException(String message) {
		super(message);
	}

	public TelravioAuthException(String errorCode, String message) {
		super(errorCode, message);
	}

	public TelravioAuthException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TelravioAuthException(String message, Throwable cause) {
		super(message, cause);
	}

}
