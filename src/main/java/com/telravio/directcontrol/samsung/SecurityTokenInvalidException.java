/*
 * Checked exception with an empty constructor and one that passes a detail message to Exception.
 */
package com.telravio.directcontrol.samsung;

public class SecurityTokenInvalidException extends Exception {

	private static final long serialVersionUID = 1L;
	public SecurityTokenInvalidException(){}

	public SecurityTokenInvalidException(String detailMessage) {
		super(detailMessage);
	}

}
