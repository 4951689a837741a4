package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupingNameActivityTest {

    /** B33: a tapped preset becomes the group's name and is highlighted; saving it goes nowhere (the save is empty). */
    @Test
    public void tappedPresetIsTheChosenName() {
        GroupingNameActivity screen = Screens.open(GroupingNameActivity.class);
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);
        screen.recyclerView.getChildAt(4).performClick();
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);

        assertEquals("书房", screen.selectedName);
        assertEquals(4, screen.groupAdapter.selectedPosition);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        assertFalse(screen.isFinishing());
    }

    /** B33: the group's present name is preselected; saving with no name at all asks for one. */
    @Test
    public void presentNameIsPreselectedAndNoNameIsRefused() {
        GroupingNameActivity named = Screens.open(GroupingNameActivity.class, "group_nick", "厨房");
        assertEquals(3, named.groupAdapter.selectedPosition);
        assertEquals("厨房", named.selectedName);

        GroupingNameActivity empty = Screens.open(GroupingNameActivity.class);
        empty.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals("请添加或选择分组名称", ShadowToast.getTextOfLatestToast());
    }
}
