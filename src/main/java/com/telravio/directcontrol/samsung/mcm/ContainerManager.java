/*
 * Keeps the app's single tracked Knox container and its callback, both held by a lazily created
 * singleton. On construction the container is restored from a preference string that holds an
 * email, the delimiter and a container ID, which the callback writes after a creation succeeds.
 * createContainer replaces the tracked container with a new one that has no ID yet and asks the
 * platform to create it. The real ID arrives later through the callback, which updates the same
 * object that getContainer returns.
 */
package com.telravio.directcontrol.samsung.mcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.StringUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.utilities.PreferenceStringConstants;

import java.util.regex.Pattern;

public final class ContainerManager implements PreferenceStringConstants {
	private static final String TAG = "ContainerManager";
	private static ContainerManager instance;
	private TelravioApplication application;
	private SharedPreferences prefs;
	private Container container;
	private KnoxContainerCallback containerCallback;
	
	public static final String DELIMETER = "|";
	
	public static ContainerManager getInstance() {
		if (instance == null) {
			instance = new ContainerManager();
		}
		return instance;
	}
	
	private ContainerManager() {
		application = TelravioApplication.getAppInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(application);
		containerCallback = new KnoxContainerCallback(this, null);
		loadContainers();
	}
	
	/**
	 * For example, "abc|7" splits into ["abc","7"], giving email abc and ID 7, whose state the
	 * constructor then loads; "abc" alone keeps the invalid ID and loads nothing.
	 */
	private void loadContainers() {
		String containerList = prefs.getString("KNOX_CONTAINER_LIST", null);
		if (containerList == null) {
			LogUtil.info(TAG, "No containers found");
		}
		else {
			// Stored as "<emailId>|<containerId>"
			String[] ids = containerList.split(Pattern.quote(DELIMETER));
			String emailId = ids[0];
			int Id = KnoxContainer.INVALID_CONTAINER_ID;
			if (ids.length > 1) {
				Id = Integer.valueOf(ids[1]);
			}
			container = new KnoxContainer(emailId, Id);
		}
	}
	
	
	public boolean createContainer(String emailId) {
		// A container for the same email blocks creation unless its status is still -1; a
		// different email, or no container at all, always gets a new one.
		if (container != null && StringUtils.equals(emailId, container.getEmailId())) {
			int status = container.getStatus();
			if (status != -1) {
				LogUtil.warning(TAG, "Container exists, can't create it. emailId:" +emailId + ",status:" + status);
				return false;
			}
		}
		container = new KnoxContainer(emailId, KnoxContainer.INVALID_CONTAINER_ID);
		return container.createContainer();
	}
	
	
	public Container getContainer() {
		return container;
	}

	public KnoxContainerCallback getContainerCallback() {
		return containerCallback;
	}
	
	
}
