package com.telravio.directcontrol.wifi.samsung;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.directcontrol.SamsungAgentManager;
import com.telravio.directcontrol.utilities.FileUltility;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.wifi.WifiConfigObj;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Manage Android credentials
 *
 */
public final class WifiManagerSAFE extends AbstractWifiManager {
	private final static String TAG = "ExchangeManagerSAFE";

	/**
	 * These are the status codes from getCredentialStorageStatus. KEYSTORE_UNINITIALIZED is also
	 * the result when no agent service is bound or the remote call fails.
	 */
	private static final int KEYSTORE_NO_ERROR = 1;
	private static final int KEYSTORE_LOCKED = 2;
	private static final int KEYSTORE_UNINITIALIZED = 3;
	private static final long TIMEOUT = 3000;
	
	/**
	 * Samsung agent manager providing the ISAFEAgentService
	 */
	private SamsungAgentManager mAgentManager = SamsungAgentManager.getInstance();
	
	private WifiManagerSAFE(){
	}
	
	/**
	 * Singleton instance for WifiManagerSAFE class
	 * @return WifiManagerSAFE instance
	 */
	public static WifiManagerSAFE getInstance(){
		if(mInstance == null) mInstance = new WifiManagerSAFE();		
		return mInstance;
	}
	
	private static WifiManagerSAFE mInstance;
	
