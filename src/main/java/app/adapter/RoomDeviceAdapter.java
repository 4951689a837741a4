/*
 * Binds DeviceBean rows for a room's device list: name, icon, a colored status dot before the
 * name, and the same power and temporary-password icon as the home list. Socket and lamp rows show
 * the stored power state, query the device on every bind and toggle it on tap. Lock rows that are
 * neither shared nor doorbells open a password screen. isBoundTo checks the bean tagged on the
 * power icon, so responses redraw only a holder that still shows that bean. Row taps report the
 * bean itself as well as the position.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.TempPasswordActivity2;
import com.welnetra.common.ui.activity.TemporaryAuthorizationPwdActivity;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.api.CommandBuilder;
import app.device.api.ApiClient2;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

public class RoomDeviceAdapter extends BaseAdapter2<DeviceBean> {

    /**
     * Receives the tapped view, its bean and the holder's layout position.
     */
    public interface RoomItemClickListener {
        void onItemClick(View view, DeviceBean item, int position);
    }

    public Context context;
    public RoomItemClickListener listener;

    public RoomDeviceAdapter(Context context) {
        super(context, R.layout.rv_room_view);
        this.context = context;
    }

    /**
     * I10M-series locks open TempPasswordActivity2 and other locks open
     * TemporaryAuthorizationPwdActivity, both with the device id. Other rows request the opposite
     * power state: a stored 1 sends 0, and a stored 0 sends 1.
     */
    private void onSwitchClick(DeviceBean item, ViewHelper holder, View v) {
        if (DeviceModel.isLock(item.getDeviceType())) {
            if (DeviceModel.isI10MSeries(item.getDeviceType())) {
                Intent intent = new Intent(this.context, TempPasswordActivity2.class);
                intent.putExtra("intent_bean", item.getCameraId());
                this.context.startActivity(intent);
            } else {
                Intent intent = new Intent(this.context, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", item.getCameraId());
                this.context.startActivity(intent);
            }
        } else {
            int status = item.getPowerSwitch() == 0 ? 1 : 0;
            updatePowerSwitch(holder, item, "power_switch", status);
        }
    }

    private void onRootClick(DeviceBean item, ViewHelper holder, View v) {
        if (listener != null) {
            listener.onItemClick(v, item, holder.getLayoutPosition());
        }
    }

    public void setListener(RoomItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Compares identity with the tag set in convert, and returns false once the view has been
     * rebound to another bean.
     */
    private boolean isBoundTo(ViewHelper holder, DeviceBean item) {
        return holder.getView(R.id.iv_switch).getTag(R.id.iv_switch) == item;
    }

    @Override
    public void convert(ViewHelper holder, DeviceBean item, int position) {
        holder.setText(R.id.tv_device_name, item.getCameraName());
        // Must be set before loadPowerState runs, so that its callback can use isBoundTo.
        holder.getView(R.id.iv_switch).setTag(R.id.iv_switch, item);

        ImageLoader.loadWithDefault((ImageView) holder.getView(R.id.iv_device_type), item.getIcon());

        if (DeviceModel.isSocketSeries(item.getDeviceType()) || DeviceModel.isLampSeries(item.getDeviceType())) {
            holder.setVisible(R.id.iv_switch, true);
            holder.setImageResource(R.id.iv_switch, item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
            loadPowerState(holder, item);
        } else {
            holder.setVisible(R.id.iv_switch, false);
        }
        // Overrides the visibility chosen just above, so a matching lock shows the password icon
        // even when the socket/lamp check hid the switch. Shared locks and doorbells get no
        // password icon.
        if (DeviceModel.isLock(item.getDeviceType()) && !DeviceModel.isDoorbell(item.getDeviceType()) && !"1".equals(item.getShare())) {
            holder.setVisible(R.id.iv_switch, true);
            holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_tp_h);
        }
        
        // Only "0", "1" and "2" set a dot; any other value leaves the dot from the row this view
        // last showed.
        if ("0".equals(item.getOnline())) {
            holder.setDrawableLeft(R.id.tv_device_name, R.drawable.shape_offline_dot, 0, 0, 0);
        } else if ("1".equals(item.getOnline())) {
            holder.setDrawableLeft(R.id.tv_device_name, R.drawable.shape_online_dot, 0, 0, 0);
        } else if ("2".equals(item.getOnline())) {
            holder.setDrawableLeft(R.id.tv_device_name, R.drawable.shape_sleep_dot, 0, 0, 0);
        }
        
        holder.setOnClickListener(R.id.iv_switch, (v) -> onSwitchClick(item, holder, v));
        holder.setOnClickListener(R.id.rl_item_layout, (v) -> onRootClick(item, holder, v));
    }
    
    /**
     * 加载电源开关状态
     */
    public final void loadPowerState(ViewHelper holder, DeviceBean item) {
        // 构建查询命令
        String command = CommandBuilder.buildQuery("power_switch");
        
        // 发送查询
        ApiClient2.getInstance().sendQuery("HomeAdapter", 
                item.getCameraId(), 
                command,
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    // Unlike the home list, a failed query here is dropped without a toast. On
                    // success an empty power_switch shows off without touching the bean; a value
                    // is parsed and stored in the bean, and it is drawn only if the holder still
                    // shows that bean.
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        String powerSwitch = MapUtils.getString(response.getResultMap(), "power_switch");
                        
                        if (StringUtils.isEmpty(powerSwitch)) {
                            if (isBoundTo(holder, item)) {
                                holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
                            }
                        } else {
                            item.setPowerSwitch(Integer.valueOf(powerSwitch));
                            if (isBoundTo(holder, item)) holder.setImageResource(R.id.iv_switch, 
                                    item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        }
                    }
                }));
    }
    
    /**
     * 更新电源开关状态
     */
    public final void updatePowerSwitch(ViewHelper holder, DeviceBean item, String identifier, int value) {
        // 构建控制命令
        String command = CommandBuilder.buildControl(identifier, value);
        
        // 发送控制命令
        ApiClient2.getInstance().sendControl("HomeAdapter", 
                item.getCameraId(), 
                command,
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    // The bean and icon change only after success, so the icon shows the old state
                    // until the device confirms; failures show a toast.
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        item.setPowerSwitch(value);
                        if (isBoundTo(holder, item)) holder.setImageResource(R.id.iv_switch, value == 0 ? 
                                R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                    } else {
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }
}
