package com.sec.enterprise.knox.seandroid;

import android.content.Context;

/**
 * @hide
 */
public class SEAndroidPolicy {

    /**
     * The constructor has no access modifier, so instances come from getInstance.
     */
    SEAndroidPolicy() { throw new RuntimeException("Stub!"); }

    /**
     * This method will return the instance of SEAndroidPolicy class
     *
     * @param context
     *            The Context in which the method is called, passed back to callbacks
     *
     * @return SEAndroidPolicy instance
     *
     * @hide
     */
    public static SEAndroidPolicy getInstance(Context context) {
        // The context is passed back to callbacks, so it should outlive the returned instance.
        throw new RuntimeException("Stub!");
    }

     /**
     * This method will set the SELinux policy in the kernel.
     *
     *  Requires  --_EDM_PERMISSION_SETUP_SEANDROID_--
     *
     * @param sePolicy
     * 		  buffer pointing to the policy
     *
     * @return true if the policy was set successfully.
     *
     * @hide
     */
    public boolean setSELinuxPolicy(byte[] sePolicy){
        // The whole policy goes in as one byte buffer. A false return means the policy was not
        // set.
        throw new RuntimeException("Stub!");
    }

     /**
     * This method will set the file contexts in the kernel.
     *
     *  Requires  --_EDM_PERMISSION_SETUP_SEANDROID_--
     *
     * @param inputFileContexts
     * 		  buffer pointing to the file context
     *
     * @return true if the file contexts was set successfully.
     *
     * @hide
     */
    public boolean setFileContexts(byte[] inputFileContexts){
        // The file contexts go in as one byte buffer, and success is reported only through the
        // boolean.
        throw new RuntimeException("Stub!");
    }

     /**
     * This method will set the property contexts in the kernel
     *
     *  Requires  --_EDM_PERMISSION_SETUP_SEANDROID_--
     *
     * @param inputPropertyContexts
     * 		  buffer pointing to the property contexts
     *
     * @return true if the property contexts was set successfully.
     *
     * @hide
     */
    public boolean setPropertyContexts(byte[] inputPropertyContexts){
        // The property contexts go in as one byte buffer, and success is reported only through the
        // boolean.
        throw new RuntimeException("Stub!");
    }
     /**
     * This method will add the application context in the existing policy
     *
     *  Requires  --_EDM_PERMISSION_SETUP_SEANDROID_--
     *
     * @param seAppContexts Pointer for application One time Setting
     *
     * @return true if seappcontexts setting worked.
     *
     * @hide
     */
    public boolean setSEAppContexts(byte[] seAppContexts){
        // Unlike the three setters above, this adds to the existing policy rather than setting it.
        throw new RuntimeException("Stub!");
    }

     /**
      * This method will check whether the selinux_reload_policy property is set
      * @return true if the property is set
      * false - if property is not set
      *
      */
     public boolean isReloadSEPropertySet(){
          // This reports only whether the selinux_reload_policy property is set. Unlike the
          // setters, its contract lists no permission.
          throw new RuntimeException("Stub!");
     }

}
