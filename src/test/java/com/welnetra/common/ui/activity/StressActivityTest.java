package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.device.model.DeviceBean;
import app.run.CloudRule;

/** A lock user's fingerprint is made a duress fingerprint from the lock's call settings, which then count the lock's duress fingerprints and passwords. */
@RunWith(RobolectricTestRunner.class)
public class StressActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void tappedUserBecomesADuressFingerprint() throws Exception {
        cloud.login("13800000027");
        DeviceBean lock = Bound.device(cloud, "LOCK1", "I9M");
        cloud.cloud.enrol("LOCK1", 0, "f1", "Dad"); // fingerprints and a password enrolled at the lock, as the lock reports them
        cloud.cloud.enrol("LOCK1", 0, "f2", "Mum");
        cloud.cloud.enrol("LOCK1", 1, "p1", "Dad");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLockCallActivity.class).putExtra("intent_bean", lock);
        OpenLockCallActivity call = Robolectric.buildActivity(OpenLockCallActivity.class, intent).setup().get();
        PersonalCenterActivityTest.tap(call.findViewById(R.id.et_stress_finger));
        Intent list = shadowOf(call).getNextStartedActivityForResult().intent;

        StressActivity stress = Robolectric.buildActivity(StressActivity.class, list).setup().get();
        until(() -> stress.adapter.getData().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> first = stress.adapter.getItem(0); // the screen loads its list twice: the row may be bound to either
        stress.recyclerView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceLayout).performClick();
        until(() -> Integer.valueOf(1).equals(first.get("force_finger")) || Integer.valueOf(1).equals(stress.adapter.getItem(0).get("force_finger")));

        StressActivity again = Robolectric.buildActivity(StressActivity.class, list).setup().get(); // reopened: the cloud kept it
        until(() -> again.adapter.getData().size() == 2);
        assertEquals(1, again.adapter.getItem(0).get("force_finger"));
        again.findViewById(R.id.NavBar_LeftFirst).performClick(); // back to the call settings, which read the counts again
        shadowOf(call).receiveResult(list, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        until(() -> call.getString(R.string.unit_ones, "1").equals(((EntryView) call.findViewById(R.id.et_stress_finger)).getRightText()));
        assertEquals(call.getString(R.string.unit_ones, "0"), ((EntryView) call.findViewById(R.id.et_stress_password)).getRightText());
    }
}
