/*
 * Binds task rows, held as string-keyed maps, into item_add_task views; each row is either a delay
 * step or a device action. A row with minute or second, or else with delay, shows delay text and a
 * fixed icon, and taps on it go to the listener. Any other row shows the device icon, name and
 * feature text, and a tap opens AddSubtaskActivity in edit mode with that row's fields. The delete
 * icon on every row reports to the same listener, which tells delete from add by the view it
 * receives.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubtaskActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;

import java.util.Map;

public class AddTaskAdapter2 extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public RecyclerItemListener listener;
    public Boolean enabled;
    public int subId = -1;
    public AddTaskAdapter2(Activity activity) {
        super(activity, R.layout.item_add_task);
        this.activity = activity;
    }

    /**
     * Passes the row's fields and its adapter position to the edit screen; edit=true and
     * addTask=addTimer are the same for every launch from here.
     */
    private void startEditActivity(String deviceType, String icon, String id, String deviceName, String deviceId, int position, View view) {
        Intent intent = new Intent(activity, AddSubtaskActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("icon", icon);
        intent.putExtra("id", id);
        // -1 means the row has no sub_id, so the extra is left out. Otherwise it is passed as a
        // string.
        if (subId != -1){
            intent.putExtra("sub_id", subId + "");
        }
        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_id", deviceId);

        intent.putExtra("position",position);
        intent.putExtra("edit",true);
        intent.putExtra("addTask","addTimer");
        activity.startActivity(intent);
    }

    /**
     * Delete and add taps forward the position the holder reports, not the bound position; with no
     * listener set the tap does nothing.
     */
    private void onDeleteClick(ViewHelper holder, View v) {
        if(listener!=null){
            listener.onItemClick(v,holder.getPosition());
        }
    }

    private void onAddClick(ViewHelper holder, View v) {
        if(listener!=null){
            listener.onItemClick(v,holder.getPosition());
        }
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> item, int position) {
        holder.setVisible(R.id.iv_delete,true);
        String icon= (String) item.get("icon");
        String id= (String) item.get("id");
        String deviceName= (String) item.get("device_name");
        String deviceType= (String) item.get("device_type");
        String deviceId= (String) item.get("device_id");
        String brief= (String) item.get("brief");
        String value= (String) item.get("value");
        String unit= (String) item.get("unit");
        // subId keeps the last sub_id seen while binding. Rows without one do not reset it; an edit
        // sets it to the tapped row's own sub_id first.
        if (item.get("sub_id") != null){
            subId = (int) item.get("sub_id");
        }
        // Either key selects the minute/second form, and a minute of 0 drops the minute part, so
        // minute 0 with second 30 reads as a 30-second delay.
        if (item.get("minute") != null || item.get("second") != null){
            int minute = (int) item.get("minute");
            int second = (int) item.get("second");
            if (minute > 0){
                holder.setText(R.id.tv_delay,"延时" + minute + "分钟" + second + "秒后");
            } else {
                holder.setText(R.id.tv_delay,"延时" + second + "秒后");
            }
            showDelayState(holder);
        } else if (item.get("delay") != null){
            int delay = (int) item.get("delay");
            // A delay of 60 seconds or more is split into minutes and leftover seconds: 125 gives
            // 2 minutes 5 seconds, and 60 gives 1 minute 0 seconds; 45 stays as seconds only.
            if (delay >= 60){
                int minute= (int) Math.floor(delay / 60);
                int second = delay % 60;
                holder.setText(R.id.tv_delay,"延时" + minute + "分钟" + second + "秒后");
            } else {
                holder.setText(R.id.tv_delay,"延时" + delay + "秒后");
            }
            showDelayState(holder);
        } else {
            // Both views are toggled here and in showDelayState, so a recycled view that last
            // showed the other kind of row is fully reset.
            holder.setVisible(R.id.ll_task,true);
            holder.setVisible(R.id.tv_delay,false);

            ImageLoader.loadListPic((ImageView) holder.getView(R.id.iv_icon),icon);

            holder.setText(R.id.tv_device_name, deviceName);
            // Value and unit are appended only when non-empty, so brief "Temp", value "25" and
            // unit "C" read "Temp25C".
            holder.setText(R.id.tv_device_features,brief + (TextUtils.isEmpty(value) ? "" : value) + (TextUtils.isEmpty(unit) ? "" : unit));
            // The handler captures this bind's item and position, and each later bind of the view
            // replaces it.
            holder.setOnClickListener(R.id.ll_add_task, v -> {
                subId = item.get("sub_id") != null ? (int) item.get("sub_id") : -1;
                startEditActivity(deviceType,icon,id,deviceName,deviceId,position, v);
            });
        }

        holder.setOnClickListener(R.id.iv_delete, v ->{
            onDeleteClick(holder, v);
        });
    }

    /**
     * Puts the row in delay style and points the ll_add_task tap at the listener, replacing any
     * edit handler left from an earlier bind of this view.
     */
    public final void showDelayState(ViewHelper holder) {
        holder.setVisible(R.id.ll_task,false);
        holder.setVisible(R.id.tv_delay,true);
        holder.setImageResource(R.id.iv_icon,R.drawable.smart_icon_task_delay);
        holder.setOnClickListener(R.id.ll_add_task, v -> onAddClick(holder, v));
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setListener(RecyclerItemListener listener){
        this.listener = listener;
    }
}
