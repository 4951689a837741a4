/*
 * Follows an anchor found by nickname search and checks the follow in both the cloud and the
 * result row. Under the anchor's login, updateProfile sets the nickname and returns the anchor's
 * user_id; the test then logs in as the searcher, fires an IME search action on the input and
 * waits for exactly one result. The row is laid out by hand and its follow button tapped; the test
 * then waits for the item's focus flag, reads the cloud's follow list and lays the list out again
 * before reading the button label.
 */
package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.run.CloudRule;

/** A searched anchor is followed from the result list. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void searchedAnchorIsFollowed() throws Exception {
        cloud.login("13800000113"); // the anchor names herself, as ModifyNickname does
        Object anchor = cloud.call("updateProfile", "nickname", "Mimi").get("user_id");
        cloud.login("13800000114");
        SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        screen.searchInput.setText("Mimi");
        screen.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> screen.listAdapter.getData().size() == 1);
        RecyclerView list = screen.resultList.recyclerView;
        list.measure(0, 0);
        // Until the list is measured and laid out it has no children, and getChildAt(0) would be
        // null.
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.tv_attention).performClick();

        // The comparison is with a boxed Integer, so the item's focus must be an Integer 1; a Long
        // or the String "1" never matches and the wait runs out.
        until(() -> Integer.valueOf(1).equals(screen.listAdapter.getData().get(0).get("focus")));
        Map<?, ?> follow = ((List<Map<?, ?>>) cloud.call("getFocusList").get("data")).get(0);
        assertEquals(String.valueOf(anchor), follow.get("user_id"));
        assertEquals("1", follow.get("status"));
        // A second layout pass lets the row show the changed item before its label is read.
        list.layout(0, 0, 1000, 1000);
        assertEquals(screen.getString(R.string.already_attention),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_attention)).getText().toString());
    }
}
