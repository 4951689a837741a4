/*
 * Home screen logic: a strip of scene tabs, a two-column paged device grid and a horizontal strip
 * of link items. refreshData requests the scene list; the result rebuilds the tabs, and 300 ms
 * later selectPendingTab picks a tab after a scene is added or edited. Tab 0 is always the
 * all-devices entry, so tab p maps to sceneList index p-1. Selecting a tab rewrites the shared
 * loader and reloads the grid, whose responses return through requestDeviceGroups into
 * deviceAdapter. setupLoader must run before any of this reaches loader or deviceAdapter, and
 * network broadcasts show or hide the offline banner and stop or restart loading.
 */
package app.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dzs.projectframe.base.ProjectContext;
import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSceneActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.welnetra.common.ui.activity.EditSceneActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.MessageActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartDeskActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import framework.adapter.base.BaseAdapter2;
import app.adapter.HomeDeviceAdapter2;
import app.adapter.HomeLinkAdapter;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.model.SceneBean;
import app.device.api.ApiClient2;
import app.device.api.AccountManager;
import app.device.api.LinkController;
import app.device.listener.RecyclerItemListener;
import app.task.ThreadPool;
import app.device.util.DensityUtil;
import app.device.util.NetworkUtils;
import app.device.util.StringUtils;
import app.device.touch.ScenePopupWindow;
import picker.model.PickerConfig;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment2 extends BaseAlarmFragment implements View.OnClickListener, RecyclerItemListener, ScenePopupWindow.SceneActionListener {

    public TabLayout tabLayout;
    public UniversalRVWithPullToRefresh recyclerView;
    /**
     * Holds only the server scenes, never the leading all-devices entry, so tab position p
     * corresponds to index p-1; cleared and refilled on each successful scene response.
     */
    public ArrayList<SceneBean> sceneList;
    /**
     * Index into sceneList of the scene last long-pressed for editing, or -1 if none; after an
     * edit returns, tab selectedPosition+1 is reselected.
     */
    public int selectedPosition = -1;
    /**
     * Popup that lists the scenes and reports click, long click, add and dismiss back through the
     * SceneActionListener methods below.
     */
    public ScenePopupWindow groupController;
    /**
     * Shared request configuration for the device grid, created in setupLoader; tab selection and
     * selectPendingTab rewrite its API and params, then call changeData.
     */
    public PickerConfig loader;
    public HomeDeviceAdapter2 deviceAdapter;

    /**
     * Set by onActivityResult to 1 after a scene is added or 2 after one is edited;
     * selectPendingTab reads it once the tabs are rebuilt and resets it to -1.
     */
    public int pendingSelectPosition = -1;

    /**
     * True from onStart until onPause; the network-restored broadcast reloads data only while it
     * is true.
     */
    public boolean isResumed = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home3;
    }

    /**
     * On success reads the list under data.one, hides the rv_items strip when that list is empty
     * and binds it; on failure only a toast is shown.
     */
    private void onDeviceDataLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> dataMap = MapUtils.getMap(response.getResultMap(), "data");
            List<Map<String, Object>> list = MapUtils.getMapList(dataMap, "one");
            viewUtils.setVisible(R.id.rv_items, !list.isEmpty());
            showDeviceList(list);
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * ApiClient2.handleResult turns the raw response into a status, then onDeviceDataLoaded reads
     * the same response.
     */
    private void requestDevices(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onDeviceDataLoaded(response, status));
    }

    /**
     * Returns early when detached, because getString and the view updates below need an activity.
     */
    private void onSceneListLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (getActivity() == null) return;
        releaseResources();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ArrayList<SceneBean> list = MapUtils.getBeanList(response.getResultMap(), "data", SceneBean.class);
            sceneList.clear();
            // No scenes: the tabs become all-devices plus default-group and the popup gets an
            // empty list; sceneList stays empty, so the tab listener ignores selections.
            if (list == null || list.isEmpty()) {
                ArrayList<SceneBean> tabList = new ArrayList<>();
                tabList.add(new SceneBean(getString(R.string.home_all_device)));
                tabList.add(new SceneBean(getString(R.string.default_group)));
                groupController.setScenes(new ArrayList<>());
                setupSceneTabs(tabList);
            } else {
                // sceneList is filled before the all-devices entry is inserted, so it never
                // contains it. Example: server returns [A, B], so sceneList is [A, B] and the tabs
                // are [All, A, B].
                sceneList.addAll(list);
                groupController.setScenes(list);
                list.add(0, new SceneBean(getString(R.string.home_all_device)));
                setupSceneTabs(list);
            }

        } else {
            showToast(status.getMessage());
        }
    }

    private void requestScenes(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onSceneListLoaded(response, status));
    }

    /**
     * The adapter data is replaced only when the loader's right text is "1" and the list is
     * non-empty; otherwise the list is appended, even when it is null or empty. Links are then
     * opened for matching devices.
     */
    private void onDeviceGroupLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ArrayList<DeviceBean> deviceList = MapUtils.getBeanList(response.getResultMap(), "data", DeviceBean.class);
            if ("1".equals(loader.getRightText()) && deviceList != null && !deviceList.isEmpty()) {
                deviceAdapter.setData(deviceList);
            } else {
                deviceAdapter.addData(deviceList);
            }
            startDeviceStreams(deviceList);
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Callback registered with the grid in setupLoader, so it runs for every device-list response;
     * resources are released before the new result is handled.
     */
    private void requestDeviceGroups(ApiResponse response) {
        releaseResources();
        ApiClient2.getInstance().handleResult(response, status -> onDeviceGroupLoaded(response, status));
    }

    /**
     * Runs 300 ms after setupSceneTabs. Modes other than 1 and 2 do nothing while scenes exist.
     */
    private void selectPendingTab() {
        if (sceneList != null && sceneList.size() > 0) {
            // Tabs number sceneList.size()+1, so tab sceneList.size() is the last one; with 3
            // scenes, tab 3 is selected.
            if (1 == pendingSelectPosition) { // 添加
                pendingSelectPosition = -1;
                if (tabLayout.getTabAt(sceneList.size()) != null) {
                    tabLayout.getTabAt(sceneList.size()).select();
                }
            } else if (2 == pendingSelectPosition) { // 编辑
                pendingSelectPosition = -1;
                // If no scene was long-pressed or the index no longer fits the list, the
                // all-devices grid is loaded directly instead of selecting a tab.
                if (-1 == selectedPosition || selectedPosition >= sceneList.size()) {
                    loader.setSubtitle(ApiClient2.getInstance().deviceListApi);
                    loader.setExtras(ApiClient2.getInstance().getDeviceListParams(null));
                    recyclerView.changeData(loader);
                } else {
                    if (tabLayout.getTabAt(selectedPosition + 1) != null) {
                        tabLayout.getTabAt(selectedPosition + 1).select();
                    }
                }
            }
        } else {
            // With no scenes the tab listener ignores selections, so the all-devices grid is
            // reloaded here directly.
            loader.setSubtitle(ApiClient2.getInstance().deviceListApi);
            loader.setExtras(ApiClient2.getInstance().getDeviceListParams(null));
            recyclerView.changeData(loader);
        }
    }

    /**
     * Closes the link of every device currently in the grid, not only the types startDeviceStreams
     * opened; an empty or null list does nothing.
     */
    public final void stopAllStreams() {
        List<DeviceBean> allDeviceList = deviceAdapter.getData();
        if (allDeviceList == null || allDeviceList.isEmpty()) return;
        for (DeviceBean device : allDeviceList) {
            LinkController.getInstance().destroyLink2(device.getCameraId());
        }
    }

    /**
     * Requests the link list with argument 1 and routes the result to the horizontal strip through
     * requestDevices.
     */
    public void refreshScenes() {
        ApiClient2.getInstance().requestLinkList("HomeFragment", 1, response -> requestDevices(response));
    }

    /**
     * Local service start is posted to the UI queue; the scene response later rebuilds the tabs
     * through requestScenes.
     */
    public void refreshData() {
        tabLayout.post(this::initLocalService);
        ApiClient2.getInstance().requestSceneList("HomeFragment", response -> requestScenes(response));
    }

    /**
     * Creates a new horizontal layout manager and HomeLinkAdapter on every call instead of reusing
     * the current ones.
     */
    public final void showDeviceList(List<Map<String, Object>> list) {
        RecyclerView rvItems = viewUtils.getView(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        BaseAdapter2<Map<String, Object>> adapter = new HomeLinkAdapter(getActivity());
        rvItems.setAdapter(adapter);
        adapter.setData(list);
    }

    /**
     * Builds a new loader and adapter and starts the grid on all devices in two columns; calling
     * it again discards the previous adapter and its data.
     */
    public final void setupLoader() {
        this.loader = new PickerConfig();
        loader.setSubtitle(ApiClient2.getInstance().deviceListApi);
        loader.setExtras(ApiClient2.getInstance().getDeviceListParams(null));
        loader.setEmptyState(EmptyLayout.EmptyLayoutType.HOME_NO_DEVICE);
        loader.setOptions("data");
        loader.setText("HomeFragment");
        loader.setChecked(false);
        loader.setLeftText("page");
        deviceAdapter = new HomeDeviceAdapter2(getActivity());
        deviceAdapter.setListener(this);
        // Every grid response is passed to requestDeviceGroups.
        loader.setTags(response -> requestDeviceGroups(response));
        recyclerView.loadData(loader, deviceAdapter, new GridLayoutManager(getActivity(), 2));
    }

    public final void setupSceneTabs(ArrayList<SceneBean> list) {
        this.tabLayout.removeAllTabs();
        // The listener is detached while tabs are added, because TabLayout selects the first added
        // tab automatically and that would otherwise trigger a grid reload.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        for (int i = 0; i < list.size(); i++) {
            this.tabLayout.addTab(tabLayout.newTab().setText(list.get(i).getSceneName()));
        }
        // Posted so it runs after the new tab views are attached; it reads each text view's width.
        tabLayout.post(()->styleTabStrip());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Delayed so the pending selection happens after the tab views and styling are in place.
        tabLayout.postDelayed(() -> selectPendingTab(), 300);
    }

    /**
     * Popup positions index the scene list without the all-devices entry, so the matching tab is
     * position+1.
     */
    @Override
    public void onItemClick2(View view, SceneBean selectedItem, int position) {
        if (tabLayout.getTabAt(position + 1) != null) {
            tabLayout.getTabAt(position + 1).select();
        }
    }

    @Override
    public void onItemLongClick2(View view, SceneBean selectedItem, int position) {
        // Remembered so selectPendingTab can reselect this scene's tab after the edit screen
        // returns RESULT_OK with request code 3.
        selectedPosition = position;
        Logger.i("HomeFragment", "position: " + selectedPosition);
        Intent editIntent = new Intent(getActivity(), EditSceneActivity.class);
        editIntent.putExtra("intent_string", selectedItem.getSceneId());
        editIntent.putExtra("intent_type", selectedItem.getSceneName());
        startActivityForResult(editIntent, 3);
    }

    @Override
    public void onDismiss() {
        // Scenes and tabs are reloaded 600 ms after the popup closes, picking up changes made from
        // it.
        tabLayout.postDelayed(() -> refreshData(), 600);
    }

    @Override
    public void onAddClick() {
        Intent addIntent = new Intent(getActivity(), AddSceneActivity.class);
        // Request code 2 is matched in onActivityResult to select the new last tab after
        // reloading.
        startActivityForResult(addIntent, 2);
    }

    /**
     * Creates sceneList, the views and the popup; the other methods rely on these being set first.
     */
    @Override
    public void initViews() {
        viewUtils.setOnClickListener(R.id.iv_add_device, this);
        viewUtils.setOnClickListener(R.id.iv_grouping, this);
        viewUtils.setOnClickListener(R.id.rl_new_msg, this);
        viewUtils.setOnClickListener(R.id.iv_msg, this);

        sceneList = new ArrayList<>();
        tabLayout = viewUtils.getView(R.id.tab_layout);
        recyclerView = viewUtils.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);

        groupController = new ScenePopupWindow(getActivity());
        groupController.setListener(this);
    }

    @Override
    public void onUserLoggedIn() {
        if (AccountManager.getInstance().isLoggedIn()) {
            // Shows only the welcome text when the session has no username; otherwise the username
            // followed by the user-home suffix.
            viewUtils.setText(R.id.tv_user_name, TextUtils.isEmpty(AccountManager.getInstance().getSessionValue("username")) ? getString(R.string.welcome) : AccountManager.getInstance().getSessionValue("username") + getString(R.string.user_home));
            if (getActivity() == null) return;
            refreshData();
            // Both the scene refresh and the grid setup are skipped when no activity is attached.
            setupLoader();
        }
    }

    @Override
    public void onBroadcastReceived(ApiResponse response) {
        super.onBroadcastReceived(response);
        Logger.log("接收广播" + response.getTaskId());
        // Network restored: the banner is hidden, and data is reloaded only while isResumed is
        // true.
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            viewUtils.setVisible(R.id.tv_off_line, false);
            if (isResumed) {
                tabLayout.post(this::initLocalService);
                refreshData();
                recyclerView.setRefresh();
            }
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            // Network lost: resources are released, the banner is shown and every device link is
            // closed.
            releaseResources();
            viewUtils.setVisible(R.id.tv_off_line, true);
            stopAllStreams();
        } else {
            // Any other broadcast task id reloads scenes and the grid unconditionally.
            tabLayout.post(this::initLocalService);
            refreshData();
            recyclerView.setRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes.
        if(Activity.RESULT_OK != resultCode){
            return;
        }
        // Code 1 comes from the device detail screens started in onItemClick; the grid is
        // refreshed if it exists.
        if (requestCode == 1) { // 设备设置修改，返回数据刷新
            if (null != recyclerView) {
                recyclerView.setRefresh();
            }
        } else if (requestCode == 2) { // 新增场景
            // The pending mode is read by selectPendingTab after refreshData rebuilds the tabs.
            pendingSelectPosition = 1;
            refreshData();
        } else if (requestCode == 3) { // 编辑场景
            pendingSelectPosition = 2;
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Casts the host to HomeActivity; a different host activity would throw
            // ClassCastException here.
            if (null != getActivity()) {
                ((HomeActivity) getActivity()).setStatusBarMode(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops rapid repeat taps before any screen or popup opens.
        if (ClickGuard.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_add_device) { //新增设备
            viewUtils.openActivity(getActivity(), DeviceListActivity.class);
        } else if (id == R.id.iv_grouping) { // 场景分组
            groupController.showAt(viewUtils.getView(R.id.ll_tabs));
        } else if (id == R.id.iv_msg || id == R.id.rl_new_msg) { // 消息
            viewUtils.openActivity(getActivity(), MessageActivity.class);
        }
    }

    /**
     * Maps the selected tab to a device-list query: tab 0 queries all devices with a null scene
     * id, and tab p queries scene sceneList.get(p-1).
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.i("HomeFragment", "onTabSelected: " + tab.getText().toString());
            int position = tab.getPosition();
            // With an empty sceneList every selection is ignored, including the default-group tab
            // shown when there are no scenes.
            if (sceneList == null || sceneList.size() <= 0) {
                return;
            }
            if (1 <= position) {
                // The tab count is sceneList.size()+1, so p-1 stays in range. Example: tabs [All,
                // A, B], tab 2 gives sceneList.get(1), which is B.
                SceneBean sceneBean = sceneList.get(position - 1);
                loader.setSubtitle(ApiClient2.getInstance().deviceListApi);
                loader.setExtras(ApiClient2.getInstance().getDeviceListParams(sceneBean.getSceneId()));
                recyclerView.changeData(loader);
            } else if (position == 0) {
                loader.setSubtitle(ApiClient2.getInstance().deviceListApi);
                loader.setExtras(ApiClient2.getInstance().getDeviceListParams(null));
                recyclerView.changeData(loader);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onItemClick(View view, int position) {
        if(ClickGuard.isFastDoubleClick()) return;
        // Only taps on the item layout act; the device is looked up by position in the adapter's
        // current data.
        if (view.getId() == R.id.rl_item_layout) {
            DeviceBean device = deviceAdapter.getData().get(position);
            // Gateway child devices and locks open through their gateway: the new bean uses the
            // gateway id and GW5 tag and carries the child's id, model and level.
            if (DeviceModel.isGatewayCildDevice(device.getDeviceType()) || DeviceModel.LOCK == device.getDeviceType()) {
                DeviceBean cache = new DeviceBean();
                DeviceModel deviceModel = device.getDeviceType();
                // The name is written onto the model object returned by getDeviceType, which then
                // becomes the child type of the new bean.
                deviceModel.setCameraName(device.getCameraName());
                cache.setCameraId(device.getGatewayId());
                cache.setTypeId(DeviceModel.GW5.getDeviceTAG());
                cache.setChildDeviceId(device.getCameraId());
                cache.setChildDeviceType(deviceModel);
                cache.setLevel(device.getLevel());
                Map<String, Object> deviceItem = new HashMap<>();
                deviceItem.put("device_name", device.getCameraName());
                deviceItem.put("device_status", device.getOnline());

                // The first matching model test picks the screen, with the sensor screen as
                // fallback; none of these are started for a result.
                Intent intent = new Intent();
                if (DeviceModel.isSwitchDevice(deviceModel)) { //智能开关
                    intent.setClass(getActivity(), SmartSwitchActivity.class);
                    intent.putExtra("intent_bean", cache);
                    // The cast is valid because HashMap implements Serializable.
                    intent.putExtra("DEVICE_ITEM", (Serializable) deviceItem);
                    startActivity(intent);
                } else if (DeviceModel.GC1.getDeviceTAG().equals(deviceModel.getDeviceTAG())) { // 智能插座
                    intent.setClass(getActivity(), SmartSocketActivity.class);
                    intent.putExtra("intent_bean", cache);
                    intent.putExtra("DEVICE_ITEM", (Serializable) deviceItem);
                    startActivity(intent);
                } else if (DeviceModel.isI9PSeries(deviceModel)) {
                    intent.setClass(getActivity(), LockDetailActivity.class);
                    intent.putExtra("intent_bean", cache);
                    intent.putExtra("DEVICE_ITEM", (Serializable) deviceItem);
                    startActivity(intent);
                } else if (DeviceModel.GCM.getDeviceTAG().equals(deviceModel.getDeviceTAG())) {
                    intent.setClass(getActivity(), DoorCurtainActivity.class);
                    intent.putExtra("intent_bean", cache);
                    intent.putExtra("DEVICE_ITEM", (Serializable) deviceItem);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), SensorActivity.class);
                    intent.putExtra("intent_bean", cache);
                    intent.putExtra("DEVICE_ITEM", (Serializable) deviceItem);
                    startActivity(intent);
                }
            } else {
                // A non-empty template opens the browser screen before any type test is checked;
                // request code 1 refreshes the grid on RESULT_OK.
                if(!StringUtils.isEmpty(device.getTemplate())){
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("intent_string", device.getTemplate());
                    intent.putExtra("intent_bean", device);
                    intent.putExtra("intent_device_Id", device.getCameraId());
                    startActivityForResult(intent, 1);
                }else if (DeviceModel.S1.equals(device.getDeviceType())){
                    // S1 devices open the camera list without a result, so returning from it does
                    // not refresh the grid.
                    Intent intent = new Intent(getActivity(), StationCameraListActivity.class);
                    intent.putExtra("intent_string", device);
                    startActivity(intent);
                }else if (DeviceModel.isI9Series(device.getDeviceType())){
                    Intent intent = new Intent(getActivity(), IntelligentDoorLockDetailsActivity.class);
                    intent.putExtra("intent_string", device);
                    startActivityForResult(intent, 1);
                }else if (DeviceModel.isCHSeries(device.getDeviceType())){
                    Intent intent = new Intent(getActivity(), ClothesHangerActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent,1);
                }else if (DeviceModel.isI9PSeries(device.getDeviceType())){
                    Intent intent = new Intent(getActivity(), LockDetailActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent, 1);
                } else if (DeviceModel.isCH1MPSeries(device.getDeviceType())) {
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent,1);
                } else if (DeviceModel.isGateway(device.getDeviceType())) {
                    Intent intent = new Intent(getActivity(), SmartGatewayActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent,1);
                } else if (DeviceModel.SD1.equals(device.getDeviceType())){
                    Intent intent = new Intent(getActivity(), SmartDeskActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent,1);
                }else{
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent.putExtra("intent_bean", device);
                    startActivityForResult(intent,1);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on start, so network-restored broadcasts reload data even before onResume runs.
        isResumed = true;
        String userName = ProjectContext.preferences.getString("nickname");
        // A saved nickname overrides the name text set in onUserLoggedIn.
        if (!(TextUtils.isEmpty(userName))) {
            viewUtils.setText(R.id.tv_user_name, userName + getString(R.string.user_home));
        }
        // The offline banner reflects connectivity at start; later changes arrive through
        // onBroadcastReceived.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            viewUtils.setVisible(R.id.tv_off_line, false);
        } else {
            viewUtils.setVisible(R.id.tv_off_line, true);
        }
        refreshScenes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The TextUtils check also covers null before equals; the flag is cleared after the
        // rebuild, so each setting causes one rebuild.
        String changeScene = ProjectContext.preferences.getString("SCENE_CHANGE");
        if (!(TextUtils.isEmpty(changeScene)) && changeScene.equals("change")) {
            setupLoader();
            ProjectContext.preferences.putString("SCENE_CHANGE", "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Returns on a null or empty list; otherwise createLink runs on ThreadPool, off the UI thread.
     */
    public final void startDeviceStreams(List<DeviceBean> allDeviceList) {
        if (allDeviceList == null || allDeviceList.isEmpty()) return;
        ThreadPool.execute(() -> {
            for (DeviceBean device : allDeviceList) {
                // 仅为指定系列的设备在后台建立连接
                if (DeviceModel.isQ1ProSeries(device.getDeviceType()) || DeviceModel.isA5Series(device.getDeviceType()) || DeviceModel.OD == device.getDeviceType()) {
                    LinkController.getInstance().createLink(device.getCameraId(), null);
                }
            }
        });
    }

    /**
     * Reaches TabLayout's private indicator layout and each tab's private text view through
     * reflection; if those fields are missing, the exception is printed and the tabs keep their
     * default style.
     */
    public final void styleTabStrip() {
        try {
            Field field = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout layout = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                Field textViewField = child.getClass().getDeclaredField("textView");
                textViewField.setAccessible(true);
                TextView textView = (TextView) textViewField.get(child);
                // The float overload of setTextSize uses sp, so this is 16 sp bold on a single
                // line.
                textView.setTextSize(16);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setSingleLine(true);
                textView.setMaxLines(1);
                child.setPadding(0,0,0,0);
                // A tab that is not laid out yet reports width 0, so the 24 dp minimum applies.
                // Example: a 10 dp label gets 24 dp, a 40 dp label keeps 40 dp.
                int width = textView.getWidth(); // 拿到文字的宽度
                if(width < DensityUtil.dip2px(getActivity(), 24)){
                    textView.measure(0, 0);
                    width = DensityUtil.dip2px(getActivity(), 24);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = width;
                // Each tab gets a 6 dp margin on both sides, so adjacent labels are 12 dp apart.
                params.leftMargin = DensityUtil.dip2px(getActivity(), 6.f);
                params.rightMargin = DensityUtil.dip2px(getActivity(), 6.f);
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
