/*
 * Stands in for android.content.IntentFilter, using the same ReDexContentUtil helpers that
 * ReDexIntent uses. Actions and MIME types added to a filter, and types and Uris offered to its
 * query helpers, go through the modify helpers before reaching the real IntentFilter. getAction
 * strips the container prefix on the way out. Each method forwards to the matching IntentFilter
 * call and returns its result.
 */
package com.samsung.redex.proxy.content;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.util.Set;

@ProxyClass( "Landroid/content/IntentFilter;" )
public class ReDexIntentFilter 
{
    /**
     * Always true, so every guarded log call runs.
     */
    private static final boolean DEBUG = true;          
    private static final String LOG_TAG = ReDexIntentFilter.class.getName(); 

    @ProxyMethod( )
    public static void addAction( IntentFilter intentFilter, String action )
    {

        // Actions are stored after the same modifyAction rewriting that ReDexIntent.setAction
        // applies.
        intentFilter.addAction( ReDexContentUtil.modifyAction( action ) );
    }

    public static void addDataType( IntentFilter intentFilter, String type )
    throws android.content.IntentFilter.MalformedMimeTypeException
    {
        if( DEBUG ) Log.d( LOG_TAG, "addDataType: type: " + type );
        // The type is rewritten before the platform parses it, so a MalformedMimeTypeException
        // refers to the rewritten string.
        intentFilter.addDataType( ReDexContentUtil.modifyType( type ) );
    }

    public static IntentFilter create( String action, String dataType )
    {
        if( DEBUG ) Log.d( LOG_TAG, "create: dataType" + dataType );
        // Both the action and the type are rewritten, as in addAction and addDataType.
        return IntentFilter.create( ReDexContentUtil.modifyAction( action ), ReDexContentUtil.modifyType( dataType ) );    
    }

    @ProxyMethod( )
    public static String getAction( IntentFilter intentFilter, int index )
    {
        if (DEBUG) Log.d(LOG_TAG, "getAction ::: IN");
        String result = null;
        // A null filter yields null instead of throwing, but an out-of-range index still throws
        // from IntentFilter.getAction.
        if (intentFilter != null) {
            result = intentFilter.getAction( index );
            if (DEBUG) Log.d(LOG_TAG, "getAction( old ) ::: " + result);
        }
        // Only actions that carry the prefix are passed to removeContainerPrefix. Any other action
        // is returned as stored.
        if ((result != null) && (result.startsWith("sec_container_1."))) {
            result = ReDexContentUtil.removeContainerPrefix(result);
            if (DEBUG) Log.d(LOG_TAG, "getAction( new ) ::: " + result);
        }
        if (DEBUG) Log.d(LOG_TAG, "getAction ::: OUT");
        return result;
    }

    public static boolean hasDataType( IntentFilter intentFilter, String type )
    {
        if( DEBUG ) Log.d( LOG_TAG, "addDataType: type: " + type );
        // Asks about the rewritten form, because addDataType stores types rewritten.
        return intentFilter.hasDataType( ReDexContentUtil.modifyType( type ) );
    }

    public static int match( IntentFilter intentFilter, ContentResolver resolver,
            Intent intent, boolean resolve, String Logtag )
    {
        if( DEBUG ) Log.d( LOG_TAG, "match: " );
        // Forwards unchanged: none of the intent's fields are rewritten before matching.
        return intentFilter.match( resolver, intent, resolve, Logtag );
    }

    public static int match( IntentFilter intentFilter, String action, String type, String scheme, Uri uri,
            Set<String> categories, String Logtag )
    {
        if( DEBUG ) Log.d( LOG_TAG, "match: Type " + type + "Uri" + uri + "action " + action );
        // The type and Uri are rewritten, while the action, scheme and categories are passed as
        // given.
        return intentFilter.match( action, ReDexContentUtil.modifyType( type ), scheme,
                       ReDexContentUtil.modifyUri( uri ), categories, Logtag );
    }

    public static int matchData( IntentFilter intentFilter, String type, String scheme, Uri data )
    {
        if( DEBUG ) Log.d( LOG_TAG, "matchData: type" + type + ", Uri  " + data );
        // The scheme is compared as given, while the type and Uri are rewritten.
        return intentFilter.matchData( ReDexContentUtil.modifyType( type ), scheme,
            ReDexContentUtil.modifyUri( data ) );
    }

    public static int matchDataAuthority( IntentFilter intentFilter, Uri data )
    {
        if( DEBUG ) Log.d( LOG_TAG, "matchDataAuthority( Uri ) " + data );
        // Authority matching sees the rewritten Uri, consistent with matchData.
        return intentFilter.matchDataAuthority( ReDexContentUtil.modifyUri( data ) );
    }


}
