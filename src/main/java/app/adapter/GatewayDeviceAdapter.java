/*
 * Renders a gateway's sub-devices, choosing what each row shows from device_type: a status text
 * for GSK4, temperature and humidity for GTE, the power switch for GC1, one to three switch states
 * for switch devices, and for any other type the last event time and message. Switch states are
 * read as numeric strings where 1 means on. After the type branch, a device whose device_status is
 * "0" has that content hidden and an offline help text shown instead. Row taps hand the row's map
 * to a listener set through setOnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.frame.core.util.DateUtils;
import app.device.model.DeviceModel;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class GatewayDeviceAdapter extends BaseAdapter2<Map<String,Object>> {

    public GatewayDeviceClickListener listener;
    public int[] switchIds = new int[] {R.id.tv_switch_0,R.id.tv_switch_1,R.id.tv_switch_2};

    public GatewayDeviceAdapter(Context context) {
        super(context, R.layout.gateway_device_item_view);
    }

    @Override
    public void convert(ViewHelper holder, Map<String,Object> data, int position) {
        // Keeps this row out of view reuse; most branches below only switch views on, so a reused
        // row could otherwise keep views shown for a different device type.
        holder.setIsRecyclable(false);

        ImageView imageView = holder.getView(R.id.iv_device_image);
        ImageLoader.loadWithDefault(imageView,(String)data.get("icon"));
        holder.setText(R.id.tv_device_name, (String)data.get("device_name"));

        // Compared as a string throughout; "0" takes the offline paths, and null matches none of
        // the literals.
        String device_status = (String)data.get("device_status");

        if(DeviceModel.GSK4.getDeviceTAG().equals(data.get("device_type"))){
            holder.setVisible(R.id.tv_online_status, true);
            // "0" shows offline, "1" online, and any other value, null included, the sleep text.
            holder.setText(R.id.tv_online_status,
                    "0".equals(device_status) ? context.getString(R.string.offline) :
                            "1".equals(device_status) ? context.getString(R.string.online) : context.getString(R.string.device_sleep));

        }else if(DeviceModel.GTE.getDeviceTAG().equals(data.get("device_type"))){
            //环境传感器
            holder.setVisible(R.id.ll_gte_sum, true);
            // The raw values are concatenated, so a missing sensor key displays as the text null
            // followed by the unit.
            holder.setText(R.id.tv_tempera_sum, data.get("sensor_t") + "℃");
            holder.setText(R.id.tv_humidity_sum, data.get("sensor_h") + "%");

        }else if(DeviceModel.GC1.getDeviceTAG().equals(data.get("device_type"))){
            if("0".equals(device_status)){
                holder.setVisible(R.id.tv_online_status, true);
                holder.setText(R.id.tv_online_status, context.getString(R.string.offline));
            }else{
                // power_switch must hold a numeric string here; Integer.valueOf throws on null or
                // non-digit text.
                int power_switch = Integer.valueOf((String)data.get("power_switch"));

                holder.setVisible(R.id.ll_switch, true);
                holder.setVisible(R.id.tv_switch_0, true);

                // The value 1 gives the open background, theme colour and open text; any other
                // number gives the closed style.
                holder.setBackgroundRes(R.id.tv_switch_0,1 == power_switch ?
                        R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_0, 1 == power_switch ?
                        R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_0, 1 == power_switch ?
                        context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));
            }

        }else if(DeviceModel.isSwitchDevice(DeviceModel.getDeveiceType((String) data.get("device_type")))){
            //开关
            holder.setVisible(R.id.ll_switch, true);

            // Extra channels come first: GK3 maps switch_2 and switch_3 to the second and third
            // labels, GK2 maps only switch_2, and every switch device then gets switch_1 on the
            // first label. For example GK3 with switch_1 "1", switch_2 "0", switch_3 "1" shows
            // open, closed, open.
            if(DeviceModel.GK3.getDeviceTAG().equals(data.get("device_type"))){
                //3路开关
                int switch_2 = Integer.valueOf((String)data.get("switch_2"));
                int switch_3 = Integer.valueOf((String)data.get("switch_3"));

                holder.setVisible(R.id.tv_switch_1, true);
                holder.setVisible(R.id.tv_switch_2, true);

                holder.setBackgroundRes(R.id.tv_switch_1,1 == switch_2 ?
                        R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch_2 ?
                        R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch_2 ?
                        context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

                holder.setBackgroundRes(R.id.tv_switch_2,1 == switch_3 ?
                        R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_2, 1 == switch_3 ?
                        R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_2, 1 == switch_3 ?
                        context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

            }else if(DeviceModel.GK2.getDeviceTAG().equals(data.get("device_type"))){
                //2路开关
                int switch_2 = Integer.valueOf((String)data.get("switch_2"));

                holder.setVisible(R.id.tv_switch_1, true);

                holder.setBackgroundRes(R.id.tv_switch_1,1 == switch_2 ?
                        R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch_2 ?
                        R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch_2 ?
                        context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

            }

            // Runs for every switch device, so switch_1 must be present and numeric even for
            // multi-channel types.
            holder.setVisible(R.id.tv_switch_0, true);
            int switch_1 = Integer.valueOf((String)data.get("switch_1"));

            holder.setBackgroundRes(R.id.tv_switch_0,1 == switch_1 ?
                    R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
            holder.setTextColorRes(R.id.tv_switch_0, 1 == switch_1 ?
                    R.color.default_theme_color : R.color.device_type_color);
            holder.setText(R.id.tv_switch_0, 1 == switch_1 ?
                    context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

        }else{
            // The time view is shown only for a non-empty create_time; otherwise it is left
            // untouched.
            if(data.get("create_time") != null && !StringUtils.isEmpty((String)data.get("create_time"))){
                holder.setVisible(R.id.tv_time, true);
                String originalTime = (String)data.get("create_time");

                // The day difference picks the format: 0 shows only HH:mm, 1 and 2 prefix the
                // yesterday and day-before-yesterday labels, and anything else shows the full
                // date, so a time three days back at 08:30 shows as yyyy-MM-dd 08:30. getDayDiff
                // is evaluated again at each step.
                if( 0 == DateUtils.getDayDiff(originalTime)){
                    holder.setText(R.id.tv_time, DateUtils.format(originalTime,"HH:mm"));
                }else{
                    if(1 == DateUtils.getDayDiff(originalTime)){
                        holder.setText(R.id.tv_time, context.getString(R.string.yesterday) +
                                DateUtils.format(originalTime,"HH:mm"));
                    }else{
                        if(2 == DateUtils.getDayDiff(originalTime)){
                            holder.setText(R.id.tv_time, context.getString(R.string.before_yesterday) +
                                    DateUtils.format(originalTime,"HH:mm"));
                        }else{
                            holder.setText(R.id.tv_time, DateUtils.format(originalTime,"yyyy-MM-dd HH:mm"));
                        }
                    }
                }
            }

            // Unlike the time view, the log view is hidden explicitly when msg is null or empty.
            if(data.get("msg") != null && !StringUtils.isEmpty((String)data.get("msg"))){
                holder.setVisible(R.id.tv_log, true);
                holder.setText(R.id.tv_log, (String)data.get("msg"));
            }else{
                holder.setVisible(R.id.tv_log, false);
            }
        }

        //不在线的，重写处理
        if("0".equals(device_status)){
            // Applies after every type branch and overrides it: all content views any branch could
            // have shown are hidden, and the status view is reused for the help text, replacing
            // the offline text set for GSK4 or GC1.
            holder.setVisible(R.id.ll_switch, false);
            holder.setVisible(R.id.ll_gte_sum, false);

            holder.setVisible(R.id.tv_time, false);
            holder.setVisible(R.id.tv_log, false);

            holder.setVisible(R.id.tv_online_status, true);
            holder.setText(R.id.tv_online_status, context.getString(R.string.camera_offline_help));
        }

        // The listener is looked up at click time, so one set after binding still receives taps.
        holder.getItemView().setOnClickListener(v -> onItemClick(data, v));
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void onItemClick(Map<String,Object> data, View v) {
        if (listener != null) {
            listener.onSubDeviceClick(data);
        }
    }

    public void setOnItemClickListener(GatewayDeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the same map object the tapped row was bound with.
     */
    public interface GatewayDeviceClickListener {
        void onSubDeviceClick(Map<String,Object> item);
    }
}
