/*
 * Click handler that WifiAsyncTask installs on a network's button after a password is applied,
 * bound to that network's SSID and context. The resources and button references are stored but
 * marked unused.
 */
package com.telravio.directcontrol.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

public class WifiViewClickLsntr implements View.OnClickListener {
	private String mSSid = "";
	private Context mContext;
	@SuppressWarnings("unused")
	private Resources mResources;
	@SuppressWarnings("unused")
	private ImageButton mImageBtnRef;
	
	public 	 WifiViewClickLsntr(String ssid,Context context,ImageButton imagebtnRef) {
		mSSid = ssid;
		mContext = context;
		mResources = context.getResources();
		mImageBtnRef = imagebtnRef;
	}
	
	@Override
	public void onClick(View v) {
	}
}
