/*
 * Keeps the SAFE agent's VPN profiles in step with the VPN records in the app's database, through
 * the single VPNManagerSAFE returned by getInstance. Each public entry point loads records, or
 * takes one from the caller, and passes each to doConfigureAgent. That method checks whether the
 * agent already holds a matching profile, then adds, updates or deletes it according to the
 * record's state and writes the new state back to the database. handleVPNProfileConfig,
 * reconfigeFailureVPNProfiles and startConfigureAgent then call notifyUI. When getAgentService
 * returns null, a record is left untouched on the agent and in the database.
 */
package com.telravio.directcontrol.vpn.samsung;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.PolicyCompliantChecker;
import com.telravio.directcontrol.SamsungAgentManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;

import java.util.List;

/**
 * The Instance of this class will be used in SAFE agent so that it can configure VPN for SAFE device.
 * It uniquely defines how it reconfigures vpn
 */
public final class VPNManagerSAFE extends AbstractVPNManager {	
	private static final String TAG = "VPNMaangerSAFE";
	/**
	 * Fetched once when the instance is built; the agent service itself is requested from it anew
	 * on each doConfigureAgent call.
	 */
	private SamsungAgentManager mAgentManager = SamsungAgentManager.getInstance();
	private static final int KEYSTORE_UNINITIALIZED = 0;
	private static final int KEYSTORE_LOCKED = 1;
	private static final int KEYSTORE_NO_ERROR = 2;
	/**
	 * Created lazily by getInstance and held statically, so it lasts as long as the class stays
	 * loaded.
	 */
	private static VPNManagerSAFE mInstance = null;
	private Context mContext = TelravioApplication.getAppInstance();
	
	private VPNManagerSAFE() {}
	
	/**
	 * Builds the instance on the first call; every later call returns that same object.
	 */
	public static VPNManagerSAFE getInstance() {
		if (mInstance == null)
			mInstance = new VPNManagerSAFE();
		return mInstance;
	}
	
