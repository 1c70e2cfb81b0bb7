package com.samsung.redex.proxy.app.admin;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.IDevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteCallback;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.enterprise.knox.EnterpriseContainerCallback;
import com.sec.knox.container.IEnterpriseContainerService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

@ProxyClass(type = "framework", value = "Landroid/app/admin/DevicePolicyManager;")
public class DevicePolicyManager {

    public static final String ACTION_ADD_DEVICE_ADMIN = "android.app.action.ADD_DEVICE_ADMIN";
    public static final String ACTION_SET_NEW_PASSWORD = "android.app.action.SET_NEW_PASSWORD";
    public static final String ACTION_START_ENCRYPTION = "android.app.action.START_ENCRYPTION";
    public static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
    public static final String ACTION_DEVICE_POLICY_MANAGER_PASSWORD_CHANGED = "android.app.action.DEVICE_POLICY_MANAGER_PASSWORD_CHANGED";

    public static final String EXTRA_DEVICE_ADMIN = "android.app.extra.DEVICE_ADMIN";
    public static final String EXTRA_ADD_EXPLANATION = "android.app.extra.ADD_EXPLANATION";

    /**
     * Constants to Identify DevicePolicyManager's password quality related Methods.
     */
    public static final int PASSWORD_QUALITY_UNSPECIFIED = 0;
    public static final int PASSWORD_QUALITY_BIOMETRIC_WEAK = 32768;
    public static final int PASSWORD_QUALITY_SOMETHING = 65536;
    public static final int PASSWORD_QUALITY_NUMERIC = 131072;
    public static final int PASSWORD_QUALITY_ALPHABETIC = 262144;
    public static final int PASSWORD_QUALITY_ALPHANUMERIC = 327680;
    public static final int PASSWORD_QUALITY_COMPLEX = 393216;
    public static final int PASSWORD_QUALITY_SIGNATURE = 36864;
    public static final int MINIMUM_ODE_PASSWORD_QUALITY = 327680;
    public static final int MINIMUM_ODE_PASSWORD_LENGTH = 6;

    // Constants used for Storage Encryption
    public static final int ENCRYPTION_STATUS_UNSUPPORTED = 0;
    public static final int ENCRYPTION_STATUS_INACTIVE = 1;
    public static final int ENCRYPTION_STATUS_ACTIVATING = 2;
    public static final int ENCRYPTION_STATUS_ACTIVE = 3;
    public static final int KEYGUARD_DISABLE_FEATURES_NONE = 0;
    public static final int KEYGUARD_DISABLE_FEATURES_ALL = Integer.MAX_VALUE;

    public static final int KEYGUARD_DISABLE_WIDGETS_ALL = 1;
    public static final int KEYGUARD_DISABLE_SECURE_CAMERA = 1 << 1;

    public static final int WIPE_EXTERNAL_STORAGE = 1;
    public static final int RESET_PASSWORD_REQUIRE_ENTRY = 1;

    private static final boolean DEBUG = true;
    static final String TAG = "ReDexDevicePolicyManager";

    private final IDevicePolicyManager mService;
    private final Context mContext;

    private int mContainerId = 1;

    static IEnterpriseContainerService mEnterpriseContainerService = null;

    /**
     * Constructor
     */
    public DevicePolicyManager(Context context, Handler handler) {
        logDebug("=========Constructor==========");
        mContext = context;
        mService = IDevicePolicyManager.Stub.asInterface(ServiceManager.getService(Context.DEVICE_POLICY_SERVICE));
    	
        mEnterpriseContainerService = 
				(IEnterpriseContainerService) ReDexContext.getSystemService(context, "container_service");
		/* Without the container service the default container id (1) is kept. */
    	if (mEnterpriseContainerService != null) {
    			setContainerId();
    	}
    	else {
    		logDebug("Error in DevicePolicyManager.<init> Container Service is null.");
    	}
		
    	logDebug("Service name=" + IEnterpriseContainerService.class.getName());
    }

    /**
     * Creates a DevicePolicyManager.
     *
     * @param context
     * @return a new instance, or null if the device policy service is not available
     */
    public static DevicePolicyManager create(Context context, Handler handler) {
        DevicePolicyManager dpm = new DevicePolicyManager(context, handler);
        if (dpm.mService == null) {
            return null;
        }
        return dpm;
    }

