/*
 * Shared base for exchange account managers: it declares the staging, configuration and removal
 * hooks that each device-specific manager implements, and supplies helpers over the
 * "exchangeaccount" table reached through the DBAdapter singleton. Rows are matched by payload
 * display name, so addAccount acts as an upsert, and updateAccount and deleteAccount address every
 * row carrying that name. getAccountToConfigure also rewrites the active flag so that at most one
 * row not pending removal stays active.
 */
package com.telravio.directcontrol.exchange.samsung;

import android.content.ContentValues;
import android.os.RemoteException;

import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.exchange.ExchangeAccount;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;

import java.util.List;

public abstract class AbstractExchangeManager {
	private static final String TAG = "AbstractExchangeManager";
	
	/**
	 * Inner, non-static exception that logs its message under this class's tag when it is
	 * constructed; creating one needs an enclosing manager instance.
	 */
	class ExchangeException extends Exception {
		public ExchangeException(String msg) {
			super(msg);
			LogUtil.debug(TAG, "ExchangeException " + msg);
		}
	}
	
  	public abstract boolean checkAccountCompliance();
    public abstract void saveExchangeProfilePayload();
    public abstract void storeExchangeAccountForInstallation(NSDictionary e);
    public abstract void storeExchangeAccountClientCert(NSDictionary e);
    public abstract void storeExchangeAccountRootCert(NSDictionary e);
    public abstract void storeExchangeAccountForRemoval(String id);
    public abstract void agentIsAvaiable();
    public abstract void agentIsNotAvaiable();
    public abstract void handleExchangeAccountProfileConfig();
    public abstract void removeAllAccount();
    public abstract void startConfigureAgent(ExchangeAccount e) throws RemoteException, InterruptedException;
    public abstract void reconfigeFailureExchangeProfiles();
   
    /**
     * Upserts a profile keyed by display name. For an existing row the stored status wins over the
     * new object's, and the stored correlation and account ids are carried over unless the stored
     * account id is -1, the value used for no agent-side account. For example, a stored account id
     * of 42 yields an update that still holds 42, so re-sending a profile keeps its agent binding.
     */
    protected void addAccount(NSDictionary payload){
    	DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	ExchangeAccount account = new ExchangeAccount(payload);
    	List<ExchangeAccount> accountsInDB = dbAdapter.getAccounts("exchangeaccount", null, "payloaddisplayname=?", new String[] {account.mPayloadDisplayName});
    	int size = accountsInDB.size();
    	LogUtil.debug(TAG, "accountsInDB.size(): " + size);
    	
    	// We already have the profile in db, update...
    	if (size > 0) {
    		// Only the first matching row feeds the carried-over fields, although updateAccount
    		// then rewrites every row with this display name.
    		ExchangeAccount accountInDB = accountsInDB.get(0);
    		LogUtil.debug(TAG, "accountInDB.mActive: " + accountInDB.mActive);
       		account.mStatus = accountInDB.mStatus;
    		if (accountInDB.mAccountID != -1) {
    			account.mCorrelationID = accountInDB.mCorrelationID;
    			account.mAccountID = accountInDB.mAccountID;
    		}
    		updateAccount(account);
    	} else {//It's a new exchange profile, insert...
    		long ret = dbAdapter.insert("exchangeaccount", account.toContentValues());
    		LogUtil.debug(TAG, "dbAdapter.insert ret: " + ret + " account name: " + account.mPayloadDisplayName);
    	}
    }
    
    /**
     * Overwrites all columns from toContentValues on each row whose payloaddisplayname equals the
     * account's, and returns DBAdapter's result. Renaming the object before the call therefore
     * targets different rows.
     */
    protected long updateAccount(ExchangeAccount account) {
    	LogUtil.debug(TAG, "updateAccount-Begin");
    	DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	String[] payloadnames = new String[] {account.mPayloadDisplayName};
    	long ret = dbAdapter.updateColumn("exchangeaccount", account.toContentValues(), "payloaddisplayname=?", payloadnames);
    	LogUtil.debug(TAG, "dbAdapter.updateColumnByDisplayName ret: " + ret + " account name: " + account.mPayloadDisplayName);
    	return ret;
    }
    
