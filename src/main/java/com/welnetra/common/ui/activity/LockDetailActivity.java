/*
 * Shows one lock's detail screen. The DeviceBean from the launching intent supplies the title and
 * the ids, and bindDevice then starts two separate requests: a security-guard day count and a
 * query for the devices under the gateway. The gateway reply takes the first row whose device_type
 * is "LOCK", stores its id in sensorId, enables the family-member and go-home buttons, and sends a
 * read command for battery level and online status. The status reply recolors the header, sets the
 * online text and the signal and power icons, and saves the battery value to preferences.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LockDetailActivity extends BaseActivity {

    public CommonNavBar navBar;

    /**
     * Starts as the bean's child device id and is replaced by the lock row's device_id once the
     * gateway list arrives. It is the target of the read command and is passed on to the settings,
     * family-member and go-home screens with whatever value it holds when they are tapped.
     */
    public String sensorId;
    public DeviceBean device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_detail;
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.offline_bg_color);
    }

    @Override
    public void bindDevice() {
        // Launchers must put a DeviceBean under "intent_bean", because the next line dereferences
        // it directly.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = device.getChildDeviceId();
        // The title uses the child device type's name when a child type exists, and falls back to
        // the bean's own camera name otherwise.
        navBar.setTitle(device.getChildDeviceType() == null ? device.getCameraName() :
                device.getChildDeviceType().getCameraName());
        /**
         * 请求指令，查询网关下挂载的从设备信息，获取锁设备ID
         */
        fetchGatewayDeviceList();
        // Both requests go out back to back, so their replies can arrive in either order; they
        // update different views.
        fetchSecurityInfo();
    }

    /**
     * 获取安防管家信息
     */
    public final void fetchSecurityInfo() {
        // Queries by the child device id when it is non-empty, otherwise by the camera id.
        ApiClient2.getInstance().getSecurityGuardDays("LockDetailActivity", TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), this::handleSecurityInfoResponse);
    }

    private void handleSecurityInfoResponse(ApiResponse response) {
        // handleResult turns the raw response into a ResultStatus and passes it, together with the
        // response, to applySecurityInfo.
        ApiClient2.getInstance().handleResult(response, resultStatus -> applySecurityInfo(response, resultStatus));
    }

    /**
     * 应用安防管家信息
     */
    private void applySecurityInfo(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String securityDays = MapUtils.getString(response.getResultMap(), "days");
            String bindDevice = MapUtils.getString(response.getResultMap(), "bind_device");
            // An empty days value leaves the label as the layout set it. A bind_device of exactly
            // "0" shows the server's msg as a toast; any other value shows nothing.
            if (!StringUtils.isEmpty(securityDays)) {
                viewFinder.setText(R.id.tv_security_sum, getString(R.string.security_guard_sum_day, securityDays));
            }
            if ("0".equals(bindDevice)) {
                this.showToast(MapUtils.getString(response.getResultMap(), "msg"));
            }
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    /**
     * 读取锁设备状态，获取电池电量与在线状态
     */
    public void fetchLockStatus(String cameraId) {
        // Asks the device identified by sensorId for two attributes, and addresses the command to
        // the gateway camera id passed in. Within this class it is called only after the gateway
        // list has supplied a non-empty sensorId.
        String cmd = CommandBuilder.buildReadCommand(sensorId,
                Arrays.asList("lock_elec_value", "device_status"));
        ApiClient2.getInstance().sendDeviceCommand("LockDetailActivity", cameraId, cmd, this::handleLockStatusResponse);
    }

    private void handleLockStatusResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, resultStatus -> applyLockStatus(response, resultStatus));
    }

    /**
     * 获取网关关联设备时，应用锁信息状态
     */
    private void applyLockStatus(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        // The spinner is dismissed before the status check so that it also closes on failure.
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            String lockElecValue = MapUtils.getString(response.getResultMap(), "lock_elec_value");
            String deviceStatus = MapUtils.getString(response.getResultMap(), "device_status");
            if (!StringUtils.isEmpty(deviceStatus)) {
                // "1" means online: gradient status bar, lock background shape and the full signal
                // icon via "100". Any other non-empty value is treated as offline: offline color
                // and the weakest signal icon via "0". An empty status leaves the header
                // unchanged.
                if ("1".equals(deviceStatus)) {
                    setStatusBarColor(R.color.start_gradient_color);
                    viewFinder.setBackgroundResource(R.id.ll_bg, R.drawable.shape_lock_bg);
                    viewFinder.setDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_line));
                    viewFinder.setText(R.id.tv_online, getString(R.string.online));
                    updateWifiIcon("100");
                } else {
                    viewFinder.setDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_offline));
                    setStatusBarColor(R.color.offline_bg_color);
                    viewFinder.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(this, R.color.offline_bg_color));
                    viewFinder.setText(R.id.tv_online, getString(R.string.offline));
                    updateWifiIcon("0");
                }
            }
            if (!StringUtils.isEmpty(lockElecValue)) {
                // The raw battery value is cached under "lock_elec_value" before the icon is drawn
                // from it.
                ProjectContext.preferences.putString("lock_elec_value", lockElecValue);
                updatePowerIcon(lockElecValue);
            }
        }
    }

    /**
     * 查询网关下挂载的从设备信息，获取锁设备ID
     */
    public void fetchGatewayDeviceList () {
        // The spinner is posted through the nav bar's view queue, so it is shown on the UI thread
        // after the current pass rather than directly inside bindDevice.
        navBar.post(this::showLoading);

        String cmd = CommandBuilder.buildCommand("GET_GATEWAY_DEVICE_LIST");
        ApiClient2.getInstance().sendDeviceCommand("LockDetailActivity", device.getCameraId(), cmd, this::handleGatewayDeviceResponse);
    }

    private void handleGatewayDeviceResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, resultStatus -> applyGatewayDeviceList(response, resultStatus));
    }

    /**
     * 应用网关下列表
     */
    private void applyGatewayDeviceList(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            List deviceList = MapUtils.getList(response.getResultMap(), "device_list");
            // A null or empty list shows the not-found toast, and the buttons stay as the layout
            // defines them.
            if (deviceList == null || deviceList.isEmpty()) {
                showToast(getString(R.string.not_find_gate_device));
                return;
            }
            // Only the first row whose device_type equals "LOCK" (case-sensitive) is used, because
            // the return stops the loop. If no row matches, the loop ends without a toast and
            // sensorId keeps the bean's child id.
            for (Object rowNode : deviceList) {
                Map deviceRow = (Map) rowNode;
                if ("LOCK".equals(deviceRow.get("device_type"))) {
                    sensorId = (String) deviceRow.get("device_id");
                    /**
                     * 刷新按钮
                     */
                    viewFinder.setEnabled(R.id.tv_family_mem, true);
                    viewFinder.setEnabled(R.id.tv_go_home, true);
                    // The buttons are enabled even when the row has no device_id, but the status
                    // read only follows a non-empty id.
                    if (!StringUtils.isEmpty(sensorId)) {
                        fetchLockStatus(device.getCameraId());
                    }
                    return;
                }
            }
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    /**
     * LEFT_FIRST closes the screen, and RIGHT_FIRST opens lock settings with the bean and the
     * current sensorId. Other nav actions are ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent =new Intent(LockDetailActivity.this, LockSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        }
    }
    @Override
    public void setupViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The title text is left empty here because bindDevice sets it from the bean.
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w, "");
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::handleNavBarClick);
        // All four buttons share this activity as their listener, and onClick dispatches them by
        // view id.
        viewFinder.setOnClickListener(R.id.tv_temp_password, this);
        viewFinder.setOnClickListener(R.id.tv_family_mem, this);
        viewFinder.setOnClickListener(R.id.tv_go_home, this);
        viewFinder.setOnClickListener(R.id.tv_lock_record, this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_temp_password == v.getId()) {
            /**
             * 跳转到临时授权
             */
            Intent intent = new Intent(LockDetailActivity.this, TemporaryAuthorizationPwdActivity.class);
            // Unlike the other screens, the temporary-password screen receives the camera id
            // string under "intent_bean" and the bean's child device id, not sensorId, under
            // "device_id".
            intent.putExtra("intent_bean", device.getCameraId());
            intent.putExtra("device_id", device.getChildDeviceId());
            startActivity(intent);

        } else if(R.id.tv_family_mem == v.getId()) {
            /**
             * 家庭成员
             */
            Intent intent =new Intent(LockDetailActivity.this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);

        } else if(R.id.tv_go_home == v.getId()) {
            /**
             * 回家计划
             */
            Intent intent =new Intent(LockDetailActivity.this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);

        } else if(R.id.tv_lock_record == v.getId()) {
            /**
             * 查询日志
             */
            Intent intent =new Intent(LockDetailActivity.this, LockRecordActivity.class);
            // The log screen receives only the bean, with no sensor id.
            intent.putExtra("intent_bean", device);
            startActivity(intent);

        }
    }

    /**
     * 更新电量
     */
    public void updatePowerIcon(String powerNum) {
        // Maps the level into four buckets by upper bound. For example, "60" fails the <=25 and
        // <=50 tests and matches <=75, showing the third icon and "75%". Values above 100 match no
        // branch and keep the previous icon, and non-numeric text throws NumberFormatException.
        if (!StringUtils.isEmpty(powerNum)) {
            int power = Integer.valueOf(powerNum);
            if (power <= 25) {
                viewFinder.setDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power1));
                viewFinder.setText(R.id.tv_power, "25%");
            } else if (power <= 50) {
                viewFinder.setDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power2));
                viewFinder.setText(R.id.tv_power, "50%");
            } else if (power <= 75) {
                viewFinder.setDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power3));
                viewFinder.setText(R.id.tv_power, "75%");
            } else if (power <= 100) {
                viewFinder.setDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power4));
                viewFinder.setText(R.id.tv_power, "100%");
            }
        }
    }

    /**
     * 更新信号
     */
    public void updateWifiIcon(String signalNum) {
        // The first bucket is strictly below 25 here, unlike the power check, so 25 selects the
        // second icon. This class only passes "100" (fourth icon) or "0" (first icon).
        if (!StringUtils.isEmpty(signalNum)) {
            int percent = Integer.valueOf(signalNum);
            if (percent < 25) {
                viewFinder.setDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi1));
            } else if (percent <= 50) {
                viewFinder.setDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi2));
            } else if (percent <= 75) {
                viewFinder.setDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi3));
            } else if (percent <= 100) {
                viewFinder.setDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi4));
            }
        }
        // The label is set on every call, including with an empty input.
        viewFinder.setText(R.id.tv_wifi, getString(R.string.network_signal));
    }

}
