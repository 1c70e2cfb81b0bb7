package com.sec.enterprise.knox.smartcard.policy;

import android.content.Context;

/**
 * This class is used as a UI control for KNOX VPN Smartcard PIN settings.
 */

public class SmartCardVpnPolicy extends SmartCardPolicy{

	/**
	 * Intent action to notify VPN Smartcard Authentication Enabled is modified.
	 *@hide
	 */
	public static final String ACTION_ENABLED_VPN_SMARTCARD_AUTHENTICATION = "edm.intent.action.smartcard.vpn.authentication";

	/**
	 * Intent extra value for smartcard authentication enabled receiver's return value is changed.
	 *@hide
	 */
	public static final String EXTRA_AUTHENTICATION_ENABLED = "edm.intent.extra.smartcard.authentication.enabled";

	/**
	 * The constructor has no access modifier, so instances come from getInstance.
	 */
	SmartCardVpnPolicy() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * Get SmartCardVpnPolicy instance. If context is passed by application,
	 * throws SecurityException when it's called by non-container or 2-GED.
	 * 
	 *@param context the Context in which the method is called, passed back to callbacks
	 */
	public static SmartCardVpnPolicy getInstance(Context context) {
		// When an application passes the context, this can throw SecurityException for callers
		// that are not in a container.
		throw new RuntimeException("Stub!");
	}
	
	/**
     * Check for if the smartcard PIN is enabled for VPN authentication for current user.
     * KNOX VPN smartcard PIN is disabled by default.
     *
     * <p>
     * Note: This API requires no permission.
     * 
     * @return true if smartcard PIN is enabled for VPN authentication for current user.
     */
    public boolean isAuthenticationEnabled() {
    	// This needs no permission. The VPN smartcard PIN is off by default.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * This API will require the permission to set the requirement for smartcard authentication 
     * for making the ssl connection. 
     * This is a blocking API and requires the following permission DMProfile#_EDM_PERMISSION_SET_VPN_SMARTCARD_POLICY 
     * @param profileName name of the VPN for which the smartcard is not required.
     * @param requiresCreds, set true for requiring credential for this vpn profile and vice versa.
     * @return returns true, if the requiresCreds param is set for the profileName.
     */
    public boolean requireCredentials(String profileName, boolean requiresCreds){
    	// This call blocks. The flag is kept per VPN profile name, and true here requires
    	// credentials for that profile. A true return confirms only that the flag was stored.
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * This API will check the status for requirement for credentials for making the vpn connection
     * @param profileName name of the VPN for which the smartcard is not required.
     * @return returns true, if credential are required for the profileName and vice versa.
     */
    public boolean isCredentialRequired(String profileName){
    	// Reads back the flag that requireCredentials stored for the same profileName.
    	throw new RuntimeException("Stub!");
    }	
}
