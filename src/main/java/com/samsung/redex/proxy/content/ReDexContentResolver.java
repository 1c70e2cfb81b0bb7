/*
 * Routes calls aimed at the platform ContentResolver through static wrappers that pass each URI
 * through ReDexContentUtil.modifyUri, each authority string through modifyAuthority and each
 * Account through modifyAccount, then forward the result to the same-named platform method. All
 * other arguments pass through unchanged. Wrappers for instance methods take the ContentResolver
 * as an extra first parameter, while wrappers for the platform's static sync methods take none.
 * Most wrappers log their input first. The class holds no mutable state, and modeToMode is the
 * only wrapper that rewrites nothing and only parses a mode string.
 */
package com.samsung.redex.proxy.content;

import android.net.Uri;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Landroid/content/ContentResolver;")
public class ReDexContentResolver {

    private static final String LOG_TAG = "ReDexContentResolver";
    /**
     * A compile-time constant, so javac keeps or drops the guarded second log lines in
     * acquireProvider, getIsSyncable and registerContentObserver. Because it is true, those lines
     * are always written.
     */
    private static final boolean DEBUG = true;

    /**
     * The returned client comes straight from the platform call with the rewritten URI, so the
     * caller still owns releasing it.
     */
    @ProxyMethod // acquireContentProviderClient (Landroid/net/Uri;)Landroid/content/ContentProviderClient;
    public static android.content.ContentProviderClient acquireContentProviderClient(android.content.ContentResolver resolver, android.net.Uri uri)
    {
        Log.i(LOG_TAG, "acquireContentProviderClient " + uri);
        return resolver.acquireContentProviderClient(ReDexContentUtil.modifyUri(uri));
    }

    /**
     * This is the authority-string twin of the overload above, so it uses modifyAuthority instead
     * of modifyUri. Keep the two overloads rewriting consistently, or the same provider would be
     * reached by different names.
     */
    @ProxyMethod // acquireContentProviderClient (Ljava/lang/String;)Landroid/content/ContentProviderClient;
    public static android.content.ContentProviderClient acquireContentProviderClient(android.content.ContentResolver resolver, java.lang.String authority)
    {
        Log.i(LOG_TAG, "acquireContentProviderClient " + authority);
        return resolver.acquireContentProviderClient(ReDexContentUtil.modifyAuthority(authority));
    }

     @ProxyMethod // acquireProvider (Landroid/net/Uri;)Landroid/content/IContentProvider;
     public static android.content.IContentProvider acquireProvider(android.content.ContentResolver resolver, Uri url) {
         // This line calls toString directly instead of relying on string concatenation. A null
         // url therefore raises NullPointerException here, before modifyUri is reached, whereas
         // the other wrappers would log the text "null".
         Log.i(LOG_TAG, "acquireProvider old URI" + url.toString());
         // The rewritten URI is held in a local so that the value logged under DEBUG is exactly
         // the one forwarded.
         Uri newURI = ReDexContentUtil.modifyUri(url);
         if(DEBUG){
              Log.i(LOG_TAG, "acquireProvider new URI" + newURI.toString());
         }
         return resolver.acquireProvider(newURI);
     }

     @ProxyMethod // acquireProvider (Ljava/lang/String;)Landroid/content/IContentProvider;
     public static android.content.IContentProvider acquireProvider(android.content.ContentResolver resolver, String str) {
         // Concatenation turns a null str into the text "null", so this log line cannot throw.
         // What modifyAuthority does with null is decided in that helper.
         Log.i(LOG_TAG, "acquireProvider old String" + str);
         String newStr = ReDexContentUtil.modifyAuthority(str);
         if(DEBUG){
             Log.i(LOG_TAG, "acquireProvider new String" + newStr);
         }
         return resolver.acquireProvider(newStr);
     }

    @ProxyMethod // acquireUnstableContentProviderClient (Landroid/net/Uri;)Landroid/content/ContentProviderClient;
    public static android.content.ContentProviderClient acquireUnstableContentProviderClient(android.content.ContentResolver resolver, android.net.Uri uri)
    {
        Log.i(LOG_TAG, "acquireUnstableContentProviderClient " + uri);
        return resolver.acquireUnstableContentProviderClient(ReDexContentUtil.modifyUri(uri));
    }

