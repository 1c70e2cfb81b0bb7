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
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.telravio.auth.aidl.IEnterpriseSecurityManager;
import com.telravio.auth.aidl.IEnterpriseSecurityProvider;
import com.telravio.auth.aidl.ResultCode;
import com.telravio.auth.aidl.SecurityTokenResponse;
import com.telravio.auth.aidl.ServiceResponseBase;
import com.telravio.directcontrol.GlobalData;
import com.telravio.directcontrol.StandInDevice;
import com.telravio.directcontrol.Telravio;
import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBinder;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SsoServicesTest {
    private static final int MAIL_UID = 10123;

    /** Binds one of the app's services the way the Knox SSO framework does: by its class. */
    static IBinder bind(Application app, Class<? extends Service> cls) {
        Intent intent = new Intent().setClassName(app.getPackageName(), cls.getName());
        return Robolectric.buildService(cls, intent).create().get().onBind(intent);
    }

    /** A container app, calling the services from its own uid. */
    static void callAs(Application app, String pkg) {
        shadowOf(app.getPackageManager()).setPackagesForUid(MAIL_UID, pkg);
        ShadowBinder.setCallingUid(MAIL_UID);
    }

    @Test
    public void provisioningShowsTheCustomerOnTheSsoLoginScreen() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(0, manager.setCustomerId("acme-1"));
        assertEquals(0, manager.setCustomerInfo("Acme", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        assertEquals("acme-1", manager.getCustomerId());

        Activity screen = StandInDevice.open(Telravio.class, null);
        assertTrue(screen instanceof Telravio);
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
        assertEquals(ServiceResponseBase.FAILURE_CUSTOMER_ID_NOT_SET, provider.getSecurityToken("notes", false).getResponseCode());
        manager.setCustomerId("acme-1");
        assertEquals(ServiceResponseBase.FAILURE_CALLER_NOT_ALLOWED, provider.getSecurityToken("notes", false).getResponseCode());
        assertEquals(0, manager.setAppAllowedState(new String[] {"com.example.notes"}, true));
        assertTrue(manager.getAppAllowedState("com.example.notes"));
        assertEquals(ResultCode.FAILURE_NOT_ENROLLED, provider.getSecurityToken("notes", false).getResponseCode());
        assertEquals(2, manager.unenroll());
        assertEquals(0, manager.setAppAllowedState(new String[] {"com.example.notes"}, false));
        assertFalse(manager.getAppAllowedState("com.example.notes"));
        assertEquals(ServiceResponseBase.FAILURE_CALLER_NOT_ALLOWED, provider.getSecurityToken("notes", false).getResponseCode());
    }

    @Test
    public void withCreateTheTokenCallWaitsForTheEnrollmentScreenUntilTheUserLeavesIt() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.com");
        IEnterpriseSecurityManager manager = IEnterpriseSecurityManager.Stub.asInterface(bind(app, SamsungAuthMgmtService.class));
        final IEnterpriseSecurityProvider provider = IEnterpriseSecurityProvider.Stub.asInterface(bind(app, SamsungAuthService.class));
        callAs(app, "com.example.notes");
        manager.setCustomerId("acme-1");
        manager.setAppAllowedState(new String[] {"com.example.notes"}, true);
        final SecurityTokenResponse[] result = new SecurityTokenResponse[1];
        Thread call = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = provider.getSecurityToken("notes", true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        call.start();
        Intent enrollment;
        for (int i = 0; (enrollment = shadowOf(app).getNextStartedActivity()) == null && i < 500; i++) {
            Thread.sleep(10);
        }
        assertEquals(Telravio.class.getName(), enrollment.getComponent().getClassName());
        assertTrue(GlobalData.getBoolean(GlobalData.KEY_SAMSUNG_SAFE_SSO));
        ActivityController<Telravio> screen = Robolectric.buildActivity(Telravio.class, enrollment).setup();
        assertTrue(call.isAlive());
        screen.userLeaving();
        call.join(5000);
        assertFalse(call.isAlive());
        assertEquals(ResultCode.FAILURE_NOT_ENROLLED, result[0].getResponseCode());
        assertFalse(GlobalData.getBoolean(GlobalData.KEY_SAMSUNG_SAFE_SSO));
    }
}
