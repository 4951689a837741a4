/*
 * Checks that a rectangle dragged on the detection-area screen is sent to the camera as fractions
 * of the area's size. The same nav-bar button is tapped before and after a down, move and up drag.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class DetectionAreaActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void drawnRectangleIsSavedAsTheDetectionArea() throws Exception {
        cloud.login("13800000281");
        DetectionAreaActivity screen = open(DetectionAreaActivity.class, "intent_bean", device("CAM-AREA", "Q3"));
        View choose = screen.findViewById(R.id.NavBar_RightText);
        choose.performClick();
        View area = screen.findViewById(R.id.coordinator);
        float w = area.getWidth(), h = area.getHeight();
        // A zero height would put every touch at 0, so the area must be laid out before the drag.
        assertTrue(h > 0);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.25f, h * 0.25f, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.5f, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.75f, h * 0.75f, 0));
        choose.performClick();
        until(() -> sent(cloud, "detection_area") != null);
        // The drag goes from a quarter to three quarters of the width and height, so the area sent
        // is the down and up points as left, top, right, bottom fractions: 0.25,0.25,0.75,0.75.
        assertEquals("0.25,0.25,0.75,0.75", sent(cloud, "detection_area"));
    }
}
