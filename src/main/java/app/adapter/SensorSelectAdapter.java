/*
 * Lists sensor types, each with a name from cate_type and a picture from pic, and hands the tapped
 * row's map to the listener if one is set.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.device.util.ImageLoader;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

/**
 * 设备列表
 */
public class SensorSelectAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnSensorSelectListener listener;

    public interface OnSensorSelectListener {
        void onSensorSelected(Map<String, Object> sensor);
    }

    public SensorSelectAdapter(Activity activity) {
        super(activity, R.layout.select_sensor_item_view);
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        viewHolderHelper.setText(R.id.tv_device_name, (String)data.get("cate_type"));
        ImageView imageView = viewHolderHelper.getView(R.id.iv_device_image);
        ImageLoader.loadWithDefault(imageView, (String)data.get("pic"));

        // The whole row view is the click target. The handler is replaced on each bind, so it
        // always refers to the map currently bound to that row.
        viewHolderHelper.getConvertView().setOnClickListener(view -> {
            onSensorClick(data, view);
        });
    }

    private void onSensorClick(Map<String, Object> data, View view) {
        if(null != listener){
            listener.onSensorSelected(data);
        }
    }

    public void setListener(OnSensorSelectListener listener) {
        this.listener = listener;
    }
}
