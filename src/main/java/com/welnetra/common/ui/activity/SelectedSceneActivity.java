/*
 * Lets the user name a device and pick a room from a grid, then either registers the device with
 * the server or renames a device that is already bound. bindViews reads the intent extras and
 * takes the current device from DeviceBindChecker. initView builds the three-column room grid and
 * starts the room-list request. For I9-series and PIB devices it also starts a device-id request
 * that replaces intentString. The confirm button checks the name and the selection before calling
 * saveScene, and each server-response handler dismisses the shared loading dialog. A scene picked
 * in ScenesActivity comes back through onActivityResult under request code 1000.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.SceneAdapter;
import app.device.api.ApiClient2.Api;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.model.SceneBean;
import app.device.util.DialogHelper;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.InputValidator;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SelectedSceneActivity extends BaseActivity {
    public CommonNavBar navBar;
    public RecyclerView recyclerView;
    public EditText deviceNameInput;
    public TextView sceneNameView;
    public List<SceneBean> sceneList;
    public SceneAdapter sceneAdapter;
    public DeviceModel device;
    /**
     * Starts at -1 and is only overwritten in saveScene's add path, from the adapter's selected
     * position.
     */
    public int selectedIndex = -1;
    public String deviceId;
    /**
     * Starts as the "intent_string" extra, but loadDeviceInfo may replace it with the server's
     * "device_id". It is then sent as the first id to both addCamera and updateDeviceName.
     */
    public String intentString;
    /**
     * Comes from the "IS_BIND" extra and defaults to false. It is passed to saveScene as isAdd, so
     * true registers the device and false only renames it.
     */
    public boolean isBind;
    /**
     * Holds the scene picked in ScenesActivity, but saveScene's add path overwrites it with the
     * chosen room's name before sending.
     */
    public String sceneName = "";
    /**
     * Stays empty unless initView sets it to "1" for A5, Q1Pro or QT2 devices, or ScenesActivity
     * returns an id.
     */
    public String sceneId = "";

    /**
     * The request is asynchronous. If the user confirms before it returns, intentString still
     * holds the extra. On failure the server message is shown and intentString is left unchanged.
     */
    public final void loadDeviceInfo() {
        Api.getInstance().getDeviceId("SelectedSceneActivity", (response) -> {
            Api.getInstance().checkResult(response, (status) -> {
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                    intentString = MapUtils.getString(response.getResultMap(), "device_id");
                } else {
                    showToast(status.getMessage());
                }
            });
        });
    }

    /**
     * Drops every character that is not an ASCII letter, a digit or in the CJK ideograph range
     * U+4E00 to U+9FA5, then trims. For example, "Cam 1!" becomes "Cam1".
     */
    public static String sanitizeName(String name) {
        return Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]").matcher(name).replaceAll("").trim();
    }

    /**
     * A name passes only if it is non-empty and sanitizeName leaves it unchanged. So "Cam 1" fails
     * with input_error because the space would be stripped.
     */
    public void saveScene(boolean isAdd, String deviceName, String sceneId) {
        String sanitizedName = sanitizeName(deviceName);

        if (InputValidator.isEmpty(deviceName)) {
            showToast(getString(R.string.device_toast));
        } else if (!(deviceName.equals(sanitizedName))) {
            ToastUtils.show(getString(R.string.input_error));
        } else {
            if (isAdd) {
                // Relies on onClick having already checked that the adapter position is not -1 and
                // that the item is selected.
                selectedIndex = sceneAdapter.getSelectedPosition();
                sceneName = sceneList.get(selectedIndex).getSceneName();
                DialogHelper.getInstance().showLoading(this);
                int deviceType;
                String deviceTag;
                // deviceTag is empty unless the device is I9-series, a gateway child, LOCK or PIB;
                // those devices send their own tag. deviceType is worked out the same way in both
                // branches: 2 for I9P, I9 or I9M, 3 for C1, otherwise 0. For example, a C1 outside
                // those groups sends tag "" and type 3.
                if ((!DeviceModel.isI9Series(device) && !DeviceModel.isGatewayCildDevice(device)) && ((DeviceModel.LOCK != (device)) && (DeviceModel.PIB != (device)))) {
                    deviceTag = "";
                    deviceType = (DeviceModel.I9P == (device)) || (DeviceModel.I9 == (device)) || (DeviceModel.I9M == (device))
                            ? 2 : (DeviceModel.C1 == (device)) ? 3 : 0;
                } else {
                    deviceTag = device.getDeviceTAG();
                    deviceType = (DeviceModel.I9P == (device)) || (DeviceModel.I9 == (device)) || (DeviceModel.I9M == (device))
                            ? 2 : (DeviceModel.C1 == (device)) ? 3 : 0;
                }
                // For PIB the last argument is the raw "intent_string" extra, not the possibly
                // replaced intentString field; every other device sends "".
                Api.getInstance().addCamera("camera_add", intentString, deviceId, deviceName, sceneName, deviceTag, deviceType, sceneId,
                        DeviceModel.PIB == (device) ? getIntent().getStringExtra("intent_string") : "", response -> {
                            requestAddCamera(response);
                        });

                // Runs alongside addCamera with no ordering between the two, and its result status
                // is ignored.
                if (DeviceModel.PIB == (device)) {
                    Api.getInstance().submitDevice("SelectedSceneActivity", getIntent().getStringExtra("intent_string"),
                            response -> Api.getInstance().checkResult(response, status -> {}));
                }
            } else {
                DialogHelper.getInstance().showLoading(this);
                Api.getInstance().updateDeviceName("SelectedSceneActivity", intentString, deviceName, response -> requestSceneSelection(deviceName, response));
            }


        }
    }

    /**
     * On SUCCESS it returns the new name to the caller under "intent_string" with RESULT_OK and
     * closes. On FAIL it shows the message. Any other status only dismisses the loading dialog.
     */
    private void requestSceneSelection(String deviceName, ApiResponse response) {
        Api.getInstance().checkResult(response, status -> {
            DialogHelper.getInstance().dismissLoading();
            switch (status) {
                case SUCCESS:
                    Intent intent = new Intent();
                    intent.putExtra("intent_string", deviceName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case FAIL:
                    showToast(status.getMessage());
                    break;
            }
        });
    }

    /**
     * On success the response goes to BaseContext.handleDeviceAdded. After 100 ms the activity
     * stack is unwound to SmartGatewayActivity for gateway child devices, or to DevicesActivity
     * otherwise, and this screen finishes.
     */
    private void requestAddCamera(ApiResponse response) {
        Api.getInstance().checkResult(response, status -> {
            DialogHelper.getInstance().dismissLoading();
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                BaseContext.instance.handleDeviceAdded(response);

                new Handler().postDelayed(() -> {
                    //跳转到设备列表
                    if (DeviceModel.isGatewayCildDevice(device)) {
                        ActivityStack.getInstance().returnTo(SmartGatewayActivity.class, LearningCenterActivity.class);
                    } else {
                        ActivityStack.getInstance().returnTo(DevicesActivity.class, LearningCenterActivity.class);
                    }

                    finish();
                }, 100);
            } else {
                showToast(status.getMessage());
            }

        });
    }

    /**
     * Turns each "group_name" string into a SceneBean that carries only a name. A null or empty
     * list adds nothing. The local list shadows the field, so this.sceneList is needed to append
     * to the list the adapter holds.
     */
    private void requestGroupList(ApiResponse response) {
        Api.getInstance().checkResult(response, status -> {
            DialogHelper.getInstance().dismissLoading();
            switch (status) {
                case SUCCESS:
                    ArrayList<String> list = MapUtils.getList(response.getResultMap(), "group_name");
                    ArrayList<SceneBean> sceneList = new ArrayList<>();
                    if (null != list && list.size() > 0) {
                        SceneBean sceneBean;
                        for (String name : list) {
                            sceneBean = new SceneBean();
                            sceneBean.setSceneName(name);
                            sceneList.add(sceneBean);
                        }
                    }
                    this.sceneList.addAll(sceneList);
                    sceneAdapter.setData(this.sceneList);
                    break;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selected_scene;
    }

    @Override
    public void onClick(View view) {
        // For the confirm button, the name must be non-empty before a room is checked.
        if (R.id.WDevice_GLW == view.getId()) {
            String deviceName = deviceNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(deviceName)) {
                ToastUtils.show(getString(R.string.set_name));
                return;
            } else if (DeviceModel.isA5Series(device) && DeviceModel.isQ1ProSeries(device) && DeviceModel.isQT2(device) && TextUtils.isEmpty(sceneName)) {
                ToastUtils.show(getString(R.string.selected_scene));
                return;
            }
            // A position of -1 means nothing was picked. An item whose selected flag is off also
            // counts as no room.
            if ((-1 == sceneAdapter.getSelectedPosition()) || !sceneList.get(sceneAdapter.getSelectedPosition()).isSelected()) {
                ToastUtils.show(getString(R.string.selected_room));
            } else {
                // sceneId stays "" unless initView or ScenesActivity has set it.
                saveScene(isBind, deviceName, sceneId);
            }
        } else if (R.id.rl_device_Scenes == view.getId()) {
            // Pre-fills the scene already chosen, so ScenesActivity opens on the current choice.
            Intent intent = new Intent(this, ScenesActivity.class);
            if (!TextUtils.isEmpty(sceneName)) {
                intent.putExtra("scenesName", sceneName);
                intent.putExtra("scenesId", sceneId);
            }
            intent.putExtra("isAdd", true);
            // Request code 1000 is the one onActivityResult matches.
            startActivityForResult(intent, 1000);

        }
    }

    @Override
    public void initView() {

        if (DeviceModel.isI9Series(device)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_scene_setting_I9));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_scene_setting));
        }

        navBar.setOnNavBarClick(action -> handleNavBarClick(action));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        sceneAdapter = new SceneAdapter(this);
        recyclerView.setAdapter(sceneAdapter);
        // The list is created empty and given to the adapter before loadRoomList, so the response
        // can append to the same instance.
        sceneList = new ArrayList<>();
        sceneAdapter.setData(sceneList);
        loadRoomList();

        // This request runs at the same time as the room-list request; neither waits for the
        // other.
        if (DeviceModel.isI9Series(device) || DeviceModel.PIB == device) {
            loadDeviceInfo();
        }

        // Only these device kinds show the scene row and get the default sceneId "1".
        if (DeviceModel.isA5Series(device) || DeviceModel.isQ1ProSeries(device) || DeviceModel.isQT2(device)) {
            sceneId = "1";
            viewFinder.setVisible(R.id.rl_device_Scenes, true);
        } else {
            viewFinder.setVisible(R.id.rl_device_Scenes, false);
        }
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void bindViews() {
        // The values and views set here are the ones initView, onClick and saveScene read later.
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        intentString = getIntent().getStringExtra("intent_string");
        deviceId = getIntent().getStringExtra("device_id");
        device = DeviceBindChecker.getInstance().getDeviceInfo();

        deviceNameInput = viewFinder.getView(R.id.et_device_name);
        deviceNameInput.setText(device.getDeviceName());
        recyclerView = viewFinder.getView(R.id.recycle_view);
        sceneNameView = viewFinder.getView(R.id.et_device_scene);
        sceneNameView.setText(getString(R.string.family_see));
        navBar = viewFinder.getView(R.id.CommonNavBar);

        viewFinder.setOnClickListener(R.id.WDevice_GLW, this);
        viewFinder.setOnClickListener(R.id.rl_device_Scenes, this);

        // Below API 23 the nav bar's margins are reset to zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            navBar.setLayoutParams(layoutParams);
        }

        // Places the tips view below the scene row in the RelativeLayout.
        RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) viewFinder.getView(R.id.tv_sel_tips).getLayoutParams();
        pm.addRule(RelativeLayout.BELOW, R.id.rl_device_Scenes);

    }

    public final void loadRoomList() {
        DialogHelper.getInstance().showLoading(this);
        Api.getInstance().getGroupList("SelectedSceneActivity", response -> requestGroupList(response));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The scene name comes back as "scenesName", but the id is read from "id", not
                    // from the "scenesId" key used when launching.
                    sceneName = data.getStringExtra("scenesName");
                    sceneId = data.getStringExtra("id");
                    sceneNameView.setText(sceneName);
                    break;
            }
        }
    }
}
