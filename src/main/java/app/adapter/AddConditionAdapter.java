/*
 * Shows linkage conditions, one row per device condition, and copies each bound row into
 * conditionlist as a device_id/condition pair. Tapping a row opens AddSubconditionActivity in edit
 * mode with the whole conditionlist, the row index and, when present, the row's cnd_id. Tapping
 * the delete icon is forwarded to the RecyclerItemListener with the holder's position. Only
 * convert writes the pairs, so conditionlist fills as rows bind and is shared by every row's
 * click.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubconditionActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddConditionAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public Boolean selected;
    public RecyclerItemListener listener;
    public int cnd_id = -1;
    /**
     * Pairs sent to the subcondition screen; a rebound position replaces its own slot, and any
     * other bind appends.
     */
    public ArrayList<Map<String, Object>> conditionlist = new ArrayList<>();
    /**
     * Rebuilt on every bind, so it holds the pair of the row bound last.
     */
    public Map<String, Object> data = new HashMap<>();

    public AddConditionAdapter(Activity activity) {
        super(activity, R.layout.item_add_condition);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHelper holder, final Map<String, Object> item, final int pos) {
        holder.setVisible(R.id.delete_icon, true);
        final String icon = (String) item.get("icon");
        final String mac = (String) item.get("id");
        final String device_name = (String) item.get("device_name");
        final String device_id = (String) item.get("device_id");
        final String device_type = (String) item.get("device_type");
        final String condition = (String) item.get("condition");
        final String brief = (String) item.get("brief");
        final String name = (String) item.get("value");
        final String unit = (String) item.get("unit");
        // A fresh map per bind is needed: reusing one map would make every slot of conditionlist
        // point to the same object and show the last row's values.
        data = new HashMap<>();
        data.put("device_id", device_id);
        data.put("condition", condition);
        // Example: with two stored pairs, binding pos 1 replaces index 1, while binding pos 2
        // appends a third entry.
        if (pos < conditionlist.size()) {
            conditionlist.set(pos, data);
        } else {
            conditionlist.add(data);
        }
        // cnd_id keeps the last non-null value seen while binding and is shared by all rows; an
        // edit sets it to the tapped row's own cnd_id first, -1 when the row has none.
        if (item.get("cnd_id") != null) {
            cnd_id = (Integer) item.get("cnd_id");
        }
        ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_icon), icon);
        holder.setText(R.id.tv_device_name, device_name);
        // Feature text is brief followed by value and unit, each left out when empty; brief "Temp
        // > ", value "30", unit "°C" gives "Temp > 30°C".
        holder.setText(R.id.tv_device_features, brief + (TextUtils.isEmpty(name) ? "" : name) + (TextUtils.isEmpty(unit) ? "" : unit));
        // holder.getPosition() is read when the icon is tapped, not the pos captured at bind time.
        holder.setOnClickListener(R.id.delete_icon, v -> onDeleteClick(holder, v));
        holder.setOnClickListener(R.id.ll_add_task, v -> {
            cnd_id = item.get("cnd_id") != null ? (Integer) item.get("cnd_id") : -1;
            startSubcondition(device_type, icon, mac, device_name, device_id, pos, v);
        });
    }

    private void onDeleteClick(ViewHelper holder, View v) {
        if (listener != null) {
            listener.onItemClick(v, holder.getPosition());
        }
    }

    /**
     * Sends the row's identifiers together with the whole conditionlist, so the next screen gets
     * every pair and the index of the one being edited; the list travels as a Serializable extra.
     */
    private void startSubcondition(String device_type, String icon, String mac, String device_name, String device_id, final int pos, View view) {
        Intent intent = new Intent(activity, AddSubconditionActivity.class);
        intent.putExtra("device_type", device_type);
        intent.putExtra("icon", icon);
        intent.putExtra("id", mac);
        // cnd_id is sent as a string, and only when the row has one.
        if (cnd_id != -1)
            intent.putExtra("cnd_id", cnd_id + "");
        intent.putExtra("device_name", device_name);
        intent.putExtra("device_id", device_id);
        intent.putExtra("index", pos);
        intent.putExtra("conditionlist", conditionlist);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }
}
