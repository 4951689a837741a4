/*
 * Drives the search screen through the device catalogue. After logging in through the CloudRule,
 * it submits the query "gateway" and waits for the adapter to hold six results. It then lays the
 * result list out, taps the first row and checks which activity was started next, and with which
 * device type.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** "gateway" finds the catalogue's gateway types; the first goes on to scanning a gateway of that type. */
    @Test
    public void foundGatewayTypeIsScanned() throws Exception {
        cloud.login("13800000144");
        SearchActivity screen = Screens.open(SearchActivity.class);
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("gateway", true);
        RecyclerView results = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycler_view)).recyclerView;
        until(() -> screen.adapter.getData().size() == 6); // GW, G3, TMC1, G6, G7, G6-M
        // RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition(0) would return null; 1080 by 1920 gives the
        // first row room to bind.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Robolectric records the intent the tap started; its target class and device_type_str
        // extra show which scan screen opened and for which type.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GW", next.getStringExtra("device_type_str"));
    }
}
