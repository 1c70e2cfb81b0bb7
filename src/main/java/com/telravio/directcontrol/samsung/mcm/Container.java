package com.telravio.directcontrol.samsung.mcm;

/**
 * A container on the device, as ContainerManager keeps it.
 */
public interface Container {
	boolean createContainer();

	boolean removeContainer();

	boolean lock();

	boolean unlock();

	boolean loadContainerState();

	int getContainerId();

	void setContainerId(int id);

	int getStatus();

	String getEmailId();
}
