/*
 * Checks, under Robolectric, that getSystemService on a ReDexActivity returns the proxy services
 * and that each one keeps to container 1. Device policy calls are read back from
 * StandInDevice.container with id 1. Notifications come back as started-service intents whose text
 * is masked. A download becomes an insert into the download provider. Running services, web
 * search, media scans, ringtone titles and launcher badges all carry the "sec_container_1."
 * package prefix. setUp starts StandInDevice before building the activity, then clears the
 * activity's started services so each test reads only the intents it caused.
 */
package com.samsung.redex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ISearchManager;
import android.app.Notification;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;

import com.samsung.android.snote.control.core.voicememo.VoiceMemoService;
import com.samsung.redex.proxy.app.DownloadManager;
import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityManager;
import com.samsung.redex.proxy.app.ReDexNotification;
import com.samsung.redex.proxy.app.ReDexSearchManager;
import com.samsung.redex.proxy.app.admin.DevicePolicyManager;
import com.samsung.redex.proxy.media.ReDexIMediaScannerService;
import com.samsung.redex.proxy.media.ReDexMediaScannerConnection;
import com.samsung.redex.proxy.media.ReDexRingtone;
import com.samsung.redex.proxy.samsung.android.snote.control.core.voicememo.ReDexVoiceMemoService;
import com.samsung.redex.proxy.sec.android.touchwiz.app.ReDexBadgeNotification;
import com.sec.knox.container.ContainerServiceStandIn;
import com.telravio.directcontrol.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The system services a rewritten app gets from a ReDex context, on the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexSystemServicesTest {
    /** A screen of an app rewritten for the container. */
    public static class Screen extends ReDexActivity {
    }

    /**
     * The shared container object that the tests query with container id 1, from both the app side
     * and the container side.
     */
    private final ContainerServiceStandIn container = StandInDevice.container;
    /**
     * The package carries the "sec_container_1." prefix of container 1. The same component is the
     * policy admin here and the running service expected to survive the filter in
     * theOtherServicesKeepToTheContainer.
     */
    private final ComponentName admin = new ComponentName("sec_container_1.com.example", "com.example.Admin");
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity's getSystemService calls are answered
        // against the device state set up here.
        StandInDevice.start(true, "user@example.com");
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Without this, getNextStartedService in the notification test could first return an
        // intent started while the activity was being set up, not the notify intent.
        shadowOf(screen).clearStartedServices();
    }

    @Test
    public void policiesGoToTheContainerServiceAndTheContainersAnswerTheApp() {
        // The cast requires the proxy package's DevicePolicyManager, not the platform class.
        DevicePolicyManager dpm = (DevicePolicyManager) screen.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The policy is written through the app and read back through the container: 6 in, 6 out
        // for container 1.
        dpm.setPasswordMinimumLength(admin, 6);
        assertEquals(6, container.getPasswordMinimumLength(1, admin));
        // This is the reverse direction: the container changes the camera policy and the app's
        // getter must report false.
        container.setAllowCamera(1, admin, false);
        assertFalse(dpm.getAllowCamera(admin));
        // Before any admin is active, lockNow must throw SecurityException. After
        // StandInDevice.activateAdmin the same call passes and puts container 1 in STATUS_LOCKED.
        try {
            dpm.lockNow();
            fail("locked without an active admin");
        } catch (SecurityException expected) {
        }
        StandInDevice.activateAdmin();
        dpm.lockNow();
        assertEquals(ContainerServiceStandIn.STATUS_LOCKED, container.getStatus(1));
    }

    @Test
    public void notificationsAreRelayedToTheContainersNotificationCenterWithoutTheirText() {
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(screen);
        // The ReDexNotification.Builder helpers take the builder and return it, so the title call
        // can nest inside the text call. The title is "Hi" and the text is "secret".
        ReDexNotification.Builder.setContentText(ReDexNotification.Builder.setContentTitle(builder, "Hi"), "secret");
        // notify and then cancel with id 5 must produce two started services in that order, read
        // back as notify and cancel just below.
        nm.notify(5, builder.build());
        nm.cancel(5);
        Intent notify = shadowOf(screen).getNextStartedService(), cancel = shadowOf(screen).getNextStartedService();
        // The action gains the "sec_container_1." prefix, which addresses the container's
        // notification center.
        assertEquals("sec_container_1." + NotificationManager.ACTION_NOTIFY, notify.getAction());
        assertEquals(screen.getPackageName(), notify.getStringExtra(NotificationManager.EXTRA_PACKAGE_NAME));
        Notification relayed = notify.getParcelableExtra(NotificationManager.EXTRA_NOTIFICATION);
        // The relayed copy must not carry the real content: the title becomes "Secure
        // Notification: Hi" and "secret" is replaced by "Secure Content".
        assertEquals("Secure Notification: Hi", relayed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Secure Content", relayed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("sec_container_1." + NotificationManager.ACTION_CANCEL, cancel.getAction());
        // The default 0 would be returned if EXTRA_ID were missing, so a match on 5 proves the id
        // was passed along.
        assertEquals(5, cancel.getIntExtra(NotificationManager.EXTRA_ID, 0));

        // S Note's voice memo service shows its ongoing notification through the centre too
        VoiceMemoService memo = Robolectric.buildService(VoiceMemoService.class).create().get();
        // Sequence: start foreground with id 3, stop while keeping the notification, then stop and
        // remove it. The expected result is one notify, one cancel-all and then nothing.
        ReDexVoiceMemoService.startForeground(memo, 3, new Notification());
        ReDexVoiceMemoService.stopForeground(memo, false);
        ReDexVoiceMemoService.stopForeground(memo, true);
        notify = shadowOf(screen).getNextStartedService();
        relayed = notify.getParcelableExtra(NotificationManager.EXTRA_NOTIFICATION);
        // The input notification starts with no flags, so the ongoing and no-clear flags must have
        // been added on the way.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, relayed.flags);
        // Unlike the notify and cancel actions above, this action is compared without the
        // container prefix.
        assertEquals(NotificationManager.ACTION_CANCEL_ALL, shadowOf(screen).getNextStartedService().getAction());
        // A null here shows that stopForeground(memo, false) sent no intent of its own.
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void aDownloadIsEnqueuedWithTheDownloadProviderForTheApp() {
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new android.app.DownloadManager.Request(Uri.parse("http://example.com/a.pdf")));
        // Each test gets a fresh resolver shadow, so index 0 is the enqueue's insert.
        InsertStatement insert = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        assertEquals(Uri.parse("content://downloads/my_downloads"), insert.getUri());
        assertEquals(1, id); // the provider's first row
        assertEquals("http://example.com/a.pdf", insert.getContentValues().getAsString("uri"));
        // The package name is the app's own, with no container prefix.
        assertEquals(screen.getPackageName(), insert.getContentValues().getAsString("notificationpackage"));
    }

    @Test
    public void theOtherServicesKeepToTheContainer() throws Exception {
        // running services: only the container's
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        // in is prefixed for container 1 and out is not.
        ActivityManager.RunningServiceInfo in = new ActivityManager.RunningServiceInfo(), out = new ActivityManager.RunningServiceInfo();
        in.service = admin;
        out.service = new ComponentName("com.example", "com.example.Admin");
        // out is listed first, so the expected result of only in shows out was filtered out rather
        // than the list being cut short. The 10 passed below is the maximum count.
        shadowOf(am).setServices(Arrays.asList(out, in));
        assertEquals(Arrays.asList(in), ReDexActivityManager.getRunningServices(am, 10));

        // web search: the container's browser
        ComponentName web = new ComponentName("com.android.browser", "com.android.browser.Search");
        // A dynamic proxy acts as the search binder. It answers getWebSearchActivity with the
        // browser component and returns null for every other method.
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class, (ISearchManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ISearchManager.class}, (p, m, a) -> m.getName().equals("getWebSearchActivity") ? web : null));
        // Only the package gets the prefix; the class name stays as the binder returned it.
        assertEquals(new ComponentName("sec_container_1.com.android.browser", "com.android.browser.Search"),
                ReDexSearchManager.getWebSearchActivity((SearchManager) screen.getSystemService(Context.SEARCH_SERVICE)));

        // media scans: the container's scanner, by broadcast
        ReDexMediaScannerConnection.scanFile(screen, new String[] {"/sdcard/a.jpg"}, null, null);
        // The service argument is null, yet a broadcast is still expected. This route does not go
        // through the service object.
        ReDexIMediaScannerService.scanFile((android.media.IMediaScannerService) null, "/sdcard/b.jpg", null);
        List<Intent> scans = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The last two broadcasts, taken in call order: a from the connection, b from the service
        // helper.
        Intent a = scans.get(scans.size() - 2), b = scans.get(scans.size() - 1);
        assertEquals("sec_container_1." + Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, a.getAction());
        assertEquals(a.getAction(), b.getAction());
        assertEquals(Uri.parse("file:///sdcard/a.jpg"), a.getData());
        assertEquals(Uri.parse("file:///sdcard/b.jpg"), b.getData());

        // ringtones: from the container's media provider
        Ringtone ringtone = new Ringtone(screen, false);
        new ReDexRingtone(screen, false).setUri(ringtone, Uri.parse("content://media/external/audio/media/42"));
        // No cursor is set for the uri yet, so the title falls back to "42", the uri's last
        // segment.
        assertEquals("42", ReDexRingtone.getTitle(ringtone, screen));
        // The one-row cursor answers only column index 2, so "Bell" below shows getTitle read that
        // column.
        shadowOf(screen.getContentResolver()).setCursor(ringtone.getUri(), new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return column == 2 ? "Bell" : null; }
            @Override public void close() { }
        });
        assertEquals("Bell", ReDexRingtone.getTitle(ringtone, screen));

        // launcher badges: on the container's package
        ReDexBadgeNotification.Apps.setBadgeCount(screen.getContentResolver(), "com.example", "com.example.Main", 3);
        assertEquals("sec_container_1.com.example", shadowOf(screen.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("package"));
    }
}
