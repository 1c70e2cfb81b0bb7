/*
 * Static replacements for four PackageManager calls, each taking the manager as its first
 * argument. Lookups by name call the platform with the rewritten name. getInstalledPackages goes
 * the other way, stripping the container prefix from every returned name.
 */
package com.samsung.redex.proxy.content.pm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

import java.util.List;

/**
 * Package names are rewritten by ReDexContentUtil.modifyPackage before the platform lookup.
 */
@ProxyClass("Landroid/content/pm/PackageManager;")
public class ReDexPackageManager {

    @ProxyMethod
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws NameNotFoundException {
        // NameNotFoundException comes from the platform lookup of the rewritten name and passes
        // through unchanged.
        return pm.getPackageInfo(ReDexContentUtil.modifyPackage(packageName), flags);
    }

    @ProxyMethod
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) throws NameNotFoundException {
        return pm.getApplicationInfo(ReDexContentUtil.modifyPackage(packageName), flags);
    }

    @ProxyMethod
    public static Intent getLaunchIntentForPackage(PackageManager pm, String packageName) {
        return pm.getLaunchIntentForPackage(ReDexContentUtil.modifyPackage(packageName));
    }

    @ProxyMethod
    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        // Sets packageName on the PackageInfo objects inside the platform's list, so the caller
        // gets that same list with the prefix removed from each name.
        List<PackageInfo> packages = pm.getInstalledPackages(flags);
        for (PackageInfo info : packages) {
            info.packageName = ReDexContentUtil.removeContainerPrefix(info.packageName);
        }
        return packages;
    }
}
