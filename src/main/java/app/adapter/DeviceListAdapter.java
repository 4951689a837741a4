/*
 * Binds DeviceBean rows with name, group (or a not-grouped label), icon, share badge and an
 * online-state dot and colours. A switch button is added for socket and lamp devices and for
 * unshared non-doorbell locks. A row tap forwards the current layout position to the
 * RecyclerItemListener; a switch tap opens a temporary-password screen for locks or toggles power
 * for the others. Power state is fetched from the device on every bind and written back into the
 * bean. The iv_switch view's tag holds the bean last bound to it, and each async callback compares
 * it before touching a possibly recycled view.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import app.device.listener.RecyclerItemListener;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

public class DeviceListAdapter extends BaseAdapter2<DeviceBean> {

    public Context context;
    public RecyclerItemListener itemClickListener;

    public DeviceListAdapter(Context context) {
        super(context,R.layout.rv_home_item_view);
        this.context = context;
    }

    public void setOnItemClickListener(RecyclerItemListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void convert(ViewHelper helper, final DeviceBean bean, int position) {
        helper.setText(R.id.tv_device_name,bean.getCameraName());
        helper.setText(R.id.tv_device_addr,TextUtils.isEmpty(bean.getGroupName())? context.getString(R.string.not_group):bean.getGroupName());
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_device_type), bean.getIcon());
        // The tag is set before the query so the query's callback can tell whether this holder
        // still shows this bean.
        helper.getView(R.id.iv_switch).setTag(bean);
        // The cached powerSwitch draws the icon at once (0 off, anything else on). loadPowerSwitch
        // then replaces it with the value read from the device.
        if (DeviceModel.isSocketSeries(bean.getDeviceType()) || DeviceModel.isLampSeries(bean.getDeviceType())){
            helper.setVisible(R.id.iv_switch, true);
            helper.setImageResource(R.id.iv_switch, bean.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
            loadPowerSwitch(helper,bean);
        }else {
            helper.setVisible(R.id.iv_switch, false);
        }
        // Runs after the power block, so for a lock it overrides the visibility and the image.
        // Shared locks (share "1") and doorbells get no button.
        if (DeviceModel.isLock(bean.getDeviceType()) && !DeviceModel.isDoorbell(bean.getDeviceType()) && !"1".equals(bean.getShare())){
            helper.setVisible(R.id.iv_switch, true);
            helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_tp_h);
        }
        helper.setVisible(R.id.tv_device_share,"1".equals(bean.getShare()));
        // A type equal to DeviceModel.I9 gets no dot and normal colours whatever its online value.
        // Otherwise online "0" gets the offline dot and faded colours, "1" the online dot, and "2"
        // the offline dot with normal colours; any other value sets neither.
        if(DeviceModel.I9 == bean.getDeviceType()){
            helper.setDrawableLeft(R.id.tv_device_name, 0,0,0,0);
            helper.setTextColor(R.id.tv_device_name,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_addr,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_share,mContext.getResources().getColor(R.color.default_main_text));
        }else if("0".equals(bean.getOnline())){
            //离线
            helper.setDrawableLeft(R.id.tv_device_name, R.drawable.shape_offline_dot,0,0,0);
            helper.setTextColor(R.id.tv_device_name,mContext.getResources().getColor(R.color.default_main_text_alpha));
            helper.setTextColor(R.id.tv_device_addr,mContext.getResources().getColor(R.color.default_main_text_alpha));
            helper.setTextColor(R.id.tv_device_share,mContext.getResources().getColor(R.color.default_main_text_alpha));
        }else if("1".equals(bean.getOnline())){
            //在线
            helper.setDrawableLeft(R.id.tv_device_name,R.drawable.shape_online_dot,0,0,0);
            helper.setTextColor(R.id.tv_device_name,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_addr,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_share,mContext.getResources().getColor(R.color.default_main_text));
        }else if("2".equals(bean.getOnline())){
            //异常
            helper.setDrawableLeft(R.id.tv_device_name,R.drawable.shape_offline_dot,0,0,0);
            helper.setTextColor(R.id.tv_device_name,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_addr,mContext.getResources().getColor(R.color.default_main_text));
            helper.setTextColor(R.id.tv_device_share,mContext.getResources().getColor(R.color.default_main_text));
        }
        // The click reads getLayoutPosition at tap time rather than the bound position, so a moved
        // row reports where it now is.
        helper.setOnClickListener(R.id.rl_item_layout, v -> onDeviceClick(helper ,v));
        helper.setOnClickListener(R.id.iv_switch, v -> onSwitchClick(bean, helper, v));
    }

    private void onDeviceClick(ViewHelper helper, View v) {
        if (itemClickListener != null){
            itemClickListener.onItemClick(v, helper.getLayoutPosition());
        }
    }

    private void onSwitchClick(DeviceBean bean, ViewHelper helper, View v) {
        // isLock is tested first, so a lock never reaches the power toggle. Both password screens
        // receive the camera id under "intent_bean".
        if (DeviceModel.isLock(bean.getDeviceType())){//I10M系列---直接进入密码设置页面
            if (DeviceModel.isI10MSeries(bean.getDeviceType())){
                Intent intent = new Intent(mContext, TempPasswordActivity2.class);
                intent.putExtra("intent_bean", bean.getCameraId());
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", bean.getCameraId());
                mContext.startActivity(intent);
            }
        }else {
            // Sends the opposite of the cached value: 0 becomes 1 and any non-zero value becomes
            // 0. The bean and the icon change only once the device reports success.
            setPowerSwitch(helper, bean,"power_switch",bean.getPowerSwitch() == 0? 1 : 0);
        }
    }

    public final void loadPowerSwitch(final ViewHelper helper, final DeviceBean bean){
        // 异步查询设备控制状态
        String command = CommandBuilder.buildQuery("power_switch");
        // Only a SUCCESS status is handled; other statuses leave the bean and the icon unchanged.
        ApiClient2.getInstance().queryDevice("HomeAdapter", bean.getCameraId(), command, result -> {
                    ApiClient2.getInstance().handleResponse(result, status -> {
                        if (status == ResultCodes.ResultStatus.SUCCESS){
                            String switchValue = MapUtils.getString(result.getResultMap(), "power_switch");
                            // Compares by reference. If the holder has since been rebound to
                            // another bean, the view is left alone, but this bean is still
                            // updated.
                            boolean stillBound = helper.getView(R.id.iv_switch).getTag() == bean;
                            // An empty reply shows the off icon without changing the bean's stored
                            // value.
                            if (StringUtils.isEmpty(switchValue)) {
                                if (stillBound) {
                                    helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
                                }
                            } else {
                                // A non-numeric reply throws NumberFormatException here.
                                bean.setPowerSwitch(Integer.valueOf(switchValue));
                                if (stillBound) {
                                    helper.setImageResource(R.id.iv_switch, bean.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                                }
                            }
                        }
                    });
                }
        );
    }

    /**
     * On success the bean gets the new value, and the icon follows if the holder still shows this
     * bean. On failure the status message is toasted and nothing changes.
     */
    public final void setPowerSwitch(ViewHelper helper, DeviceBean bean, String key, int value){
        String command = CommandBuilder.buildSetCommand(key, value);
        ApiClient2.getInstance().sendCommand("HomeAdapter", bean.getCameraId(), command, result -> {
            ApiClient2.getInstance().handleResponse(result, status -> {
                if (status == ResultCodes.ResultStatus.SUCCESS){
                    bean.setPowerSwitch(value);
                    if (helper.getView(R.id.iv_switch).getTag() == bean) {
                        helper.setImageResource(R.id.iv_switch, value == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                    }
                }else {
                    ToastUtils.show(status.getMessage());
                }
            });
        });
    }
}
