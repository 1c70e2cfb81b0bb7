package com.telravio.directcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.telravio.auth.aidl.IEnterpriseSecurityManager;
import com.telravio.directcontrol.samsung.SamsungAuthMgmtService;
import com.sec.knox.container.ContainerServiceStandIn;
import com.sec.knox.container.IEnterpriseContainerService;
import com.telravio.agent.samsung.SAFEAgentStandIn;
import com.nitrodesk.droid20.nitroid.TouchDownStandIn;
import com.telravio.directcontrol.exchange.ExchangeManager;
import com.telravio.directcontrol.exchange.ExchangeService;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerSAFE;
import com.telravio.directcontrol.samsung.mcm.ContainerManager;
import com.telravio.directcontrol.samsung.mcm.MCMAuthManager;
import com.telravio.mcm.MCMServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * The Samsung Knox device as the tests and the start present it: the stand-in hosts of stubs/
 * installed into Robolectric before the application is created (test classes run with
 * LazyApplication on, so TelravioApplication.onCreate finds them when it binds).
 */
public final class StandInDevice {
    /** One container service per sandbox: the library caches it in static fields. */
    public static final ContainerServiceStandIn container = new ContainerServiceStandIn();
    /** The intents for other apps' services that the app started (runServices passes them over). */
    public static final java.util.List<Intent> otherServices = new java.util.ArrayList<>();

    private StandInDevice() {
    }

    /** Installs the hosts; sso puts this app's uid inside container 1 with the given e-mail. */
    public static Application start(boolean sso, String email) throws Exception {
        container.reset();
        otherServices.clear();
        newProcess();
        new java.io.File("/sdcard").mkdirs(); // Android's /sdcard, where the app keeps certificates; the host lacks it
        container.setContainerId(Process.myUid(), sso ? 1 : -1);
        container.setContainerEmailId(1, email);
        ShadowServiceManager.addBinderService("container_service", IEnterpriseContainerService.class, container);
        bind("com.sec.knox.container.EnterpriseContainerService", "com.sec.knox.container", container);
        Application app = RuntimeEnvironment.getApplication();
        installInContainer(app.getPackageName());
        return app;
    }

    /** A new process: the app's singletons forget the application of the test before. */
    private static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {ADevice.class, SamsungAgentManager.class, SAFEConfigManager.class,
                ContainerManager.class, MCMAuthManager.class, ExchangeManager.class, ExchangeManagerSAFE.class,
                com.telravio.directcontrol.vpn.samsung.VPNManagerSAFE.class, com.telravio.directcontrol.wifi.samsung.WifiManagerSAFE.class,
                com.telravio.directcontrol.db.DBAdapter.class, com.telravio.directcontrol.appstore.AppsNotificationManager.class,
                com.telravio.directcontrol.appstore.AppsManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // DBAdapter keeps the database it opened in two more static fields
                if ((f.getType() == c || c == com.telravio.directcontrol.db.DBAdapter.class)
                        && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * The app as the container presents it: under the container's package prefix too, as the
     * ReDex library addresses it (ReDexContentUtil.modifyPackage).
     */
    private static void installInContainer(String packageName) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        info.packageName = ReDexContentUtil.modifyPackage(packageName);
        info.applicationInfo.packageName = info.packageName;
        for (ComponentInfo[] components : new ComponentInfo[][] {info.activities, info.services, info.receivers}) {
            for (ComponentInfo component : components) {
                component.packageName = info.packageName;
            }
        }
        shadowOf(pm).installPackage(info);
    }

    /** Answers bindService for an action with a service of another app. */
    public static void bind(String action, String pkg, IBinder binder) throws Exception {
        Object instrumentation = Shadow.extract(Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null));
        Method m = instrumentation.getClass().getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        m.setAccessible(true);
        m.invoke(instrumentation, new Intent(action), new ComponentName(pkg, action), binder);
    }

