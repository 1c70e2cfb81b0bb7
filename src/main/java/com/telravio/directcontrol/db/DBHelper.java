/*
 * Keeps the app's local SQLite database: on a fresh install onCreate builds six tables (vpn, wifi,
 * profile, exchangeaccount, registration, sso_apps), and on an existing file onUpgrade runs
 * cumulative steps until its schema matches what onCreate builds. The step to version 2 fills each
 * stored wifi row's protocoltype from the system's configured networks via reflection. The step to
 * version 4 copies policy values from the default shared preferences into the profile table. The
 * constructor stores its context in a static field that the wifi step reads, and
 * setSSOAppAllowedState opens and closes its own connection for each call.
 */
package com.telravio.directcontrol.db;

import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.wifi.WifiConfigObj;
import com.samsung.redex.proxy.content.ReDexContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database named "telravio". onCreate builds the full current schema for a fresh
 * install, and onUpgrade brings an older file to the same schema step by step.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "telravio";
	/**
	 * Each step constant gates one block in onUpgrade; a file already at a step's version skips
	 * that block.
	 */
	private static final int SECOND_VERSION = 2;
	private static final int THIRD_VERSION = 3;
	private static final int FOURTH_VERSION = 4;
	/**
	 * Equals FOURTH_VERSION, the highest step. Raising it makes SQLiteOpenHelper call onUpgrade on
	 * existing files, so a new block there and the same change in onCreate keep fresh and upgraded
	 * files identical.
	 */
	private static final int DB_VERSION = 4;
	private static final String TAG = "DBHelper";
	/**
	 * Static so the static updateEapProtocolType can reach the wifi service; it holds the context
	 * passed to the most recently built helper.
	 */
	private static Context mContext;
	/**
	 * Package-private, and the only place mContext is set, so an instance must exist before
	 * onUpgrade can run the wifi step.
	 */
	DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(TAG, "DBHelper onCreate Begin");

		// Create vpn table;
		String sqlStatement = "CREATE TABLE IF NOT EXISTS vpn (id INTEGER PRIMARY KEY, type TEXT NOT NULL, server TEXT NOT NULL, username TEXT NOT NULL, password TEXT, status TEXT NOT NULL, "
				+ "domains TEXT, encryption INTEGER, secret TEXT, presharedkey TEXT, usercert TEXT, cacert TEXT, "
				+ "displayName TEXT NOT NULL, name TEXT NOT NULL, identifier TEXT NOT NULL, version INTEGER, removalDisallowed INTEGER, vpntype INTEGER, vpnstatus INTEGER,"
                + "rootcertpath TEXT, rootcertname TEXT, clientcertpath TEXT, clientcertpassword TEXT)";
		// The vpn columns from vpntype onward are the ones the version 4 step adds, so both paths
		// end with the same columns.
		db.execSQL(sqlStatement);

		// Create wifi table;
		sqlStatement = "CREATE TABLE IF NOT EXISTS wifi (id INTEGER PRIMARY KEY, name TEXT NOT NULL, securitytype TEXT, displayName TEXT NOT NULL, username TEXT NOT NULL, hidden INTEGER, ttlsinnerauthentication TEXT, outeridentity TEXT, identifier TEXT NOT NULL, "
				+ "version INTEGER, removalDisallowed INTEGER, passwordconfigured INTEGER,protocoltype TEXT,erroroccuredinconfig INTEGER, eaptype INTEGER, "
                + "clientcertpath TEXT, rootcertpath TEXT, clientcertpassword TEXT)";
		// Includes every column the version 2 and version 4 steps add to wifi.
		db.execSQL(sqlStatement);

        // Create profile table
        sqlStatement = "CREATE TABLE IF NOT EXISTS profile (policykey INTEGER PRIMARY KEY NOT NULL, policyvalue TEXT NOT NULL, profiletype INTEGER NOT NULL)";
        db.execSQL(sqlStatement);

        // Create Exchange account table
        sqlStatement = "CREATE TABLE IF NOT EXISTS exchangeaccount (correlationid TEXT PRIMARY KEY NOT NULL, userid TEXT NOT NULL, "
                + "email TEXT NOT NULL, server TEXT NOT NULL, "
                + "domain TEXT NOT NULL, status INTEGER, payloaddisplayname TEXT NOT NULL, "
                + "preventappsheet BOOLEAN DEFAULT 'FALSE', preventmove BOOLEAN DEFAULT 'FALSE', "
                + "passwordconfigured INTEGER, ssl BOOLEAN DEFAULT 'FALSE', passedsync INTEGER, active BOOLEAN DEFAULT 'FALSE', accountid LONG, "
                + "clientcertpath TEXT, clientcertpassword TEXT, exchangetype INTEGER, wipe BOOLEAN DEFAULT 'FALSE')";
		// A BOOLEAN column has numeric affinity, but the quoted default 'FALSE' is not numeric, so
		// rows inserted without these columns hold the text FALSE, not 0.
		db.execSQL(sqlStatement);

        // Create registration table
        sqlStatement = "CREATE TABLE IF NOT EXISTS registration (agentpackname TEXT, agentservicename TEXT )";
        // No primary key or unique constraint, so nothing stops duplicate rows here.
        db.execSQL(sqlStatement);

        // Create sso_apps configuration table
        sqlStatement = "CREATE TABLE IF NOT EXISTS sso_apps (package_name TEXT PRIMARY KEY, "
                + "reauth_minutes INTEGER,last_updated INTEGER,allowed INTEGER)";
        // Keyed by package_name, so the replace in setSSOAppAllowedState keeps one row per
        // package.
        db.execSQL(sqlStatement);
		
		LogUtil.debug(TAG, "DBHelper onCreate end");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(TAG, "DBHelper onUpgrade -Begin");
		LogUtil.debug(TAG, "oldVersion: " + oldVersion);
		LogUtil.debug(TAG, "newVersion: " + newVersion);

		// The blocks below are cumulative: with oldVersion 1 all three run in order; with
		// oldVersion 3 only the version 4 block runs.
		if (newVersion > oldVersion) {
            // Added columns get the default given here; a NOT NULL column added by ALTER TABLE
            // needs a non-null default for rows that already exist.
            if (oldVersion < SECOND_VERSION) {
                //handle the case from the first version
                //change the structure of WIFI table to add some columns
                addColumn(db, "username", "TEXT", "wifi", "NOT NULL DEFAULT ''");
                addColumn(db, "hidden", "INTEGER", "wifi");
                addColumn(db, "ttlsinnerauthentication", "TEXT", "wifi");
                addColumn(db, "outeridentity", "TEXT", "wifi");
                addColumn(db, "passwordconfigured", "INTEGER", "wifi", "DEFAULT '1'");
                addColumn(db, "protocoltype", "TEXT", "wifi");
                addColumn(db, "erroroccuredinconfig", "INTEGER", "wifi");
                // Must follow the protocoltype column's creation, since it writes that column for
                // each stored wifi row.
                updateEapProtocolType(db);
            }

        // Creates exchangeaccount with fewer columns than onCreate; the version 4 block then adds
        // accountid, clientcertpath, clientcertpassword, exchangetype and wipe, so both paths end
        // alike.
        if (oldVersion < THIRD_VERSION) {
            //update table from version 2 to 3. Add exchange table.
            // Create Exchange account table
            String sqlStatement = "CREATE TABLE IF NOT EXISTS exchangeaccount (correlationid TEXT PRIMARY KEY NOT NULL, userid TEXT NOT NULL, "
                    + "email TEXT NOT NULL, server TEXT NOT NULL, "
                    + "domain TEXT NOT NULL, status INTEGER, payloaddisplayname TEXT NOT NULL, "
                    + "preventappsheet BOOLEAN DEFAULT 'FALSE', preventmove BOOLEAN DEFAULT 'FALSE', "
                    + "passwordconfigured INTEGER, ssl BOOLEAN DEFAULT 'FALSE', passedsync INTEGER, active BOOLEAN DEFAULT 'FALSE')";
            // IF NOT EXISTS keeps this from failing if the table is already present.
            db.execSQL(sqlStatement);

            // Create registration table
            sqlStatement = "CREATE TABLE IF NOT EXISTS registration (agentpackname TEXT, agentservicename TEXT )";
            db.execSQL(sqlStatement);
        }

        if (oldVersion < FOURTH_VERSION){
            //update table from verion 3 to 4;
            // Create profile table
            String sqlStatement = "CREATE TABLE IF NOT EXISTS profile (policykey INTEGER PRIMARY KEY NOT NULL, policyvalue TEXT NOT NULL, profiletype INTEGER NOT NULL)";
            db.execSQL(sqlStatement);
            // Must follow the profile table's creation, since the conversion inserts into it.
            convertPrefToDbValues(db);
            //add some columns to vpn table
            addColumn(db, "vpntype", "INTEGER", "vpn");
            addColumn(db, "vpnstatus", "INTEGER", "vpn");
            addColumn(db, "rootcertpath", "TEXT", "vpn");
            addColumn(db, "rootcertname", "TEXT", "vpn");
            addColumn(db, "clientcertpath", "TEXT", "vpn");
            addColumn(db, "clientcertpassword", "TEXT", "vpn");
            //add some columns to wifi table
            addColumn(db, "eaptype", "INTEGER", "wifi");
            addColumn(db, "clientcertpath", "TEXT", "wifi");
            addColumn(db, "rootcertpath", "TEXT", "wifi");
            addColumn(db, "clientcertpassword", "TEXT", "wifi");
            //add some columns to exchange table
            addColumn(db, "accountid", "LONG", "exchangeaccount");
            addColumn(db, "clientcertpath", "TEXT", "exchangeaccount");
            addColumn(db, "clientcertpassword", "TEXT", "exchangeaccount");
            addColumn(db, "exchangetype", "INTEGER", "exchangeaccount");
            // Matches the wipe default used in onCreate, so upgraded rows read the same as freshly
            // created ones.
            addColumn(db, "wipe", "BOOLEAN", "exchangeaccount", "DEFAULT 'FALSE'");
            // Create sso_apps configuration table
            sqlStatement = "CREATE TABLE IF NOT EXISTS sso_apps (package_name TEXT PRIMARY KEY, "
                    + "reauth_minutes INTEGER,last_updated INTEGER,allowed INTEGER)";
            db.execSQL(sqlStatement);
        }
        } else {
			// We don't handle the downgrade scenario
			LogUtil.warning(
					TAG,
					"We don't handle downgrade from "
							+ newVersion + " to "
							+ oldVersion);
		}

		LogUtil.debug(TAG, "DBHelper onUpgrade -End");
	}

    /**
     * Names are concatenated without quoting, so callers pass only fixed identifiers.
     */
    private void addColumn(SQLiteDatabase db, String column, String type, String table) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
        db.execSQL(sql);
        LogUtil.debug(TAG, "adding column to " + table + " column name:" + column);
    }

    /**
     * Same as the four-argument form, with option appended after the type, for example DEFAULT or
     * NOT NULL clauses.
     */
    private void addColumn(SQLiteDatabase db, String column, String type, String table, String option) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " " + option + ";";
        db.execSQL(sql);
        LogUtil.debug(TAG, "adding column to " + table + " column name:" + column);
    }

    // Moves the restriction policy stored in preferences into the profile table (profile type 2)
    private void convertPrefToDbValues(SQLiteDatabase db) {
        // Uses the application instance rather than mContext.
        Context context = TelravioApplication.getAppInstance();
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	ContentValues cv = new ContentValues();
        // Nothing from the restriction policy is copied unless RPS_DisplayName is true; the
        // password policy is still checked afterward.
        if (pref.getBoolean("RPS_DisplayName", false)) {
        	// Key 21 is written only when its own flag is also set, while keys 22 to 25 are
        	// written whenever the outer flag holds.
        	if (pref.getBoolean("RPS_ALLOWCAMERA", false)) {
                cv.put("policykey", 21);
                cv.put("policyvalue", String.valueOf(pref.getBoolean("RP_ALLOWCAMERA", false)));
                cv.put("profiletype", 2);
                // CONFLICT_REPLACE swaps out any row already holding this policykey, so a rerun
                // leaves one row per key.
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }

            cv.put("policykey", 22);
            cv.put("policyvalue", pref.getString("RP_DisplayName", ""));
            cv.put("profiletype", 2);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 23);
            cv.put("policyvalue", pref.getString("RP_Identifier", ""));
            cv.put("profiletype", 2);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 24);
            // Put as an int; the TEXT affinity of policyvalue stores it as text.
            cv.put("policyvalue", pref.getInt("RP_Version", 0));
            cv.put("profiletype", 2);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 25);
            cv.put("policyvalue", String.valueOf(pref.getBoolean("RP_RemovalDisallowed", false)));
            cv.put("profiletype", 2);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();
        }

        // Runs whether or not the restriction block above ran.
        convertPassWordPrefToTable(db, pref);
    }

    // Moves the password policy stored in preferences into the profile table (profile type 1)
    private void convertPassWordPrefToTable(SQLiteDatabase db, SharedPreferences pref) {
        ContentValues cv = new ContentValues();
        // As above: each optional key needs its own PPS_ flag, and keys 19, 110, 111 and 112 are
        // written whenever PPS_DisplayName is true.
        if (pref.getBoolean("PPS_DisplayName", false)) {
            if (pref.getBoolean("PPS_MAXFPFW", false)) {
                cv.put("policykey", 12);
                cv.put("policyvalue", String.valueOf(pref.getInt("PP_MAXFPFW", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            if (pref.getBoolean("PPS_MAXTTL", false)) {
                cv.put("policykey", 13);
                cv.put("policyvalue", String.valueOf(pref.getLong("PP_MAXTTL", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            if (pref.getBoolean("PPS_PMINLENGTH", false)) {
                cv.put("policykey", 11);
                cv.put("policyvalue", String.valueOf(pref.getInt("PP_PMINLENGTH", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            if (pref.getBoolean("PPS_PEXPT", false)) {
                cv.put("policykey", 16);
                cv.put("policyvalue", String.valueOf(pref.getLong("PP_PEXPT", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            if (pref.getBoolean("PPS_HISTORYLEN", false)) {
                cv.put("policykey", 17);
                cv.put("policyvalue", String.valueOf(pref.getInt("PP_HISTORYLEN", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            if (pref.getBoolean("PPS_MINSYM", false)) {
                cv.put("policykey", 15);
                cv.put("policyvalue", String.valueOf(pref.getInt("PP_MINSYM", 0)));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }
            // Never changes, so keys 14 and 18 are always stored as the text true.
            boolean isLocalQuality = true;
            // Only alphanumeric quality writes key 14 and only numeric quality writes key 18; any
            // other stored quality, including the default 0, writes neither.
            int quality = pref.getInt("PP_PQUALITY", 0);
            if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
                cv.put("policykey", 14);
                cv.put("policyvalue", String.valueOf(isLocalQuality));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            } else if (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
                cv.put("policykey", 18);
                cv.put("policyvalue", String.valueOf(isLocalQuality));
                cv.put("profiletype", 1);
                db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cv.clear();
            }

            cv.put("policykey", 19);
            cv.put("policyvalue", pref.getString("PP_DisplayName", ""));
            cv.put("profiletype", 1);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 110);
            cv.put("policyvalue", pref.getString("PP_Identifier", ""));
            cv.put("profiletype", 1);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 111);
            cv.put("policyvalue", pref.getInt("PP_Version", 0));
            cv.put("profiletype", 1);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();

            cv.put("policykey", 112);
            cv.put("policyvalue", String.valueOf(pref.getBoolean("PP_RemovalDisallowed", false)));
            cv.put("profiletype", 1);
            db.insertWithOnConflict("profile", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            cv.clear();
        }
    }

    /**
     * Returns the count of rows whose name matches, or -1 if the update throws; callers here
     * ignore the result.
     */
    private static long updateWithName(SQLiteDatabase db, String name, String tableName, ContentValues newValue) {
        long result = -1;
        try {
            result = db.update(tableName, newValue, "name=?", new String[]{name});
        } catch(Exception e) {
            LogUtil.warning(TAG, "Error on DB update: " + e.getMessage());
        }
        return result;
    }

    private static List<WifiConfigObj> getWIFIs(SQLiteDatabase db) {
        List<WifiConfigObj> wifiConfig = new ArrayList<WifiConfigObj>();
        // Null columns select every column, ordered by name.
        Cursor cursor = db.query("wifi", null, null, null, null, null, "name");

        // An empty table gives an empty list and no constructor calls.
        if (cursor.moveToFirst()) {
            do {
                wifiConfig.add(new WifiConfigObj(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return wifiConfig;
    }

    // Reads the EAP method of each stored wifi network from the system configuration via reflection
    private static void updateEapProtocolType(SQLiteDatabase db) {
        Class<?> eap;
        Method method;
        Field field;
        boolean old;
        String networkName;
        Object obj;
        List<WifiConfigObj> wifiObjs = getWIFIs(db);
        // The lookup goes through the context stored by the constructor.
        WifiManager wifiManager = (WifiManager) ReDexContext.getSystemService(mContext, Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // With no configured networks available, no row is changed.
        if (networks == null) {
            return;
        }
        for (WifiConfigObj wifiObj : wifiObjs) {
            obj = null;
            for (WifiConfiguration  config: networks) {
                networkName = wifiObj.getName();
                // Configured SSIDs carry surrounding double quotes, so a stored name Office
                // matches the SSID "Office" with quotes included.
                if (config.SSID.contentEquals("\"" + networkName + "\"")) {
                    try {
                        eap = null;
                        // Looks for the nested type EnterpriseField among the public nested
                        // classes of WifiConfiguration.
                        for (Class<?> inner : WifiConfiguration.class.getClasses()) {
                            if (inner.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
                                eap = inner;
                                break;
                            }
                        }
                        old = false;
                        // When the nested type is absent, old is true, no reflective call is made
                        // and obj stays null, so this row's protocoltype is left unchanged.
                        if (eap == null) {
                            old = true;
                        }
                        field = null;
                        // Finds the public field named eap; its value is passed to the value
                        // method found next.
                        for (Field candidate : WifiConfiguration.class.getFields()) {
                            if (candidate.getName().trim().equals("eap")) {
                                field = candidate;
                                break;
                            }
                        }
                        method = null;
                        if (eap != null) {
                            for (Method candidate : eap.getMethods()) {
                                if (candidate.getName().trim().equals("value")) {
                                    method = candidate;
                                    break;
                                }
                            }
                        }
                        // Reads eap from this configuration and calls value() on it, yielding the
                        // EAP method name when it returns a string.
                        if (!old) {
                            obj = method.invoke(field.get(config));
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    // Stops at the first configured network matching this name, even if a
                    // reflective call failed.
                    break;
                }
            }
            // Only a string result is written, keyed by the wifi row's name, so every stored row
            // with that name is updated.
            if (obj != null && obj instanceof String) {
                ContentValues cv = new ContentValues();
                cv.put("protocoltype", (String) obj);
                updateWithName(db, wifiObj.getName(), "wifi", cv);
            }
        }
    }

    /**
     * Returns the inserted row id, or -1 if the insert fails.
     */
    public long setSSOAppAllowedState(String pkgName, boolean allowed) {
        long ret;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("package_name", pkgName);
            // A boolean put into ContentValues is bound as 1 or 0.
            cv.put("allowed", allowed);
            // Replace deletes any existing row for this package and inserts a new one, so
            // reauth_minutes and last_updated of that row become null.
            ret = db.insertWithOnConflict(
                    "sso_apps",
                    null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // Closes the connection this call opened, even when the insert throws.
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }
}