    protected long deleteAccount(ExchangeAccount account) {
    	LogUtil.debug(TAG, "deleteAccount-Begin");
    	DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	long ret = dbAdapter.delete("exchangeaccount", "payloaddisplayname=?", new String[] {account.mPayloadDisplayName});
    	LogUtil.debug(TAG, "dbAdapter.delete ret: " + ret + " account name: " + account.mPayloadDisplayName);
    	return ret;
    }
    
    /**
     * Returns the first row with this display name, or null when none exists, so callers must
     * check for null.
     */
    protected ExchangeAccount getAccountByPayloadName(String displayName) {
    	LogUtil.debug(TAG, "getAccountByPayloadName-Begin");
    	LogUtil.debug(TAG, "payloadDisplayName: " + displayName);
    	DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	List<ExchangeAccount> accounts = dbAdapter.getAccounts("exchangeaccount", null, "payloaddisplayname=?", 
    																					new String[]{displayName});
    	int size = accounts.size();
    	LogUtil.debug(TAG, "size: " + size);
    	if (size > 0) {
    		ExchangeAccount account = accounts.get(0);
    		return account;
    	} else {
    		return null;
    	}
    }
    
    public List<ExchangeAccount> getAccounts(String[] columns, String selection, String[] selectionArgs) {
    	DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	List<ExchangeAccount> accounts = dbAdapter.getAccounts("exchangeaccount", columns, selection, selectionArgs);
    	return accounts;
    }
    
	/**
	 * Normalizes the active flag, then returns the rows to configure: every active row plus every
	 * row with status 8. Returns null, not an empty list, when the table is empty.
	 */
	protected List<ExchangeAccount> getAccountToConfigure() {
		DBAdapter dbAdapter = DBAdapter.getDBInstance();
    	List<ExchangeAccount> allAccounts = dbAdapter.getAccounts("exchangeaccount", null, null, null);
    	int size = allAccounts.size();
    	LogUtil.debug(TAG, "We have total number of accounts in DB: " + size);
    	
    	if (size == 0) {
    		LogUtil.debug(TAG, "no account in DB, return");
    		return null;
    	} 
    	
    	// Status 8 marks an account pending removal
    	List<ExchangeAccount> activeExAccounts = dbAdapter.getAccounts("exchangeaccount", null, "active=? AND status<>?", 
				new String[] {"1", Integer.toString(8)});
		size = activeExAccounts.size();

		// With several active rows, only index 0 stays active. For example, three active rows lead
		// to rows 1 and 2 being saved with active false.
		if (size > 1) {
			int len = size;
			for (int i = 1; i < len; i ++) {
				ExchangeAccount tempAccount = activeExAccounts.get(i);
				tempAccount.mActive = false;
				updateAccount(tempAccount);
			}
		} else if (size < 1) {
			List<ExchangeAccount> existAccounts = dbAdapter.getAccounts("exchangeaccount", null, "status<>?", 
					new String[] {Integer.toString(8)});
			size = existAccounts.size();
			if (size > 0) {
				ExchangeAccount account = existAccounts.get(0);
				account.mActive = true;
				updateAccount(account);
			}
		}

		List<ExchangeAccount> accounts = 
				dbAdapter.getAccounts("exchangeaccount", null, "active=? OR status=?", 
						new String[] {"1", 
										Integer.toString(8)});
		return accounts;
    }
    
	/**
	 * The null selection makes this update every row, setting status 1 and account id -1, the
	 * value addAccount treats as no agent account.
	 */
	public void onExchangeClearData() {
		LogUtil.debug(TAG, "onExchangeClearData-Begin");
		ContentValues value = new ContentValues();
		value.put("status", 1);
		value.put("accountid", -1L);
		DBAdapter dbAdapter = DBAdapter.getDBInstance();
		long ret = dbAdapter.updateColumn("exchangeaccount", value, null, null);
		LogUtil.debug(TAG, "mDBAdapter.updateColumn ret:" + ret);
		LogUtil.debug(TAG, "onExchangeClearData-End");
	}
	
}
