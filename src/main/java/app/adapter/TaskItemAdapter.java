/*
 * Binds the rows of a task's step list, where each row is either a delay step or a device action.
 * Delay rows, marked by second and minute or by a delay count in seconds, show a delay text and
 * icon and send taps to the listener. Action rows show the device icon, name and action text, and
 * open AddSubtaskActivity to edit that step. Every row's delete icon also reports to the listener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubtaskActivity;

import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.List;
import java.util.Map;

/*
 * 任务添加项的适配器类
 * */
public class TaskItemAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    public String addType;
    public RecyclerItemListener listener;
    public Boolean edit;
    public int subId = -1;

    public TaskItemAdapter(Activity activity, String addType) {
        super(activity, R.layout.item_add_task);
        this.activity = activity;
        this.addType = addType;
    }

    @Override
    public void convertWithPayloads(ViewHelper helper, Map<String, Object> map, int position, List<Object> payloads) {
        helper.setVisible(R.id.iv_delete, true);
                String icon = (String) map.get("icon");
                String id = (String) map.get("id");
                // subId keeps the sub_id of the most recently bound row that had one.
                if (map.get("sub_id") != null)
                    subId = (int) map.get("sub_id");
                String device_name = (String) map.get("device_name");
                String brief = (String) map.get("brief");
                String deviceType = (String) map.get("device_type");
                String device_id = (String) map.get("device_id");
                String value = (String) map.get("value");
                String unit = (String) map.get("unit");

                // Both second and minute must be present when either is, because casting a missing
                // one to int throws NullPointerException.
                if (map.get("second") != null || map.get("minute") != null) {
                    //为“延时功能”控制设备icon，文字设置，
                    int second = (int) map.get("second");
                    int minute = (int) map.get("minute");
                    if (minute > 0) {
                        helper.setText(R.id.tv_delay, "延时" + minute + "分钟" + second + "秒后");
                    } else {
                        helper.setText(R.id.tv_delay, "延时" + second + "秒后");
                    }
                    showDelayItem(helper);
                } else if (map.get("delay") != null) {
                    int delay = (int) map.get("delay");
                    //为“延时功能”控制设备icon，文字设置，delay转成分钟，秒显示
                    if (delay >= 60) {
                        // Example: delay 125 gives minute 2 and second 5, shown as 延时2分钟5秒后, while
                        // delay 45 shows 延时45秒后.
                        int minute = (int) Math.floor(delay / 60);
                        int second = delay % 60;
                        helper.setText(R.id.tv_delay, "延时" + minute + "分钟" + second + "秒后");
                    } else {
                        helper.setText(R.id.tv_delay, "延时" + delay + "秒后");
                    }
                    showDelayItem(helper);
                } else {

                    helper.setVisible(R.id.ll_task, true);
                    helper.setVisible(R.id.tv_delay, false);
                    //任务设备icon，标题名，标题属性，
                    ImageLoader.loadListPic((ImageView) helper.getView(R.id.iv_icon), icon);
                    helper.setText(R.id.tv_device_name, device_name);
                    // A blank value or unit is dropped; for example brief Brightness, value 50 and
                    // unit % read Brightness50%.
                    String content = brief + (TextUtils.isEmpty(value) ? "" : value) + (TextUtils.isEmpty(unit) ? "" : unit);
                    helper.setText(R.id.tv_device_features, content);
                    helper.setOnClickListener(R.id.ll_add_task, v -> {
                        Intent intent = new Intent(activity, AddSubtaskActivity.class);
                        intent.putExtra("device_type", deviceType);
                        intent.putExtra("icon", icon);
                        intent.putExtra("id", id);
                        // sub_id is sent as a string, and only when this row has one.
                        if (map.get("sub_id") != null) {
                            intent.putExtra("sub_id", (int) map.get("sub_id") + "");
                        }
                        intent.putExtra("device_name", device_name);
                        intent.putExtra("device_id", device_id);
                        // The position sent is the one captured when the row was bound, while
                        // delete and delay taps read helper.getPosition() at tap time.
                        intent.putExtra("position", position);
                        intent.putExtra("edit", true);
                        // addType is translated to the addTask values that
                        // SubtaskAddAdapter.startEditActivity routes on (addTask to addOneKey,
                        // link to addCondition); any other addType sends no addTask extra.
                        if (addType.equals("addTask")) {
                            intent.putExtra("addTask", "addOneKey");
                        } else if (addType.equals("link")) {
                            intent.putExtra("addTask", "addCondition");
                        } else if (addType.equals("smart")) {
                            intent.putExtra("addTask", "smart");
                        }
                        activity.startActivity(intent);
                    });
                }
                helper.setOnClickListener(R.id.iv_delete, v -> {
                    if (listener != null) {
                        listener.onItemClick(v, helper.getPosition());
                    }
                });
    }

    public final void showDelayItem(ViewHelper helper) {
        // Hides the action block, shows the delay text with the delay icon, and routes row taps to
        // the listener instead of the editor.
        helper.setVisible(R.id.ll_task, false);
        helper.setVisible(R.id.tv_delay, true);
        helper.setImageResource(R.id.iv_icon, R.drawable.smart_icon_task_delay);
        helper.setOnClickListener(R.id.ll_add_task, v -> {
            if (listener != null) {
                listener.onItemClick(v, helper.getPosition());
            }
        });
    }


    @Override
    public void convert(ViewHelper viewHelper, Map<String, Object> mapData, int position) {
    }


    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }


}
