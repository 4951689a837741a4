/*
 * Binds room maps (pic, group_name, group_device_cnt) into rows with icon, name and device count.
 * A tap on the whole row is forwarded, with the view, the item and the bind-time position, to the
 * OnRoomClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.util.ImageLoader;

import java.util.Map;

public class RoomManagerAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public OnRoomClickListener listener;

    public RoomManagerAdapter(Context context) {
        super(context,R.layout.rv_room_manager_item_view);
        this.context = context;
    }

    private void onItemClick(Map<String, Object> item, int position, View v) {
        // With no listener set, taps are ignored.
        if (listener != null){
            listener.onRoomClick(v, item, position);
        }
    }


    @Override
    public void convert(ViewHelper helper, final Map<String, Object> item, int position) {
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.room_icon), (String) item.get("pic"));
        helper.setText(R.id.room_name, (String) item.get("group_name"));
        // String.valueOf turns the count into text, so a missing group_device_cnt shows as "null".
        helper.setText(R.id.room_sum, context.getString(R.string.device_sum, String.valueOf(item.get("group_device_cnt"))));
        helper.getItemView().setOnClickListener(v -> onItemClick(item, position, v));
    }

    public interface OnRoomClickListener {
        void onRoomClick(View view, Map<String, Object> item, int position);
    }


    public void setOnItemClickListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

}
