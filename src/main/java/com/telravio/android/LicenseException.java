package com.telravio.android;

/**
 * This class indicates that the user does not have a valid license for this
 * application
 *
 */
public class LicenseException extends TelravioException {
	private static final long serialVersionUID = 1L;

	public LicenseException() {
	}

	public LicenseException(String message) {
		super(message);
	}

	LicenseException(String errorCode, String message) {
		super(errorCode, message);
	}

	LicenseException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
