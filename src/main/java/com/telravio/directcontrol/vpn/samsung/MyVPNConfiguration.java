/*
 * Models one VPN profile and converts it from a database cursor row, from a property-list
 * dictionary, and into ContentValues for the "vpn" table. Type and state are stored as enum
 * ordinals, so the order of the VPNType and State constants is part of the stored format. The
 * dictionary constructor reads the type-specific "PPP" or "IPSec" sub-dictionary plus the
 * certificate keys that AbstractVPNManager adds, and starts each new profile in STATE_UNKNOWN.
 */
package com.telravio.directcontrol.vpn.samsung;

import android.content.ContentValues;
import android.database.Cursor;

import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

public class MyVPNConfiguration
{
	public static final String CLIENT_CERT_NAME = "vpnclientcert";
	public static final int ROOT_CERT = 0, CLIENT_CERT = 1;
	public static final String ROOT_CERT_PATH = "/sdcard/vpnroot.cer";
	public static final String ROOT_CERT_NAME = "vpnrootcert";
	/**
	 * Keys that AbstractVPNManager.saveVPNProfiles puts into the VPN dictionary and the dictionary
	 * constructor reads back.
	 */
	public static final String CLIENT_CERT_PASSWORD = "CLIENT_CERT_PASSWORD", CLIENT_CERT_PATH_KEY = "CLIENT_CERT_PATH";
	public static final String VPN_TYPE_KEY = "VPN_TYPE_KEY";
	public static final String ROOT_CERT_NAME_KEY = "ROOT_CERT_NAME_KEY", ROOT_CERT_PATH_KEY = "ROOT_CERT_PATH_KEY";
	private static final String TAG = "MyVPNConfiguration";
	/**
	 * Placeholder written to columns this class does not fill.
	 */
	private static final String NOT_USED = "not used";
	private static final int AT = (int) '@';
	/**
	 * Stored in the vpntype column as ordinals: PPTP 0, L2TP 1, IPSec 2.
	 */
	public enum VPNType
	{
		PPTP,
		L2TP,
		IPSec
	}
	
