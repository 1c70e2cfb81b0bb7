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
	 * Hashtable rejects null keys and values, so every key and every value put here must be
	 * non-null or a NullPointerException is thrown.
	 */
	private static Hashtable<String,Object> mTable = new Hashtable<String,Object>();
	
	public static Object getIntermediateObject(String key) {		
		return mTable.get(key);
	}
	
	public static void removeIntermediateObject(String key) {		
		mTable.remove(key);
	}
	
	public static void setIntermediateObject(String key, Object value) {		
		mTable.put(key, value);
	}
}
