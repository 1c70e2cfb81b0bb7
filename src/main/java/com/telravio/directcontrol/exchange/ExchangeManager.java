/*
 * Keeps one shared instance that binds to an external mail agent's AIDL service, sends it Exchange
 * account configurations, and mirrors each account's state in the "exchangeaccount" table.
 * Profiles and removals are first staged by the store methods. handleExchangeAccountProfileConfig
 * then turns them into table rows and entries in the mAccountArray queue. startConfigureAgent runs
 * the shared path: find the agent package, bind, register, then send each queued account through
 * doConfigureAgent. Registration takes two passes: the first sends a request and stops, and
 * handleRegistrationResult later stores the reply and calls startConfigureAgent again.
 * accountCreated and agentUninstalled update row status from agent events.
 */
package com.telravio.directcontrol.exchange;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.PolicyCompliantChecker;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.mdm.android.aidl.IMDMAgentService;
import com.mdm.android.aidl.ServiceResponse;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;

import java.util.ArrayList;
import java.util.List;

public final class ExchangeManager {
	
	private static final String TAG = "ExchangeManager";
	private static final String AGENT_SERVICE = "com.mdm.android.aidl.MDMAgentService";
	private static final String AGENT_CLIENT = "Telravio";
	/**
	 * Lazily created shared instance; getInstance creates it on first use and returns it on every
	 * later call.
	 */
	private static ExchangeManager mExchangeManager = null;
	private DBAdapter mDBAdapter;
	/**
	 * Milliseconds that bindAgentService waits in total for the connection.
	 */
	private static final long TIMEOUT = 3000;
	private Context mContext;
	private ServiceConnection mServiceConnection;
	/**
	 * Monitor that bindAgentService waits on and onServiceConnected notifies once the binder
	 * arrives.
	 */
	private Object mWaitingObject;
	/**
	 * Profiles staged by storeExchangeAccountForInstallation; they are consumed and cleared only
	 * by handleExchangeAccountProfileConfig.
	 */
	private ArrayList<NSDictionary> mPayloadArray;
	/**
	 * Display names staged by storeExchangeAccountForRemoval; they are consumed and cleared only
	 * by handleExchangeAccountProfileConfig.
	 */
	private ArrayList<String> mAccountRemovalArray;
	/**
	 * Accounts waiting for configureAgent to send them to the agent; filled by addAccount,
	 * removeAccount, removeAllAccount and startConfigureAgent(ExchangeAccount).
	 */
	private ArrayList<ExchangeAccount> mAccountArray;
	/**
	 * Null means not bound: bindAgentService binds only while this is null, and unbindAgent sets
	 * it back to null.
	 */
	private IMDMAgentService mAgentService;
	/**
	 * Set to true just before bindService and cleared by onServiceConnected; the wait loop in
	 * bindAgentService runs while it is true.
	 */
	private boolean mStop;
	/**
	 * Values of the "MGMT_QCONFIG_STATUS" extra that accountCreated acts on; any other value is
	 * ignored.
	 */
	private static final int QUICK_CONFIGURATION_DONE = 2;
	private static final int QUICK_CONFIGURATION_FAILED  = 3;

	/**
	 * Builds the connection callback and the empty queues. The application context is kept so that
	 * the long-lived instance does not hold on to the caller's shorter-lived context.
	 */
	private ExchangeManager(Context context){
		LogUtil.debug(TAG, "ExchangeManager-Begin");
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				LogUtil.debug(TAG, "onServiceConnected-Begin");
				// Converts the raw binder into the typed proxy before waking the waiter, so
				// bindAgentService finds it set once mStop is cleared.
				mAgentService = IMDMAgentService.Stub.asInterface(binder);
				LogUtil.debug(TAG, "mStop: " + mStop);
				// Clearing mStop and notifying under the same lock as the wait loop prevents a
				// lost wakeup between the loop's check and its wait.
				synchronized (mWaitingObject) {
					mStop = false;
					mWaitingObject.notify();
				}
				LogUtil.debug(TAG, "onServiceConnected-End");
			}
	
