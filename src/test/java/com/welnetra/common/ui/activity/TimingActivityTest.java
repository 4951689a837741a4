/*
 * Checks the timing screen of a smart plug that is a child of gateway GW-1. The child and online
 * helpers come from SmartSocketActivityTest. gatewayTimers reads the gateway's timer list straight
 * from the cloud with the same list command, so results can be checked apart from the screen. row
 * lays the list out and returns its first row. The tests add an "on" timer through the popup and
 * the add screen, switch a timer off and delete it, and check that timers of another child are
 * left out.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.child;
import static com.welnetra.common.ui.activity.SmartSocketActivityTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.device.api.CommandBuilder;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Unchecked cast: the reply's data map is expected to hold a list of timer maps under
     * "task_list".
     */
    private List<Map<?, ?>> gatewayTimers() throws Exception {
        Map<String, Object> reply = cloud.call("sendCommand", "device_id", "GW-1", "command", CommandBuilder.buildCommand("GET_GATEWAY_TIME_TASK_LIST"));
        return (List<Map<?, ?>>) ((Map<?, ?>) reply.get("data")).get("task_list");
    }

    /**
     * Lays the list out in a 1080×1920 box so the first view holder exists. It is called afresh
     * before each lookup so that rows rebound after a change are seen.
     */
    private static View row(TimingActivity screen) {
        RecyclerView list = screen.refreshList.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** An "on" timer added from the plug's timing screen is listed there with its time and action. */
    @Test
    public void addedTimerIsListed() throws Exception {
        cloud.login("13800000304");
        SmartSocketActivity socket = Screens.open(SmartSocketActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1), "DEVICE_ITEM", online());
        // The first button of the control bar starts the timing screen; that intent is taken from
        // the plug screen.
        socket.findViewById(R.id.device_info_ctrl_bar).findViewById(R.id.radio_button_1).performClick();
        TimingActivity timing = Robolectric.buildActivity(TimingActivity.class, shadowOf(socket).getNextStartedActivity()).setup().get();
        timing.findViewById(R.id.NavBar_RightFirst).performClick();
        timing.popupWindow.getContentView().findViewById(R.id.tv_open).performClick();
        // The request intent is kept to return the add screen's result below.
        Intent toAdd = shadowOf(timing).getNextStartedActivityForResult().intent;
        AddTimingActivity add = Robolectric.buildActivity(AddTimingActivity.class, toAdd).setup().get();
        add.findViewById(R.id.ev_add_time).performClick();
        // Accepts the time the dialog shows; the test reads it back from the entry instead of
        // fixing one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        String time = ((EntryView) add.findViewById(R.id.ev_add_time)).getRightText();
        add.findViewById(R.id.NavBar_RightText).performClick();
        until(add::isFinishing);
        // Returns RESULT_OK with no data, as the add screen would on saving; the timing screen is
        // then expected to list the new timer.
        shadowOf(timing).receiveResult(toAdd, Activity.RESULT_OK, null);

        until(() -> timing.adapter.getItemCount() == 1);
        View row = row(timing);
        // The row adds seconds to the entry's time, so "07:30" is listed as "07:30:00".
        assertEquals(time + ":00", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals(timing.getString(R.string.open_switch), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The plug's timer is switched off at the gateway, then deleted with a long press. */
    @Test
    public void timerIsSwitchedOffThenDeleted() throws Exception {
        cloud.login("13800000305");
        // The timer is made at the gateway before the screen opens, so the screen finds it on its
        // first load.
        cloud.call("sendCommand", "device_id", "GW-1", "command", CommandBuilder.buildSwitchTimingCommand("PLUG-1", "1", List.of("1", "5"), "07:30:00", "switch_1", "1"));
        TimingActivity timing = Screens.open(TimingActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1));
        until(() -> timing.adapter.getItemCount() == 1);
        row(timing).findViewById(R.id.switch_open).performClick();
        Object state = null;
        // Up to 50 reads, each a round trip to the cloud, stopping as soon as the switch reads
        // "0"; if it never does, the assertion below fails.
        for (int i = 0; i < 50 && !"0".equals(state); i++) state = gatewayTimers().get(0).get("switch"); // the tap's command may be on its way
        assertEquals("0", state);

        row(timing).findViewById(R.id.voiceLayout).performLongClick();
        ((AlertDialog) DialogHelper.getInstance().dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> timing.adapter.getItemCount() == 0);
        // The gateway's list is empty as well, so the delete reached the cloud and not only the
        // screen.
        assertTrue(gatewayTimers().isEmpty());
    }

    /** Timers of the gateway's other children are not listed for this child. */
    @Test
    public void otherChildrensTimersAreLeftOut() throws Exception {
        cloud.login("13800000306");
        // A PLUG-2 timer is made first, so it would be the first entry if the screen did not
        // filter by child.
        cloud.call("sendCommand", "device_id", "GW-1", "command", CommandBuilder.buildSwitchTimingCommand("PLUG-2", "1", List.of(), "08:00:00", "switch_1", "0"));
        cloud.call("sendCommand", "device_id", "GW-1", "command", CommandBuilder.buildSwitchTimingCommand("PLUG-1", "1", List.of(), "09:00:00", "switch_1", "0"));
        TimingActivity timing = Screens.open(TimingActivity.class, "intent_bean", child("PLUG-1", DeviceModel.GC1));
        until(() -> timing.adapter.getItemCount() == 1);
        assertEquals("09:00:00", ((TextView) row(timing).findViewById(R.id.user_name)).getText().toString());
        // A timer made with "0" as its last argument is listed with the close text, where the
        // earlier "on" timer showed the open text.
        assertEquals(timing.getString(R.string.close_switch), ((TextView) row(timing).findViewById(R.id.tv_status)).getText().toString());
    }
}
