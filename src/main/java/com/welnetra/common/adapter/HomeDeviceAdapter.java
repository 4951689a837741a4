/*
 * Binds each DeviceBean into one grid cell. A bean with an empty camera id becomes the add tile,
 * which gets the add title and hides its room and status. Other beans show their name, room or the
 * not-grouped text, and status text from their online code. Every cell loads its icon, shows a
 * share badge when shared and sends taps to the listener, which may be null.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import app.device.model.DeviceBean;
import app.device.util.ImageLoader;

/**
 * The device grid of the device page: name, room, online state and icon of each device, and the
 * add-device tile (a bean with no camera id). A tap goes to the listener with its bean and position.
 */
public class HomeDeviceAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

    public Context context;
    public DeviceClickListener listener;

    public HomeDeviceAdapter(Context context) {
        // Starts with no data; the device list is supplied later.
        super(R.layout.rv_home_item_view3, null);
        this.context = context;
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        // TextUtils.isEmpty treats null and the empty string alike, so either one marks the add
        // tile.
        boolean addTile = TextUtils.isEmpty(item.getCameraId()); // the add-device entry DeviceFragment appends
        helper.setText(R.id.tv_device_name, addTile ? context.getString(R.string.Text_W_DeviceAdd_Title) : item.getCameraName());
        helper.getView(R.id.tv_device_addr).setVisibility(addTile ? View.GONE : View.VISIBLE);
        helper.getView(R.id.tv_device_status).setVisibility(addTile ? View.GONE : View.VISIBLE);
        // The room text is set even on the add tile, where it is hidden; a null or empty group
        // name shows the not-grouped string.
        helper.setText(R.id.tv_device_addr, TextUtils.isEmpty(item.getGroupName()) ? context.getString(R.string.not_group) : item.getGroupName());
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_device_type), item.getIcon());
        // The share badge follows only the share value "1", independent of the add-tile check.
        helper.getView(R.id.tv_device_share).setVisibility("1".equals(item.getShare()) ? View.VISIBLE : View.GONE);
        // Online code "0" shows offline, "2" shows asleep, and anything else, including null,
        // shows online.
        helper.setText(R.id.tv_device_status, context.getString("0".equals(item.getOnline()) ? R.string.offline
                : "2".equals(item.getOnline()) ? R.string.device_sleep : R.string.online));
        helper.setOnClickListener(R.id.rl_item_layout, v -> {
            if (listener != null) {
                // getLayoutPosition is read at tap time, so the position reflects the current
                // layout, not the one at bind time.
                listener.onDeviceClick(v, item, helper.getLayoutPosition());
            }
        });
    }

    public interface DeviceClickListener {
        void onDeviceClick(View v, DeviceBean deviceBean, int position);
    }
}
