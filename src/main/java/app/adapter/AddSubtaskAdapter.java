/*
 * Lists the condition options for one device as rows, each showing its "brief" text. Tapping a
 * row's add button takes one of two paths. With no usable "max", the subtask context is put into
 * the shared extras Bundle and IntelligentLinkageActivity is opened at once. Otherwise a wheel
 * dialog asks for a value first, and its listener opens the same activity with "value" and "unit"
 * added. Both paths finish the current activity after starting the new one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.dialog.WheelSelectDialog;

import java.util.ArrayList;
import java.util.Map;

public class AddSubtaskAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    /**
     * One Bundle is reused by every tap, so a key written by an earlier tap stays in it unless a
     * later tap overwrites it.
     */
    public Bundle extras = new Bundle();
    public Boolean editMode = false;
    public String deviceName;
    /**
     * Set only by the wheel dialog listener, from the label the user picked.
     */
    public String value;
    public String iconUrl;
    public final ArrayList< Map<String, Object> > subtasks;
    public String deviceId;
    public String subtaskId;
    public String conditionId;
    /**
     * Adapter-level position string sent as the "position" extra; it is separate from the int row
     * position that convert receives.
     */
    public String position;
    public String deviceType;

    public AddSubtaskAdapter(Activity activity, String iconUrl, String deviceId, String deviceName, String deviceType, String conditionId, String subtaskId, String position, boolean editMode, ArrayList<Map<String, Object>> subtasks) {
        super(activity, R.layout.add_subtask_item);

        this.activity = activity;
        this.iconUrl = iconUrl;
        this.deviceId = deviceId;
        this.deviceName = deviceName;

        this.deviceType = deviceType;
        this.conditionId = conditionId;
        this.subtaskId = subtaskId;
        this.position = position;
        this.editMode = editMode;
        this.subtasks = subtasks;
    }


    @Override
    public void convert(ViewHelper holder, Map<String, Object> source, int position) {
        // The direct path sends this row-level device_type, while the dialog path sends the
        // adapter's deviceType field instead.
        final String itemDeviceType = MapUtils.getString(source, "device_type");
        final String brief = MapUtils.getString(source, "brief");
        final String condition = MapUtils.getString(source, "condition");
        final String unit = MapUtils.getString(source, "unit");
        final String min = MapUtils.getString(source, "min");
        final String max = MapUtils.getString(source, "max");
        final String sep = MapUtils.getString(source, "sep");

        holder.setText(R.id.tv_device_name, brief);
        holder.setOnClickListener(R.id.add_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without a usable range the condition is added directly, otherwise a value is picked first
                if (TextUtils.isEmpty(max) || 0 == Float.valueOf(max)) {
                    extras.putString("icon", iconUrl);
                    extras.putString("id", subtaskId);
                    extras.putString("device_type", itemDeviceType);
                    extras.putString("brief", brief);
                    extras.putString("condition", condition);
                    extras.putString("device_name", deviceName);
                    extras.putString("device_id", deviceId);
                    extras.putString("cnd_id", conditionId);
                    // The qualified name is needed because convert's own int parameter named
                    // position hides this field.
                    extras.putString("position", AddSubtaskAdapter.this.position);
                    extras.putBoolean("edit", editMode);
                    Intent intent = new Intent(mContext, IntelligentLinkageActivity.class);
                    intent.putExtra("AddSubcondition", extras);
                    activity.startActivity(intent);
                    // Finishing after startActivity removes this screen, so Back from the linkage
                    // screen does not return here.
                    activity.finish();
                } else {
                    // Reached only when max parses to a nonzero float, for example min "16", max
                    // "30", sep "1"; min and sep must also be numeric text, or Float.valueOf
                    // throws NumberFormatException.
                    showRangeDialog(brief,condition, Float.valueOf(min), Float.valueOf(max), Float.valueOf(sep),unit);}
            }
        });
    }


    public final void showRangeDialog(final String brief, final String condition, float min, float max, float sep, final String unit) {
        WheelSelectDialog dialog = new WheelSelectDialog(activity);
        dialog.setTitle(brief);
        dialog.setUnit(unit);
        dialog.setNumStyle(min,max,sep);
        // The listener receives the chosen index and label; only the label is kept, converted to a
        // String.
        dialog.setListener((index, label) -> {
            value  =  String.valueOf(label);
            extras.putString("icon", iconUrl);
            extras.putString("id", subtaskId);
            extras.putString("device_type", deviceType);
            extras.putString("brief", brief);
            extras.putString("condition", condition);
            extras.putString("device_name", deviceName);
            extras.putString("device_id", deviceId);
            extras.putString("cnd_id", conditionId);
            // No parameter hides the field here, so this is the adapter's position string.
            extras.putString("position", position);
            extras.putString("value", value);
            extras.putString("unit", unit);
            extras.putBoolean("edit", editMode);
            Intent intent = new Intent(mContext, IntelligentLinkageActivity.class);
            intent.putExtra("AddSubcondition", extras);
            activity.startActivity(intent);
            activity.finish();

        });
        dialog.show();
    }


}
