/*
 * Receives the platform's asynchronous results for container operations, turns each message ID and
 * its bundle into a readable line, logs it and, when a handler is set, forwards it. Only the
 * creation-success case changes state. It gives the new ID to the container held by
 * ContainerManager, refreshes that container's status and saves the email and ID in the same
 * preference entry ContainerManager reads at startup. ContainerManager builds this callback
 * without a handler, so by default results are only logged.
 */
package com.telravio.directcontrol.samsung.mcm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.utilities.PreferenceStringConstants;
import com.sec.enterprise.knox.EnterpriseContainerCallback;

/**
* Information regarding the status of container service will be updated on updateStatus method.
* Status messages are forwarded to the handler, if one is set.
*
*/
public class KnoxContainerCallback extends EnterpriseContainerCallback implements PreferenceStringConstants {
	private final static String TAG = "KnoxContainerCallback";
        private Handler mHandler = null;
        private ContainerManager containerManager;
        private SharedPreferences prefs;
        
	public KnoxContainerCallback(ContainerManager containerManager, Handler handler) {
            this.containerManager = containerManager;
            mHandler = handler;
            prefs = PreferenceManager.getDefaultSharedPreferences(TelravioApplication.getAppInstance());
        }

	/**
	 * After cancel, results are still logged but no longer sent to a handler; only the constructor
	 * sets a handler.
	 */
	public void cancel() {
            mHandler = null;            
        }
        
        /**
         * UpdateStatus is handled after using one of the methods in EnterpriseContainerManager.
         * Message ID indicate the action and the result (success or failure)of the API called.
         * 
         * @param messageID
         *            Message ID which indicates the action and the result (success/failure)of the API called.
         * @param message
         *            Message which indicates the error reason in name.
         * @param data
         *            Bundle which includes more information regarding the message ID.
         */
	@Override
	public void updateStatus(int messageID, String message, Bundle data) {
		String outText = null;
		Log.d(TAG, "ContainerServiceCallback:updateStatus("+ messageID +","+ message + "," + data.toString() +")");
		switch (messageID) {
		case 1001:
			// Assumes ContainerManager still holds the container that asked for creation. Its ID
			// is set before loadContainerState, since that method refuses an unset ID.
			int containerid = data.getInt("containerid");
                        Container container = containerManager.getContainer();
                        container.setContainerId(containerid);
                        container.loadContainerState();
			outText =  "Container created with Id: " + containerid;
                        SharedPreferences.Editor editor = prefs.edit();
                        // Written as, for example, "abc|7", the format loadContainers splits on
                        // the delimiter. commit writes synchronously, so the entry is on disk when
                        // this method returns.
                        editor.putString("KNOX_CONTAINER_LIST", container.getEmailId() + ContainerManager.DELIMETER + containerid);
                        editor.commit();
                        break;
		case 1002:
			Log.d(TAG, "Failed to create container");
			outText = "Failed to create container";
                        break;
		case 1003:
			int removecontainerId = data.getInt("containerid");
			Log.d(TAG, "Container Removed with Id: "+ removecontainerId);
			outText =  "Container Removed with Id: "+ removecontainerId;
                        break;
		case 1010:
			String primaryMountStatus = data.getString("primaryMountStatus");
			String secondaryMountStatus = data.getString("secondaryMountStatus");
			// The primary status wins when both are present; if neither is, outText stays null and
			// nothing is logged or forwarded.
			if(primaryMountStatus != null) {
				outText =  "Primary mount status : "+ primaryMountStatus;
			}else if(secondaryMountStatus != null) {
				outText =  "Secondary mount status : "+secondaryMountStatus;
			}
                        break;
		case 1006:
			outText =  "Container Package Installed Successfully";
                        break;
		case 1007:
			int errorPMCode = data.getInt("pmerrorcode");
			outText =  "Container package installation failed. Error code: "+ Integer.toString(errorPMCode);
                        break;
		case 1008:

			outText =  "Container Package Uninstalled Successfully";
                        break;
		case 1009:
			int uErrorPMCode = data.getInt("pmerrorcode");
			outText =  "Container package Uninstallation failed. Error code: "+ Integer.toString(uErrorPMCode);
                        break;
		case 1011:
			int apksFailedCount = data.getInt("apksCount");
			String packageName =  data.getString("packageName");
			// A nonzero failed-APK count takes precedence over the per-package status; a zero
			// count with no package name gives no message.
			if (apksFailedCount != 0) {
				outText =  "Apks count : "+ apksFailedCount;
			} else if(packageName != null) {
				String status =  data.getString("packageInstallStatus");
				outText =  packageName + " installation status : "+status;
			}
                        break;
		default:
			// Any unlisted ID, for example 1004, produces "Return Code = 1004".
			outText =  "Return Code = " + messageID;
                        break;
		}
		
                if(outText != null) {
                    Log.d(TAG, outText);
                    if (mHandler != null) {

                            // The text goes under the key "message" in the message's data bundle;
                            // the other Message fields keep their defaults.
                            Bundle localBundle = new Bundle();
                            localBundle.putString("message", outText);
                            Message localMessage = new Message();

                            localMessage.setData(localBundle);
                            mHandler.sendMessage(localMessage);
                    }
                }
	}
}
