/*
 * Opens the nickname editor from the personal centre's row and saves a new name. Once the editor
 * closes, it checks the name both in local preferences and in a session refreshed from the cloud.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.device.api.ApiClient2;
import app.frame.core.net.ApiResponse;
import app.run.CloudRule;

/** A new nickname is saved on the cloud and in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class ModifyNicknameActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void savedNicknameReachesTheCloudAndThePrefs() throws Exception {
        cloud.login("13800000018");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        PersonalCenterActivityTest.tap(centre.findViewById(R.id.rl_modify_nickname));
        Intent next = shadowOf(centre).getNextStartedActivity();
        // The editor is built from the intent the centre started, so it gets whatever extras the
        // centre passes.
        ModifyNicknameActivity edit = Robolectric.buildActivity(ModifyNicknameActivity.class, next).setup().get();
        edit.nameEdit.setText("Bob");
        edit.findViewById(R.id.NavBar_RightText).performClick();

        // The editor finishes after saving, so waiting on isFinishing puts the checks after the
        // save.
        until(edit::isFinishing);
        assertEquals("Bob", ProjectContext.preferences.getString("nickname"));
        List<ApiResponse> session = new ArrayList<>();
        // A session fetched fresh from the cloud carries the stored nickname. This shows the save
        // reached the cloud and not only preferences.
        ApiClient2.getInstance().refreshSession("test", session::add);
        until(() -> session.size() == 1);
        assertEquals("Bob", session.get(0).getResultMap().get("nickname"));
    }
}
