package com.telravio.directcontrol;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.sec.knox.container.ContainerServiceStandIn;
import com.sec.knox.container.IEnterpriseContainerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Method;

/**
 * The Samsung Knox device as the tests and the start present it: the stand-in hosts of stubs/
 * installed into Robolectric before the application is created (test classes run with
 * LazyApplication on, so TelravioApplication.onCreate finds them when it binds).
 */
public final class StandInDevice {
    /** One container service per sandbox: the library caches it in static fields. */
    public static final ContainerServiceStandIn container = new ContainerServiceStandIn();

    private StandInDevice() {
    }

    /** Installs the hosts; sso puts this app's uid inside container 1 with the given e-mail. */
    public static Application start(boolean sso, String email) throws Exception {
        container.setContainerId(Process.myUid(), sso ? 1 : -1);
        container.setContainerEmailId(1, email);
        ShadowServiceManager.addBinderService("container_service", IEnterpriseContainerService.class, container);
        bind("com.sec.knox.container.EnterpriseContainerService", "com.sec.knox.container", container);
        return RuntimeEnvironment.getApplication();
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
}
