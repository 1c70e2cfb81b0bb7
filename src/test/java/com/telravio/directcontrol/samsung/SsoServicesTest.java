/*
 * Drives the Samsung SSO services in-process. SamsungAuthMgmtService, used through
 * IEnterpriseSecurityManager, sets the customer and the allowed apps and unenrolls;
 * SamsungAuthService, used through IEnterpriseSecurityProvider, hands out and parses security
 * tokens. bind creates a service and calls onBind directly, and callAs makes later binder calls
 * appear to come from a chosen package. A token call that shows a screen blocks until that screen
 * is done, so tokenCall runs it on its own thread while the test thread pumps the main looper
 * through startedScreen, drives the activity and then joins.
 */
package com.telravio.directcontrol.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telravio.auth.aidl.IEnterpriseSecurityManager;
import com.telravio.auth.aidl.IEnterpriseSecurityProvider;
import com.telravio.auth.aidl.ResultCode;
import com.telravio.auth.aidl.SecurityTokenDetailsResponse;
import com.telravio.auth.aidl.SecurityTokenResponse;
import com.telravio.auth.aidl.ServiceResponseBase;
import com.telravio.directcontrol.GlobalData;
import com.telravio.directcontrol.StandInDevice;
import com.telravio.directcontrol.Telravio;
import com.telravio.server.ManagementServer;
import com.telravio.sso.samsung.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SsoServicesTest {
    /**
     * The one uid that every callAs maps, whatever the package, so each callAs replaces the caller
     * the services see.
     */
    private static final int MAIL_UID = 10123;
    private ManagementServer server;

    @After
    public void stopServer() {
        // server is created only by enrolled, so it stays null in tests that never enroll.
        if (server != null) {
            server.stop();
        }
    }

    /** An SSO device enrolled by alice of the tenant with the server, provisioned for the app. */
    private IEnterpriseSecurityManager enrolled(Application app, String tenant, String pkg) throws Exception {
        // The login URL takes its port from server.port(), not from the 0 given here. users.csv is
        // resolved against the test run's working directory.
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        // Sets the customer, logs alice in and allows pkg, the three things the refusal test shows
        // a token call needs. It then makes pkg the caller of the calls that follow.
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        manager.setCustomerId(tenant);
        StandInDevice.logIn("http://localhost:" + server.port() + "/", "alice", "secret");
        manager.setAppAllowedState(new String[] {pkg}, true);
        callAs(app, pkg);
        return manager;
    }

    /** Calls getSecurityToken as the app does, from another thread; result[0] holds the answer. */
    private static Thread tokenCall(final IEnterpriseSecurityProvider provider, final String audience,
            final boolean create, final SecurityTokenResponse[] result) {
        // Runs off the test thread because the call may wait for a screen that advances only while
        // the test thread idles the main looper. A failure is rethrown inside this thread only,
        // leaving result[0] unset. The caller joins before reading result[0], which also makes the
        // write visible.
        Thread call = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = provider.getSecurityToken(audience, create);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        call.start();
        return call;
    }

    /** The screen the service opened for the user, waited for while the main thread runs. */
    private static Intent startedScreen(Application app) throws Exception {
        Intent screen = null;
        // Polls up to 3000 rounds of idling the main looper and sleeping 10 ms, about 30 seconds,
        // so work posted to the main thread gets run. Returns null if no screen was started by
        // then.
        for (int i = 0; (screen = shadowOf(app).getNextStartedActivity()) == null && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return screen;
    }

    /** Binds one of the app's services the way the Knox SSO framework does: by its class. */
    static IBinder bind(Application app, Class<? extends Service> cls) {
        // Each call creates a fresh service instance and returns its onBind result for an explicit
        // intent naming the class, with no ServiceConnection involved.
        Intent intent = new Intent().setClassName(app.getPackageName(), cls.getName());
        return Robolectric.buildService(cls, intent).create().get().onBind(intent);
    }

    /** A container app, calling the services from its own uid. */
    static void callAs(Application app, String pkg) {
        // Both settings stay in force for every later call in the test until callAs runs again.
        shadowOf(app.getPackageManager()).setPackagesForUid(MAIL_UID, pkg);
        ShadowBinder.setCallingUid(MAIL_UID);
    }

    @Test
    public void provisioningShowsTheCustomerOnTheSsoLoginScreen() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        // The logo is a 4 by 4 ARGB bitmap compressed to PNG and Base64-encoded with DEFAULT
        // flags; both setters answer 0.
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(0, manager.setCustomerId("acme-1"));
        assertEquals(0, manager.setCustomerInfo("Acme", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        assertEquals("acme-1", manager.getCustomerId());

        Activity screen = StandInDevice.open(Telravio.class, null);
        assertTrue(screen instanceof Telravio);
        // After provisioning, the login screen shows its block and the intro formatted with the
        // customer name. The logo is shown, and the logo text is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_login).getVisibility());
        assertEquals(app.getString(R.string.loginpage_intro, "Acme"),
                ((TextView) screen.findViewById(R.id.intro_login)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logo_login).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.logo_text).getVisibility());
    }

    @Test
    public void appCallsAreRefusedUntilProvisionedAllowedAndEnrolled() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        IEnterpriseSecurityProvider provider = IEnterpriseSecurityProvider.Stub.asInterface(bind(app, SamsungAuthService.class));
        callAs(app, "com.example.notes");
        // Refusals come in order: no customer id gives FAILURE_CUSTOMER_ID_NOT_SET, a caller not
        // yet allowed gives FAILURE_CALLER_NOT_ALLOWED, and an allowed but unenrolled caller gives
        // FAILURE_NOT_ENROLLED.
        assertEquals(ServiceResponseBase.FAILURE_CUSTOMER_ID_NOT_SET, provider.getSecurityToken("notes", false).getResponseCode());
        manager.setCustomerId("acme-1");
        assertEquals(ServiceResponseBase.FAILURE_CALLER_NOT_ALLOWED, provider.getSecurityToken("notes", false).getResponseCode());
        assertEquals(0, manager.setAppAllowedState(new String[] {"com.example.notes"}, true));
        assertTrue(manager.getAppAllowedState("com.example.notes"));
        assertEquals(ResultCode.FAILURE_NOT_ENROLLED, provider.getSecurityToken("notes", false).getResponseCode());
        // unenroll answers 2 with nothing enrolled, against 0 after a real enrollment in the last
        // test.
        assertEquals(2, manager.unenroll());
        assertEquals(0, manager.setAppAllowedState(new String[] {"com.example.notes"}, false));
        assertFalse(manager.getAppAllowedState("com.example.notes"));
        // Disallowed again, the answer is FAILURE_CALLER_NOT_ALLOWED, not FAILURE_NOT_ENROLLED, so
        // the allow list is checked before enrollment.
        assertEquals(ServiceResponseBase.FAILURE_CALLER_NOT_ALLOWED, provider.getSecurityToken("notes", false).getResponseCode());
    }

    @Test
    public void withCreateTheTokenCallWaitsForTheEnrollmentScreenUntilTheUserLeavesIt() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        IEnterpriseSecurityProvider provider = IEnterpriseSecurityProvider.Stub.asInterface(bind(app, SamsungAuthService.class));
        callAs(app, "com.example.notes");
        manager.setCustomerId("acme-1");
        manager.setAppAllowedState(new String[] {"com.example.notes"}, true);
        SecurityTokenResponse[] result = new SecurityTokenResponse[1];
        // With create true and no enrollment, the call opens the Telravio enrollment screen and
        // sets KEY_SAMSUNG_SAFE_SSO instead of returning.
        Thread call = tokenCall(provider, "notes", true, result);
        Intent enrollment = startedScreen(app);
        assertEquals(Telravio.class.getName(), enrollment.getComponent().getClassName());
        assertTrue(GlobalData.getBoolean(GlobalData.KEY_SAMSUNG_SAFE_SSO));
        ActivityController<Telravio> screen = Robolectric.buildActivity(Telravio.class, enrollment).setup();
        // The call is still running after the screen is set up, so it waits for the screen itself.
        // userLeaving ends the wait, and within the 5-second join the call returns
        // FAILURE_NOT_ENROLLED and clears the flag.
        assertTrue(call.isAlive());
        screen.userLeaving();
        call.join(5000);
        assertFalse(call.isAlive());
        assertEquals(ResultCode.FAILURE_NOT_ENROLLED, result[0].getResponseCode());
        assertFalse(GlobalData.getBoolean(GlobalData.KEY_SAMSUNG_SAFE_SSO));
    }

    @Test
    public void anAppGetsItsTokenAfterTheUserReAuthenticatesAndTheTokenParsesBack() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        enrolled(app, "acme", "com.example.mail"); // AuthLife 0: each token call asks again
        IEnterpriseSecurityProvider provider = IEnterpriseSecurityProvider.Stub.asInterface(bind(app, SamsungAuthService.class));
        SecurityTokenResponse[] result = new SecurityTokenResponse[1];
        Thread call = tokenCall(provider, "https://mail.example.com", false, result);
        // The first call is cancelled on the re-authentication screen, which is then paused and
        // stopped as a closing screen would be; only then is the call joined.
        ActivityController<UserReAuthActivity> screen = Robolectric.buildActivity(UserReAuthActivity.class, startedScreen(app)).setup();
        screen.get().findViewById(R.id.btn_cancel).performClick();
        screen.pause().stop();
        call.join(5000);
        assertEquals(ServiceResponseBase.FAILURE_NOT_AUTHENTICATED, result[0].getResponseCode());

        call = tokenCall(provider, "https://mail.example.com", false, result);
        Intent reAuth = startedScreen(app);
        assertEquals(UserReAuthActivity.class.getName(), reAuth.getComponent().getClassName());
        // Runs AsyncTasks inline on the thread that executes them, so work a click starts finishes
        // within that click and the following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(UserReAuthActivity.class, reAuth).setup();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ((EditText) screen.get().findViewById(R.id.password_login)).setText("wrong");
        screen.get().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.please_enter_correct_password), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the toast and leaves LAST_RE_AUTH_TIME unset, read with default
        // 0. The password enrolled used for alice stores a positive time and finishes the screen.
        assertEquals(0, prefs.getLong("LAST_RE_AUTH_TIME", 0));
        ((EditText) screen.get().findViewById(R.id.password_login)).setText("secret");
        screen.get().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLong("LAST_RE_AUTH_TIME", 0) > 0);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop();
        call.join(5000);
        assertEquals(ResultCode.SUCCESS, result[0].getResponseCode());

        SecurityTokenDetailsResponse details = provider.parseSecurityToken(result[0].getToken(), true);
        assertEquals(ResultCode.SUCCESS, details.getResponseCode());
        assertEquals("https://mail.example.com", details.getAudience());
        assertEquals("alice", details.getSubjectName());
        // The token is Base64 of text holding >alice<. Swapping that for >bob< and re-encoding
        // must give FAILURE_SECURITY_TOKEN_INVALID, so an edited token is refused rather than read
        // as bob's.
        String forged = Base64.encodeToString(new String(Base64.decode(result[0].getToken(), Base64.DEFAULT), "UTF-8")
                .replace(">alice<", ">bob<").getBytes("UTF-8"), Base64.DEFAULT);
        assertEquals(ServiceResponseBase.FAILURE_SECURITY_TOKEN_INVALID, provider.parseSecurityToken(forged, true).getResponseCode());
    }

    @Test
    public void unenrollingThroughTheServiceForgetsTheCustomerItsAppsAndTokens() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = enrolled(app, "umbrella", "com.example.calendar"); // alice is in acme too
        IEnterpriseSecurityProvider provider = IEnterpriseSecurityProvider.Stub.asInterface(bind(app, SamsungAuthService.class));
        // Called directly on the test thread, unlike in the acme test, because here the call
        // returns without opening a screen.
        String token = provider.getSecurityToken("https://calendar.example.com", false).getToken();
        // The issuer is the tenant given to setCustomerId, umbrella, not acme.
        assertEquals("umbrella", provider.parseSecurityToken(token, true).getIssuer());
        assertEquals(ResultCode.SUCCESS, provider.userLookup(new String[] {"bob"}).getResponseCode());

        assertEquals(0, manager.unenroll());
        assertEquals(null, manager.getCustomerId());
        assertFalse(manager.getAppAllowedState("com.example.calendar"));
        // Unenrolling leaves no value under prefs_prefix_token_ followed by the audience in the
        // default preferences.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(app).getString("prefs_prefix_token_https://calendar.example.com", null));
        // runServices lets queued background work run, after which the server's last report ends
        // with AnnounceUnenroll.
        StandInDevice.runServices();
        assertTrue(server.reports.get(server.reports.size() - 1).endsWith(" AnnounceUnenroll"));
    }
}
