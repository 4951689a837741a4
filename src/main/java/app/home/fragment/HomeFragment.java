/*
 * Drives the home screen: a row of scene tabs over a pull-to-refresh device grid, a horizontal
 * strip of top devices, an unread-message dot and an offline banner. The grid loads through a
 * PickerConfig handed to the refresh view. Choosing a tab rewrites the config's subtitle and scene
 * extras and calls changeData, and results come back through loadDevices into the adapter and
 * connectDevices. Scene lists come from refreshAll and are turned into tabs by setupTabs; a
 * delayed restoreTabSelection then reads the shared scene and position fields to reselect a tab
 * after an add or edit screen returns. Tab 0 is always the all-devices entry, so tab i maps to
 * sceneList element i - 1.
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

import com.dzs.projectframe.base.ProjectActivity;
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
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.MessageActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.adapter.DeviceListAdapter;
import app.adapter.HomeLinkAdapter;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.model.SceneBean;
import app.device.api.ApiClient2;
import app.device.api.AccountManager;
import app.device.api.LinkController;
import app.device.listener.RecyclerItemListener;
import app.device.touch.ScenePopupWindow;
import app.device.util.DensityUtil;
import app.device.util.NetworkUtils;
import app.device.util.StringUtils;
import app.task.ThreadPool;
import picker.model.PickerConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the header icons, as the grid's item listener and as the
 * scene popup's action listener, so popup clicks, long presses, add and dismiss all arrive here.
 */
