/*
 * Ignores any tab type whose enum name contains TAB_TAG_LOCATION, so the current tab stays as it
 * was; all other types are forwarded.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.model;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Lcom/sec/samsung/gallery/model/StatusProxy;")
public class ReDexStatusProxy {
	@ProxyMethod
	public static void setCurrentTabTagType(com.sec.samsung.gallery.model.StatusProxy statusProxy, com.sec.samsung.gallery.core.TabTagType tabTagType) {
		if(!tabTagType.name().contains("TAB_TAG_LOCATION"))
			statusProxy.setCurrentTabTagType(tabTagType);
	}
}
