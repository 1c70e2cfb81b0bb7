/*
 * Calls the static ReDex proxy methods the way a rewritten app calls them: the real Android object
 * comes first and the app's own names after it, and the results are read through the plain Android
 * API to see the container's names. The tests cover global and local broadcasts, starting
 * activities, services and pending intents, accounts, shared preferences, content providers and
 * observers, identity values such as the device ID and ANDROID_ID, and intents built from URIs and
 * shortcuts. Receiver collects intents through the wedge's redexonReceive hook, and Notes is a
 * provider registered under a prefixed authority. The broadcast test runs the main looper after
 * each send, because delivery is posted there.
 */
package com.samsung.redex.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.samsung.redex.proxy.accounts.ReDexAccountManager;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexContentResolver;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.ReDexIntentFilter;
import com.samsung.redex.proxy.database.ReDexCursor;
import com.samsung.redex.proxy.lang.ReDexSystem;
import com.samsung.redex.proxy.net.ReDexURIJava;
import com.samsung.redex.proxy.net.ReDexUri;
import com.samsung.redex.proxy.os.ReDexBundle;
import com.samsung.redex.proxy.preference.ReDexPreferenceManager;
import com.samsung.redex.proxy.provider.ReDexSettings;
import com.samsung.redex.proxy.support.v4.content.ReDexLocalBroadcastManager;
import com.samsung.redex.proxy.telephony.ReDexTelephonyManager;
import com.telravio.directcontrol.StandInDevice;
import com.telravio.directcontrol.Telravio;
import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The Android proxies, called as an app rewritten for the container calls them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexProxiesTest {
    /**
     * The app's package name inside the container: the dotted prefix plus the app's own package.
     */
    private static final String PKG = "sec_container_1.com.telravio.sso.samsung";

    static class Receiver extends ReDexBroadcastReceiver {
        /**
         * Filled in arrival order; the tests check the first entry and the count.
         */
        final List<Intent> received = new ArrayList<>();

        @Override
        public void redexonReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /** A provider inside the container, under its prefixed authority: keeps the rows inserted. */
    public static class Notes extends ContentProvider {
        /**
         * Rows stay in memory for the provider's lifetime. query returns this same cursor whatever
         * the arguments, so a row inserted through the wedge is visible to the next query.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[] {"text"});

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.addRow(new Object[] {values.get("text")});
            // Returns the URI it was given rather than a row URI.
            return uri;
        }
    }

    @Test
    public void broadcastsSentThroughTheContextReachReceiversRegisteredThroughIt() throws Exception {
        Context app = StandInDevice.start(true, "user@example.com").getBaseContext();
        Receiver receiver = new Receiver();
        // Registering and sending both go through ReDexContext, so both sides see the same
        // rewritten action. The receiver gets the intent once the looper idles.
        ReDexContext.registerReceiver(app, receiver, new IntentFilter("com.example.PING"));
        ReDexContext.sendBroadcast(app, new Intent("com.example.PING").putExtra("n", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, receiver.received.get(0).getIntExtra("n", 0));
        // The delivered intent carries the extra as sent, and ReDexIntent.getAction gives back the
        // plain action.
        assertEquals("com.example.PING", ReDexIntent.getAction(receiver.received.get(0)));
        // a filter for a whole type family, such as image/*, keeps it
        Receiver images = new Receiver();
        IntentFilter typed = new IntentFilter("com.example.SHARE");
        typed.addDataType("image/*");
        ReDexContext.registerReceiver(app, images, typed);
        ReDexContext.sendBroadcast(app, new Intent("com.example.SHARE").setType("image/png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, images.received.size());

        // local broadcasts stay within the app under the names the app gave
        Receiver local = new Receiver();
        IntentFilter filter = new IntentFilter();
        // The filter holds the action in its rewritten form, yet ReDexIntentFilter.getAction at
        // index 0 returns the plain name.
        ReDexIntentFilter.addAction(filter, "com.example.LOCAL");
        assertEquals("com.example.LOCAL", ReDexIntentFilter.getAction(filter, 0));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        ReDexLocalBroadcastManager.registerReceiver(lbm, local, filter);
        // The intent's action was set with ReDexIntent.setAction, which stores it prefixed. Going
        // through ReDexLocalBroadcastManager, it still meets the filter once.
        ReDexLocalBroadcastManager.sendBroadcast(lbm, ReDexIntent.setAction(new Intent(), "com.example.LOCAL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, local.received.size());
        Receiver categorized = new Receiver();
        IntentFilter withCategory = new IntentFilter("com.example.LOCAL");
        withCategory.addCategory("com.example.NEWS");
        ReDexLocalBroadcastManager.registerReceiver(lbm, categorized, withCategory);
        // A plain action and category sent through the wedge reach a filter that declares the same
        // plain names.
        ReDexLocalBroadcastManager.sendBroadcast(lbm, new Intent("com.example.LOCAL").addCategory("com.example.NEWS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, categorized.received.size());

        // a master clear sent from inside the container removes the container instead
        ReDexContext.sendBroadcast(app, new Intent(Intent.ACTION_MASTER_CLEAR));
        assertFalse(StandInDevice.container.getMountStatus(1));
    }

    @Test
    public void activitiesServicesAndPendingIntentsAreAddressedInTheContainer() throws Exception {
        Application device = StandInDevice.start(true, "user@example.com");
        Context app = device.getBaseContext(); // the application's wedge would rename on its own
        // The started activity is addressed to the app's package inside the container.
        ReDexContext.startActivity(app, new Intent(app, Telravio.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(PKG, shadowOf(device).getNextStartedActivity().getComponent().getPackageName());
        ReDexContext.startService(app, new Intent(app, ReportingService.class));
        List<Intent> started = shadowOf(device).getAllStartedServices();
        assertEquals(PKG, started.get(started.size() - 1).getComponent().getPackageName());
        // A PendingIntent built through the wedge saves an intent that already names the container
        // package.
        Intent later = shadowOf(ReDexPendingIntent.getService(app, 1, new Intent(app, ReportingService.class), 0)).getSavedIntent();
        assertEquals(PKG, later.getComponent().getPackageName());
    }

    @Test
    public void accountsCarryTheContainerTypeAndOnlyTheContainersAreListed() throws Exception {
        AccountManager am = AccountManager.get(StandInDevice.start(true, "user@example.com"));
        am.addAccountExplicitly(new Account("bob", "com.example"), null, null); // outside the container
        Account alice = new Account("alice", "com.example");
        // Added through the wedge, so the account is stored under the prefixed type with its
        // password and token.
        ReDexAccountManager.addAccountExplicitly(am, alice, "secret", null);
        ReDexAccountManager.setAuthToken(am, alice, "mail", "token");
        Account[] inside = {new Account("alice", "sec_container_1.com.example")};
        // Both listings return only the container's account, not bob. getAccountsByType takes the
        // app's plain type.
        assertArrayEquals(inside, ReDexAccountManager.getAccounts(am));
        assertArrayEquals(inside, ReDexAccountManager.getAccountsByType(am, "com.example"));
        assertEquals("token", ReDexAccountManager.peekAuthToken(am, alice, "mail"));
        // Invalidating with the plain type clears the token stored for the container account, so
        // peek then returns null.
        ReDexAccountManager.invalidateAuthToken(am, "com.example", "token");
        assertNull(ReDexAccountManager.peekAuthToken(am, alice, "mail"));
    }

    @Test
    public void preferencesLiveInTheContainersFiles() throws Exception {
        Context app = StandInDevice.start(true, "user@example.com").getBaseContext();
        // The name "notes" maps to the file "sec_container_1.notes".
        ReDexContext.getSharedPreferences(app, "notes", 0).edit().putString("k", "v").commit();
        assertEquals("v", app.getSharedPreferences("sec_container_1.notes", 0).getString("k", null));
        // a file that holds the key of its own name is the app's from before: it stays in use
        app.getSharedPreferences("old", 0).edit().putBoolean("old", true).commit();
        assertTrue(ReDexContext.getSharedPreferences(app, "old", 0).contains("old"));
        // Defaults from R.xml.settings are written into the prefixed file; ENABLE_LOGGING is
        // expected to be true there.
        ReDexPreferenceManager.setDefaultValues(app, "defaults", 0, R.xml.settings, false);
        assertTrue(app.getSharedPreferences("sec_container_1.defaults", 0).getBoolean("ENABLE_LOGGING", false));
        // PreferenceManager's constructor is not public, so it is called by reflection.
        PreferenceManager screen = ReflectionHelpers.callConstructor(PreferenceManager.class, ClassParameter.from(Context.class, app));
        // The name set through the wedge is stored prefixed.
        ReDexPreferenceManager.setSharedPreferencesName(screen, "screen");
        assertEquals("sec_container_1.screen", screen.getSharedPreferencesName());
    }

    @Test
    public void contentGoesToTheContainersProvider() throws Exception {
        ContentResolver cr = StandInDevice.start(true, "user@example.com").getContentResolver();
        // The provider is registered only under the prefixed authority, yet the test addresses it
        // with the plain URI.
        Robolectric.setupContentProvider(Notes.class, "sec_container_1.com.example.notes");
        Uri notes = Uri.parse("content://com.example.notes/items");
        // ReDexUri.parse gives the container form that the observer and cursor are expected to
        // report.
        Uri inContainer = ReDexUri.parse("content://com.example.notes/items");
        List<Uri> changed = new ArrayList<>();
        // The observer is registered with the plain URI. The change notified through the wedge is
        // then reported with the container URI, exactly once.
        ReDexContentResolver.registerContentObserver(cr, notes, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        ContentValues values = new ContentValues();
        values.put("text", "hello");
        ReDexContentResolver.insert(cr, notes, values);
        ReDexContentResolver.notifyChange(cr, notes, null);
        assertEquals(List.of(inContainer), changed);
        // The query reaches Notes and returns the row inserted above.
        Cursor cursor = ReDexContentResolver.query(cr, notes, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("hello", cursor.getString(0));
        ReDexCursor.setNotificationUri(cursor, cr, notes);
        assertEquals(inContainer, cursor.getNotificationUri());
        // getHost strips the prefix back off the authority.
        assertEquals("com.example.notes", ReDexUri.getHost(inContainer));
    }

    @Test
    public void deviceIdentityIsMaskedInTheContainer() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        // Container 1's type is set to 2, which the knox_container_type property later reports as
        // "2".
        StandInDevice.container.setContainerType(1, 2);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("359000000000001");
        // The wedge reports a device ID different from the one set on the TelephonyManager; the
        // expected value differs in the last digit.
        assertEquals("359000000000002", ReDexTelephonyManager.getDeviceId(tm));
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2");
        Settings.Secure.putString(cr, "other", "x");
        // ANDROID_ID reads as null inside the container, while other secure settings pass through.
        assertNull(ReDexSettings.Secure.getString(cr, Settings.Secure.ANDROID_ID));
        assertEquals("x", ReDexSettings.Secure.getString(cr, "other"));
        // Returns the email address passed to StandInDevice.start.
        assertEquals("user@example.com", ReDexSystem.getProperty("samsung.knox.container.email"));
        assertEquals("2", ReDexSystem.getProperty("knox_container_type", "0"));
        // data paths point into the container package that the app runs under in the container
        ReflectionHelpers.setStaticField(ReDexApplication.class, "mContext", new ReDexApplication() {
            @Override
            public String getPackageName() {
                return PKG;
            }
        });
        try {
            // A file URI under the app's plain data directory is rewritten to point at the
            // container package's directory.
            assertEquals(URI.create("file:///data/data/" + PKG + "/files/a"),
                    ReDexURIJava.create("file:///data/data/com.telravio.sso.samsung/files/a"));
        } finally {
            ReflectionHelpers.setStaticField(ReDexApplication.class, "mContext", app);
        }
    }

    @Test
    public void intentsFromUrisShortcutsAndContactDirectoryExtrasAreTheContainers() throws Exception {
        StandInDevice.start(true, "user@example.com");
        // getIntent parses the URI and prefixes the content authority in the intent's data.
        assertEquals(Uri.parse("content://sec_container_1.com.example.notes/items/1"),
                ReDexIntent.getIntent("content://com.example.notes/items/1").getData());
        // The cast selects the Parcelable overload. The carried empty intent is rewritten and
        // comes back with the prefixed VIEW action.
        Intent shortcut = ReDexIntent.putExtra(new Intent(), Intent.EXTRA_SHORTCUT_INTENT, (android.os.Parcelable) new Intent());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("sec_container_1.android.intent.action.VIEW", target.getAction());
        Bundle extras = new Bundle();
        extras.putString("sec_container_1.android.content.ContactDirectory", "dir");
        // A lookup by the plain key finds the value stored under the prefixed key.
        assertEquals("dir", ReDexBundle.get(extras, "android.content.ContactDirectory"));
    }
}
