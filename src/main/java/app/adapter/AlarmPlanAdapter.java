/*
 * Binds alarm-plan rows, each a map with start_time, end_time and weekdays, into one item layout.
 * The two times become an HH:MM-HH:MM range, and the weekday indexes become concatenated labels. A
 * long press opens a confirm dialog, and only the right-hand button passes the row on to
 * deletePlan.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;

import java.util.Map;

public class AlarmPlanAdapter extends BaseAdapter2<Map<String, Object>> {

    public Activity activity;
    public DeviceBean listener;

    public AlarmPlanAdapter(Activity activity, DeviceBean listener) {
        super(activity, R.layout.alarm_paln_item);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The dialog answers later through its callback, so this method returns before the user
     * chooses. A left-button answer does nothing.
     */
    private boolean onPlanLongClick(Map<String, Object> item, View v) {
        DialogHelper.getInstance().showConfirm(activity, activity.getString(R.string.plan_del_tv),
                activity.getString(R.string.setting_sign_out_cancel),
                activity.getString(R.string.setting_sign_out_sure), false,
                result -> {
                    // 确定
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        deletePlan(item);
                    }
                });
        return false;
    }


    @Override
    public void convert(ViewHelper helper, final Map<String, Object> item, int position) {
        // Both times are minutes after midnight: 510 gives 510 / 60 = 8 and 510 % 60 = 30, shown
        // as 08:30. A non-numeric value throws NumberFormatException.
        Integer start = Integer.valueOf(MapUtils.getString(item, "start_time"));
        Integer end = Integer.valueOf(MapUtils.getString(item, "end_time"));
        // weekdays holds comma-separated indexes into the alarm_plan string array. "1,3" appends
        // entries 1 and 3 with no separator, and an index outside the array throws.
        String[] weekdays = MapUtils.getString(item, "weekdays").split(",");
        StringBuffer buf = new StringBuffer();
        for (String weekday: weekdays){
            buf.append(activity.getResources().getStringArray(R.array.alarm_plan)[Integer.valueOf(weekday)]);
        }
        helper.setText(R.id.plan_time,
                String.format("%02d:%02d", start / 60, start % 60) + "-"
                        + String.format("%02d:%02d", end / 60, end % 60));
        helper.setText(R.id.plan_week, buf.toString());
        helper.setOnLongClickListener(R.id.plan_item, v -> onPlanLongClick(item, v));
        helper.setOnClickListener(R.id.plan_item, v -> {});
    }


    public final void deletePlan(final Map<String, Object> item) {
    }
}
