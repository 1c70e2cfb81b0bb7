/*
 * Two Robolectric checks on the ReDex wrappers after StandInDevice.start. An activity extending
 * ReDexActivity must stay open and show the not-provisioned text from its layout. A receiver
 * extending ReDexBroadcastReceiver, registered on the application context, must get a sent
 * broadcast through redexonReceive.
 */
package com.samsung.redex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.telravio.directcontrol.StandInDevice;
import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReDexWedgeTest {

    /**
     * The content view is set after super.onCreate, so the test sees the layout only if the
     * wrapper's onCreate lets the activity go on.
     */
    public static class LayoutActivity extends ReDexActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.samsung_enterprise_not_provisioned);
        }
    }

    /**
     * Keeps only the last intent handed to redexonReceive; the test reads its "n" extra.
     */
    static class CountingReceiver extends ReDexBroadcastReceiver {
        Intent received;

        @Override
        public void redexonReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    @Test
    public void wrappedActivityOpensOnTheMountedContainerAndShowsItsLayout() throws Exception {
        StandInDevice.start(true, "user@example.com");
        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        // Runs work posted during startup first, so a finish queued then would already show in
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout root must be a TextView holding the samsung_enterprise_not_provisioned
        // string.
        assertEquals(activity.getString(R.string.samsung_enterprise_not_provisioned),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void receiverGetsTheBroadcastThroughRedexonReceive() throws Exception {
        Context app = StandInDevice.start(true, "user@example.com");
        CountingReceiver receiver = new CountingReceiver();
        app.registerReceiver(receiver, new IntentFilter("com.example.PING"));
        app.sendBroadcast(new Intent("com.example.PING").putExtra("n", 7));
        // Broadcast delivery is queued on the main looper. Without idling, received would still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, receiver.received.getIntExtra("n", 0));
    }
}
