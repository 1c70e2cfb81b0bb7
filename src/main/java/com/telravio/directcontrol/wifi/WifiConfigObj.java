/*
 * Holds one Wi-Fi network's settings, built either from a database cursor row or from a parsed
 * plist payload dictionary. Both constructors first set the user, identity and password strings to
 * empty, so a missing value reads as empty text rather than null. They then copy the name,
 * security type, hidden flag, EAP details and certificate fields. The getters feed storage and UI
 * code, compareEapWifiObjects decides whether two configurations match, and passwordConfigured and
 * eapUsrPassword can be changed later through their setters.
 */
package com.telravio.directcontrol.wifi;

import android.database.Cursor;

import com.telravio.directcontrol.ProfileInfo;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The class of WiFi configuration item, which contains all WiFi configuration
 * items defined in directory service
 * 
 * 
 */
public class WifiConfigObj {
	private static final String TAG = "WifiConfigObj";
	public static final int ROOT_CERT = 0;
	public static final int CLIENT_CERT = 1;
	public static final String ROOT_CERT_NAME = "telravio_rootcert";
	public static final String CLIENT_CERT_NAME_PREFIX = "telravio_";
	// The error code of WiFi configuration
	public static final int ERROR_GENERAL = 1;
	public static final int ERROR_STORAGE = 2;
	// EAP ciphers
	public static final int EAP_NONE		= 0x0;
	/**
	 * Bit flags combined with OR into mEAPType, so a network accepting both TLS and PEAP holds 0x4
	 * | 0x2 = 6.
	 */
	public static final int EAP_PEAP	    = 0x1 << 1;
	public static final int EAP_TLS		    = 0x1 << 2;
	private int id;
	public String name;
	private String securityType;
	private String password;
	private String username;
	private boolean hidden;
	private String innerAuthenticationIdentity;
	private String outerIdentity;
	private String eapProtocolType;
	/**
	 * Read from the erroroccuredinconfig column, or forced to ERROR_GENERAL for an enterprise
	 * network without a protocol type; the dictionary constructor leaves it at 0.
	 */
	public int errorInConfig;
	private ProfileInfo profileInfo;
	public String mClientCertPath;
	public String mClientCertPassword;
	public String mRootCertPath;
	/**
	 * Bit mask of EAP_TLS and EAP_PEAP; it stays 0, equal to EAP_NONE, when a payload lists
	 * neither type.
	 */
	public int mEAPType;

	public WifiConfigObj(Cursor wifiEntry) {
		// Empty defaults let compareEapWifiObjects call equals on these fields even when the
		// matching columns are NULL.
		username = "";
		outerIdentity = "";
		innerAuthenticationIdentity = "";
		password = "";
		eapUsrPassword = "";
		id = wifiEntry.getInt(wifiEntry.getColumnIndex("id"));
		LogUtil.debug(TAG, "WifiConfigObj " + id);
		name = wifiEntry.getString(wifiEntry.getColumnIndex("name"));
		LogUtil.debug(TAG, "WifiConfigObj " + name);

		securityType = wifiEntry.getString(wifiEntry
				.getColumnIndex("securitytype"));
		LogUtil.debug(TAG, "WifiConfigObj " + securityType);
		if (wifiEntry.getString(wifiEntry.getColumnIndex("username")) != null) {
			username = wifiEntry.getString(wifiEntry.getColumnIndex("username"));
		}
		// Any nonzero value in the hidden column counts as hidden.
		hidden = (wifiEntry.getInt(wifiEntry.getColumnIndex("hidden")) != 0) ? true
				: false;

		if (wifiEntry.getString(wifiEntry.getColumnIndex("ttlsinnerauthentication")) != null) {
			innerAuthenticationIdentity = wifiEntry.getString(wifiEntry
					.getColumnIndex("ttlsinnerauthentication"));
		}

		if (wifiEntry.getString(wifiEntry.getColumnIndex("outeridentity")) != null) {
			outerIdentity = wifiEntry.getString(wifiEntry
					.getColumnIndex("outeridentity"));
		}
		eapProtocolType = wifiEntry.getString(wifiEntry.getColumnIndex("protocoltype"));

		passwordConfigured = (wifiEntry.getInt(wifiEntry
				.getColumnIndex("passwordconfigured")));
		errorInConfig = wifiEntry.getInt(wifiEntry
				.getColumnIndex("erroroccuredinconfig"));
		// If using eap protocol but not available protocol types
		if (eapProtocolType == null && (securityType.equals("WEPEnterprise") || securityType.equals("WPAEnterprise"))) {
			errorInConfig = ERROR_GENERAL;
		}
		profileInfo = new ProfileInfo();
		profileInfo.setDisplayName(wifiEntry
				.getString(wifiEntry.getColumnIndex("displayName")));
		profileInfo.setIdentifier(wifiEntry.getString(wifiEntry
				.getColumnIndex("identifier")));
		profileInfo.setVersion(wifiEntry.getInt(wifiEntry
				.getColumnIndex("version")));
		profileInfo.setRemovalDisallowed(wifiEntry
				.getInt(wifiEntry.getColumnIndex("removalDisallowed")) != 0 ? true : false);
		// Certificate fields are copied as stored and may be null here, whereas the dictionary
		// constructor defaults them to empty strings.
		mClientCertPath = wifiEntry
                .getString(wifiEntry.getColumnIndex("clientcertpath"));
		mClientCertPassword = wifiEntry
                .getString(wifiEntry.getColumnIndex("clientcertpassword"));
		mRootCertPath = wifiEntry
                .getString(wifiEntry.getColumnIndex("rootcertpath"));
		mEAPType = wifiEntry
				.getInt(wifiEntry.getColumnIndex("eaptype"));

	}

