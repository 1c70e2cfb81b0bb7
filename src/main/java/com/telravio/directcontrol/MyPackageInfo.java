package com.telravio.directcontrol;

import android.graphics.drawable.Drawable;

/**
 * Public-field holder for an icon, three name strings and a version code.
 */
public class MyPackageInfo {

	public Drawable icon;
	public String appname = "";
	public String pname = "";
	public String versionName = "";
	public int versionCode;
	
}
