/*
 * A Robolectric test of FilmKActivity opened for a bound IYK device. It checks the navigation bar
 * title, then opens the number keypad and the extra keypad and presses a key on each, and also
 * presses power. It then checks that no command reached the cloud. The settings button must start
 * DeviceSettingsActivity for a result, carrying the same device in intent_bean.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.device.model.DeviceBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class FilmKActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The bar shows the remote's name, the keypads open and their keys send nothing; the settings button opens this remote's settings. */
    @Test
    public void keypadsOpenAndSendNothing() throws Exception {
        cloud.login("13800000178");
        FilmKActivity screen = Screens.open(FilmKActivity.class, "intent_bean", Bound.device(cloud, "IR-1", "IYK"));
        assertEquals("IR-1", ((TextView) screen.findViewById(R.id.NavBar_Title)).getText().toString());
        screen.findViewById(R.id.iv_number).performClick();
        // The keypads are dialogs held by the screen, so their showing state is read from those
        // fields.
        assertTrue(screen.numberKeyboard.dialog.isShowing());
        screen.numberKeyboard.getView(R.id.btn_num_5).performClick();
        screen.findViewById(R.id.iv_more).performClick();
        assertTrue(screen.exKeyboard.dialog.isShowing());
        screen.exKeyboard.getView(R.id.btn_ex_1).performClick();
        screen.findViewById(R.id.iv_power).performClick();
        // Idling the main looper runs anything the presses posted, so a send made asynchronously
        // would still show up in the command list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloud.cloud.commands().isEmpty());

        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals("IR-1", ((DeviceBean) settings.intent.getSerializableExtra("intent_bean")).getCameraId());
    }
}
