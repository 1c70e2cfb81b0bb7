package com.samsung.redex.proxy.content.res;

import android.content.res.Resources;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@ProxyClass("Landroid/content/res/Resources;")
public class ReDexResources {

    /**
     * The resource table keeps the package's own name, so a container package name is looked up
     * without its prefix.
     */
    @ProxyMethod
    public static int getIdentifier(Resources resources, String name, String defType, String defPackage) {
        return resources.getIdentifier(name, defType, ReDexContentUtil.removeContainerPrefix(defPackage));
    }
}
