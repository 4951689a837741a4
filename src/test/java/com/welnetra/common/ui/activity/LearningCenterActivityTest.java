/*
 * Drives LearningCenterActivity under Robolectric against the account that CloudRule logs in, and
 * checks four things: course grid rows, class selection reloading courses, the navigation
 * shortcuts and the report tab. Each test first calls login with its own phone number, and login
 * also registers a NotifyService binder with the shadow application. Because of that, the login
 * call has to come before the activity is built. State is shared through BaseContext.instance and
 * ProjectContext.preferences: the first test writes the exchange rate before the screen reads it,
 * and the shortcut test reads back the bound service.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.device.api.ApiClient2;
import app.dialog.ClassSelectDialog;
import app.run.CloudRule;

/** Course grid, choosing a class, a course's page, shortcuts, the report tab. */
@RunWith(RobolectricTestRunner.class)
public class LearningCenterActivityTest {

    /**
     * JUnit needs rule fields to be public, and it gives each test method a fresh CloudRule.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Logs in; the system will hand the learning centre the notify service it binds. */
    void login(String phone) throws InterruptedException {
        // The cloud login comes first, so the service created below starts with a logged-in
        // account.
        cloud.login(phone);
        BaseContext app = BaseContext.instance;
        Intent intent = new Intent(app, NotifyService.class);
        // The service is built and created with the same intent that is registered below, so
        // onBind sees the intent the activity will bind with.
        NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().get();
        // Without this mapping the shadow application would have no binder to hand back for a
        // bindService on this intent, and BaseContext.instance.notifyService, asserted in the
        // shortcut test, would stay unset.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NotifyService.class), service.onBind(intent));
    }

    /** A course row as the grid binds it (the placeholder layout leaves the grid no height on a small screen). */
    static View row(LearningCenterActivity lc, int position) {
        // Creates and binds a holder straight on the adapter instead of waiting for layout; the
        // RecyclerView is the parent so the row inflates with its layout params.
        var holder = lc.courseAdapter.createViewHolder(lc.courseList.getRecyclerView(), lc.courseAdapter.getItemViewType(position));
        lc.courseAdapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void coursePriceIsConvertedAndTheCourseOpensItsPage() throws Exception {
        login("13800000022");
        // The rate is a string and is written before the activity is built, so the screen reads it
        // at creation; the converted price "69" asserted below depends on it.
        ProjectContext.preferences.putString("exchangeRate", "7");
        LearningCenterActivity lc = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        // Ten items is the size of the first loaded page; row 0 is then bound by hand.
        until(() -> lc.courseAdapter.getData().size() == 10); // the first page of every class's courses
        View row = row(lc, 0);
        assertEquals("Grade 1 Class 1 Maths", ((TextView) row.findViewById(R.id.course_dec)).getText().toString());
        assertEquals("69", ((TextView) row.findViewById(R.id.coures_exchangeRate)).getText().toString());

        // The click is captured as the next started intent and consumed by getNextStartedActivity.
        row.findViewById(R.id.course_lay).performClick();
        Intent page = shadowOf(lc).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The expected page address is h5Url, then the lessons detail path, then the id of the
        // course bound at position 0.
        assertEquals(ApiClient2.getInstance().h5Url + "h5/#/lessons/detail?id=" + lc.courseAdapter.getItem(0).get("id"),
                page.getStringExtra("intent_string"));
    }

    @Test
    public void pickedClassReloadsItsCourses() throws Exception {
        login("13800000023");
        LearningCenterActivity lc = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        lc.findViewById(R.id.class_tv).performClick();
        ClassSelectDialog dialog = (ClassSelectDialog) ShadowDialog.getLatestDialog();
        // Eight entries are two headers plus six classes, so position 0 is the Grade 1 header and
        // position 2 is Grade 1 Class 2.
        until(() -> dialog.adapter.getData().size() == 8); // two grades of three classes, each under its header
        // Idling the main looper lets the dialog's list lay out; otherwise
        // findViewHolderForAdapterPosition finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.class_name).performClick();

        assertEquals("Grade 1 Class 2", ((TextView) lc.findViewById(R.id.class_tv)).getText().toString());
        // The reload replaces the grid's data, which drops from ten courses to this class's two.
        until(() -> lc.courseAdapter.getData().size() == 2);
        assertEquals("Grade 1 Class 2 Maths", lc.courseAdapter.getItem(0).get("title"));
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        login("13800000024");
        LearningCenterActivity lc = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        assertNotNull(BaseContext.instance.notifyService);
        // Each getNextStartedActivity pops one intent, so each assertion checks only the screen
        // started by the click just before it.
        lc.findViewById(R.id.setting_tv).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(lc).getNextStartedActivity().getComponent().getClassName());
        lc.findViewById(R.id.iv_mine_image).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(lc).getNextStartedActivity().getComponent().getClassName());
        lc.findViewById(R.id.video_tv).performClick();
        assertEquals(DevicesActivity.class.getName(), shadowOf(lc).getNextStartedActivity().getComponent().getClassName());
        lc.findViewById(R.id.help_tv).performClick();
        // Only the help address extra is checked here, not the target class.
        assertEquals(ApiClient2.getInstance().helpUrl, shadowOf(lc).getNextStartedActivity().getStringExtra("intent_string"));
    }

    @Test
    public void reportTabShowsTheMallPage() throws Exception {
        login("13800000025");
        LearningCenterActivity lc = Robolectric.buildActivity(LearningCenterActivity.class).setup().get();
        lc.findViewById(R.id.radio_button_0).performClick();
        Intent next = shadowOf(lc).getNextStartedActivity();
        assertEquals(LearningReportActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is passed to buildActivity so the report screen gets the same extras
        // the learning centre sent.
        LearningReportActivity report = Robolectric.buildActivity(LearningReportActivity.class, next).setup().get();
        android.webkit.WebView web = report.findViewById(R.id.EventWV);
        assertEquals(ApiClient2.getInstance().mallUrl, shadowOf(web).getLastLoadedUrl());
    }
}
