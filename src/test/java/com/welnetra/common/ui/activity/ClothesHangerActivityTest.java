/*
 * Drives the clothes rack screen against the cloud. Each test waits for the rack to read online
 * before tapping a control, then checks the commands the controls send. It also checks that state
 * set in one screen shows in a second screen opened for the same rack. Sent commands are read back
 * from the cloud's command list, newest last, through Screens.lastCommand and Screens.sent.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.CheckBox;

import com.welnetra.common.R;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.wheelview.LoopView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class ClothesHangerActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Once the rack reports online, "up" raises it; the light turned on shows on when the rack is opened again. */
    @Test
    public void upRaisesTheRack() throws Exception {
        cloud.login("13800000115");
        ClothesHangerActivity screen = Screens.open(ClothesHangerActivity.class, "intent_bean", Bound.device(cloud, "RACK-1", "CH1"));
        // Each control is tapped only after onlineStatus reads "1".
        until(() -> "1".equals(screen.onlineStatus));
        screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_0).performClick();

        // The command list can already hold commands sent on opening, so the wait is for the
        // newest one to be SET_SIMPLE_FIELD, not just for any command.
        until(() -> !cloud.cloud.commands().isEmpty() && "SET_SIMPLE_FIELD".equals(Screens.lastCommand(cloud).get("cmd")));
        Map<?, ?> command = Screens.lastCommand(cloud);
        assertEquals("up", command.get("motor_direction"));
        // The device id sits on the cloud's command entry itself, while lastCommand gives the
        // command's own fields, such as motor_direction.
        assertEquals("RACK-1", cloud.cloud.commands().get(cloud.cloud.commands().size() - 1).get("device_id"));

        Screens.forgetTaps();
        screen.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_3).performClick();
        until(() -> "1".equals(Screens.lastCommand(cloud).get("light_switch")));
        // The second screen is opened from a bare device bean, so its light checkbox can turn
        // checked only from state read back for RACK-1.
        ClothesHangerActivity again = Screens.open(ClothesHangerActivity.class, "intent_bean", Screens.device("RACK-1", "CH1"));
        until(((CheckBox) again.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_3))::isChecked);
    }

    /** A disinfection countdown picked on the rack's timer wheel is sent to the rack in seconds, runs when the rack is opened again, and is cancelled there by its id. */
    @Test
    public void disinfectionCountdownIsSent() throws Exception {
        cloud.login("13800000146");
        ClothesHangerActivity screen = Screens.open(ClothesHangerActivity.class, "intent_bean", Bound.device(cloud, "RACK-2", "CH2"));
        until(() -> "1".equals(screen.onlineStatus));
        CountDownView timers = screen.findViewById(R.id.count_down_view);
        // The view has no size until it is laid out; at 300 wide, a touch at x 10 falls in the
        // first third, from 0 to 100.
        timers.layout(0, 0, 300, 100);
        timers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0)); // the disinfection third
        LoopView wheel = screen.autoCloseDialog.wheel;
        // The label of the wheel's selected item is read before Done is tapped, so the expected
        // value follows whatever the wheel starts on rather than a fixed number.
        String minutes = wheel.items.get(wheel.getSelectedItem()).getLabel();
        screen.autoCloseDialog.findViewById(R.id.btn_done).performClick();

        until(() -> "SET_COUNTDOWN_TASK".equals(Screens.lastCommand(cloud).get("cmd")));
        // The picked minutes are sent as seconds: a label of 30, for example, must arrive as
        // count_down 1800.
        assertEquals(String.valueOf(Integer.parseInt(minutes) * 60), String.valueOf(Screens.lastCommand(cloud).get("count_down")));
        until(() -> timers.isPlaying(0)); // the reply, with the countdown's id, is handled

        ClothesHangerActivity again = Screens.open(ClothesHangerActivity.class, "intent_bean", Screens.device("RACK-2", "CH2"));
        CountDownView running = again.findViewById(R.id.count_down_view);
        // The reopened screen must show the countdown running and read online before the same
        // touch is sent again, which this time cancels it.
        until(() -> running.isPlaying(0) && "1".equals(again.onlineStatus));
        running.layout(0, 0, 300, 100);
        running.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0));
        until(() -> Screens.sent(cloud, "id") != null); // the cancel names the countdown by its id
        Object id = Screens.sent(cloud, "id");
        until(() -> !running.isPlaying(0));
        // Once cancelled, the rack's countdown task list must be empty, and the id the cancel sent
        // must be all digits.
        assertEquals(List.of(), cloud.call("getDeviceParams", "device_id", "RACK-2", "command", "{\"cmd\":\"GET_COUNTDOWN_TASK\"}").get("countdown_list"));
        assertTrue(String.valueOf(id).matches("\\d+"));
    }
}
