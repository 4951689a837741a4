/*
 * Renders devices with checkboxes for choosing the members of a device group. The chosen mac ids
 * are kept in selectedList, and the list is pushed to the hosting Context after each change.
 * Binding depends on two values set beforehand: groupName, the group being edited, and
 * selectedIds, a comma-separated list of mac ids already chosen. Devices already in a group
 * (in_group "1") may show cb_unselect instead of the checkbox, and taps on them are refused with a
 * toast. The exception is when selectedIds is set and the device's group is groupName. Every
 * accepted tap goes through toggleSelection.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class DeviceSelectAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public String groupName;
    public String selectedIds;
    /**
     * Holds mac id strings, and the same list instance is handed to the callback on every change.
     */
    public ArrayList selectedList = new ArrayList();
    public final OnSelectionChangedListener callback;

    public DeviceSelectAdapter(Context context) {
        super(context, R.layout.item_select_device);
        this.context = context;
        notifyDataSetChanged();
        // The Context must implement OnSelectionChangedListener, or this cast throws
        // ClassCastException during construction.
        this.callback = (OnSelectionChangedListener) this.context;
    }

    /**
     * This handler is used when selectedIds is set. It refuses a grouped device whose group
     * differs from groupName and toggles every other row. When groupName is empty, no device is
     * refused.
     */
    private void onGroupItemClick(String inGroup, String gruopN, ViewHelper helper, String macId, CheckBox cbChecked, View view) {
        if (inGroup.equals("1")
                && !TextUtils.isEmpty(groupName)
                && !groupName.equals(gruopN)) {
            ToastUtils.show(context.getString(R.string.device_unselected));
        } else {
            toggleSelection(helper, macId, cbChecked);
        }
    }

    /**
     * This handler is used when no selectedIds were given. It refuses every device already in a
     * group, including members of groupName.
     */
    private void onUnselectedItemClick(String inGroup, ViewHelper helper, String macId, CheckBox cbChecked, View view) {
        if (inGroup.equals("1")) {
            ToastUtils.show(context.getString(R.string.device_unselected));
        } else {
            toggleSelection(helper, macId, cbChecked);
        }
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        String name = MapUtils.getString(data, "name");
        String macId = MapUtils.getString(data, "mac_id");
        String inGroup = MapUtils.getString(data, "in_group");
        String gruopN = MapUtils.getString(data, "group_name");
        CheckBox cbChecked = helper.getView(R.id.cb_iv);
        CheckBox cbUnSelect = helper.getView(R.id.cb_unselect);
        helper.setText(R.id.tv_device_name, name);
        // There are two binding modes: with selectedIds, preselected devices start checked;
        // without it, only group membership decides what is shown.
        if (!TextUtils.isEmpty(selectedIds)) {
            // Whole ids are matched after splitting, so selectedIds "a1,b2" marks mac_id "b2" but
            // not "b".
            if (Arrays.asList(selectedIds.split(",")).contains(macId)) {
                helper.setChecked(R.id.cb_iv, true);
                cbChecked.setVisibility(View.VISIBLE);
                cbUnSelect.setVisibility(View.INVISIBLE);
                // This guard is needed because convert runs again on every rebind and scroll;
                // without it the same id would be added again each time.
                if (!selectedList.contains(macId)) {
                    selectedList.add(macId);
                }
                // The callback also fires during binding, so the host learns about preselected
                // devices before any tap.
                this.callback.onSelectionChanged(selectedList);
            } else if (!TextUtils.isEmpty(groupName)
                    && gruopN.equals(groupName)) {
                helper.setChecked(R.id.cb_iv, true);
                cbChecked.setVisibility(View.VISIBLE);
                cbUnSelect.setVisibility(View.INVISIBLE);
            } else {
                //已绑定的分组方式
                if (inGroup.equals("1")) {
                    cbChecked.setVisibility(View.INVISIBLE);
                    cbUnSelect.setVisibility(View.VISIBLE);
                } else {
                    // Rebinding restores the check from selectedList, so a recycled view does not
                    // carry over another row's state.
                    helper.setChecked(R.id.cb_iv, selectedList.contains(macId));
                    cbChecked.setVisibility(View.VISIBLE);
                    cbUnSelect.setVisibility(View.INVISIBLE);
                }
            }
            helper.setOnClickListener(R.id.alarm_close_lay,
                    v -> onGroupItemClick(inGroup, gruopN, helper, macId, cbChecked, v));
        } else {
            // Without selectedIds, members of the edited group show an unchecked checkbox, yet
            // their taps still go to onUnselectedItemClick, which refuses in_group "1".
            if (gruopN.equals(groupName) && inGroup.equals("1")) {
                helper.setChecked(R.id.cb_iv, false);
                cbChecked.setVisibility(View.VISIBLE);
                cbUnSelect.setVisibility(View.INVISIBLE);
            } else {
                //已绑定其他分组
                if (inGroup.equals("1") && !gruopN.equals(groupName)) {
                    cbChecked.setVisibility(View.INVISIBLE);
                    cbUnSelect.setVisibility(View.VISIBLE);
                }
            }
            helper.setOnClickListener(R.id.alarm_close_lay,
                    v -> onUnselectedItemClick(inGroup, helper, macId, cbChecked, v));

        }
    }

    /**
     * The checkbox's current state decides the action: checked removes macId, unchecked adds it.
     * In both cases the host is then sent the updated list.
     */
    public final void toggleSelection(ViewHelper helper, String macId, CheckBox cbChecked) {
        if (cbChecked.isChecked()) {
            helper.setChecked(R.id.cb_iv, false);
            selectedList.remove(macId);
            this.callback.onSelectionChanged(selectedList);
        } else {
            helper.setChecked(R.id.cb_iv, true);
            selectedList.add(macId);
            this.callback.onSelectionChanged(selectedList);
        }
    }

    public void setGroupName(String name) {
        groupName = name;
    }


    /**
     * Call this, together with setGroupName, before the rows are bound, because convert reads both
     * fields on every bind.
     */
    public void setSelectedIds(String selectedIds) {
        this.selectedIds = selectedIds;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList list);
    }
}
