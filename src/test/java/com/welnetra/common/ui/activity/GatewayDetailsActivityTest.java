/*
 * Robolectric tests of the gateway settings screen, reached through GatewayDetailsActivity's right
 * navigation button. settings opens the details screen, taps that button and builds the
 * GatewaySettingActivity it started, using BindCommunicationGatewayActivityTest.next. The tests
 * rename the gateway by feeding AddMemberInformationActivity's result back to the settings screen.
 * They delete it both logged in and logged out, and open the device-information page.
 * confirmDelete is shared by both delete tests and returns only after the waiting dialog that
 * follows the confirmation has closed.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.BindCommunicationGatewayActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.util.DialogHelper;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GatewayDetailsActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Logs nobody in, so a test that needs the cloud to accept a request must log in before
     * calling it.
     */
    static GatewaySettingActivity settings() {
        GatewayDetailsActivity details = Screens.open(GatewayDetailsActivity.class);
        details.findViewById(R.id.NavBar_RightFirst).performClick();
        return next(details, GatewaySettingActivity.class);
    }

    /** The settings' name row takes a nickname and shows it as the gateway's label. */
    @Test
    public void renamedGatewayShowsItsNewLabel() {
        GatewaySettingActivity settings = settings();
        settings.findViewById(R.id.rl_device_name).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The naming screen is reused for the gateway's name, and 7 in addNewUser is the value the
        // settings screen is expected to send for it.
        assertEquals(7, ask.getIntExtra("addNewUser", 0));
        AddMemberInformationActivity name = Robolectric.buildActivity(AddMemberInformationActivity.class, ask).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("Hall");
        name.findViewById(R.id.NavBar_RightText).performClick();

        // Robolectric does not deliver activity results by itself. The name screen's result intent
        // is handed to the settings screen here; without this the label would never change.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("Hall", ((TextView) settings.findViewById(R.id.tv_device_name)).getText().toString());
    }

    static void confirmDelete(GatewaySettingActivity settings) throws Exception {
        settings.findViewById(R.id.rl_delete_device).performClick();
        AlertDialog confirm = (AlertDialog) DialogHelper.getInstance().dialog;
        // The confirm dialog must carry the camera_delete_text string as its message.
        assertEquals(settings.getString(R.string.camera_delete_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Requiring a dialog other than confirm matters because the confirm dialog itself closes
        // on the click.
        until(() -> ShadowDialog.getLatestDialog() != confirm && !ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog closes on the reply
    }

    /** Deleting asks first, and the cloud's reply closes the waiting dialog with no failure shown. */
    @Test
    public void confirmedDeleteIsAnswered() throws Exception {
        cloud.login("13800000175");
        confirmDelete(settings());
        // No toast at all means the reply carried no failure to show.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A delete the cloud refuses shows its message. */
    @Test
    public void refusedDeleteIsShown() throws Exception {
        confirmDelete(settings()); // nobody logged in
        // The cloud's refusal text reaches the user as a toast.
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
    }

    /** The information row opens the static device-information page, whose back button closes it. */
    @Test
    public void informationPageOpensAndCloses() {
        GatewaySettingActivity settings = settings();
        settings.findViewById(R.id.rl_device_info).performClick();
        DeviceInformationActivity info = next(settings, DeviceInformationActivity.class);
        // The page is recognised by its title, the camera_setting string.
        assertEquals(info.getString(R.string.camera_setting), ((TextView) info.findViewById(R.id.NavBar_Title)).getText().toString());
        info.findViewById(R.id.NavBar_LeftFirst).performClick();
        assertTrue(info.isFinishing());
    }
}
