/*
 * Lists timed tasks, each row showing its name, device names and an on/off switch taken from the
 * "switch" field. Tapping a row packs its fields and directions list into editBundle and opens
 * AddTimeTaskActivity for editing. Toggling the switch sends the new state through
 * setTimeTaskSwitch under a loading dialog and puts the switch back if the result is not SUCCESS.
 * A long press goes to the RecyclerItemListener. editBundle and editData are shared by all rows,
 * so each edit tap overwrites the values left by the previous one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.frame.core.ResultCodes;
import app.device.listener.RecyclerItemListener;
import app.device.model.LinkageData;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;

import java.util.ArrayList;
import java.util.Map;

public class AddTimeTaskAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public RecyclerItemListener listener;
    /**
     * One Bundle reused for every edit tap; openEditTask sets every key each time, so nothing from
     * an earlier row survives.
     */
    public Bundle editBundle = new Bundle();
    /**
     * Carries the directions list into the bundle through putSerializable.
     */
    public LinkageData editData = new LinkageData();

    public AddTimeTaskAdapter(Activity activity) {
        super(activity, R.layout.add_time_task_item);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHelper holder, final Map<String, Object> item, int position) {
        // Raw cast of the directions list; a missing key gives null, which is stored into editData
        // unchanged.
        final ArrayList directions = (ArrayList) item.get("directions");
        final String id = MapUtils.getString(item, "id");
        final String name = MapUtils.getString(item, "name");
        final String device_names = MapUtils.getString(item, "device_names");
        final String trigger_time = MapUtils.getString(item, "trigger_time");
        final String cycle = MapUtils.getString(item, "cycle");
        final String repeat = MapUtils.getString(item, "repeat");
        // Only the string "0" shows the switch off; every other returned value shows it on.
        if (MapUtils.getString(item, "switch").equals("0")) {
            ((Switch) holder.getView(R.id.notifi_switch)).setChecked(false);
        } else {
            ((Switch) holder.getView(R.id.notifi_switch)).setChecked(true);
        }
        holder.setText(R.id.tv_name_mode, name);
        holder.setText(R.id.tv_device_name, device_names);
        // The fields are captured at bind time, so a tap edits the values the row had when it was
        // last bound.
        holder.setOnClickListener(R.id.task_item, view -> openEditTask(directions, id, name, trigger_time, cycle, repeat, view));
        // Switch toggles itself before its click listener runs, so isChecked in toggleNotification
        // is already the state the user asked for.
        holder.setOnClickListener(R.id.notifi_switch, view -> toggleNotification(holder, id, view));
        holder.setOnLongClickListener(R.id.task_item, view -> onTaskLongClick(holder, view));
    }

    private void openEditTask(ArrayList directions, String id, String name, String trigger_time, String cycle, String repeat, View view) {
        editData.setList(directions);
        editBundle.putBoolean("isEdit", true);
        editBundle.putString("id", id);
        editBundle.putString("name", name);
        editBundle.putString("trigger_time", trigger_time);
        editBundle.putString("cycle", cycle);
        editBundle.putString("repeat", repeat);
        editBundle.putSerializable("editMap", editData);
        Intent intent = new Intent(activity, AddTimeTaskActivity.class);
        intent.putExtra("edit", editBundle);
        activity.startActivity(intent);
    }

    /**
     * Example: the user turns the switch on, so checked is true and "1" is sent; if the status is
     * not SUCCESS the switch is set back to false. The loading dialog is dismissed and the status
     * message toasted in either case.
     */
    private void toggleNotification(ViewHelper holder, String id, View v) {
        boolean checked = ((Switch) holder.getView(R.id.notifi_switch)).isChecked();
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().setTimeTaskSwitch("MyFragment", checked ? "1" : "0", id,
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    DialogHelper.getInstance().dismissLoading();
                    if (status != ResultCodes.ResultStatus.SUCCESS) {
                        ((Switch) holder.getView(R.id.notifi_switch)).setChecked(!checked);
                    }
                    ToastUtils.show(status.getMessage());
                }));
    }

    /**
     * The long press reports the holder's current position, read at press time.
     */
    private boolean onTaskLongClick(ViewHelper holder, View view) {
        if (listener != null) {
            listener.onItemLongClick(view, holder.getPosition());
        }
        // Returning true consumes the long click, so the row's click does not also fire.
        return true;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }
}