    /**
     * Fetches the active admin component from the enterprise policy service.
     */
    private ComponentName getAdminComponentName() {
    	return ((EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy")).getActiveAdminComponent();
    }

    /**
     * A private method method to filter Log messages related to DevicePolicyManager.
     *
     * @param message set appropriate log message.
     */
    private void logDebug(String message) {
        if (!DEBUG) {
            return;
        }
        if (message != null) {
            Log.d(TAG, message);
        }
    }

    /** 
	 * Set the container id for the given caller UID
	 * 
	 * This method is used to set the container id for the caller application methods.
	 */
	private void setContainerId() {
		/** Getting the process UID */
		int callerUid = Binder.getCallingUid();
		try {
			/**Verifying & fetching the container id for the getting UID */
			mContainerId = mEnterpriseContainerService.getContainerId(callerUid);
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
    
    /**
     * OEM defined protected method, To throw exception if, specified policy is not
     * defined for the specified admin component name and policy identifier.
     *
     * @param admin
     * @param policy id
     */
    private void throwIfNoUsesPolicySpecified(ComponentName admin, int policy) {
        if (admin == null) {
            admin = getAdminComponentName();
        }

        if (admin == null) {
            throw new SecurityException("No active admin owned by uid " + Binder.getCallingUid() + " for policy #" + policy);
        }

        if (!hasGrantedPolicy(admin, policy)) {
            DeviceAdminInfo info = getAdminInfo(admin);
            if (info == null) {
                throw new SecurityException("No active admin owned by uid " + Binder.getCallingUid() + " for policy #" + policy);
            }
            throw new SecurityException("Admin " + admin + " did not specify uses-policy for: "
                    + info.getTagForPolicy(policy));
        }
    }

    /**
     * Method is used to determine if the current user-provided password matches
     * the stored password.
     * @param admin
     * @param password
     * @return if the currently stored password is equal to the provided string
     */
    public boolean checkPassword(ComponentName admin, String password) {
        if (mEnterpriseContainerService != null) {
            try {
                return mEnterpriseContainerService.checkPassword(admin, password, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return false;
    }

    /**
     * Returns the active admins
     * @param none
     * @return A list of ComponentName instances of all the active admins
     */
    public List<ComponentName> getActiveAdmins() {
        if (mService != null) {
            try {
                return mService.getActiveAdmins(UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return null;
    }

    /**
     * Retrieve the device policy information for a specified admin component
     *
     * @param cn
     * @return the DeviceAdminInfo, or null if it cannot be retrieved or parsed
     */
    public DeviceAdminInfo getAdminInfo(ComponentName cn) {
    	ActivityInfo ai = null;
    	try {
            ai = mContext.getPackageManager().getReceiverInfo(cn,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.w(TAG, "Unable to retrieve device policy " + cn, nnfe);
            return null;
        }
    	
    	DeviceAdminInfo result = null;
        if (ai != null) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = ai;
            try {
                result = new DeviceAdminInfo(mContext, ri);
            } catch (XmlPullParserException e) {
                Log.w(TAG, "Unable to parse device policy " + cn, e);
                return null;
            } catch (IOException e) {
                Log.w(TAG, "Unable to parse device policy " + cn, e);
                return null;
            }
        } else {
            Log.w(TAG, "Admin Info not found " + cn);
        }
        return result;
    }

    /**
     * Returns true if allow app list to the 3rd party
     */
    public boolean getAllowAppListThirdParty(ComponentName admin) {
        return true;
    }

    /**
     * Returns the bluetooth mode for this {android.app.admin.DevicePolicyManager}
     * setting..
     *
     * @param admin
     * @return An integer value defining the mode allowed on the bluetooth
     */
    public int getAllowBluetoothMode(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowBluetoothMode() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowBluetoothMode(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 2;
    }

    /**
     * Retrieves whether the browser is allowed in this container.
     *
     * @param The ComponentName
     *            if of the calling admin
     * @return true if browser can be used; else false
     */
    public boolean getAllowBrowser(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                return mEnterpriseContainerService.getAllowBrowser(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the camera is allowed in this container.
     *
     * @param The ComponentName
     *            if of the calling admin
     * @return true if camera can be used; else false
     */

    public boolean getAllowCamera(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                return mEnterpriseContainerService.getAllowCamera(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the device is allowed for desktop sync
     *
     * @param The ComponentName
     *            if of the calling admin
     * @return true if desktop sync can be used; else false
     */
    public boolean getAllowDesktopSync(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowDesktopSync() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowDesktopSync(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the device is allowed for internet sharing
     *
     * @param The ComponentName
     *            if of the calling admin
     * @return true if internet sharing can be used; else false
     */

    public boolean getAllowInternetSharing(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowInternetSharing() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowInternetSharing(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether IrDA is allowed
     *
     * @param admin
     * @return true if IrDA can be used; else false
     */
    public boolean getAllowIrDA(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowIrDA() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowIrDA(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the device is allowed to have POP OR IMAP email
     *
     * @param admin
     * @return true if POP OR IMAP email can be enabled; else false
     */

    public boolean getAllowPOPIMAPEmail(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowPOPIMAPEmail() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowPOPIMAPEmail(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the device is allowed for storage card usage
     *
     * @param admin
     * @return true if storage card can be used; else false
     */
    public boolean getAllowStorageCard(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowStorageCard() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowStorageCard(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether the device is allowed for text messaging.
     *
     * @param admin
     * @return true if text messaging can be used; else false
     */

    public boolean getAllowTextMessaging(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowTextMessaging() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowTextMessaging(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Retrieves whether unsigned application can be installed.
     *
     * @param admin The ComponentName of the calling admin.
     */

    public boolean getAllowUnsignedApp(ComponentName admin) {
        return true;
    }

    /**
     * Returns true if allow unsigned installation package to the 3rd party
     *
     * @param admin
     * @return always true
     */
    public boolean getAllowUnsignedInstallationPkg(ComponentName admin) {
        return true;
    }

    /**
     * Retrieves whether the device is allowed to connect through WiFi
     *
     * @param admin
     * @return true if WiFi can be used; else false
     */

    public boolean getAllowWifi(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getAllowWifi() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getAllowWifi(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return true;
    }

    /**
     * Not supported; always returns an empty block list.
     *
     * @param admin
     */
    public String getBlockListInRom(ComponentName admin) {
        logDebug("MIGRATION2J : getBlockListInRom() NOT implemented in EnterpriseContainerService!");
        return "".intern();
    }

    /**
     * Determine if camera is currently disabled.
     *
     * @param admin The name of the admin component to check, or null to check
     *            whether any admins have disabled the camera
     * @see #setCameraDisabled(ComponentName, boolean)
     */
    public boolean getCameraDisabled(ComponentName admin) {
        return getCameraDisabled(admin, UserHandle.myUserId());
    }

    /**
     * Not supported inside the container; always returns false.
     *
     * @param admin
     * @param userId
     * @see #setCameraDisabled(ComponentName, boolean)
     */
    public boolean getCameraDisabled(ComponentName admin, int userId) {
        if (mEnterpriseContainerService != null) {
        }
        return false;
    }

    /**
     * Returns the failed password attempts in the current container.
     *
     * @param none
     * @return integer value of the failed password attempts in the current
     *         container
     */
    public int getCurrentFailedPasswordAttempts() {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getCurrentFailedPasswordAttempts() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getCurrentFailedPasswordAttempts(mContainerId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return -1;
    }

    /**
     * Returns the external SD Card Encryption Status
     * @return always ENCRYPTION_STATUS_ACTIVE
     */
    public int getExternalSdCardEncryptionStatus() {
        int true_microsd_encryption = ENCRYPTION_STATUS_ACTIVE;
        return true_microsd_encryption;
    }

    /**
     * Returns the global proxy admin.
     *
     * @param None
     * @return A ComponentName instance of the global proxy admin
     */
    public ComponentName getGlobalProxyAdmin() {
        if (mService != null) {
            try {
                return mService.getGlobalProxyAdmin(UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return null;
    }

    /**
     * Returns whether any keyguard features are disabled.
     *
     * @param admin is the component to check for.
     * @return a bitmask to disabled.
     */

    public int getKeyguardDisabledFeatures(ComponentName admin) {
        return getKeyguardDisabledFeatures(admin, UserHandle.myUserId());
    }

    /**
     * Not supported; always returns 0.
     *
     * @param admin is the component to check for.
     * @param userHandle unused.
     */
    public int getKeyguardDisabledFeatures(ComponentName admin, int userHandle) {
        logDebug("MIGRATION2J :  getKeyguardDisabledFeatures() NOT implemented in EnterpriseContainerService!!!");
        return 0;
    }

    /**
     * Retrieve the number of failed password attempts allowed before wipe.
     *
     * @param admin The name of the admin component to check.
     * @see #setMaximumFailedPasswordsForWipe(ComponentName, int)
     */
    public int getMaximumFailedPasswordsForWipe(ComponentName admin) {
        return getMaximumFailedPasswordsForWipe(admin, UserHandle.myUserId());
    }

    /**
     * Retrieve the number of times user can enter an incorrect password
     * before wipe data, as set for the current container.
     *
     * @param admin The name of the admin component to check.
     * @param userHandle unused; the container's value is returned.
     * @return The number of incorrect password attempts allowed before wiping.
     */
    public int getMaximumFailedPasswordsForWipe(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try {
                logDebug("MIGRATION2J :  Uncomment userHandle in getMaximumFailedPasswordsForWipe() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getMaximumFailedPasswordsForWipe(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Retrieve the maximum time between unlocks before the device forces the user to enter a password.
     * @return The maximum time before locking in milliseconds.
     * @see #setMaximumTimeToLock(ComponentName, long)
     */
    public long getMaximumTimeToLock(ComponentName admin) {
        return getMaximumTimeToLock(admin, UserHandle.myUserId());
    }

    /**
     * @param admin The name of the admin component to check.
     * @param userHandle unused; the container's value is returned.
     * @return The maximum time before locking in milliseconds.
     * @see #getMaximumTimeToLock(ComponentName).
     */
    public long getMaximumTimeToLock(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setMaximumTimeToLock() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getMaximumTimeToLock(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the minimum complex character value for the password
     *
     * @param admin
     * @return the minimum complex character value
     */

    public int getMinPasswordComplexChars(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try {
                return mEnterpriseContainerService.getMinPasswordComplexChars(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with policy service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the password from the device policy service
     *
     * @param admin
     * @return the password, or an empty string if it cannot be fetched
     */
    public String getPassword(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try {
                return mEnterpriseContainerService.getPassword(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return "";
    }

    /**
     * Returns the password expiration date
     *
     * @param admin
     * @return the time of password expiration
     */
    public long getPasswordExpiration(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordExpiration() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordExpiration(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Containerservice", e);
            }
        }
        return 0;
    }

    /**
     * Returns the timeout for the password expiration
     *
     * @param admin
     * @return the password expiration timeout
     */
    public long getPasswordExpirationTimeout(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordExpirationTimeout() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordExpirationTimeout(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the password expiration days
     *
     * @param admin
     * @return expiration time of the password in days.
     */

    public int getPasswordExpires(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                return mEnterpriseContainerService.getPasswordExpires(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * @param admin
     * @return number of password backups to be maintained
     */
    public int getPasswordHistory(ComponentName admin) {
        return getPasswordHistoryLength(admin);
    }

    /**
     * Returns the passwords maintained in history
     *
     * @param admin
     * @return how much password backups shall be maintained
     */
    public int getPasswordHistoryLength(ComponentName admin) {
        return getPasswordHistoryLength(admin, UserHandle.myUserId());
    }

    /**
     * Returns the number of password backups to maintained
     *
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return int value
     */
    public int getPasswordHistoryLength(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordHistoryLength() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordHistoryLength(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Containerservice", e);
            }
        }
        return 0;
    }

    /**
     * Returns the maximum password length for the given quality
     *
     * @param quality
     * @return the maximum password length, 16 if the container service is unavailable.
     */
    public int getPasswordMaximumLength(int quality) {
        if (mEnterpriseContainerService != null) {
            try{
                return mEnterpriseContainerService.getPasswordMaximumLength(mContainerId,quality);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Containerservice", e);
            }
        }
        return 16;
    }

    /**
     * Returns the minimum password length allowed in the current container.
     *
     * @param admin The name of the device admin component that will be
     *            used to determine the appropriate minimum length.
     * @return integer value of the minimum password length
     */

    public int getPasswordMinimumLength(ComponentName admin) {
        return getPasswordMinimumLength(admin, UserHandle.myUserId());
    }

    /**
     * Returns the minimum password length allowed in the current container.
     *
     * @param admin The name of the admin component that will be used to determine the
     *            appropriate minimum length.
     * @param userHandle unused; the container's value is returned.
     * @return integer value of the minimum password length.
     */
    public int getPasswordMinimumLength(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment correct getPasswordMinimumLength() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumLength(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the minimum required letters in the password for the given ComponentName
     *
     * @param admin
     * @return integer value of letters required
     */
    public int getPasswordMinimumLetters(ComponentName admin) {
        return getPasswordMinimumLetters(admin, UserHandle.myUserId());
    }

    /**
     * Returns the minimum number of letters for the password.
     *
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return the minimum number of letters that are required to be in the
     *         password
     */
    public int getPasswordMinimumLetters(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumLetters() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumLetters(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * @param admin
     * @return how much lower case characters are required in the password for given admin.
     */
    public int getPasswordMinimumLowerCase(ComponentName admin) {
        return getPasswordMinimumLowerCase(admin, UserHandle.myUserId());
    }

    /**
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return how much lower case characters are required in the password.
     */
    public int getPasswordMinimumLowerCase(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumLowerCase() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumLowerCase(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the minimum non-letter characters the user must use in his/her password.
     *
     * @param admin is the component of the admin who is making this method call.
     * @return the minimum non-letter values required in the password.
     */
    public int getPasswordMinimumNonLetter(ComponentName admin) {
        return getPasswordMinimumNonLetter(admin, UserHandle.myUserId());
    }

    /**
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return the minimum number of characters that must be non-letter in the
     *         password
     */
    public int getPasswordMinimumNonLetter(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumNonLetter() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumNonLetter(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     *@return how much numeric characters are required in the password for given admin.
     */
    public int getPasswordMinimumNumeric(ComponentName admin) {
        return getPasswordMinimumNumeric(admin, UserHandle.myUserId());
    }

    /**
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return how much numeric characters are required in the password.
     */
    public int getPasswordMinimumNumeric(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumNumeric() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumNumeric(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     *@return how much symbol characters are required in the password for given admin.
     */
    public int getPasswordMinimumSymbols(ComponentName admin) {
        return getPasswordMinimumSymbols(admin, UserHandle.myUserId());
    }

    /**
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return how much symbol characters are required in the password.
     */
    public int getPasswordMinimumSymbols(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumSymbols() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumSymbols(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Fetches the number of upper case characters required in the password for the given admin.
     *
     * @param admin
     * @return number of uppercase characters required to be in password
     * @see #getPasswordMinimumLowerCase.
     */
    public int getPasswordMinimumUpperCase(ComponentName admin) {
        return getPasswordMinimumUpperCase(admin, UserHandle.myUserId());
    }

    /**
     * Retrieve the minimum number of upper case letters required in the
     * password.
     *
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return The minimum number of upper case letters in the password.
     * @see #setPasswordMinimumUpperCase(ComponentName, int)
     */
    public int getPasswordMinimumUpperCase(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordMinimumUpperCase() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordMinimumUpperCase(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * @param admin
     * @return password quality for the current container.
     */
    public int getPasswordQuality(ComponentName admin) {
        return getPasswordQuality(admin, UserHandle.myUserId());
    }

    /**
     * Retrieve the current minimum password quality.
     *
     * @param admin
     * @param userHandle unused; the container's value is returned.
     * @return password quality value
     */
    public int getPasswordQuality(ComponentName admin, int userHandle) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in getPasswordQuality() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getPasswordQuality(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return 0;
    }

    /**
     * Returns the password recoverable mechanism.
     */
    public boolean getPasswordRecoverable(ComponentName admin) {
        return true;
    }

    /**
     * Requests the remove warning for the admin from the device policy service.
     *
     * @param admin
     * @param cb receives the warning.
     */
    public void getRemoveWarning(ComponentName admin, RemoteCallback cb) {
        if (mService != null) {
            try {
                mService.getRemoveWarning(admin, cb, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * @param admin
     * @return true if the storage card requires encryption.
     */
    public boolean getRequireStorageCardEncryption(ComponentName admin) {
        return true;
    }

    /**
     * Retrieve whether simple password is enabled for this admin.
     *
     * @param admin The name of the admin component to check.
     * @return true if simple password is enabled; else false
     * @see #setSimplePasswordEnabled(ComponentName, boolean)
     */
    public boolean getSimplePasswordEnabled(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in getSimplePasswordEnabled() for EnterpriseContainerService!");
                return mEnterpriseContainerService.getSimplePasswordEnabled(mContainerId,admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return false;
    }

    /**
     * @param admin
     * @return true if the storage encryption is turned on.
     */
    public boolean getStorageEncryption(ComponentName admin) {
        return true;
    }

    /**
     * @return Returns the storage encryption status
     */
    public int getStorageEncryptionStatus() {
        return ENCRYPTION_STATUS_ACTIVE;
    }

    /**
     * @return Returns the storage encryption status
     */
    public int getStorageEncryptionStatus(int usr) {
        return ENCRYPTION_STATUS_ACTIVE;
    }

    /**
     * Policies are always reported as granted inside the container.
     *
     * @param admin for this Container.
     * @param policyid
     * @return always true
     */
    public boolean hasGrantedPolicy(ComponentName admin, int policyid) {
        return true;
    }

    /**
     * @return true if the active password value is sufficient; else false.
     */
    public boolean isActivePasswordSufficient() {
        if (mEnterpriseContainerService != null) {
            try {
                logDebug("MIGRATION2J :  Uncomment userHandle in isActivePasswordSufficient() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(null, 0);
                return mEnterpriseContainerService.isActivePasswordSufficient(mContainerId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Containerservice", e);
            }
        }
        return false;
    }

    /**
     * @param admin
     * @return true if the application is active; else false
     */
    public boolean isAdminActive(ComponentName admin) {
        if (mService != null) {
            try {
                return mService.isAdminActive(admin, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return true;
    }

    /**
     * Makes application to be locked immediately. Note that the user might need
     * to enter PIN/ Password / fingerprint for next access.
     */
    public void lockNow() {
        logDebug("lockNow");
        if (mEnterpriseContainerService != null) {
            try {
                throwIfNoUsesPolicySpecified(null, DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
                mEnterpriseContainerService.changeActiveContainerPasswordStatus(mContainerId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Notifies the device policy service of admin changes.
     */
    public void notifyChanges(ComponentName admin, boolean remove) {
        if (mEnterpriseContainerService != null) {
            try {
                mEnterpriseContainerService.notifyChanges(admin, remove, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * @param packageName
     * @return true if the package specified has admin component; else false.
     */
    public boolean packageHasActiveAdmins(String packageName) {
        if (mService != null) {
            try {
                return mService.packageHasActiveAdmins(packageName, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return false;
    }

    /**
     * Requests a reboot through the device policy service.
     */
    public void reboot(String reason) {
        if (mService != null) {
            try {
                mService.reboot(getAdminComponentName());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Not Supported
     */
    public void recoverPassword() {
        logDebug(
                "recoverPassword, This policy is not supported inside the container and default value will be returned");
    }

    /**
     * Removes the admin component.
     *
     * @param admin
     * @return void
     */
    public void removeActiveAdmin(ComponentName admin) {
        if (mService != null) {
            try {
                mService.removeActiveAdmin(admin, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Called when admin reports on incorrect password attempt.
     *
     * @return void
     */
    public void reportFailedPasswordAttempt() {
        reportFailedPasswordAttempt(UserHandle.myUserId());
    }

    /**
     * Reports that a password attempt for a given user failed.
     *
     * @param userHandle specifies for whom the attempt failed.
     */
    public void reportFailedPasswordAttempt(int userHandle) {
        if (mService != null) {
            try {
                mService.reportFailedPasswordAttempt(userHandle, false);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Called when admin reports on correct password attempt.
     *
     * @return void
     */
    public void reportSuccessfulPasswordAttempt() {
        reportSuccessfulPasswordAttempt(UserHandle.myUserId());
    }

    /**
     * Reports that a password attempt for given user succeeded.
     *
     * @param userHandle specifies for whom the attempt succeeded.
     */
    public void reportSuccessfulPasswordAttempt(int userHandle) {
        if (mService != null) {
            try {
                mService.reportSuccessfulPasswordAttempt(userHandle);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Sets a new password for the current container.
     *
     * @param passwordOrNull: for this container.
     * @param flags implementing additional password constraints.
     * @return true if the password was applied successfully
     */
    public boolean resetPassword(String passwordOrNull, int flags) {
        if (mEnterpriseContainerService != null) {
            try {
                logDebug("MIGRATION2J :  Uncomment userHandle in resetPassword() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(null, 2);
                return mEnterpriseContainerService.resetPassword(mContainerId,passwordOrNull,flags);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
        return false;
    }

    /**
     * Checks the FIPS password for the current user; the result is discarded.
     */
    public void satisfyFIPSPassword() {
        satisfyFIPSPassword(UserHandle.myUserId());
    }

    /**
     * Checks the FIPS password through the device policy service.
     */
    public boolean satisfyFIPSPassword(int userId) {
        if (mEnterpriseContainerService != null) {
            try {
                return mEnterpriseContainerService.satisfyFIPSPassword(userId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
        return false;
    }

    /**
     * @param admin
     * @param refreshing
     * @return void
     */
    public void setActiveAdmin(ComponentName admin, boolean refreshing) {
        if (mService != null) {
            try {
                mService.setActiveAdmin(admin, refreshing, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * @param quality
     * @param length
     * @param letters
     * @param upperCase
     * @param lowerCase
     * @param numbers
     * @param symbols
     * @param nonLetter char
     * @return void
     */
    public void setActivePasswordState(int quality, int length,
            int letters, int upperCase, int lowerCase,
            int numbers, int symbols, int nonLetter) {
        setActivePasswordState(quality, length, letters, upperCase, lowerCase,
                numbers, symbols, nonLetter, UserHandle.myUserId());
    }

    /**
     * Not supported; does nothing.
     *
     * @param quality
     * @param length
     * @param letters
     * @param upperCase
     * @param lowerCase
     * @param numbers
     * @param symbols
     * @param nonLetter
     * @param userHandle
     * @return void
     */

    public void setActivePasswordState(int quality, int length,
            int letters, int upperCase, int lowerCase, int numbers, int symbols,
            int nonLetter, int userHandle) {
    }

    /**
     * Set appropriate admin permission for the current user.
     *
     * @param admin
     * @return void
     *
     */
    public void setAdminPermissions(ComponentName admin) {
        if (mEnterpriseContainerService != null) {
            try {
                mEnterpriseContainerService.setAdminPermissions(admin, UserHandle
                        .myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Assign appropriate permissions to Device Policy Manager Admin permissions
     *
     * @param admin
     * @return void
     */

    public void setAdminPermissions(ComponentName admin, int userId) {
        if (mEnterpriseContainerService != null) {
            try {
                mEnterpriseContainerService.setAdminPermissions(admin, userId);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Not supported
     */
    public void setAllowAppListThirdParty(ComponentName aName, String aValue) {
        logDebug("MIGRATION2J : setAllowAppListThirdParty() NOT implemented in EnterpriseContainerService!");
    }

    /**
     * Method to specify the bluetooth mode within the current container.
     *
     * @param mode for the bluetooth settings to be updated.
     * @return void
     */
    public void setAllowBluetoothMode(ComponentName admin, int mode) {
        logDebug("setAllowBluetoothMode,  value : " + mode);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowBluetoothMode() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 17);
                mEnterpriseContainerService.setAllowBluetoothMode(mContainerId,admin,mode);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Enables the container to use browser.
     *
     * @param The ComponentName
     *            if of the calling admin.
     */
    public void setAllowBrowser(ComponentName admin, boolean allow) {
        logDebug("setAllowBrowser,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowBrowser() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 15);
                mEnterpriseContainerService.setAllowBrowser(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * OEM method To allow or disallow the camera in the current container.
     *
     * @param admin The ComponentName of the calling admin.
     * @param allow
     */
    public void setAllowCamera(ComponentName admin, boolean allow) {
        logDebug("setAllowCamera,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowCamera() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 8);
                mEnterpriseContainerService.setAllowCamera(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Enables the container to sync
     *
     * @param The ComponentName
     *            if of the calling admin.
     */
    public void setAllowDesktopSync(ComponentName admin, boolean allow) {
        logDebug("setAllowDesktopSync,  value : "
                + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowDesktopSync() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 18);
                mEnterpriseContainerService.setAllowDesktopSync(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Enables internet sharing for the container.
     *
     * @param The component name.
     * @param allow The internet sharing flag.
     */

    public void setAllowInternetSharing(ComponentName admin, boolean allow) {
        logDebug("setAllowInternetSharing,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowInternetSharing() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 16);
                mEnterpriseContainerService.setAllowInternetSharing(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Enables irDA within the container.
     *
     * @param The component name.
     * @param allow The irda flag.
     */
    public void setAllowIrDA(ComponentName admin, boolean allow) {
        logDebug("setAllowIrDA,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowIrDA() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 19);
                mEnterpriseContainerService.setAllowIrDA(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Sets whether the device is allowed to have POP OR IMAP email
     *
     * @param admin The component name.
     * @param allow The POPIMap flag.
     */

    public void setAllowPOPIMAPEmail(ComponentName admin, boolean allow) {
        logDebug("setAllowPOPIMAPEmail,  value : "
                + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowPOPIMAPEmail() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 14);
                mEnterpriseContainerService.setAllowPOPIMAPEmail(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * OEM method to define whether storage card will be allowed inside the
     * current container.
     *
     * @param admin The ComponentName of the calling admin.
     * @param allow
     */
    public void setAllowStorageCard(ComponentName admin, boolean allow) {
        logDebug("setAllowStorageCard,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowStorageCard() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 11);
                mEnterpriseContainerService.setAllowStorageCard(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Enables text messaging for the container.
     *
     * @param admin The component name.
     * @param allow The text messaging flag.
     */

    public void setAllowTextMessaging(ComponentName admin, boolean allow) {
        logDebug("setAllowTextMessaging,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowTextMessaging() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 13);
                mEnterpriseContainerService.setAllowTextMessaging(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Not supported.
     *
     * @param admin The ComponentName of the calling admin.
     * @param allow
     */
    public void setAllowUnsignedApp(ComponentName admin, boolean allow) {
        logDebug("MIGRATION2J : setAllowUnsignedApp() NOT implemented in EnterpriseContainerService!");
    }

    /**
     * Not supported.
     *
     * @param admin
     * @param allow
     * @return void
     */
    public void setAllowUnsignedInstallationPkg(ComponentName admin, boolean allow) {
        logDebug("MIGRATION2J : setAllowUnsignedInstallationPkg() NOT implemented in EnterpriseContainerService!");
    }

    /**
     * Enables Wi-Fi
     */

    public void setAllowWifi(ComponentName admin, boolean allow) {
        logDebug("setAllowWifi,  value : " + allow);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setAllowWifi() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 12);
                mEnterpriseContainerService.setAllowWifi(mContainerId,admin,allow);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Not supported.
     *
     * @param admin
     * @param appList
     */
    public void setBlockListInRom(ComponentName admin, String appList) {
        logDebug("MIGRATION2J : setBlockListInRom() NOT implemented in EnterpriseContainerService!");
    }

    /**
     * @param admin
     * @param disabled
     */
    public void setCameraDisabled(ComponentName admin, boolean disabled) {
        logDebug("setCameraDisabled,  disabled : " + disabled);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setCameraDisabled() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 8);
                mEnterpriseContainerService.setAllowCamera(mContainerId,admin,!disabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }

    }

    /**
     * Sets the global proxy through the device policy service.
     *
     * @param admin
     * @param proxySpec
     * @param exclusionList
     * @return the proxy admin component name
     */
    public ComponentName setGlobalProxy(ComponentName admin, Proxy proxySpec,
            List<String> exclusionList) {
        if (proxySpec == null) {
            throw new NullPointerException();
        }

        IDevicePolicyManager service = mService;

        try {
            String proxySpecString = null;
            String exclusionListString = null;
            ComponentName retval = null;
            if (service != null) {
                if (proxySpec.equals(Proxy.NO_PROXY)) {
                } else {
                    if (!proxySpec.type().equals(Proxy.Type.HTTP)) {
                        throw new IllegalArgumentException();
                    }
                    InetSocketAddress sa = (InetSocketAddress) proxySpec
                            .address();
                    String hostName = sa.getHostName();
                    int port = sa.getPort();
                    StringBuilder hostBuilder = new StringBuilder();
                    hostBuilder.append(hostName).append(":")
                            .append(Integer.toString(port));
                    proxySpecString = hostBuilder.toString();
                    if (exclusionList == null) {
                        exclusionListString = "";
                    } else {
                        StringBuilder listBuilder = new StringBuilder();
                        boolean firstDomain = true;
                        for (String exclDomain : exclusionList) {
                            if (!firstDomain) {
                                listBuilder = listBuilder.append(",");
                            } else {
                                firstDomain = false;
                            }
                            listBuilder = listBuilder.append(exclDomain
                                    .trim());
                        }
                        exclusionListString = listBuilder.toString();
                    }
                    if (com.android.net.module.util.ProxyUtils.validate(hostName, Integer
                            .toString(port), exclusionListString) != 0) throw new IllegalArgumentException();
                }
                retval = mService.setGlobalProxy(admin,
                        proxySpecString, exclusionListString);
                return retval;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with device policy service", e);
        }
        return null;
    }

    /**
     * Not supported.
     *
     * @param admin
     * @param which is a bitmask of which features to disabled.
     */
    public void setKeyguardDisabledFeatures(ComponentName admin, int which) {
        logDebug("MIGRATION2J :  setKeyguardDisabledFeatures() NOT implemented in EnterpriseContainerService!!!");
    }

     // Container policy method definitions

    /**
     * Sets the number of failed password attempts allowed before wipe.
     *
     * @param num
     * @return void
     */
    public void setMaximumFailedPasswordsForWipe(ComponentName admin, int num) {
        logDebug("setMaximumFailedPasswordsForWipe, num: " + num);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setMaximumFailedPasswordsForWipe() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, DeviceAdminInfo.USES_POLICY_WATCH_LOGIN);
                throwIfNoUsesPolicySpecified(admin, DeviceAdminInfo.USES_POLICY_WIPE_DATA);
                mEnterpriseContainerService.setMaximumFailedPasswordsForWipe(mContainerId,admin,num);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }

    }

    /**
     * Sets the maximum time before the container is locked.
     *
     * @param admin The name of the admin component to check.
     * @param timeMs The maximum time in milliseconds
     */
    public void setMaximumTimeToLock(ComponentName admin, long timeMs) {
        logDebug("setMaximumTimeToLock, time: " + timeMs);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setMaximumTimeToLock() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin,DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
                mEnterpriseContainerService.setMaximumTimeToLock(mContainerId,admin,timeMs);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@return void
     * @param admin
     * @param size
     */
    public void setMinPasswordComplexChars(ComponentName admin, int size) {
        logDebug("setMinPasswordComplexChars, size: " + size);
        if (mEnterpriseContainerService != null) {
            try {
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setMinPasswordComplexChars(mContainerId,admin,size);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with policy service", e);
            }
        }
    }

    /**
     * Sets the password timeout period.
     *
     * @param admin The name of the admin component to check.
     * @param timeout The password timeout period in milliseconds.
     */
    public void setPasswordExpirationTimeout(ComponentName admin, long timeout) {
        logDebug("setPasswordExpirationTimeout,  timeout : " + timeout);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordExpirationTimeout() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 6);
                mEnterpriseContainerService.setPasswordExpirationTimeout(mContainerId,admin,timeout);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@return void
     */
    public void setPasswordExpires(ComponentName admin, int value) {
        logDebug("setPasswordExpires,  value : " + value);
        if (mEnterpriseContainerService != null) {
            try{
                throwIfNoUsesPolicySpecified(admin, 6);
                mEnterpriseContainerService.setPasswordExpires(mContainerId,admin,value);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Sets the number of passwords to be stored in a history.
     *
     * @param admin
     * @param length
     */
    public void setPasswordHistory(ComponentName admin, int length) {
        setPasswordHistoryLength(admin, length);
    }

    /**
     * Sets the length of the password history.
     *
     * @param admin
     * @param length for which password to be stored in history.
     */
    public void setPasswordHistoryLength(ComponentName admin, int length) {
        logDebug("setPasswordHistoryLength,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordHistoryLength() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordHistoryLength(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Sets the length allowed for the password
     *
     * @param admin
     * @param length
     */
    public void setPasswordMinimumLength(ComponentName admin, int length) {
        logDebug("setPasswordMinimumLength,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumLength() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumLength(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@param length
     * @return void
     */
    public void setPasswordMinimumLetters(ComponentName admin, int length) {
        logDebug("setPasswordMinimumLetters,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumLetters() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumLetters(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@param length
     * @return void
     */
    public void setPasswordMinimumLowerCase(ComponentName admin, int length) {
        logDebug("setPasswordMinimumLowerCase,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumLowerCase() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumLowerCase(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Sets the minimum number of non-letter characters in the password for the container
     *
     * @param admin
     * @param length The minimum number of non-letter characters in the password
     * @return void
     */
    public void setPasswordMinimumNonLetter(ComponentName admin,int length) {
        Log.i(TAG, "setPasswordMinimumNonLetter,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumNonLetter() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumNonLetter(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@param length
     */
    public void setPasswordMinimumNumeric(ComponentName admin, int length) {
        logDebug("setPasswordMinimumNumeric,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumNumeric() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumNumeric(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@param length
     */
    public void setPasswordMinimumSymbols(ComponentName admin, int length) {
        logDebug("setPasswordMinimumSymbols,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumSymbols() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumSymbols(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     *@param length
     * @return void
     */
    public void setPasswordMinimumUpperCase(ComponentName admin, int length) {
        logDebug("setPasswordMinimumUpperCase,  length : " + length);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordMinimumUpperCase() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordMinimumUpperCase(mContainerId,admin,length);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * @param quality
     */
    public void setPasswordQuality(ComponentName admin,int quality) {
        logDebug("setPasswordQuality,  quality : " + quality);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J :  Uncomment userHandle in setPasswordQuality() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setPasswordQuality(mContainerId,admin,quality);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * Not Supported
     */
    public void setPasswordRecoverable(ComponentName admin, boolean b) {
        logDebug(
                "setPasswordRecoverable, This policy is not supported inside the container and default value will be returned");
    }

    /**
     * Not Supported
     */
    public void setRecoveryPasswordState(ComponentName admin, boolean b) {
        logDebug(
                "setRecoveryPasswordState, This policy is not supported inside the container and default value will be returned");
    }

    /**
     * Not Supported
     */
    public void setRequireStorageCardEncryption(ComponentName admin,
            boolean requireEncryption) {
    }

    /**
     * Sets whether simple password should be enabled or not.
     *
     * @param admin
     * @param aBool If aBool is true then simple password will be enabled else simple password will be disabled
     * @return void
     *
     */
    public void setSimplePasswordEnabled(ComponentName admin, boolean aBool) {
        logDebug("setSimplePasswordEnabled,  value : " + aBool);
        if (mEnterpriseContainerService != null) {
            try{
                logDebug("MIGRATION2J : Uncomment userHandle in setSimplePasswordEnabled() for EnterpriseContainerService!");
                throwIfNoUsesPolicySpecified(admin, 0);
                mEnterpriseContainerService.setSimplePasswordEnabled(mContainerId,admin,aBool);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container Service", e);
            }
        }
    }

    /**
     * @param admin
     * @param encrypt
     * @return always ENCRYPTION_STATUS_ACTIVE.
     */
    public int setStorageEncryption(ComponentName admin, boolean encrypt) {
        return ENCRYPTION_STATUS_ACTIVE;
    }

    /**
     * Wipes data by removing the current container.
     */
    public void wipeData(int flags) {
        logDebug("wipeData" + flags);
        if (mEnterpriseContainerService != null) {
            try {
                throwIfNoUsesPolicySpecified(null, DeviceAdminInfo.USES_POLICY_WIPE_DATA);
                mEnterpriseContainerService.removeContainer(mContainerId, new ContainerRemoteCallback());                
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with Enterprise Container service", e);
            }
    	}
    }

    
    /**
     * Container Service's call back class
     */
	public class ContainerRemoteCallback extends EnterpriseContainerCallback {

		@Override
		public void updateStatus(int statusCode, int errorCode) {
			Log.d(TAG, "updateStatus " + statusCode + ":" + errorCode);
		}


		@Override
		public void updateStatus(int statusCode, Bundle data) {
			Log.d(TAG, "updateStatus " + statusCode);
		}
	}
}
