/*
 * Base checked exception for the SDK that carries an optional error code, such as SDK_300 or
 * SDK_500, alongside the message; getFullMessage combines both into one string.
 */
package com.telravio.android;

/**
 * This class represents a common exception type in CIP SDK.
 *
 */
public class TelravioException extends Exception {
	private static final long serialVersionUID = 1L;
	private String errorCode = null;

	public TelravioException() {
	}

	public TelravioException(String message) {
		super(message);
	}

	public TelravioException(String errorCode, String message) {
		this(message);
		this.errorCode = errorCode;
	}

	public TelravioException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public TelravioException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Example: code SDK_500 and message timeout give "ErrorCode: SDK_500, Message: timeout"; a
	 * null code leaves the code part empty.
	 */
	public String getFullMessage() {
		return "ErrorCode: " + (errorCode != null ? errorCode : "") + ", "
				+ "Message: " + super.getMessage();
	}

}
