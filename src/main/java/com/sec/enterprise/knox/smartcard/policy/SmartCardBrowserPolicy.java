package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

/**
 * This class is used as a UI control for browser smartcard pin.
 */
public class SmartCardBrowserPolicy extends SmartCardPolicy {

	/**
     * Intent action to notify Browser Smartcard Authentication Enabled is modified.
     *@hide
     */
	public static final String ACTION_ENABLED_BROWSER_SMARTCARD_AUTHENTICATION = "edm.intent.action.smartcard.browser.authentication";
	
	/**
	 * Intent extra value for smartcard authentication enabled receiver's return value is changed.
	 *@hide
	 */
	public static final String EXTRA_AUTHENTICATION_ENABLED = "edm.intent.extra.smartcard.authentication.enabled";

    /**
     * The constructor has no access modifier, so instances come from getInstance.
     */
    SmartCardBrowserPolicy() {
        throw new RuntimeException("Stub!");
    }
	
	/**
	 * Get SmartCardBrowserPolicy instance. If context is passed by application,
     * throws SecurityException when it's called by non-container or 2-GED.
     *
     *@param context the Context in which the method is called, passed back to callbacks
	 */
    public static SmartCardBrowserPolicy getInstance(Context context) {
        // When an application passes the context, this can throw SecurityException, which is
        // unchecked, for callers that are not in a container.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Enable Browser smartcard authentication for current user
     *
     * <p>
     * This API will show a UI for admin authentication.
     *
     * @return true, if the UI is launched.
     * @see #disableAuthentication()
     */
    public boolean enableAuthentication() {
    	// True means only that the admin authentication UI was launched. Whether the setting
    	// changed must be read back with isAuthenticationEnabled.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * Disable Browser smartcard authentication for current user
     *
     * <p>
     * This API will show a UI for admin authentication.
     *
     * @return true, if the UI is launched.
     * @see #enableAuthentication()
     */
    public boolean disableAuthentication() {
    	// As with enableAuthentication, true confirms only that the UI was launched, not that the
    	// setting is off.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * Check for if the Browser smartcard PIN is enabled for current user.
     * Browser smartcard PIN is disabled by default.
     *
     * <p>
     * This API requires no permission.
     * Note: While there is no explicit permission for this, smartcard must be enabled.
     *
     * @return true if the Browser smartcard PIN is enabled for current user.
     */
    public boolean isAuthenticationEnabled() {
    	// This needs no permission, but smartcard must be enabled. The setting is off until
    	// enabled.
    	throw new RuntimeException("Stub!");
    }
}
