package com.samsung.redex.proxy.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContentUtil;

import java.util.ArrayList;

@ProxyClass("Landroid/accounts/AccountManager;")
public class ReDexAccountManager {
    private static final String LOG_TAG = "ReDexAccountManager";
    /**
     * Compile-time constant set to true, so every log guarded by it always runs; setting it to
     * false lets the compiler drop those blocks.
     */
    private static final boolean DEBUG = true;

    /**
     * The account type goes through modifyAccountType, but the token type goes through
     * modifyAuthority, a different mapping. The remaining arguments pass through untouched, and
     * the future is the framework's own, so the callback and handler behave exactly as with a
     * direct call.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> addAccount(AccountManager accountManager, String accountType,
                                                            String authTokenType, String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                                                            Handler handler) {
        if (DEBUG) {
            Log.i(LOG_TAG, "addAccount " + accountType);
        }

        if (DEBUG) {
            Log.i(LOG_TAG, "addAccount " + authTokenType);
        }
        // Both parameters are reassigned before the forward, so the framework only ever sees the
        // mapped values; the logs above show the values the caller supplied.
        accountType = ReDexContentUtil.modifyAccountType(accountType);
        authTokenType = ReDexContentUtil.modifyAuthority(authTokenType);

        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
    }

    /**
     * Account's name and type fields are final, so a new Account is built that keeps the name and
     * carries the mapped type. The framework's boolean result is returned as-is.
     */
    @ProxyMethod
    public static boolean addAccountExplicitly(AccountManager accountManager, Account account,
                                                 String password, Bundle extras) {
        // A null account fails here with a NullPointerException before any framework call is made.
        String accName = account.name;
        String accType = account.type;
        accType = ReDexContentUtil.modifyAccountType(accType);

        if (DEBUG) {
            Log.i(LOG_TAG, "addAccount " + accType);
        }
        Account newAcc = new Account(accName, accType);
        return accountManager.addAccountExplicitly(newAcc, password, extras);
    }

    /**
     * Same pattern as addAccountExplicitly, but the rebuilt account feeds the asynchronous
     * confirmCredentials, and the options, activity, callback and handler pass through unchanged.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> confirmCredentials(AccountManager accountManager, Account account,
                                                                    Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {

        if (DEBUG) {
            Log.i(LOG_TAG, "confirmCredentials old accountType " + account.type);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        if (DEBUG) {
            Log.i(LOG_TAG, "confirmCredentials new accountType " + acc.type);
        }

        return accountManager.confirmCredentials(acc, options, activity, callback, handler);
    }

    /**
     * Only the account type is mapped here, since this framework call takes no account object and
     * no token type.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> editProperties(AccountManager accountManager, String accountType,
                                                                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {

        if (DEBUG) {
            Log.i(LOG_TAG, "editProperties old accountType " + accountType);
        }
        accountType = ReDexContentUtil.modifyAccountType(accountType);

        if (DEBUG) {
            Log.i(LOG_TAG, "editProperties new accountType " + accountType);
        }
        return accountManager.editProperties(accountType, activity, callback, handler);
    }

    /**
     * Unlike the other methods, this one rewrites nothing: it keeps only the framework's accounts
     * whose type starts with "sec_container_". For example, types "com.a" and
     * "sec_container_1.com.a" yield a one-element array holding the second. If none match, a
     * zero-length array is returned rather than null.
     */
    @ProxyMethod
    public static Account[] getAccounts(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccounts();

        ArrayList<Account> accArrayList = new ArrayList<Account>();

        int len = accounts.length;
        // This log is not guarded by DEBUG, so it is written on every call.
        Log.i(LOG_TAG, "getAccounts()");

        for (int i = 0; i < len; i++) {
            // The test is a case-sensitive prefix match, so an account whose type is exactly
            // "sec_container_" also passes.
            if (accounts[i].type.startsWith("sec_container_")) {
                accArrayList.add(accounts[i]);
            }
        }
        // The array is sized to the match count, so toArray fills it in place and no trailing null
        // slots remain.
        Account[] accs = new Account[accArrayList.size()];
        accArrayList.toArray(accs);

        return accs;
    }

    /**
     * The type is mapped before the query, and the framework's array is returned without the
     * prefix filtering that getAccounts applies.
     */
    @ProxyMethod
    public static Account[] getAccountsByType(AccountManager accountManager, String type) {
        if (DEBUG) {
            Log.i(LOG_TAG, "getAccountsByType " + type);
        }
        type = ReDexContentUtil.modifyAccountType(type);

        Account[] accounts = accountManager.getAccountsByType(type);

        return accounts;
    }

