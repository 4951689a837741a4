/*
 * Runs a 60 second countdown with one-second ticks on a TextView. It advances the main looper to
 * check the text and enabled state at the start, midway and after the end.
 */
package app.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendCodeTimerTest {

    @Test
    public void countsDownDisabledThenRestoresTextAndReenables() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        button.setText("Get code");
        new SendCodeTimer(60000, 1000, button).start();
        // Running the first tick shows 60s and disables the button.
        ShadowLooper.idleMainLooper();
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());

        // After 20 seconds the text reads 40s, which is 60 minus 20.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        assertEquals("40s", button.getText().toString());

        // Another 41 seconds passes the 60 second mark. The original text returns and the button
        // is enabled again.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());
    }
}
