/*
 * Sits between callers and the support LocalBroadcastManager and maps action names through
 * ReDexContentUtil.unModifyAction on both register and send, so the two sides match. Registration
 * builds a fresh filter instead of passing the caller's. Sending rewrites the caller's intent in
 * place before handing it on.
 */
package com.samsung.redex.proxy.support.v4.content;

import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@ProxyClass("Landroid/support/v4/content/LocalBroadcastManager;")
public class ReDexLocalBroadcastManager {

	static final boolean DEBUG = true;
	static String LOG_TAG = "ReDexLocalBroadcastManager";
	
	@ProxyMethod
	public static void  registerReceiver(android.support.v4.content.LocalBroadcastManager obj, android.content.BroadcastReceiver receiver, android.content.IntentFilter intf)
	{
		// The new filter carries the actions, each passed through unModifyAction, together with the
		// categories, data types, schemes, authorities and paths of intf.
		IntentFilter intentFilter = new IntentFilter();
		// Actions are stored in their unModifyAction form, the same form sendBroadcast gives
		// outgoing intents, so receivers and senders compare like with like.
		for(int i=0;i<intf.countActions();i++) {
			String Action = ReDexContentUtil.unModifyAction(intf.getAction(i));
			intentFilter.addAction(Action);
			Log.v(LOG_TAG," register receiver -- > Filter action is "  + intentFilter.getAction(i) + " receiver : filter " + receiver + " : " + intf);
		}
		for(int i=0;i<intf.countCategories();i++) {
			intentFilter.addCategory(intf.getCategory(i));
		}
		for(int i=0;i<intf.countDataSchemes();i++) {
			intentFilter.addDataScheme(intf.getDataScheme(i));
		}
		for(int i=0;i<intf.countDataAuthorities();i++) {
			IntentFilter.AuthorityEntry entry = intf.getDataAuthority(i);
			// AuthorityEntry reports a missing port as a negative number, which addDataAuthority
			// expects as null; for example, port -1 becomes null and 8080 becomes "8080".
			intentFilter.addDataAuthority(entry.getHost(), entry.getPort() < 0 ? null : String.valueOf(entry.getPort()));
		}
		for(int i=0;i<intf.countDataPaths();i++) {
			intentFilter.addDataPath(intf.getDataPath(i).getPath(), intf.getDataPath(i).getType());
		}
		// One malformed type ends the loop, so later types are not copied, yet registration still
		// goes ahead with the rest of the filter.
		try {
			for(int i=0;i<intf.countDataTypes();i++) {
				intentFilter.addDataType(ReDexContentUtil.filterDataType(intf.getDataType(i)));
			}
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.v(LOG_TAG, " register receiver -- > could not copy data type of " + intf + " : " + e);
		}
		
		obj.registerReceiver(receiver,intentFilter);
	}
	
	@ProxyMethod
	public static boolean  sendBroadcast(android.support.v4.content.LocalBroadcastManager obj, android.content.Intent intf)
	{
			String action = intf.getAction();
	        String resolvedType = intf.resolveTypeIfNeeded(ReDexApplication.getCurrentContext().getContentResolver());
	        intf.getData();
	        String scheme = intf.getScheme();
	        intf.getCategories();
	        
	        Log.v(LOG_TAG, "Resolving type " + resolvedType  + " action : " +action + " scheme " + scheme +  " of intent " + intf);
	        
	        
	        intf.setAction(ReDexContentUtil.unModifyAction(intf.getAction()));
	        // setFlags replaces every flag the caller set with FLAG_DEBUG_LOG_RESOLUTION alone,
	        // and both this and the action rewrite change the caller's own intent object.
	        intf.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
	        Log.v(LOG_TAG, " after unmodify Resolving type " + resolvedType  + " action : " + intf.getAction() + " scheme " + scheme +  " of intent " + intf);
			return obj.sendBroadcast(intf);		
	}
}
