/*
 * Binds live-room rows (title, nickname, views count, live status text and cover image) from maps
 * whose values are read as strings through MapUtils. Tapping a row opens LiveRoomActivity. It
 * passes twelve map fields along as string extras, so the room screen gets the row's data without
 * another lookup. The click goes through a throttle gate first.
 */
package live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;
import app.device.util.ThrottleGate;

import java.util.Map;

public class LiveAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public RecyclerItemListener listener;

    public LiveAdapter(Context context) {
        super(context, R.layout.live_item_view);
        this.context = context;
    }

    private void openLiveRoom(Map map, View v) {
        // When ThrottleGate.passThrottle(800) reports true, the tap is dropped and no activity
        // starts.
        if (ThrottleGate.passThrottle(800))
            return;
        Intent intent = new Intent(context, LiveRoomActivity.class);
        // Every value, numeric ones such as focus or focus_num included, is put as a String extra,
        // so the receiver must read each with getStringExtra.
        intent.putExtra("chat_group_id", MapUtils.getString(map, "chat_group_id"));
        intent.putExtra("device_id", MapUtils.getString(map, "device_id"));
        intent.putExtra("host", MapUtils.getString(map, "host") );
        intent.putExtra("nickname", MapUtils.getString(map, "nickname"));
        intent.putExtra("profile", MapUtils.getString(map, "profile"));
        intent.putExtra("focus", MapUtils.getString(map, "focus"));
        intent.putExtra("live_id", MapUtils.getString(map, "live_id"));
        intent.putExtra("focus_num", MapUtils.getString(map, "focus_num"));
        intent.putExtra("user_id", MapUtils.getString(map, "user_id"));
        intent.putExtra("play", MapUtils.getString(map, "play"));
        intent.putExtra("image", MapUtils.getString(map, "image"));
        intent.putExtra("feeds", MapUtils.getString(map, "feeds"));
        context.startActivity(intent);
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> map, int position) {
        helper.setText(R.id.tv_Anchor, MapUtils.getString(map, "title"));
        helper.setText(R.id.tv_pet_name,MapUtils.getString(map, "nickname"));
        helper.setText(R.id.tv_fan_num,MapUtils.getString(map, "views"));
        // Only the exact string "1" selects the first of the two fixed labels; any other value
        // shows the second.
        if (MapUtils.getString(map, "live_status").equals("1")) {
            helper.setText(R.id.tv_live_statue,"\u76f4\u64ad\u4e2d");
        } else {
            helper.setText(R.id.tv_live_statue,"\u672a\u76f4\u64ad");
        }
        ImageLoader.loadLiveIcon((ImageView) helper.getView(R.id.iv_bg),MapUtils.getString(map, "image"));
        // The listener is reattached on every bind, so it always refers to the map currently shown
        // in that row.
        helper.setOnClickListener(R.id.rl_item_layout,v -> openLiveRoom(map, v));
    }

    public void setListener(final RecyclerItemListener aListener) {
        this.listener = aListener;
    }


}