	/**
	 * 
	 * Constructs Wifi configuration from NSDictionary parsed from wifi payload
	 * Structure of parsed data from Wifi Payload <Key>AutoJoin</Key> <true/>
	 * <Key>EAPClientConfiguration</Key> <dict>
	 * <key>AcceptEAPTypes</key> <array>
	 * <integer>25</integer>
	 * <integer>21</integer>
	 * 
	 * <key>OuterIdentity</key> <string>outeridentity</string>
	 * <key>TTLSInnerAuthentication</key> <string>TTLSInnerAuthentication</string>
	 * <key>UserName</key> <string>user1</string>
	 * <key>UserPassword</key> <string>welcome1</string> </dict>
	 * <key>SSID_STR</key> <string>wifitestssid</string>
	 * <key>EncryptionType</key> <string>WPA</string>
	 * <key>HIDDEN_NETWORK</key> <false/>
	 * <key>Password</key> <string>welcome</string>
	 * 
	 * @param profile
	 * @param wifiConfigNSDict
	 */
	public WifiConfigObj(ProfileInfo profile, NSDictionary wifiConfigNSDict) {

		username = "";
		outerIdentity = "";
		innerAuthenticationIdentity = "";
		password = "";
		eapUsrPassword = "";
		// Null when the payload has no EAPClientConfiguration; in that case every EAP field keeps
		// its default.
		NSDictionary wifiConfigNSClientConfig = (NSDictionary) wifiConfigNSDict
				.objectForKey("EAPClientConfiguration");

		// -1 marks an object that has no database row id yet.
		id = -1;
		// SSID_STR and EncryptionType are required; a missing key throws a NullPointerException on
		// toString.
		name = ((NSString) wifiConfigNSDict.objectForKey("SSID_STR")).toString();
		securityType = ((NSString) wifiConfigNSDict.objectForKey("EncryptionType")).toString();
		if (wifiConfigNSDict.objectForKey("Password") != null) {
			password = wifiConfigNSDict.objectForKey("Password").toString();
		}
		if (wifiConfigNSDict.objectForKey("HIDDEN_NETWORK") != null) {
			// The hidden flag is rebuilt from its text form into an NSNumber so it can be read as
			// a boolean; hidden stays false when the key is absent.
			NSNumber num = new NSNumber(wifiConfigNSDict.objectForKey("HIDDEN_NETWORK").toString());
			hidden = num.boolValue();
		}
		if (wifiConfigNSClientConfig != null) {

			if (wifiConfigNSClientConfig.objectForKey("UserName") != null) {

				username = wifiConfigNSClientConfig.objectForKey("UserName").toString();
			}

			if (wifiConfigNSClientConfig.objectForKey("OuterIdentity") != null) {

				outerIdentity = ((NSString) wifiConfigNSClientConfig.objectForKey("OuterIdentity"))
						.toString();
			}

			// This is for saving eap username and password
			if (wifiConfigNSClientConfig.objectForKey("UserPassword") != null) {

				// An empty UserPassword is ignored, so passwordConfigured stays 0 and
				// eapUsrPassword stays empty.
				if (wifiConfigNSClientConfig.objectForKey("UserPassword").toString().length() > 0) {

					eapUsrPassword = wifiConfigNSClientConfig.objectForKey("UserPassword")
							.toString();
					passwordConfigured = 1;

				}
			}

			if (wifiConfigNSClientConfig.objectForKey("TTLSInnerAuthentication") != null) {

				innerAuthenticationIdentity = ((NSString) wifiConfigNSClientConfig
						.objectForKey("TTLSInnerAuthentication")).toString();
			}

			if (wifiConfigNSClientConfig.objectForKey("AcceptEAPTypes") != null) {

				NSArray eaparray = ((NSArray) wifiConfigNSClientConfig.objectForKey("AcceptEAPTypes"));
				NSObject[] eapobjects = eaparray.getArray();
				for (NSObject eapobject : eapobjects) {

					// Maps EAP method numbers to names. Each pass overwrites eapProtocolType, so
					// only the last listed type counts and an unmapped number leaves it null; for
					// example, [25, 21] gives TTLS.
					HashMap<Integer, String> mapEapNum = new HashMap<Integer, String>();
					mapEapNum.put(13, "TLS");
					mapEapNum.put(21, "TTLS");
					mapEapNum.put(25, "PEAP");

					eapProtocolType = mapEapNum.get(((NSNumber) eapobject).intValue());

				}

			}
			
			// check the EAP type
			if (wifiConfigNSClientConfig.objectForKey("AcceptEAPTypes") != null) {
				// Unlike the name lookup, this pass accumulates: [13, 25] gives EAP_TLS | EAP_PEAP
				// = 4 | 2 = 6, and 21 adds no bit.
				NSObject[] eapobjects = ((NSArray)wifiConfigNSClientConfig.objectForKey("AcceptEAPTypes")).getArray();
				for (NSObject eapobject : eapobjects) {
					int eap = ((NSNumber) eapobject).intValue();
					if (eap == 13) {	//TLS
						mEAPType = mEAPType | EAP_TLS;
					} else if (eap == 25) {	//PEAP
						mEAPType = mEAPType | EAP_PEAP;
					}
				}
			}
		}
		
		// Read Certificates info from profile if there exist.
		mRootCertPath = "";
		mClientCertPath = "";
		mClientCertPassword = "";
		NSString nsCa = (NSString)wifiConfigNSDict.objectForKey("rootcertpath");
		if (null != nsCa) {
			mRootCertPath = nsCa.toString();
		}
		NSString nsClient = (NSString)wifiConfigNSDict.objectForKey("clientcertpath");
		if (null != nsClient) {
			mClientCertPath = nsClient.toString();
		}
		NSString nsPassword = (NSString)wifiConfigNSDict.objectForKey("clientcertpassword");
		if (null != nsPassword) {
			mClientCertPassword = nsPassword.toString();
		}

		this.profileInfo = profile;

	}

