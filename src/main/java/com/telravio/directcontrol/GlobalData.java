/*
 * Process-wide static key-value store. getString appends "", so a missing key yields the text
 * "null". getBoolean returns false for a missing key and otherwise expects a Boolean value.
 */
package com.telravio.directcontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the class to hold global data in memory. 
 *
 */
public final class GlobalData {
	
	// keys
	public static final String KEY_SAMSUNG_SAFE_SSO = "KEY_SAMSUNG_SAFE_SSO";
	
	private GlobalData() {}
	
	private static Map<String,Object> data = new HashMap<String,Object>();
	
	public static Object get(String key) {
		return data.get(key);
	}
	
	public static void put(String key, Object value) {
		data.put(key, value);
	}
	
	public static String getString(String key) {
		return data.get(key) + "";
	}
	
	public static boolean getBoolean(String key) {
		Object o = data.get(key);
		if (o == null) {
			return false;
		}
		return (Boolean)o;
	}
}
