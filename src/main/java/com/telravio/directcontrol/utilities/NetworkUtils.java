package com.telravio.directcontrol.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.redex.proxy.content.ReDexContext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public final class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    private NetworkUtils(){
    }

    /**
	 A function to retrieve the local IP address. The function uses the network
	 * interface to retrieve the list of available IP addresses. It ignores the
	 * loopback addresses.
	 * 
	 * @return String containing localhost IP address, null if unable to
	 *         retrieve the IP address
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order and skips
			// IPv6 addresses. Returns null when there is none or the interface list cannot be
			// read.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.error(TAG, e.getMessage());
		}
		return null;
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) ReDexContext.getSystemService(context,Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever an active network is reported; whether it is actually connected is not
	    // checked.
	    return activeNetworkInfo != null;
	}
}
