/*
 * Loads message.properties from the classpath once, when the class is first initialised, and
 * returns error messages through static accessors keyed by fixed property names. Every accessor
 * goes through getString, so a missing file, a failed load or an absent key gives an empty string,
 * never null.
 */
package com.telravio.android;

import android.util.Log;

import com.telravio.android.utils.IOUtils;

import java.io.InputStream;
import java.util.Properties;

public final class Res {	
	private static final String TAG = "Res";

	private static Properties properties = new Properties();
	
	private static final String PROPERTIES_FILE = "/message.properties";

	static {
		// A load failure is only logged; properties then stays empty and every accessor returns an
		// empty string.
		InputStream is = null;
        try {
        	is = Res.class.getResourceAsStream(PROPERTIES_FILE);
            if (is != null) {
               properties.load(is);
            }
        } catch (Exception e) {
        	// getMessage can be null, and an empty string is logged in that case.
        	Log.e(TAG, e.getMessage() == null ? "" : e.getMessage(), e);
        } finally {
            // Runs whether the load succeeded or threw, so the stream is not left open after a
            // failure.
            IOUtils.closeSilently(is);
        }
	}
	
	private Res() {}
	
	public static String cantGenCert() {
		return getString(KEY_CANT_GEN_CERT);
	}
	
	public static String cantRegisterSDK() {
		return getString(KEY_CANT_REGISTER_SDK);
	}
	
	public static String errorUnknown() {
		return getString(KEY_UNKNOW);
	}
	
    /**
     * Properties.getProperty returns null for an absent key; mapping that to an empty string lets
     * callers pass the result straight into exception messages.
     */
    private static String getString(String key) {
        String value = properties.getProperty(key);
        return value != null ? value : "";
    }
    
    public static String invalidUserOrPassword() {
    	return getString(KEY_INVALID_USER_OR_PASSWORD);
    }
    
    public static String jbDeviceNotAllowed() {
    	return getString(KEY_JB_DEVICE_NOT_ALLOWED);
    }
	
	public static String parsingJsonError() {
		return getString(KEY_PARSING_JSON);
	}
	
	public static String samlTokenInvalid() {
		return getString(KEY_TOKEN_INVALID);
	}
	
	public static String samlTokenNotExisted() {
		return getString(KEY_TOKEN_NOT_EXISTED);
	}
	
	// an unknown tenant reports the same message as invalid credentials
	public static String unknownTenant() {
		return getString(KEY_INVALID_USER_OR_PASSWORD);
	}
	
	public static String userNotRegister() {
		return getString(KEY_USER_NOT_REGISTER);
	}
	
	private static final String KEY_USER_NOT_REGISTER = "error.user_not_register";
	
	private static final String KEY_UNKNOWN_CUSTOMER = "error.unknown_customer";
	private static final String KEY_INVALID_USER_OR_PASSWORD = "error.invalid_user_or_password";
	private static final String KEY_JB_DEVICE_NOT_ALLOWED = "error.jb_device_not_allowed";
	private static final String KEY_TOKEN_INVALID = "error.saml_token_invalid";
	private static final String KEY_TOKEN_NOT_EXISTED = "error.saml_not_existed";
	private static final String KEY_PARSING_JSON = "error.parsing_json";
	
	private static final String KEY_UNKNOW = "error.unknown";
	private static final String KEY_CANT_REGISTER_SDK = "error.cant_register_sdk";
	private static final String KEY_CANT_GEN_CERT = "error.cant_gen_cert";
}
