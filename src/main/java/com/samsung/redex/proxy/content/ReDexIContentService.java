/*
 * Replacements for two IContentService calls that translate sync authorities between their
 * container and plain forms around a call to the real service mySuper. getIsSyncable adds the
 * container prefix to the authority before the call when the account type is a container one.
 * getSyncAdapterTypes takes the real adapter list, renames each authority, drops key adapters and
 * returns one entry per authority and account type pair.
 */
package com.samsung.redex.proxy.content;

import android.accounts.Account;
import android.content.IContentService;
import android.content.SyncAdapterType;
import android.os.RemoteException;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ProxyClass("Landroid/content/IContentService;")
public class ReDexIContentService {
    private static final boolean DEBUG = true;
    /**
     * Debugging tag.
     */
    private static final String TAG = "ReDexIContentService";

    /**
     * Every authority outside the container collapses to this value, so non-container adapters
     * collapse to one entry per account type.
     */
    private static final String DUMMY_AUTHORITY = "dummy_authority_for_non_contaiherized_apps";
    private static final String SEC_CONTAINER_PREFIX = "sec_container_1.";

    /**
     * If the account type belongs to the container, adds the container
     * prefix to the authority before delegating to the given service.
     * <br>
     * @param mySuper
     * @param account
     * @param old_auth
     * @return
     */
    @ProxyMethod
    public static int getIsSyncable(IContentService mySuper, Account account, String old_auth) throws RemoteException {
        // The account name and type are copied into a new Account for the call. Only the authority
        // can change.
        String old_accountName = account.name;
        String old_accountType = account.type;
        if(DEBUG) Log.i(TAG, "getIsSyncable(): accountName=" + old_accountName
                + " old provider=" + old_auth);
        String new_auth = old_auth;
        // Worked example: account type sec_container_1.com.foo with authority com.android.contacts
        // gives sec_container_1.com.android.contacts. An already-prefixed authority, or a type
        // without the prefix, is left unchanged.
        if(old_accountType.startsWith(SEC_CONTAINER_PREFIX)) {
            if(!old_auth.startsWith(SEC_CONTAINER_PREFIX)) {
                new_auth = SEC_CONTAINER_PREFIX + old_auth;
            }
        }
        if(DEBUG) Log.i(TAG, "getIsSyncable(): new provider=" + new_auth);
        return mySuper.getIsSyncable(new Account(old_accountName, old_accountType), new_auth);
    }

    /**
     * Strips the container prefix from the container contacts authority and maps
     * authorities outside the container to a dummy authority. Key adapters are
     * dropped and duplicates of the same authority and account type are filtered.
     * <br>
     * @return Modified SyncAdapterTypes
     */
    @ProxyMethod
    public static SyncAdapterType[] getSyncAdapterTypes(IContentService mySuper) throws RemoteException {
        if(DEBUG) Log.i(TAG, "getSyncAdapterTypes() called;");
        SyncAdapterType[] children = mySuper.getSyncAdapterTypes();
        int len = children.length;
        Map<String,SyncAdapterType> uniqueMap = new HashMap<String,SyncAdapterType>();
        for(int i = 0; i < len;i++) {
            SyncAdapterType entry = children[i];
            String auth = entry.authority;
            String accounttype = entry.accountType;
            if(auth.startsWith(SEC_CONTAINER_PREFIX)) {
                if(DEBUG) Log.i(TAG, "old authority = " + auth + "  accountType=" + accounttype);
                // Only the container contacts authority loses its prefix, and other prefixed
                // authorities keep it. Example: sec_container_1.com.android.contacts becomes
                // com.android.contacts.
                if(auth.equals(SEC_CONTAINER_PREFIX + "com.android.contacts")) {
                    auth = auth.replaceFirst(SEC_CONTAINER_PREFIX, "");
                }
                if(DEBUG) Log.i(TAG, "new authority = " + auth);
            } else {
                // Any authority without the prefix, whatever its value, is replaced by
                // DUMMY_AUTHORITY.
                auth = DUMMY_AUTHORITY;
            }

            // The key joins authority and account type directly. A later entry with the same key
            // replaces the earlier one in the map.
            String keyvalue = auth + accounttype;

            // Key adapters are skipped. The rest are rebuilt with the changed authority, keeping
            // their original flags and settings activity.
            if(!entry.isKey) {
                boolean isUserVisible = entry.isUserVisible();
                boolean supportsUploading = entry.supportsUploading();
                boolean isAlwaysSyncable = entry.isAlwaysSyncable();
                boolean allowParallelSyncs = entry.allowParallelSyncs();
                String settingsActivity = entry.getSettingsActivity();

                SyncAdapterType newEntry = new SyncAdapterType(auth,accounttype,isUserVisible,
                                                                   supportsUploading, isAlwaysSyncable,
                                                                   allowParallelSyncs, settingsActivity, entry.getPackageName());

                uniqueMap.put(keyvalue, newEntry);
            }
        }

        // The output order follows HashMap key iteration, not the order from the real service.
        SyncAdapterType[] myentries = new SyncAdapterType[uniqueMap.size()];
        Iterator<String> iterator = uniqueMap.keySet().iterator();
        int j = 0;
        while(iterator.hasNext()) {
            myentries[j] = uniqueMap.get(iterator.next());
            ++j;
        }
        return myentries;
    }
}
