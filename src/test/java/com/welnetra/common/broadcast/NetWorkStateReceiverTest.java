/*
 * Simulates connectivity changes by broadcasting CONNECTIVITY_ACTION with a shadow NetworkInfo and
 * checks two observers. An open LearningReportActivity shows its emptyLayout on loss and hides it
 * on return. An ActionListener registered with NetStateChangeReceiver gets onClose on loss and the
 * network type on return. network is public and static, so other tests can drive the same
 * broadcast.
 */
package com.welnetra.common.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.LearningReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.common.model.NetworkType;
import app.device.listener.ActionListener;
import app.device.model.DeviceItem;

/** Losing the network shows the no-network page on an open screen and tells the alarm lists; its return hides it again. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    /** The phone's network as Android reports it to the app's receivers. */
    public static void network(NetworkInfo.State state) {
        // CONNECTED maps to the CONNECTED detailed state and any other state to DISCONNECTED; the
        // network is always Wi-Fi, subtype 0, available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Idling through two seconds of looper time also runs handling the receivers delay, not
        // just work posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void lossAndReturnOfTheNetworkReachTheOpenScreen() {
        LearningReportActivity report = Robolectric.buildActivity(LearningReportActivity.class).setup().get();
        network(NetworkInfo.State.CONNECTED); // the state Android hands a new receiver at once
        network(NetworkInfo.State.DISCONNECTED);
        // emptyLayout is the report screen's no-network page.
        assertEquals(View.VISIBLE, report.findViewById(R.id.emptyLayout).getVisibility());
        network(NetworkInfo.State.CONNECTED);
        assertEquals(View.GONE, report.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void lossAndReturnOfTheNetworkReachTheAlarmListsListeners() {
        List<Object> heard = new ArrayList<>();
        ActionListener alarmList = new ActionListener() { // as BaseAlarmFragment listens while it is shown
            @Override public void onSelected(DeviceItem event) { heard.add(event); }
            @Override public void onClose() { heard.add("closed"); }
        };
        NetStateChangeReceiver.addListener(alarmList);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Each broadcast is preceded by a matching active network: none on loss, and a connected
        // Wi-Fi one on return.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        network(NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network(NetworkInfo.State.CONNECTED);
        // Removed before the assertion, so a failing check cannot leave the listener registered
        // for later tests.
        NetStateChangeReceiver.removeListener(alarmList);
        // Expects exactly two calls in order: onClose on loss, then onSelected on return,
        // receiving NetworkType.NETWORK_WIFI.
        assertEquals(Arrays.asList("closed", NetworkType.NETWORK_WIFI), heard);
    }
}
