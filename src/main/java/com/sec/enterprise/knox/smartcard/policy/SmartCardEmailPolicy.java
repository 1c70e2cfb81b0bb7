package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

/**
 * This class is used as a UI control for email smartcard pin settings for the app which is 
 * requiring the credential for making the connection.
 * 
 * Note: This class will use the policy control interface to enable/disable email Smartcard authentication for the user.
 *       If  authentication is enabled then callback to the EmailSmartcard provider is made which will create a
 *       Email client with name as "smartCardLoginEmail"
 */
public class SmartCardEmailPolicy extends SmartCardPolicy {

	/**
	 * Intent extra value for smartcard authentication enabled receiver's return value is changed.
	 *@hide
	 */
	public static final String EXTRA_AUTHENTICATION_ENABLED = "edm.intent.extra.smartcard.authentication.enabled";

	/**
	 * Intent action to notify EAS Smartcard Authentication Enabled is modified.
	 *@hide
	 */
	public static final String ACTION_ENABLED_EMAIL_SMARTCARD_AUTHENTICATION = "edm.intent.action.smartcard.email.authentication";

	/**
	 * EXTRA_AUTHENTICATION_ENABLED has the same string as in the browser and VPN policies, so one
	 * receiver can read the extra from all three actions.
	 */
	SmartCardEmailPolicy() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * Get SmartCardEmailPolicy instance. If context is passed by application,
	 * throws SecurityException when it's called by non-container or 2-GED.
	 * 
	 *@param context the Context in which the method is called, passed back to callbacks
	 */
	public static SmartCardEmailPolicy getInstance(Context context){
		// When an application passes the context, this can throw SecurityException for callers
		// that are not in a container.
		throw new RuntimeException("Stub!");
	}
	
	/**
     * Check for if the smartcard PIN is enabled for EAS authentication for current user.
     * EAS smartcard PIN is disabled by default.
     *
     * <p>
     * Note: This API requires no permission.
     * 
     * @return true if smartcard PIN is enabled for EAS authentication for current user.
     */
    public boolean isAuthenticationEnabled() {
    	// This needs no permission. EAS smartcard PIN is off by default.
    	throw new RuntimeException("Stub!");
    }

    /**
     * This API will require the permission to set the requirement for smartcard authentication 
     * for making the https connection. 
     * This is a blocking API and requires the following permission DMProfile#_EDM_PERMISSION_SET_EMAIL_SMARTCARD_POLICY 
     * 
     * @param emailAddress is the email Id for which the smartcard is not required.
     * @param requiresCreds, set true for requiring credential for this email address and vice versa.
     * @return returns true, if the requiresCreds param is set for the emailAddress.
     *         
     */
    public boolean requireCredentials(String emailAddress, boolean requiresCreds){
    	// This call blocks. Passing true requires credentials for emailAddress, and false removes
    	// that requirement. True return means only that the flag was stored.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * This API will check the status for requirement for credentials for making the email connection
     * 
     * @param emailAddress is the email Id for which the smartcard is not required.
     * @return returns true, if credential are required for the emailAddress and vice versa.
     */
    public boolean isCredentialRequired(String emailAddress){
    	// Reads back the flag set by requireCredentials for the same emailAddress.
    	throw new RuntimeException("Stub!");
    }
    
}
