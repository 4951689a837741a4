/*
 * Checks that retry on the bind-failure screen, opened for type "GW", starts
 * DeviceScanCodeActivity with the same device_type_str extra and finishes itself. The test needs
 * no cloud.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindFailActivityTest {

    /** A gateway that failed to bind is scanned again as the same kind of gateway. */
    @Test
    public void gatewayRetryScansAgain() {
        BindFailActivity screen = Screens.open(BindFailActivity.class, "device_type_str", "GW");
        screen.findViewById(R.id.tv_gateway_retry).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW", next.getStringExtra("device_type_str"));
        // The failure screen finishes as it hands over to the scanner, so it does not stay behind
        // the new scan.
        assertTrue(screen.isFinishing());
    }
}
