/*
 * Holds one Exchange mail account's settings and converts them between three forms: a
 * configuration payload dictionary, a database row read through a Cursor, and ContentValues for
 * writing a row. The cursor constructor and toContentValues use the same column names, so a row
 * written by one can be read back by the other. The one exception is passwordconfigured, which is
 * written as 0 and never read. The dictionary constructor sets the bookkeeping values itself: a
 * time-based correlation ID, STATUS_UNKNOWN, inactive, and ACCOUNT_NOT_FOUND_ID. isSame matches a
 * stored account against another by user ID, email and server.
 */
package com.telravio.directcontrol.exchange;

import android.content.ContentValues;
import android.database.Cursor;

import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.Calendar;

public class ExchangeAccount
{
    private static final String TAG = "ExchangeAccount";
    /**
     * Passed to String.indexOf as a character code, so the lookup finds the backslash that
     * separates a domain from a user name.
     */
    private static final int BACK_SLASH_ASCII = 92;
    private static final int AT_ASCII = 64; 
    public String mServer;
    public String mDomain;
    public boolean mPreventAppSheet;
    public boolean mPreventMove;
    public String mEmail;
    public String mUserID;
    public String mPassowrd = "";
    public int mMailNumberOfPastDaysToSync;
    public String mCorrelationID;
    public String mPayloadDisplayName;
    public boolean mSSL;
    public int mStatus;
    public boolean mActive;
    public long mAccountID;
    public String mClientCertPath;
    public String mClientCertPassword = "";
    /**
     * Holds an ExchangeType ordinal rather than the enum, because that integer is what the
     * exchangetype column and the EXCHANGE_TYPE_KEY payload entry carry.
     */
    public int mExchangeType = ExchangeType.NORMAL.ordinal();
    // Wipe command flag
    public boolean mWipe;
    
    /**
     * Distinct powers of two. The dictionary constructor starts every account at STATUS_UNKNOWN,
     * and the cursor constructor copies whatever integer the status column holds.
     */
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_NEW = 2;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_DELETE = 8;
    
    public static final int ROOT_CERT = 0;
    public static final int CLIENT_CERT = 1;
    
    public static final long ACCOUNT_NOT_FOUND_ID = -1;
    
    /**
     * CLIENT_CERT_PATH_KEY and EXCHANGE_TYPE_KEY are optional payload entries. When absent, the
     * dictionary constructor sets the path to an empty string and the type to NORMAL; for example,
     * a type entry of 1 selects CERT.
     */
    public static final String CLIENT_CERT_PATH_KEY = "CLIENT_CERT_PATH";
    public static final String CLIENT_CERT_PASSWORD = "CLIENT_CERT_PASSWORD";
    public static final String EXCHANGE_TYPE_KEY = "EXCHANGE_TYPE";
    
    //Exchange root certificate 
    public static final String ROOT_CERT_NAME = "exchangerootcert";    
    //Static path
    public static final String ROOT_CERT_PATH = "/sdcard/exchangeroot.cer";
    
    
    public ExchangeAccount()
    {
        LogUtil.debug(TAG, "ExchangeAccount-Begin");
        LogUtil.debug(TAG, "ExchangeAccount-End");
    }
    
    /**
     * Only ordinals are stored, so NORMAL is 0 and CERT is 1. Reordering or inserting constants
     * would change the meaning of values already saved.
     */
    public enum ExchangeType
    {
        NORMAL,
        CERT,
    }
    
