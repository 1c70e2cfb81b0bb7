/*
 * Drives the ReDex wedge classes against the container service that StandInDevice exposes, with
 * one Robolectric test per behavior: the lock timer and what restarts or holds it, what an
 * unmounted container does to activities and services, how APK install and uninstall requests are
 * routed, the secure flags on windows and surfaces, and the password dialog. Each test first calls
 * StandInDevice.start and then moves the main looper's clock with idle so that container timers
 * and posted toasts fire. Screen and Worker are small subclasses of the wedge's activity and
 * service that record what the tests check. endsProcess lets a test see a System.exit attempt
 * without the JVM ending.
 */
package com.samsung.redex.proxy;

import static com.sec.knox.container.ContainerServiceStandIn.STATUS_LOCKED;
import static com.sec.knox.container.ContainerServiceStandIn.STATUS_RUNNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.redex.proxy.app.KeyguardManager;
import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.app.ReDexDialogSupport;
import com.samsung.redex.proxy.app.ReDexDialogWrapper;
import com.samsung.redex.proxy.app.ReDexService;
import com.samsung.redex.proxy.os.ReDexPowerManager;
import com.samsung.redex.proxy.view.ReDexSurfaceView;
import com.sec.knox.container.ContainerServiceStandIn;
import com.telravio.directcontrol.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ReDex library's container lifecycle and its password dialog. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexLifecycleTest {
    /**
     * Every test addresses container 1 through this shared object, and reads or changes its lock
     * timer, mount state and status there.
     */
    private static final ContainerServiceStandIn container = StandInDevice.container;

    /**
     * Records the request code that reaches onActivityResult, so the APK test can check that its
     * request code 7 came back after the install dialog closed.
     */
    public static class Screen extends ReDexActivity {
        int requestCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Implements the wedge's redexonBind and redexonCreate hooks instead of the framework methods;
     * created shows whether the wedge let creation reach the app's code.
     */
    public static class Worker extends ReDexService {
        boolean created;

        @Override
        public IBinder redexonBind(Intent intent) {
            return null;
        }

        @Override
        public void redexonCreate() {
            created = true;
        }
    }

    /**
     * Advances the main looper's clock by millis and runs everything that falls due, so container
     * timers expire and posted toasts are shown.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Static so that the anonymous SecurityManager can set it from checkExit; it is reset at the
     * start of each endsProcess call.
     */
    private static boolean exited;

    /** Runs what may end the process (System.exit); returns whether it tried to. */
    private static boolean endsProcess(Runnable run) {
        exited = false;
        // The manager permits every permission so the code under test runs normally, and only
        // turns an exit attempt into a SecurityException after noting it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException();
            }
        });
        try {
            run.run();
        } catch (RuntimeException e) {
            if (!exited) {
                throw e;
            }
        } finally {
            // Removing the manager in finally keeps later tests from having their exits blocked or
            // recorded.
            System.setSecurityManager(null);
        }
        return exited;
    }

    @Test
    public void userInteractionRestartsTheContainerTimerAndALockedContainerAsksForThePassword() throws Exception {
        StandInDevice.start(true, "user@example.com");
        // Container 1 locks after 1000 ms without user interaction.
        container.setMaximumTimeToLock(1, null, 1000L);
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        screen.pause().resume(); // the timer runs from when the app left the front
        idle(800);
        // Worked timing: the touch at 800 ms restarts the 1000 ms timer. At 1600 ms, which is 800
        // ms after the touch, the container still runs. Another 300 ms makes 1100 ms since the
        // touch, past the limit, so the keyguard reports locked.
        screen.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(800);
        assertEquals(STATUS_RUNNING, container.getStatus(1));
        idle(300);
        // The KeyguardManager wedge answers here with a null argument.
        assertTrue(KeyguardManager.isKeyguardLocked(null));
        // Bringing the activity back to the front while the container is locked starts the
        // security popup activity, which the shadow returns as the next started activity.
        screen.pause().resume();
        Intent popup = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.sec.knox.containeragent.show_security_popup", popup.getAction());
    }

    @Test
    public void anUnmountedContainerEndsActivitiesAndServicesWithItsMessage() throws Exception {
        StandInDevice.start(true, "user@example.com");
        // While the container is mounted, service creation reaches redexonCreate as normal.
        assertTrue(Robolectric.buildService(Worker.class).create().get().created);
        container.setMountStatus(1, false);
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class);
        // Creating an activity in an unmounted container attempts to end the process and also
        // leaves the activity finishing.
        assertTrue(endsProcess(screen::create));
        assertTrue(screen.get().isFinishing());
        // The toast is posted to the main looper, and idle(0) runs it without advancing the clock.
        idle(0);
        assertEquals(Constants.CONTAINER_NOT_ACTIVE_MESSAGE, ShadowToast.getTextOfLatestToast());
        // Services get the same treatment: creating one in the unmounted container attempts an
        // exit.
        assertTrue(endsProcess(() -> Robolectric.buildService(Worker.class).create()));
    }

    @Test
    public void aScreenWakeLockHoldsTheContainerTimerAndAPartialOneDoesNot() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        container.setMaximumTimeToLock(1, null, 1000L);
        // Starts container 1's timer, using a fresh Binder as its token.
        container.startTimer(1, new Binder());
        // This wrapper goes into ReDexApplication's static mContext so the wake-lock wedge sees a
        // prefixed camera package name. The finally block restores the application so other tests
        // are not affected.
        Context camera = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "sec_container_1.com.sec.android.app.camera";
            }
        };
        ReflectionHelpers.setStaticField(ReDexApplication.class, "mContext", camera); // the camera app, rewritten
        try {
            PowerManager pm = app.getSystemService(PowerManager.class);
            PowerManager.WakeLock screenOn = ReDexPowerManager.newWakeLock(pm, PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "s");
            PowerManager.WakeLock cpu = ReDexPowerManager.newWakeLock(pm, PowerManager.PARTIAL_WAKE_LOCK, "c");
            // Holding the screen-bright lock, 1500 ms passes the 1000 ms limit and the container
            // still runs. After release, 1500 ms under only the partial lock lets it lock.
            ReDexPowerManager.WakeLock.acquire(screenOn);
            idle(1500);
            assertEquals(STATUS_RUNNING, container.getStatus(1));
            ReDexPowerManager.WakeLock.release(screenOn);
            ReDexPowerManager.WakeLock.acquire(cpu);
            idle(1500);
            assertEquals(STATUS_LOCKED, container.getStatus(1));
        } finally {
            ReflectionHelpers.setStaticField(ReDexApplication.class, "mContext", app);
        }
    }

    @Test
    public void anApkOpenedInAnActivityIsInstalledThroughTheContainerService() throws Exception {
        StandInDevice.start(true, "user@example.com");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // An ACTION_VIEW of an APK with the package-archive type starts no activity. Instead an
        // installing dialog shows, it closes once the looper runs, and the request code 7 is
        // delivered to onActivityResult.
        screen.startActivityForResult(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("file:///sdcard/a.apk"), "application/vnd.android.package-archive"), 7);
        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog installing = ShadowDialog.getLatestDialog();
        assertTrue(installing.isShowing());
        idle(0);
        assertFalse(installing.isShowing());
        assertEquals(7, screen.requestCode);
        container.setMountStatus(1, false); // the container service refuses: the user is told
        // An uninstall request while the container is unmounted starts no activity and ends in the
        // not-available toast.
        screen.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.a")));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wedgeWindowsAndSurfacesAreSecure() throws Exception {
        StandInDevice.start(true, "user@example.com");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // After setup, the wedge activity's window carries FLAG_SECURE.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        SurfaceView surface = new ReDexSurfaceView(screen);
        // The wedge surface view keeps its secure flag even after setSecure(false).
        surface.setSecure(false);
        SurfaceView gl = new com.samsung.redex.proxy.opengl.ReDexGLSurfaceView(screen);
        // SurfaceControl.SECURE is not public, so it is read by reflection. Each view's private
        // mSurfaceFlags must contain that bit.
        int secure = ReflectionHelpers.getStaticField(SurfaceControl.class, "SECURE");
        for (SurfaceView view : new SurfaceView[] {surface, gl}) {
            assertTrue(((int) ReflectionHelpers.getField(view, "mSurfaceFlags") & secure) != 0);
        }
    }

    @Test
    public void passwordDialogHandsTheAnswerToItsCaller() throws Exception {
        Application app = StandInDevice.start(true, "user@example.com");
        // The dialog is built only after a package named com.samsung.redex.resources is installed
        // in the shadow package manager.
        PackageInfo resources = new PackageInfo();
        resources.packageName = "com.samsung.redex.resources";
        resources.applicationInfo = new ApplicationInfo();
        resources.applicationInfo.packageName = resources.packageName;
        shadowOf(app.getPackageManager()).installPackage(resources);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<Integer> clicks = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        // getDialog returns a wrapper that holds the dialog and its content view. The tests find
        // the password field, the status text and the cancel button by tag.
        ReDexDialogWrapper wrapper = ReDexDialogSupport.getDialog(screen, listener, 1);
        wrapper.dialog.show();
        EditText password = (EditText) wrapper.view.findViewWithTag("password");
        // Pressing done on the password field reports BUTTON_POSITIVE to the listener, so it is
        // the first entry in clicks.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Worked example: the arguments 0 and 2 render as "Special characters: 0 of 2" in the
        // status view.
        ReDexDialogSupport.setStatus(screen, 1, 0, 2);
        assertEquals("Special characters: 0 of 2", ((TextView) wrapper.view.findViewWithTag("status")).getText().toString());
        // The cancel button reports BUTTON_NEGATIVE, the second entry in clicks.
        wrapper.dialog.getWindow().getDecorView().findViewWithTag("button_cancel").performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
        // Only the most recent broadcast is checked. Because the default is true, a missing mode
        // extra makes the assertFalse fail.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.sec.knox.containersettings.changemode", sent.get(sent.size() - 1).getAction());
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("com.sec.knox.containersettings.knox.mode", true));
    }
}
