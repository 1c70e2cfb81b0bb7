package com.telravio.android;

import com.telravio.android.datatype.TelravioUser;
import com.telravio.android.http.TelravioHttpClient;
import com.telravio.auth.aidl.UserLookupResult;

import java.io.IOException;

/**
 * Client side of the Telravio server: registers the device user, and once
 * registered hands out an HTTP client that presents the user certificate,
 * SAML tokens and user look-ups. Instances come from {@code TelravioSDKFactory}.
 */
public interface TelravioSDK {
	TelravioHttpClient getHttpClient();

	TelravioUser getRegisteredUser() throws NotRegisteredException;

	String getSAMLToken(String service, boolean forceRefresh)
			throws NotRegisteredException, TokenNotExistedException,
			TelravioAuthException, TelravioException, IOException;

	boolean isRegistered();

	void register(String user, String password, String domain)
			throws LicenseException, TelravioAuthException, TelravioException,
			IOException;

	void register(String user, String password, String domain,
			RegisterStatusListener listener) throws LicenseException,
			TelravioAuthException, TelravioException, IOException;

	void unregister() throws NotRegisteredException, TelravioAuthException,
			TelravioException, IOException;

	UserLookupResult userLookup(String[] groups)
			throws NotRegisteredException, TelravioException, IOException;
}
