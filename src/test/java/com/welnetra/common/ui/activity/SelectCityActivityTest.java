/*
 * Tests the weather-city picker that a lock reaches from its settings: a city chosen from the
 * sorted list, a county found through the search screen, and a choice made after logout.
 * selectCity opens lock settings and starts the picker from the intent settings launched, and
 * laidOut forces the list to bind the row about to be tapped. Each test then checks the city_code
 * the cloud received, the label, or the toast.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static com.welnetra.common.ui.activity.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.device.model.CountyBean;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** Lock settings -> weather city. */
    private SelectCityActivity selectCity(String lock) {
        // The picker is built from the intent lock settings actually started, so it gets the
        // extras the settings screen puts on it rather than ones made up here.
        LockSettingsActivity settings = open(LockSettingsActivity.class, "intent_bean", device(lock, "S50"));
        settings.findViewById(R.id.camera_settings_city_lay).performClick();
        return Robolectric.buildActivity(SelectCityActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * The height of 100000 lets many rows bind at once. scrollToPosition only takes effect on the
     * next layout pass, hence the second layout, after which the row at position has a view
     * holder. The same list is returned for chaining.
     */
    private static RecyclerView laidOut(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** A city from the pinyin-sorted list goes to the lock, and lock settings reads it back. */
    @Test
    public void cityFromTheListIsSentToTheLock() throws Exception {
        cloud.login("13800000194");
        SelectCityActivity screen = selectCity("LOCK-CITY");
        until(() -> screen.cityAdapter.getData().size() > 2);
        // Rows of item type 1 are pinyin headers and rows of type 2 are cities; the loop keeps the
        // index of the last city row named 杭州.
        int at = -1;
        for (int i = 0; i < screen.cityAdapter.getData().size(); i++) {
            CountyBean row = screen.cityAdapter.getData().get(i);
            if (row.getItemType() == 2 && "杭州".equals(row.getCountyName())) at = i;
        }
        assertEquals("H", screen.cityAdapter.getData().get(at - 1).getTitle()); // under its pinyin initial
        String header = null; // every city stands under its own initial, the second city (成都 after 北京) too
        // header holds the title of the last header row seen; each city row's title must start
        // with that letter once uppercased, and the county name serves as the failure message.
        for (CountyBean row : screen.cityAdapter.getData()) {
            if (row.getItemType() == 1) header = row.getTitle();
            else if (row.getItemType() == 2) assertEquals(row.getCountyName(), row.getTitle().substring(0, 1).toUpperCase(), header);
        }
        laidOut(screen.recyclerView, at).findViewHolderForAdapterPosition(at).itemView.performClick();

        TextView label = screen.findViewById(R.id.tv_sel_city);
        // The label shows the selected_city string formatted with the city name once the choice
        // went through.
        until(() -> label.getText().toString().equals(screen.getString(R.string.selected_city, "杭州")));
        assertEquals(101210101L, sent(cloud, "city_code"));
        // A fresh lock settings screen for the same device must load the city back and show it as
        // the entry's right text.
        LockSettingsActivity settings = open(LockSettingsActivity.class, "intent_bean", device("LOCK-CITY", "S50"));
        EntryView city = settings.findViewById(R.id.camera_settings_city_lay);
        until(() -> "杭州".equals(city.getRightText()));
    }

    /** A county found by name is sent to the lock. */
    @Test
    public void countyFoundBySearchIsSentToTheLock() throws Exception {
        cloud.login("13800000195");
        SelectCityActivity select = selectCity("LOCK-SEARCH");
        // The search icon starts SearchCityActivity, which is built from that intent just as the
        // picker was.
        select.findViewById(R.id.nav_search).performClick();
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("萧", true);
        RecyclerView list = ((UniversalRVWithPullToRefresh) search.findViewById(R.id.recycler_view)).recyclerView;
        // Search results are maps; a single row with countyname 萧山 must be the only match for the
        // one character 萧.
        until(() -> search.adapter.getData().size() == 1 && "萧山".equals(search.adapter.getData().get(0).get("countyname")));
        laidOut(list, 0).findViewHolderForAdapterPosition(0).itemView.performClick();

        until(() -> sent(cloud, "city_code") != null);
        assertEquals(101210102L, sent(cloud, "city_code"));
        // The last command the cloud recorded must be addressed to the lock this picker was opened
        // for.
        assertEquals("LOCK-SEARCH", cloud.cloud.commands().get(cloud.cloud.commands().size() - 1).get("device_id"));
    }

    /** A refused city (the session ended meanwhile) keeps the old label and says why. */
    @Test
    public void refusedCityKeepsTheLabel() throws Exception {
        cloud.login("13800000196");
        SelectCityActivity screen = selectCity("LOCK-CITY");
        until(() -> screen.cityAdapter.getData().size() > 2);
        TextView label = screen.findViewById(R.id.tv_sel_city);
        String before = label.getText().toString();
        // Logging out after the list has loaded makes the cloud refuse the next city choice.
        cloud.call("postLogout");
        int at = screen.cityAdapter.getData().size() - 1; // the last city of the list
        laidOut(screen.recyclerView, at).findViewHolderForAdapterPosition(at).itemView.performClick();

        // The toast is posted after the cloud answers, so the test waits for it before comparing
        // its text.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
        assertEquals(before, label.getText().toString());
    }
}
