/*
 * Binds each child-device map to a row with its icon, name and a "home" switch. Every switch tap
 * is sent to the server through ApiClient2, and the switch is rolled back when the request fails.
 */
package app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Switch;

import com.welnetra.common.R;

import app.device.api.ApiClient2;
import app.device.util.ImageLoader;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.ToastUtils;

import java.util.Map;

public class ChildDeviceAdminAdapter extends BaseAdapter2<Map<String, Object>> {

    public ChildDeviceAdminAdapter(Context ctx) {
        super(ctx, R.layout.child_device_admin_view);
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_device_image), (String) item.get("icon"));
        helper.setText(R.id.tv_device_name, (String) item.get("device_name"));
        // The switch shows checked only when "home" is the integer 1.
        helper.setChecked(R.id.switch_open, 1 == (Integer) item.get("home"));
        // The Switch has already toggled when the click fires, so isChecked() gives the new state,
        // which is sent as "1" or "0".
        helper.setOnClickListener(R.id.switch_open, v -> {
            ApiClient2.getInstance().setChildDeviceParam("ChildDeviceSettingActivity", (String) item.get("device_id"),
                    "home", ((Switch) v).isChecked() ? "1" : "0", pRet -> {
                        ApiClient2.getInstance().handleResult(pRet, data -> {
                            // On failure the switch goes back to its state before the tap and the
                            // message is shown. Success shows nothing.
                            if (data != ResultCodes.ResultStatus.SUCCESS) {
                                ((Switch) helper.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                                ToastUtils.show(data.getMessage());
                            }
                        });
                    });
        });
    }
}
