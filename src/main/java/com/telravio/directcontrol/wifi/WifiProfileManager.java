/*
 * Installs and removes Wi-Fi network profiles that arrive as property-list dictionaries, and keeps
 * the platform's configured networks in step with a local "wifi" database table. Callers first
 * queue work in shared static state through the store methods: profiles to install,
 * client-certificate payloads and SSIDs to remove. They then call handleWifiProfileConfig, which
 * turns the radio on if needed, removes the queued SSIDs, attaches saved certificate paths to
 * matching profiles, configures each profile, clears the queues and restores the radio state.
 * Plain profiles go through wifiSaveConfig. Enterprise profiles go through wifiSaveEAPConfig,
 * which fills WifiConfiguration's enterprise fields by reflection, or through WifiManagerSAFE when
 * the EAP type has bit 0x4 set. Each configured profile ends up as a row carrying an error flag,
 * which reconfigeFailureWifiProfiles and updateWifiConfigWithPassWrd later read or update.
 */
package com.telravio.directcontrol.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telravio.directcontrol.ProfileInfo;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.FileUltility;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.wifi.samsung.AbstractWifiManager;
import com.telravio.directcontrol.wifi.samsung.WifiManagerSAFE;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class WifiProfileManager {
	private static final String TAG = "WifiProfileManager";
	/**
	 * Profiles queued by storeWifiProfForInstallation. Insertion order is kept, so
	 * handleWifiProfileConfig configures them in the order they were stored; the map is emptied
	 * after each pass.
	 */
	private static LinkedHashMap<ProfileInfo, NSDictionary> mWifiProfileDetailsMap = new LinkedHashMap<ProfileInfo, NSDictionary>();
	/**
	 * Certificate payloads queued by storeWifiClientCert. handleWifiCertificate pairs them with
	 * profiles by UUID and empties the map on every call, whether or not a profile matched.
	 */
	private static LinkedHashMap<ProfileInfo, NSDictionary> mWifiClientCertMap = new LinkedHashMap<ProfileInfo, NSDictionary>();
	/**
	 * SSIDs queued for removal. Duplicates are allowed; a repeated name finds no database row the
	 * second time and is skipped.
	 */
	private static List<String> mWifiSSIDLst = new ArrayList<String>();
	
	/**
	 * Compared with exact, case-sensitive equals against the profile's security type, so "wpa" is
	 * not accepted; checkSecurityType accepts only these five strings.
	 */
	public static final String NONE_SECURITY_TYPE = "None";
    public static final String WEP_SECURITY_TYPE = "WEP";
    public static final String WPA_SECURITY_TYPE = "WPA";
    public static final String WEP_ENTERPRISE_SECURITY_TYPE = "WEPEnterprise";
    public static final String WPA_ENTERPRISE_SECURITY_TYPE = "WPAEnterprise";
    
    /**
     * Public field names of WifiConfiguration looked up by reflection; a name that is not found
     * leaves its Field variable null.
     */
    private static final String INT_PASSWORD = "password";
    private static final String INT_IDENTITY = "identity";
    private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
    private static final String INT_PHASE2 = "phase2";
    private static final String INT_EAP = "eap";
    /**
     * Binary name of a nested class of WifiConfiguration, matched against Class.getName of each
     * class from getClasses(); its setValue method is what writes each enterprise field value.
     */
    private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
    private static final String INT_CLIENT_CERT = "client_cert";
    private static final String INT_CA_CERT = "ca_cert";
    private static final String INT_PRIVATE_KEY = "private_key";
    
    /**
     * Private constructor: every member is static and the class is never instantiated.
     */
    private WifiProfileManager() {
    }
    
    /**
    * Adds the network, optionally enables it, and saves the configuration.
    *
    * @return network id, or -1 on failure
    */
   private static int addWifiNetwork(WifiConfiguration wifiConfig, WifiManager wifiManager, boolean remember) {
       // addNetwork returns -1 on failure; in that case nothing is enabled or saved and -1 is
       // passed back to the caller.
       int id = wifiManager.addNetwork(wifiConfig);
       if (id == -1) {
           LogUtil.warning(TAG, "Failed adding wifi network ");
       } else {
           LogUtil.debug(TAG, "add Network returned " + id );
           if (remember) {
	           // The second argument false enables only this network without disabling the others.
	           boolean es = wifiManager.enableNetwork(id, false);
	           LogUtil.debug(TAG, "enableNetwork returned " + es );
           }
           // The save runs whether or not remember is set. Its result is only logged, so a failed
           // save still returns the new id.
           boolean sb = wifiManager.saveConfiguration();
           LogUtil.debug(TAG, "Save configuration returned " + sb );
       }       	
       return id;
   }
   
   /**
    * Returns false only when two things hold: the first database row with the same name has EAP
    * settings that compareEapWifiObjects reports as equal, and the supplicant already lists that
    * SSID. Example: a row "Corp" with unchanged settings and a configured network "\"Corp\"" gives
    * false. A changed setting or a missing row leaves match false, so the result is true and the
    * profile is reconfigured.
    */
   private static boolean checkIfConfigRequired(WifiConfigObj wifConfig, WifiManager wifiManager) {
	   boolean configRequired = true;
	   DBAdapter dbAdapter = DBAdapter.getDBInstance();
	   List<WifiConfigObj> wifiConfigLst = dbAdapter.getWIFIs();
	   boolean match = false;
	   
	   for (WifiConfigObj wifiConfigObj : wifiConfigLst) {
		   // check if supplicant already configures, same wifi obj config
		   if (wifiConfigObj.getName().equals(wifConfig.getName())) {
			   match = wifiConfigObj.compareEapWifiObjects(wifConfig);
			   break;
		   }
	   }
	   
	   // if there is a change in the wifi config attributes, need to reconfigure
	   if (match) {	   
		   List<WifiConfiguration> confWifiObjLst = wifiManager.getConfiguredNetworks();
		   for (WifiConfiguration wifiConfigFromSupplicant : confWifiObjLst) {
			   // The supplicant keeps SSIDs wrapped in double quotes, so the name Corp is compared
			   // as "Corp" with its quotes.
			   String ssId = "\"" + wifConfig.getName() + "\"";
			   if (wifiConfigFromSupplicant.SSID.equals(ssId)) {
				   configRequired = false;
				   break;
			   }
		   }
	   }
	   
	   return configRequired;
   }
   
   /**
    * Returns true only for one of the five type constants. A null security type throws
    * NullPointerException, because equals is called on it.
    */
   public static boolean checkSecurityType(WifiConfigObj wifiConfig) {
	   boolean validSecType = false;
	   String securityTypeStr = wifiConfig.getSecurityType();
	   if (securityTypeStr.equals(NONE_SECURITY_TYPE) 
			   || securityTypeStr.equals(WEP_SECURITY_TYPE)
			   || securityTypeStr.equals(WPA_SECURITY_TYPE)
			   || securityTypeStr.equals(WEP_ENTERPRISE_SECURITY_TYPE)
			   || securityTypeStr.equals(WPA_ENTERPRISE_SECURITY_TYPE)) {
		   validSecType = true;
	   }
	   return validSecType;
   }
   
   /**
    * Polls every 200 ms, up to 100 times (about 20 seconds), until the state reads
    * WIFI_STATE_ENABLED. An interrupted sleep is logged and the loop simply continues.
    */
   private static void enableWifiState(WifiManager wifiManager) {
   		wifiManager.setWifiEnabled(true);
   		int i = 0;
   		final int maxIter = 100;
   		while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
   				&& i++ < maxIter) {
   			try {
   				Thread.sleep(200);
   				LogUtil.debug(TAG, "Waiting for wifi state to become enabled");
   			} catch (InterruptedException e) {
   				LogUtil.error(TAG, e.getMessage());
   				e.printStackTrace();
   			}
   		}
   		
   		if (i >= maxIter) {
   			LogUtil.error(TAG, "Could not enable wifi, there adding/removing wifi settings will fail");
   		}
   }
   
