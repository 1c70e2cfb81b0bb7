package com.samsung.redex.proxy.dirEncryption;

import android.dirEncryption.DirEncryptionManager;
import android.dirEncryption.SDCardEncryptionPolicies;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

/**
 * Each method answers with a fixed result. The passed manager and the arguments are never read.
 */
@ProxyClass("Landroid/dirEncryption/DirEncryptionManager;")
public class ReDexDirEncryptionManager {
	@ProxyMethod
	static public int setStorageCardEncryptionPolicy(
			DirEncryptionManager thiz, int action, int resourceType, int invalidate) {
		return 10;
	}

	@ProxyMethod
	static public SDCardEncryptionPolicies getSDCardEncryptionPrefs(DirEncryptionManager thiz) {
		// Only mEnc is set. The other fields keep whatever the constructor gives them.
		SDCardEncryptionPolicies policies = new SDCardEncryptionPolicies();
		policies.mEnc = 10;
		return policies;
	}

	@ProxyMethod
	static public boolean isStorageCardEncryptionPoliciesApplied(DirEncryptionManager thiz) {
		return true;
	}

}
