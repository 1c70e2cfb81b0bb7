/*
 * Filters browser launches from MainActivity so that one browser type is refused while all others
 * open normally.
 */
package com.samsung.redex.proxy.sec.android.app.myfiles;

import android.os.Bundle;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.myfiles.MainActivity;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/myfiles/MainActivity;")
public class ReDexMainActivity {
	static final String TAG = "ReDexMainActivity";

	@ProxyMethod
	public static void startBrowser(MainActivity mainActivity, int type, Bundle data) {
		
		// Type 13 shows the not-available toast and returns without starting a browser. Any other
		// type is forwarded with its Bundle to the activity's own startBrowser.
		switch (type) {
			case 13:
				Toast.makeText(ReDexApplication
				.getCurrentReDexApplication(),
				Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
				Toast.LENGTH_LONG).show();
				break;
			default:
				mainActivity.startBrowser(type, data);
		}
		
		
	}
}
