/*
 * Checks the TF card info screen. Opened with a card and a camera name, it shows the used size.
 * Formatting from the right nav button and its confirm dialog sends SET_FORMAT_TF as the first
 * recorded command and GET_FORMAT_TF as the last, after which the used size reads "0".
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.lastCommand;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.run.CloudRule;
import core.model.entity.device.TfCardInfo;

@RunWith(RobolectricTestRunner.class)
public class TFInfoActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void formattingTheCardEmptiesItsUsage() throws Exception {
        cloud.login("13800000151");
        TfCardInfo card = new TfCardInfo("CAM-TF-FMT", "1", "30720", "10240");
        TFInfoActivity screen = open(TFInfoActivity.class, "intent_bean", card, "intent_string", "Nursery");
        TextView used = screen.findViewById(R.id.tf_record_size);
        // The expected "20.00" equals (30720 − 10240) / 1024, taken from the card's third and
        // fourth constructor values.
        assertEquals("20.00", used.getText().toString());

        screen.findViewById(R.id.NavBar_RightFirst).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // contentEquals compares with the TextView's CharSequence, whatever type it is.
        until(() -> "0".contentEquals(used.getText()));
        // Each recorded command keeps its payload as a map under "command", with the name under
        // "cmd".
        assertEquals("SET_FORMAT_TF", ((Map<?, ?>) cloud.cloud.commands().get(0).get("command")).get("cmd"));
        assertEquals("GET_FORMAT_TF", lastCommand(cloud).get("cmd"));
    }
}
