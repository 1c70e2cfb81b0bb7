package com.telravio.android;

/**
 * Progress of {@link TelravioSDK#register(String, String, String, RegisterStatusListener)}.
 */
public interface RegisterStatusListener {
	void notifyStarted();

	void notifyStatus(int code);

	void notifyCompleted();
}