    /**
     * The device running what the app started: each started service of this app is created and
     * given its intent, and an IntentService's worker is waited for, until none is left. Returns
     * the names of the services run.
     */
    public static String runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder ran = new StringBuilder();
        Intent intent;
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                otherServices.add(intent);
                continue; // another app's service
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            if (service instanceof IntentService) {
                Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                looper.setAccessible(true);
                shadowOf((Looper) looper.get(service)).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            ran.append(cls.getSimpleName()).append(' ');
        }
        return ran.toString().trim();
    }

    /**
     * Opens an activity as Android does (one that finishes in onCreate is not resumed), then
     * follows the screens it starts; returns the one in front.
     */
    public static android.app.Activity open(Class<? extends android.app.Activity> cls, Intent intent) throws Exception {
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return foreground(controller.get());
    }

    /**
     * A user logging in: the server address set, the login screen opened, user and password
     * typed, the button pressed; the services the app starts then run. Returns the screen in front.
     */
    public static android.app.Activity logIn(String url, String user, String password) throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("LOGINURL", url).commit();
        return type(open(Telravio.class, null), user, password);
    }

    /** Types user and password into the login screen, presses the button, runs what it starts. */
    public static android.app.Activity type(android.app.Activity screen, String user, String password) throws Exception {
        ((android.widget.EditText) screen.findViewById(com.telravio.sso.samsung.R.id.username_login)).setText(user);
        ((android.widget.EditText) screen.findViewById(com.telravio.sso.samsung.R.id.password_login)).setText(password);
        screen.findViewById(com.telravio.sso.samsung.R.id.loginbutton).performClick();
        screen = foreground(screen);
        runServices();
        return foreground(screen);
    }

    /** The Knox SSO framework provisioning the app with a customer id (SamsungAuthMgmtService). */
    public static void provision(String customerId) throws Exception {
        IBinder binder = Robolectric.buildService(SamsungAuthMgmtService.class).create().get().onBind(new Intent());
        IEnterpriseSecurityManager.Stub.asInterface(binder).setCustomerId(customerId);
    }

    /** The app's own device admin (DAReceiver) active, as on an enrolled device. */
    public static void activateAdmin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getBaseContext().getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, DAReceiver.class));
    }

    /**
     * The activity in front: the one the given activity (and those after it) started last; other
     * apps' screens are passed over (the user comes back), the device's admin screen is accepted
     * (and what the app then starts runs).
     */
    public static android.app.Activity foreground(android.app.Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.getAction())) {
                shadowOf(activity.getBaseContext().getSystemService(DevicePolicyManager.class))
                        .setActiveAdmin(next.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
                shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, null);
                runServices();
                continue;
            }
            ResolveInfo info = activity.getPackageManager().resolveActivity(next, 0);
            if (info != null) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Activity> cls =
                        (Class<? extends android.app.Activity>) Class.forName(info.activityInfo.name);
                return open(cls, next);
            }
        }
        return activity;
    }

    /** The SAFE agent app, addressed outside the container (assets/KnoxConfig.xml blacklists it). */
    public static final String AGENT = "com.telravio.agent.samsung";
    private static final Signature PLATFORM = new Signature("706c6174666f726d");

    /**
     * Installs the SAFE agent app at a versionCode (res/raw/samsung_agent.apk has 2), signed as
     * the platform's com.android.settings or not, with its device admin active or not, and serves
     * its SAFEAgentService. SamsungAgentManager counts the device as a SAFE device when
     * Build.MANUFACTURER is samsung (ShadowBuild, set before start).
     */
    public static SAFEAgentStandIn installAgent(int versionCode, boolean platformSigned, boolean adminActive) {
        Application app = RuntimeEnvironment.getApplication();
        install("com.android.settings", 1, PLATFORM);
        install(AGENT, versionCode, platformSigned ? PLATFORM : new Signature("6f74686572"));
        DevicePolicyManager dpm = app.getBaseContext().getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(AGENT, AGENT + ".DAReceiver");
        if (adminActive) {
            shadowOf(dpm).setActiveAdmin(admin);
        } else {
            dpm.removeActiveAdmin(admin);
        }
        ShadowServiceManager.addBinderService(Context.DEVICE_POLICY_SERVICE, IDevicePolicyManager.class,
                ReflectionHelpers.createDelegatingProxy(IDevicePolicyManager.class, new PolicyService(dpm)));
        SAFEAgentStandIn agent = new SAFEAgentStandIn(app);
        serve(new Intent().setClassName(AGENT, AGENT + ".SAFEAgentService"), agent);
        return agent;
    }

    private static void install(String pkg, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The device's policy service for callers that reach it without DevicePolicyManager (the
     * ReDex library's DevicePolicyManager): it answers from the device's DevicePolicyManager.
     */
    static class PolicyService {
        private final DevicePolicyManager dpm;

        PolicyService(DevicePolicyManager dpm) {
            this.dpm = dpm;
        }

        public boolean isAdminActive(ComponentName admin, int userId) {
            return dpm.isAdminActive(admin);
        }
    }

    /**
     * Installs the TouchDown mail app (under the container's prefix, as ExchangeManager looks it
     * up) and serves its MDMAgentService to the intent ExchangeManager binds; the app's own
     * ExchangeService is served to TouchDown for its calls back.
     */
    public static TouchDownStandIn installTouchDown() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = ReDexContentUtil.modifyPackage("com.nitrodesk.droid20.nitroid");
        install(pkg, 1, new Signature("6f74686572"));
        TouchDownStandIn touchDown = new TouchDownStandIn(app.getBaseContext()); // another app: no ReDex wedge
        serve(new Intent(ReDexContentUtil.modifyAction("Telravio"))
                .setComponent(new ComponentName(pkg, "com.mdm.android.aidl.MDMAgentService")), touchDown);
        Intent client = new Intent().setClassName(app, ExchangeService.class.getName());
        serve(client, Robolectric.buildService(ExchangeService.class, client).create().get().onBind(client));
        return touchDown;
    }

    /** Serves the MCM service under its action as the ReDex library sends it (inside the container). */
    public static MCMServiceStandIn mcmService() {
        MCMServiceStandIn mcm = new MCMServiceStandIn();
        serve(new Intent(ReDexContentUtil.modifyAction("com.telravio.directcontrol.knox.mcmservice")), mcm);
        return mcm;
    }

    /**
     * Answers bindService for an intent with another app's service, connected before bindService
     * returns: the app waits for such connections (SamsungAgentManager.getAgentService,
     * MCMAuthManager) on threads that are Robolectric's main thread, which delivers them.
     */
    public static void serve(Intent intent, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(binder.getClass().getPackage().getName(), binder.getClass().getName()), binder);
    }

    /** Runs the main looper until done holds (at most 10 s), for work that other threads hand it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
