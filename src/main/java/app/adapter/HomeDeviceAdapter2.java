/*
 * Binds DeviceBean rows for the home device list: name, group name or a not-grouped label, icon,
 * online status text with matching colors, and a shared marker. Socket and lamp rows get a power
 * icon that first shows the stored state, is refreshed by a query on every bind, and on tap sends
 * a control that flips it. Lock rows that are neither shared nor doorbells get a
 * temporary-password icon that opens a password screen instead. The bound bean is stored as the
 * power icon's tag, so late responses redraw the icon only while the holder still shows that bean.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.TempPasswordActivity;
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
import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

/**
 * 家页面适配器
 */
public class HomeDeviceAdapter2 extends BaseAdapter2<DeviceBean> {

    public Context context;
    public RecyclerItemListener listener;

    public HomeDeviceAdapter2(Context context) {
        super(context, R.layout.rv_home_item_view3);
        this.context = context;
    }

    /**
     * Whole-row taps go to the listener with the holder's layout position; with no listener set
     * the tap does nothing.
     */
    private void onRootClick(ViewHelper holder, View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, holder.getLayoutPosition());
        }
    }

    /**
     * Lock rows open a password screen for the device id, and the screen is chosen by whether the
     * type is in the I10M series. Any other row asks for the opposite power state: 0 sends 1, and
     * any non-zero value sends 0.
     */
    private void onSwitchClick(DeviceBean item, ViewHelper holder, View v) {
        if (DeviceModel.isLock(item.getDeviceType())) {
            if (DeviceModel.isI10MSeries(item.getDeviceType())) {
                Intent intent = new Intent(mContext, TempPasswordActivity.class);
                intent.putExtra("intent_bean", item.getCameraId());
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", item.getCameraId());
                mContext.startActivity(intent);
            }
        } else {
            int status = item.getPowerSwitch() == 0 ? 1 : 0;
            updatePowerSwitch(holder, item, "power_switch", status);
        }
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHelper holder, final DeviceBean item, int position) {
        holder.setText(R.id.tv_device_name, item.getCameraName());
        holder.setText(R.id.tv_device_addr, TextUtils.isEmpty(item.getGroupName()) ? context.getString(R.string.not_group) : item.getGroupName());

        ImageLoader.loadWithDefault((ImageView) holder.getView(R.id.iv_device_type), item.getIcon());
        // The tag must be set before loadPowerState runs, because the response callbacks compare
        // it with the bean they captured. When the view is rebound to another bean the tag
        // changes, and a late response for the old bean leaves the icon alone.
        holder.getView(R.id.iv_switch).setTag(R.id.iv_switch, item);

        if (DeviceModel.isSocketSeries(item.getDeviceType()) || DeviceModel.isLampSeries(item.getDeviceType())) {
            holder.setVisible(R.id.iv_switch, true);
            // The stored state is shown until the query response arrives.
            holder.setImageResource(R.id.iv_switch, item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
            // A query goes out on every bind, so scrolling a socket or lamp row back into view
            // asks the device again.
            loadPowerState(holder, item);
        } else {
            holder.setVisible(R.id.iv_switch, false);
        }

        // Runs after the socket/lamp check, so for a row that matches both it overrides the power
        // icon. Shared locks (share "1") and doorbells get no password icon.
        if (DeviceModel.isLock(item.getDeviceType()) && !DeviceModel.isDoorbell(item.getDeviceType()) && !"1".equals(item.getShare())) {
            holder.setVisible(R.id.iv_switch, true);
            holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_tp_h);
        }
        
        holder.setVisible(R.id.tv_device_share, "1".equals(item.getShare()));
        
        // Type I9 always reads online, whatever its online field says. For other rows, "0" means
        // offline with faded colors, "1" online and "2" sleeping; any other value sets nothing, so
        // a recycled view keeps the text and colors of the row it last showed.
        if (DeviceModel.I9 == item.getDeviceType()) {
            holder.setText(R.id.tv_device_status, mContext.getString(R.string.online));
            holder.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
        } else if ("0".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status, mContext.getString(R.string.offline));
            holder.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text_alpha));
        } else if ("1".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status, mContext.getString(R.string.online));
            holder.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
        } else if ("2".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status, mContext.getString(R.string.device_sleep));
            holder.setTextColor(R.id.tv_device_status, mContext.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
        }
        
        // Listeners are set again on every bind so they capture this row's bean and holder.
        holder.setOnClickListener(R.id.rl_item_layout, (view) -> onRootClick(holder, view));
        holder.setOnClickListener(R.id.iv_switch, (view) -> onSwitchClick(item, holder, view));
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
                    // On success the reply's power_switch decides the icon. If it is empty the
                    // icon shows off and the bean is left alone; a value such as "1" is stored in
                    // the bean and drawn as on, and 0 as off. The bean is updated even if the
                    // holder has moved on, so a later bind shows the fresh state.
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        String powerSwitch = MapUtils.getString(response.getResultMap(), "power_switch");
                        boolean sameRow = holder.getView(R.id.iv_switch).getTag(R.id.iv_switch) == item;
                        
                        if (StringUtils.isEmpty(powerSwitch)) {
                            if (sameRow) {
                                holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
                            }
                        } else {
                            item.setPowerSwitch(Integer.valueOf(powerSwitch));
                            if (sameRow) {
                                holder.setImageResource(R.id.iv_switch, 
                                        item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                            }
                        }
                    } else {
                        // A failed query shows a toast with the status message.
                        ToastUtils.show(status.getMessage());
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
                    // The bean and icon change only after the device confirms. The icon keeps its
                    // old state while the control is in flight and after a failure, which shows a
                    // toast.
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        item.setPowerSwitch(value);
                        if (holder.getView(R.id.iv_switch).getTag(R.id.iv_switch) == item) {
                            holder.setImageResource(R.id.iv_switch, value == 0 ? 
                                    R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        }
                    } else {
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }
}
