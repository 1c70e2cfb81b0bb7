/*
 * Provisions exchange accounts through the bound agent service. The store methods stage a profile,
 * a client certificate and removal names in memory, and saveExchangeProfilePayload queues the
 * staged profile. handleExchangeAccountProfileConfig then writes the batch to the table and drives
 * the selected rows through doConfigureAgent, a status state machine that creates, binds,
 * refreshes or deletes the agent-side account and saves the new status. An AccountManager listener
 * reruns that machine in the background over every stored row whenever system accounts change, and
 * each pass ends in notifyUI.
 */
package com.telravio.directcontrol.exchange.samsung;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.PolicyCompliantChecker;
import com.telravio.directcontrol.SamsungAgentManager;
import com.telravio.directcontrol.exchange.ExchangeAccount;
import com.telravio.directcontrol.utilities.FileUltility;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ExchangeManagerSAFE extends AbstractExchangeManager {

	private static final String TAG = "ExchangeManagerSAFE";
	
    /**
     * Most recent profile staged by storeExchangeAccountForInstallation; a later call replaces it,
     * and saveExchangeProfilePayload appends it to mPayloadArray without resetting it.
     */
    private NSDictionary mExchangeProfilePayload;
    private ArrayList<NSDictionary> mPayloadArray;
    private ArrayList<String> mAccountRemovalArray;
    
    private NSDictionary mClientCertPayload;
    
    /**
     * Accounts for the next configureAgent pass. The list is cleared only when a pass finishes
     * without an exception, so a failed pass leaves them for the next one.
     */
    private List<ExchangeAccount> mAccountArray;
    private Context mContext;

    private AccountManager mAccountManager;
    private SamsungAgentManager mAgentManager;
    
    /**
     * Background pass over every stored row, not just queued ones. It returns without notifying
     * the UI when the table is empty or no agent service is bound, and it stops at the first
     * remote, I/O or interrupt failure.
     */
    private final class  SynchAccount extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			LogUtil.debug(TAG, "doInBackground-begin");
			List<ExchangeAccount> accounts = getAccounts(null, null, null);
			int size = accounts.size();
			LogUtil.debug(TAG, "accountsInDB.size(): " + size);
			if (size <= 0) {
				LogUtil.debug(TAG, "We have no exchange profile, return...");
				return null;
			}
			
			ISAFEAgentService agentService = mAgentManager.getAgentService();
			if (agentService == null){
				return null;
			}
			
			for(int i = 0; i < size; i ++) {//modify the status of account;
				try {
					ExchangeAccount account = accounts.get(i);
					doConfigureAgent(account);
				} catch (RemoteException e) {
					LogUtil.error(TAG, e.getMessage());
					break;
				} catch (IOException e) {
					LogUtil.error(TAG, e.getMessage());
					break;
				} catch (InterruptedException e) {
					LogUtil.error(TAG, e.getMessage());
					break;
				}
			}
			notifyUI();
			LogUtil.debug(TAG, "doInBackground-end");
			return null;
		}
    	 
     }
    
    /**
     * Registered in the constructor and set to null by removeAllAccount once unregistered. Each
     * account change starts a new SynchAccount task.
     */
    private OnAccountsUpdateListener mAccountUpdateListener = new OnAccountsUpdateListener(){

		@Override
		public void onAccountsUpdated(Account[] accounts) {
			// sync accounts in background
			new SynchAccount().execute((Void[])null);
		}
    	
    };
    
	private static ExchangeManagerSAFE mInstance;
	/**
	 * Passing true asks AccountManager to call the listener once right away, so creating the
	 * singleton already starts a sync. The null handler delivers callbacks on the main thread.
	 */
	private ExchangeManagerSAFE(Context context) {
		mContext = context;
		mAccountManager = AccountManager.get(mContext);
		
		// This means: when there is account changed(in android system, including samsung email), then
		// our listener will catch and start sync and notify UI.
		mAccountManager.addOnAccountsUpdatedListener(mAccountUpdateListener, null, true);
		
		mAccountRemovalArray = new ArrayList<String>();
		mPayloadArray = new ArrayList<NSDictionary>();
		mAccountArray = new ArrayList<ExchangeAccount>();
		mAgentManager = SamsungAgentManager.getInstance();
	}
	
	public static AbstractExchangeManager getInstance(Context con) {
	    if(mInstance == null) {
	        mInstance = new ExchangeManagerSAFE(con);
	    }
	    return mInstance;
	}
	
	private void notifyUI()
	{
		// Before we really finalize the whole process, we will check the compliance
		// and then broadcast an event to the UI.
    	if (!PolicyCompliantChecker.checkAllPolicyCompliance()) {
    		PolicyCompliantChecker.notifyUserNonCompliance();
    	} else {
    		PolicyCompliantChecker.removeUserNotification();
    	}
    	
    	// this will let UIs know to refresh
		Intent intent = new Intent();
		ReDexIntent.setAction(intent, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
		ReDexContext.sendBroadcast(mContext, intent);
	}
	
	/**
	 * Posts the toast through the application's handler rather than showing it on the calling
	 * thread, since doConfigureAgent can run inside SynchAccount's background thread.
	 */
	private void showToast(final String msg) {
        TelravioApplication.getHandler().post(new Runnable() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/**
	 * Runs one configureAgent pass. Interrupt and remote failures unbind the agent, I/O failures
	 * only show a toast, and notifyUI runs in every case.
	 */
	private void startConfigureAgent() {
    	LogUtil.debug(TAG, "startConfigureAgent-Begin");
    	try{
    		configureAgent();
    	}catch(InterruptedException e) {
    		showToast("Email configuration failed, please try again");
    		mAgentManager.unBindAgent();
    		LogUtil.error(TAG, e.getMessage());
    	}
		catch(RemoteException e) {
			showToast("Email configuration failed, please try again");
			mAgentManager.unBindAgent();
			LogUtil.error(TAG, e.getMessage());
		}
    	catch(IOException e) {
			showToast("Email configuration failed, please try again");
			LogUtil.error(TAG, e.getMessage());
		}
		notifyUI();
    }
	
	/**
	 * Queues the staged profile, first merging any staged client certificate. The certificate is
	 * written under the app files directory using its CertificateName, and its path, password and
	 * CERT type are added to the profile. A name resolving outside that directory, such as "../x",
	 * is rejected and the profile is queued without certificate keys; either way the certificate
	 * payload is dropped.
	 */
	@Override
	public void saveExchangeProfilePayload() {
		if (mExchangeProfilePayload != null) {
			if (mClientCertPayload != null) {
				String certContent = ((NSString) mClientCertPayload.objectForKey("PayloadContent")).toString();
				String certName = ((NSString) mClientCertPayload.objectForKey("CertificateName")).toString();
				String certPassword = ((NSString) mClientCertPayload.objectForKey("CertificatePassword")).toString();
				String certPath = new File(mContext.getFilesDir(), certName).getPath();
				if (isInsideFolder(mContext.getFilesDir(), new File(certPath))) {
					FileUltility.saveCertificate(certContent, certPath);
					mExchangeProfilePayload.put("CLIENT_CERT_PATH", certPath);
					mExchangeProfilePayload.put("CLIENT_CERT_PASSWORD", certPassword);
					mExchangeProfilePayload.put("EXCHANGE_TYPE", ExchangeAccount.ExchangeType.CERT.ordinal());
				} else {
					LogUtil.error(TAG, "Invalid certificate name: " + certName);
				}
				mClientCertPayload = null;
			}
			mPayloadArray.add(mExchangeProfilePayload);
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The trailing separator stops
	 * sibling prefixes from matching: with base /data/files, /data/files2/a is tested against
	 * "/data/files/" and fails. An I/O error counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			LogUtil.error(TAG, e.getMessage());
			return false;
		}
	}
	
	@Override
	public void storeExchangeAccountForInstallation(NSDictionary payload) {
		// We only save the payload here, and not insert into DB.
		mExchangeProfilePayload = payload;
	}

	@Override
	public void storeExchangeAccountForRemoval(String payloadDisplayNane) {
		mAccountRemovalArray.add(payloadDisplayNane);
	}

	/**
	 * True only when no non-CERT row has status 2 or 1; CERT accounts never affect the result.
	 */
	@Override
	public boolean checkAccountCompliance() {
		LogUtil.debug(TAG, "checkAccountCompliance-Begin");
		List<ExchangeAccount> accounts = getAccounts(null, "exchangetype<>? AND (status=? OR status=?)", new String[] {Integer.toString(ExchangeAccount.ExchangeType.CERT.ordinal()), 
				Integer.toString(2), Integer.toString(1)});
    	return accounts.size() > 0 ? false : true;
	}
	/**
	 * Applies the staged batch in order: marks removal names with STATUS_DELETE, upserts the
	 * queued profiles, selects non-CERT rows with status 2, 1 or 8, and configures them. Because
	 * addAccount keeps the stored status, a name removed and re-added in the same batch keeps
	 * STATUS_DELETE.
	 */
	@Override
	public void handleExchangeAccountProfileConfig() {
    	// With nothing staged it returns before any agent call and without notifying the UI.
    	if (mPayloadArray.size() <= 0 && mAccountRemovalArray.size() <= 0) {
    		return;
    	}
    	
        for (int i = 0; i < mAccountRemovalArray.size(); ++i) {
    		ExchangeAccount account = getAccountByPayloadName(mAccountRemovalArray.get(i));
    		if (account != null) {
    			account.mStatus = ExchangeAccount.STATUS_DELETE;
    			updateAccount(account);
    		}
    	}
        mAccountRemovalArray.clear();
    	
        for(int i = 0; i < mPayloadArray.size(); i ++) {
    		addAccount(mPayloadArray.get(i));
    	}
        mPayloadArray.clear();
       
    	mAccountArray = getAccounts(null, "exchangetype<>? AND (status=? OR status=? OR status=?)", new String[] {Integer.toString(ExchangeAccount.ExchangeType.CERT.ordinal()), Integer.toString(2), 
				Integer.toString(1), Integer.toString(8)});

    	startConfigureAgent();
	}
	
	@Override
	public void reconfigeFailureExchangeProfiles() {
		mAccountArray = getAccounts(null, "exchangetype<>?", new String[]{Integer.toString(ExchangeAccount.ExchangeType.CERT.ordinal())});
		startConfigureAgent();
	}
	
	/**
	 * Unregisters the listener first so agent-side deletions do not start SynchAccount on rows
	 * being removed. Each row is then marked STATUS_DELETE in memory and passed to
	 * doConfigureAgent, which removes the agent account, the row and any certificate file. The
	 * first failure stops the loop and leaves later rows in place. No UI notification follows.
	 */
	@Override
	public void removeAllAccount() {
		LogUtil.debug(TAG, "removeAllAccount-Begin");
		if(mAccountUpdateListener != null){
			mAccountManager.removeOnAccountsUpdatedListener(mAccountUpdateListener);
			mAccountUpdateListener = null;
		}
		
		List<ExchangeAccount> accounts = getAccounts(null, null, null);//get all account
		int size = accounts.size();
		LogUtil.debug(TAG, "accountsInDB.size(): " + size);
		for (int i = 0; i < size; ++i) {
			ExchangeAccount account = accounts.get(i);
			account.mStatus = ExchangeAccount.STATUS_DELETE;
			try {
				doConfigureAgent(account);
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage()); 
				break;
			} catch (InterruptedException e) {
				LogUtil.error(TAG, e.getMessage());
				break;
			} catch (IOException e) {
				LogUtil.error(TAG, e.getMessage());
				break;
			}
		}
		LogUtil.debug(TAG, "removeAllAccount-end");
	}

	@Override
	public void storeExchangeAccountClientCert(NSDictionary payload) {
		mClientCertPayload = payload;
	}
	
	/**
	 * Writes the root certificate to a fixed file, reads it back and installs it through the agent
	 * under the alias exchangerootcert. Without a bound agent only the file is written, and
	 * failures are only printed.
	 */
	@Override
	public void storeExchangeAccountRootCert(NSDictionary payload) {
		String cerContent = ((NSString) payload.objectForKey("PayloadContent")).toString();
		if (cerContent != null) {
			FileUltility.saveCertificate(cerContent, "/sdcard/exchangeroot.cer");
			try {
				ISAFEAgentService agentService = mAgentManager.getAgentService();
				if (agentService != null) {
					agentService.installCertificate(0, FileUltility.read2array("/sdcard/exchangeroot.cer"), "exchangerootcert", null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RemoteException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forces STATUS_NEW so doConfigureAgent calls addNewExchangeAccount, then runs a pass over the
	 * whole pending list, not only this account.
	 */
	@Override
	public void startConfigureAgent(ExchangeAccount account) {
    	account.mStatus = ExchangeAccount.STATUS_NEW;
       	mAccountArray.add(account);
        startConfigureAgent();
	}
	
	/**
	 * Advances one account by a single status step and saves the result, so repeated passes move a
	 * row from NEW through UNKNOWN to COMPLETE. The agent lookup by domain, user and server runs
	 * for every status, and -1 there means no matching agent account.
	 */
	private void doConfigureAgent(ExchangeAccount accountInDB) throws RemoteException, InterruptedException, IOException{
		LogUtil.debug(TAG, "doConfigureAgent-Begin");
		// Nothing to do when the agent service is not bound
		ISAFEAgentService agentService = mAgentManager.getAgentService();
		if (agentService == null){
			return;
		}
		
		int status = accountInDB.mStatus;
		LogUtil.debug(TAG, "status is: " + status + "accountInDB.mDomain: " + accountInDB.mDomain
				+ "accountInDB.mUserID: " + accountInDB.mUserID + "accountInDB.mServer: " + accountInDB.mServer);
		long accountId = agentService.getExchangeAccount(accountInDB.mDomain, accountInDB.mUserID, accountInDB.mServer);
		LogUtil.debug(TAG, "agentService.getExchangeAccount: " + accountId);
		switch(status) {
		case ExchangeAccount.STATUS_UNKNOWN:
			if (accountId != -1) {
				accountInDB.mAccountID = accountId;
				LogUtil.debug(TAG, "setExchangeAccountName: " + agentService.setExchangeAccountName(accountInDB.mPayloadDisplayName, accountInDB.mAccountID));
				LogUtil.debug(TAG, "setPastDaysToSync: " + agentService.setPastDaysToSync(accountInDB.mMailNumberOfPastDaysToSync, accountInDB.mAccountID));
				if (accountInDB.mExchangeType == ExchangeAccount.ExchangeType.NORMAL.ordinal()) {
					accountInDB.mStatus = ExchangeAccount.STATUS_COMPLETE;
				} else if (accountInDB.mExchangeType == ExchangeAccount.ExchangeType.CERT.ordinal()) {
					// For CERT accounts an unreadable certificate file leaves the status UNKNOWN,
					// while the found agent id is still saved, so a later pass retries.
					byte[] certBuf = FileUltility.read2array(accountInDB.mClientCertPath);
					if (certBuf != null) {
						agentService.setClientAuthCert(certBuf, accountInDB.mClientCertPassword, accountInDB.mAccountID);
						accountInDB.mStatus = ExchangeAccount.STATUS_COMPLETE;
					}
				}
				updateAccount(accountInDB);
			}
			break;
		case ExchangeAccount.STATUS_NEW:
			long ret = agentService.addNewExchangeAccount(accountInDB.mEmail, accountInDB.mUserID, accountInDB.mDomain, accountInDB.mServer, accountInDB.mPassowrd);
			LogUtil.debug(TAG, "agentService.addNewExchangeAccount: " + ret);
			// On -1 nothing is saved and the row stays NEW, so the next pass tries to add it
			// again.
			if (ret != -1) {
				accountInDB.mStatus = ExchangeAccount.STATUS_UNKNOWN;
				updateAccount(accountInDB);
			}
			break;
		case ExchangeAccount.STATUS_COMPLETE:
			// The lookup failed, so the stored id decides. If the agent no longer has it, the row
			// falls back to UNKNOWN with id -1; otherwise the settings are pushed and the returned
			// id, -1 on failure, replaces it.
			if (accountId == -1) {
				boolean exist = agentService.checkExchangeAccountExistence(accountInDB.mAccountID);
				if (!exist) {
					accountInDB.mAccountID = -1;
					accountInDB.mStatus = ExchangeAccount.STATUS_UNKNOWN;
				} else {
					//Find the matched account in the agent and update the setting
					accountInDB.mAccountID = agentService.updateExchangeAccount(accountInDB.mUserID, accountInDB.mDomain, accountInDB.mEmail, accountInDB.mServer, accountInDB.mAccountID);
					LogUtil.debug(TAG, "accountInDB.mAccountID: " + accountInDB.mAccountID + "accountInDB.mUserID: " + accountInDB.mUserID + "accountInDB.mDomain: " + accountInDB.mDomain
							+ "accountInDB.mEmail: " + accountInDB.mEmail + "accountInDB.mServer: " + accountInDB.mServer + "accountInDB.mAccountID: " + accountInDB.mAccountID);
					if (accountInDB.mAccountID == -1) {
						accountInDB.mStatus = ExchangeAccount.STATUS_UNKNOWN;
						showToast("Failed to update exchange account with GP setting");
					}
				}
			}else {
				LogUtil.debug(TAG, "accountInDB.mAccountID: " + accountInDB.mAccountID + "accountId: " + accountId); 
				accountInDB.mAccountID = accountId;
			}
			updateAccount(accountInDB);
			break;
		case ExchangeAccount.STATUS_DELETE:
			// The stored id wins over the looked-up one. For example, a stored -1 and a looked-up
			// 17 deletes 17, and when both are -1 no agent call is made.
			if (accountInDB.mAccountID != -1 || accountId != -1) {
				ret = agentService.deleteExchangeAccount(accountInDB.mAccountID != -1 ? accountInDB.mAccountID : accountId);
				LogUtil.debug(TAG, "agentService.deleteExchangeAccount: " + ret);
			}
			deleteAccount(accountInDB);//We will do the remove action in any case
			if (accountInDB.mExchangeType == ExchangeAccount.ExchangeType.CERT.ordinal()){
				FileUltility.deleteCertificate(accountInDB.mClientCertPath);
			}
			break;
		}
		LogUtil.debug(TAG, "doConfigureAgent-End");
	}
	

	
	/**
	 * Configures each queued account in order, reading the size once before the loop. Any remote,
	 * interrupt or I/O exception aborts the pass before the clear, leaving the whole list queued.
	 */
	private void configureAgent() throws RemoteException, InterruptedException, IOException
	{
		LogUtil.debug(TAG, "configureAgent-Begin");
		
		int size = mAccountArray.size();
	    LogUtil.debug(TAG, "Total number of accounts to be configured: " + size);		
		for(int i = 0; i < size; i ++) {
			LogUtil.debug(TAG, "index is: " + i);
			try {
				doConfigureAgent(mAccountArray.get(i));
			} catch (IndexOutOfBoundsException e) {
				LogUtil.error(TAG, "mAccountArray.get(): " + e.getMessage());
			}
		}
		
		mAccountArray.clear();
		LogUtil.debug(TAG, "configureAgent-End");
	}
	/**
	 * The agent availability hooks are empty here, so binding changes trigger no work in this
	 * manager.
	 */
	@Override
	public void agentIsAvaiable() {
		
	}
	@Override
	public void agentIsNotAvaiable() {
		
	}
}
