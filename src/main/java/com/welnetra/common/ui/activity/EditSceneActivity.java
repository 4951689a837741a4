/*
 * Lets the user rename a scene, move cameras into or out of it, or delete it. Two three-column
 * grids are loaded from the server: one holds the cameras of the scene identified by sceneId, the
 * other the cameras fetched with scene id "0". Each load goes through a PickerConfig handed to
 * UniversalRecycleView, whose response listener routes the reply to a handler that fills the
 * matching SceneCameraAdapter. Saving turns the selection states of both adapters into add and
 * remove lists for one update request. Both the update and the delete close the screen with
 * RESULT_OK on success and only log the message otherwise.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.SceneCameraAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 编辑场景/修改场景名称
 */
public class EditSceneActivity extends BaseActivity {

    public CommonNavBar navBar;

    public EditText deviceNameEdit;
    public UniversalRecycleView addRecycleView;
    /**
     * Shared by both list setups; after initData it holds the config built last, the one for the
     * not-added list.
     */
    public PickerConfig listParams;
    public UniversalRecycleView notRecycleView;

    public SceneCameraAdapter addAdapter;
    public SceneCameraAdapter notAdapter;
    /**
     * Read from the intent in initData; it must be set before initDeviceList builds its request
     * parameters and before any save or delete.
     */
    public String sceneId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_scene;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The right text of the bar is the save label; its RIGHT_TEXT action triggers saveScene.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.choose));
        navBar.setOnNavBarClick(this::onNavBarClick);
        deviceNameEdit = findViewById(R.id.et_device_name);
        addRecycleView = findViewById(R.id.add_recycle_view);
        notRecycleView = findViewById(R.id.not_recycle_view);
        viewFinder.setClickListener(R.id.tv_del_scene, this);
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            this.finish();
        }
        if (navAction == CommonNavBar.NavAction.RIGHT_TEXT) {
            saveScene();
        }

    }

    @Override
    public void initData() {
        // Read before the two list loads because initDeviceList passes sceneId into its request
        // parameters.
        sceneId = getIntent().getStringExtra("intent_string");
        // The current scene name arrives as "intent_type" and seeds the editable field that
        // saveScene reads back.
        deviceNameEdit.setText(getIntent().getStringExtra("intent_type"));
        initDeviceList();
        initNotAddList();


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_del_scene) {
            onDeleteSceneClick();
        }
    }

    public final void onDeleteSceneClick() {
        showLoading();
        // The loading indicator is dismissed in deleteSceneRequest as soon as the response
        // arrives, before the result is examined.
        ApiClient2.getInstance().deleteScene("EditSceneActivity", sceneId, (ApiResponse apiResponse) -> {
            deleteSceneRequest(apiResponse);
        });
    }

    public final void saveScene() {

        String sceneName = deviceNameEdit.getText().toString().trim();
        // The check runs after trimming, so a name of only spaces also shows the prompt and sends
        // nothing.
        if (TextUtils.isEmpty(sceneName)) {
            ToastUtils.show(getResources().getString(R.string.add_group_name));
            return;
        }
        List<String> list_del = new ArrayList<>();
        // Cameras in the scene start selected only when they have a group name (see
        // handleDeviceListLoaded); any that are unselected at save time are sent as removals.
        // Example: in-scene A selected, in-scene B unselected and outside camera C selected give
        // list_add [C] and list_del [B].
        List<DeviceBean> list_del_card = addAdapter.getData();

        if (list_del_card != null && list_del_card.size() > 0) {
            for (int i = 0; i < list_del_card.size(); i++) {
                DeviceBean deviceBean = list_del_card.get(i);
                if (!deviceBean.isSelected()) {
                    list_del.add(deviceBean.getCameraId());
                }


            }
        }


        List<String> list_add = new ArrayList<>();
        // Outside cameras are added only when the user has selected them.
        List<DeviceBean> list_not_card = notAdapter.getData();

        if (list_not_card != null && list_not_card.size() > 0) {
            for (int i = 0; i < list_not_card.size(); i++) {
                DeviceBean deviceBean = list_not_card.get(i);
                if (deviceBean.isSelected()) {
                    list_add.add(deviceBean.getCameraId());
                }


            }
        }

        showLoading();
        // The empty string is sent unchanged as the fourth argument, and the name is sent every
        // time, even when only the camera lists changed.
        ApiClient2.getInstance().updateScene("EditSceneActivity", sceneId, sceneName, "", list_add, list_del, (ApiResponse apiResponse) -> {
            deleteDevicesRequest(apiResponse);
        });

    }

    public final void initDeviceList() {
        listParams = new PickerConfig();
        listParams.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listParams.setSubtitle(ApiClient2.getInstance().baseUrl);
        // Requests the cameras of this scene; "page" and "data" tell the list view which key
        // drives paging and where the items sit in the reply.
        listParams.setExtras(ApiClient2.getInstance().getSceneParams(sceneId));
        listParams.setOptions("data");
        addAdapter = new SceneCameraAdapter(this);
        listParams.setText("EditSceneActivity");
        // Both lists turn off the view's own first-load handling and error page; their data is
        // applied by the response handlers instead.
        addRecycleView.setISFirstDeal(false);
        addRecycleView.setIsShowErrorPage(false);
        listParams.setLeftText("page");
        listParams.setResponseListener(apiResponse -> {
            loadDeviceList(apiResponse);
        });
        addRecycleView.loadData(listParams, addAdapter, new GridLayoutManager(this, 3), true);
    }

    public final void initNotAddList() {
        listParams = new PickerConfig();
        listParams.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listParams.setSubtitle(ApiClient2.getInstance().baseUrl);
        // Same setup as initDeviceList, but with scene id "0" and with the reply going to
        // loadNotAddList.
        listParams.setExtras(ApiClient2.getInstance().getSceneParams("0"));
        listParams.setOptions("data");
        notAdapter = new SceneCameraAdapter(this);
        listParams.setText("EditSceneActivity");
        notRecycleView.setISFirstDeal(false);
        notRecycleView.setIsShowErrorPage(false);
        listParams.setLeftText("page");
        listParams.setResponseListener(apiResponse -> {
            loadNotAddList(apiResponse);
        });
        notRecycleView.loadData(listParams, notAdapter, new GridLayoutManager(this, 3), true);
    }

    private void deleteSceneRequest(ApiResponse apiResponse) {
        dismissLoading();
        // handleResult turns the response into a ResultStatus and passes it on; only SUCCESS
        // closes the screen.
        ApiClient2.getInstance().handleResult(apiResponse, this::handleSceneDeleteResult);
    }

    private void handleSceneDeleteResult(ResultCodes.ResultStatus status) {
        String msg = status.getMessage();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            EditSceneActivity.this.finish();
        }else{
            Logger.log(msg);
        }
    }

    private void deleteDevicesRequest(ApiResponse apiResponse) {
        dismissLoading();
        // Used by the save path, with the same outcome rules as the delete result.
        ApiClient2.getInstance().handleResult(apiResponse, this::handleDevicesDeleteResult);
    }

    private void handleDevicesDeleteResult(ResultCodes.ResultStatus status) {
        String msg = status.getMessage();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            EditSceneActivity.this.finish();
        }else{
            Logger.log(msg);
        }
    }

    private void loadDeviceList(ApiResponse apiResponse) {
        ApiClient2.getInstance().handleResult(apiResponse, (status) -> handleDeviceListLoaded(apiResponse, status));
    }

    private void handleDeviceListLoaded(ApiResponse apiResponse, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map resultMap = apiResponse.getResultMap();
            // An empty reply hides the section label and leaves the adapter untouched, so any
            // earlier data stays.
            ArrayList<DeviceBean> beans = MapUtils.getList(resultMap, "data", DeviceBean.class);
            if (beans.size() == 0) {
                viewFinder.setVisible(R.id.tv_add_device, false);
            } else {

                viewFinder.setVisible(R.id.tv_add_device, true);
                for (DeviceBean bean : beans) {
                    // Selection starts true only for cameras with a non-empty group name;
                    // saveScene later treats each unselected one as removed.
                    if (TextUtils.isEmpty(bean.getGroupName())) {
                        bean.setSelected(false);
                    } else {
                        bean.setSelected(true);
                    }
                }

                addAdapter.setData(beans);
            }
        }
    }

    private void loadNotAddList(ApiResponse apiResponse) {
        ApiClient2.getInstance().handleResult(apiResponse, ((status) -> handleNotAddListLoaded(apiResponse, status)));
    }

    private void handleNotAddListLoaded(ApiResponse apiResponse, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map resultMap = apiResponse.getResultMap();
            ArrayList<DeviceBean> beans = MapUtils.getList(resultMap, "data", DeviceBean.class);
            // Same handling as the in-scene list, except that no selection state is set here, so
            // each bean keeps the state it was parsed with.
            if (beans.size() == 0) {
                viewFinder.setVisible(R.id.tv_not_add_name, false);
            } else {
                viewFinder.setVisible(R.id.tv_not_add_name, true);
                notAdapter.setData(beans);
            }
        }
    }


}
