/*
 * Wraps Bundle.get and rewrites one key before the lookup; null and other keys pass through
 * unchanged.
 */
package com.samsung.redex.proxy.os;

import android.os.Bundle;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Landroid/os/Bundle;")
public class ReDexBundle {

    @ProxyMethod
    public static Object get(Bundle bundle, String key){
		if (key != null) {
		    // Case-insensitive match, so "android.content.contactdirectory" becomes
		    // "sec_container_1.android.content.contactdirectory".
		    if (!key.startsWith("sec_container_1.") && key.equalsIgnoreCase("android.content.ContactDirectory")) {
		        key = "sec_container_1." + key;
		    }
		}
        Object object = bundle.get(key);
		
		return object;
    }
}