	/*
	 * Adds, updates or deletes the VPN profile on the SAFE agent according to
	 * the state of the configuration, then stores the resulting state in the DB.
	 */
	private void doConfigureAgent(MyVPNConfiguration vpnInDB)
			throws RemoteException, InterruptedException {
		LogUtil.debug(TAG, "doConfigureAgent-Begin");
		LogUtil.debug(TAG, "vpnInDB.mState: " + vpnInDB.mState
				+ " vpnInDB.mDisplayName: " + vpnInDB.mDisplayName);
		// With no service the whole method does nothing: no agent call, no state change and no
		// database write.
		ISAFEAgentService agentService = mAgentManager.getAgentService();
		if (agentService != null) {
			// A profile counts as present only if display name, server, VPN type and user name all
			// match; updateVPNProfile below does not pass the type, and deleteVPNProfile passes
			// only the display name.
			boolean isProfileExist = agentService.checkVPNProfileExistence(
					vpnInDB.mDisplayName, vpnInDB.mServer, vpnInDB.mVPNType,
					vpnInDB.mUserName);
			LogUtil.debug(TAG, "agentService.checkVPNProfileExistence: "
					+ isProfileExist);
			// Example: a record in STATE_NEW with no matching agent profile is added. On success
			// it becomes STATE_IDLE and the system VPN settings screen opens; on failure it
			// becomes STATE_UNKNOWN with a toast. Either way the new state is then written to the
			// database.
			switch (vpnInDB.mState) {
			case STATE_NEW:
				if (isProfileExist) {
					// The state becomes IDLE before the update call, so the stored state is IDLE
					// even when the update fails and only the toast reports it; the same holds in
					// the IDLE and UNKNOWN cases.
					vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
					boolean result = agentService.updateVPNProfile(
							vpnInDB.mDisplayName, vpnInDB.mServer,
							vpnInDB.mUserName, vpnInDB.mPassword,
							vpnInDB.mEncryption);
					LogUtil.debug(TAG, "agentService.updateVPNProfile: "
							+ result);
					if (result) {
						showToast("vpn updating succeed");
					} else showToast("vpn updating failed");
				} else {
					if (vpnInDB.mState == MyVPNConfiguration.State.STATE_NEW) {
						// A failed add stores UNKNOWN; the profile is added again once the user
						// types the password.
						boolean result = agentService.addVPNProfile(
								vpnInDB.mDisplayName, vpnInDB.mServer,
								vpnInDB.mVPNType, vpnInDB.mUserName,
								vpnInDB.mPassword, vpnInDB.mEncryption);
						if (result) {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
							Intent intent = new Intent(
									"android.net.vpn.SETTINGS");
							// Starting an activity from a context that is not an Activity requires
							// this flag, and mContext comes from the application rather than from
							// a screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ReDexContext.startActivity(mContext, intent);
						} else {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
							showToast("vpn configuration failed");
						}
					} else if (vpnInDB.mState == MyVPNConfiguration.State.STATE_IDLE) {
						vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
					}
				}
				// The record is saved whatever the agent returned, so the state chosen above,
				// including STATE_UNKNOWN after a failed add, survives in the database.
				LogUtil.debug(TAG,
						"updateVPNProfile: "
								+ updateVPNProfile(vpnInDB.toContentValues(),
										vpnInDB.mDisplayName));
				break;
			// Here the inner STATE_IDLE test is the one that matches, so an IDLE record whose
			// profile is gone from the agent is marked STATE_UNKNOWN rather than added again.
			case STATE_IDLE:
				if (isProfileExist) {
					vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
					boolean result = agentService.updateVPNProfile(
							vpnInDB.mDisplayName, vpnInDB.mServer,
							vpnInDB.mUserName, vpnInDB.mPassword,
							vpnInDB.mEncryption);
					LogUtil.debug(TAG, "agentService.updateVPNProfile: "
							+ result);
					if (result) {
						showToast("vpn updating succeed");
					} else showToast("vpn updating failed");
				} else {
					if (vpnInDB.mState == MyVPNConfiguration.State.STATE_NEW) {
						boolean result = agentService.addVPNProfile(
								vpnInDB.mDisplayName, vpnInDB.mServer,
								vpnInDB.mVPNType, vpnInDB.mUserName,
								vpnInDB.mPassword, vpnInDB.mEncryption);
						if (result) {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
							Intent intent = new Intent(
									"android.net.vpn.SETTINGS");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ReDexContext.startActivity(mContext, intent);
						} else {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
							showToast("vpn configuration failed");
						}
					} else if (vpnInDB.mState == MyVPNConfiguration.State.STATE_IDLE) {
						vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
					}
				}
				LogUtil.debug(TAG,
						"updateVPNProfile: "
								+ updateVPNProfile(vpnInDB.toContentValues(),
										vpnInDB.mDisplayName));
				break;
			// The database record is removed before the agent profile. If the agent has no
			// matching profile, only the database record is removed.
			case STATE_DELETE:
				deleteVPNProfile(vpnInDB);
				if (isProfileExist) {
					agentService.deleteVPNProfile(vpnInDB.mDisplayName);
				}
				break;
			// With state UNKNOWN neither inner test matches, so a missing agent profile leaves the
			// record UNKNOWN and it is only written back; an existing profile is updated and the
			// record becomes IDLE.
			case STATE_UNKNOWN:
				if (isProfileExist) {
					vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
					boolean result = agentService.updateVPNProfile(
							vpnInDB.mDisplayName, vpnInDB.mServer,
							vpnInDB.mUserName, vpnInDB.mPassword,
							vpnInDB.mEncryption);
					LogUtil.debug(TAG, "agentService.updateVPNProfile: "
							+ result);
					if (result) {
						showToast("vpn updating succeed");
					} else showToast("vpn updating failed");
				} else {
					if (vpnInDB.mState == MyVPNConfiguration.State.STATE_NEW) {
						boolean result = agentService.addVPNProfile(
								vpnInDB.mDisplayName, vpnInDB.mServer,
								vpnInDB.mVPNType, vpnInDB.mUserName,
								vpnInDB.mPassword, vpnInDB.mEncryption);
						if (result) {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_IDLE;
							Intent intent = new Intent(
									"android.net.vpn.SETTINGS");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ReDexContext.startActivity(mContext, intent);
						} else {
							vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
							showToast("vpn configuration failed");
						}
					} else if (vpnInDB.mState == MyVPNConfiguration.State.STATE_IDLE) {
						vpnInDB.mState = MyVPNConfiguration.State.STATE_UNKNOWN;
					}
				}
				LogUtil.debug(TAG,
						"updateVPNProfile: "
								+ updateVPNProfile(vpnInDB.toContentValues(),
										vpnInDB.mDisplayName));
				break;

			default:
				break;
			}
			LogUtil.debug(TAG, "doConfigureAgent-end");
		}
	}
	private void doConfigureAgent2(MyVPNConfiguration vpnInDB)
			throws RemoteException, InterruptedException {
		LogUtil.debug(TAG, "doConfigureAgent-Begin");
		LogUtil.debug(TAG, "vpnInDB.mState: " + vpnInDB.mState
				+ " vpnInDB.mDisplayName: " + vpnInDB.mDisplayName);
		ISAFEAgentService agentService = mAgentManager.getAgentService();
		if (agentService != null) {
			switch (vpnInDB.mState) {
			case STATE_NEW:
				LogUtil.debug(TAG, "agentService.deleteVPNProfile BEGIN");
				break;
			case STATE_IDLE:
				break;
			case STATE_DELETE:
				deleteVPNProfile(vpnInDB);
				LogUtil.debug(TAG, "agentService.deleteVPNProfile begin");
				agentService.deleteVPNProfile(vpnInDB.mDisplayName);
				LogUtil.debug(TAG, "agentService.deleteVPNProfile end");
				break;
			case STATE_UNKNOWN:
				break;
			default:
				LogUtil.error(TAG, "We should not be here: " + vpnInDB.mState);
				break;
			}
			LogUtil.debug(TAG, "doConfigureAgent-end");
		}
	}
	@Override
	public void agentIsAvaiable() {

	}

