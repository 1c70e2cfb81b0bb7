/*
 * Maps three exact server message texts to localized string resources. The Resources given to the
 * first getInstance call are kept and used to resolve the IDs, and any unmatched text is returned
 * unchanged.
 */
package com.telravio.directcontrol.samsung;

import android.content.res.Resources;

import com.telravio.sso.samsung.R;

import java.util.HashMap;
import java.util.Map;

public final class ExtraI18NManager {
	private static ExtraI18NManager sInstance;
	private Resources mRes;
	private Map<String, Integer> msgs = new HashMap<String, Integer>();
	
	private ExtraI18NManager(Resources res) {
		mRes = res;
		msgs.put("Fail to login. Please make sure you have entered the correct customer ID, user name and password.", R.string.please_enter_correct_customerid);
		msgs.put("Invalid username or password", R.string.invalid_user_or_password);
		msgs.put("One or more errors occurred.", R.string.one_or_more_errors_occurred);
	}

	/**
	 * Once the instance exists, the Resources passed on later calls are ignored.
	 */
	public static ExtraI18NManager getInstance(Resources res) {
		if (sInstance == null) {
			sInstance = new ExtraI18NManager(res);
		}
		return sInstance;
	}

	public String getI18NMessage(String rawMsg) {
		// Matching is exact and case-sensitive; any difference in wording or punctuation returns
		// the raw text.
		if (msgs.containsKey(rawMsg)) {
			return mRes.getString(msgs.get(rawMsg));
		} else {
			return rawMsg;
		}
	}
}
