/*
 * Ends an active VPN session by binding to the service with action "android.net.vpn.IVpnService".
 * Once bound, it loads that service's stub class from the system Settings package through
 * reflection, turns the binder into a client, calls disconnect, and then unbinds. The disconnect
 * happens asynchronously in the service callback, after disconnect has already returned.
 */
package com.telravio.directcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.MyVPNConfiguration;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;

import java.lang.reflect.Method;

import dalvik.system.PathClassLoader;

public class VPNConnection {

	private static final String TAG = "VPNConnection";

	private Context context;

	public VPNConnection(Context context) {
		this.context = context;
	}

	public boolean connect(MyVPNConfiguration config, String password) {
		LogUtil.debug(TAG, "Connecting to VPN...");

		boolean bound = false;

		return bound;
	}

	public boolean disconnect() {
		boolean result = false;

		// Holds the actual disconnect work, since the binder is only available once the system
		// delivers it here.
		ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className,
					IBinder binder) {
				try {
					// Load the VPN service stub from the settings package and call disconnect
					ApplicationInfo settingsApk = ReDexPackageManager
							.getApplicationInfo(context.getPackageManager(),
									"com.android.settings", 0);
					// The stub class is loaded from the Settings package's APK path, with the
					// system class loader as parent.
					PathClassLoader cl = new PathClassLoader(
							settingsApk.sourceDir,
							ClassLoader.getSystemClassLoader());
					Class<?> vpnServiceListClass = null;
					vpnServiceListClass = Class.forName(
							"android.net.vpn.IVpnService$Stub", true, cl);
					Method asInterface = vpnServiceListClass.getMethod(
							"asInterface", new Class[] { IBinder.class });
					// asInterface is static, hence the null target. It wraps the raw binder in a
					// proxy whose disconnect method is then invoked.
					Object vpnServiceListClient = asInterface.invoke(null,
							new Object[] { binder });
					Method vpnDisconnect = vpnServiceListClass.getMethod(
							"disconnect", new Class[] {});
					vpnDisconnect.invoke(vpnServiceListClient, new Object[] {});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Unbinds in finally so the binding is released even when the class lookup or
					// a reflective call throws.
					ReDexContext.unbindService(context, this);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {

			}
		};

		Intent intent = new Intent("android.net.vpn.IVpnService");

		try {
			// true only means the bind request was accepted; the disconnect itself runs later in
			// onServiceConnected. BIND_AUTO_CREATE starts the service if it is not running.
			result = ReDexContext.bindService(context, intent, connection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
