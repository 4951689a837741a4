/*
 * Builds a CommonNavBar on the application context with no activity. It gives the bar a left icon,
 * right text and a title, then adds a right icon after the listener is set. Each of three clicks
 * is recorded as the NavAction the bar passes to the listener, so the list shows both which items
 * were reported and in what order.
 */
package com.welnetra.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bar reports which of its items was pressed. */
@RunWith(RobolectricTestRunner.class)
public class CommonNavBarTest {

    @Test
    public void pressingAnItemReportsThatItem() {
        CommonNavBar bar = new CommonNavBar(RuntimeEnvironment.getApplication());
        bar.setWhiteIcon(android.R.drawable.ic_menu_revert, "Save", "Title");
        List<CommonNavBar.NavAction> pressed = new ArrayList<>();
        bar.setOnNavBarClick(pressed::add);

        bar.setRightFirst(android.R.drawable.ic_menu_add);
        bar.findViewById(R.id.NavBar_RightText).performClick();
        View leftFirst = bar.findViewById(R.id.NavBar_LeftFirst);
        leftFirst.performClick();
        bar.findViewById(R.id.NavBar_RightFirst).performClick();

        // setWhiteIcon leaves the left item visible.
        assertEquals(View.VISIBLE, leftFirst.getVisibility());
        assertEquals(List.of(CommonNavBar.NavAction.RIGHT_TEXT, CommonNavBar.NavAction.LEFT_FIRST,
                CommonNavBar.NavAction.RIGHT_FIRST), pressed);
    }
}
