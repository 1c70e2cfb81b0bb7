/*
 * Stands in for calls to java.lang.System. Two container property keys are answered by the
 * container service, which is fetched through ReDexContext for container 1. Every other key goes
 * straight to System.getProperty. The two-argument overload sends those same two keys through the
 * one-argument version. Native library loads are redirected to a name carrying the
 * sec_container_1. prefix, which is added unless it is already there.
 */
package com.samsung.redex.proxy.lang;

import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.knox.container.IEnterpriseContainerService;

@ProxyClass("Ljava/lang/System;")
public class ReDexSystem {

    private static final String TAG = "ReDexSystem";
    private static final String EMAIL_PROPERTY = "samsung.knox.container.email";
    private static final String CONTAINER_TYPE_PROPERTY = "knox_container_type";

    @ProxyMethod
    public static String getProperty(String key) {
        String ret = null;
        // Keys match case-insensitively, and key must be non-null or equalsIgnoreCase throws.
        if (key.equalsIgnoreCase(EMAIL_PROPERTY)) {
            // The service is looked up on every call. Any exception from the binder call,
            // including one from a null binder, is caught and leaves ret null.
            IEnterpriseContainerService binder = (IEnterpriseContainerService) ReDexContext.getSystemService(ReDexApplication.getCurrentReDexApplication(), "container_service");
            try {
                ret = binder.getContainerEmailId(1);
            } catch (Exception e) {
                Log.i(TAG, "Cannot getContainerEmailId" + key);
            }
            Log.i(TAG, "new system property  is  " + ret);
        } else if (key.equalsIgnoreCase(CONTAINER_TYPE_PROPERTY)) {
            IEnterpriseContainerService binder = (IEnterpriseContainerService) ReDexContext.getSystemService(ReDexApplication.getCurrentReDexApplication(), "container_service");
            try {
                // The container type is turned into text with String.valueOf. If the call fails,
                // ret stays a real null rather than the string "null".
                ret = String.valueOf(binder.getContainerType(1));
            } catch (Exception e) {
                Log.i(TAG, "Cannot getContainerEmailId" + key);
            }
            Log.i(TAG, "Value 1 for property " + CONTAINER_TYPE_PROPERTY + ": " + ret);
        } else {
            ret = System.getProperty(key);
        }
        return ret;
    }

    /**
     * def applies only to keys other than the two container keys. For those two keys the result
     * comes from the one-argument overload and can be null.
     */
    public static String getProperty(String key, String def) {
        String ret = null;
        if (key.equalsIgnoreCase(EMAIL_PROPERTY)) {
            ret = getProperty(key);
            Log.i(TAG, "Value 2 for property " + EMAIL_PROPERTY + ": " + ret);
        } else if (key.equalsIgnoreCase(CONTAINER_TYPE_PROPERTY)) {
            ret = getProperty(key);
            Log.i(TAG, "Value 2 for property " + CONTAINER_TYPE_PROPERTY + ": " + ret);
        } else {
            ret = System.getProperty(key, def);
        }
        return ret;
    }
    
    @ProxyMethod
    public static void loadLibrary(String libname) {
        String tempLibName;

        if (libname != null){
            // Example: "foo" becomes "sec_container_1.foo", while "sec_container_1.foo" is kept as
            // is, so the prefix is never doubled.
            if (libname.startsWith("sec_container_1.")) 
                tempLibName = libname;
            else
                tempLibName = "sec_container_1." + libname;
            }
        else 
            tempLibName = libname;

        System.loadLibrary(tempLibName);
    }

}
