/*
 * Stands in for android.content.Intent: each static method takes the intent, or the arguments of a
 * static Intent factory, and ends in the real Intent API, rewriting values through
 * ReDexContentUtil on the way. Most setters and parsers pass actions, types, packages, categories,
 * components and Uris through the modify helpers before storing them. The action and type getters
 * pass the stored value through unModifyAction, unModifyType or removePrefix before returning it.
 * Several setters first run the whole intent through modifyIntent and continue with the object it
 * returns.
 */
package com.samsung.redex.proxy.content;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

@ProxyClass( "Landroid/content/Intent;" )
public class ReDexIntent 
{
    /**
     * Compile-time true, so every guarded Log call in this class runs.
     */
    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "ReDexIntent";
        
    private static final ArrayList<String> authApkList = new ArrayList<String>(Arrays.asList("com.google.android", "sec.com"));
    
    public static Intent addCategory( Intent intent, String category )
    {
        if( DEBUG ) Log.d( LOG_TAG, "addCategory" );
        
        // The category is rewritten by modifyCategory before the real addCategory stores it, and
        // the same Intent comes back because Intent.addCategory returns this.
        return intent.addCategory( ReDexContentUtil.modifyCategory( category ) );
    }
    
    @ProxyMethod( )
    public static Intent createChooser( Intent target, CharSequence title )
    {
        if( DEBUG ) Log.d( LOG_TAG, "createChooser " + target );
        // printing is not available in the container: show a toast and detach the chooser action
        if ("com.sec.android.app.mobileprint.PRINT".equalsIgnoreCase(target.getAction())) {
            // The toast is shown on the application context, and the chooser is still built and
            // returned, so the caller gets a usable Intent either way.
            Toast.makeText(ReDexApplication.getCurrentReDexApplication(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            // The chooser wraps the original target without modifyIntent, and its own action gets
            // a literal prefix rather than going through modifyAction.
            Intent detachedTarget = Intent.createChooser( target, title );
            // Prefix the chooser action with the container id
            detachedTarget.setAction("sec_container_1." + detachedTarget.getAction());
            return detachedTarget;
        } else {
            // Any other target is rewritten by modifyIntent before wrapping, while the chooser's
            // own action is left as the platform sets it.
            return Intent.createChooser( ReDexContentUtil.modifyIntent( target ), title );
        }
    }

    @ProxyMethod( )
    public static String getAction( Intent intent )
    {
        String s = intent.getAction();
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent getAction in: " + s );
        // Counterpart of setAction below: the raw stored action is read and passed through
        // unModifyAction before the caller sees it.
        s = ReDexContentUtil.unModifyAction( s );
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent getAction out: " + s );
        return s;
    }
    
    @ProxyMethod( )
    public static Intent getIntent( String uri ) throws URISyntaxException
    {
        if( DEBUG ) Log.d( LOG_TAG, "getIntent " + uri );
        // The string is parsed to a Uri so that modifyUri can rewrite it, then turned back into a
        // string for the platform parser, which can still throw URISyntaxException.
        Uri inUri = Uri.parse( uri );
        inUri = ReDexContentUtil.modifyUri( inUri );
        return Intent.getIntent( inUri.toString() );
    }

    @ProxyMethod( )
    public static Intent getIntentOld( String uri ) throws URISyntaxException
    {
        if( DEBUG ) Log.d( LOG_TAG, "getIntentOld " + uri );
        Uri inUri = Uri.parse( uri );
        // This is the same round trip as in getIntent, but it feeds the legacy Intent.getIntentOld
        // parser.
        inUri = ReDexContentUtil.modifyUri( inUri );
        return Intent.getIntentOld( inUri.toString() );
    }


    @ProxyMethod( )
    public static String getType( Intent intent )
    {
        String oldType = intent.getType();
        if( DEBUG ) Log.d( LOG_TAG, " getType(); old type: " + oldType );
        // Unlike resolveType, which uses unModifyType, this method passes the stored type only
        // through removePrefix.
        String newType = ReDexContentUtil.removePrefix( oldType );
        if( DEBUG ) Log.d( LOG_TAG, " getType(); new type: " + newType );
        return newType;
    }

    @ProxyMethod( )
    public static Intent parseIntent( android.content.res.Resources resources,
            org.xmlpull.v1.XmlPullParser parser,
            android.util.AttributeSet attrs )
    throws org.xmlpull.v1.XmlPullParserException,
    java.io.IOException
    {
        if( DEBUG ) Log.d( LOG_TAG, "parseIntent " );
        Intent intent = Intent.parseIntent( resources, parser, attrs );
        // The intent is inflated from XML as written and only then rewritten by modifyIntent, so
        // values from resources get the same rewriting as values set in code.
        intent = ReDexContentUtil.modifyIntent( intent );
        return intent;
    }



    @ProxyMethod( )
    public static Intent parseUri( String uri, int flags ) throws URISyntaxException
    {
        if( DEBUG ) Log.d( LOG_TAG, "parseUri " + uri );
        if (uri.startsWith("market://")) {
            Toast.makeText(ReDexApplication.getCurrentReDexApplication(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
        }
        Intent intent = Intent.parseUri( uri, flags );
        intent = ReDexContentUtil.modifyIntent( intent );
        return intent;
    }

    /**
     * This overload, and every other putExtra overload except the single-Parcelable one, forwards
     * the name and value unchanged.
     */
    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, byte value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, char value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, double value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, float value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, int value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, long value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, Bundle value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, Parcelable value )
    {
        if( DEBUG ) Log.i( LOG_TAG, "putExtra String, Parceable name = "
                + name + " value = " + value + "calling intent = " + thisObj );

        // Only the shortcut-intent extra is handled here. A null name, a null value or any other
        // name (compared ignoring case) is stored untouched.
        if( name == null || value == null
                || ! name.equalsIgnoreCase("android.intent.extra.shortcut.INTENT"))
            return thisObj.putExtra( name, value );
        // A non-Intent Parcelable stored under the shortcut name also falls through unchanged to
        // the final putExtra.
        if( value instanceof Intent ) {
            // value now holds whatever modifyIntent returns, and that object, which may not be the
            // caller's, is the one that gets stored.
            value = ReDexContentUtil.modifyIntent( (Intent) value );

            // An action is filled in only when the rewritten intent still has none, using
            // ACTION_VIEW passed through modifyAction. An existing action is kept.
            if ( ((Intent)value).getAction() == null) {
                if( DEBUG ) Log.d(LOG_TAG, "Setting default action of shortcut intent to "
                        + "sec_container_1.android.intent.action.VIEW");
                ((Intent)value).setAction(ReDexContentUtil.modifyAction(Intent.ACTION_VIEW));
            }
        }
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, Serializable value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, CharSequence value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, String value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, short value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, boolean value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, byte[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, char[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, double[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, float[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, int[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, long[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, Parcelable[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, CharSequence[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, String[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, short[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static Intent putExtra( Intent thisObj, String name, boolean[] value )
    {
        return thisObj.putExtra( name, value );
    }

    @ProxyMethod( )
    public static String resolveType( Intent thisObj, ContentResolver resolver )
    {
        // Type resolution runs on the real intent, which may ask the resolver about a content Uri,
        // and the result goes through unModifyType. The Context overload below does the same.
        String oldType = thisObj.resolveType( resolver );
        if( DEBUG ) Log.d( LOG_TAG, "old resolveType " + oldType );
        String newType = ReDexContentUtil.unModifyType( oldType );
        if( DEBUG ) Log.d( LOG_TAG, "new resolveType " + newType );
        return newType;
    }

    @ProxyMethod( )
    public static String resolveType( Intent thisObj, android.content.Context context )
    {
        String oldType = thisObj.resolveType( context );
        if( DEBUG ) Log.d( LOG_TAG, "old resolveType " + oldType );
        String newType = ReDexContentUtil.unModifyType( oldType );
        if( DEBUG ) Log.d( LOG_TAG, "new resolveType " + newType );
        return newType;
    }

    @ProxyMethod( )
    public static Intent setAction( Intent thisObj, String action )
    {
       if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setAction " );
        // getAction above applies unModifyAction to the action stored here.
        return thisObj.setAction( ReDexContentUtil.modifyAction( action ) );
    }
    
    // Intent setClass( Context packageContext, Class<?> cls )
    @ProxyMethod( )
    public static Intent setClass( Intent intent, Context packageContext, Class<?> cls )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setClass(intent, Context, Class<?>) " );
        // Delegates with the fully qualified class name, so setClass and setClassName(Context,
        // String) share one path.
        return setClassName(intent, packageContext, cls.getName());
    }

    @ProxyMethod( )
    public static Intent setClassName( Intent intent, Context context, String className )
    {
        if( DEBUG ) {
            Log.d( LOG_TAG, "setClassName(intent, Context, string) " );
            Log.d( LOG_TAG, " |_ " + intent.toString() );
        }
        // The intent is rewritten before the component is set. The package comes from
        // context.getPackageName() without modifyPackage, unlike the (String, String) overload
        // below.
        intent = ReDexContentUtil.modifyIntent( intent );
        String packageName = context.getPackageName();
        intent = intent.setClassName(packageName, className);

        if( DEBUG ) {
            Log.d( LOG_TAG, " |_ " + intent.toString() );
        }
        return intent;
    }

    @ProxyMethod( )
    public static Intent setClassName( Intent intent, String packageName, String className )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setClassName(intent, string, string) " );
        // Only the package name is rewritten. The intent itself does not go through modifyIntent
        // here, and className is kept as given.
        return intent.setClassName( ReDexContentUtil.modifyPackage( packageName ),
                className );
    }

    @ProxyMethod( )
    public static Intent setComponent( Intent thisObj, ComponentName component )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setComponent " );
        // modifyIntent runs first, and the rewritten component is then set on the object it
        // returns, replacing whatever component that object held.
        thisObj = ReDexContentUtil.modifyIntent( thisObj );
        return thisObj.setComponent( ReDexContentUtil.modifyComponent( component ) );
    }
    
    // Intent setData( Uri data )
    @ProxyMethod( )
    public static Intent setData( Intent intent, Uri data )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent static setData()" );
        // Same order as setComponent: the whole intent is rewritten first, then the data Uri is
        // rewritten and stored.
        intent = ReDexContentUtil.modifyIntent(intent);
        return intent.setData( ReDexContentUtil.modifyUri( data ) );
    }

    
    @ProxyMethod( )
    public static Intent setDataAndType( Intent thisObj, Uri data, String type )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setDataAndType() Uri: " + data + " type: " + type );
        // Unlike setData and setType, this method does not pass the intent through modifyIntent.
        // Only the new Uri and type are rewritten.
        return thisObj.setDataAndType( ReDexContentUtil.modifyUri( data ),
                ReDexContentUtil.modifyType( type ) );
        
    }
    
    // Intent setPackage( String packageName )
    @ProxyMethod( )
    public static Intent setPackage( Intent intent, String packageName )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setPackage " );
        // The intent is rewritten before the package is set, so the stored package is the value
        // produced by modifyPackage.
        intent = ReDexContentUtil.modifyIntent(intent);
        return intent.setPackage( ReDexContentUtil.modifyPackage( packageName ) );
    }

    @ProxyMethod( )
    public static Intent setType( Intent thisObj, String type )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setType() type: " + type );
        // Intent.setType also clears any data Uri, so setting a type here drops data stored
        // earlier through setData.
        thisObj = ReDexContentUtil.modifyIntent( thisObj );
        return thisObj.setType( ReDexContentUtil.modifyType( type ) );
    }

    @ProxyMethod( )
    public static Intent setTypeAndNormalize( Intent thisObj, String type )
    {
        if( DEBUG ) Log.d( LOG_TAG, "ReDexIntent setTypeAndNormalize() type: " + type );
        thisObj = ReDexContentUtil.modifyIntent( thisObj );
        // The platform's normalization runs after modifyType, so it applies to the rewritten type
        // string.
        return thisObj.setTypeAndNormalize( ReDexContentUtil.modifyType( type ));
    }
  
}
