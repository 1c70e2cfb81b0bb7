/*
 * Routes UriMatcher registrations and lookups through ReDexContentUtil, both as a subclass that
 * overrides addURI and match and as static helpers that take any UriMatcher as their first
 * argument. Registration rewrites the authority with modifyPackage and strips a prefix from the
 * path. Lookup first tries the caller's Uri unchanged and retries with a copy rewritten by
 * modifyUri only if that fails. Both paths end in the real UriMatcher methods, which hold the tree
 * of registered paths.
 */
package com.samsung.redex.proxy.content;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.WedgeClass;

@ProxyClass(value="Landroid/content/UriMatcher;")
@WedgeClass(value="Landroid/content/UriMatcher;")
public class ReDexUriMatcher extends UriMatcher {

    public ReDexUriMatcher(int code) {
        // The code is the one UriMatcher returns for the root Uri.
        super(code);
    }

    final static String TAG = "ReDexUriMatcher";
    
    public static void addURI(UriMatcher uriMatcher, String authority, String path, int code) {
        Log.i(TAG, "static addURI in " + authority + " : " + path);
        // Authorities are stored rewritten by modifyPackage, and paths lose their prefix through
        // removePrefix, which is why match also tries a rewritten Uri.
        authority = ReDexContentUtil.modifyPackage(authority);
        path = ReDexContentUtil.removePrefix(path);
        Log.i(TAG, "static addURI out " + authority + " : " + path);
        uriMatcher.addURI(authority, path, code);
    }
    
    public static int match(UriMatcher uriMatcher, Uri uri) {
        
        // modifyUri works on a re-parsed copy. The copy is built even when the first match
        // succeeds, in which case it is not used.
        Uri tmpUri = Uri.parse(uri.toString());
        tmpUri = ReDexContentUtil.modifyUri( tmpUri );
        // The caller's Uri is tried first. For example, if it matches a path registered with code
        // 3, then 3 is returned and tmpUri is not consulted.
        int result = uriMatcher.match(uri);
        
        Log.i(TAG, "static match object Uri " + uri.toString());
        Log.i(TAG, "static match modifed Uri " + tmpUri.toString());
        Log.i(TAG, "static match result on object " + result);
        
        // fall back to the container-modified Uri when the original one does not match
        if (result < 0) {
            // Any negative result, such as UriMatcher.NO_MATCH (-1), triggers this retry, and its
            // result is returned even if it is also negative.
            result = uriMatcher.match(tmpUri);
            Log.i(TAG, " match static result on modifiedUri " + result);
        }
        
        return result;
    }
    
    @Override
    @ProxyMethod()
    public void addURI(String authority, String path, int code) {
        Log.i(TAG, "addURI in " + authority + " : " + path);
        // Same rewriting as the static addURI, after which the superclass stores the entry.
        authority = ReDexContentUtil.modifyPackage(authority);
        path = ReDexContentUtil.removePrefix(path);
        Log.i(TAG, "addURI out " + authority + " : " + path);
        super.addURI(authority, path, code);
    }
    
    @Override
    @ProxyMethod()
    public int match(Uri uri) {
        Log.i(TAG, "object Uri " + uri.toString());
        Uri tmpUri = Uri.parse(uri.toString());
        tmpUri = ReDexContentUtil.modifyUri( tmpUri );
        // Same order as the static match: the original Uri first, and the rewritten copy only on a
        // negative result.
        int result = super.match(uri);
        Log.i(TAG, "modifed Uri " + tmpUri.toString());
        Log.i(TAG, "result on object " + result);
        
        if (result < 0) {
            result = super.match(tmpUri);
            Log.i(TAG, "result on modifiedUri " + result);
        }
        
        return result;
    }
    
    
}
