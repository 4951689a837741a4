package com.selvomex.live.activity;

import static app.run.CloudRule.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import org.robolectric.Robolectric;

import java.time.Duration;

import app.device.util.ThrottleGate;
import app.fragment.LiveFragment;

/** What the live tests share: the live tab of the live home as the user opens it. */
final class LiveRooms {
    private LiveRooms() {
    }

    /** Opens the live home, turns to the live tab and waits for its rooms. */
    static LiveFragment liveTab(int rooms) throws InterruptedException {
        LiveBroadcastActivity home = Robolectric.buildActivity(LiveBroadcastActivity.class).setup().get();
        home.findViewById(R.id.rb_right).performClick();
        LiveFragment tab = home.secondFragment;
        until(() -> tab.adapter != null && tab.adapter.getItems().size() == rooms);
        return tab;
    }

    /** Taps the first room of the live tab and returns the intent that opens it. */
    static Intent tapFirstRoom(LiveFragment tab) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ThrottleGate.lastCallTime = 0; // a tap of an earlier test
        RecyclerView list = tab.refreshList.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item_layout).performClick();
        return shadowOf(tab.getActivity()).getNextStartedActivity();
    }
}