/**
 * Linear search of the queued profiles for the first one, in insertion order, whose
 * PayloadCertificateUUID equals certUuid; returns null when none matches or the queue is empty.
 */
private static NSDictionary getWifi(String certUuid) {
	   
	   if (mWifiProfileDetailsMap.size() > 0) {
		   Set<ProfileInfo> profInfoSet = mWifiProfileDetailsMap.keySet();
		   
		   for (ProfileInfo profInfo : profInfoSet) {
			   NSDictionary WifiDict = mWifiProfileDetailsMap.get(profInfo);
			   // String.valueOf turns a missing key into the text "null" instead of throwing.
			   String certUuidStr = String.valueOf(WifiDict.objectForKey("PayloadCertificateUUID"));
			   if (certUuidStr.equals(certUuid)) {
				   return WifiDict;
			   }
		   }
		   
	   }	   
	   return null;
   }
   
/**
 * For each queued certificate payload, finds the queued profile that refers to its PayloadUUID. It
 * writes the certificate content into the app's files directory and records clientcertpath,
 * rootcertpath and clientcertpassword in that profile's dictionary, so these keys are present when
 * the dictionary is passed to WifiConfigObj.
 */
private static void handleWifiCertificate(Context context) {
	   
	    if (mWifiClientCertMap.size() > 0) {
		   Set<ProfileInfo> profInfoSet = mWifiClientCertMap.keySet();	   
		   for (ProfileInfo profInfo : profInfoSet) {
			   // Fixed root certificate location, the same path that storeWifiRootCert writes to.
			   String rootCertPath = "/sdcard/exchangeroot.cer";
			   NSDictionary certDict = mWifiClientCertMap.get(profInfo);
			   // These casts and toString calls throw on a missing key. The call in
			   // handleWifiProfileConfig sits outside its per-profile try block, so such an
			   // exception leaves that method.
			   String certUuid = ((NSString) certDict.objectForKey("PayloadUUID")).toString();
			   
			   NSDictionary wifiDict = getWifi(certUuid);
			   if (wifiDict != null) {			   
				   String payloadCertName = ((NSString) certDict.objectForKey("PayloadCertificateFileName")).toString();
				   String content = ((NSString) certDict.objectForKey("PayloadContent")).toString();
				   String password = ((NSString) certDict.objectForKey("Password")).toString();
				   String SSIDName = ((NSString) wifiDict.objectForKey("SSID_STR")).toString();
				   String certDir = context.getFilesDir().getPath() + File.separator;
				   String clientCertPath = certDir + payloadCertName;
				   // The containment check runs first; && short-circuits, so a file name such as
				   // "../x.p12" that resolves outside the directory writes no file and records an
				   // empty clientcertpath.
				   boolean stCert = isInsideFolder(certDir, clientCertPath)
						   && FileUltility.saveCertificate(content, clientCertPath);
				   if (stCert) {
					   wifiDict.put("clientcertpath", clientCertPath);
				   } else {
					   wifiDict.put("clientcertpath", "");
				   }
				   wifiDict.put("rootcertpath", rootCertPath);
				   wifiDict.put("clientcertpassword", password);
			   } 
		   }
	   }
	   
	   // Cleared even when some certificates found no profile, so a certificate must be queued in
	   // the same pass as the profile that uses it.
	   mWifiClientCertMap.clear();	   
   }

   /**
    * Canonical paths resolve ".." segments and symbolic links before the prefix test. The base
    * gets a trailing separator, so a sibling such as /data/files2/x is not taken as inside
    * /data/files. An IOException counts as outside.
    */
   private static boolean isInsideFolder(String baseDir, String path) {
	   try {
		   String base = new File(baseDir).getCanonicalPath();
		   String target = new File(path).getCanonicalPath();
		   return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	   } catch (IOException e) {
		   LogUtil.warning(TAG, "Could not resolve certificate path");
		   return false;
	   }
   }

   /**
    * Does nothing unless at least one queue is non-empty. Removals run before installs, so an SSID
    * that is queued both ways is removed and then installed again.
    */
   public static void handleWifiProfileConfig(Context ctx) {	   
	   if (mWifiProfileDetailsMap.size() != 0 || mWifiSSIDLst.size() != 0) {
		   WifiManager wifiManager = (WifiManager)
				   ReDexContext.getSystemService(ctx, Context.WIFI_SERVICE);
	
		   boolean state = wifiManager.isWifiEnabled();
		   LogUtil.debug(TAG, "Wifi state : " + state);
		   if (!state) {
			   // Wi-Fi must be enabled for the supplicant to accept add and remove calls; the
			   // original state is restored at the end.
			   enableWifiState(wifiManager);
		   }
			
		   // remove the SSIDs queued for removal
		   if (mWifiSSIDLst.size() > 0) {
			   for (String MCWifiSSID: mWifiSSIDLst) {
				   removeOneWifi(MCWifiSSID, wifiManager, ctx);
			   }
			   mWifiSSIDLst.clear();
		   }
	
		   if (mWifiProfileDetailsMap.size() > 0) {
			   // Must run before the WifiConfigObj objects are built, so the certificate paths are
			   // already in the profile dictionaries.
			   handleWifiCertificate(ctx);
			   // Process Wi-Fi Profiles
			   Set<ProfileInfo> profInfoSet = mWifiProfileDetailsMap.keySet();
			   boolean enterpriseType;    	   
			   for (ProfileInfo profInfo : profInfoSet) {
				   NSDictionary WifiDict = mWifiProfileDetailsMap.get(profInfo);
				   try {
				   // Store every thing in obj
				   WifiConfigObj wifiConfigObj = new WifiConfigObj(profInfo, WifiDict);
				   // Enterprise profiles are reconfigured only when checkIfConfigRequired reports
				   // a change. Other types are always removed and added again.
				   enterpriseType = isEnterpriseType(wifiConfigObj) ;
				
				   if (enterpriseType) {
	        	   		if (checkIfConfigRequired(wifiConfigObj, wifiManager)){
	        	   			wifiProfileConfigurations(wifiConfigObj, wifiManager, enterpriseType, ctx);
	        	   		}
				   } else {
	        	   		wifiProfileConfigurations(wifiConfigObj, wifiManager, enterpriseType, ctx);
				   }
				   } catch (Exception e) {
					   LogUtil.error(TAG, "Dropped the Wi-Fi profile " + profInfo.getIdentifier() + ": " + e);
				   }
			   }
			   mWifiProfileDetailsMap.clear();
		   }
		   
		  // Restore wifi state
		   if (!state) {
			   LogUtil.debug(TAG, " wifi state: " + state);
		       wifiManager.setWifiEnabled(false);
		       LogUtil.debug(TAG, "Disable wifi");
		   }  	
    }
  }



    /**
     * True only for WEPEnterprise and WPAEnterprise.
     */
    private static boolean isEnterpriseType(WifiConfigObj wifConfObj) {
        String securityTypeStr = wifConfObj.getSecurityType();
     	boolean enterpriseType = false;
     	if (securityTypeStr.equals(WifiProfileManager.WEP_ENTERPRISE_SECURITY_TYPE)
     			|| securityTypeStr.equals(WifiProfileManager.WPA_ENTERPRISE_SECURITY_TYPE)) {
     		enterpriseType = true;
     	} 
    	return enterpriseType;
    }
    
    /**
     * True only for exactly 64 characters, all hex digits in either case; such a key is passed
     * unquoted as a raw PSK. Example: an 8- to 63-character passphrase fails the length test, so
     * wifiSaveConfig quotes it. Null returns false.
     */
    private static boolean isHexWPAKey(String key) {
        int len = 0;
        int i;
        char c;
        LogUtil.debug(TAG, "isHexWPAKey");

        if (key == null) {
            LogUtil.debug(TAG, "is not hex");
            return false;
        } else {
            len = key.length();
        }

        if (len != 64) {
            LogUtil.debug(TAG, "is not hex");
            return false;
        }

        for (i = 0; i < len; ++i) {
            c = key.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                continue;
            }

            if ((c >= 'a') && (c <= 'f')) {
                continue;
            }

            if ((c >= 'A') && (c <= 'F')) {
                continue;
            }

            LogUtil.debug(TAG, "is not hex");
            return false;  
        }
        LogUtil.debug(TAG, "is hex");
        return true;                   
    }
    
    /**
     * Case-insensitive hex test. Example: "0123456789" passes and is used unquoted. A 13-character
     * text key fails the length test and is quoted by wifiSaveConfig.
     */
    private static boolean isHexWepKey(String key) {

        int len = 0;
        int i;
        char c;
        LogUtil.debug(TAG, "isHexWepKey");

        if (key == null) {
            LogUtil.debug(TAG, "is not hex");
            return false;
        } else {
            len = key.length();
        }

        // 10, 26 or 58 hex digits: 40-, 104- and 232-bit WEP keys
        if ((len != 10) && (len != 26) && (len != 58)) { 
            LogUtil.debug(TAG, "is not hex");
            return false;
        }

        for (i = 0; i < len; ++i) {
            c = key.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                continue;
            }

            if ((c >= 'a') && (c <= 'f')) {
                continue;
            }

            if ((c >= 'A') && (c <= 'F')) {
                continue;
            }

            LogUtil.debug(TAG, "is not hex");
            return false;  
        }

        LogUtil.debug(TAG, "is hex");
        return true;
    }
    
    /**
     * Checks only the local database row for this name; the supplicant's list is not consulted.
     */
    public static boolean isWifiExist(String SSID) {
        DBAdapter db = DBAdapter.getDBInstance();
        WifiConfigObj wifiCfg = db.getWifi(SSID);
        if ( wifiCfg != null){
        	return true;
        }
        return false;
    }
    
	/**
	 * Acts only when type has bit 0x4 set and a WifiManagerSAFE instance exists. The query then
	 * matches eaptype equal to the whole type value, so type 4 selects rows with eaptype "4", and
	 * type 6 selects only rows with eaptype "6". Each row flagged erroroccuredinconfig=1 is added
	 * again through WifiManagerSAFE and its row rewritten.
	 */
	public static void reconfigeFailureWifiProfiles(int type, WifiManager wifiManager){
	        if ((type & 0x4) > 0) {
	           WifiManagerSAFE wifiManagerSafe = WifiManagerSAFE.getInstance();
	           if (wifiManagerSafe != null) {
	        	   DBAdapter db = DBAdapter.getDBInstance();
	        	   List<WifiConfigObj> wifiLists =  db.getWIFIs(null,"erroroccuredinconfig=? AND eaptype=?", new String[]{"1",Integer.toString(type)});
		           int size = wifiLists.size();
		           for (int i = 0; i < size; i++) {
		              WifiConfigObj tmpObj = wifiLists.get(i);
		              wifiManagerSafe.addWifiProfile(tmpObj,wifiManager);
		              // storeInDB inserts a new row, so the old row is deleted first; the
		              // rewritten row carries whatever errorInConfig the object holds after
		              // addWifiProfile.
		              db.delete("wifi", "name=?", new String[]{tmpObj.getName()});
		              storeInDB(tmpObj);
		           }      
	           }
	        }       
	    }
	
   /**
    * Removes one queued SSID. Names without a database row are left untouched, so only networks
    * recorded by this code are removed. Entries with EAP bit 0x4 go through WifiManagerSAFE and
    * have their certificate file deleted. Others use the non-forced scan, which keeps the
    * currently connected network. Exceptions are logged; one thrown before the delete leaves the
    * row in place.
    */
   private static void removeOneWifi(String name, WifiManager wifiManager, Context ctx) {
       boolean updateNetworks = false;
       try {
           DBAdapter dbio = DBAdapter.getDBInstance();
           List<WifiConfiguration> mNetworks = wifiManager.getConfiguredNetworks();
           WifiInfo wifiInfo = wifiManager.getConnectionInfo();
           String curNetwork = "";
           if (wifiInfo != null) {
               // getSSID can return null; the empty string then never equals a quoted configured
               // SSID.
               if (wifiInfo.getSSID() != null)
                   curNetwork = wifiInfo.getSSID();
           }
           LogUtil.debug(TAG,"Current active wifi is ::"+curNetwork);
           WifiConfigObj config = dbio.getWifi(name);
           if (config == null) {
        	   return;
           }
           if ((config.mEAPType & 0x4) > 0) {
        	   AbstractWifiManager wifiMngr = AbstractWifiManager.getInstance().getWifiManager();
        	   if (WifiManagerSAFE.class.isInstance(wifiMngr)) {
                   ((WifiManagerSAFE)wifiMngr).removeNetworkCertificate(config);
               }
        	   FileUltility.deleteCertificate(config.mClientCertPath);
           } else {
               // Only this branch can set updateNetworks, so the bit 0x4 path never triggers
               // saveConfiguration.
               updateNetworks = removeOneWifi(name, mNetworks, wifiManager, false, curNetwork);
           }
           // The row is deleted even when the non-forced scan kept the active network in the
           // supplicant.
           dbio.delete("wifi", "name=?", new String[]{String.valueOf(name)});
           
       } catch (Exception e) {
           LogUtil.warning(TAG,"Problems removing wifi policy: " + name);
           e.printStackTrace();
       }
       // Saves only when at least one removeNetwork call succeeded.
       if (updateNetworks) {
	       if (!wifiManager.saveConfiguration()) {
	           LogUtil.warning(TAG, "failure to save wifi configuration");
	       } else {
	    	   LogUtil.debug(TAG, "Save wifi configuration");
	       }
       }
   }

    /**
     * Removes every configured network whose SSID equals the quoted name, including duplicates.
     * Returns true if at least one removeNetwork call succeeded.
     */
    private static boolean removeOneWifi(String name, List<WifiConfiguration> mNetworks,
            WifiManager wifiManager, boolean force, String curSSID) {
        boolean updateNetworks = false;
        // The list is only read; removals go through WifiManager, and the list itself is never
        // modified.
        Iterator<WifiConfiguration> iterator = mNetworks.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration wifiConfig = iterator.next();
            if (wifiConfig.SSID.equals("\"" + name + "\"") == false) {                
                continue;
            }
            // If not forced to delete active network, do not delete.
            if (!force && (wifiConfig.SSID.equals(curSSID) || name.equals(curSSID))) {
            	   continue;
            }
            LogUtil.debug(TAG,"removing one wifi id : " + name);
            if (wifiManager.removeNetwork(wifiConfig.networkId)) {
                updateNetworks = true;
            } else {
                LogUtil.warning(TAG, "Removing wifi network failed");
            }
        }
        return updateNetworks;
    }
   
   /**
    * Removes every network recorded in the database with forced removal, so even the connected
    * network goes, and then clears the table. An empty table returns before the radio is touched.
    * Bit 0x4 entries always mark the configuration for saving.
    */
   public static void removeWifiProfiles(Context ctx) {
       boolean updateNetworks = false;
       WifiManager wifiManager = (WifiManager)
           ReDexContext.getSystemService(ctx, Context.WIFI_SERVICE);
       boolean state = wifiManager.isWifiEnabled();
       LogUtil.debug(TAG,"Wifi state : " + state);
       AbstractWifiManager wifiMngr = AbstractWifiManager.getInstance().getWifiManager();
       try {
    	   DBAdapter dbio = DBAdapter.getDBInstance();
           List<WifiConfigObj> wifiLst = dbio.getWIFIs();
           int noAllSSID = wifiLst.size();
           if (noAllSSID == 0) {
        	   return;
           }
           if (!state) {
               enableWifiState(wifiManager);
           }
           List<WifiConfiguration> mNetworks = wifiManager.getConfiguredNetworks();
           WifiInfo wifiInfo = wifiManager.getConnectionInfo();
           String curNetwork = "";
           if (wifiInfo != null) {
               curNetwork = wifiInfo.getSSID();
           }
           for (WifiConfigObj config : wifiLst) {
        	   if ((config.mEAPType & 0x4) > 0) {
        		   if (WifiManagerSAFE.class.isInstance(wifiMngr)) {
                       ((WifiManagerSAFE)wifiMngr).removeNetworkConfiguration(config);
                   }
        		   FileUltility.deleteCertificate(config.mClientCertPath);
        		   updateNetworks = true;
               } else {
            	   if (removeOneWifi(config.getName(), mNetworks, wifiManager, true, curNetwork)) {
            		   updateNetworks = true;
            	   }
               }  
           }
           // Runs only after the loop finishes; an exception inside the loop skips it and leaves
           // every row in place.
           dbio.clear("wifi");
       } catch (Exception e) {
           LogUtil.warning(TAG,"Problems removing all wifi policies");
           e.printStackTrace();
       }     
       // One save covers all removals; && skips the save when nothing changed.
       if (updateNetworks && !wifiManager.saveConfiguration()) {
           LogUtil.warning(TAG, "failure to save wifi configuration");
       }
       if (!state) {
		   LogUtil.debug(TAG, " wifi state: " + state);
	       wifiManager.setWifiEnabled(false);
	       LogUtil.debug(TAG, "Disable wifi");
	   }
   }
   
   /**
    * Routes by type. Enterprise profiles with EAP bit 2 take the reflection path, so type 6 goes
    * there. Otherwise bit 4 takes WifiManagerSAFE when that is the active manager. A profile
    * matching neither route, or with an unknown security type, is not configured. storeInDB still
    * runs for every call, with the current errorInConfig.
    */
   private static void saveWifiProfilePayload(WifiConfigObj wifiConfigObj, WifiManager wifiManager, boolean enterpriseType) {
	   boolean validSecType;
	   validSecType = checkSecurityType(wifiConfigObj);
	   if (validSecType) {
	   		if (enterpriseType) {
	            if ((wifiConfigObj.mEAPType & 2) > 0) {
	            	wifiSaveEAPConfig(wifiConfigObj, wifiManager);
	            } else if ((wifiConfigObj.mEAPType & 4) > 0 && WifiManagerSAFE.class.isInstance(AbstractWifiManager.getInstance().getWifiManager())) {
	            	WifiManagerSAFE.getInstance().addWifiProfile(wifiConfigObj, wifiManager);
	            }
	        } else {           
	        	wifiSaveConfig(wifiConfigObj, wifiManager);          
	        } 
	    }
	   	storeInDB(wifiConfigObj);
	}
	
	/**
	 * Maps WifiConfigObj fields to columns of the wifi table, with removalDisallowed stored as 1
	 * or 0. It always inserts, so callers delete any row with the same name first.
	 */
	private static void storeInDB(WifiConfigObj wifiConfigObj) {
        DBAdapter dbio = null;
        dbio = DBAdapter.getDBInstance();
        ContentValues cv = new ContentValues();
        cv.put("name", wifiConfigObj.getName());
        cv.put("securitytype", wifiConfigObj.getSecurityType());
        cv.put("displayName", wifiConfigObj.getProfileInfo().getDisplayName());
        cv.put("identifier", wifiConfigObj.getProfileInfo().getIdentifier());
        cv.put("version", wifiConfigObj.getProfileInfo().getVersion());
        cv.put("removalDisallowed", wifiConfigObj.getProfileInfo().isRemovalDisallowed()? 1: 0);
        cv.put("username", wifiConfigObj.getUsername());
        cv.put("hidden", wifiConfigObj.getHidden());
        cv.put("passwordconfigured", wifiConfigObj.getPasswordConfigured());
        cv.put("ttlsinnerauthentication", wifiConfigObj.getInnerAuthenticationIdentity());
        cv.put("outeridentity", wifiConfigObj.getOuterIdentity());
        cv.put("protocoltype", wifiConfigObj.getEapProtocol());
        cv.put("clientcertpath", wifiConfigObj.mClientCertPath);
        cv.put("rootcertpath", wifiConfigObj.mRootCertPath);
        cv.put("clientcertpassword", wifiConfigObj.mClientCertPassword);
        cv.put("eaptype", wifiConfigObj.mEAPType);
        cv.put("erroroccuredinconfig", wifiConfigObj.errorInConfig);
        dbio.insert("wifi",cv);
	}
	
	/**
	 * Only queues the payload; handleWifiCertificate consumes it on the next processing pass.
	 */
	public static void storeWifiClientCert(ProfileInfo profileInfo, NSDictionary wifiCertDict) {	   
		   mWifiClientCertMap.put(profileInfo, wifiCertDict);
   }
	 
	/**
	 * A second put with an equal ProfileInfo key replaces the dictionary but keeps the original
	 * position in the order.
	 */
	public static void storeWifiProfForInstallation(ProfileInfo profileInfo, NSDictionary wifiDict) {
		mWifiProfileDetailsMap.put(profileInfo, wifiDict);		 
	}
	
	 /**
	  * Written at once rather than queued, to the same path that handleWifiCertificate records as
	  * rootcertpath. toString on a missing key throws before the null check.
	  */
	 public static void storeWifiRootCert(ProfileInfo profileInfo, NSDictionary wifiDict) {
		   
			 String content = ((NSString) wifiDict.objectForKey("PayloadContent")).toString();

		   if (content != null) {
			    String rootCertPath = "/sdcard/exchangeroot.cer";
			    FileUltility.saveCertificate(content, rootCertPath);
		   }
	 }
	
	/**
	 * Queued only; the removal happens in the next handleWifiProfileConfig call.
	 */
	public static void storeWifiSSIDForRemoval(String SSID) {
		mWifiSSIDLst.add(SSID);
	}
	
	/**
	 * Updates only the passwordconfigured and erroroccuredinconfig columns of the row with this
	 * name; other columns keep their values.
	 */
	private static void updateDBwithPassword(WifiConfigObj wifiConfig, DBAdapter dbAdapter) {
		ContentValues cv = new ContentValues();
	    cv.put("passwordconfigured", wifiConfig.getPasswordConfigured());
	    cv.put("erroroccuredinconfig", wifiConfig.errorInConfig);
	    dbAdapter.updateWithName(wifiConfig.getName(), "wifi",cv);
	
	}
	
	/**
	 * Static synchronized, so concurrent calls run one at a time. If the SSID is already
	 * configured, it writes the stored username and the new password into that WifiConfiguration
	 * by reflection, removes the existing entries and adds the changed object again. Otherwise it
	 * builds a fresh EAP configuration carrying the password. The row is updated only when
	 * errorInConfig ends up 0.
	 */
	public synchronized static void updateWifiConfigWithPassWrd(WifiManager wifiManager, String ssId, String password)
	{
		boolean state = wifiManager.isWifiEnabled();
		boolean exists = false;
		DBAdapter dbAdapter = DBAdapter.getDBInstance();
		LogUtil.debug(TAG, "Wifi state : " + state);
		if (!state) {
			enableWifiState(wifiManager);
		}
	    List<WifiConfiguration> confWifiObjLst= wifiManager.getConfiguredNetworks();
	    // Quoted to match how the supplicant stores SSIDs.
	    String ssIdStr = "\"" + ssId + "\"";
	    WifiConfigObj dbWifiObj = dbAdapter.getWifi(ssId);
		
	    for (int i=0; i < confWifiObjLst.size() ; i++) {
	    	if (confWifiObjLst.get(i).SSID.contentEquals(ssIdStr)) {
	    		exists = true;
	    		Iterator<WifiConfiguration> confWifiObj = confWifiObjLst.iterator();
	    		WifiConfiguration wifiObj = confWifiObjLst.get(i);

	    		Class[] wifiConfigClasses = WifiConfiguration.class.getClasses();
	    		Class enterPriseFieldClass = null;
	    		for (Class fs:wifiConfigClasses) {
	    			if (fs.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
	    				enterPriseFieldClass = fs;
	    				break;
	    			}
	    		}

	    		Field passwordField = null;
	    		Field identityField = null;
	    		Field[] wifiClassFields = WifiConfiguration.class.getFields();
	    		for (Field f: wifiClassFields) {
	    			if (f.getName().equals(INT_PASSWORD)) {
	    				passwordField = f;
	    			} else if (f.getName().equals(INT_IDENTITY)) {
	    				identityField = f;
	    			} 
	    		}

	    		Method setValueMethod = null;
	    		// Without the nested class the error flag is set and the loop stops. exists is
	    		// already true, so the fallback below does not run, and the database is not
	    		// updated.
	    		if (enterPriseFieldClass == null) {
	    			dbWifiObj.errorInConfig = 1;
	    			break;
	    		}
	    		Method[] setValueMethods =  enterPriseFieldClass.getMethods();
	    		// When several methods are named setValue, the last one returned by getMethods()
	    		// is used.
	    		for (Method m : setValueMethods) {
	    			if (m.getName().trim().equals("setValue")) {
	    				setValueMethod = m;
	    			} 
	    		}

	    		// Reflection exceptions are only printed; errorInConfig is still set to 0 below.
	    		try {
	    			Object obj = identityField.get(wifiObj);
	    			setValueMethod.invoke(obj, dbWifiObj.getUsername());
	    			obj = passwordField.get(wifiObj);
	    			setValueMethod.invoke(obj, password);
	    		} catch (IllegalArgumentException e) {
	    			e.printStackTrace();
	    		} catch (IllegalAccessException e) {
	    			e.printStackTrace();
	    		} catch (InvocationTargetException e) {
	    			e.printStackTrace();
	    		}
	    		dbWifiObj.errorInConfig = 0;
	    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	            String curNetwork = "";
	            if (wifiInfo != null) {
	                if (wifiInfo.getSSID() != null)
	                    curNetwork = wifiInfo.getSSID(); 
	            }
	    		List<WifiConfiguration> mNetworks = wifiManager.getConfiguredNetworks();
	    		// Forced removal drops every entry with this SSID, even the connected one, before
	    		// the changed object is added, enabled and saved.
	    		removeOneWifi(dbWifiObj.getName(), mNetworks, wifiManager, true, curNetwork);
	    		addWifiNetwork(wifiObj, wifiManager, true);
	    		break;
	    	} 
	    }
	    
	    if (!exists){
	    	// No configured entry exists, so the password is placed on the stored object and a
	    	// complete EAP configuration is built from it.
	    	dbWifiObj.seteapUsrPassword(password);
	    	wifiSaveEAPConfig(dbWifiObj, wifiManager);
	    }
	    // wifiSaveEAPConfig sets this flag on the fallback path; a flagged result leaves the row
	    // unchanged.
	    if (dbWifiObj.errorInConfig == 0) {
	    	updateDBwithPassword(dbWifiObj, dbAdapter);
	    }
	    
		// Restore wifi state
	    if (!state) {
		   LogUtil.debug(TAG, " wifi state: " + state);
	       wifiManager.setWifiEnabled(false);
	       LogUtil.debug(TAG, "Disable wifi");
	    } 
	}
	
	/**
	 * Deletes the old row first, because storeInDB always inserts. When the profile names the
	 * network currently connected (bare or quoted), only the row is rewritten and the supplicant
	 * is left alone. Example: connected "\"Home\"" with profile Home stores the row only.
	 * Otherwise existing entries are removed by force, and the profile is configured and stored.
	 */
	private static void wifiProfileConfigurations(WifiConfigObj wifiConfig,WifiManager wifiManager, boolean enterpriseType, Context ctx) {
		DBAdapter dbAdapter = DBAdapter.getDBInstance();
		dbAdapter.delete("wifi", "name=?", new String[]{String.valueOf(wifiConfig.getName())});
		  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		  String curNetwork = "";
		  if (wifiInfo != null) {
			if (wifiInfo.getSSID() != null) {
			    curNetwork = wifiInfo.getSSID();
			}
		  }          
		  if (wifiConfig.getName().equals(curNetwork)
				  || ("\"" + wifiConfig.getName() + "\"").equals(curNetwork)) {
			   storeInDB(wifiConfig);
		  } else {
			   List<WifiConfiguration> mNetworks = wifiManager.getConfiguredNetworks();
			   removeOneWifi(wifiConfig.getName(), mNetworks, wifiManager, true, curNetwork);
			   saveWifiProfilePayload(wifiConfig, wifiManager, enterpriseType);
		 }			
	}
	
    /**
     * Builds a configuration for None, WEP or WPA. Both protocols, both pairwise ciphers and all
     * four group ciphers are allowed for every type; only key management and the key fields depend
     * on the security type. Sets errorInConfig to 0 when addNetwork returns an id and 1 when it
     * returns -1.
     */
    private static void wifiSaveConfig(WifiConfigObj wifiConfObject, WifiManager wifiManager) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = "\"" + wifiConfObject.getName() + "\"";
		wifiConfig.hiddenSSID = wifiConfObject.getHidden() != 0;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.priority = 40;
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		
	    String securityTypeStr = wifiConfObject.getSecurityType();
        if (securityTypeStr.equals(NONE_SECURITY_TYPE)) {
        	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (securityTypeStr.equals(WEP_SECURITY_TYPE)) {
        	LogUtil.debug(TAG, "WEP configuration ");
        	String password = wifiConfObject.getPassword();
        	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        	wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        	wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        	// The supplicant reads an unquoted value as hex and a quoted one as text, so non-hex
        	// keys are wrapped in quotes.
        	if (isHexWepKey(password)) {
                wifiConfig.wepKeys[0] = password;
            } else {
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
            }
        	// Key slot 0 holds the only key set, so it is also the transmit key.
        	wifiConfig.wepTxKeyIndex = 0;      
        }  else if (securityTypeStr.equals(WPA_SECURITY_TYPE)) {
        	LogUtil.debug(TAG, "WPA configuration ");
        	String password = wifiConfObject.getPassword();            	
        	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        	// 64 hex digits are passed as the raw PSK; anything else is quoted and treated as a
        	// passphrase.
        	if (isHexWPAKey(password)) {
                wifiConfig.preSharedKey = password;
            } else {
                wifiConfig.preSharedKey = "\"" + password + "\"";
            }
        }
        int id = addWifiNetwork(wifiConfig, wifiManager, true);
        if (id > -1) {
        	 wifiConfObject.errorInConfig = 0;
        } else {
        	 wifiConfObject.errorInConfig = 1;
        }
   }

	/**
	 * Builds an 802.1X/WPA-EAP configuration and fills eap, phase2, anonymous_identity, identity
	 * and password through the nested class's setValue method. A null protocol or a missing nested
	 * class sets errorInConfig to 1 and returns before anything is added. For every protocol other
	 * than TTLS, phase2 is set to the empty string.
	 */
	private static void wifiSaveEAPConfig(WifiConfigObj wifiConfObject, WifiManager wifiManager) {
		String EAPProtocol = wifiConfObject.getEapProtocol();
		if ( EAPProtocol == null ) {
			wifiConfObject.errorInConfig = 1;
			return;
		}
     	String TTLSInnerAuth = "";
     	
     	// Phase 2 is only set for TTLS
     	if (EAPProtocol.equals("TTLS")) {  
     		TTLSInnerAuth = wifiConfObject.getInnerAuthenticationIdentity();
     	}
     	String outerId = wifiConfObject.getOuterIdentity();
     	WifiConfiguration wifiConfig = new WifiConfiguration();
     	wifiConfig.status = WifiConfiguration.Status.ENABLED;
     	wifiConfig.SSID = "\"" + wifiConfObject.getName() + "\"";
     	wifiConfig.priority = 40;
     	wifiConfig.hiddenSSID = wifiConfObject.getHidden() != 0;
     	// Clears the key-management bits so that only IEEE8021X and WPA_EAP stay set.
     	wifiConfig.allowedKeyManagement.clear();
     	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
     	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
     	boolean anon_id_failed = false;

     	Class[] wifiConfigClasses = WifiConfiguration.class.getClasses();
     	Method setValueMethod = null;
     	Class enterPriseFieldClass = null;

     	for (Class fs:wifiConfigClasses) {
     		if ((fs.getName().equals(INT_ENTERPRISEFIELD_NAME))) {
     			enterPriseFieldClass = fs;
     			break;
     		}
     	}

     	if (enterPriseFieldClass == null) {
     		anon_id_failed = true;
     	}

     	Field anonymousIdentityField = null;
     	Field eapField = null;
     	Field identityField = null;
     	Field passwordField = null;
     	Field phase2Field = null;
     	Field[] wifiClassFields = WifiConfiguration.class.getFields();

     	for (Field f: wifiClassFields) {
     		if (f.getName().equals(INT_ANONYMOUS_IDENTITY)) {
     			anonymousIdentityField = f;
     		} else if (f.getName().equals(INT_EAP)) {
     			eapField = f;
     		} else if (f.getName().equals(INT_IDENTITY)) {
     			identityField = f;
     		} else if (f.getName().equals(INT_PASSWORD)) {
     			passwordField = f;
     		} else if (f.getName().equals(INT_PHASE2)) {
     			phase2Field = f;
     		}
     	}

     	if (anon_id_failed) {
     		wifiConfObject.errorInConfig = 1;
     		return;
     	} else {
     		Method[] setValueMethods =  enterPriseFieldClass.getMethods();
     		for (Method m : setValueMethods) {
     			// When several methods are named setValue, the last one returned by getMethods()
     			// is used.
     			if (m.getName().trim().equals("setValue")) {
     				setValueMethod = m;
     			}
     		}
     	}
     	// Reflection exceptions are only printed, and the configuration is still added below.
     	try {
     		if (!anon_id_failed) {
     			Object obj = eapField.get(wifiConfig);
     			setValueMethod.invoke(obj, EAPProtocol);
     		}
     		if (!anon_id_failed) {
     			Object obj = phase2Field.get(wifiConfig);
     			setValueMethod.invoke(obj, TTLSInnerAuth);
     		}
     		if (!anon_id_failed) {
     			Object obj = anonymousIdentityField.get(wifiConfig);
     			setValueMethod.invoke(obj, outerId);
     		}
     		if (!anon_id_failed) {
     			String setIdentity = wifiConfObject.getUsername();
     			LogUtil.warning(TAG, "WifiEAP config " + setIdentity);
     			Object obj = identityField.get(wifiConfig);
     			setValueMethod.invoke(obj, setIdentity);
     		}
     		if (!anon_id_failed) {
     			Object obj = passwordField.get(wifiConfig);
     			setValueMethod.invoke(obj, wifiConfObject.geteapUsrPassword());
     		}
     	} catch (IllegalAccessException e) {
     		e.printStackTrace();
     	} catch (InvocationTargetException e) {
     		e.printStackTrace();
     	}
     	// It means user did not provide password
     	if (wifiConfObject.geteapUsrPassword().equals("")) {
     		wifiConfObject.errorInConfig = 1;
     		return;
     	}
     			
     	// Client and CA certificates are not set here
     	int wifiId = addWifiNetwork(wifiConfig, wifiManager, true);
     	// addWifiNetwork returns -1 on failure, so any id of 0 or more counts as success.
     	if (wifiId > -1) {
     		wifiConfObject.errorInConfig = 0;
     	} else {
     		wifiConfObject.errorInConfig = 1;
     	}
	}
}
