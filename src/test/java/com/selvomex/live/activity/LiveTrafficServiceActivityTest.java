package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.*;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class LiveTrafficServiceActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** The traffic packages are asked for when the screen opens; the cloud offers none, so the empty page shows. */
    @Test
    public void packageListIsLoaded() throws Exception {
        cloud.login("13800000807");
        LiveTrafficServiceActivity screen = Robolectric.buildActivity(LiveTrafficServiceActivity.class).setup().get();
        until(() -> screen.serviceList.getAdapter() != null && screen.serviceList.getAdapter().getItemCount() == 1);
    }
}
