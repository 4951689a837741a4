/*
 * Creates a scene from a typed name and the devices the user ticks in a three-column grid.
 * setupList points the shared list loader at the scene-device API, and every device in each list
 * response starts unticked. Saving runs two requests in order: addScene with the trimmed name,
 * then editScene with the new scene's id and the camera ids of the ticked devices. The screen
 * closes with RESULT_OK only after the second succeeds; a failure at either step shows the server
 * message and keeps the screen open.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.adapter.SceneCameraAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加场景
 */
public class AddSceneActivity extends BaseActivity {

    public PickerConfig listLoader;
    public EditText nameEdit;
    public UniversalRVWithPullToRefresh recyclerView;
    public CommonNavBar navBar;
    /**
     * Holds the loaded devices and their ticked state, which addDevicesToScene reads back.
     */
    public SceneCameraAdapter sceneAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_scene;
    }

    @Override
    public void initViews() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.plan_add));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        nameEdit = findViewById(R.id.et_device_name);
        recyclerView = findViewById(R.id.recycle_view);
    }

    @Override
    public void initData() {
        setupList();
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
        if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            submitSceneName();
        }
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * 提交场景名字
     */
    public final void submitSceneName() {
        // The name is trimmed, so input of only spaces counts as empty and blocks the request.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText(getResources().getString(R.string.add_group_name));
            return;
        }
        //添加场景
        ApiClient2.getInstance().addScene("EditSceneActivity", name, "", (response) ->
                createScene(response));
    }

    /**
     * 创建场景
     */
    private void createScene(ApiResponse response) {
        // The raw response is passed along with the status because the success branch needs the
        // new scene's id from its result map.
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onCreateSceneResult(response, resultStatus));
    }

    private void onCreateSceneResult(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        switch (resultStatus) {

            case SUCCESS:
                //添加场景设备
                String sceneId = MapUtils.getString(response.getResultMap(), "id");
                addDevicesToScene(sceneId);
                break;
            case FAIL:
                ToastUtils.showText(resultStatus.getMessage());
                break;
            default:
                break;
        }
    }

    public final void addDevicesToScene(String sceneId) {
        // Collects camera ids of ticked devices in list order; with none ticked, or no data, an
        // empty list is sent.
        List<String> deviceIdList = new ArrayList<>();
        // sceneAdapter is created in setupList, which initData runs, so this needs the list to
        // have been set up.
        List<DeviceBean> deviceBeanList = sceneAdapter.getData();
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            for (int i = 0; i < deviceBeanList.size(); i++) {
                DeviceBean deviceBean = deviceBeanList.get(i);
                if (deviceBean.isSelected()) {
                    deviceIdList.add(deviceBean.getCameraId());
                }
            }
        }
        // Only the scene id and the device id list carry values in this call.
        ApiClient2.getInstance().editScene("EditSceneActivity", sceneId, null,
                "", deviceIdList, null, (response) -> saveScene(response));
    }

    /**
     * 保存场景
     */
    private void saveScene(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onSaveResult(resultStatus));
    }

    private void onSaveResult(ResultCodes.ResultStatus resultStatus) {
        switch (resultStatus) {
            case SUCCESS:
                // RESULT_OK is returned only once the devices have been attached as well.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case FAIL:
                ToastUtils.showText(resultStatus.getMessage());
                break;
            default:
                break;
        }
    }

    public final void setupList() {
        listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_SCENE_DATA);
        listLoader.setSubtitle(ApiClient2.getInstance().sceneDeviceApi);
        listLoader.setExtras(ApiClient2.getInstance().getSceneDeviceParams("0"));
        listLoader.setDataKey("data");
        sceneAdapter = new SceneCameraAdapter(this);
        listLoader.setText("EditSceneActivity");
        recyclerView.setISFirstDeal(false);
        listLoader.setLeftText("page");
        listLoader.setResponseListener((response) -> loadSceneList(response));
        // Three columns per row in the device grid.
        recyclerView.loadData(listLoader, sceneAdapter, new GridLayoutManager(this, 3));
    }

    private void loadSceneList(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onSceneListLoaded(response, resultStatus));
    }

    private void onSceneListLoaded(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            List<DeviceBean> deviceBeanList = MapUtils.getList(response.getResultMap(), "data", DeviceBean.class);
            // The tv_not_add_name view is shown when the response holds at least one device and
            // hidden when it holds none.
            viewFinder.setVisibility(R.id.tv_not_add_name, deviceBeanList.size() > 0);
            for (DeviceBean device : deviceBeanList) {
                // Every device starts unticked on each load, so earlier ticks are not carried
                // over.
                device.setSelected(false);
            }
            sceneAdapter.setData(deviceBeanList);
        }
    }

}