	/**
	 * Add EAP-TLS wifi network profile and certificates to 
	 * Samsung Platform
	 * @param wifiConfig Wifi config
	 * @param wifiManager Android WifiManager
	 */
	private void wifiSaveEAPTLSConfig(WifiConfigObj wifiConfig, WifiManager wifiManager)
	{
		// Marked as failed until addNetwork returns a valid id. Reflection errors below leave the
		// flag at 1 only if addNetwork also fails.
		wifiConfig.errorInConfig = 1;
		String eapsetting = wifiConfig.getEapProtocol();
		String usrCertKey = "keystore://USRCERT_telravio_" + wifiConfig.getName();
		String pKey = "keystore://USRPKEY_telravio_" + wifiConfig.getName();
		String anonymousIdentity = wifiConfig.getOuterIdentity();

		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.status = WifiConfiguration.Status.ENABLED;
		// WifiConfiguration expects a plain-text SSID wrapped in double quotes, so Corp is stored
		// as "Corp" including the quotes.
		wifiConf.SSID = "\"" + wifiConfig.getName() + "\"";
		wifiConf.priority = 40;
		try{
			// Any nonzero hidden flag marks the SSID as hidden.
			wifiConf.hiddenSSID = (wifiConfig.getHidden() == 0) ? false: true;
			wifiConf.allowedKeyManagement.clear();
			wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			wifiConf.allowedGroupCiphers.clear();
			wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConf.allowedPairwiseCiphers.clear();
			wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConf.allowedProtocols.clear();
			wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

			Field anonymousIdentityF = null;
			Field eapF = null;
			Field identityF = null;
			Class<?> enterpriseValueF = null;
			Field clientCertF = null;
			Field caCertF = null;
			Field password = null;
			Field private_keyF = null;
			Field phase2F = null;
			
			// first check if EnterpriseField exists
			boolean isEnterpriseField = false;
			// WifiConfiguration$EnterpriseField is not part of the public SDK, so it is found by
			// name. When it is absent, every setValue step below is skipped and the network is
			// added without EAP settings.
			Class<?>[] c = WifiConfiguration.class.getClasses();
			for (Class<?> clazz:c) {
				if (clazz.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
					isEnterpriseField = true;
					enterpriseValueF = clazz;
					break;
				}
			}

			// Each public field matched here holds an EnterpriseField instance, and setValue
			// stores the string into it.
			Field[] wcFFields = WifiConfiguration.class.getFields();
			for (Field field: wcFFields) {
				if (field.getName().equals("anonymous_identity")) {
					anonymousIdentityF = field;
				}
				else if (field.getName().equals("ca_cert")) {
					caCertF = field;
				}
				else if (field.getName().equals("client_cert")) {
					clientCertF = field;
				}
				else if (field.getName().equals("eap")) {
					eapF = field;
				}
				else if (field.getName().equals("identity")) {
					identityF = field;
				}
				else if (field.getName().equals("password")) {
					password = field;
				}
				else if (field.getName().equals("phase2")) {
					phase2F = field;
				}
				else if (field.getName().equals("private_key")) {
					private_keyF = field;
				}
			}

			Method setValue = null;
			if(isEnterpriseField) {
				// If more than one method is named setValue, the last one found is used.
				for(Method m:enterpriseValueF.getMethods()) {
					if(m.getName().trim().equals("setValue")) {
						setValue = m;
					}
				}
			}

			if (isEnterpriseField) {
				setValue.invoke(eapF.get(wifiConf), eapsetting);
			}
			
			// Set phase2 to empty
			if(isEnterpriseField) {
				setValue.invoke(phase2F.get(wifiConf), "" );
			}
			
			if (isEnterpriseField) {
				setValue.invoke(anonymousIdentityF.get(wifiConf), anonymousIdentity);
			}
			
			// Set CA prefix and then pass in the name/alias of CA cert in AKS
			if (isEnterpriseField) {
				// This alias refers to the root CA installed under "telravio_rootcert" by
				// setNetworkCertificate, with the CACERT_ prefix added. The same CA alias is
				// shared by every network.
				String caCertAlias = "keystore://CACERT_telravio_rootcert";
				setValue.invoke(caCertF.get(wifiConf), caCertAlias);
			}

			// Set USER private key (need to prefix key with "USRPKEY_")
			if (isEnterpriseField) {
				setValue.invoke(private_keyF.get(wifiConf), pKey);
			}
			
			// Set the username for EAP
			if (isEnterpriseField) {
				setValue.invoke(identityF.get(wifiConf), wifiConfig.getUsername());
			}

			// Set password to empty
			if (isEnterpriseField) {
				setValue.invoke(password.get(wifiConf), "");
			}
			
			// Set USER Cert Prefix and then pass via user cert alias in AKS.
			if (isEnterpriseField) {
				setValue.invoke(clientCertF.get(wifiConf), usrCertKey );
			}
		} catch(Exception e){
			// Reflection errors are only printed, and the partly filled configuration is still
			// passed to addNetwork.
			e.printStackTrace();
		}
		
		// addNetwork returns -1 on failure. Only a non-negative id leads to enabling, saving and
		// clearing the error flag.
		int netId = wifiManager.addNetwork(wifiConf);
		
		if (netId > -1)
		{
			LogUtil.debug(TAG, "add Network returned " + netId + " for " + wifiConfig.getName());
			// disableOthers is false, so other saved networks stay enabled.
			boolean result1 = wifiManager.enableNetwork(netId, false);
			LogUtil.debug(TAG, "enableNetwork returned " + result1 + " for " + wifiConfig.getName());
			boolean result2 = wifiManager.saveConfiguration();
			LogUtil.debug(TAG, "saveconfiguration returned " + result2 + " for " + wifiConfig.getName());
			
			wifiConfig.errorInConfig = 0;
		}
	}

	/**
	 * Add EAP-TLS wifi network profile and certificates
	 * to Samsung Platform
	 * @param wifiConfig Wifi config
	 * @param wifiManager Android WifiManager
	 */
	public void addWifiProfile(WifiConfigObj wifiConfig, WifiManager wifiManager){
		// Certificates are installed before the network is created because the configuration
		// refers to their keystore aliases. If installation sets errorInConfig to 1, no network is
		// added.
		wifiConfig.errorInConfig = 0;
		if(mAgentManager.getAgentService() == null){
			wifiConfig.errorInConfig = 1;
			return;
		}

		// Set network certs in AKS
		setNetworkCertificate(wifiConfig);
		// create WI-FI configuration on MDM
		if (wifiConfig.errorInConfig != 1) {
			wifiSaveEAPTLSConfig(wifiConfig, wifiManager);
		}
	}
	
