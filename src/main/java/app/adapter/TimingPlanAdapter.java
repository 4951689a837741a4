package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import com.welnetra.common.R;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Map;

public class TimingPlanAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    public String deviceId;
    public String deviceType;
    public String[] weekNames;
    public ItemClickListener itemClickListener;

    public TimingPlanAdapter(Activity activity, String deviceId, String deviceType) {
        super(activity, R.layout.rv_go_home_plan_item_view);
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        weekNames = activity.getResources().getStringArray(R.array.week);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(ViewHelper holder, final Map<String, Object> map, final int position) {
        Map act = MapUtils.getMap(map, "todo");
        if (!act.isEmpty()) {
            for (Object key : act.keySet()) {
                String value = (String) act.get(key);
                if (!TextUtils.isEmpty(value)) {
                    // Scene-switch devices get a fixed execute label whatever the value is.
                    if (DeviceModel.isSceneSwitch(DeviceModel.getDeviceType(deviceType))) {
                        holder.setText(R.id.tv_status, mContext.getString(R.string.timing_exe_name));
                    }else {
                        if (DeviceModel.GRM.getDeviceTAG().equals(deviceType)) {
                            // "1" or "up" selects the open label and any other value selects
                            // close; the GRM type uses its up/down wording.
                            holder.setText(R.id.tv_status, mContext.getString("1".equals(value) || "up".equals(value) ? R.string.open_switch_up : R.string.close_switch_down));
                        } else {
                            holder.setText(R.id.tv_status, mContext.getString("1".equals(value) || "up".equals(value) ? R.string.open_switch : R.string.close_switch));
                        }
                    }
                }
            }
        }

        holder.setText(R.id.user_name, MapUtils.getString(map, "execute_time"));
        holder.setImageResource(R.id.iv_type, R.drawable.mes_icon_voice);
        // The value must be numeric text: null makes Integer.valueOf throw NumberFormatException,
        // and a boxed Integer makes the String cast throw ClassCastException.
        int switch_ = Integer.valueOf((String) map.get("switch"));
        if (1 == switch_) {
            holder.setChecked(R.id.switch_open, true);
        } else {
            holder.setChecked(R.id.switch_open, false);
        }

        String repeat = MapUtils.getString(map, "repeat");
        if(!repeat.isEmpty()) {
            // Drops the surrounding characters, for example "[0,6]" becomes "0,6", which then
            // matches the weekend case below.
            String day = repeat.substring(1,repeat.length()-1);
            if (day.contains("0") && day.contains("6") && !day.contains("1") && !day.contains("2") && !day.contains("3")
                    && !day.contains("4") && !day.contains("5")) {
                holder.setText(R.id.voice_date, mContext.getString(R.string.weekend));
            } else if (day.contains("1") && day.contains("2") && day.contains("3") && day.contains("4") && day.contains("5")
                    && !day.contains("0") && !day.contains("6")) {
                holder.setText(R.id.voice_date, mContext.getString(R.string.work_day));
            } else {
                // Same parsing as the other cases: "2, 4" splits into "2" and " 4", and the
                // leading space is dropped before indexing weekNames.
                String[] dayIndexes = day.split(",");

                StringBuilder builder = new StringBuilder();
                for (String s : dayIndexes) {
                    if (!StringUtils.isEmpty(s)) {
                        if (s.length() == 1) {
                            builder.append(weekNames[Integer.valueOf(s)]);
                            builder.append(" ");
                        } else {
                            builder.append(weekNames[Integer.valueOf(s.substring(1))]);
                            builder.append(" ");
                        }
                    }
                }
                holder.setText(R.id.voice_date, builder.toString());
            }
        } else {
            // An empty repeat means the timer runs only once.
            holder.setText(R.id.voice_date, mContext.getString(R.string.execute_once));
        }
        holder.setOnLongClickListener(R.id.voiceLayout, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogHelper.getInstance().showDialog(activity, activity.getString(R.string.timing_plan_del_tips), activity.getString(R.string.setting_sign_out_cancel), activity.getString(R.string.setting_sign_out_sure), false, action -> {
                    if (action == DialogHelper.DialogResult.RIGHT) {
                        deleteTask(map);
                    }
                });

                return true;
            }
        });

        holder.getView(R.id.voiceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(map, holder.getLayoutPosition());
                }
            }
        });


        holder.setOnClickListener(R.id.switch_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Switch has already toggled, so this is the state the user is asking for.
                final String state = ((Switch) v).isChecked() ? "1" : "0";
                // The command carries the timer's id together with the requested state.
                String command = CommandBuilder.buildParams(new String[]{"id", "switch"}, map.get("id"), state);
                ApiClient2.getInstance().sendCommand("TimingActivity", deviceId, command, response -> ApiClient2.getInstance().handleResponse(response, resultStatus -> {
                    if (resultStatus != ResultCodes.ResultStatus.SUCCESS) {
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.show(resultStatus.getMessage());
                    } else {
                        // Writing the state back makes a later rebind show the new value instead
                        // of the old map entry.
                        map.put("switch", state);
                    }
                }));
            }
        });

    }



    public final void deleteTask(final Map<String, Object> map) {
        // Builds the delete command from the timer's id and sends it to this device; the response
        // goes to requestSwitch, which hands the parsed status to onSwitchResult.
        String gatewayDelTimeTask = CommandBuilder.buildCommand("SET_GATEWAY_DEL_TIME_TASK", "id", map.get("id"));
        ApiClient2.getInstance().sendCommand("TimingActivity", deviceId, gatewayDelTimeTask, response -> requestSwitch(map, response));

    }
    private void requestSwitch(final Map<String, Object> map, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, resultStatus -> onSwitchResult(map, resultStatus));
    }

    private void onSwitchResult(Map<String, Object> map, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // The row is removed only after the device confirms the delete; other results leave it
            // in place and show the message.
            removeItem(map);
        } else {
            ToastUtils.show(resultStatus.getMessage());
        }
    }



    public interface ItemClickListener {
        void onItemClick(Map<String, Object> map, int position);
    }
}
