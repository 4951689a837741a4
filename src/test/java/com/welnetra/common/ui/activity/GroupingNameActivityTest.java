/*
 * Robolectric tests of GroupingNameActivity's preset group names. Tapping a preset selects it, and
 * saving creates a group of that name in the cloud. A name passed in group_nick is preselected.
 * Saving with nothing chosen shows a toast asking for a name.
 */
package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.run.CloudRule;

@RunWith(RobolectricTestRunner.class)
public class GroupingNameActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** A tapped preset becomes the group's name and is highlighted; saving makes the group under that name. */
    @Test
    public void tappedPresetIsTheChosenName() throws Exception {
        cloud.login("13800000112");
        GroupingNameActivity screen = Screens.open(GroupingNameActivity.class);
        // The list is laid out so its preset rows exist to be clicked.
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);
        screen.recyclerView.getChildAt(4).performClick();
        // Laying out again lets the rows rebind after the tap changes the selection.
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 1920);

        // The preset at position 4 is expected to be "书房", and both the chosen name and the
        // adapter's selected position follow the tap.
        assertEquals("书房", screen.selectedName);
        assertEquals(4, screen.groupAdapter.selectedPosition);
        screen.findViewById(R.id.NavBar_RightText).performClick();
        until(screen::isFinishing);
        // getGroupList returning exactly this one name shows the save made a single group under
        // the chosen preset.
        assertEquals(List.of("书房"), cloud.call("getGroupList").get("group_name"));
    }

    /** The group's present name is preselected; saving with no name at all asks for one. */
    @Test
    public void presentNameIsPreselectedAndNoNameIsRefused() {
        GroupingNameActivity named = Screens.open(GroupingNameActivity.class, "group_nick", "厨房");
        // Passing "厨房" preselects position 3, that preset's index in the list.
        assertEquals(3, named.groupAdapter.selectedPosition);
        assertEquals("厨房", named.selectedName);

        GroupingNameActivity empty = Screens.open(GroupingNameActivity.class);
        // No group_nick was passed and nothing was tapped, so the save has no name to use.
        empty.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals("请添加或选择分组名称", ShadowToast.getTextOfLatestToast());
    }
}
