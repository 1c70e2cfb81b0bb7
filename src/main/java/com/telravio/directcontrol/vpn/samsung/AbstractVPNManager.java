/*
 * Holds VPN profile payloads parsed from property-list dictionaries, writes their certificates to
 * files, and keeps profile rows keyed by display name in the "vpn" table of the app database.
 * Callers first hand over the VPN, client-certificate and root-certificate dictionaries through
 * the store methods, then call saveVPNProfiles, which folds the certificate paths into the VPN
 * dictionary and inserts or updates its row. Most public operations ask getVPNManager whether the
 * device supports SAFE and, if so, pass the call to VPNManagerSAFE; otherwise they act on the
 * database directly. The three pending payloads are state shared through one lazily created
 * instance.
 */
package com.telravio.directcontrol.vpn.samsung;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.SamsungAgentManager;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.FileUltility;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Also the base type of VPNManagerSAFE, which getVPNManager can return in place of this instance.
 */
public class AbstractVPNManager 
{
	private static final String TAG = "AbstractVPNManager";
	/**
	 * Payloads waiting for saveVPNProfiles; null means none is pending, and each is cleared once
	 * it has been used.
	 */
	private NSDictionary mVPNPayload, mClientCertPayload, mRootCertPayload;
	private static AbstractVPNManager mInstance = null;
	protected AbstractVPNManager()
	{
		
	}
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static AbstractVPNManager getInstance()
	{
		if(mInstance == null)
			mInstance = new AbstractVPNManager();
		return mInstance;
	}
	public void storeVPNProfiletForInstallation(NSDictionary vpnPayload)
	{
		mVPNPayload = vpnPayload;
	}
	public void storeVPNClientCert(NSDictionary clientCert)
	{
		mClientCertPayload = clientCert;
	}
	public void storeVPNRootCert(NSDictionary vpnRootCert)
	{
		mRootCertPayload = vpnRootCert;
	}	
	/**
	 * Marks the profile instead of deleting it: the row is set to STATE_DELETE and removed later
	 * by handleVPNProfileConfig or startConfigureAgent. If no row matches, nothing changes; with
	 * several matches, the first one's values are written to every row with that name.
	 */
	public void storeVPNProfileForRemoval(String vpnAccountDisplayName)
	{		
		List<MyVPNConfiguration> vpnsInDB = getVPNProfiles(null, "displayName=?", new String[]{vpnAccountDisplayName});
		if(vpnsInDB.size() > 0)
		{
			MyVPNConfiguration vpn = vpnsInDB.get(0);
			vpn.mState = MyVPNConfiguration.State.STATE_DELETE;
			long ret = updateVPNProfile(vpn.toContentValues(), vpnAccountDisplayName);
			LogUtil.debug(TAG, "updateVPNProfile: " + ret);
		}		
	}
	class MyException extends Exception
	{
		/**
		 * Logs the message as well as carrying it.
		 */
		public MyException(String msg)
		{
			super(msg);
			LogUtil.debug(TAG, "MyException " + msg);
		}		
	}
	/**
	 * Does nothing without a VPN payload, and certificate payloads stored without one stay pending
	 * for a later call.
	 */
	public void saveVPNProfiles()
	{
		if(mVPNPayload != null)
		{				
			if(mClientCertPayload != null) 
			{
				// All three keys must be present, because each lookup is cast and dereferenced
				// without a null check.
				String content = ((NSString)mClientCertPayload.objectForKey("PayloadContent")).toString();												
				String certName = ((NSString)mClientCertPayload.objectForKey("PayloadCertificateFileName")).toString();
				String password = ((NSString)mClientCertPayload.objectForKey("Password")).toString();
				
				String certDir = TelravioApplication.getAppInstance().getFilesDir().getPath();
				// The file name comes from the payload, so the path is checked before writing; for
				// example "../x.p12" resolves outside the files directory, the check fails and the
				// stored path becomes "".
				String certificatePath = certDir + File.separator + certName;
				boolean ret = isInsideFolder(certDir, certificatePath)
						&& FileUltility.saveCertificate(content, certificatePath);
				if(ret)
				{							
					mVPNPayload.put(MyVPNConfiguration.CLIENT_CERT_PATH_KEY, certificatePath);
				}
				else
				{
					mVPNPayload.put(MyVPNConfiguration.CLIENT_CERT_PATH_KEY, "");
				}
				// The password and the type are set even when the certificate could not be saved.
				mVPNPayload.put(MyVPNConfiguration.CLIENT_CERT_PASSWORD, password);		
				// A client certificate turns the profile into IPSec, replacing the type the
				// payload gave, so MyVPNConfiguration then reads the "IPSec" sub-dictionary.
				mVPNPayload.put("VPNType", MyVPNConfiguration.VPNType.IPSec.name());
				mClientCertPayload = null;
			}
			if(mRootCertPayload != null)
			{
				NSString contentValue = (NSString)mRootCertPayload.objectForKey("PayloadContent");
				// Root-certificate content is optional; without it the root keys are never added,
				// and MyVPNConfiguration falls back to "".
				String content = contentValue != null ? contentValue.toString() : null;
				if(content != null)
				{						
					// Every profile uses the same fixed path, so each save overwrites the
					// previously written root certificate.
					boolean ret = FileUltility.saveCertificate(content,
							MyVPNConfiguration.ROOT_CERT_PATH);
					if(ret)
					{
						mVPNPayload.put(MyVPNConfiguration.ROOT_CERT_NAME_KEY, MyVPNConfiguration.ROOT_CERT_NAME);
						mVPNPayload.put(MyVPNConfiguration.ROOT_CERT_PATH_KEY, MyVPNConfiguration.ROOT_CERT_PATH);
					}
					else
					{
						mVPNPayload.put(MyVPNConfiguration.ROOT_CERT_NAME_KEY, "");
						mVPNPayload.put(MyVPNConfiguration.ROOT_CERT_PATH_KEY, "");
					}						
				}
				mRootCertPayload = null;
			}
			addVPNAccount(mVPNPayload);
			// Cleared after the write so a later call does not submit the same profile again.
			mVPNPayload = null;								
		}
	}
	private static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			// Canonical paths resolve ".." and symbolic links before comparing. The appended
			// separator makes "/files2/a" fail against "/files" and rejects the folder itself. An
			// IOException counts as outside.
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e)
		{
			LogUtil.debug(TAG, "isInsideFolder: " + e.getMessage());
			return false;
		}
	}
	public void startConfigureAgent(MyVPNConfiguration vpn) throws Exception
	{
		LogUtil.debug(TAG, "startConfigureAgent-Begin");
		AbstractVPNManager vpnManager = this.getVPNManager();
		// VPNManagerSAFE is tested first because it is also an AbstractVPNManager, so the second
		// test matches any other instance.
		if(VPNManagerSAFE.class.isInstance(vpnManager))
		{
			LogUtil.debug(TAG, "use VPNManagerSAFE");
			vpnManager.startConfigureAgent(vpn);
		}
		else if(AbstractVPNManager.class.isInstance(vpnManager))
		{
			if(vpn.mState == MyVPNConfiguration.State.STATE_DELETE)
			{
				deleteVPNProfile(vpn);
			}
		}
		LogUtil.debug(TAG, "startConfigureAgent-End");
	}
	/**
	 * Inserts or updates by display name. The constructor starts every profile in STATE_UNKNOWN,
	 * so reusing the stored state keeps a pending STATE_DELETE or an applied state from being
	 * reset. Returns the adapter's update or insert result.
	 */
	protected long addVPNAccount(NSDictionary vpnConfig)
	{		
		MyVPNConfiguration vpnToInsert = new MyVPNConfiguration(vpnConfig);		
		List<MyVPNConfiguration> vpnsInDB = getVPNProfiles(null, "displayName=?", new String[]{vpnToInsert.mDisplayName});
		long ret = -1;
		int vpnListInDB = vpnsInDB.size();
		LogUtil.debug(TAG, "vpnsInDB.size(): " + vpnListInDB);								
		if(vpnListInDB > 0)
		{
			// keep the state of the profile already stored
			MyVPNConfiguration vpnInDB = vpnsInDB.get(0);
			vpnToInsert.mState = vpnInDB.mState;
			ret = updateVPNProfile(vpnToInsert.toContentValues(), vpnToInsert.mDisplayName);
			LogUtil.debug(TAG, "dbAdapter.updateColumnByDisplayName ret: " + ret + " account name: " + vpnToInsert.mDisplayName);
		}
		else
		{				
			ret = DBAdapter.getDBInstance().insert("vpn", vpnToInsert.toContentValues());
			LogUtil.debug(TAG, "dbAdapter.insert ret: " + ret + " account name: " + vpnToInsert.mDisplayName);
		}
		return ret;
	}
	protected void showToast(final String txt) {
		// Posting to the main looper lets this be called from background threads, since a Toast
		// must be shown on a looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TelravioApplication.getAppInstance(), txt, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Empty in this class.
	 */
	public void agentIsAvaiable()
	{
		
	}
	public void agentIsNotAvaiable()
	{
		
	}
	/**
	 * Only the SAFE manager acts here; the plain manager just logs.
	 */
	public void reconfigeFailureVPNProfiles()
	{
		AbstractVPNManager vpnManager = getVPNManager();
		if(VPNManagerSAFE.class.isInstance(vpnManager))
			vpnManager.reconfigeFailureVPNProfiles();
		else if(AbstractVPNManager.class.isInstance(vpnManager))
		{
			LogUtil.debug(TAG, "do nothing since: " + vpnManager.getClass().getName());
		}
	}
	/**
	 * Rows are filtered by the SQL selection, with its "?" placeholders bound in order from
	 * selectionArgs.
	 */
	public List<MyVPNConfiguration> getVPNProfiles(String columns,
			String selection, String[] selectionArgs)
	{
		DBAdapter adapter = DBAdapter.getDBInstance();
		List<MyVPNConfiguration> vpns = adapter.getVPNs(null, selection, selectionArgs);
		return vpns;
	}
	/**
	 * Inserts without looking for an existing display name, unlike addVPNAccount.
	 */
	protected long addVPNProfile(ContentValues payload)
	{
		DBAdapter adapter = DBAdapter.getDBInstance();
		long ret = adapter.insert("vpn", payload);
		return ret;
	}
	protected long updateVPNProfile(ContentValues values, String vapnDisplayName)
	{
		DBAdapter adapter = DBAdapter.getDBInstance();
		// Updates every row whose displayName matches.
		long ret = adapter.updateColumn("vpn", values, "displayName=?", new String[]{vapnDisplayName});
		return ret;
	}
	protected long deleteVPNProfile(MyVPNConfiguration vpnToDelete)
	{
		LogUtil.debug(TAG, "deleteAccount-Begin");
		DBAdapter adapter = DBAdapter.getDBInstance();
		// Deletes by display name, so every row sharing that name goes, not only this profile's
		// id.
		long ret = adapter.delete("vpn", "displayName=?", new String[]{vpnToDelete.mDisplayName});			
		LogUtil.debug(TAG, "dbAdapter.delete ret: " + ret + " account name: " + vpnToDelete.mDisplayName);
		return ret;
	}
	/**
	 * Not compliant while any non-IPSec profile is still in STATE_UNKNOWN or STATE_NEW. States are
	 * stored as ordinals, so the arguments are {"2","6","7"}, and reordering either enum changes
	 * the meaning of stored rows.
	 */
	public boolean checkVPNCompliance()
	{		
		boolean compliance = true;
		String columns = null;
		String selection = "vpntype<>? AND (vpnstatus=? OR vpnstatus=?)";
		String[] selectionArgs = new String[]
				{
					Integer.toString(MyVPNConfiguration.VPNType.IPSec.ordinal()),
					Integer.toString(MyVPNConfiguration.State.STATE_UNKNOWN.ordinal()), 																
					Integer.toString(MyVPNConfiguration.State.STATE_NEW.ordinal()) 
				};					
		List<MyVPNConfiguration> accountsInDB = getVPNProfiles(columns, selection, selectionArgs);					
		int accountsCount = accountsInDB.size();
		LogUtil.debug(TAG, "accountsInDB.size(): " + accountsCount);
		if(accountsCount > 0)
			compliance = false;
		return compliance;
	}
	/**
	 * Returns this object unless the device reports SAFE support, in which case it returns the
	 * VPNManagerSAFE instance.
	 */
	public AbstractVPNManager getVPNManager()
	{
		AbstractVPNManager vpnManager = this;
		if(SamsungAgentManager.getInstance().isSupportedSAFEDevice())
			vpnManager = VPNManagerSAFE.getInstance();
		return vpnManager;
	}
	/**
	 * Without SAFE, this is where rows marked by storeVPNProfileForRemoval (vpnstatus "8") are
	 * actually deleted.
	 */
	public void handleVPNProfileConfig()
	{
		AbstractVPNManager vpnManager = getVPNManager();
		if(VPNManagerSAFE.class.isInstance(vpnManager))
			vpnManager.handleVPNProfileConfig();
		else if(AbstractVPNManager.class.isInstance(vpnManager))
		{
			String columns = null;
			String selection = "vpnstatus=?";
			String[] selectionArgs = new String[]{Integer.toString(MyVPNConfiguration.State.STATE_DELETE.ordinal())};
			List<MyVPNConfiguration> vpns = getVPNProfiles(columns, selection, selectionArgs);
			int vpnCount = vpns.size();
			for(int i = 0; i < vpnCount; i++)
				deleteVPNProfile(vpns.get(i));
		}
	}
	public void removeAllAccount()
	{
		LogUtil.debug(TAG, "AbstractVPNManager::RemoveAllAccount-Begin");		
		AbstractVPNManager vpnManager = getVPNManager();
		if(VPNManagerSAFE.class.isInstance(vpnManager))
		{
			LogUtil.debug(TAG, "use VPNManagerSAFE");
			vpnManager.removeAllAccount();
		}
		else if(AbstractVPNManager.class.isInstance(vpnManager))
		{
			DBAdapter dbAdapter = DBAdapter.getDBInstance();
			// Removes every VPN row, whatever its state.
			dbAdapter.clear("vpn");
		}
		LogUtil.debug(TAG, "AbstractVPNManager::RemoveAllAccount-End");
	}
}