	@Override
	public void agentIsNotAvaiable() {
		
	}
	
	@Override
	public void handleVPNProfileConfig() {
		LogUtil.debug(TAG, "handleVPNProfileConfig-Begin");
		// 1. Get vpn profiles from DB
		try {
			// Only records whose vpntype differs from the IPSec ordinal, passed as a string for
			// the ? placeholder, are selected; IPSec records never reach the agent from here.
			List<MyVPNConfiguration> vpnsInDB = getVPNProfiles(
					null,
					"vpntype<>?",
					new String[] { Integer.toString(MyVPNConfiguration.VPNType.IPSec.ordinal()) });
			int size = vpnsInDB.size();
			// With no records the method returns before notifyUI, so no broadcast is sent.
			if (size <= 0) {
				return;
			}
			// An exception from one record ends the loop, because the catch sits outside it; later
			// records are not processed in this call, but notifyUI still runs.
			for (int i = 0; i < size; i++) {
				MyVPNConfiguration vpnInDB = vpnsInDB.get(i);
				doConfigureAgent(vpnInDB);
			}
		} catch (InterruptedException e) {
			LogUtil.error(TAG, e.getMessage());
		} catch (RemoteException e) {
			LogUtil.error(TAG, e.getMessage());
		}
		notifyUI();
		LogUtil.debug(TAG, "handleVPNProfileConfig-end");
	}

	private void notifyUI() {
		LogUtil.debug(TAG, "notifyUI-Begin");
		// The compliance notification is re-evaluated first, after the VPN state has been written,
		// and listeners are told by broadcast afterwards.
		if (!PolicyCompliantChecker.checkAllPolicyCompliance()) {
			PolicyCompliantChecker.notifyUserNonCompliance();
		} else {
			PolicyCompliantChecker.removeUserNotification();
		}
		
		Intent intent = new Intent();
		ReDexIntent.setAction(intent, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
		ReDexContext.sendBroadcast(mContext, intent);
		
		LogUtil.debug(TAG, "notifyUI-end");
	}
	
	@Override
	public void reconfigeFailureVPNProfiles() {
		// Same selection as handleVPNProfileConfig, but each record has its own try/catch, so one
		// failing record does not stop the rest, and notifyUI runs even when the list is empty.
		List<MyVPNConfiguration> vpnsInDB = getVPNProfiles(null, "vpntype<>?",
				new String[] {Integer.toString(MyVPNConfiguration.VPNType.IPSec.ordinal())});
		int size = vpnsInDB.size();
		for (int i = 0; i < size; i++) {
			MyVPNConfiguration vpnInDB = vpnsInDB.get(i);
			try {
				doConfigureAgent(vpnInDB);
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage());
			} catch (InterruptedException e) {
				LogUtil.error(TAG, e.getMessage());
			}
		}
		notifyUI();
	}
	
	/**
	 * Remove all VPN configurations
	 */
	@Override
	public void removeAllAccount() {
		LogUtil.debug(TAG, "removeAllAccount-Begin");
		// No selection is given, so IPSec records are included here as well.
		List<MyVPNConfiguration> vpnsInDB = getVPNProfiles(null, null, null);
		int size = vpnsInDB.size();
		LogUtil.debug(TAG, "vpnsInDB.size: " + size);
		for (int i = 0; i < size; i++) {
			MyVPNConfiguration vpnInDB = vpnsInDB.get(i);
			// Forcing STATE_DELETE makes doConfigureAgent remove the database record and, when
			// present, the agent profile, whatever state was stored; no notifyUI follows.
			vpnInDB.mState = MyVPNConfiguration.State.STATE_DELETE;
			try {
				doConfigureAgent(vpnInDB);
			} catch (RemoteException e) {
				LogUtil.error(TAG, e.getMessage());
			} catch (InterruptedException e) {
				LogUtil.error(TAG, e.getMessage());
			}
		}
		LogUtil.debug(TAG, "removeAllAccount-End");
	}
	
	/*
	 * Changing VPN configuration.
	 */
	@Override
	public void startConfigureAgent(MyVPNConfiguration config) {
		LogUtil.debug(TAG, "startConfigureAgent-Begin");
		try {
			// Forcing STATE_NEW sends the record down the add-or-update path even when it was
			// stored as UNKNOWN or IDLE; the caller's object is changed in place.
			config.mState = MyVPNConfiguration.State.STATE_NEW;
			doConfigureAgent(config);
		} catch (RemoteException e) {
			LogUtil.error(TAG, e.getMessage());
		} catch (InterruptedException e) {
			LogUtil.error(TAG, e.getMessage());
		}
		notifyUI();
		LogUtil.debug(TAG, "startConfigureAgent-end");
	}
	
}
