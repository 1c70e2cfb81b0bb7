/*
 * A Knox-backed Container identified by an email and a platform container ID, where -1 means no ID
 * is known yet. Creation is only a request to the platform, which reports back through the shared
 * callback from ContainerManager. Status is refreshed by loadContainerState, which the constructor
 * runs only when a real ID is given, and which the callback runs after setting the new ID.
 */
package com.telravio.directcontrol.samsung.mcm;

import com.telravio.directcontrol.utilities.LogUtil;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

public class KnoxContainer implements Container {
	private static final String TAG = "KnoxContainer";
	private String emailId;
	private ContainerManager containerManager;
	private int containerId = INVALID_CONTAINER_ID;
	public final static int INVALID_CONTAINER_ID = -1;
	private int status = -1; // no container until its state is loaded
	
	public KnoxContainer() {
	}
	
	public KnoxContainer(String emailId, int containerId) {
		this();
		this.emailId = emailId;
		this.containerId = containerId;
		if (containerId != INVALID_CONTAINER_ID) {
			loadContainerState();
		}
	}

	@Override
	public boolean removeContainer() {
		return false;
	}

	@Override
	public boolean createContainer() {
		// Looked up lazily: ContainerManager creates containers while its own instance is still being built
		if (containerManager == null) {
			containerManager = ContainerManager.getInstance();
		}
		// The result only says whether the request was accepted; the outcome arrives later in
		// KnoxContainerCallback.updateStatus.
		boolean isRequestSuccess = EnterpriseContainerManager.createContainer(containerManager.getContainerCallback());
		LogUtil.info(TAG, "Create container result:" + isRequestSuccess + ", emailId:" + emailId);
		return isRequestSuccess;
	}

	@Override
	public int getContainerId() {
		return containerId;
	}

	@Override
	public void setContainerId(int id) {
		containerId = id;
	}

	@Override
	public String getEmailId() {
		return emailId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean lock() {
		return false;
	}

	@Override
	public boolean unlock() {
		return false;
	}

	/**
	 * Throws when no ID is set. Otherwise it asks the platform for a manager bound to this ID: if
	 * none exists it returns false and leaves status unchanged, else it copies the platform status
	 * into status.
	 */
	@Override
	public boolean loadContainerState() {
		if (containerId == INVALID_CONTAINER_ID) {
			throw new RuntimeException("Invalid container ID");
		}
		else {
			EnterpriseKnoxManager manager = EnterpriseKnoxManager.getInstance();
			EnterpriseContainerManager enterpriseManager = manager.getEnterpriseContainerManager(containerId);
			if (enterpriseManager == null) {
				LogUtil.warning(TAG, "container doesn't exist for id:" + containerId);
				return false;
			}
			status = enterpriseManager.getStatus();
			
			return true;
			
		}
		
	}

}
