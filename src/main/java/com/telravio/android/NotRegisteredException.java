package com.telravio.android;

/**
 * This exception indicates that the user may not have been registered
 * successfully.
 * 
 */
public class NotRegisteredException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotRegisteredException() {
	}

	public NotRegisteredException(String message) {
		super(message);
	}

}
