package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

/** J6: a lock user's fingerprint is made a duress fingerprint from the lock's call settings. */
@RunWith(RobolectricTestRunner.class)
public class StressActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void tappedUserBecomesADuressFingerprint() throws Exception {
        String userId = cloud.login("13800000027");
        Map<String, Object> user = new HashMap<>(Map.of("device_id", "LOCK1", "type", 0, "nickname", "Dad", "type_id", "f1"));
        user.put("force_finger", 0);
        user.put("force_password", 0);
        cloud.cloud.add(userId, "stress", user); // the lock's users, as the lock reported them
        DeviceBean lock = new DeviceBean();
        lock.setCameraId("LOCK1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLockCallActivity.class).putExtra("intent_bean", lock);
        OpenLockCallActivity call = Robolectric.buildActivity(OpenLockCallActivity.class, intent).setup().get();
        PersonalCenterActivityTest.tap(call.findViewById(R.id.et_stress_finger));

        StressActivity stress = Robolectric.buildActivity(StressActivity.class, shadowOf(call).getNextStartedActivityForResult().intent).setup().get();
        until(() -> stress.adapter.getData().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> first = stress.adapter.getItem(0); // the screen loads its list twice: the row may be bound to either
        stress.recyclerView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceLayout).performClick();
        until(() -> Integer.valueOf(1).equals(first.get("force_finger")) || Integer.valueOf(1).equals(stress.adapter.getItem(0).get("force_finger")));

        List<ApiResponse> sent = new ArrayList<>();
        ApiClient2.getInstance().request("test", "list/stress_setting", new HashMap<>(), null, false, false, false, sent::add);
        until(() -> sent.size() == 1);
        Map<?, ?> setting = (Map<?, ?>) ((List<?>) sent.get(0).getResultMap().get("data")).get(0);
        assertEquals("1", setting.get("value"));
        assertEquals("f1", setting.get("type_id"));
    }
}