	/**
	 * Compare two wifi objects
	 * 
	 * @return true if two objects are same
	 */
	public boolean compareEapWifiObjects(WifiConfigObj obj1) {

		// obj1's string getters are dereferenced, so obj1 needs a non-null name, security type and
		// identities; only the protocol type is compared null-safely. The id, plain password,
		// passwordConfigured, certificate fields and mEAPType are not compared.
		return obj1.getName().equals(this.name)
				&& obj1.getSecurityType().equals(this.securityType)
				&& obj1.geteapUsrPassword().equals(this.eapUsrPassword)
				&& (obj1.getErrorInConfig() == this.errorInConfig)
				&& (obj1.getHiddenBool()) == this.hidden
				&& obj1.getInnerAuthenticationIdentity().equals(this.innerAuthenticationIdentity)
				&& obj1.getOuterIdentity().equals(this.outerIdentity)
				&& obj1.getUsername().equals(this.username)
				&& obj1.getProfileInfo().equals(this.profileInfo)
				&& StringUtils.equals(this.eapProtocolType, obj1.eapProtocolType);
	}

	public String getEapProtocol() {
		return eapProtocolType;
	}

	public int getErrorInConfig() {
		return errorInConfig;
	}

	/**
	 * Integer form of the hidden flag, matching the 0 or 1 that the cursor constructor reads from
	 * the hidden column.
	 */
	public int getHidden() {
		return hidden ? 1 : 0;
	}

	public boolean getHiddenBool() {
		return hidden;
	}

	public int getId() {
		return id;
	}

	public String getInnerAuthenticationIdentity() {
		return innerAuthenticationIdentity;
	}

	public String getName() {
		return name;
	}

	public String getOuterIdentity() {
		return outerIdentity;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Set to 1 once a non-empty EAP user password is parsed, or read from the passwordconfigured
	 * column.
	 */
	private int passwordConfigured;

	public int getPasswordConfigured() {
		return passwordConfigured;
	}

	public ProfileInfo getProfileInfo() {
		return profileInfo;
	}

	public String getSecurityType() {
		return securityType;
	}

	public String getUsername() {
		return username;
	}
	// This is to save eap username and password
	private String eapUsrPassword;

	public String geteapUsrPassword() {
		return eapUsrPassword;
	}

	public void setPasswordConfigured(int passwordConfigured) {
		this.passwordConfigured = passwordConfigured;
	}

	public void seteapUsrPassword(String eapUsrPassword) {
		this.eapUsrPassword = eapUsrPassword;
	}

}
