/*
 * Wraps one shared SQLite connection in a lazily created singleton and turns rows into the app's
 * configuration objects: profile policies, Exchange accounts, VPN and Wi-Fi settings, the
 * registration record and SSO app permissions. Callers get the adapter from getDBInstance, and the
 * constructor opens the writable database once through DBHelper using the application instance.
 * Most methods are synchronized on the adapter, so reads and writes through them run one at a
 * time. Each query builds its result from a Cursor and closes it before returning. Profile rows
 * are grouped by a profiletype of 1 or 2, and 3 stands for all of them.
 */
package com.telravio.directcontrol.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.exchange.ExchangeAccount;
import com.telravio.directcontrol.samsung.AppPolicyManager;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.MyVPNConfiguration;
import com.telravio.directcontrol.wifi.WifiConfigObj;
import com.mdm.android.aidl.RegisterRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBAdapter {
    /**
     * These fields are static, so every DBAdapter shares one helper and one open database; both
     * stay null until an application instance exists.
     */
    private static DBHelper dbHelper = null;
    private static DBAdapter mDbAdapter = null;
    private static final String TAG = "DBAdapter";
    private static SQLiteDatabase db = null;

    /**
     * Opens the database only when it is not open yet and the application instance is available;
     * otherwise the static fields are left as they were.
     */
    private DBAdapter() {
        if (dbHelper == null || db == null) {
            TelravioApplication application = TelravioApplication.getAppInstance();
            if (application != null) {
                dbHelper = new DBHelper(application);
                db = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Builds the single adapter lazily under the class lock, so concurrent first calls still
     * create only one instance.
     */
    public static synchronized DBAdapter getDBInstance() {
        DBAdapter dBAdapter;
        synchronized (DBAdapter.class) {
            if (mDbAdapter == null) {
                mDbAdapter = new DBAdapter();
            }
            dBAdapter = mDbAdapter;
        }
        return dBAdapter;
    }

    public synchronized int clear(String Table) {
        int rowsDeleted;
        // A null where clause makes SQLite delete every row in the table.
        rowsDeleted = db.delete(Table, null, null);
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Table to be cleared ").append(Table).append(" rowsDeleted ").append(rowsDeleted);
        LogUtil.debug(TAG, logBuffer.toString());
        return rowsDeleted;
    }

    /**
     * Deletes the rows matching where, filling each ? from whereArgs, and logs how many were
     * removed.
     */
    public synchronized int delete(String table, String where, String[] whereArgs) {
        int rowsDeleted;
        rowsDeleted = db.delete(table, where, whereArgs);
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Table whose row to be deleted with where clause").append(table).append(" rowsDeleted ").append(rowsDeleted);
        LogUtil.debug(TAG, logBuffer.toString());
        return rowsDeleted;
    }

    /**
     * Returns the delete count, or -1 when profileType is not 1, 2 or 3. For 2 the delete runs
     * "profiletype=?" with "2", which leaves type 1 rows in place.
     */
    public synchronized long deleteProfilePoliciesInDB(int profileType) {
        long rowsDeleted;
        rowsDeleted = -1;
        switch (profileType) {
            case 1:
                String where_clause = "profiletype=?";
                String[] where_args = {String.valueOf(1)};
                rowsDeleted = delete("profile", where_clause, where_args);
                break;
            case 2:
                String where_clause2 = "profiletype=?";
                String[] where_args2 = {String.valueOf(2)};
                rowsDeleted = delete("profile", where_clause2, where_args2);
                break;
            case 3:
                // 3 means every profile, so the whole table is emptied instead of filtered.
                rowsDeleted = clear("profile");
                break;
            default:
                LogUtil.debug(TAG, "Policy type specified is invalid ::" + profileType);
                break;
        }
        return rowsDeleted;
    }

    /**
     * Runs a query with the caller's columns and filter and turns each row into an
     * ExchangeAccount; no match yields an empty list, never null.
     */
    public synchronized List<ExchangeAccount> getAccounts(String table, String[] column, String where, String[] whereArgs) {
        List<ExchangeAccount> accountList;
        Cursor accountCursor;
        ExchangeAccount account;
        LogUtil.debug(TAG, "getAccounts-Begin");
        LogUtil.debug(TAG, "table: " + table + "column: " + column + "where" + where + "whereArgs" + whereArgs);
        accountList = new ArrayList<>();
        accountCursor = db.query(table, column, where, whereArgs, null, null, null);
        if (accountCursor != null) {
            if (accountCursor.moveToFirst()) {
                do {
                    // ExchangeAccount is built from the cursor's current row, so it must be
                    // created before moveToNext advances the cursor.
                    account = new ExchangeAccount(accountCursor);
                    accountList.add(account);
                } while (accountCursor.moveToNext());
            }
            if (!accountCursor.isClosed()) {
                accountCursor.close();
            }
        }
        LogUtil.debug(TAG, "getAccounts-End");
        return accountList;
    }

    /**
     * Maps each policy key to its policy value for one profile type, or for all rows when the type
     * is 3.
     */
    public synchronized HashMap<Integer, String> getProfilePolicies(int queriedPolicyType) {
        HashMap<Integer, String> profilePolicies;
        Cursor profileCursor;
        LogUtil.debug(TAG, "Policies type queries" + queriedPolicyType);
        profilePolicies = new HashMap<>();
        if (queriedPolicyType == 3) {
            profileCursor = db.query(DBConstants.PROFILE_TABLE, null, null, null, null, null, null);
        } else {
            String where_clause = "profiletype=?";
            String where_args = String.valueOf(queriedPolicyType);
            profileCursor = db.query(DBConstants.PROFILE_TABLE, null, where_clause, new String[]{where_args}, null, null, null);
        }
        if (profileCursor != null) {
            if (profileCursor.moveToFirst()) {
                do {
                    int policyKey = profileCursor.getInt(profileCursor.getColumnIndex("policykey"));
                    String policyValue = profileCursor.getString(profileCursor.getColumnIndex("policyvalue"));
                    // If the same key appears in more than one row, the row read last overwrites
                    // the earlier value.
                    profilePolicies.put(Integer.valueOf(policyKey), policyValue);
                } while (profileCursor.moveToNext());
            }
            if (!profileCursor.isClosed()) {
                profileCursor.close();
            }
        }
        LogUtil.debug(TAG, "Policies count returned" + profilePolicies.size());
        return profilePolicies;
    }

    /**
     * Returns the first row of the registration table as a RegisterRequest, or null when the table
     * is empty.
     */
    public synchronized RegisterRequest getRegistration() {
        Cursor registerCursor;
        RegisterRequest registerRequest = null;
        registerCursor = db.query(DBConstants.TOUCHDOWN_REGISTRATION_TABLE, null, null, null, null, null, null);
        if (registerCursor != null) {
            if (registerCursor.moveToFirst()) {
                registerRequest = new RegisterRequest(registerCursor);
            }
            if (!registerCursor.isClosed()) {
                registerCursor.close();
            }
        }
        return registerRequest;
    }

    /**
     * Looks up one VPN by numeric id; returns null when no row matches, and only the first row
     * when several do.
     */
    public synchronized MyVPNConfiguration getVPN(int id) {
        MyVPNConfiguration vpnConfig;
        Cursor vpnCursor;
        vpnConfig = null;
        // id is an int, so concatenating it gives a clause such as id=7 with no argument array.
        vpnCursor = db.query(DBConstants.VPN_TABLE, null, "id=" + id, null, null, null, null);
        if (vpnCursor != null) {
            if (vpnCursor.moveToFirst()) {
                vpnConfig = new MyVPNConfiguration(vpnCursor);
            }
            if (!vpnCursor.isClosed()) {
                vpnCursor.close();
            }
        }
        return vpnConfig;
    }

    /**
     * Returns every VPN row sorted by the name column, or an empty list when there are none.
     */
    public synchronized List<MyVPNConfiguration> getVPNs() {
        List<MyVPNConfiguration> vpnList;
        Cursor vpnCursor;
        MyVPNConfiguration configuration;
        vpnList = new ArrayList<>();
        vpnCursor = db.query(DBConstants.VPN_TABLE, null, null, null, null, null, "name");
        if (vpnCursor != null) {
            if (vpnCursor.moveToFirst()) {
                do {
                    configuration = new MyVPNConfiguration(vpnCursor);
                    vpnList.add(configuration);
                } while (vpnCursor.moveToNext());
            }
            if (!vpnCursor.isClosed()) {
                vpnCursor.close();
            }
        }
        return vpnList;
    }

    /**
     * Works like getVPNs() but with the caller's projection and filter and no ordering; a null
     * column array selects all columns.
     */
    public synchronized List<MyVPNConfiguration> getVPNs(String[] column, String where, String[] whereArgs) {
        List<MyVPNConfiguration> vpnList;
        Cursor vpnCursor;
        MyVPNConfiguration vpnConfig;
        LogUtil.debug(TAG, "getAccounts-Begin");
        LogUtil.debug(TAG, "table: vpncolumn: " + column + "where" + where + "whereArgs" + whereArgs);
        vpnList = new ArrayList<>();
        vpnCursor = db.query(DBConstants.VPN_TABLE, column, where, whereArgs, null, null, null);
        if (vpnCursor != null) {
            if (vpnCursor.moveToFirst()) {
                do {
                    vpnConfig = new MyVPNConfiguration(vpnCursor);
                    vpnList.add(vpnConfig);
                } while (vpnCursor.moveToNext());
            }
            if (!vpnCursor.isClosed()) {
                vpnCursor.close();
            }
        }
        LogUtil.debug(TAG, "getAccounts-End");
        return vpnList;
    }

    /**
     * Returns every Wi-Fi row sorted by name, each turned into a WifiConfigObj, or an empty list
     * when the table has none.
     */
    public synchronized List<WifiConfigObj> getWIFIs() {
        List<WifiConfigObj> wifiList;
        Cursor wifiCursor;
        WifiConfigObj wifi;
        wifiList = new ArrayList<>();
        wifiCursor = db.query(DBConstants.WIFI_TABLE, null, null, null, null, null, "name");
        if (wifiCursor != null) {
            if (wifiCursor.moveToFirst()) {
                do {
                    wifi = new WifiConfigObj(wifiCursor);
                    wifiList.add(wifi);
                } while (wifiCursor.moveToNext());
            }
            if (!wifiCursor.isClosed()) {
                wifiCursor.close();
            }
        }
        return wifiList;
    }

    /**
     * Filtered Wi-Fi query with caller-chosen columns, returned in whatever order SQLite yields
     * the rows.
     */
    public synchronized List<WifiConfigObj> getWIFIs(String[] column, String where, String[] whereArgs) {
        List<WifiConfigObj> wifiList;
        Cursor wifiCursor;
        WifiConfigObj wifiConfigObj;
        LogUtil.debug(TAG, "getAccounts-Begin");
        LogUtil.debug(TAG, "table: wificolumn: " + column + "where" + where + "whereArgs" + whereArgs);
        wifiList = new ArrayList<>();
        wifiCursor = db.query(DBConstants.WIFI_TABLE, column, where, whereArgs, null, null, null);
        if (wifiCursor != null) {
            if (wifiCursor.moveToFirst()) {
                do {
                    wifiConfigObj = new WifiConfigObj(wifiCursor);
                    wifiList.add(wifiConfigObj);
                } while (wifiCursor.moveToNext());
            }
            if (!wifiCursor.isClosed()) {
                wifiCursor.close();
            }
        }
        LogUtil.debug(TAG, "getAccounts-End");
        return wifiList;
    }

    /**
     * Finds a Wi-Fi config by exact name, bound as an argument; returns null if it is absent and
     * the first row if the name repeats.
     */
    public synchronized WifiConfigObj getWifi(String wifiName) {
        WifiConfigObj wifiConfigObj;
        Cursor wifiCursor;
        wifiConfigObj = null;
        wifiCursor = db.query(DBConstants.WIFI_TABLE, null, "name=?", new String[]{wifiName}, null, null, null);
        if (wifiCursor != null) {
            if (wifiCursor.moveToFirst()) {
                wifiConfigObj = new WifiConfigObj(wifiCursor);
            }
            if (!wifiCursor.isClosed()) {
                wifiCursor.close();
            }
        }
        return wifiConfigObj;
    }

    /**
     * Plain insert; SQLiteDatabase returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insert(String table, ContentValues updateValues) {
        return db.insert(table, null, updateValues);
    }

    /**
     * Stamps profileType onto the caller's ContentValues, so that object still carries it
     * afterwards; policyKey is used only in the log line.
     */
    public synchronized void insertPolicyData(String table, ContentValues updateValues, int profileType, int policyKey) {
        updateValues.put("profiletype", Integer.valueOf(profileType));
        // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that clashes on a unique or primary key is
        // deleted and the new one is inserted.
        long rowId = db.insertWithOnConflict(table, null, updateValues, 5);
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Row inserted to ").append(table).append(" profile type ").append(profileType).append(" policy key ").append(policyKey).append(" row id ").append(rowId);
        LogUtil.debug(TAG, logBuffer.toString());
    }

    /**
     * Works like insert but with a caller-chosen conflict rule; any exception is logged and turned
     * into -1, the same value SQLite returns for a failed insert.
     */
    public long insertWithOnConflict(String table, ContentValues updateValues, int onConflict) {
        try {
            return db.insertWithOnConflict(table, null, updateValues, onConflict);
        } catch (Exception e) {
            LogUtil.warning(TAG, "Error on DB insert: " + e.getMessage());
            return -1L;
        }
    }

    /**
     * Returns true only when a row for packageName exists and its allowed column is 1; no row, or
     * any other value, gives false. When several rows match, the first one decides.
     */
    public boolean isSSOAppAllowed(String packageName) {
        Cursor cursor = null;
        try {
            cursor = db.query(DBConstants.TABLE_SSO_APPS, new String[]{DBConstants.TABLE_SSO_APPS_COL_ALLOWED}, String.format("%s=?", "package_name"), new String[]{packageName}, null, null, null);
            if (!cursor.moveToFirst()) {
                return false;
            }
            int allowed = cursor.getInt(0);
            return allowed == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a map from package name to policy for every row whose allowed flag is 1; an empty
     * table yields an empty map.
     */
    public Map<String, AppPolicyManager.AppPolicy> loadAllowedSSOApps() {
        Map<String, AppPolicyManager.AppPolicy> allowedApps = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.query(DBConstants.TABLE_SSO_APPS, new String[]{"package_name", DBConstants.TABLE_SSO_APPS_COL_REAUTH_MINUTES, DBConstants.TABLE_SSO_APPS_COL_LAST_UPDATED}, String.format("%s=?", DBConstants.TABLE_SSO_APPS_COL_ALLOWED), new String[]{"1"}, null, null, null);
            // moveToNext on a fresh cursor moves to the first row, so no moveToFirst is needed.
            // Indices 0 to 2 follow the projection order: package, minutes, last updated.
            while (cursor.moveToNext()) {
                AppPolicyManager.AppPolicy appPolicy = new AppPolicyManager.AppPolicy();
                appPolicy.setPackageName(cursor.getString(0));
                appPolicy.setAuthLifeMinutes(cursor.getInt(1));
                appPolicy.setLastUpdated(cursor.getLong(2));
                // A package listed twice keeps only the policy from the row read last.
                allowedApps.put(appPolicy.getPackageName(), appPolicy);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allowedApps;
    }

    /**
     * Returns the number of rows changed by the update, widened to long.
     */
    public synchronized long updateColumn(String table, ContentValues updateValues, String whereClause, String[] whereArgs) {
        return db.update(table, updateValues, whereClause, whereArgs);
    }

    /**
     * Updates every profile row with this policy key, whatever its profile type, and returns how
     * many rows changed.
     */
    public synchronized int updateProfilePoliciesInDB(int policyKey, ContentValues updateValues) {
        LogUtil.debug(TAG, "Policy update called on key value" + policyKey);
        String whereClause = "policykey=?";
        String whereArgs = String.valueOf(policyKey);
        int rowsAffected = db.update(DBConstants.PROFILE_TABLE, updateValues, whereClause, new String[]{whereArgs});
        LogUtil.debug(TAG, "Policy table update called and rows affected are :" + rowsAffected);
        return rowsAffected;
    }

    public synchronized long updateWithID(int id, String table, ContentValues updateValues) {
        // db.update returns a count of changed rows, not a row id, so 0 means no row had this id.
        long rowId = db.update(table, updateValues, "id=?", new String[]{String.valueOf(id)});
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Row inserted to ").append(table).append(" row id ").append(rowId);
        LogUtil.debug(TAG, logBuffer.toString());
        return rowId;
    }

    /**
     * Works like updateWithID but matches the name column; the result is the number of rows
     * updated.
     */
    public synchronized long updateWithName(String name, String table, ContentValues updateValues) {
        long rowId = db.update(table, updateValues, "name=?", new String[]{name});
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Row inserted to ").append(table).append(" row id ").append(rowId);
        LogUtil.debug(TAG, logBuffer.toString());
        return rowId;
    }
}