public class HomeFragment extends BaseAlarmFragment
        implements View.OnClickListener,
        RecyclerItemListener,
        ScenePopupWindow.SceneActionListener {

    /**
     * Set in initViews, so every method that uses it assumes initViews has already run.
     */
    public TabLayout tabLayout;
    public UniversalRVWithPullToRefresh refreshView;
    public PickerConfig pickerConfig;
    /**
     * Recreated on every setupPicker call, which also registers this fragment as its item
     * listener; onItemClick reads its data by adapter position.
     */
    public DeviceListAdapter deviceAdapter;
    /**
     * Server scenes without the all-devices entry, so an index here is the tab index minus one;
     * stays empty when the server returns no scenes.
     */
    public ArrayList<SceneBean> sceneList;
    public ScenePopupWindow popupWindow;
    /**
     * Index in sceneList of the scene last long-pressed for editing, or -1 if none;
     * restoreTabSelection reads it after the edit screen returns.
     */
    public int position = -1;
    /**
     * Pending tab restore: 1 after a scene was added, 2 after one was edited, -1 for none;
     * restoreTabSelection resets it to -1 once used.
     */
    public int scene = -1;
    /**
     * Gates the reload on a network-restored event; true from onStart or onResume until the next
     * onPause.
     */
    public boolean isVisibleToUser = false;

    // ---------------------------------------------------------------------
    // 1️⃣ 设备列表单项点击事件
    // ---------------------------------------------------------------------
    @Override
    public void onItemClick(View view, int pos) {
        // Returns at once whenever ClickGuard.isBlocked reports true.
        if (ClickGuard.isBlocked()) return;

        // Only taps on the item's root layout open a screen; other views in the cell reach this
        // method but do nothing.
        if (view.getId() == R.id.rl_item_layout) {
            DeviceBean deviceBean = deviceAdapter.getData().get(pos);

            // Gateway child devices and LOCK devices open through a wrapper bean for their
            // gateway, with the tapped device as its child; the return at the end of this branch
            // keeps them out of the checks below.
            if (DeviceModel.isGatewayCildDevice(deviceBean.getDeviceType()) || DeviceModel.LOCK == deviceBean.getDeviceType()){
                DeviceBean gatewayBean = new DeviceBean();

                DeviceModel deviceModel = deviceBean.getDeviceType();
                deviceModel.setCameraName(deviceBean.getCameraName());

                // Name and online status travel as the DEVICE_ITEM extra to the switch, socket,
                // lock, curtain and sensor screens; the browser path does not send it.
                HashMap<String, Object> infoHashMap = new HashMap<>();
                infoHashMap.put("device_name", deviceBean.getCameraName());
                infoHashMap.put("device_status", deviceBean.getOnline());

                // The wrapper's camera id is the parent gateway's id and its type id is the GW5
                // tag, while the tapped device's own id and model move into the child fields; the
                // level is copied unchanged.
                gatewayBean.setCameraId(deviceBean.getGatewayId());
                gatewayBean.setTypeId(DeviceModel.GW5.getDeviceTAG());
                gatewayBean.setChildDeviceId(deviceBean.getCameraId());
                gatewayBean.setChildDeviceType(deviceModel);
                gatewayBean.setLevel(deviceBean.getLevel());
                Intent it = new Intent();
                // Checked in this order: switch devices, the GC1 tag, the I9P series, the GCM tag,
                // then a template or the sensor screen. Only the browser path starts for a result,
                // so only it leads to the list refresh in onActivityResult.
                if (DeviceModel.isSwitchDevice(deviceModel)){
                    it.setClass(getActivity(), SmartSwitchActivity.class);
                    it.putExtra("intent_bean", gatewayBean);
                    it.putExtra("DEVICE_ITEM", infoHashMap);
                    startActivity(it);
                }else if (DeviceModel.GC1.getDeviceTAG().equals(deviceModel.getDeviceTAG())){
                    it.setClass(getActivity(), SmartSocketActivity.class);
                    it.putExtra("intent_bean", gatewayBean);
                    it.putExtra("DEVICE_ITEM", infoHashMap);
                    startActivity(it);
                }else if (DeviceModel.isI9PSeries(deviceModel)){
                    Intent intent = new Intent(getActivity(), LockDetailActivity.class);
                    intent.putExtra("intent_bean", gatewayBean);
                    intent.putExtra("DEVICE_ITEM", infoHashMap);
                    startActivity(intent);
                }else if (DeviceModel.GCM.getDeviceTAG().equals(deviceModel.getDeviceTAG())){
                    Intent intent = new Intent(getActivity(), DoorCurtainActivity.class);
                    intent.putExtra("intent_bean", gatewayBean);
                    intent.putExtra("DEVICE_ITEM", infoHashMap);
                    startActivity(intent);
                }else {
                    // A non-empty template sends the child to the browser screen with request code
                    // 1; without one it falls back to the sensor screen.
                    if (!StringUtils.isEmpty(deviceBean.getTemplate())) {
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("intent_string", deviceBean.getTemplate());
                        intent.putExtra("intent_bean", gatewayBean);
                        intent.putExtra("intent_device_Id", deviceBean.getCameraId());
                        startActivityForResult(intent, 1);
                    } else {
                        it.setClass(getActivity(), SensorActivity.class);
                        it.putExtra("intent_bean", gatewayBean);
                        it.putExtra("DEVICE_ITEM", infoHashMap);
                        startActivity(it);
                    }
                }
                return;
            }

            // For stand-alone devices a template wins over every type check below, so a device of
            // any type that has one opens in the browser. Otherwise the first matching type picks
            // the screen, and an unmatched type ends in DeviceInfoActivity. Every branch except S1
            // uses request code 1, so returning with RESULT_OK refreshes the grid.
            if (!StringUtils.isEmpty(deviceBean.getTemplate())) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("intent_string", deviceBean.getTemplate());
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("intent_device_Id", deviceBean.getCameraId());
                startActivityForResult(intent, 1);
            } else if (DeviceModel.S1.equals(deviceBean.getDeviceType())) {
                Intent intent = new Intent(getActivity(), StationCameraListActivity.class);
                // The whole bean goes under the intent_string key here, while most other branches
                // use intent_bean.
                intent.putExtra("intent_string", deviceBean);
                startActivity(intent);
            } else if (DeviceModel.isI9Series(deviceBean.getDeviceType())) {
                //I9系列锁
                Intent intent = new Intent(getActivity(), IntelligentDoorLockDetailsActivity.class);
                intent.putExtra("intent_string", deviceBean);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isCHSeries(deviceBean.getDeviceType())) {
                //晾衣架
                Intent intent = new Intent(getActivity(), ClothesHangerActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isI9PSeries(deviceBean.getDeviceType())) {
                Intent intent = new Intent(getActivity(), LockDetailActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isCH1MPSeries(deviceBean.getDeviceType())) {
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            } else if (DeviceModel.isGateway(deviceBean.getDeviceType())) {
                //智能网关
                Intent intent = new Intent(getActivity(), SmartGatewayActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Long presses on device items are ignored.
     */
    @Override
    public void onItemLongClick(View view, int pos) {
    }

    // ---------------------------------------------------------------------
    // 2️⃣ 各种视图点击事件：加号、分组、消息
    // ---------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (ClickGuard.isBlocked()) return;

        int viewId = v.getId();
        if (viewId == R.id.iv_add_device) {
            viewHelper.openActivity(getActivity(), DeviceListActivity.class);
        } else if (viewId == R.id.iv_grouping) {
            // Shows the scene popup anchored to the tab row; it reports back through onItemClick2,
            // onItemLongClick2, onAddClick and onDismiss.
            popupWindow.showAt(viewHelper.getView(R.id.ll_tabs));
        } else if (viewId == R.id.iv_msg || viewId == R.id.rl_new_msg) {
            viewHelper.openActivity(getActivity(), MessageActivity.class);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment is shown again; the cast requires the host to extend
        // ProjectActivity and throws ClassCastException otherwise.
        if (!hidden) {
            // The host is MainActivity; the status-bar flags are the base screen's.
            if (getActivity() != null) {
                ((ProjectActivity) getActivity()).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }





    // ---------------------------------------------------------------------
    // 3️⃣ 场景单项点击事件：选中 Tab
    // ---------------------------------------------------------------------
    @Override
    public void onItemClick2(View view, SceneBean bean, int pos) {
        // pos is shifted by one because tab 0 is the all-devices entry, so pos 0 selects tab 1.
        // Selecting a different tab fires onTabSelected, which reloads the grid for that scene;
        // reselecting the current tab reaches onTabReselected, which does nothing.
        if (tabLayout.getTabAt(pos + 1) != null) {
            tabLayout.getTabAt(pos + 1).select();
        }
    }

    @Override
    public void onDismiss() {
        // 延迟刷新场景与 Tab
        tabLayout.postDelayed(this::refreshAll, 600);
    }

    // ---------------------------------------------------------------------
    // 4️⃣ 场景单项事件：打开编辑页面
    // ---------------------------------------------------------------------
    @Override
    public void onItemLongClick2(View view, SceneBean bean, int pos) {
        // Kept so restoreTabSelection can reselect tab position + 1 when the edit screen returns
        // RESULT_OK under request code 3.
        position = pos;
        Logger.i("HomeFragment", "position: " + position);
        Intent intent = new Intent(getActivity(), EditSceneActivity.class);
        intent.putExtra("intent_string", bean.getSceneId());
        intent.putExtra("intent_type", bean.getSceneName());
        startActivityForResult(intent, 3);
    }

    // ---------------------------------------------------------------------
    // 5️⃣ TAB 选中/未选中事件处理
    // ---------------------------------------------------------------------
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.i("HomeFragment","onTabSelected: "+tab.getText().toString());
            // Tab 0 loads every device of the home (null scene extras) and tab i loads scene i -
            // 1; with scenes A and B, tab 2 loads B. Nothing happens while sceneList is empty,
            // which is the case when only the two placeholder tabs exist.
            int tabIndex = tab.getPosition();
            if (sceneList != null && sceneList.size() > 0) {
                if (1 <= tabIndex) {
                    SceneBean sceneBean = sceneList.get(tabIndex - 1);
                    // The subtitle is reset to the current homeId on each selection, and
                    // changeData hands the updated config, which still carries the loadDevices
                    // callback from setupPicker, to the refresh view.
                    pickerConfig.setSubtitle(ApiClient2.getInstance().homeId);
                    pickerConfig.setExtras(ApiClient2.getInstance().getSceneExtras(sceneBean.getSceneId()));
                    refreshView.changeData(pickerConfig);
                } else if (tabIndex == 0) {
                    pickerConfig.setSubtitle(ApiClient2.getInstance().homeId);
                    pickerConfig.setExtras(ApiClient2.getInstance().getSceneExtras( null));
                    refreshView.changeData(pickerConfig);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        // Reselecting the current tab does not reload the grid.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };



    /**
     * Builds a fresh config and adapter and starts the grid load, replacing any earlier adapter;
     * it needs refreshView, so it must follow initViews. It starts on all devices (null scene),
     * shows HOME_NO_DEVICE when empty, lays the grid out in two columns and routes responses to
     * loadDevices via setTags. It runs from onResume when SCENE_CHANGE holds "change" and from
     * onUserStateChanged when logged in.
     */
    public final void setupPicker() {
        pickerConfig = new PickerConfig();
        pickerConfig.setSubtitle(ApiClient2.getInstance().homeId);
        pickerConfig.setExtras(ApiClient2.getInstance().getSceneExtras(null));
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.HOME_NO_DEVICE);
        pickerConfig.setOptions("data");
        pickerConfig.setText("HomeFragment");
        pickerConfig.setChecked(false);
        pickerConfig.setLeftText("page");
        deviceAdapter = new DeviceListAdapter(getActivity());
        deviceAdapter.setOnItemClickListener(this);
        pickerConfig.setTags(response -> loadDevices(response));
        refreshView.loadData(pickerConfig, deviceAdapter, new GridLayoutManager(getActivity(), 2));
    }

    /**
     * The listener is detached while old tabs are removed and new ones added, so those changes,
     * including TabLayout's automatic selection of the first added tab, start no scene load.
     * Styling is posted so it runs once the new tab views are laid out, and the 300 ms delayed
     * restoreTabSelection applies any pending add or edit selection after the listener is back.
     */
    public final void setupTabs(ArrayList<SceneBean> scenes) {
        tabLayout.removeAllTabs();
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        for (int i = 0; i < scenes.size(); i++) {
            tabLayout.addTab(
                    tabLayout.newTab().setText(scenes.get(i).getSceneName())
            );
        }
        tabLayout.post(() -> styleTabs());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.postDelayed(() -> restoreTabSelection(), 300);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Destroys the link for each device currently in the grid by its camera id; a null or empty
     * list does nothing. Called when the network is lost.
     */
    public final void releaseCameras() {
        List<DeviceBean> devices = deviceAdapter.getData();
        if (devices == null || devices.isEmpty()) return;
        for (DeviceBean deviceBean : devices) {
            LinkController.getInstance().destroyLink2(deviceBean.getCameraId());
        }
    }

    /**
     * Requests the top-device strip with the argument 1; the reply goes through loadTopDevices to
     * onTopDevicesLoaded.
     */
    public void loadInitialData() {
        ApiClient2.getInstance().requestTopDevices("HomeFragment", 1, response -> loadTopDevices(response));
    }

    /**
     * Posts initLocalService to the UI queue and requests the scene list, which ends in
     * onSceneListLoaded and setupTabs; it does not reload the device grid itself.
     */
    public void refreshAll() {
        tabLayout.post(() -> initLocalService());
        ApiClient2.getInstance().requestScenes("HomeFragment", response -> loadScenes(response));
    }

    /**
     * The reply ends in onUnreadLoaded, which shows or hides the dot_tips view.
     */
    public void loadUnreadCount() {
        ApiClient2.getInstance().requestUnreadCount("HomeFragment",response -> loadUnread(response));
    }

    /**
     * A new horizontal adapter is set on every call, replacing the previous one instead of
     * updating it.
     */
    public final void bindTopDevices(List<Map<String, Object>> items) {
        RecyclerView rvItems = viewHelper.getView(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        BaseAdapter2<Map<String, Object>> adapter = new HomeLinkAdapter(getActivity());
        rvItems.setAdapter(adapter);
        adapter.setItems(items);
    }

    private void onTopDevicesLoaded(ApiResponse resp, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> map = MapUtils.getMap(resp.getResultMap(), "data");
            List<Map<String, Object>> items = MapUtils.getList(map, "one");
            // An empty list hides the strip but is still bound, so items from an earlier load are
            // cleared.
            viewHelper.setVisible(R.id.rv_items, !items.isEmpty());
            bindTopDevices(items);
        } else {
            showToast(status.getMessage());
        }
    }

    private void loadTopDevices(ApiResponse resp) {
        ApiClient2.getInstance().handleResponse(resp, (ResultCodes.ResultStatus status) -> {
            onTopDevicesLoaded(resp, status);
        });
    }

    /**
     * replaceData is used only when the subtitle equals "1" and the list is non-empty; every other
     * success, including a null or empty result, goes to setData. Either way the same list is then
     * passed to connectDevices.
     */
    private void onDeviceListLoaded(ApiResponse resp, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            List<DeviceBean> data = MapUtils.getBeanList(resp.getResultMap(), "data", DeviceBean.class);
            if ("1".equals(pickerConfig.getSubtitle()) && data != null && !data.isEmpty()) {
                deviceAdapter.replaceData(data);
            } else {
                deviceAdapter.setData(data);
            }
            connectDevices(data);
        } else {
            showToast(status.getMessage());
        }
    }

    private void loadDevices(ApiResponse resp) {
        // Runs before the status is checked, so releaseResources happens for failed responses too.
        releaseResources();
        ApiClient2.getInstance().handleResponse(resp, status -> onDeviceListLoaded(resp, status));
    }

    private void onSceneListLoaded(ApiResponse resp, ResultCodes.ResultStatus status) {
        releaseResources();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ArrayList<SceneBean> data = MapUtils.getBeanList(resp.getResultMap(), "data",SceneBean.class);
            // sceneList is cleared first so it never keeps scenes from an earlier load, and on
            // success it takes the scenes before the all-devices entry is inserted, which keeps
            // its indexes one below the tab indexes.
            sceneList.clear();
            // With no scenes, two placeholder tabs (all devices and the default group) are shown
            // while sceneList and the popup list stay empty, so tab selection has no effect and
            // restoreTabSelection loads all devices.
            if (data == null || data.isEmpty()) {
                ArrayList<SceneBean> emptyList = new ArrayList<>();
                emptyList.add(new SceneBean(getString(R.string.home_all_device)));
                emptyList.add(new SceneBean(getString(R.string.default_group)));
                popupWindow.setScenes(new ArrayList<>());
                setupTabs(emptyList);
            } else {
                sceneList.addAll(data);
                popupWindow.setScenes(data);
                // Example: scenes [A, B] give sceneList [A, B] and tabs [all, A, B].
                data.add(0, new SceneBean(getString(R.string.home_all_device)));
                setupTabs(data);
            }
        } else {
            // On failure the tabs and sceneList keep their earlier contents and a toast shows the
            // message.
            showToast(status.getMessage());
        }
    }

    private void loadScenes(ApiResponse resp) {
        ApiClient2.getInstance().handleResponse(resp, status -> onSceneListLoaded(resp, status));
    }

    private void onUnreadLoaded(ApiResponse resp, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> map = MapUtils.getMap(resp.getResultMap(), "data");
            int unread = (int) map.get("unread");
            // Any non-zero count, including a negative one, shows the dot.
            if (unread == 0) {
                viewHelper.setVisible(R.id.dot_tips, false);
            } else {
                viewHelper.setVisible(R.id.dot_tips, true);
            }
        } else {
            // Failures are only logged here, while the other loaders show a toast.
            Logger.error(status.getMessage());
        }
    }

    private void loadUnread(ApiResponse resp) {
        ApiClient2.getInstance().handleResponse(resp, status -> onUnreadLoaded(resp, status));
    }

    @Override
    public void initViews() {
        viewHelper.setOnClickListener(R.id.iv_add_device, this);
        viewHelper.setOnClickListener(R.id.iv_grouping, this);
        viewHelper.setOnClickListener(R.id.rl_new_msg, this);
        viewHelper.setOnClickListener(R.id.iv_msg, this);
        // Created here, so sceneList is non-null for every method that runs after initViews.
        sceneList = new ArrayList<>();
        tabLayout = viewHelper.getView(R.id.tab_layout);
        refreshView = viewHelper.getView(R.id.recycle_view);
        refreshView.setISFirstDeal(false);
        refreshView.isCustomData(true);
        // The popup gets this fragment as its listener, which is how scene clicks, long presses,
        // add and dismiss reach the methods above.
        popupWindow = new ScenePopupWindow(getActivity());
        popupWindow.setListener(this);
    }

    /**
     * 为 Q1Pro、A5 系列及 OD 设备建立连接
     */
    public final void connectDevices(List<DeviceBean> devices) {
        if (devices == null || devices.isEmpty()) return;
        // Runs on a ThreadPool thread over the list received from onDeviceListLoaded; only Q1Pro
        // series, A5 series and OD devices get a connection, and all other types are skipped.
        ThreadPool.execute(() -> {
            for (DeviceBean device : devices) {
                if (DeviceModel.isQ1ProSeries(device.getDeviceType()) ||
                        DeviceModel.isA5Series(device.getDeviceType()) || DeviceModel.OD == device.getDeviceType()) {
                    LinkController.getInstance().connectLinkWithCallback(device.getCameraId(), null);
                }
            }
        });
    }

    @Override
    public void onTaskEvent(ApiResponse resp) {
        super.onTaskEvent(resp);
        Logger.debug("接收广播" + resp.getTaskId());
        // A restored network hides the offline banner but reloads only while the fragment is
        // between onResume and onPause. refreshAll posts initLocalService as well, so on this path
        // it is queued twice.
        if ("NetWorkStateSucc".equals(resp.getTaskId())) {
            viewHelper.setVisible(R.id.tv_off_line, false);
            if (isVisibleToUser) {
                tabLayout.post(() -> initLocalService());
                refreshAll();
                refreshView.setRefresh();
            }
        } else if ("NetWorkStateFail".equals(resp.getTaskId())) {
            releaseResources();
            viewHelper.setVisible(R.id.tv_off_line, true);
            releaseCameras();
        } else {
            // Any other task id reloads scenes and the grid whatever the visibility.
            tabLayout.post(() -> initLocalService());
            refreshAll();
            refreshView.setRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume and onStart.
        isVisibleToUser = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        loadUnreadCount();
        // SCENE_CHANGE is consumed here: when it reads "change" the grid config and adapter are
        // rebuilt, then the flag is overwritten so the rebuild happens once per change.
        String refresh = ProjectContext.preferences.getString("SCENE_CHANGE");
        if (!TextUtils.isEmpty(refresh) && refresh.equals("change")) {
            setupPicker();
            ProjectContext.preferences.putString("SCENE_CHANGE", "");
        }
    }

    /**
     * 刷新列表
     */
    @Override
    public void onStart() {
        super.onStart();
        isVisibleToUser = true;
        // The greeting is the stored nickname followed by the user_home string; with no nickname
        // the text keeps its current value.
        String nickname = ProjectContext.preferences.getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            viewHelper.setText(R.id.tv_user_name, nickname + getString(R.string.user_home));
        }
        // The offline banner follows current connectivity on every start, independent of the
        // network task events.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            viewHelper.setVisible(R.id.tv_off_line, false);
        } else {
            viewHelper.setVisible(R.id.tv_off_line, true);
        }
        // Only the top-device strip reloads on start; the scene tabs and grid do not.
        loadInitialData();
    }

    // ──────────────────────────────────────────────────────────────
    // 打开添加场景页面
    // ──────────────────────────────────────────────────────────────
    @Override
    public void onAddClick() {
        // Request code 2: on RESULT_OK, onActivityResult sets scene to 1 so the last tab is
        // selected after the reload.
        Intent intent = new Intent(getActivity(), AddSceneActivity.class);
        startActivityForResult(intent, 2);
    }

    // ──────────────────────────────────────────────────────────────
    // 已登录时刷新用户名、场景与设备列表
    // ──────────────────────────────────────────────────────────────
    @Override
    public void onUserStateChanged() {
        // Nothing happens when logged out. Without a username the greeting falls back to the
        // welcome string, otherwise it reads the username plus user_home, and the reloads run only
        // while an activity is attached.
        if (AccountManager.getInstance().isLoggedIn()) {
            viewHelper.setText(R.id.tv_user_name,
                    TextUtils.isEmpty(AccountManager.getInstance().getSessionValue("username"))
                            ? getString(R.string.welcome)
                            : AccountManager.getInstance().getSessionValue("username")
                            + getString(R.string.user_home));
            if (getActivity() != null) {
                refreshAll();
                setupPicker();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 1) {
            if (refreshView != null) {
                refreshView.setRefresh();
            }
        } else if (requestCode == 2) {
            // Codes 2 and 3 set the pending restore mode before refreshAll, and
            // restoreTabSelection reads it after the new tabs are built.
            scene = 1;
            refreshAll();
        } else if (requestCode == 3) {
            scene = 2;
            refreshAll();
        }
    }

    // scene 为 1：新增场景后选中最后一个 Tab；为 2：编辑场景后选中原位置
    private void restoreTabSelection() {
        // When no restore is pending and scenes exist, nothing changes here. In the add case with
        // 3 scenes, tabs run 0 to 3 and tab 3, the last one, is selected.
        if (sceneList != null && sceneList.size() > 0) {
            if (1 == scene) {
                scene = -1;
                if (tabLayout.getTabAt(sceneList.size()) != null) {
                    tabLayout.getTabAt(sceneList.size()).select();
                }
            } else if (2 == scene) {
                scene = -1;
                // After an edit the remembered position is reselected only if it still fits the
                // new list; position 4 with 3 scenes instead falls back to loading all devices.
                if (-1 != position && position < sceneList.size()) {
                    if (tabLayout.getTabAt(position + 1) != null) {
                        tabLayout.getTabAt(position + 1).select();
                    }
                } else {
                    pickerConfig.setSubtitle(ApiClient2.getInstance().homeId);
                    pickerConfig.setExtras(ApiClient2.getInstance().getSceneExtras(null));
                    refreshView.changeData(pickerConfig);
                }
            }
        } else {
            // With no scenes at all, the grid is pointed at every device of the current home.
            pickerConfig.setSubtitle(ApiClient2.getInstance().homeId);
            pickerConfig.setExtras(ApiClient2.getInstance().getSceneExtras(null));
            refreshView.changeData(pickerConfig);
        }
    }

    // 通过反射调整 Tab 的文字样式、宽度与间距
    public final void styleTabs() {
        // Reads private fields of TabLayout and its tab views by name; if a field is missing or
        // access is refused, the stack trace is printed and styling stops at that tab, so the
        // remaining tabs keep their default look.
        try {
            Field field = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout root = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < root.getChildCount(); i++) {
                View tabView = root.getChildAt(i);
                Field textViewField = tabView.getClass().getDeclaredField("textView");
                textViewField.setAccessible(true);
                TextView title = (TextView) textViewField.get(tabView);
                title.setTextSize(16);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setSingleLine(true);
                title.setMaxLines(1);
                tabView.setPadding(0, 0, 0, 0);
                // Relies on layout having run, since styleTabs is posted from setupTabs, so
                // getWidth returns the title's laid-out width. A title narrower than 24 dp is
                // widened to exactly 24 dp: if dpToPx gives 48 px for 24 dp, a 40 px title becomes
                // 48 px while a 100 px title stays 100 px.
                int width = title.getWidth();
                int padding = 24;
                if (width < DensityUtil.dpToPx(getActivity(), padding)) {
                    title.measure(0, 0);
                    width = DensityUtil.dpToPx(getActivity(), padding);
                }
                // The cast requires the tab views to sit in a LinearLayout; each tab then gets a
                // fixed width and a 6 dp margin on both sides, so neighbouring titles are 12 dp
                // apart.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = width;
                params.leftMargin = DensityUtil.dpToPx(getActivity(), 6);
                params.rightMargin = DensityUtil.dpToPx(getActivity(), 6);
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
