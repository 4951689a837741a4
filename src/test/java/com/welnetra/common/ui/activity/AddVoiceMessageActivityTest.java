package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class AddVoiceMessageActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** E40: a text message for the camera is saved as a text-type voice message. */
    @Test
    public void textMessageIsSaved() throws Exception {
        cloud.login("13800000143");
        AddVoiceMessageActivity screen = Screens.open(AddVoiceMessageActivity.class, "intent_string", Screens.device("CAM-1", "A2"), "intent_int", 0);
        ((EditText) screen.findViewById(R.id.et_input_title)).setText("Dinner");
        ((EditText) screen.findViewById(R.id.voice_content)).setText("Dinner is ready");
        screen.findViewById(R.id.NavBar_RightText).performClick();

        until(screen::isFinishing);
        Map<?, ?> message = ((List<Map<?, ?>>) cloud.call("list/voice_message").get("data")).get(0);
        assertEquals("CAM-1", message.get("device_id"));
        assertEquals("Dinner is ready", message.get("content"));
        assertEquals("0", message.get("msg_type"));
    }
}
