/*
 * Replaces calls to SearchManager.getWebSearchActivity with a static method that takes the manager
 * as an argument and returns the platform's result after modifyComponent.
 */
package com.samsung.redex.proxy.app;

import android.app.SearchManager;
import android.content.ComponentName;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@ProxyClass("Landroid/app/SearchManager;")
public class ReDexSearchManager {

    @ProxyMethod
	public static ComponentName getWebSearchActivity(SearchManager thiz) {
        // The platform's component goes straight to modifyComponent, and whatever that returns is
        // passed to the caller.
        return ReDexContentUtil.modifyComponent(thiz.getWebSearchActivity());
    }
}
