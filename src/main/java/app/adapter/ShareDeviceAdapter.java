/*
 * Lists shared devices with a name, an icon and a share count. A tap builds a DeviceBean from the
 * item's device_id, device_name and device_type and passes it as the "intent_string" extra to
 * FamilyListActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.FamilyListActivity;

import app.device.model.DeviceBean;
import app.device.util.ImageLoader;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

/**
 * Entity : 分享列表->设备 适配器
 */
public class ShareDeviceAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;

    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.rv_share_device_item_view);
        this.context = context;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        final String shareCountText;
        // A null or empty map returns early. The row keeps whatever its views already held, and no
        // click listener is set in this pass.
        if (item == null || item.size() == 0) return;
        final String deviceName = (String) item.get("device_name");
        helper.setText(R.id.device_name, deviceName);
        // Example: share_cnt 3 replaces the "{s}" placeholder with "3"; a missing key inserts
        // "null" through String.valueOf.
        shareCountText = context.getString(R.string.share_personal).replace("{s}", String.valueOf(item.get("share_cnt")));
        helper.setText(R.id.device_num, shareCountText);
        final String deviceIcon = (String) item.get("icon");
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_user_photo), deviceIcon);
        helper.setOnClickListener(R.id.item_view, v -> {
            openFamilyList(item, v);
        });
    }

    private void openFamilyList(Map<String, Object> item, View v) {
        Intent secondCfgIntent = new Intent(context, FamilyListActivity.class);
        // Only the id, name and type id are filled in; other bean fields keep their defaults.
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setCameraId((String) item.get("device_id"));
        deviceBean.setCameraName((String) item.get("device_name"));
        deviceBean.setTypeId((String) item.get("device_type"));
        secondCfgIntent.putExtra("intent_string", deviceBean);
        context.startActivity(secondCfgIntent);
    }
}