	/**
	 * Check the android key store to get the current
	 * status
	 * @return Current android key store status
	 *	KEYSTORE_NO_ERROR: the android key store is unlock, normal use
	 *	KEYSTORE_LOCKED: the android key store is locked
	 *	KEYSTORE_UNINITIALIZED: the android key store is not intialized
	 */
	public int getCredentialStorageStatus(){
		// This value is returned when no agent service is available or the remote call throws.
		int result = KEYSTORE_UNINITIALIZED;
		try {
			ISAFEAgentService service = mAgentManager.getAgentService();
			if(service != null) result = service.getCredentialStorageStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Remove the network certificate from Samsung certificate store. Only for Samsung platform
	 * @param mwsWifi Wifi Config
	 * @return True if success, otherwise is not.
	 */
	public boolean removeNetworkCertificate(WifiConfigObj mwsWifi){
		boolean retVal = false;
		try{
			ISAFEAgentService service = mAgentManager.getAgentService();
			if(service != null){
				String certAlias = "telravio_" + mwsWifi.getName();
				// Type 1 is the same type code used when the client certificate was installed
				// under this alias.
				retVal = service.removeCertificate(certAlias, 1);
			}			
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Remove the network wifi configuration. Only for Samsung platform
	 * @param mwsWifi Wifi Config
	 * @return True if success, otherwise is not.
	 */
	public boolean removeNetworkConfiguration(WifiConfigObj mwsWifi){
		boolean retVal = false;
		try{
			ISAFEAgentService service = mAgentManager.getAgentService();
			if(service != null){
				retVal = service.removeNetworkConfiguration(mwsWifi.name);
				// Also remove the client cert installed for this network profile
				String certAlias = "telravio_" + mwsWifi.getName();
				retVal = service.removeCertificate(certAlias, 1) && retVal;
			}
		}
		catch (RemoteException e){
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Install the root CA and client certificates of the network into the Samsung certificate store.
	 * @param wifiConfig WIFI config
	 */
	public void setNetworkCertificate(WifiConfigObj wifiConfig) {
		// The flag is reset to 0 and set to 1 on every failure path. addWifiProfile reads it to
		// decide whether to create the network.
		wifiConfig.errorInConfig = 0;
		try {
			ISAFEAgentService service = mAgentManager.getAgentService();
			if(service == null){
				wifiConfig.errorInConfig = 1;
				return;
			}

			// set network root ca cert
			if (wifiConfig.mRootCertPath.isEmpty()) {
				wifiConfig.errorInConfig = 1;
				return;    
			}
			byte[] rootCert = FileUltility.read2array(wifiConfig.mRootCertPath);			
			// Type 0 installs the root CA under the fixed alias telravio_rootcert with no
			// password. That alias is referenced by the CA setting in wifiSaveEAPTLSConfig.
			boolean result = service.setNetworkCertificate(wifiConfig.getName(), rootCert, 0, "telravio_rootcert", null);    
			
			if (!result) {
				wifiConfig.errorInConfig = 1;
				return;
			}

			// set network client cert
			byte[] clientCert = FileUltility.read2array(wifiConfig.mClientCertPath);
			if (wifiConfig.mClientCertPath.isEmpty()) {
				wifiConfig.errorInConfig = 1;
				return;
			}

			// This alias must match the one used by removeNetworkCertificate and the
			// USRCERT_/USRPKEY_ keystore aliases.
			String clientAlias = "telravio_" + wifiConfig.getName();
			result = service.setNetworkCertificate(wifiConfig.getName(), clientCert, 1, clientAlias, wifiConfig.mClientCertPassword);

			if (!result) {
				wifiConfig.errorInConfig = 1;
				return;					
			}
		} catch (RemoteException e) {
			// Remote errors and file read errors both mark the configuration as failed.
			wifiConfig.errorInConfig = 1;
			LogUtil.error(TAG, e.getMessage());
		} catch (IOException e) {
			wifiConfig.errorInConfig = 1;
			LogUtil.error(TAG, e.getMessage());
		}
	}
}
