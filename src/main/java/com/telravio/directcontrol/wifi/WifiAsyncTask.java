/*
 * Applies a Wi-Fi password off the UI thread and then updates that network's button. Callers run
 * it with the SSID and the password as the two parameters. doInBackground records the SSID so that
 * onPostExecute, which runs after it on the UI thread, can bind a WifiViewClickLsntr to that
 * network and clear the compliance notification once every policy check passes.
 */
package com.telravio.directcontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.telravio.directcontrol.PolicyCompliantChecker;
import com.telravio.sso.samsung.R;

public class WifiAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private WifiManager mWifiManager;
	private ImageButton mImageBtnRef;
	private Context mContext;
	private String mSsid;
	
	public WifiAsyncTask(WifiManager wifiManager, Context context, ImageButton imagebtn) {
		mWifiManager = wifiManager;
		mContext = context;
		mImageBtnRef = imagebtn;
	}
	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the SSID and params[1] the password, so fewer than two values throws here;
		// the SSID is kept because onPostExecute reads it later.
		mSsid = params[0];
		WifiProfileManager.updateWifiConfigWithPassWrd(mWifiManager, params[0], params[1]);
		// The result is always false, and onPostExecute does not branch on it.
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(mContext != null){
			mImageBtnRef.setBackgroundResource(R.drawable.icn_viewmore);
			mImageBtnRef.setOnClickListener(new WifiViewClickLsntr(mSsid, mContext, mImageBtnRef));
			if (PolicyCompliantChecker.checkAllPolicyCompliance())
			{
				PolicyCompliantChecker.removeUserNotification();
			}
		}
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
