/*
 * Lists time zones as "city  time_zone", with a check icon on the row whose "selected" is "1".
 * Tapping a row shows a loading dialog and sends that row's city to setTimeZone for deviceId. On
 * SUCCESS every row is unmarked, the tapped one is marked, zoneName is returned as the result and
 * the activity finishes. Any other status only shows a toast.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;

import java.util.Map;

public class TimeZoneAdapter extends BaseAdapter2<Map<String, Object>> {

    public String deviceId;
    public Context context;

    public TimeZoneAdapter(Activity activity, String deviceId) {
        super(activity, R.layout.adapter_time_zone);
        this.deviceId = deviceId;
        // Kept as a Context but cast back to Activity for the loading dialog, setResult and
        // finish, so it must be the Activity passed in.
        this.context = activity;
    }


    @Override
    public void convert(ViewHelper holder, Map<String, Object> map, final int position) {
        final String zoneName = MapUtils.getString(map, "city");
        String time_zone = MapUtils.getString(map, "time_zone");
        String selected = MapUtils.getString(map, "selected");
        holder.setText(R.id.zoneName, zoneName + "  " + time_zone);
        // Only the exact string "1" shows the icon; any other value, including empty, hides it.
        if ("1".equals(selected)){
            holder.setVisible(R.id.chooseIv, true);
            holder.setImageResource(R.id.chooseIv, R.drawable.equipment_icon_select);
        } else {
            holder.setVisible(R.id.chooseIv, false);
        }

        holder.setOnClickListener(R.id.zoneLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setZone(map, position);
            }
        });
    }



    public final void setZone(final Map<String, Object> map, final int position) {
        // The loading dialog is dismissed in onSetZoneResult on both success and failure.
        DialogHelper.getInstance().showLoading((Activity) context);
        final String zoneName = MapUtils.getString(map, "city");
        // The city name, not the time_zone text, is what the server receives.
        ApiClient2.getInstance().setTimeZone("setZone", deviceId, zoneName, response -> requestSetZone(map, zoneName, response));
    }


    private void requestSetZone(final Map<String, Object> map, final String zoneName, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, resultStatus -> onSetZoneResult(map, zoneName, resultStatus));
    }

    private void onSetZoneResult(Map<String, Object> map, String zoneName, ResultCodes.ResultStatus resultStatus) {
        DialogHelper.getInstance().dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // Clearing every row before marking the tapped map keeps at most one row selected.
            for (Map<String, Object> row : getData()) {
                row.put("selected", "0");
            }
            map.put("selected", "1");
            notifyDataSetChanged();
            ToastUtils.show(resultStatus.getMessage());
            Intent intent = new Intent();
            // The caller receives the chosen city under "zoneName" together with RESULT_OK.
            intent.putExtra("zoneName", zoneName);
            ((Activity)context).setResult(Activity.RESULT_OK, intent);
            ((Activity)context).finish();
        } else {
            ToastUtils.show(resultStatus.getMessage());
        }
    }
}