    /**
     * Expects the cursor to be positioned on a row. A column is read only when getColumnIndex
     * finds it, since it returns -1 otherwise. Columns missing from the query leave their fields
     * at the defaults: null strings, zero numbers, false flags, an empty client certificate
     * password and the NORMAL type.
     */
    public ExchangeAccount(Cursor cursor)
    {
        LogUtil.debug(TAG, "ExchangeAccount cursor-Begin");
        
        int index = cursor.getColumnIndex("userid");
        if(index > -1)
        {
            mUserID = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("email");
        if(index > -1)
        {
            mEmail = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("server");
        if(index > -1)
        {
            mServer = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("domain");
        if(index > -1)
        {
            mDomain = cursor.getString(index);
        }
        
        
        index = cursor.getColumnIndex("preventappsheet");
        if(index > -1)
        {
            int pas = cursor.getInt(index);
            // Integer columns become booleans by testing for a positive value, so 1 gives true,
            // while 0 or a negative value gives false.
            mPreventAppSheet = pas >0 ? true : false;
        }
        
        index = cursor.getColumnIndex("preventmove");
        if(index > -1)
        {
            int pm = cursor.getInt(index);
            mPreventMove = pm >0 ? true : false;
        }
        
        index = cursor.getColumnIndex("passedsync");
        if(index > -1)
        {
            mMailNumberOfPastDaysToSync = cursor.getInt(index);
        }
        
        index = cursor.getColumnIndex("correlationid");
        if(index > -1)
        {
            mCorrelationID = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("payloaddisplayname");
        if(index > -1)
        {
            mPayloadDisplayName = cursor.getString(index);
        }
        
        
        index = cursor.getColumnIndex("ssl");
        if(index > -1)
        {
            int ssl = cursor.getInt(index);
            mSSL = ssl >0 ? true : false;
        }
        
        index = cursor.getColumnIndex("status");
        if(index > -1)
        {
            mStatus = cursor.getInt(index);
        }
        
        index = cursor.getColumnIndex("active");
        if(index > -1)
        {
            int active = cursor.getInt(index);
            mActive = active >0 ? true : false;
        }
        
        index = cursor.getColumnIndex("accountid");
        if(index > -1)
        {
            mAccountID = cursor.getLong(index);
        }
        
        index = cursor.getColumnIndex("clientcertpath");
        if(index > -1)
        {
            mClientCertPath = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("clientcertpassword");
        if(index > -1)
        {
            mClientCertPassword = cursor.getString(index);
        }
        
        index = cursor.getColumnIndex("exchangetype");
        if(index > -1)
        {
            mExchangeType = cursor.getInt(index);
        }
        
        // Wipe command flag
        index = cursor.getColumnIndex("wipe");
        if(index > -1)
        {
            int wipe = cursor.getInt(index);
            mWipe = wipe >0 ? true : false;
        }
        
        LogUtil.debug(TAG, "mUserID: " + mUserID + " mEmail: " + mEmail
                        + " mServer: " + mServer + " mPreventAppSheet: "+ mPreventAppSheet
                        + "mPreventMove: " + mPreventMove + "mMailNumberOfPastDaysToSync: " + mMailNumberOfPastDaysToSync 
                        + "mCorrelationID: " + mCorrelationID + "mPayloadDisplayName: " + mPayloadDisplayName 
                        + "mSSL: " + mSSL + "mStatus: " + mStatus + "mActive: " + mActive + "mDomain: " + mDomain
                        + "mClientCertPath:" + mClientCertPath 
                        + "mAccountID: " + mAccountID
                        + "mWipe: " + mWipe);
        
        LogUtil.debug(TAG, "ExchangeAccount cursor-End");
    }
    
    /**
     * Builds an account from a configuration payload. UserName, EmailAddress, Host and
     * PayloadDisplayName must be present as strings: a missing key throws NullPointerException on
     * toString, and a value of another type throws ClassCastException.
     */
    public ExchangeAccount(NSDictionary payloadDict)
    {
        LogUtil.debug(TAG, "ExchangeAccount NSDictionary-Begin");
        
        LogUtil.debug(TAG, "payloadDict.allKeys() is: " + payloadDict.allKeys().toString());
        
        mUserID  = ((NSString)payloadDict.objectForKey("UserName")).toString();
        // A single space is the placeholder domain used when the user name has no domain part.
        mDomain = " ";
        // The domain is the part of the user name before the backslash
        int bsIndex = mUserID.indexOf(BACK_SLASH_ASCII);
        
        // The full user name, backslash included, stays in mUserID; only the domain is split out.
        // For "CORP\jdoe", bsIndex is 4 and mDomain becomes "CORP"; for "jdoe" there is no
        // backslash and mDomain stays a single space.
        if (-1 != bsIndex) {
            try {
                mDomain = mUserID.substring(0, bsIndex);
                // A name such as "\jdoe" yields an empty prefix, which is turned back into the
                // single-space placeholder so mDomain is never empty.
                if(mDomain.isEmpty()) {
                    mDomain = " ";
                }
            } catch (IndexOutOfBoundsException ex) {
                LogUtil.debug(TAG, ex.getMessage());
            }
        }         
        mEmail  = ((NSString)payloadDict.objectForKey("EmailAddress")).toString();
        mServer = ((NSString)payloadDict.objectForKey("Host")).toString();
        mPayloadDisplayName = ((NSString)payloadDict.objectForKey("PayloadDisplayName")).toString();
        // Optional flags: a missing key gives false, and because of the short-circuit, boolValue
        // is only called when an entry was found.
        mPreventAppSheet = null != payloadDict.objectForKey("PreventAppSheet") && ((NSNumber)payloadDict.objectForKey("PreventAppSheet")).boolValue();
        mPreventMove = null != payloadDict.objectForKey("PreventMove") && ((NSNumber)payloadDict.objectForKey("PreventMove")).boolValue();
        // The day count stays 0 when the payload has no entry for it.
        if(null != payloadDict.objectForKey("MailNumberOfPastDaysToSync"))
        {
            mMailNumberOfPastDaysToSync  =((NSNumber)payloadDict.objectForKey("MailNumberOfPastDaysToSync")).intValue();
        }
        mSSL = null != payloadDict.objectForKey("SSL") && ((NSNumber)payloadDict.objectForKey("SSL")).boolValue();
        // Current wall-clock time in milliseconds, written as a decimal string.
        mCorrelationID = Calendar.getInstance().getTimeInMillis() + "";
        mStatus = STATUS_UNKNOWN;
        mActive = false;
        mAccountID = ACCOUNT_NOT_FOUND_ID;
        mClientCertPath= "";
        
        NSString certPath =((NSString)payloadDict.objectForKey(ExchangeAccount.CLIENT_CERT_PATH_KEY)); 
        if(null != certPath)
        {
            mClientCertPath = certPath.toString();
        }
        
        NSNumber exchangeType =((NSNumber)payloadDict.objectForKey(ExchangeAccount.EXCHANGE_TYPE_KEY)); 
        if(null != exchangeType)
        {
            mExchangeType = exchangeType.intValue();
        }
        else
        {
            mExchangeType = ExchangeType.NORMAL.ordinal();
        }
        
        mWipe = false;
               
        LogUtil.debug(TAG, "mUserID: " + mUserID + " mEmail: " + mEmail
                        + " mServer: " + mServer + " mPreventAppSheet: "+ mPreventAppSheet
                        + "mPreventMove: " + mPreventMove + "mMailNumberOfPastDaysToSync: " + mMailNumberOfPastDaysToSync 
                        + "mCorrelationID: " + mCorrelationID + "mPayloadDisplayName: " + mPayloadDisplayName 
                        + "mSSL: " + mSSL + "mStatus: " + mStatus + "mActive: " + mActive
                        + "mAccountID: " + mAccountID
                        + "mDomain: " + mDomain
                        + "mWipe: " + mWipe);
        LogUtil.debug(TAG, "ExchangeAccount NSDictionary-End");
    }
    
    
    /**
     * Returns true only when obj is an ExchangeAccount whose email and server equal this
     * account's, and whose domain, a backslash and user ID joined together equal this account's
     * mUserID. For example, this.mUserID "CORP\jdoe" matches obj with mDomain "CORP" and mUserID
     * "jdoe". If obj's mUserID were already "CORP\jdoe", the joined "CORP\CORP\jdoe" would not
     * match.
     */
    public boolean isSame(Object obj)
    {
        boolean result = false;
        LogUtil.debug(TAG, "isSame-Begin");
        if(null != obj && obj instanceof ExchangeAccount)
        {
            LogUtil.debug(TAG, "The account in our db is: ");
            LogUtil.debug(TAG, " mEmail: " + this.mEmail
                            + " mServer: " + this.mServer
                            + " mDomain: " + this.mDomain);
            ExchangeAccount account = (ExchangeAccount)obj;
            String userIDwithNoDomain = account.mDomain + "\\"  + account.mUserID;
            
            // A null mUserID, mEmail or mServer on this account throws NullPointerException. Null
            // fields on obj just fail to match; a null mDomain joins as the text "null".
            if ((this.mUserID.equals(userIDwithNoDomain)) &&  this.mEmail.equals(account.mEmail) 
                            && this.mServer.equals(account.mServer))
            {
                result = true;
                LogUtil.debug(TAG, "The account in TD is: ");
                LogUtil.debug(TAG, "account.mUserID: " + account.mUserID 
                                + " account.mEmail: " + account.mEmail
                                + " account.mServer: " + account.mServer
                                + " account.mDomain: " + account.mDomain);
                LogUtil.debug(TAG, "both are the same");
            }
            else
            {
                LogUtil.debug(TAG, "both are NOT the same");    
            }
        }
        else
        {
            LogUtil.debug(TAG, "not same");
        }
        LogUtil.debug(TAG, "isSame-End");
        return result;
    }
    
    /**
     * Booleans are put as Boolean values and the account ID as a long, matching the getInt and
     * getLong reads in the cursor constructor.
     */
    public ContentValues toContentValues() 
    {
        
        LogUtil.debug(TAG, "toContentValues-Begin");
        ContentValues values = new ContentValues();
        
        values.put("correlationid", mCorrelationID);
        values.put("userid", mUserID);
        values.put("email", mEmail);
        values.put("server", mServer);
        values.put("preventappsheet", mPreventAppSheet);
        values.put("preventmove", mPreventMove);
        values.put("passedsync", mMailNumberOfPastDaysToSync);
        values.put("ssl", mSSL);
        values.put("payloaddisplayname", mPayloadDisplayName);
        values.put("status", mStatus);
        values.put("active", mActive);
        values.put("domain", mDomain);
        values.put("accountid", mAccountID);
        values.put("clientcertpath", mClientCertPath);
        values.put("clientcertpassword", mClientCertPassword);
        values.put("exchangetype", mExchangeType);
        // Always written as 0; no field of this class feeds this column.
        values.put("passwordconfigured", 0);
        // Wipe command flag
        values.put("wipe", mWipe);
        
        LogUtil.debug(TAG, "toContentValues-End");
        return values;
    }
}
