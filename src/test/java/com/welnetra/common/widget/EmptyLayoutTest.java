/*
 * Creates an EmptyLayout with no type set and reads its message view, then switches the type and
 * reads the same view again.
 */
package com.welnetra.common.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The empty page shows the state it is given. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLayoutTest {

    @Test
    public void showsTheMessageOfTheGivenState() {
        EmptyLayout layout = new EmptyLayout(RuntimeEnvironment.getApplication());
        // The message is the layout's second child; it is held before setType to show that the
        // same view is updated in place.
        TextView text = (TextView) layout.getChildAt(1);
        // With no type set, the layout starts as NO_LIST_DATA.
        assertEquals(EmptyLayout.EmptyLayoutType.NO_LIST_DATA.message, text.getText().toString());

        layout.setType(EmptyLayout.EmptyLayoutType.NO_NETWORK);
        assertEquals(EmptyLayout.EmptyLayoutType.NO_NETWORK.message, text.getText().toString());
    }
}
