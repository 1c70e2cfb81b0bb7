package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

/**
 * This class is used as a UI control for smartcard lock screen.
 */
public class SmartCardLockscreenPolicy extends SmartCardPolicy {

	/**
	 * The constructor has no access modifier, so instances come from getInstance. This class
	 * declares no intent action or extra.
	 */
	SmartCardLockscreenPolicy() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * Get instance of SmartCardLockscreenPolicy.
	 * 
	 *@param context the Context in which the method is called, passed back to callbacks
	 */
	public static SmartCardLockscreenPolicy getInstance(Context context) {
		throw new RuntimeException("Stub!");
	}

    /**
     * Enable Lockscreen smartcard authentication for current user
     *
     * <p>
     * This API will show a UI for admin authentication.
     *
     * @return true, if the UI is launched.
     * @see #disableAuthentication()
     */
    public boolean enableAuthentication() {
    	// True means only that the admin UI was launched. Confirm the result with
    	// isAuthenticationEnabled.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * Disable Lockscreen smartcard authentication for current user
     *
     * <p>
     * This API will show a UI for admin authentication.
     *
     * @return true, if the UI is launched.
     * @see #enableAuthentication()
     */
    public boolean disableAuthentication() {
    	// As with enableAuthentication, true confirms only that the UI was launched.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * Check for if the Lockscreen smartcard PIN is enabled for current user.
     * Lockscreen smartcard PIN is disabled by default.
     *
     * <p>
     * Note: This API requires no permission.
     *
     * @return true if the Lockscreen smartcard PIN is enabled for current user.
     */
    public boolean isAuthenticationEnabled() {
    	// This needs no permission, and the setting is off by default.
    	throw new RuntimeException("Stub!");
    }
}