    @ProxyMethod // acquireUnstableContentProviderClient (Ljava/lang/String;)Landroid/content/ContentProviderClient;
    public static android.content.ContentProviderClient acquireUnstableContentProviderClient(android.content.ContentResolver resolver, java.lang.String authority)
    {
        Log.i(LOG_TAG, "acquireUnstableContentProviderClient " + authority);
        return resolver.acquireUnstableContentProviderClient(ReDexContentUtil.modifyAuthority(authority));
    }

    /**
     * This is a static platform method, so there is no resolver parameter. Both the account and
     * the authority are rewritten before forwarding.
     */
    @ProxyMethod // addPeriodicSync (Landroid/accounts/Account;Ljava/lang/String;Landroid/os/Bundle;J)V
    public static void addPeriodicSync(android.accounts.Account account, java.lang.String authority, android.os.Bundle extras, long pollFrequency)
    {
        Log.i(LOG_TAG, "addPeriodicSync " + authority);
        android.content.ContentResolver.addPeriodicSync(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority), extras, pollFrequency);
    }

    /**
     * Only the authority is rewritten. The operations list is forwarded as given, so any URIs
     * carried inside the ContentProviderOperation entries do not pass through modifyUri here.
     */
    @ProxyMethod // applyBatch (Ljava/lang/String;Ljava/util/ArrayList;)[Landroid/content/ContentProviderResult;
    public static android.content.ContentProviderResult[] applyBatch(android.content.ContentResolver resolver, java.lang.String authority, java.util.ArrayList<android.content.ContentProviderOperation> operations)
        throws android.os.RemoteException,
        android.content.OperationApplicationException
    {
        Log.i(LOG_TAG, "applyBatch " + authority);
        return resolver.applyBatch(ReDexContentUtil.modifyAuthority(authority), operations);
    }

    /**
     * The values array is forwarded untouched, and the returned row count comes from the provider
     * reached through the rewritten URI.
     */
    @ProxyMethod // bulkInsert (Landroid/net/Uri;[Landroid/content/ContentValues;)I
    public static int bulkInsert(android.content.ContentResolver resolver, android.net.Uri uri, android.content.ContentValues[] values)
    {
        Log.i(LOG_TAG, "bulkInsert " + uri);
        return resolver.bulkInsert(ReDexContentUtil.modifyUri(uri), values);
    }

    /**
     * Only the URI is rewritten; method, arg and extras reach the provider verbatim, and the
     * Bundle it returns is handed back as is.
     */
    @ProxyMethod // call (Landroid/net/Uri;Ljava/lang/String;Ljava/lang/String;Landroid/os/Bundle;)Landroid/os/Bundle;
    public static android.os.Bundle call(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String method, java.lang.String arg, android.os.Bundle extras)
    {
        Log.i(LOG_TAG, "call " + uri);
        return resolver.call(ReDexContentUtil.modifyUri(uri), method, arg, extras);
    }

    /**
     * This overload and the one below share a name but differ in descriptor. This one is the
     * static account-and-authority form, while the next one is the instance form keyed by URI.
     */
    @ProxyMethod // cancelSync (Landroid/accounts/Account;Ljava/lang/String;)V
    public static void cancelSync(android.accounts.Account account, java.lang.String authority)
    {
        Log.i(LOG_TAG, "cancelSync " + authority);
        android.content.ContentResolver.cancelSync(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority));
    }

    @ProxyMethod // cancelSync (Landroid/net/Uri;)V
    public static void cancelSync(android.content.ContentResolver resolver, android.net.Uri uri)
    {
        Log.i(LOG_TAG, "cancelSync " + uri);
        resolver.cancelSync(ReDexContentUtil.modifyUri(uri));
    }

    /**
     * The selection and selectionArgs are forwarded verbatim, so they must still match the columns
     * of the provider behind the rewritten URI.
     */
    @ProxyMethod // delete (Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I
    public static int delete(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String selection, java.lang.String[] selectionArgs)
    {
        Log.i(LOG_TAG, "delete " + uri);
        return resolver.delete(ReDexContentUtil.modifyUri(uri), selection, selectionArgs);
    }

         @ProxyMethod // getIsSyncable (Landroid/accounts/Account;Ljava/lang/String;)I
        public static int getIsSyncable(android.accounts.Account account, java.lang.String str) {
            // The in and out log pair shows the authority before and after modifyAuthority. The
            // account is rewritten inline and never logged.
            Log.i(LOG_TAG, "getIsSyncable in " + str);
            String newStr = ReDexContentUtil.modifyAuthority(str);
            if(DEBUG){
                Log.i(LOG_TAG, "getIsSyncable out " + newStr);
            }
            return android.content.ContentResolver.getIsSyncable(ReDexContentUtil.modifyAccount(account), newStr);
        }

    /**
     * The returned list is passed back without reverse mapping. Its PeriodicSync entries describe
     * the rewritten account and authority, not the ones the caller supplied.
     */
    @ProxyMethod // getPeriodicSyncs (Landroid/accounts/Account;Ljava/lang/String;)Ljava/util/List;
    public static java.util.List<android.content.PeriodicSync> getPeriodicSyncs(android.accounts.Account account, java.lang.String authority)
    {
        Log.i(LOG_TAG, "getPeriodicSyncs " + authority);
        return android.content.ContentResolver.getPeriodicSyncs(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority));
    }

    @ProxyMethod // getStreamTypes (Landroid/net/Uri;Ljava/lang/String;)[Ljava/lang/String;
    public static java.lang.String[] getStreamTypes(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String mimeTypeFilter)
    {
        Log.i(LOG_TAG, "getStreamTypes " + uri);
        return resolver.getStreamTypes(ReDexContentUtil.modifyUri(uri), mimeTypeFilter);
    }

    /**
     * Unlike its neighbours, this wrapper writes no log line and simply rewrites both keys before
     * forwarding.
     */
    @ProxyMethod // getSyncAutomatically (Landroid/accounts/Account;Ljava/lang/String;)Z
    public static boolean getSyncAutomatically(android.accounts.Account account, java.lang.String authority)
    {
        return android.content.ContentResolver.getSyncAutomatically(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority));
    }

    /**
     * The Uri returned by the platform is not passed back through any ReDexContentUtil helper, so
     * the caller receives the provider's own form of the new row's URI.
     */
    @ProxyMethod // insert (Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;
    public static android.net.Uri insert(android.content.ContentResolver resolver, android.net.Uri uri, android.content.ContentValues values)
    {
        Log.i(LOG_TAG, "insert " + uri);
        return resolver.insert(ReDexContentUtil.modifyUri(uri), values);
    }

    /**
     * This queries sync state under the rewritten account and authority. A sync started through
     * requestSync below is stored under the same rewritten keys, provided the helpers map equal
     * inputs to equal outputs.
     */
    @ProxyMethod // isSyncActive (Landroid/accounts/Account;Ljava/lang/String;)Z
    public static boolean isSyncActive(android.accounts.Account account, java.lang.String authority)
    {
        Log.i(LOG_TAG, "isSyncActive " + authority);
        return android.content.ContentResolver.isSyncActive(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority));
    }

    @ProxyMethod // isSyncPending (Landroid/accounts/Account;Ljava/lang/String;)Z
    public static boolean isSyncPending(android.accounts.Account account, java.lang.String authority)
    {
        Log.i(LOG_TAG, "isSyncPending " + authority);
        return android.content.ContentResolver.isSyncPending(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority));
    }

    /**
     * This is a static method of the platform class, so no resolver is passed. The mode is parsed
     * by the platform; the URI plays no part in it.
     */
    @ProxyMethod // modeToMode (Landroid/net/Uri;Ljava/lang/String;)I
    public static int modeToMode(android.net.Uri uri, java.lang.String mode)
            throws java.io.FileNotFoundException
    {
        // The uri is used only in this log line and in the exception message below; it never
        // reaches parseMode.
        Log.i(LOG_TAG, "modeToMode  " + uri);
        try {
            // parseMode turns mode strings such as "r", "w", "rw", "rwt" or "wa" into
            // ParcelFileDescriptor flag bits. For example, "r" yields MODE_READ_ONLY. An unknown
            // string makes it throw IllegalArgumentException.
            return android.os.ParcelFileDescriptor.parseMode(mode);
        } catch (IllegalArgumentException e) {
            // The unchecked parse failure is converted into the checked exception this method
            // declares. With mode "q", the message ends with ": q" after the URI.
            java.io.FileNotFoundException fnfe = new java.io.FileNotFoundException("Bad mode for " + uri + ": " + mode);
            // FileNotFoundException has no constructor that takes a cause, so initCause keeps the
            // original IllegalArgumentException reachable through getCause.
            fnfe.initCause(e);
            throw fnfe;
        }
    }

    /**
     * Change notifications go out under the rewritten URI, matching observers registered through
     * registerContentObserver below, which rewrites with the same helper.
     */
    @ProxyMethod // notifyChange (Landroid/net/Uri;Landroid/database/ContentObserver;)V
    public static void notifyChange(android.content.ContentResolver resolver, android.net.Uri uri, android.database.ContentObserver observer)
    {
        Log.i(LOG_TAG, "notifyChange " + uri);
        resolver.notifyChange(ReDexContentUtil.modifyUri(uri), observer);
    }

    /**
     * This is the same as the overload above, with syncToNetwork forwarded unchanged.
     */
    @ProxyMethod // notifyChange (Landroid/net/Uri;Landroid/database/ContentObserver;Z)V
    public static void notifyChange(android.content.ContentResolver resolver, android.net.Uri uri, android.database.ContentObserver observer, boolean syncToNetwork)
    {
        Log.i(LOG_TAG, "notifyChange " + uri);
        resolver.notifyChange(ReDexContentUtil.modifyUri(uri), observer, syncToNetwork);
    }

    /**
     * The mode string is forwarded unparsed; any check on it happens in the platform call, not
     * through modeToMode.
     */
    @ProxyMethod // openAssetFileDescriptor (Landroid/net/Uri;Ljava/lang/String;)Landroid/content/res/AssetFileDescriptor;
    public static android.content.res.AssetFileDescriptor openAssetFileDescriptor(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String mode)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openAssetFileDescriptor " + uri);
        return resolver.openAssetFileDescriptor(ReDexContentUtil.modifyUri(uri), mode);
    }

    @ProxyMethod // openFileDescriptor (Landroid/net/Uri;Ljava/lang/String;)Landroid/os/ParcelFileDescriptor;
    public static android.os.ParcelFileDescriptor openFileDescriptor(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String mode)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openFileDescriptor " + uri);
        return resolver.openFileDescriptor(ReDexContentUtil.modifyUri(uri), mode);
    }

    /**
     * The stream comes from the provider behind the rewritten URI, and the caller must close it.
     */
    @ProxyMethod // openInputStream (Landroid/net/Uri;)Ljava/io/InputStream;
    public static java.io.InputStream openInputStream(android.content.ContentResolver resolver, android.net.Uri uri)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openInputStream " + uri);
        return resolver.openInputStream(ReDexContentUtil.modifyUri(uri));
    }

    @ProxyMethod // openOutputStream (Landroid/net/Uri;)Ljava/io/OutputStream;
    public static java.io.OutputStream openOutputStream(android.content.ContentResolver resolver, android.net.Uri uri)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openOutputStream " + uri);
        return resolver.openOutputStream(ReDexContentUtil.modifyUri(uri));
    }

    /**
     * This is the mode-taking overload; mode is forwarded as given, while the one-argument form
     * above leaves the choice of mode to the platform.
     */
    @ProxyMethod // openOutputStream (Landroid/net/Uri;Ljava/lang/String;)Ljava/io/OutputStream;
    public static java.io.OutputStream openOutputStream(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String mode)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openOutputStream " + uri);
        return resolver.openOutputStream(ReDexContentUtil.modifyUri(uri), mode);
    }

    /**
     * Only the URI changes; mimeTypeFilter and opts are passed through so the provider still
     * negotiates the stream type itself.
     */
    @ProxyMethod // openTypedAssetFileDescriptor (Landroid/net/Uri;Ljava/lang/String;Landroid/os/Bundle;)Landroid/content/res/AssetFileDescriptor;
    public static android.content.res.AssetFileDescriptor openTypedAssetFileDescriptor(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String mimeTypeFilter, android.os.Bundle opts)
            throws java.io.FileNotFoundException
    {
        Log.i(LOG_TAG, "openTypedAssetFileDescriptor " + uri);
        return resolver.openTypedAssetFileDescriptor(ReDexContentUtil.modifyUri(uri), mimeTypeFilter, opts);
    }

    @ProxyMethod // query (Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;
    public static android.database.Cursor query(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String[] projection, java.lang.String selection, java.lang.String[] selectionArgs, java.lang.String sortOrder)
    {
        Log.i(LOG_TAG, "query " + uri);
        return resolver.query(ReDexContentUtil.modifyUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    @ProxyMethod // query (Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;Landroid/os/CancellationSignal;)Landroid/database/Cursor;
    public static android.database.Cursor query(android.content.ContentResolver resolver, android.net.Uri uri, java.lang.String[] projection, java.lang.String selection, java.lang.String[] selectionArgs, java.lang.String sortOrder, android.os.CancellationSignal cancellationSignal)
    {
        // The log text differs from the five-argument overload above, so the two query forms can
        // be told apart in the log. The CancellationSignal is forwarded unchanged.
        Log.i(LOG_TAG, "query16 " + uri);
        return resolver.query(ReDexContentUtil.modifyUri(uri), projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

        @ProxyMethod // registerContentObserver (Landroid/net/Uri;ZLandroid/database/ContentObserver;)V
        public static void registerContentObserver(android.content.ContentResolver resolver, android.net.Uri uri, boolean z, android.database.ContentObserver contentObserver) {
            // The in and out pair records the URI before and after rewriting. The observer is
            // registered under the rewritten one, so it only fires for notifications sent to that
            // rewritten URI.
            Log.i(LOG_TAG, "registerContentObserver in " + uri);
            android.net.Uri newUri = ReDexContentUtil.modifyUri(uri);
            if(DEBUG){
                Log.i(LOG_TAG, "registerContentObserver out " + newUri);
            }
            // The boolean z and the observer are forwarded unchanged; only the URI key differs
            // from the caller's call.
            resolver.registerContentObserver(newUri, z, contentObserver);
        }

    @ProxyMethod // removePeriodicSync (Landroid/accounts/Account;Ljava/lang/String;Landroid/os/Bundle;)V
    public static void removePeriodicSync(android.accounts.Account account, java.lang.String authority, android.os.Bundle extras)
    {
        Log.i(LOG_TAG, "removePeriodicSync " + authority);
        // The extras Bundle must equal the one used in addPeriodicSync for the same rewritten
        // account and authority for the platform to find the entry to remove.
        android.content.ContentResolver.removePeriodicSync(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority), extras);
    }

    @ProxyMethod // requestSync (Landroid/accounts/Account;Ljava/lang/String;Landroid/os/Bundle;)V
    public static void requestSync(android.accounts.Account account, java.lang.String authority, android.os.Bundle extras)
    {
        Log.i(LOG_TAG, "requestSync " + authority);
        // Both keys are rewritten before the platform sees them, so a sync requested here is keyed
        // the same way as those queried through isSyncActive and isSyncPending.
        android.content.ContentResolver.requestSync(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority), extras);
    }

    @ProxyMethod // setIsSyncable (Landroid/accounts/Account;Ljava/lang/String;I)V
    public static void setIsSyncable(android.accounts.Account account, java.lang.String authority, int syncable)
    {
        Log.i(LOG_TAG, "setIsSyncable " + authority);
        // The syncable value is forwarded unchanged to the rewritten account and authority pair
        // that getIsSyncable above reads back.
        android.content.ContentResolver.setIsSyncable(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority), syncable);
    }

    @ProxyMethod // setSyncAutomatically (Landroid/accounts/Account;Ljava/lang/String;Z)V
    public static void setSyncAutomatically(android.accounts.Account account, java.lang.String authority, boolean sync)
    {
        // Like getSyncAutomatically, this wrapper writes no log line before forwarding.
        android.content.ContentResolver.setSyncAutomatically(ReDexContentUtil.modifyAccount(account), ReDexContentUtil.modifyAuthority(authority), sync);
    }

    @ProxyMethod // startSync (Landroid/net/Uri;Landroid/os/Bundle;)V
    public static void startSync(android.content.ContentResolver resolver, android.net.Uri uri, android.os.Bundle extras)
    {
        Log.i(LOG_TAG, "startSync " + uri);
        // startSync is an instance method keyed by URI, so here the resolver is used, and only the
        // URI is rewritten; extras pass through.
        resolver.startSync(ReDexContentUtil.modifyUri(uri), extras);
    }

    @ProxyMethod // update (Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I
    public static int update(android.content.ContentResolver resolver, android.net.Uri uri, android.content.ContentValues values, java.lang.String where, java.lang.String[] selectionArgs)
    {
        Log.i(LOG_TAG, "update " + uri);
        // The values, where clause and selectionArgs are forwarded verbatim. The returned count is
        // the number of rows the provider behind the rewritten URI reports as updated.
        return resolver.update(ReDexContentUtil.modifyUri(uri), values, where, selectionArgs);
    }
}
