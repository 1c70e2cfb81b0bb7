/*
 * Checks what the Telravio activity shows first. In MCM mode it is the login form, whose button is
 * enabled only while both the user name and password fields hold text. In SSO mode with no
 * provisioned customer id, the start lands on CustomerUnprovisionedActivity instead.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.telravio.directcontrol.samsung.CustomerUnprovisionedActivity;
import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TelravioStartTest {

    @Test
    public void loginScreenOpensWithItsLoginBlockAndTheButtonWaitsForBothFields() throws Exception {
        StandInDevice.start(false, null);
        Activity screen = StandInDevice.open(Telravio.class, null);
        assertTrue(screen instanceof Telravio);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_login).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.block_loggedin).getVisibility());
        // The steps go from no fields, to one, to both, then clear one again, so the button must
        // follow every text change rather than stay enabled once on.
        View login = screen.findViewById(R.id.loginbutton);
        assertFalse(login.isEnabled());
        ((EditText) screen.findViewById(R.id.username_login)).setText("alice");
        assertFalse(login.isEnabled());
        ((EditText) screen.findViewById(R.id.password_login)).setText("secret");
        assertTrue(login.isEnabled());
        ((EditText) screen.findViewById(R.id.username_login)).setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void ssoStartWithoutCustomerIdOpensTheUnprovisionedScreen() throws Exception {
        // No StandInDevice.provision call is made here, and that missing customer id is what
        // routes the start to the unprovisioned screen.
        StandInDevice.start(true, "alice@example.com");
        Activity screen = StandInDevice.open(Telravio.class, null);
        assertTrue(screen instanceof CustomerUnprovisionedActivity);
    }
}
