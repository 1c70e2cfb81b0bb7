/*
 * Holds integer keys for password and device-restriction policy settings, plus three profile
 * selectors. Every value differs from every other one in the class.
 */
package com.telravio.directcontrol.utilities;

public final  class PolicyKeyConstants {

    /**
     * The three profile selectors use 1 to 3, below every setting key, which start at 11.
     */
    public static final int PASSWORD_POLICY_PROFILE = 1;
    public static final int DEVICE_RESTRICTION_POLICY_PROFILE= 2;
    public static final int ALL_POLICY_PROFILE = 3;   
    public static final int PASSWORDPOLICY_PASSWORD_EXPIRATION_TIMEOUT = 16;    
    public static final int PASSWORDPOLICYSET_ALLOW_SIMPLE = 18;
    /**
     * Values are not in name order: the password keys use 11 to 19 and 110 to 112, and the
     * restriction keys use 21 to 25.
     */
    public static final int PASSWORDPOLICYSET_IDENTIFIER = 110;
    public static final int PASSWORDPOLICYSET_VERSION = 111;
    public static final int PASSWORDPOLICYSET_REMOVAL_DISALLOWED = 112;
    public static final int PASSWORDPOLICYSET_DISPLAY_NAME = 19;
    public static final int RESTRICTIONPOLICYSET_ALLOW_CAMERA = 21;
    public static final int RESTRICTIONPOLICYSET_DISPLAY_NAME = 22;
    public static final int RESTRICTIONPOLICYSET_IDENTIFIER = 23;
    public static final int RESTRICTIONPOLICYSET_VERSION = 24;
    public static final int RESTRICTIONPOLICYSET_REMOVAL_DISALLOWED = 25;
    public static final int PASSWORDPOLICYSET_MINIMUM_LENGTH = 11;
    public static final int PASSWORDPOLICYSET_MAXIMUM_FAILED_PASSWORDS_FOR_WIPE = 12;
    public static final int PASSWORDPOLICYSET_MAXIMUM_TIME_TO_LOCK = 13;
    public static final int PASSWORDPOLICYSET_HISTORY_LENGTH = 17;
    public static final int PASSWORDPOLICYSET_QUALITY_ALPHANUMERIC = 14;
    public static final int PASSWORDPOLICYSET_MINIMUM_SYMBOL = 15;
	
	private PolicyKeyConstants(){
        // Throwing here means even a reflective call cannot create an instance.
        throw new AssertionError();
    }
}
