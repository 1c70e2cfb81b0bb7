/*
 * Proxies android.net.Uri so that Uris the app builds or parses pass through
 * ReDexContentUtil.modifyUri, and adjusts the authority and host the app reads back. getAuthority
 * toggles the sec_container_1. prefix, while getHost only strips it. toSafeString sends content
 * Uris that name the prefixed media authority to ReDexContentUtil.unModifyAuthority. DEBUG starts
 * out true, so every method logs its input or output.
 */
package com.samsung.redex.proxy.net;

import android.net.Uri;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@ProxyClass("Landroid/net/Uri;")
public class ReDexUri {
    
    private static String LOG_TAG =  "ReDexUri";
    private static boolean DEBUG =  true;
    
    @ProxyClass("Landroid/net/Uri$Builder;")
    public static class Builder {
        @ProxyMethod
        public static Uri build(Uri.Builder obj) {
            // With DEBUG on, the builder is built once just for the log and again for the result.
            // obj must be non-null, because the build that produces the result runs either way.
            if ( DEBUG && obj != null ) {
                Uri temp = obj.build();
                Log.i(LOG_TAG, "parse in builder uri  " + temp.toString());
            }
                
            Uri responseUri = ReDexContentUtil.modifyUri(obj.build());
            
            return responseUri;
        }
    }

    @ProxyMethod
    public static Uri parse(String str) {
        if (DEBUG) {
            Log.i(LOG_TAG, "parse in " + str);
        }
        Uri ret = ReDexContentUtil.modifyUri(Uri.parse(str));
        
        if (DEBUG) {
            Log.i(LOG_TAG, "parse out " + ret);
        }
        return ret;
    }
    
    
    @ProxyMethod
   public static String getAuthority(Uri thisuri)
   {     
      // thisuri must be non-null. The authority is read once for the log and once more for the
      // result.
      if (DEBUG) {
        Log.i(LOG_TAG, "parse in " + thisuri.getAuthority());
      } 
      String authority = thisuri.getAuthority();
      
      String retval = null;
      // Example: sec_container_1.media becomes media, media becomes sec_container_1.media, and a
      // null authority gives null. replace removes every occurrence of the prefix, not only the
      // leading one.
      if (authority != null && authority.startsWith("sec_container_1."))
      {
        retval = authority.replace("sec_container_1.", "");
      }
      else if (authority != null )
      {
        retval = "sec_container_1." + authority;
      }
      if (DEBUG) {
          Log.i(LOG_TAG, "remodfied authority " + retval);
        }
      
      return retval;
   }
    
    @ProxyMethod
    public static String getHost(Uri thisuri)
    {     
      String retval = null;
      if (thisuri != null)
      {
        if (DEBUG) {
          Log.i(LOG_TAG, "get host " + thisuri.getHost());
        } 
  
        retval = thisuri.getHost();
  
        // Unlike getAuthority, a host without the prefix is returned unchanged. For example, files
        // stays files, while sec_container_1.files becomes files.
        if (retval != null && retval.startsWith("sec_container_1."))
        {
          retval = retval.replace("sec_container_1.", "");
        }
        
      }
      else 
      {
        if (DEBUG) {
            Log.i(LOG_TAG, "Uri is null for getHost()");
        }  
      }
      

      if (DEBUG) {
          Log.i(LOG_TAG, "remodfied host " + retval);
        }  
      
      return retval;
      
    }
    

    @ProxyMethod
    public static String toSafeString(Uri origUri) {
        
        String temp = "";
        if (DEBUG) {
            Log.i(LOG_TAG, "toSafeString(): origUri=" + origUri);
        }

        // A null Uri is logged and then returns null, since toSafeString cannot be called on it.
        if (origUri == null)
        {
            return null;
        }
        temp = origUri.toSafeString();

        // Only strings starting with content and carrying the prefixed media authority are
        // reversed. File Uris and other content Uris come back exactly as toSafeString produced
        // them.
        if (temp != null && temp.startsWith("content") && temp.contains("sec_container_1.media"))
        {
            return ReDexContentUtil.unModifyAuthority(temp);                    
        }

        return temp;
    }

}