    /**
     * This overload takes an Activity. Both the account type and the token type are mapped, and
     * the account is rebuilt with its original name before the framework call.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> getAuthToken(AccountManager accountManager, Account account,
                                                              String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                                                              Handler handler) {
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken1 old accountType " + account.type);
            Log.i(LOG_TAG, "getAuthToken1 old authTokenType " + authTokenType);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken1 new accountType " + acc.type);
            Log.i(LOG_TAG, "getAuthToken1 new authTokenType " + authTType);
        }

        return accountManager.getAuthToken(acc, authTType, options, activity, callback, handler);
    }

    /**
     * This overload takes notifyAuthFailure instead of an Activity. The mapping steps are the same
     * as in the Activity overload, and the boolean flag passes through unchanged.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> getAuthToken(AccountManager accountManager, Account account,
                                                              String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                                                              Handler handler) {
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken3 old accountType " + account.type);
            Log.i(LOG_TAG, "getAuthToken3 old authTokenType " + authTokenType);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken3 old accountType " + acc.type);
            Log.i(LOG_TAG, "getAuthToken3 old authTokenType " + authTType);
        }

        return accountManager.getAuthToken(acc, authTType, options, notifyAuthFailure, callback, handler);
    }

    /**
     * This overload has no options Bundle and forwards to the framework's deprecated variant with
     * the same arguments. The mapping is identical to the other two getAuthToken overloads.
     */
    @ProxyMethod
    @Deprecated
    public static AccountManagerFuture<Bundle> getAuthToken(AccountManager accountManager, Account account,
                                                              String authTokenType, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken2 old accountType " + account.type);
            Log.i(LOG_TAG, "getAuthToken2 old authTokenType " + authTokenType);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        if (DEBUG) {
            Log.i(LOG_TAG, "getAuthToken2 new accountType " + acc.type);
            Log.i(LOG_TAG, "getAuthToken2 new authTokenType " + authTType);
        }

        return accountManager.getAuthToken(acc, authTType, notifyAuthFailure, callback, handler);
    }

    /**
     * The account type passes through ReDexContentUtil before the framework call; the token is
     * passed as the framework handed it out, so the stored token is the one invalidated.
     */
    @ProxyMethod
    public static void invalidateAuthToken(AccountManager accountManager, String accountType, String authToken) {

        if (DEBUG) {
            Log.i(LOG_TAG, "invalidateAuthToken old accountType " + accountType);
        }

        accountType = ReDexContentUtil.modifyAccountType(accountType);
        if (DEBUG) {
            Log.i(LOG_TAG, "invalidateAuthToken old accountType " + accountType);
        }

        accountManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * This call is synchronous: it returns the framework's cached token string, or null, for the
     * mapped account and the mapped token type.
     */
    @ProxyMethod
    public static String peekAuthToken(AccountManager accountManager, Account account, String authTokenType) {
        if (DEBUG) {
            Log.i(LOG_TAG, "peekAuthToken old accountType " + account.type);
            Log.i(LOG_TAG, "peekAuthToken old authTokenType " + authTokenType);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        if (DEBUG) {
            Log.i(LOG_TAG, "peekAuthToken old accountType " + acc.type);
            Log.i(LOG_TAG, "peekAuthToken old authTokenType " + authTType);
        }

        return accountManager.peekAuthToken(acc, authTType);
    }

    /**
     * The token string is stored exactly as given; only the account type and the token type are
     * mapped. As a result, the token lands under the same keys that the getAuthToken and
     * peekAuthToken wrappers later query.
     */
    @ProxyMethod
    public static void setAuthToken(AccountManager accountManager, Account account, String authTokenType,
                                      String authToken) {

        if (DEBUG) {
            Log.i(LOG_TAG, "setAuthToken account.Type = " + account.type);
        }

        String accType = ReDexContentUtil.modifyAccountType(account.type);
        Account acc = new Account(account.name, accType);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        accountManager.setAuthToken(acc, authTType, authToken);

        if (DEBUG) {
            Log.i(LOG_TAG, "setAuthToken New account = " + account);
        }
    }

    /**
     * The password passes through unchanged and is set on the rebuilt account, which has the same
     * name and the mapped type.
     */
    @ProxyMethod
    public static void setPassword(AccountManager accountManager, Account account, String password) {

        if (DEBUG) {
            Log.i(LOG_TAG, "setPassword account.Type = " + account.type);
        }

        String accType = ReDexContentUtil.modifyAccountType(account.type);
        Account acc = new Account(account.name, accType);
        if (DEBUG) {
            Log.i(LOG_TAG, "setPassword New account = " + account);
        }

        accountManager.setPassword(acc, password);
    }

    /**
     * The key and the value pass through unchanged, so the user data is attached to the account
     * with the mapped type, not to the caller's original type.
     */
    @ProxyMethod
    public static void setUserData(AccountManager accountManager, Account account, String key, String value) {

        if (DEBUG) {
            Log.i(LOG_TAG, "setUserData account.Type = " + account.type);
        }

        String accType = ReDexContentUtil.modifyAccountType(account.type);
        Account acc = new Account(account.name, accType);
        if (DEBUG) {
            Log.i(LOG_TAG, "setUserData New account = " + acc);
        }

        accountManager.setUserData(acc, key, value);
    }

    /**
     * This method maps the account type and the token type the same way getAuthToken does. The
     * options, activity, callback and handler are forwarded unchanged.
     */
    @ProxyMethod
    public static AccountManagerFuture<Bundle> updateCredentials(AccountManager accountManager, Account account,
                                                                   String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> mCallback,
                                                                   Handler handler) {

        if (DEBUG) {
            Log.i(LOG_TAG, "updateCredentials old accountType " + account.type);
            Log.i(LOG_TAG, "updateCredentials old authTokenType " + authTokenType);
        }

        String type = ReDexContentUtil.modifyAccountType(account.type);

        Account acc = new Account(account.name, type);

        String authTType = ReDexContentUtil.modifyAuthority(authTokenType);
        if (DEBUG) {
            Log.i(LOG_TAG, "updateCredentials new accountType " + type);
            Log.i(LOG_TAG, "updateCredentials new authTokenType " + authTType);
        }

        return accountManager.updateCredentials(acc, authTType, options, activity, mCallback, handler);
    }
}
