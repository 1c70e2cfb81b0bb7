package com.telravio.android.datatype;

/**
 * The registered user, as returned by TelravioSDK.getRegisteredUser().
 */
public class TelravioUser {
	public String customerId;
	public String user;
}
