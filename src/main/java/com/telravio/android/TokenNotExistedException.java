/*
 * Checked exception with an optional detail message and no added state.
 */
package com.telravio.android;

public class TokenNotExistedException extends Exception {
	private static final long serialVersionUID = 1L;

	public TokenNotExistedException() {
	}

	public TokenNotExistedException(String detailMessage) {
		super(detailMessage);
	}
}
