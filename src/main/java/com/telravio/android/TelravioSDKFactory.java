package com.telravio.android;

import android.content.Context;

/**
 * This class creates instances of {@code TelravioSDK} in order to handle
 * android client's resource.
 *
 */
public final class TelravioSDKFactory {
	private TelravioSDKFactory() {
	}

	/**
	 * Call this method to initialize the instance of {@code TelravioSDK}.
	 * 
	 * @param context
	 *            context
	 * @param domainUrl
	 *            domain URL
	 * @param trustAllCerts
	 *            whether the HTTP client trusts all certificates
	 * @return an instance of {@code TelravioSDK}
	 */
	public static TelravioSDK getSDK(Context context, String domainUrl,
			boolean trustAllCerts) {
		return new TelravioSDKImpl(context, domainUrl, trustAllCerts);
	}
}
