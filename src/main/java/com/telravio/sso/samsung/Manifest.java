/*
 * Exposes two permission name strings as constants, grouped under a nested permission class.
 */
package com.telravio.sso.samsung;

public final class Manifest {
    /**
     * The lowercase nested class name makes references read as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.telravio.directcontrol.permission.C2D_MESSAGE";
        public static final String RECEIVE_MDM_COMPLETED="com.telravio.directcontrol.permission.RECEIVE_MDM_COMPLETED";
    }
}
