package com.telravio.directcontrol;

import java.util.Hashtable;

public final class Intermediate {
	private Intermediate() {
	}
	
	public static final String LOGINSTATUS_LOGGEDIN_SETTINGS = "LOGGED IN SETTINGS";
	public static final String LOGINSTATUS_LOGGEDIN = "LOGGED IN";
	public static final String LOGINSTATUS_PROCESSING = "PROCESSING";
	public static final String INITIAL = "";
	
	/**
	 * Hashtable rejects null keys and values: every key must be non-null, and a null value leaves
	 * the key unset (a failed login or enrollment may have no message).
	 */
	private static Hashtable<String,Object> mTable = new Hashtable<String,Object>();
	
	public static Object getIntermediateObject(String key) {		
		return mTable.get(key);
	}
	
	public static void removeIntermediateObject(String key) {		
		mTable.remove(key);
	}
	
	public static void setIntermediateObject(String key, Object value) {		
		if (value == null) {
			mTable.remove(key);
		} else {
			mTable.put(key, value);
		}
	}
}