			// Only logs. mAgentService keeps its value here and is reset only by unbindAgent.
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.debug(TAG, "onServiceDisconnected-Begin");
				LogUtil.debug(TAG, "name: " + name.toString());
				LogUtil.debug(TAG, "mStop: " + mStop);
				LogUtil.debug(TAG, "onServiceDisconnected-End");
	
			}
		};
		mWaitingObject = new Object();
		mContext = context.getApplicationContext();
		mDBAdapter = DBAdapter.getDBInstance();
		mPayloadArray = new ArrayList<NSDictionary>();
		mAccountRemovalArray = new ArrayList<String>();
		mAccountArray = new ArrayList<ExchangeAccount>();
		mAgentService = null;
		LogUtil.debug(TAG, "ExchangeManager-End");
	}
	
	/**
	 * Synchronized so two first callers cannot each build an instance; the context only matters on
	 * the first call.
	 */
	public synchronized static ExchangeManager getInstance(Context context){
		LogUtil.debug(TAG, "getInstance-Begin");
		if (null == mExchangeManager) {
			mExchangeManager = new ExchangeManager(context);
		}
		
		LogUtil.debug(TAG, "getInstance-End");
		return mExchangeManager;
	}
	
	/**
	 * Runs the full configuration path as soon as the agent package appears.
	 */
	public void agentInstalled(){
		LogUtil.debug(TAG, "agentInstalled-Begin");
		startConfigureAgent();
		LogUtil.debug(TAG, "agentInstalled-End");
	}
	
	/**
	 * Clears the stored registration, so the next agent install registers again. Then every stored
	 * account is either deleted or reset.
	 */
	public void agentUninstalled(){
		LogUtil.debug(TAG, "agentUninstalled-Begin");
		mDBAdapter.clear("registration");
		List<ExchangeAccount> accountsInDB = mDBAdapter.getAccounts("exchangeaccount", null, null, null);
		ExchangeAccount accountInDB;
		long ret;
		String where;
		
		for (int i=0; i<accountsInDB.size(); i++){
			accountInDB = accountsInDB.get(i);
			LogUtil.debug(TAG, "payloaddisplayname: " + accountInDB.mPayloadDisplayName + 
					"status: " + accountInDB.mStatus);
			// Rows with status 8 are deleted. Every other row is kept, with its status rewritten
			// to STATUS_UNKNOWN.
			if (8 == accountInDB.mStatus){
				where = "payloaddisplayname=?";
				ret = mDBAdapter.delete("exchangeaccount", 
						where, 
						new String[] {accountInDB.mPayloadDisplayName});
				LogUtil.debug(TAG, "mDBAdapter.delete ret: " + ret + " account name: " +
						accountInDB.mPayloadDisplayName);
			}
			else{
				accountInDB.mStatus = ExchangeAccount.STATUS_UNKNOWN;
				where = "payloaddisplayname=?";
				ret = mDBAdapter.updateColumn("exchangeaccount", 
						accountInDB.toContentValues(), 
						where, 
						new String[] {accountInDB.mPayloadDisplayName});
				LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
						accountInDB.mPayloadDisplayName);
			}
		}
		// With the agent gone, any non-compliance notification is withdrawn.
		PolicyCompliantChecker.removeUserNotification();
		LogUtil.debug(TAG, "agentUninstalled-End");
	}
	
	/**
	 * Probes four package names in a fixed order and stops at the first that is installed. It
	 * returns that package's name, or null when none is. Each miss only logs the
	 * NameNotFoundException.
	 */
	public String checkAgentInstallation(Context context){
		LogUtil.debug(TAG, "checkAgentInstallation-Begin");
		String pkgName = null;
		PackageInfo pi = null;
		try {
			pi = ReDexPackageManager.getPackageInfo(
					context.getPackageManager(),
					"com.nitrodesk.droid20.nitroid",
					0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(TAG, e.getMessage());
		}
		if (null == pi) {
			try {
				pi = ReDexPackageManager.getPackageInfo(
						context.getPackageManager(),
						"com.nitrodesk.nd3lm.nitroid",
						0);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.error(TAG, e.getMessage());
			}
			if (null == pi) {
				try {
					pi = ReDexPackageManager.getPackageInfo(
							context.getPackageManager(),
							"com.nitrodesk.mi.nitroid",
							0);
				} catch (PackageManager.NameNotFoundException e) {
					LogUtil.error(TAG, e.getMessage());
				}
				if (null == pi) {
					try {
						pi = ReDexPackageManager.getPackageInfo(
								context.getPackageManager(),
								"com.nitrodesk.honey.nitroid",
								0);
					} catch (PackageManager.NameNotFoundException e) {
						LogUtil.error(TAG, e.getMessage());	
					}
				}
			}
		}
		
		if (null != pi){
			pkgName = pi.packageName;
			LogUtil.debug(TAG, "checkAgentInstallation-End");
		}

		return pkgName;
	}
	
	/**
	 * Drives one configuration pass. With no agent installed it only deletes status-8 rows.
	 * Otherwise it binds, registers and sends every queued account, then refreshes the compliance
	 * notification.
	 */
	public void startConfigureAgent(){
		LogUtil.debug(TAG, "startConfigureAgent-Begin");
		String packName = checkAgentInstallation(mContext);
		
		// No agent can act on rows with status 8, so they are removed locally.
		if (null == packName){
			LogUtil.debug(TAG, "AGent is not installed");
			String where = "status=?";
			List<ExchangeAccount> accountsInDB = mDBAdapter.getAccounts("exchangeaccount", null, where, new String[]{Integer.toString(8)});
			ExchangeAccount account;
			long id;
			for (int i=0; i<accountsInDB.size(); i++){
				account = accountsInDB.get(i);
				id = mDBAdapter.delete("exchangeaccount", "payloaddisplayname=?", new String[]{account.mPayloadDisplayName});
				LogUtil.debug(TAG, "mDBAdapter.delete: " + id);
			}
		}
		else{
			try {
				// Each step depends on the one before: registerAgent needs the bound
				// mAgentService, and configureAgent sends commands through it.
				bindAgentService(packName);
				// A false result means a registration request was just sent. The pass ends here,
				// skipping the compliance check, and handleRegistrationResult restarts it after
				// the reply.
				if(!registerAgent()){
					LogUtil.debug(TAG, "Registering.., return");
					return;
				}
				configureAgent();
			} catch (ExchangeException e) {
				LogUtil.error(TAG, e.getMessage());
				showToast("Email configuration failed, please try again");
				unbindAgent();
			} catch (InterruptedException e) {
				showToast("Email configuration failed, please try again");
				unbindAgent();
				LogUtil.error(TAG, e.getMessage());
			} catch (RemoteException e) {
				showToast("Email configuration failed, please try again");
				unbindAgent();
				LogUtil.error(TAG, e.getMessage());
			}
			// checkAccountCompliance returns false when some row is active with status 1; that
			// case raises the notification, and any other case removes it.
			if (!checkAccountCompliance())
			{
				PolicyCompliantChecker.notifyUserNonCompliance();
			}
			else
			{
				PolicyCompliantChecker.removeUserNotification();
			}
		}
		LogUtil.debug(TAG, "startConfigureAgent-End");
	}
	
	/**
	 * Forces the account into STATUS_NEW before queueing it, so doConfigureAgent takes the
	 * new-account branch for it.
	 */
	public void startConfigureAgent(ExchangeAccount account){
		account.mStatus = ExchangeAccount.STATUS_NEW;
		mAccountArray.add(account);
		startConfigureAgent();
	}	
	
	/**
	 * Binds to the agent's service component and blocks until connected or until TIMEOUT elapses.
	 * If no binder arrived, it throws ExchangeException. It returns at once when already bound.
	 */
	private void bindAgentService(String packName) throws InterruptedException, ExchangeException{
		LogUtil.debug(TAG, "bindAgentService-Begin");
		LogUtil.debug(TAG, "agentPackName: " + packName);
		if (null != mAgentService){
			LogUtil.debug(TAG, "mAgentService is not null, return");
			return;
		}
		
		Intent bindIntent = new Intent(AGENT_CLIENT);
		LogUtil.debug(TAG, "AGENT_CLIENT: " + AGENT_CLIENT);
		ReDexIntent.setComponent(bindIntent, new ComponentName(packName, AGENT_SERVICE));
		LogUtil.debug(TAG, "AGENT_SERVICE: " + AGENT_SERVICE);
		// mStop is set before bindService because the connection callback may fire before this
		// thread reaches the wait loop.
		mStop = true;
		boolean bindRes =  ReDexContext.bindService(mContext, bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		LogUtil.debug(TAG, "mContext.bindService: " + bindRes);
		// When bindService returns false nothing will call back, so the wait is skipped and the
		// null check below throws.
		if (bindRes) {
			synchronized (mWaitingObject) {
				// The loop absorbs spurious wakeups. It waits at most TIMEOUT ms in total, or until
				// onServiceConnected clears mStop.
				long deadline = System.nanoTime() + TIMEOUT * 1000000L;
				long remaining = TIMEOUT;
				while(mStop && remaining > 0){
					mWaitingObject.wait(remaining);
					// Worked example: with TIMEOUT 3000 the deadline is 3,000,000,000 ns ahead. A
					// spurious wakeup after 1200 ms leaves remaining at about 1800, and once the
					// deadline passes remaining drops to 0 or less and the loop ends.
					remaining = (deadline - System.nanoTime()) / 1000000L;
				}
			}
		}

		if (null == mAgentService){
			throw new ExchangeException("Biding TD service failed");
		}
		LogUtil.debug(TAG, "bindAgentService-End");
	}
	
	
	
	/**
	 * Resets the connection state so the next pass starts over. The UI is told to refresh, the
	 * stored registration is removed, and mAgentService is cleared.
	 */
	private void unbindAgent(){
		LogUtil.debug(TAG, "unbindAgent-Begin");
		notifyUI();
		mDBAdapter.clear("registration");
		try {
			// Exceptions are only logged, so the reset below still happens even if unbinding
			// fails, for example when the service was never bound.
			ReDexContext.unbindService(mContext, mServiceConnection);

		} catch (Exception e) {
			LogUtil.error(TAG, "mContext.unbindService " + e);
		}
		mAgentService = null;
		LogUtil.debug(TAG, "unbindAgent-End");
	}
	
	/**
	 * Returns true only when a registration row already exists. Otherwise it sends a registration
	 * request and returns false, or throws if the agent rejects the request with a non-zero code.
	 * It also returns false when no service is bound.
	 */
	private boolean registerAgent() throws ExchangeException, RemoteException{
		LogUtil.debug(TAG, "registerAgent-Begin");
		ServiceResponse res;
		boolean isReigstered = false;
		if (null == mAgentService)
		{
			LogUtil.debug(TAG, "mAgentService is null, return");
			return isReigstered;
		}
		
		// The registration row is written only by handleRegistrationResult, so its presence marks
		// a finished handshake.
		if (null == mDBAdapter.getRegistration())
		{
			LogUtil.debug(TAG, "rr is null");
			com.mdm.android.aidl.RegisterRequest rq = new com.mdm.android.aidl.RegisterRequest();
			rq.agentPackageName = checkAgentInstallation(mContext);
			rq.agentServiceClassName = AGENT_SERVICE;
			rq.clientPackageName = ReDexContext.getPackageName(mContext);
			rq.clientServiceClassName = "com.telravio.directcontrol.exchange.ExchangeService";
			// isResponse 0 marks this as a request; the agent's reply arrives with isResponse 1,
			// which handleRegistrationResult checks.
			rq.isResponse = 0;
			rq.clientName = "TELRAVIO";
			res = mAgentService.doRegister(rq);

			if (res.getResponseCode() != 0){
				throw new ExchangeException(res.getResponseMessage());
			}
			else{
				LogUtil.debug(TAG, "registering... return");
				return isReigstered;
			}
		}

		else{
			LogUtil.debug(TAG, "registered!!!");
			isReigstered = true;
			return isReigstered;
		}
	}
	
	/**
	 * Completes the second phase of registration: a reply with isResponse 1 replaces the
	 * registration row and reruns startConfigureAgent, which then passes registerAgent. Any other
	 * value unbinds.
	 */
	public void handleRegistrationResult(com.mdm.android.aidl.RegisterRequest registerRequest){
		LogUtil.debug(TAG, "handleRegistrationResult-Begin");
		LogUtil.debug(TAG, "RegisterRequest: " + registerRequest.toString());
		if (registerRequest.isResponse == 1) {
			ContentValues values = new ContentValues();
			values.put("agentpackname", registerRequest.agentPackageName);
			values.put("agentservicename", registerRequest.agentServiceClassName);
			// Clearing first keeps at most one registration row, the one getRegistration reads.
			mDBAdapter.clear("registration");
			long res = mDBAdapter.insert("registration",values);
			LogUtil.debug(TAG, "mDBAdapter.insert registration: " + res);
			startConfigureAgent();
		}
		else{
			unbindAgent();
		}
		LogUtil.debug(TAG, "handleRegistrationResult-End");
	}
	
	/**
	 * Builds the configuration XML for the account and the device id and sends it to the agent. A
	 * non-zero response code becomes an ExchangeException carrying the agent's message.
	 */
	private void createNewConfiguration(ExchangeAccount account) throws ExchangeException, RemoteException{
		String configXML = null;
		String deviceId = ADevice.getInstance(mContext).deviceUDID;

		// Removes every dash from the device id before it goes into the XML; for example
		// "ab-12-cd" becomes "ab12cd".
		int idx = deviceId.indexOf("-");
		if (idx > -1) {
			deviceId = deviceId.replace("-", "");
		}
		
		configXML = XMLUtils.setConfigXML(account, deviceId);
		LogUtil.debug(TAG, "XMLUtils.getConfigXML: " + configXML);
		ServiceResponse res = mAgentService.doCommand(configXML);
		if (res.getResponseCode() != 0){
			LogUtil.error(TAG, "mAgentService.doCommand. " + res.getResponseCode());
			throw new ExchangeException(res.getResponseMessage());
		}
	}
	
	/**
	 * Asks the agent for its current policies, parses the account in its reply and compares that
	 * with the stored account through isSame. A non-zero response code throws instead of
	 * returning.
	 */
	private boolean isSameTDAccount(ExchangeAccount accountInDB) throws ExchangeException, RemoteException{
		ServiceResponse res;
		String reqXML = XMLUtils.getPoliciesXML();
		res = mAgentService.doCommand(reqXML);
		boolean isSame = true;
		
		if (0 != res.getResponseCode()){
			LogUtil.warning(TAG, "mAgentService.doCommand failed: " + 
					res.getResponseCode());
			throw new ExchangeException(res.getResponseMessage());
		}
		
		ExchangeAccount acountInCE = XMLUtils.getAccountFromXml(res.getResponseMessage());
		isSame = accountInDB.isSame(acountInCE);
		
		return isSame;
	}
	
	/**
	 * Enforces exactly one active account among rows whose status is not 8. It returns false only
	 * when the table is empty and true otherwise.
	 */
	private boolean ensureAccount(){
		boolean isOK = false;
		String where = null;
		long ret;
		
		List<ExchangeAccount> accountsInDB = mDBAdapter.getAccounts("exchangeaccount", null, null, null);
		
		int accountInDBCount = accountsInDB.size();
		LogUtil.debug(TAG, "We have toally number of accounts in DB: " + accountInDBCount);
		if (0 == accountInDBCount){
			LogUtil.debug(TAG, "no account in DB, return");
			return isOK;
		}
		else{
			List<ExchangeAccount> activedAccounts = new ArrayList<ExchangeAccount>();
			ExchangeAccount accountInDB;
			// Status-8 rows are ignored whatever their active flag.
			for (int i=0; i<accountInDBCount; i++){
				accountInDB = accountsInDB.get(i);
				if (accountInDB.mActive && 
						(8 != accountInDB.mStatus)){
					activedAccounts.add(accountInDB);
				}	
			}
			
			int activedAccountCount = activedAccounts.size();
			LogUtil.debug(TAG, "We have toally number of active accounts in DB: " + activedAccountCount);
			// With none active, the first row in query order whose status is not 8 is made active
			// and written back, and the loop stops there.
			if (0 == activedAccountCount){
				for (int i=0; i<accountInDBCount; i++){
					accountInDB = accountsInDB.get(i);
					if (8 != accountInDB.mStatus){
						accountInDB.mActive = true;
						where = "payloaddisplayname=?";
						ret = mDBAdapter.updateColumn("exchangeaccount", 
								accountInDB.toContentValues(), 
								where, 
								new String[] {accountInDB.mPayloadDisplayName});
						LogUtil.debug(TAG, "mDBAdapter.insert ret: " + ret + " account name: " +
								accountInDB.mPayloadDisplayName);
						break;
					}
				}
			}
			else if (activedAccountCount > 1){
				// Starting at index 1 keeps the first active account in query order active. For
				// example, with A, B and C active, B and C are set inactive.
				for (int i=1; i<activedAccountCount; i++){
					accountInDB = activedAccounts.get(i);
					accountInDB.mActive = false;
					where = "payloaddisplayname=?";
					ret = mDBAdapter.updateColumn("exchangeaccount", 
							accountInDB.toContentValues(), 
							where, 
							new String[] {accountInDB.mPayloadDisplayName});
					LogUtil.debug(TAG, "mDBAdapter.insert ret: " + ret + " account name: " +
							accountInDB.mPayloadDisplayName);
				}
			}
			isOK = true;
		}
		
		return isOK;
	}
	
	/**
	 * Sends every queued account to the agent in order, then empties the queue. If
	 * doConfigureAgent throws, the exception leaves this method before clear, so the queue keeps
	 * its entries for the next pass.
	 */
	private void configureAgent() throws ExchangeException, RemoteException{
		LogUtil.debug(TAG, "configureAgent-Begin");
		int accountCount = mAccountArray.size();
		LogUtil.debug(TAG, "Total number of accounts to be configured: " + accountCount);
		// The count is read once before the loop; a missing index is caught and logged so the
		// remaining accounts are still tried.
		for (int i=0; i<accountCount; i++){
			try{
				doConfigureAgent(mAccountArray.get(i));
			}catch (IndexOutOfBoundsException e)  {
				LogUtil.error(TAG, "mAccountArray.get(): " + e.getMessage());
			}
		}
		mAccountArray.clear();
		LogUtil.debug(TAG, "configureAgent-End");
	}
	
	/**
	 * Broadcasts the enrollment-update action so listeners can refresh from the table.
	 */
	private void notifyUI()
	{
		Intent intent = new Intent();
		ReDexIntent.setAction(intent, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE"); 
		ReDexContext.sendBroadcast(mContext, intent);
	}
	
	/**
	 * Applies one queued account to the agent according to its status. Status-8 rows are deleted
	 * from the table first. After that, only active accounts reach the agent, and only while a
	 * service is bound.
	 */
	private void doConfigureAgent(ExchangeAccount account) throws ExchangeException, RemoteException{
		LogUtil.debug(TAG, "doConfigureAgent-Begin");
		LogUtil.debug(TAG, "accountInDB payloaddisplayname: " + account.mPayloadDisplayName);
		int status = account.mStatus;
		String where ;
		long ret;
		LogUtil.debug(TAG, "accountInDB status is " + status);
		//Check should we remove the TD account
		if (8 == status) {
			LogUtil.debug(TAG, "delete the account");
			where = "payloaddisplayname=?";
			ret = mDBAdapter.delete("exchangeaccount", 
					where, new String[] {account.mPayloadDisplayName});
			LogUtil.debug(TAG, "mDBAdapter.delete ret: " + ret + " account name: " +
					account.mPayloadDisplayName);
		}
		// The row deletion above happens even when no agent is bound; only the agent commands are
		// skipped.
		if (null == mAgentService){
			LogUtil.debug(TAG, "mAgentService is null");
			return;
		}
		
		if (account.mActive) {
			switch(status){
			//New account
				case ExchangeAccount.STATUS_NEW:
					// If the agent already holds the same account, only the policies are pushed.
					// Otherwise the account is created from scratch.
					if (!isSameTDAccount(account)){
						createNewConfiguration(account);
					}
					else{
						String policiesXML = XMLUtils.setPoliciesXML(account);
						LogUtil.debug(TAG, "XMLUtils.setPoliciesXML: " + policiesXML);
						ServiceResponse res = mAgentService.doCommand(policiesXML);
						LogUtil.debug(TAG, "mAgentService.doCommand. " + res.getResponseCode());
						// Only the toast depends on the result code here; a non-zero code does not
						// throw.
						if (res.getResponseCode() == 0)
						{
							showToast("Exchange account updating succeeded");
						}
						else
						{
							showToast("Exchange account updating failed, please try it again");
						}
					}
					break;
			//Current active account
				case ExchangeAccount.STATUS_COMPLETE:
					// A complete account is checked against what the agent holds. When they match,
					// the policies are resent and the row is rewritten as complete.
					boolean isSame = isSameTDAccount(account);
					if (isSame){
						String policiesXML = XMLUtils.setPoliciesXML(account);
						LogUtil.debug(TAG, "XMLUtils.setPoliciesXML: " + policiesXML);
						ServiceResponse res = mAgentService.doCommand(policiesXML);
						LogUtil.debug(TAG, "mAgentService.doCommand. " + res.getResponseCode());
						account.mStatus = ExchangeAccount.STATUS_COMPLETE;
						where = "payloaddisplayname=?";
						ret = mDBAdapter.updateColumn("exchangeaccount", 
								account.toContentValues(), 
								where, 
								new String[] {account.mPayloadDisplayName});
						LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
								account.mPayloadDisplayName);
					}
					else{
						// On a mismatch the row is marked STATUS_UNKNOWN before
						// createNewConfiguration runs, so that status stays stored if the agent
						// rejects the configuration.
						account.mStatus = ExchangeAccount.STATUS_UNKNOWN;
						where = "payloaddisplayname=?";
						ret = mDBAdapter.updateColumn("exchangeaccount", 
								account.toContentValues(), 
								where, 
								new String[] {account.mPayloadDisplayName});
						createNewConfiguration(account);
						LogUtil.debug(TAG, "updateColumnByDisplayName: " + ret + " account name: " +
								account.mPayloadDisplayName);
					}
					break;
				case ExchangeAccount.STATUS_DELETE:
					// mWipe is set to true in accountCreated when the agent confirms creation;
					// only then does a deleted account wipe the agent's data.
					if(account.mWipe) {
						 wipeTD();
					}
					break;
					//Should not happen
				default:
					LogUtil.error(TAG, "We should not be here");
					break;
			}
			
			// The UI refresh is sent for every active account, whichever branch ran.
			notifyUI();
		}
		
	}
	
	/**
	 * Builds an account from a profile dictionary and merges it into the table by display name.
	 */
	private void addAccount(NSDictionary dictionary){
		ExchangeAccount account = new ExchangeAccount(dictionary);

		// Only the active, correlationid, status and wipe columns are read for the match; these
		// are the fields copied onto the incoming account below.
		List<ExchangeAccount> accountsInDB = mDBAdapter.getAccounts("exchangeaccount",  new String[] {"active","correlationid","status","wipe"} , "payloaddisplayname=?", new String[] {account.mPayloadDisplayName});
		int accountInDBCount = accountsInDB.size();
		LogUtil.debug(TAG, "accountsInDB.size(): " + accountInDBCount);

		ExchangeAccount accountInDB;
		long ret;

		if (accountInDBCount > 0){
			//The account profile is already in DB
			accountInDB = accountsInDB.get(0);
			// The stored status always carries over. The active flag, correlation id and wipe flag
			// carry over only when the stored row is active.
			account.mStatus = accountInDB.mStatus;
			LogUtil.debug(TAG, "accountInDB.mActive: " + accountInDB.mActive);
			if (accountInDB.mActive){
				account.mActive = accountInDB.mActive;
				account.mCorrelationID = accountInDB.mCorrelationID;
				account.mWipe = accountInDB.mWipe;
			}
			String where = "payloaddisplayname=?";
			ret = mDBAdapter.updateColumn("exchangeaccount",
					account.toContentValues(),
					where,
					new String[] {account.mPayloadDisplayName});
			LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
					account.mPayloadDisplayName);
			// Only an updated, active account is queued for the agent. A row that is newly
			// inserted below is not queued; it can still become active through ensureAccount.
			if(account.mActive)
			{
				mAccountArray.add(account);
			}
		}
		else{
			//Insert it
			ret = mDBAdapter.insert("exchangeaccount", account.toContentValues());
			LogUtil.debug(TAG, "mDBAdapter.insert ret: " + ret + " account name: " +
					account.mPayloadDisplayName);
		}
	}
	
	/**
	 * Marks every row with this display name as STATUS_DELETE and queues it. The agent is not
	 * contacted here; it happens later, in configureAgent. An unknown name changes nothing.
	 */
	private void removeAccount(String payloadDisplayName){
		LogUtil.debug(TAG, "removeAccount-Begin");
		long ret = 0;
		List<ExchangeAccount> accountsInDB = null;
		ExchangeAccount accountInDB = null;
		LogUtil.debug(TAG, "payloadDisplayName: " + payloadDisplayName);
		accountsInDB = mDBAdapter.getAccounts("exchangeaccount", null, "payloaddisplayname=?", new String[] {payloadDisplayName});
		int accountInDBCount = accountsInDB.size();
		LogUtil.debug(TAG, "Total accounts in DB is:" + accountInDBCount);
		if (0 == accountInDBCount){
			LogUtil.debug(TAG, "no local account, return");
			return;
		}
		
		//Should remove all local accounts
		for (int i=0; i<accountInDBCount; i++){	
			accountInDB = accountsInDB.get(i);
			accountInDB.mStatus = ExchangeAccount.STATUS_DELETE;
			String where = "payloaddisplayname=?";
			ret = mDBAdapter.updateColumn("exchangeaccount", 
					accountInDB.toContentValues(), 
					where, 
					new String[] {accountInDB.mPayloadDisplayName});
			mAccountArray.add(accountInDB);
			LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
					accountInDB.mPayloadDisplayName);
		}
		LogUtil.debug(TAG, "removeAccount-End");
	}
	
	/**
	 * Returns false when at least one row has active 1 and status 1, and true otherwise, including
	 * when the table is empty. After onExchangeClearData sets every status to 1, any active row
	 * makes this false.
	 */
	public boolean checkAccountCompliance()
	{
		LogUtil.debug(TAG, "checkAccountCompliance-Begin");
		boolean ret = false;
		String where = "active=? AND status=?";
		List<ExchangeAccount> accounts = mDBAdapter.getAccounts("exchangeaccount", null, where, new String[] {"1", Integer.toString(1)});
		if ( accounts.size() > 0)
		{
			ret = true;
		}
		
		return !ret;
	}
	
	/**
	 * Processes staged work in a fixed order: removals, then additions, then the
	 * one-active-account rule, then a configuration pass. Nothing runs when both staging lists are
	 * empty.
	 */
	public void handleExchangeAccountProfileConfig() 
	{
		LogUtil.debug(TAG, "handleAccountPayload-Begin");
		
		if (mPayloadArray.size() > 0 || mAccountRemovalArray.size() > 0) {
			// Removals run before additions, so an added profile with the same display name reads
			// the status the removal has just written.
			for (int i=0; i<mAccountRemovalArray.size(); i++){
				removeAccount(mAccountRemovalArray.get(i));
			}
			mAccountRemovalArray.clear();
			for (int i=0; i<mPayloadArray.size(); i++){
				addAccount(mPayloadArray.get(i));
			}
			mPayloadArray.clear();
			ensureAccount();
			// The queue filled by removeAccount and addAccount is sent to the agent here.
			startConfigureAgent();
			LogUtil.debug(TAG, "handleAccountPayload-End");
		}
	}
	
	/**
	 * Marks every stored account STATUS_DELETE, queues them all, and runs one configuration pass.
	 * An empty table skips the pass.
	 */
	public void removeAllAccount()
	{
		LogUtil.debug(TAG, "removeAllAccount-Begin");
		long ret = 0;
		List<ExchangeAccount> accountsInDB = null;
		ExchangeAccount accountInDB = null;
		
		accountsInDB = mDBAdapter.getAccounts("exchangeaccount", null, null, null);
		int accountInDBCount = accountsInDB.size();
		if (accountInDBCount > 0){	
			for (int i=0; i<accountInDBCount; i++){	
				accountInDB = accountsInDB.get(i);
				accountInDB.mStatus = ExchangeAccount.STATUS_DELETE;
				String where = "payloaddisplayname=?";
				ret = mDBAdapter.updateColumn("exchangeaccount", 
						accountInDB.toContentValues(), 
						where, 
						new String[] {accountInDB.mPayloadDisplayName});
				mAccountArray.add(accountInDB);
				LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
						accountInDB.mPayloadDisplayName);
			}

			startConfigureAgent();
		}
		

		
		LogUtil.debug(TAG, "removeAllAccount-End");
	}
	
	/**
	 * Only stages the profile; nothing reaches the table or the agent until
	 * handleExchangeAccountProfileConfig runs.
	 */
	public void storeExchangeAccountForInstallation(NSDictionary payload){
		LogUtil.debug(TAG, "storeExchangeAccount-Begin");
		
		LogUtil.debug(TAG, payload.allKeys().toString());
		mPayloadArray.add(payload);
		LogUtil.debug(TAG, "storeExchangeAccount-End");
	}
	
	/**
	 * Only stages the name for removeAccount, which runs in handleExchangeAccountProfileConfig.
	 */
	public void storeExchangeAccountForRemoval(String payloadDisplayName){
		mAccountRemovalArray.add(payloadDisplayName);
	}
	
	/**
	 * Passes the projection, selection and arguments straight to the adapter's query on the
	 * exchangeaccount table.
	 */
	public List<ExchangeAccount> getAccounts(String[] fields, String selection,
		String[] whereClauseArgs) {
		DBAdapter adapter = DBAdapter.getDBInstance();
		return adapter.getAccounts("exchangeaccount", fields, selection,
			whereClauseArgs);
	}
	
	public void onExchangeClearData()
	{
		LogUtil.debug(TAG, "onExchangeClearData-Begin");
		
		long ret = 0;
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("status", Integer.valueOf(1));
		// A null where clause updates every row, setting each status to 1.
		ret = mDBAdapter.updateColumn("exchangeaccount", contentvalues, null, null);
		LogUtil.debug(TAG, "mDBAdapter.updateColumn ret:" + ret);
		
		LogUtil.debug(TAG, "onExchangeClearData-End");
	}
	
	/**
	 * Handles the agent's account-creation broadcast. A "result" extra carries the correlation id
	 * of a configuration this class sent; without it, the extras describe a quick configuration
	 * the user ran in the agent.
	 */
	public void accountCreated(Intent intent)
	{
		LogUtil.debug(TAG, "accountCreated-Begin");
		long ret = 0;
		String where = null;
		String correlationId = null;
		String[] whereArgs = null;
		Bundle extras = intent.getExtras();
		if (extras.containsKey("result"))
		{
			LogUtil.debug(TAG, "doCommand for new account configuration");
			correlationId = extras.getString("result");
			// A null correlation id means creation failed, so the agent's account data is wiped; a
			// failed wipe unbinds instead.
			if ( correlationId == null)
			{
				try {
					showToast("Email configuration failed");
					wipeTD();
				} catch (RemoteException e) {
					unbindAgent();
					LogUtil.error(TAG, e +"");
				} catch (ExchangeException e) {
					unbindAgent();
					LogUtil.error(TAG, e.getMessage());
				}
			}
			else
			{
				where = "correlationid=?";
				whereArgs = new String[1];
				whereArgs[0] = correlationId;
				List<ExchangeAccount> accounts = mDBAdapter.getAccounts("exchangeaccount", null, where, whereArgs);
				if ( accounts.size() > 0)
				{
					ExchangeAccount account = accounts.get(0);
					// Marks the matched account complete and sets mWipe, so a later STATUS_DELETE
					// pass wipes it from the agent.
					account.mStatus = ExchangeAccount.STATUS_COMPLETE;
					account.mWipe = true;
					where = "payloaddisplayname=?";
					ret = mDBAdapter.updateColumn("exchangeaccount", 
							account.toContentValues(), 
							where, 
							new String[] {account.mPayloadDisplayName});
					PolicyCompliantChecker.removeUserNotification();
					notifyUI();
					LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
							account.mPayloadDisplayName);
				}
				else 
				{
					// No row carries this correlation id, so a full configuration pass runs
					// instead.
					startConfigureAgent();
				}
			}
		}
		else
		{
			LogUtil.debug(TAG, "user does the quick configuration");
			if (extras.containsKey("MGMT_QCONFIG_STATUS"))
			{
				int quickConfigStatus = extras.getInt("MGMT_QCONFIG_STATUS");
				// Only statuses 2 and 3 are handled; any other value leaves the table unchanged.
				if (QUICK_CONFIGURATION_FAILED == quickConfigStatus || QUICK_CONFIGURATION_DONE == quickConfigStatus) {
					where = "active=?";
					whereArgs = new String[1];
					whereArgs[0] = "1";
					List<ExchangeAccount> accounts = mDBAdapter
							.getAccounts("exchangeaccount", null, where,
									whereArgs);
					
					if ( accounts.size() > 0)
					{
						ExchangeAccount account = accounts.get(0);
						boolean isSame = false;
						try
						{
							// A failed comparison unbinds and leaves isSame false, so the finally
							// block then changes nothing.
							isSame = isSameTDAccount(account);
						}catch (RemoteException e) 
						{
							unbindAgent();
							LogUtil.warning(TAG, e.getMessage());		
						} catch (ExchangeException e)
						{
							unbindAgent();
							LogUtil.warning(TAG, e.getMessage());			
						} finally
						{
							// Only a matching account with status 2 is marked complete; status 3
							// is just logged.
							if ( isSame)
							{
								if (QUICK_CONFIGURATION_DONE == quickConfigStatus) {
									account.mStatus = ExchangeAccount.STATUS_COMPLETE;
									where = "payloaddisplayname=?";
									ret = mDBAdapter.updateColumn("exchangeaccount", 
											account.toContentValues(), 
											where, 
											new String[] {account.mPayloadDisplayName});
									notifyUI();
									LogUtil.debug(TAG, "mDBAdapter.updateColumnByDisplayName ret: " + ret + " account name: " +
											account.mPayloadDisplayName);
								}
								else if (QUICK_CONFIGURATION_FAILED == quickConfigStatus) {
									LogUtil.debug(TAG, "quick configuration fails");
								}
				
							}
						}
			
					}	
				}	
			}
			else
			{
				LogUtil.error(TAG, "we are hitting of nowhere now");
			}
		}
		LogUtil.debug(TAG, "accountCreated-End");
	}
	
	/**
	 * Sends the wipe command and unbinds on success. The registration row is cleared first, even
	 * when no service is bound and nothing is sent. A non-zero response code throws before
	 * unbinding.
	 */
	private void wipeTD() throws ExchangeException, RemoteException{
		LogUtil.debug(TAG, "wipeTD-Begin");
		ServiceResponse res;
		mDBAdapter.clear("registration");
		String wipeXML = XMLUtils.setWipeXML();
		LogUtil.debug(TAG, "XMLUtils.getWipeXML(): " + wipeXML);
		if (null != mAgentService){
			res = mAgentService.doCommand(wipeXML);
			if (0 != res.getResponseCode()){
				LogUtil.warning(TAG, "mAgentService.doCommand failed: " + 
						res.getResponseCode());
				throw new ExchangeException(res.getResponseMessage());
			}
			unbindAgent();
		}
		LogUtil.debug(TAG, "wipeTD-End");
	}
	
	/**
	 * Posts the toast through the application's handler, so it is shown on that handler's thread
	 * rather than the caller's.
	 */
	private void showToast(final String msg) {
		TelravioApplication.getHandler().post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Inner exception for agent and binding failures; it logs its message when it is constructed.
	 */
	class ExchangeException extends Exception{	
		public ExchangeException(String msg) {
			super(msg);
			LogUtil.debug(TAG, "ExchangeException " + msg);
		}
	}

}
