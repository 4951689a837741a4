/*
 * Tests the effective time screen alone and as a step in making a linkage. pick sets a row's time
 * through its wheel dialog, and back builds the intent a condition or task screen would send to
 * the linkage. The main test passes the chosen hours back to the linkage, adds a condition and
 * task, and saves. It checks the cloud's stored times and days, then reopens the linkage from the
 * automation page and saves again to show the fields stay the same.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.dialog.TimePickerDialog;
import app.home.fragment.AutomationFragment;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class EffectiveTimeActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Picks a time in the row's wheel dialog. */
    private static void pick(EffectiveTimeActivity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        // The latest dialog is taken to be the one the row click just opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Wheel positions are used as the values, so position 9 gives 09 in the label and in the
        // saved time.
        dialog.hourLoop.setCurrentPosition(hour);
        dialog.minuteLoop.setCurrentPosition(minute);
        dialog.findViewById(R.id.btn_done).performClick();
    }

    private static Intent back(String key, String... keyValues) {
        Bundle b = new Bundle();
        // Arguments alternate key and value. Each pair is stored as a string in a bundle that is
        // put under the given key.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return new Intent(RuntimeEnvironment.getApplication(), IntelligentLinkageActivity.class).putExtra(key, b);
    }

    /** A linkage is made active 09:00-18:00 on weekdays and saved with those hours and days, which it keeps when opened again and saved as it is. */
    @Test
    public void weekdayHoursAreSavedWithTheLinkage() throws Exception {
        cloud.login("13800000340");
        ActivityController<IntelligentLinkageActivity> c = Robolectric.buildActivity(IntelligentLinkageActivity.class).setup();
        IntelligentLinkageActivity linkage = c.get();
        linkage.findViewById(R.id.rl_time).performClick();
        Intent toTime = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EffectiveTimeActivity screen = Robolectric.buildActivity(EffectiveTimeActivity.class, toTime).setup().get();
        screen.findViewById(R.id.switch_view).performClick(); // not all day
        pick(screen, R.id.ev_start, 9, 0);
        pick(screen, R.id.ev_end, 18, 0);
        for (int day : new int[]{R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday}) screen.findViewById(day).performClick();
        screen.findViewById(R.id.NavBar_RightText).performClick();
        // The two activities are built separately, so the time screen's result is handed to the
        // linkage by hand with the same request intent.
        shadowOf(linkage).receiveResult(toTime, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("09:00 - 18:00", ((TextView) linkage.findViewById(R.id.tv_time)).getText().toString());

        // newIntent delivers one bundle for the condition and one for the task to the running
        // linkage, as those screens would.
        c.newIntent(back("AddSubcondition", "device_id", "PIR-1", "condition", "motion", "device_name", "Hall"));
        c.newIntent(back("addTask", "device_id", "SW-1", "command", "on", "device_name", "Lamp"));
        ((EditText) linkage.findViewById(R.id.et_name)).setText("Office light");
        linkage.findViewById(R.id.NavBar_RightText).performClick();
        until(linkage::isFinishing);
        Map<?, ?> saved = ((List<Map<?, ?>>) ((Map<?, ?>) cloud.call("getTaskList").get("data")).get("link")).get(0);
        assertEquals("09:00", saved.get("begin_time"));
        assertEquals("18:00", saved.get("end_time"));
        // whole_day is "0" because the all-day switch was turned off. repeat is "1", with the five
        // weekday numbers 1 to 5 in time_list.
        assertEquals("0", saved.get("whole_day"));
        assertEquals("1", saved.get("repeat"));
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\"]", saved.get("time_list"));

        AutomationFragment page = IntelligentLinkageActivityTest.linkages(); // opened again and saved as it is
        IntelligentLinkageActivityTest.row(page.linkageList, 0).findViewById(R.id.execute_item).performClick();
        IntelligentLinkageActivity edit = Robolectric.buildActivity(IntelligentLinkageActivity.class, shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.NavBar_RightText).performClick();
        until(edit::isFinishing);
        Map<?, ?> again = ((List<Map<?, ?>>) ((Map<?, ?>) cloud.call("getTaskList").get("data")).get("link")).get(0);
        // Each key is compared before and after the unchanged save, with the key as the failure
        // message.
        for (String key : new String[]{"begin_time", "end_time", "whole_day", "repeat", "time_list", "fulfill_mode"}) assertEquals(key, saved.get(key), again.get(key));
    }

    /** An end before the start is refused and nothing is returned. */
    @Test
    public void endBeforeStartIsRefused() {
        // Built with no intent, the screen is tested on its own, with no linkage behind it.
        EffectiveTimeActivity screen = Robolectric.buildActivity(EffectiveTimeActivity.class).setup().get();
        pick(screen, R.id.ev_start, 22, 0);
        // An end of 06:00 after a start of 22:00 is refused, and the toast text is compared
        // exactly.
        pick(screen, R.id.ev_end, 6, 0);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals("结束时间不能小于开始时间，请重新设定!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No result was set, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
