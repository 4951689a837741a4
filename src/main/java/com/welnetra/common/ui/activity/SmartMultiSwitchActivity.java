/*
 * Controls a multi-gang switch attached to a gateway. It lists its sub-switches in a three-column
 * grid, toggles one through the server and renames one through an input dialog. initParams reads
 * the gateway bean, with child id and type already set, and the child's DEVICE_ITEM map. initView
 * titles the screen from device_name, and initData builds the grid and dialog and loads states
 * with getSubSwitchList. A toggle's response lists linkages, and each linkage with directions is
 * requested and, on success, reloads the states. A rename sends the sub_id key and new name, then
 * patches the adapter row remembered from the edit click.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MultiSwitchAdapter;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.dialog.HolderAlertDialog;
import app.device.model.DeviceBean;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

public class SmartMultiSwitchActivity extends BaseActivity implements MultiSwitchAdapter.SwitchItemListener {

    public CommonNavBar navBar;
    public DeviceBean deviceBean;
    public Map<String, Object> deviceItem;
    public RecyclerView recyclerView;
    public MultiSwitchAdapter adapter;
    public HolderAlertDialog inputDialog;
    /**
     * Set by onEditClick and read when the dialog's confirm button is pressed, so they always
     * refer to the last row whose edit was tapped.
     */
    public int selectedId;
    public String inputText;
    public int selectedPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_multi_switch;
    }

    @Override
    public void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // Needs the gateway bean with a child type set, plus the child's DEVICE_ITEM map.
        // SmartGatewayActivity.onSubDeviceClick puts in both.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        // Relies on the child type that SmartGatewayActivity stored on the bean; its set-name
        // image fills the device picture.
        ViewFinder.setImageResource(R.id.iv_device_image, deviceBean.getChildDeviceType().getSetNameImg());
    }

    @Override
    public void initData() {
        initList();
        // 获取数据
        loadDeviceStatus();
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);

        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera,
                (String) deviceItem.get("device_name"));
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(action -> onNavBarClick(action));

        String status;
        // Same mapping as the gateway screen: "1" online, "2" sleep, anything else offline; the
        // raw status also goes to the adapter below.
        if ("1".equals(deviceItem.get("device_status"))) {
            status = getString(R.string.online);
        } else if ("2".equals(deviceItem.get("device_status"))) {
            status = getString(R.string.device_sleep);
        } else {
            status = getString(R.string.offline);
        }
        ViewFinder.setText(R.id.tv_device_status, status);
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivityForResult(intent, 100);
        }
    }

    public final void initList() {
        recyclerView = ViewFinder.getView(R.id.recycler_view);
        // Three sub-switch cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MultiSwitchAdapter(this, (String) deviceItem.get("device_status"));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // 初始化编辑名称的对话框
        initDialog();
    }

    /**
     * 获取所有开关的状态
     */
    public void loadDeviceStatus() {
        showLoading();
        // Queries by the child switch id, not the gateway's camera id.
        ApiClient2.getInstance().getSubSwitchList("SmartMultiSwitchActivity", deviceBean.getChildDeviceId(),
                response -> processListResponse(response));
    }

    private void processListResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleListResult(response, status));
    }

    private void handleListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        hideLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
                ArrayList<Map<String, Object>> data = MapUtils.getList(response.getResultMap(), "data");
            // The "data" list replaces all adapter rows, so each reload shows fresh states.
            adapter.setNewData(data);
        } else {
            showToast(status.getMessage());
        }
    }


    @Override
    public void onSwitchClick(View v, Map<String, Object> itemBean) {
        // sub_id must be stored as an Integer in the row map; unboxing a null or casting another
        // type throws.
        setSubDeviceSwitch((Integer) itemBean.get("sub_id"));
    }

    /**
     * 开关控制
     * @param subDeviceId 子开关id
     */
    public void setSubDeviceSwitch(int subDeviceId) {
        showLoading();
        ApiClient2.getInstance().setSubSwitch("SmartMultiSwitchActivity", deviceBean.getChildDeviceId(),
                "", String.valueOf(subDeviceId),
                response -> processLinkResponse(response));
    }

    private void processLinkResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleLinkResult(response, status));
    }

    private void handleLinkResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> dataMap = MapUtils.getMap(response.getResultMap(), "data");
            // Every path that does not start a linkage request hides loading: an empty data map, a
            // failed status, an empty link list with a fun_tips toast, or a link without
            // directions.
            if (!dataMap.isEmpty()) {
                ArrayList<Map<String, Object>> linkListObj = MapUtils.getList(dataMap, "link");
                // 获取linkId进行查询
                if (linkListObj.isEmpty()) {
                    hideLoading();
                    showToast(getString(R.string.fun_tips));
                } else {
                    // Each link with non-empty directions sends its own linkage request. With two
                    // links, only one having directions, one request goes out, the other iteration
                    // hides loading, and a success reloads the states once; N such links reload N
                    // times.
                    for (Map<String, Object> item : linkListObj) {
                        ArrayList<Map<String, Object>> directionListObj = (ArrayList<Map<String, Object>>) item.get("directions");
                        if (directionListObj != null && !directionListObj.isEmpty()) {
                            requestLinkDetail(String.valueOf(item.get("id")));
                        } else {
                            hideLoading();
                        }
                    }
                }
            } else {
                hideLoading();
            }
        } else {
            hideLoading();
            showToast(status.getMessage());
        }
    }

    /**
     * 请求联动
     * @param linkId 联动id
     */
    public void requestLinkDetail(String linkId) {
        ApiClient2.getInstance().requestLinkage("SmartMultiSwitchActivity", linkId, response -> processAddResponse(response));
    }

    private void processAddResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> onAddResult(status));
    }

    private void onAddResult(ResultCodes.ResultStatus status) {
        hideLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // 重新获取开关状态
            loadDeviceStatus();
        } else {
            showToast(status.getMessage());
        }
    }

    // 初始化输入框
    public final void initDialog() {
        inputDialog = new HolderAlertDialog(this, R.layout.dialog_input_layout);
        inputDialog.setOnClick(R.id.MessageDialog_LeftBtn, this::onCancelClick);
        inputDialog.setOnClick(R.id.MessageDialog_RightBtn, this);
    }

    @Override
    public void onEditClick(View v, Map<String, Object> itemBean, int position) {
        selectedId = (Integer) itemBean.get("sub_id");
        selectedPosition = position;
        // The prefill is one-based: sub_id 0 fills the key string with "1".
        inputDialog.setText(R.id.add_camera_id_edt, getString(R.string.key, String.valueOf(selectedId + 1)));
        inputDialog.show();
    }

    private void onCancelClick(View view) {
        inputDialog.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.MessageDialog_RightBtn) {
            inputText = inputDialog.getText(R.id.add_camera_id_edt).toString();
            // The key sent is the zero-based sub_id as text, for example "0". Empty input is still
            // sent, but the row is patched only for a non-empty name.
            renameSubDevice(deviceBean.getChildDeviceId(), String.valueOf(selectedId), inputText);
            inputDialog.dismissDialog();
        }
    }

    /**
     * 向服务端发送重命名的请求
     */
    public void renameSubDevice(String deviceId, String key, String name) {
        showLoading();
        ApiClient2.getInstance().renameSubSwitch("SmartMultiSwitchActivity", deviceId, key, name,
                response -> processRenameResponse(name, response));
    }

    private void processRenameResponse(String name, ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleRenameResult(name, status));
    }

    private void handleRenameResult(String name, ResultCodes.ResultStatus status) {
        hideLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            if (!TextUtils.isEmpty(name)) {
                // Updates the row in place at the remembered position, so the new name shows
                // without a reload.
                Map<String, Object> map = this.adapter.getData().get(selectedPosition);
                map.put("sub_name", name);
                this.adapter.notifyDataSetChanged();
            }
        } else {
            showToast(status.getMessage());
        }
    }
}
