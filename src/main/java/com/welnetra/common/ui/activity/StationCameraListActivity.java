/*
 * Lists the cameras under one station camera passed in the intent, loads them page by page through
 * a pull-to-refresh list and starts the P2P service for them. Loaded items are kept in cameraList,
 * which item clicks and long clicks index by adapter position. A long click on a non-shared
 * station lets the user delete a camera: the server unbind, the link teardown, the stored password
 * removal and the list refresh happen in that order. A one-second handler loop counts ticks while
 * the screen is not paused.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.service.P2PService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.StationCameraAdapter;
import app.device.api.ApiClient2;
import app.device.api.LinkController;
import app.database.DevicePwdDao;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.device.util.NetworkUtils;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;

public class StationCameraListActivity extends BaseActivity implements StationCameraAdapter.OnItemClickListener {


    public static final String TAG = StationCameraListActivity.class.getName();
    /**
     * Mirrors the latest loaded response in the adapter's order, so adapter positions can index
     * it.
     */
    public ArrayList<DeviceBean> cameraList = new ArrayList<>();
    public StationCameraAdapter adapter; //设备列表适配器

    public DeviceBean camera;//站内主相机
    public PickerConfig dataLoader;//站内分享相机列表数据源加载器
    /**
     * True when the station camera's share value is "1"; it chooses the request subtitle and
     * blocks deletion.
     */
    public boolean isShared;//是否为分享设备

    public int refreshCount = 0;
    public Handler handler = new Handler();


    /**
     * Each run of refreshLoop reposts this runnable, forming a one-second loop until stopRefresh.
     */
    public Runnable refreshRunnable = () -> refreshLoop();

    /**
     * Counts ticks and logs every fifth one (5, 10, 15 ...); it reposts itself after 1000 ms only
     * while paused is false.
     */
    public final void refreshLoop() {
        refreshCount++;
        if (refreshCount % 5 == 0) {
            Logger.debug("time " + refreshCount);
        }
        if (!paused) {
            handler.postDelayed(refreshRunnable, 1000);
        }
    }


    public UniversalRVWithPullToRefresh recyclerView;


    /*===============================实现方法====================================*/


    @Override
    public int getLayoutId() {
        return R.layout.activity_station_list;
    }

    @Override
    public void initView() {
        //导航条
        CommonNavBar navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_icon_setup, getString(R.string.title_station_camera));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = viewFinder.getView(R.id.recycleView);
    }
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST && camera != null) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("IS_STATION", true);
            intent.putExtra("intent_string", camera);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        // A missing station camera closes the screen before the adapter or the loader is created.
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_string");

        if (camera == null) {
            finish();
            return;
        }
        isShared = "1".equals(camera.getShare());
        adapter = new StationCameraAdapter(this, this);
        loadData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载设备列表数据
     */
    public final void loadData() {
        // A new loader is built on each call, with its subtitle and extras chosen by isShared and
        // the station camera id.
        dataLoader = new PickerConfig();
        dataLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        dataLoader.setSubtitle(isShared ?
                ApiClient2.getInstance().sharedSubtitle :
                ApiClient2.getInstance().ownSubtitle);
        dataLoader.setExtras(ApiClient2.getInstance().buildCameraExtras(camera.getCameraId(), isShared));
        dataLoader.setOptions("data");
        dataLoader.setText(TAG);
        recyclerView.setISFirstDeal(false);
        dataLoader.setLeftText("page");

        // 定义数据加载结果回调
        dataLoader.setDataCallback(this::onDataLoaded);

        recyclerView.loadData(dataLoader, adapter);
    }

    private void onDataLoaded(ApiResponse response) {
        dismissLoading();
        // cameraList is refreshed and P2P started only while the adapter holds items; an empty
        // result leaves the previous cameraList in place.
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            //加载数据，启动P2P服务
            ArrayList<DeviceBean> cameras = MapUtils.getList(response.getResultMap(), "data", DeviceBean.class);
            cameraList.clear();
            cameraList.addAll(cameras);
            startP2PService(cameras);
        }
    }

    /**
     * 启动P2P服务
     */
    public final void startP2PService(ArrayList<DeviceBean> cameras) {
        // An empty list does not start the service.
        if (cameras.isEmpty()) {
            return;
        }
        P2PService.start(this, cameras);
    }


    /**
     * api接口刷新数据
     */
    @Override
    public void onTaskResult(ApiResponse apiResponse) {
        super.onTaskResult(apiResponse);
        // A camera_del result shows loading and reloads the list; dismissLoading in onDataLoaded
        // ends it.
        if ("camera_del".equals(apiResponse.getTaskId())) {
            //删除相机返回
            showLoading();
            recyclerView.setRefresh();
        }
    }

    /*===============================逻辑处理====================================*/

    /**
     * 点击相机条目监听
     */
    @Override
    public void onItemClick(View view, int adapterPosition) {
        // Requires a network connection and an online station camera (state "0" counts as offline
        // here) before the device screen opens.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            return;

        }
        if ("0".equals(camera.getCameraState())) {
            showToastRes(R.string.The_device_is_offline_and_cannot_be_operated);
            return;
        }
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("intent_bean", cameraList.get(adapterPosition));
        intent.putExtra("intent_int", adapterPosition);
        // Passes the bean and its position with request code 200.
        startActivityForResult(intent, 200);
    }

    /**
     * 长按相机条目监听
     */
    @Override
    public void onItemLongClick(View view, int adapterPosition) {
        // Only owned stations allow deletion; long clicks on a shared station do nothing.
        if (!isShared) {
            //是自己的设备，可以删除
            DialogHelper.getInstance().showDeleteDialog(this, getString(R.string.camera_delete_text), getString(R.string.delete_camera_hint_1), getString(R.string.delete_camera_hint_2), (result, isCheck) -> {
                onDeleteConfirm(adapterPosition, result, isCheck);
            });
        }
    }

    private void onDeleteConfirm(int adapterPosition, DialogHelper.DialogResult result, boolean isCheck) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            //删除相机
            DeviceBean camera = cameraList.get(adapterPosition);
            deleteCamera(camera, isCheck);
        }
    }

    /**
     * 删除相机
     */
    public final void deleteCamera(DeviceBean camera, boolean isCheck) {
        //删除相机：后台接口解绑 --> 断开传输通道 --> 刷新列表
        ApiClient2.getInstance().requestDeleteShare(TAG, this.camera.getCameraId(), camera.getCameraId(), isCheck,
                (response) -> onShareResult(camera, response));
    }

    /**
     * The camera parameter is the deleted item, while deleteCamera sent this.camera as the station
     * id; the result goes on to onCameraDeleted.
     */
    private void onShareResult(DeviceBean camera, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response,
                (resultStatus) -> onCameraDeleted(camera, resultStatus));
    }

    private void onCameraDeleted(DeviceBean camera, ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // On success the transport link is torn down and the stored device password removed
            // before the list refresh.
            LinkController.getInstance().destroyLink2(camera.getCameraId());
            new DevicePwdDao(this).deleteDevicePwd(camera.getCameraId());
            recyclerView.setRefresh();
        } else {
            // On failure the message is shown and the list is left unchanged.
            showToast(resultStatus.getMessage());
        }

    }

    /*===============================生命周期====================================*/
    public boolean paused = false, refreshEnabled = true;

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Sets paused so a running tick does not repost, resets the tick count and drops any queued
     * tick.
     */
    public final void stopRefresh() {
        paused = true;
        refreshCount = 0;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The handler is set to null, so nothing may post to it after onDestroy.
        handler = null;
    }
}
