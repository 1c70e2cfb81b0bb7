/*
 * Stands in for the platform keyguard manager inside the container. Instance methods forward lock
 * and secure-exit requests to the window manager service captured when the object is built. The
 * static proxy methods take the platform manager as self and ignore it; they answer from a service
 * fetched on each call. The window manager answers restricted input mode, and the enterprise
 * container service, asked about CONTAINER_ID, answers locked and secure state. Every remote
 * failure is swallowed or logged and reported as false or as no effect.
 */
package com.samsung.redex.proxy.app;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.IOnKeyguardExitResult;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.knox.container.IEnterpriseContainerService;

@ProxyClass("Landroid/app/KeyguardManager;")
public class KeyguardManager {
    private static final boolean DEBUG = true;
    private static final String ENTERPRISE_CONTAINER_POLICY_SERVICE =
            "com.sec.knox.container.EnterpriseContainerService";
    private static final String TAG = "ReDexKeyguardManager";
    /**
     * Refreshed on every inKeyguardRestrictedInputMode call and shared by all callers of that
     * static method.
     */
    private static IWindowManager staticWindowManagerInstance;
    /**
     * Callback passed to {@link KeyguardManager#exitKeyguardSecurely
     * KeyguardManager#exitKeyguardSecurely} to notify caller of result.
     */
    public interface OnKeyguardExitResult {
        void onKeyguardExitResult(boolean success);
    }

    /**
     * An inner, non-static class: each lock reads mWM from the KeyguardManager instance that
     * created it.
     */
    @ProxyClass("Landroid/app/KeyguardManager$KeyguardLock;")
    public class KeyguardLock {
        private String mTag;
        /**
         * A fresh token per lock lets the window manager tell locks apart. reenableKeyguard must
         * pass the same token that disableKeyguard used, so this field must not be reassigned.
         */
        private IBinder mToken = new Binder();

        KeyguardLock(String tag) {
            mTag = tag;
        }

        /**
         * Disable the keyguard from showing. If the keyguard is currently
         * showing, hide it. If it is showing later, it will not be shown.
         */
        public void disableKeyguard() {
            try {
                // A RemoteException is dropped, so a failed disable gives the caller no signal.
                mWM.disableKeyguard(mToken, mTag, android.os.UserHandle.myUserId());
            } catch (RemoteException ex) {
            }
        }

        /**
         * Reenable the keyguard. The keyguard will reappear if it was
         * previously hidden through {@link #disableKeyguard()}.
         */
        public void reenableKeyguard() {
            try {
                mWM.reenableKeyguard(mToken, android.os.UserHandle.myUserId());
            } catch (RemoteException ex) {
            }
        }
    }

    @Deprecated
    public void exitKeyguardSecurely(final OnKeyguardExitResult callback) {
        try {
            // Wraps the caller's callback in a binder stub so the window manager can report back;
            // if this call throws, the callback is never invoked.
            mWM.exitKeyguardSecurely(new IOnKeyguardExitResult.Stub() {
                public void onKeyguardExitResult(boolean success) throws RemoteException {
                    callback.onKeyguardExitResult(success);
                }
            });
        } catch (RemoteException e) {
            // Ignore
        }
    }

    @Deprecated
    public KeyguardLock newKeyguardLock(String tag) {
        // Creating a lock has no effect until disableKeyguard is called on it.
        return new KeyguardLock(tag);
    }

    /**
     * Static, so each constructor call overwrites the value for all instances; the static proxy
     * methods look the service up themselves instead of reading this field.
     */
    static IEnterpriseContainerService mEnterpriseContainerService = null;
    /**
     * The field initializer runs before the constructor body, so every instance has this set
     * before any method uses it.
     */
    private IWindowManager mWM = WindowManagerGlobal.getWindowManagerService();

    public KeyguardManager(Context context) {
        if (DEBUG)
            Log.d(TAG, "=========Constructor==========");

        mEnterpriseContainerService = (IEnterpriseContainerService) ReDexContext.getSystemService(
                context, Constants.ENTERPRISE_CONTAINER_SERVICE);
        // A missing service is only logged, and construction still succeeds.
        if (mEnterpriseContainerService == null) {
            Log.i(TAG, "Error in DevicePolicyManager.<init> Container Service is null.");
        }
        if (DEBUG) {
            Log.d(TAG, "Service name=" + IEnterpriseContainerService.class.getName());
        }
    }

    @ProxyMethod
    public static boolean inKeyguardRestrictedInputMode(android.app.KeyguardManager self) {
        staticWindowManagerInstance = WindowManagerGlobal.getWindowManagerService();
        boolean value = false;
        try {
            value = staticWindowManagerInstance.isKeyguardLocked();
            if (DEBUG)
                Log.d(TAG,
                        "The returned value from inKeyguardRestrictedInputMode method on enterpriseContainerService is "
                                + value);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with device policy service", e);
            // A failed query reports restricted input mode as off.
            value = false;
        }
        return value;
    }

    /**
     * @return Returns <code>true</code> if the keyguard is showing, otherwise
     *         <code>false</code>.
     */
    @ProxyMethod
    public static boolean isKeyguardLocked(android.app.KeyguardManager self) {
        boolean value = false;
        Context mContext = ReDexApplication.getCurrentContext();
        // Looked up on every call through the current application context, so this works even if
        // no KeyguardManager instance was ever built.
        IEnterpriseContainerService enterpriseContainerService = (IEnterpriseContainerService) ReDexContext.getSystemService(
                mContext, Constants.ENTERPRISE_CONTAINER_SERVICE);
        try {
            if (enterpriseContainerService != null) {
                // Asks about the container identified by Constants.CONTAINER_ID, which is 1.
                value = enterpriseContainerService.isKeyguardLocked(Constants.CONTAINER_ID);
                if (DEBUG)
                    Log.d(TAG,
                            "The returned value from isKeyguardLocked method on enterpriseContainerService is "
                                    + value);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with device policy service", e);
        }
        // Stays false when the service is absent or the call throws, so a caller cannot tell a
        // failure from an unlocked keyguard.
        return value;
    }

    /**
     * @return Returns <code>true</code> if the keyguard is secured, otherwise
     *         <code>false</code>.
     */
    @ProxyMethod
    public static boolean isKeyguardSecure(android.app.KeyguardManager self) {
        Context mContext = ReDexApplication.getCurrentContext();
        boolean value = false;
        IEnterpriseContainerService enterpriseContainerService = (IEnterpriseContainerService) ReDexContext.getSystemService(
                mContext, Constants.ENTERPRISE_CONTAINER_SERVICE);
        try {
            if (enterpriseContainerService != null) {
                // Same pattern as isKeyguardLocked: false is returned when the service is missing
                // or the remote call fails.
                value = enterpriseContainerService.isKeyguardSecure(Constants.CONTAINER_ID);
                if (DEBUG)
                    Log.d(TAG,
                            "The returned value from isKeyguardSecure method on enterpriseContainerService is "
                                    + value);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with device policy service", e);
        }
        return value;
    }
}
