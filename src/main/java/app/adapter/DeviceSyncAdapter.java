/*
 * Binds a list of device maps into rows that show a name and a selection mark, and lets the user
 * pick one row. A row's color and mark come first from its "used" value (0, 1, 2 or any other),
 * then from selectedPosition once a row has been picked, and last from hideSelection, which clears
 * them. A tap on a row whose used is 1 or 2 needs the confirm dialog's RIGHT result first; any
 * other row is picked at once. Either way the pick is stored, hideSelection is reset, all rows are
 * bound again and the listener receives the device map and its position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.util.DialogHelper;

import java.util.Map;

public class DeviceSyncAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    public DeviceSyncAdapter.OnStatusChangeListener listener;
    /**
     * -1 means nothing has been picked in this adapter yet, so the used values alone decide the
     * mark and color until a tap sets it.
     */
    public int selectedPosition = -1;
    /**
     * When true, later binds show no mark and the plain text color on every row, whatever used and
     * selectedPosition say; picking a row sets it back to false.
     */
    public boolean hideSelection;

    public DeviceSyncAdapter(Context context) {
        super(context, R.layout.rv_status_sync_item_view);
        this.context = context;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        // The label is device_name and key_name joined with no separator.
        viewHolderHelper.setText(R.id.device_name, (String) data.get("device_name") + data.get("key_name"));

        // The cast unboxes an Integer, so a missing or non-integer used value throws during
        // binding.
        int used = (int) data.get("used");
        viewHolderHelper.setVisible(R.id.iv_selected, 2 == used);
        if (used == 0) {
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.default_main_text));
        } else if (1 == used) {
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.second_text_color));
        } else if (2 == used) {
            viewHolderHelper.setVisible(R.id.iv_selected, true);
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.default_theme_color));
        }else {
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.default_main_text));
        }

        // A pick overrides the used-based look: with selectedPosition 3, row 3 gets the mark and
        // theme color and every other row loses its mark, even one with used 2. Rows with used 1
        // keep the secondary color either way.
        if(-1 != selectedPosition){
            viewHolderHelper.setVisible(R.id.iv_selected, selectedPosition == position);
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,selectedPosition == position ? R.color.default_theme_color : R.color.default_main_text));

            if (1 == used) {
                viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.second_text_color));
            }
        }

        //隐藏选中状态
        if(hideSelection){
            viewHolderHelper.setVisible(R.id.iv_selected, false);
            viewHolderHelper.setTextColor(R.id.device_name, ContextCompat.getColor(context,R.color.default_main_text));
        }

        // The handler captures the used value and position from this bind, so the choice between
        // the dialog and an immediate pick follows the used value seen at bind time.
        viewHolderHelper.setOnClickListener(R.id.voiceLayout, v -> {
            onItemClicked(used, position, data, v);
        });
    }

    private void onItemClicked(int used, int position, Map<String, Object> data, View view) {

        // Rows already in use (1 or 2) ask for confirmation first; the dialog's choice goes to
        // onSelectResult.
        if(1 == used || 2 == used){
            DialogHelper.getInstance().showConfirmDialog((Activity) context, context.getResources().getString(R.string.sync_device), context.getResources().getString(R.string.setting_sign_out_cancel), context.getResources().getString(R.string.setting_sign_out_sure), false, result -> {
                onSelectResult(position, data, result);
            });
        } else {
            selectedPosition = position;
            hideSelection = false;
            // Binding every row again is what removes the mark from the previously picked row.
            notifyDataSetChanged();

            if (null != listener) {
                listener.onStatusChanged(data, position);
            }
        }
    }

    private void onSelectResult(int position, Map data, DialogHelper.DialogResult result) {
        // Any choice other than the right button leaves the selection and listener untouched.
        if (result != DialogHelper.DialogResult.RIGHT) {
            return;
        }
        selectedPosition = position;
        hideSelection = false;
        notifyDataSetChanged();

        if (null != listener) {
            listener.onStatusChanged(data, position);
        }
    }

    public void setListener(DeviceSyncAdapter.OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(Map<String, Object> device, int position);
    }

    // 隐藏选中状态
    public void setHideSelection(boolean hide){
        this.hideSelection = hide;
    }
}
