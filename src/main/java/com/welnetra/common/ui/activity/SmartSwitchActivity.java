/*
 * Shows and controls a wall switch with one, two or three keys, chosen by the child device type
 * GK1, GK2 or GK3; initView hides the rows and control-bar items that a type does not use. On
 * start it loads the stored key names and the states of switch_1 to switch_3. A single method,
 * updateSwitches, applies both the query result and pushes that arrive from the shared notify
 * service. Toggling a bar item sends a set command, and the views are redrawn only after the
 * device reports success. On GK2 and GK3, tapping a key name opens an input dialog that renames
 * that key. Each request runs a send method, then handleResult, then an on... handler that
 * dismisses loading.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.dialog.HolderAlertDialog;
import app.dialog.WheelSelectDialog;
import app.device.util.DensityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartSwitchActivity extends BaseActivity implements NavView.CheckedChangeListener, WheelSelectDialog.WheelSelectListener {

    /**
     * Held in a field so that onDestroy unregisters the same instance that initData registered.
     */
    private final NotifyService.NotifyListener notifyListener = this::onDeviceChange;
    public NavView deviceCtrlBar;
    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    public HolderAlertDialog keyDialog;
    /**
     * Maps a row index to its name view. Both sub_id from the server and selKeyPos index into this
     * array, so they must be 0, 1 or 2.
     */
    public int[] nameId = new int[]{
            R.id.tv_name_0,
            R.id.tv_name_1,
            R.id.tv_name_2
    };
    /**
     * Maps a row index to its switch image. onSwitchSet indexes it by control-bar position, which
     * works because bar items 0 to 2 match rows 0 to 2.
     */
    public int[] imageId = new int[]{
            R.id.iv_image1,
            R.id.iv_image2,
            R.id.iv_image3
    };
    /**
     * The row picked by the last name tap. It is read when the rename is sent and read again when
     * the rename reply arrives.
     */
    public int selKeyPos;
    public Map<String, Object> deviceInfo;

    @Override
    public void initIntentData() {
        super.initIntentData();
        setStatusBarColor(R.color.transparent);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        deviceInfo = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    public void initView() {
        viewHelper.getView(R.id.status_bar).getLayoutParams().height = DensityUtil.getStatusBarHeight(this);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.nav_icon_setup_w,
                (String) deviceInfo.get("device_name"));
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        viewHelper.setImageResource(R.id.iv_device_image,
                deviceBean.getChildDeviceType().getSetNameImg());
        //"device_status":"0",0:离线 1:在线 2:休眠",
        viewHelper.setText(R.id.tv_device_status, "1".equals(deviceInfo.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceInfo.get("device_status")) ? R.string.device_sleep : R.string.offline));
        // Only status "1" gets the online background; sleeping and offline devices share the
        // offline color.
        viewHelper.setBackgroundColorRes(R.id.constraint_layout, "1".equals(deviceInfo.get("device_status")) ? R.color.gateway_bg : R.color.offline_bg_color);
        //设置开关
        deviceCtrlBar = viewHelper.getView(R.id.device_info_ctrl_bar);
        deviceCtrlBar.setOnCheckedChangeListener(this);

        // GK1 shows only row 0, hides bar items 1 and 2, and shows item 3, which onCheckedChanged
        // uses to open the timing screen. GK1 gets no key dialog.
        if (DeviceModel.GK1 == deviceBean.getChildDeviceType()) {
            viewHelper.setVisible(R.id.line1, false);
            viewHelper.setVisible(R.id.line2, false);
            viewHelper.setVisible(R.id.ll_switch_0, true);
            viewHelper.setVisible(R.id.ll_switch_1, false);
            viewHelper.setVisible(R.id.ll_switch_2, false);
            viewHelper.setImageResource(R.id.iv_image1, R.drawable.switch_pic1_on);
            deviceCtrlBar.setVisib(1, false);
            deviceCtrlBar.setVisib(2, false);
            deviceCtrlBar.setVisib(3, true);
        } else if (DeviceModel.GK2 == deviceBean.getChildDeviceType()) {
            deviceCtrlBar.setVisib(2, false);
            viewHelper.setVisible(R.id.line1, true);
            viewHelper.setVisible(R.id.line2, false);
            viewHelper.setVisible(R.id.ll_switch_2, false);
        } else if (DeviceModel.GK3 == deviceBean.getChildDeviceType()) {
            viewHelper.setVisible(R.id.line1, true);
            viewHelper.setVisible(R.id.line2, true);
            viewHelper.setVisible(R.id.ll_switch_2, true);
        }

        // The name views get this activity as their click listener only here. As a result,
        // onClick's name branch, which uses keyDialog, can only run for the types that create the
        // dialog.
        if (DeviceModel.GK2 == deviceBean.getChildDeviceType() || DeviceModel.GK3 == deviceBean.getChildDeviceType()) {
            keyDialog = new HolderAlertDialog(this, R.layout.dialog_input_layout);
            keyDialog.setOnClick(R.id.MessageDialog_LeftBtn,
                    view -> onDialogCancel(view));
            // The confirm button goes to onClick, which reads the entered text and sends the
            // rename.
            keyDialog.setOnClick(R.id.MessageDialog_RightBtn, this);
            viewHelper.setVisible(R.id.ll_switch_0, true);
            viewHelper.setVisible(R.id.ll_switch_1, true);
            viewHelper.setOnClickListener(R.id.tv_name_0, this);
            viewHelper.setOnClickListener(R.id.tv_name_1, this);
            viewHelper.setOnClickListener(R.id.tv_name_2, this);
            viewHelper.setTextDrawable(R.id.tv_name_0, getResources().getDrawable(R.drawable.soc_icon_edit_white));
        }
    }

    @Override
    public void initData() {
        BaseContext.instance.registerListener(notifyListener);
        // Names and switch states are loaded with two separate requests. On GK1 both replies write
        // tv_name_0, so whichever reply is handled last decides its text.
        loadChildList(deviceBean.getChildDeviceId());
        loadDeviceInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_switch;
    }

    private void onDialogCancel(View view) {
        keyDialog.dismissDialog();
    }

    /**
     * 接收指令回复，刷新UI
     *
     * @param msg
     */
    public final void onDeviceChange(String msg) {
        Logger.i("SmartSwitchActivity", "msg: " + msg);
        try {
            Map<String, Object> data = JsonUtils.toMap(msg);
            // Only G_DEVICECHANGE messages with a non-empty data map are applied. Other message
            // types are ignored, and malformed JSON is only printed.
            if ("G_DEVICECHANGE".equals(data.get("type"))) {
                Map map = (Map) data.get("data");
                if (map != null && !map.isEmpty()) {
                    applyDeviceInfo(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过命令获取开关名称
     *
     * @param deviceId
     */
    public void loadChildList(String deviceId) {
        ApiClient2.getInstance().loadSubNames("SmartSwitchActivity", deviceId, response -> requestChildList(response));
    }

    private void requestChildList(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onChildListLoaded(response, code));
    }

    private void onChildListLoaded(ApiResponse response, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> dataList = MapUtils.getList(response.getResultMap(), "data");
            for (Map<String, Object> stringObjectMap : dataList) {
                // Each entry's sub_id is parsed as a row index. For example, sub_id "1" writes
                // sub_name into tv_name_1.
                viewHelper.setText(nameId[Integer.valueOf(String.valueOf(stringObjectMap.get("sub_id")))], (String) stringObjectMap.get("sub_name"));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * 获取开关状态
     */
    public void loadDeviceInfo() {
        // All three keys are asked for whatever the type. updateSwitches applies only those that
        // come back non-empty.
        String cmd = CommandBuilder.buildQuery(deviceBean.getChildDeviceId(), Arrays.asList("switch_1", "switch_2", "switch_3"));
        ApiClient2.getInstance().sendQuery("SmartSwitchActivity", deviceBean.getCameraId(), cmd, response -> requestDeviceInfo(response));
    }

    private void requestDeviceInfo(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onDeviceInfoLoaded(response, code));
    }

    private void onDeviceInfoLoaded(ApiResponse response, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            // The whole result map is passed, so here updateSwitches looks for the switch keys at
            // its top level. The push path passes only the inner data map.
            Map<String, Object> dataMap = response.getResultMap();
            updateSwitches(dataMap);
        }
    }

    @Override
    public void onCheckedChanged(int pos, boolean isChecked) {
        // Status "0" blocks every item, including GK1's timing item 3. A sleeping device, with
        // status "2", still receives commands.
        if ("0".equals(deviceInfo.get("device_status"))) {
            showToast(getString(R.string.device_off_line_tips));
            return;
        }
        // Bar positions 0 to 2 map to switch_1 to switch_3 and to the rows with the same index.
        if (pos == 0) {//开关1
            setSwitch(pos, "switch_1", isChecked ? "1" : "0");
        } else if (1 == pos) {//开关2
            setSwitch(pos, "switch_2", isChecked ? "1" : "0");
        } else if (2 == pos) {//开关3
            setSwitch(pos, "switch_3", isChecked ? "1" : "0");
        }

        // Item 3 acts only on GK1, the one type for which initView shows it.
        if (3 == pos && DeviceModel.GK1 == deviceBean.getChildDeviceType()) {
            Intent i = new Intent(this, TimingActivity.class);
            i.putExtra("intent_bean", deviceBean);
            startActivity(i);
        }
    }

    /**
     * 设置开关
     *
     * @param key
     * @param value
     */
    public void setSwitch(int pos, String key, String value) {
        showLoading();
        // The key array pairs with the values in order: device_id receives the child device id and
        // the chosen switch key receives value.
        String cmd = CommandBuilder.buildSet("SET_GATEWAY_DEVICE_STATUS", new String[]{"device_id", key}, deviceBean.getChildDeviceId(), value);
        ApiClient2.getInstance().sendCommand("SmartSwitchActivity", deviceBean.getCameraId(), cmd, response -> requestSwitchSet(pos, value, response));
    }

    private void requestSwitchSet(int pos, String value, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onSwitchSet(pos, value, code));
    }

    private void onSwitchSet(int pos, String value, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            deviceCtrlBar.setCheck(pos, "1".equals(value));
            // GK1 shows its state as text in tv_name_0 and uses the pic1 images. Other types only
            // swap the pic2 image for row pos.
            if (DeviceModel.GK1 == deviceBean.getChildDeviceType()) {
                viewHelper.setText(R.id.tv_name_0, getString("1".equals(value) ? R.string.switch_open : R.string.switch_close));
                viewHelper.setImageResource(imageId[0], "1".equals(value) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
            } else {
                viewHelper.setImageResource(imageId[pos], "1".equals(value) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
            }
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * 更新设备信息
     *
     * @param map
     */
    public final void applyDeviceInfo(Map<String, Object> map) {
        updateSwitches(map);
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent i = new Intent(this, DeviceSettingsActivity.class);
            i.putExtra("intent_bean", deviceBean);
            startActivityForResult(i, 100);
        }
    }

    @Override
    public void onItemSelected(int pos, String value) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Name taps open the rename dialog, the dialog's confirm button sends the rename, and any
        // other view does nothing.
        if (id != R.id.tv_name_0 && id != R.id.tv_name_1 && id != R.id.tv_name_2) {
            if (id == R.id.MessageDialog_RightBtn) {
                String s = keyDialog.getText(R.id.add_camera_id_edt).toString();
                // The row is sent as a zero-based index string from "0" to "2". The dialog closes
                // right away, without waiting for the reply.
                setChildName(deviceBean.getChildDeviceId(), String.valueOf(selKeyPos), s);
                keyDialog.dismissDialog();
            }
        } else {
            // The row number comes from the tapped view's tag, which must hold "0", "1" or "2".
            // The input is prefilled with the key string formatted with the one-based number; for
            // example, tag "1" fills in 2.
            selKeyPos = Integer.valueOf((String) v.getTag());
            keyDialog.setText(R.id.add_camera_id_edt, getString(R.string.key, String.valueOf(selKeyPos + 1)));
            keyDialog.show();
        }
    }

    /**
     * 修改开关名称
     *
     * @param deviceId
     * @param index
     * @param subName
     */
    public void setChildName(String deviceId, String index, String subName) {
        showLoading();
        // subName is carried through the callbacks so that onNameSet can show it without reading
        // the name back from the device.
        ApiClient2.getInstance().setSubName("SmartSwitchActivity", deviceId, index, subName, response -> requestNameSet(subName, response));
    }

    private void requestNameSet(String subName, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, code -> onNameSet(subName, code));
    }

    private void onNameSet(String subName, ResultCodes.ResultStatus code) {
        dismissLoading();
        if (code == ResultCodes.ResultStatus.SUCCESS) {
            // The row is read from selKeyPos when the reply arrives, so the label that changes is
            // the one picked by the most recent name tap.
            viewHelper.setText(nameId[selKeyPos], subName);
        } else {
            showToast(code.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    DeviceBean bean = (DeviceBean) data.getSerializableExtra("intent_bean");
                    if (bean != null) {
                        deviceBean = bean;
                        // Only RESULT_OK with request code 100 replaces deviceBean; then the title
                        // becomes the camera name of the new device type.
                        navBar.setTitle(deviceBean.getChildDeviceType().getCameraName());
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void updateSwitches(Map<String, Object> map) {
        // Each key is read on its own, and an empty or missing key is skipped. For example, a push
        // that carries only switch_2 changes only row 1.
        String switch1 = MapUtils.getString(map, "switch_1");
        String switch2 = MapUtils.getString(map, "switch_2");
        String switch3 = MapUtils.getString(map, "switch_3");
        if (!TextUtils.isEmpty(switch1)) {
            deviceCtrlBar.setCheck(0, "1".equals(switch1));
            // On GK1 the state also appears as open or close text in tv_name_0, together with the
            // pic1 images.
            if (DeviceModel.GK1 == deviceBean.getChildDeviceType()) {
                viewHelper.setText(R.id.tv_name_0, getString("1".equals(switch1) ? R.string.switch_open : R.string.switch_close));
                viewHelper.setImageResource(imageId[0], "1".equals(switch1) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
            } else {
                viewHelper.setImageResource(imageId[0], "1".equals(switch1) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
            }
        }
        if (!TextUtils.isEmpty(switch2)) {
            deviceCtrlBar.setCheck(1, "1".equals(switch2));
            viewHelper.setImageResource(imageId[1], "1".equals(switch2) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }
        if (!TextUtils.isEmpty(switch3)) {
            deviceCtrlBar.setCheck(2, "1".equals(switch3));
            viewHelper.setImageResource(imageId[2], "1".equals(switch3) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initData, so the shared service no longer calls into
        // this finished screen.
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
