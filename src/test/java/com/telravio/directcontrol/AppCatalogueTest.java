/*
 * Exercises the app-catalogue side of the client against a ManagementServer, including the
 * apps-tab badge, the end of an enrollment, InstallApplication commands, rooted-status reports,
 * the download service, catalogue parsing with install status, and location fixes. enroll sets
 * queue and app through ServerQueue.enrolledDevice(true) and returns the device UDID, which the
 * server uses to key badges and reports. Tests that call StandInDevice.start directly leave queue
 * null. For that reason stopServer checks for null before stopping.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.telravio.directcontrol.activity.AppInstallActivity;
import com.telravio.directcontrol.activity.MainActivity;
import com.telravio.directcontrol.appstore.AppDownloadService;
import com.telravio.directcontrol.appstore.AppsHolder;
import com.telravio.directcontrol.appstore.AppsJsonParser;
import com.telravio.directcontrol.appstore.AppsManager;
import com.telravio.directcontrol.appstore.MobileApp;
import com.telravio.server.ManagementServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppCatalogueTest {
    private ServerQueue queue;
    private Application app;

    /** alice enrolled (SSO mode, MDM enabled); returns the device's UDID. */
    private String enroll() throws Exception {
        queue = ServerQueue.enrolledDevice(true);
        app = queue.app;
        return ADevice.getInstance(app).deviceUDID;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopServer() throws Exception {
        if (queue != null) {
            queue.stop();
        }
    }

    @Test
    public void theAppsTabShowsTheServersBadgeNumberAndAnEndedEnrollmentGoesBackToTheLogin() throws Exception {
        String udid = enroll();
        // The badge is stored under this device's UDID before MainActivity opens, so the first
        // fetch returns 3.
        queue.server.badges.put(udid, 3);
        MainActivity screen = (MainActivity) StandInDevice.open(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_CURRENT_TAB, MainActivity.TAB_MY_APPS));
        assertEquals(MainActivity.TAB_MY_APPS, screen.getTabHost().getCurrentTab());
        // Robolectric's TabHost keeps the tabs in its shadow, where the indicator views stay
        View indicator = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag("1")).getIndicatorAsView();
        // Child index 1 of the tab indicator is taken to be the badge TextView.
        TextView badge = (TextView) ((ViewGroup) indicator).getChildAt(1);
        // The count arrives asynchronously, so the test waits until the badge is visible before
        // reading its text.
        StandInDevice.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        // With STATUS cleared, the enrollment-update broadcast must move the foreground from
        // MainActivity to a Telravio instance.
        prefs().edit().putString("STATUS", "").commit();
        Intent update = new Intent();
        // The action is set through ReDexIntent.setAction rather than Intent.setAction.
        ReDexIntent.setAction(update, "com.telravio.directcontrol.ACTION_ENROLLMENT_UPDATE");
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandInDevice.foreground(screen) instanceof Telravio);
    }

    @Test
    public void anInstallApplicationCommandIsNotifiedAndARootedDeviceIsReported() throws Exception {
        String udid = enroll();
        // Server reports take the form "<udid> <cmdUid> <status>", checked below for app-1.
        queue.checkInWith("{\"operation\":\"InstallApplication\",\"cmdUid\":\"app-1\",\"AppInfo\":{\"Name\":\"Notes\","
                + "\"MobileAppPackageId\":\"com.example.notes\",\"MobileAppSource\":\"AppStore\"}}");
        Notification notification = null;
        // The loop keeps the last notify intent. If none were found, notification stays null and
        // the next line fails.
        for (Intent intent : StandInDevice.otherServices) { // the library hands notifications to the notification center
            if (intent.getAction().endsWith(NotificationManager.ACTION_NOTIFY)) {
                notification = intent.getParcelableExtra(NotificationManager.EXTRA_NOTIFICATION);
            }
        }
        // number is 1 for the single install command.
        assertEquals(1, notification.number);
        // -1 is only a default; a match proves the tapped notification opens the My Apps tab.
        assertEquals(MainActivity.TAB_MY_APPS, shadowOf(notification.contentIntent).getSavedIntent()
                .getIntExtra(MainActivity.EXTRA_CURRENT_TAB, -1));
        assertTrue(queue.server.reports.contains(udid + " app-1 Acknowledged"));
        // with the app store turned off the command is still acknowledged, so the server stops sending it
        prefs().edit().putBoolean("IS_APPSTORE_DISABLED", true).commit();
        // A second command with a bare AppInfo while the store is off must still produce an
        // Acknowledged report.
        queue.checkInWith("{\"operation\":\"InstallApplication\",\"cmdUid\":\"app-2\",\"AppInfo\":{\"Name\":\"Notes\"}}");
        assertTrue(queue.server.reports.contains(udid + " app-2 Acknowledged"));

        // A "test-keys" build tag makes updateRootedStatus report "UpdateJBStatus true" and store
        // ROOTED.
        ShadowBuild.setTags("test-keys");
        MdmRetrieveService.updateRootedStatus(app);
        assertTrue(queue.server.reports.contains(udid + " UpdateJBStatus true"));
        assertTrue(prefs().getBoolean("ROOTED", false));
    }

    @Test
    public void theDownloadReportsFinishWithTheFileOrAnErrorForAMissingFileOrAnEscapingName() throws Exception {
        app = StandInDevice.start(false, null);
        // The file is created in the server's stub directory, so the /download/ URL can serve it
        // under its temp name. It holds 3000 bytes.
        Path apk = Files.createTempFile(Paths.get("stubs/com/telravio/server"), "notes", ".apk");
        byte[] data = new byte[3000];
        Files.write(apk, data);
        ManagementServer server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        Map<Integer, Bundle> results = new HashMap<>();
        // With a null handler the result arrives on the sending thread. Results are keyed by code,
        // so a later result with the same code overwrites an earlier one.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle bundle) {
                results.put(code, bundle);
            }
        };
        try {
            String url = "http://localhost:" + server.port() + "/download/";
            // Three jobs: the real file with a plain package, a file the server lacks, and the
            // real file with package "../notes".
            for (String[] job : new String[][] {{apk.getFileName().toString(), "com.example.notes"}, {"missing.apk", "a"},
                    {apk.getFileName().toString(), "../notes"}}) {
                app.startService(new Intent(app, AppDownloadService.class).putExtra(AppDownloadService.EXTRA_URL, url + job[0])
                        .putExtra(AppDownloadService.EXTRA_PACKAGE, job[1]).putExtra(AppDownloadService.EXTRA_RECEIVER, receiver));
                // Each queued service start runs to completion before the next job is queued.
                StandInDevice.runServices();
            }
            // The last progress report kept is 100.
            assertEquals(100, results.get(AppDownloadService.UPDATE_PROGRESS).getInt(AppDownloadService.KEY_PROGRESS));
            // Only the first job can finish. The file at KEY_APK must match the 3000 bytes byte
            // for byte.
            assertArrayEquals(data, Files.readAllBytes(Paths.get(results.get(AppDownloadService.DOWNLOAD_FINISHED)
                    .getString(AppDownloadService.KEY_APK))));
            // The missing-file error comes first and is overwritten in the map. The error kept is
            // the third job's, and it names "../notes".
            assertTrue(results.get(AppDownloadService.DOWNLOAD_ERROR).getString(AppDownloadService.KEY_ERROR).contains("../notes"));
        } finally {
            server.stop();
            Files.delete(apk);
        }
    }

    @Test
    public void theCatalogueIsParsedItsAppsAreInstalledMissingOrOutdatedAndAStoreAppOpensTheStore() throws Exception {
        app = StandInDevice.start(false, null);
        // The LOGINURL host is the base that relative icon paths resolve against.
        prefs().edit().putString("LOGINURL", "https://mdm.example.com/webrole/").commit();
        // Shared fields for the filler rows. The JSON uses single quotes, which org.json accepts.
        String row = "{'_RowKey':'r','Name':'n','Description':'','Icon':'',";
        // Six entries: two Web, one iOS and three Android. The parser must keep one web app and
        // three mobile apps.
        AppsHolder holder = AppsJsonParser.parse(new JSONArray("[{'AppType':'Web','_RowKey':'w1','Name':'Mail','Description':'',"
                + "'Icon':'/icons/mail.png','Automatic':true,'Shortcut':false,'Url':'u','Username':'alice','PasswordIsSet':true},"
                + row + "'AppType':'Web','Automatic':false,'Shortcut':false,'Url':'u'}," + row + "'AppType':'Mobile','MobileAppType':'iOS'},"
                + row + "'AppType':'Mobile','MobileAppType':'Android','MobileAppPackageId':'com.example.notes','MobileAppSource':'AppStore'},"
                + row + "'AppType':'Mobile','MobileAppType':'Android','MobileAppPackageId':'com.example.tasks','MobileAppSource':'InHouse',"
                + "'Version':'5'}," + row + "'AppType':'Mobile','MobileAppType':'Android','MobileAppPackageId':'com.example.maps',"
                + "'MobileAppSource':'AppStore'}]"));
        assertEquals(1, holder.webApps.size());
        // The icon resolves against the host, dropping the /webrole/ path. The "/+" allows a
        // doubled slash between host and path.
        assertTrue(holder.webApps.get(0).icon.matches("https://mdm.example.com/+icons/mail.png"));
        assertEquals("alice", holder.webApps.get(0).username);
        assertEquals(3, holder.mobileApps.size());

        // notes is installed under its own name and tasks under the container-prefixed name, both
        // at versionCode 4. maps is not installed.
        for (String pkg : new String[] {"com.example.notes", "sec_container_1.com.example.tasks"}) { // tasks in the container
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = 4;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        AppsManager.getInstance(app).analyzeAppStatus(holder.mobileApps);
        // Index order follows the JSON. notes from the store is installed. tasks, in-house at
        // version 5 against installed 4, needs an update. maps is missing.
        assertEquals(MobileApp.STATUS_INSTALLED, holder.mobileApps.get(0).status);
        assertEquals(MobileApp.STATUS_UPDATE, holder.mobileApps.get(1).status);
        assertEquals(MobileApp.STATUS_NOT_INSTALLED, holder.mobileApps.get(2).status);

        android.app.Activity install = Robolectric.buildActivity(AppInstallActivity.class, new Intent()
                .putExtra(AppInstallActivity.EXTRA_PACKAGE_ID, "com.example.maps").putExtra(AppInstallActivity.EXTRA_APP_TYPE, 0)).create().get();
        assertEquals("market://details?id=com.example.maps", shadowOf(install).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLocationFixIsStored() throws Exception {
        app = StandInDevice.start(false, null);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // runServices starts LocationService so it is listening before the fix is simulated.
        AbstractWakefulIntentService.startWakefulService(app, new Intent(app, LocationService.class));
        StandInDevice.runServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setBearing(90f);
        shadowOf(locations).simulateLocation(fix);
        // The test takes LOCATION_ACCURACY appearing as the sign that the fix was stored. Latitude
        // 52.5 becomes "52.5" and bearing 90f becomes "90.0".
        StandInDevice.idleUntil(() -> prefs().contains("LOCATION_ACCURACY"));
        assertEquals("52.5", prefs().getString("LOCATION_LAT", ""));
        assertEquals("90.0", prefs().getString("LOCATION_HEADING", ""));
    }
}
