/*
 * Package-private exception pairing an HTTP status code with a message; TelravioSDKImpl turns it
 * into a TelravioException with code SDK_500, keeping only the message.
 */
package com.telravio.android;

class TelravioHttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public TelravioHttpException(int statusCode, String message) {
		super(message);
		mStatusCode = statusCode;
	}

	public TelravioHttpException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	private int mStatusCode;
}