	/**
	 * Stored in the vpnstatus column as ordinals; STATE_UNKNOWN is 6, STATE_NEW 7 and STATE_DELETE
	 * 8.
	 */
	public enum State
	{
		STATE_CONNECTING,
		STATE_DISCONNECTING,
		STATE_CANCELLED,
		STATE_CONNECTED,
		STATE_IDLE,
		STATE_UNUSABLE,
		STATE_UNKNOWN,
		STATE_NEW,
		STATE_DELETE
	}
	public int mVPNType, mId;
	public boolean mEncryption;
	public String mDisplayName, mUserName, mServer, mPassword,
		mClientCertPath, mClientCertName, mClientCertPassword, mRootCertPath, 
		mRootCertName, mDomain, mStatus;
	public String presharedkey;
	public String secret;
	public State mState;
	/**
	 * Reads each named column from the cursor's current row. The password and client-certificate
	 * name are not read and stay null.
	 */
	public MyVPNConfiguration(Cursor c) {
		mId = c.getInt(c.getColumnIndex("id"));
		mDisplayName = c.getString(c.getColumnIndex("displayName"));
		mVPNType = c.getInt(c.getColumnIndex("vpntype"));	
		mServer = c.getString(c.getColumnIndex("server"));
		mUserName = c.getString(c.getColumnIndex("username"));
		mDomain = c.getString(c.getColumnIndex("domains"));
		// Any nonzero stored value means true.
		mEncryption = c.getInt(c.getColumnIndex("encryption")) > 0;
		secret = c.getString(c.getColumnIndex("secret"));
		presharedkey = c.getString(c.getColumnIndex("presharedkey"));
		int state = c.getInt(c.getColumnIndex("vpnstatus"));
		mClientCertPath = c.getString(c.getColumnIndex("clientcertpath"));
		mClientCertPassword = c.getString(c.getColumnIndex("clientcertpassword"));
		mRootCertPath = c.getString(c.getColumnIndex("rootcertpath"));
		mRootCertName = c.getString(c.getColumnIndex("rootcertname"));
		mStatus = c.getString(c.getColumnIndex("status"));
		// A vpnstatus outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		mState = State.values()[state];
	}
	/**
	 * "UserDefinedName" and "VPNType" are required. PPTP and L2TP need a "PPP" sub-dictionary, and
	 * IPSec needs an "IPSec" one, with the keys each branch reads.
	 */
	public MyVPNConfiguration(NSDictionary vpnConfig)
	{
		LogUtil.debug(TAG, "MyVPNConfiguration-Begin");	
		NSDictionary ipsecConfig = (NSDictionary)vpnConfig.objectForKey("IPSec");
		NSDictionary pppConfig = (NSDictionary)vpnConfig.objectForKey("PPP");
		mDisplayName = ((NSString)vpnConfig.objectForKey("UserDefinedName")).toString();
		String vpnType = ((NSString)vpnConfig.objectForKey("VPNType")).toString();
		if(vpnType.equals("PPTP"))			
		{
			mVPNType = VPNType.PPTP.ordinal();
			mEncryption = ((NSNumber)pppConfig.objectForKey("CCPEnabled")).boolValue();
			mServer = ((NSString)pppConfig.objectForKey("CommRemoteAddress")).toString();
			mUserName = ((NSString)pppConfig.objectForKey("AuthName")).toString();		
		}
		else if(vpnType.equals("L2TP"))
		{
			mVPNType = VPNType.L2TP.ordinal();
			mServer = ((NSString)pppConfig.objectForKey("CommRemoteAddress")).toString();
			mUserName = ((NSString)pppConfig.objectForKey("AuthName")).toString();
			if(ipsecConfig != null && ipsecConfig.objectForKey("SharedSecret") != null)
			{
				secret = ((NSString)ipsecConfig.objectForKey("SharedSecret")).toString();
			}
		}
		else if(vpnType.equals("IPSec"))
		{			
			mVPNType = VPNType.IPSec.ordinal();
			mServer = ((NSString)ipsecConfig.objectForKey("RemoteAddress")).toString();
			mUserName = ((NSString)ipsecConfig.objectForKey("XAuthName")).toString();
		}
		else
			LogUtil.error(TAG, "vpnType is unkonw: " + vpnType);
		
		mClientCertPassword = "";
		mClientCertPath = "";
		// Missing certificate keys leave the "" defaults set just above.
		NSString clientCertPassword = ((NSString)vpnConfig.objectForKey(CLIENT_CERT_PASSWORD));
		if(clientCertPassword != null)
			mClientCertPassword = clientCertPassword.toString();
		NSString clientCertPath = (NSString)vpnConfig.objectForKey(CLIENT_CERT_PATH_KEY);
		if(clientCertPath != null)
		{
			mClientCertPath = clientCertPath.toString();
			// The client-certificate name is set only when a path key is present; otherwise it
			// stays null.
			mClientCertName = CLIENT_CERT_NAME;
		}
		
		mRootCertName = "";
		mRootCertPath = "";
		NSString rootCertPath = (NSString)vpnConfig.objectForKey(ROOT_CERT_PATH_KEY);
		if(rootCertPath != null)
			mRootCertPath = rootCertPath.toString();
		NSString rootCertName = (NSString)vpnConfig.objectForKey(ROOT_CERT_NAME_KEY);
		if(rootCertName != null)
			mRootCertName = rootCertName.toString();		
		mDomain = "";
		// strip the domain part of a user@domain name
		int index = mUserName.indexOf(AT);
		if(-1 != index)
		{
			try
			{
				mUserName = mUserName.substring(0, index);
			}
			catch(IndexOutOfBoundsException e)
			{
				LogUtil.debug(TAG, e.getMessage());
			}
		}
		
		secret = NOT_USED;
		presharedkey = NOT_USED;
		// addVPNAccount replaces this state with the stored one when a row with the same display
		// name already exists.
		mState = State.STATE_UNKNOWN;
		LogUtil.debug(TAG, "MyVPNConfiguration-Begin");
	}
	/**
	 * Builds the row for the "vpn" table. Password, secret, preshared key and certificate blobs
	 * are written as the placeholder, not from the fields. The display name also fills "name".
	 * mState must be set, which both constructors do.
	 */
	public ContentValues toContentValues()
	{
		LogUtil.debug(TAG, "toContentValues-Begin");
		ContentValues accountToSave = new ContentValues();
		accountToSave.put("username", mUserName);
		accountToSave.put("server", mServer);
		accountToSave.put("displayName", mDisplayName);
		accountToSave.put("domains", mDomain);
		accountToSave.put("encryption", mEncryption);
		accountToSave.put("vpntype", mVPNType);
		accountToSave.put("type", NOT_USED);
		accountToSave.put("vpnstatus", mState.ordinal());
		accountToSave.put("status", NOT_USED);
		accountToSave.put("password", NOT_USED);
		accountToSave.put("secret", NOT_USED);
		accountToSave.put("presharedkey", NOT_USED);
		accountToSave.put("usercert", NOT_USED);
		accountToSave.put("cacert", NOT_USED);
		accountToSave.put("version", 0);
		accountToSave.put("identifier", NOT_USED);
		accountToSave.put("removalDisallowed", 0);
		accountToSave.put("name", mDisplayName);
		accountToSave.put("clientcertpath", mClientCertPath);
		accountToSave.put("clientcertpassword", mClientCertPassword);
		accountToSave.put("rootcertname", mRootCertName);
		accountToSave.put("rootcertpath", mRootCertPath);
		LogUtil.debug(TAG, "toContentValues-End");
		return accountToSave;
	}
}
