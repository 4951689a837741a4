/*
 * Shows a list of cameras, each item a map with "device_name" and "icon", and marks one chosen row
 * with its check box. convert shows the check box only on the row whose position equals
 * selectedPosition. A tap stores that row's position, rebinds every row so the previous mark
 * disappears, then passes the tapped view and map to the listener if one is set. selectedPosition
 * starts at -1, which matches no row, so nothing is marked before the first tap.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.frame.core.util.MapUtils;
import app.device.util.ImageLoader;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

/**
 * Entity : 摄像机选择器
 */
public class CameraSelectorAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public int selectedPosition = -1;
    /**
     * Optional; while null, a tap still moves the mark but reports nothing.
     */
    public OnSelectListener selectListener;

    public CameraSelectorAdapter(Activity activity) {
        super(activity, R.layout.selector_camera_item);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        String deviceName = MapUtils.getString(item, "device_name");
        CheckBox cbBox = helper.getView(R.id.cb_iv);
        if (selectedPosition == position) {
            cbBox.setVisibility(View.VISIBLE);
        } else {
            cbBox.setVisibility(View.GONE);
        }

        String deviceIcon = MapUtils.getString(item, "icon");

        ImageLoader.loadLiveIcon((ImageView) helper.getView(R.id.iv_icon), deviceIcon);
        helper.setText(R.id.tv_device_name, deviceName);
        helper.setOnClickListener(R.id.selector_item, view -> onItemClick(position, item, view));
    }

    private void onItemClick(int position, Map<String, Object> item, View view) {
        // The position is stored before the rebind and before the listener runs, so both see the
        // new choice.
        selectedPosition = position;
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onItemSelected(view, item);
        }
    }

    public void setSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        public void onItemSelected(View view, Map<String, Object> item);
    }
}
