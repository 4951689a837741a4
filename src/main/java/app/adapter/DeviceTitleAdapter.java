/*
 * Binds category titles for a side list and highlights the row at selectedPosition with a white
 * background and size-14 text, while other rows get the default background and size 12. All
 * binding happens in convertWithPayloads. A tap selects that row, binds every row again and asks
 * the hosting DeviceListActivity to scroll to the index stored under the row's "position" key.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DeviceListActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class DeviceTitleAdapter extends BaseAdapter2<Map<String, Object>> {

    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    public int selectedPosition = 0;

    public DeviceTitleAdapter(Context context) {
        super(context, R.layout.device_title_item_view);
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

    }

    @Override
    public void convertWithPayloads(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position, List<Object> payloads) {
        viewHolderHelper.setText(R.id.tv_title, (String) data.get("cate_name"));

        if(selectedPosition == position){
            viewHolderHelper.setBackgroundRes(R.id.title_lay, R.color.color_white);
            viewHolderHelper.setTextSize(R.id.tv_title, 14);
        } else {
            viewHolderHelper.setBackgroundRes(R.id.title_lay, R.color.default_bg_color);
            viewHolderHelper.setTextSize(R.id.tv_title, 12);
        }

        viewHolderHelper.itemView.setOnClickListener((v) -> onTitleClick(position, data, v));
    }

    /**
     * The context must be a DeviceListActivity or the cast throws. The scroll target is the map's
     * own "position" value, not the row's adapter position.
     */
    private void onTitleClick(int position, Map<String, Object> data, View v) {
        setSelectedPosition(position);
        ((DeviceListActivity)mContext).scrollToCategory((int)data.get("position"));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
