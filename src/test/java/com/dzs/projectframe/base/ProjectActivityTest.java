/*
 * Builds recording ProjectActivity subclasses with Robolectric and checks the order the hooks run
 * in during setup. It also checks that a subclass's own final method named like a hook is not run
 * again as that hook. Bus events must reach a screen only while it is alive.
 */
package com.dzs.projectframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import app.frame.core.net.ApiResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The screens' hooks run in one fixed order, and a live screen hears the bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProjectContext.class)
public class ProjectActivityTest {

    public static class Screen extends ProjectActivity {
        /**
         * Each hook appends its name here, so the list's order is the order the base class called
         * them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, as the base class's views take their
            // attributes from it.
            setTheme(com.welnetra.common.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void initWindow() { calls.add("window"); }
        /**
         * Records whether viewFinder exists when this hook runs; the expected list demands true.
         */
        @Override public void initStatusBar() { calls.add("statusBar:" + (viewFinder != null)); }
        @Override public void readIntentExtras() { calls.add("intent"); }
        @Override public void initNavBar() { calls.add("navBar"); }
        @Override public void initViews() { calls.add("views"); }
        @Override public void initListener() { calls.add("listeners"); }
        @Override public void initData() { calls.add("data"); }
        @Override public void initPresenter() { calls.add("presenter"); }
        @Override public void loadData() { calls.add("load"); }
        @Override public void onTaskEvent(ApiResponse response) { calls.add("event:" + response.getTaskId()); }
    }

    /** A screen whose own final helper bears a hook's name, and calls it itself. */
    public static class HelperScreen extends Screen {
        @Override public void initViews() { loadData(); }
        /**
         * Final, overriding Screen's loadData; initViews calls it once itself, and the test's
         * count of one "load" requires the base class not to call it again as the last hook.
         */
        public final void loadData() { calls.add("load"); }
    }

    @Test
    public void hooksRunWindowStatusBarIntentNavBarViewsListenersDataPresenter() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(Arrays.asList("window", "statusBar:true", "intent", "navBar", "views", "listeners", "data", "presenter", "load"), screen.calls);
        HelperScreen helper = Robolectric.buildActivity(HelperScreen.class).setup().get();
        assertEquals(1, helper.calls.stream().filter("load"::equals).count());
    }

    @Test
    public void aPostedEventReachesLiveScreensOnly() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        screen.calls.clear();
        ApiResponse response = new ApiResponse<>();
        response.setTaskId("record_success");
        // saveCache hands the response to the live screen during the call, with no looper idling,
        // as the next assertion expects.
        ProjectContext.instance.saveCache(response);
        assertEquals(Arrays.asList("event:record_success"), screen.calls);

        // After destroy the screen must no longer hear sendRequest, so calls keeps its one event.
        controller.pause().stop().destroy();
        ProjectContext.instance.sendRequest(response);
        assertTrue(screen.calls.size() == 1);
    }
}
