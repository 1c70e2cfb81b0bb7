package com.samsung.redex.proxy.net;

import android.content.Context;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;

import java.net.URI;

@ProxyClass("Ljava/net/URI;")
public class ReDexURIJava {
    private static String LOG_TAG =  "ReDexURIJava";
    private static boolean DEBUG =  true;
    
	public ReDexURIJava() {
		
	}

	// TODO
	// Modify All the java.net.URI classes to accept URI with package names
	// Privilage Escalation through external out of container apps possible ??
	// Convert to SD Card, copy to SD Card then read from SD Card and overwrite

    @ProxyMethod
    public static URI create(String str) {
    	
    	boolean redex = false;
    	
    	// Only file URIs under /data/data/ are rewritten; all others go to URI.create unchanged.
    	if (str.startsWith("file:///data/data/")){
    		redex = true;
    	}
    	
    	if (redex) {
	        Context cntxt = ReDexApplication.getCurrentReDexApplication();
	        Log.d(LOG_TAG, "app=" + cntxt);
	        
	        if ( cntxt != null) {
	        	String pkgname = cntxt.getPackageName();
	        	String rootpkg = pkgname.substring("sec_container_1.".length());
	        	// A URI that already contains the container package is left as is.
	        	if (!str.contains(pkgname)) {
	                Log.i(LOG_TAG, "Uri modification before=" + str);
	                String modifiedURI = str.replace(rootpkg, pkgname);
	                Log.i(LOG_TAG, "Uri modification after=" + modifiedURI);
	                return URI.create(modifiedURI);
	        	}
	        }
        }

        return URI.create(str);
    }
    
    
}
