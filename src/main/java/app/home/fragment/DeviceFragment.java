/*
 * Shows the user's devices in a two-column grid and opens a screen for the card that is tapped.
 * The list reloads from the server on every resume and on every network or other event.
 * loadDevices fetches the list and appends one empty entry. It then either sets or replaces the
 * adapter data, depending on isFirstRequest. On success it hands the same list to preloadLinks,
 * which opens links on a pool thread for camera-like models. onDeviceClick picks the target screen
 * from the device model and whether there is a template. Gateway children and locks are first
 * wrapped in a bean that addresses their gateway.
 */
package app.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeDeviceAdapter;
import com.welnetra.common.ui.activity.AirDetectionActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.PrintActivity;
import com.welnetra.common.ui.activity.RollerShutterActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartDeskActivity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartMultiSwitchActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;

import app.device.api.ApiClient2;
import app.device.api.LinkController;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DensityUtil;
import app.device.util.StringUtils;
import app.task.ThreadPool;
import picker.decor.GridSpacingItemDecoration;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFragment extends BaseAlarmFragment implements HomeDeviceAdapter.DeviceClickListener {
    public RecyclerView recycleView;
    public HomeDeviceAdapter deviceAdapter;
    /**
     * Chooses between setNewData and replaceData in loadDevices. Every call in this class sets it
     * to true before loading, and loadDevices clears it after a successful load.
     */
    public boolean isFirstRequest = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    /**
     * Builds the grid and its adapter. It must run before any loadDevices response arrives,
     * because the response callback uses deviceAdapter without a null check.
     */
    public final void setupList() {
        recycleView = viewHelper.getView(R.id.recycle_view);
        // The span count of 2 here matches the GridLayoutManager's 2 below, so the 9dp gap,
        // converted to pixels for the screen density, lines up with the columns.
        recycleView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dp2px(getActivity(), 9.0F), true));
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        deviceAdapter = new HomeDeviceAdapter(getActivity());
        // Card taps reach onDeviceClick through this listener, not through the item click listener
        // set below.
        deviceAdapter.setListener(this);
        recycleView.setAdapter(deviceAdapter);
        deviceAdapter.bindToRecyclerView(recycleView);
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> {

        });
    }


    /**
     * Opens a link for each entry that is non-null, has a camera id, and is a Q1 Pro series, A5
     * series or OD model. A null or empty list returns at once without touching the pool.
     */
    public final void preloadLinks(List<DeviceBean> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        // The loop runs off the calling thread. It reads the same list instance that loadDevices
        // has just given to the adapter.
        ThreadPool.execute(() -> {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceBean item = deviceList.get(i);
                if (item != null
                        && !TextUtils.isEmpty(item.getCameraId())
                        && (DeviceModel.isQ1ProSeries(item.getDeviceType())
                        || DeviceModel.isA5Series(item.getDeviceType())
                        || DeviceModel.OD == item.getDeviceType())) {
                    // No callback is passed, so nothing here waits on or reacts to the result of
                    // each connection.
                    LinkController.getInstance().connectLinkWithCallback(item.getCameraId(), null);
                }
            }
        });
    }

    /**
     * Network-up events and any unrecognised task id both reset isFirstRequest and reload the
     * whole list.
     */
    @Override
    public void onEvent(ApiResponse response) {
        super.onEvent(response);
        if ("NetWorkStateSucc".equals(response.getTaskId())) { //网络连接成功
            isFirstRequest = true;
            loadDevices(null);
        } else if ("NetWorkStateFail".equals(response.getTaskId())) { //网络连接失败
            // On network loss only the loading indicator is hidden, and the grid keeps whatever it
            // already shows.
            hideLoading();
        } else {
            isFirstRequest = true;
            loadDevices(null);
        }
    }

    /**
     * Requests the device list under the tag "DeviceFragment" and turns the response into a status
     * through handleResponse. Pass a pull-to-refresh layout to have its spinner stopped on success
     * and failure alike; callers in this class pass null.
     */
    public void loadDevices(RefreshLayout mRefreshLayout) {
        ApiClient2.getInstance().getDeviceList("DeviceFragment", response -> {
            ApiClient2.getInstance().handleResponse(response, status -> {
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefresh();
                }
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                    // The "data" entry is read as DeviceBean objects and cast to ArrayList so the
                    // extra entry can be appended. If getBeanList returned another List type, the
                    // cast would throw ClassCastException.
                    ArrayList<DeviceBean> deviceList = (ArrayList<DeviceBean>) MapUtils.getBeanList(response.getResultMap(), "data", DeviceBean.class);
                    // trailing empty item is the "add device" entry
                    deviceList.add(new DeviceBean());
                    // On a first request the adapter gets the list as new data; otherwise
                    // replaceData swaps in the new list.
                    if (isFirstRequest) {
                        if (deviceList.isEmpty()) {
                            deviceAdapter.setEmptyView(R.layout.rv_empt_layout);
                        } else {
                            deviceAdapter.setNewData(deviceList);
                        }
                    } else {
                        deviceAdapter.replaceData(deviceList);
                    }
                    isFirstRequest = false;
                    // Runs only on success and after the adapter update, so a failed request
                    // neither changes the grid nor opens links.
                    preloadLinks(deviceList);
                } else {
                    // On failure the grid is left as it was and the status message is shown as a
                    // toast.
                    showToast(status.getMessage());
                }
            });
        });
    }

    @Override
    public void initData() {
        // Only builds the grid; the data arrives through onResume and onEvent.
        setupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK return early, and an OK result does nothing more here
        // either. The grid is reloaded by onResume when this screen comes back.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, for example from a detail screen opened below, resets the
        // flag and reloads the full list.
        isFirstRequest = true;
        loadDevices(null);
    }


    @Override
    public void initViews() {
    }

    /**
     * A card with no camera id opens the device list screen. Gateway children and locks get a
     * wrapper bean plus a name/status map, with request code 2, or code 1 for a template page.
     * Other devices with a template open the browser page. Without one, the device model picks a
     * native screen, and DeviceInfoActivity is the fallback.
     */
    @Override
    public void onDeviceClick(View v, DeviceBean deviceBean, int position) {
        // Taps that come too quickly after the previous one are dropped, so one quick double tap
        // does not start two screens.
        if (ClickGuard.isFastClick()) return;
        if (deviceBean == null || TextUtils.isEmpty(deviceBean.getCameraId())) {
            viewHelper.openActivity(getActivity(), DeviceListActivity.class);
            return;
        }
        if (DeviceModel.isGatewayCildDevice(deviceBean.getDeviceType()) || DeviceModel.LOCK == deviceBean.getDeviceType()) {
            // The wrapper addresses the gateway: its camera id is the tapped device's gateway id
            // and its type tag is GW5's. The tapped device's own id and model become the child
            // fields. For example, a child with id X under gateway G becomes cameraId G and
            // childDeviceId X.
            DeviceBean childDevice = new DeviceBean();
            DeviceModel childDeviceModel = deviceBean.getDeviceType();
            // The name is set on the model object returned by getDeviceType, and that same object
            // is stored as the child type below.
            childDeviceModel.setCameraName(deviceBean.getCameraName());
            childDevice.setCameraId(deviceBean.getGatewayId());
            childDevice.setTypeId(DeviceModel.GW5.getDeviceTAG());
            childDevice.setChildDeviceId(deviceBean.getCameraId());
            childDevice.setChildDeviceType(childDeviceModel);
            childDevice.setGroupId(deviceBean.getGroupId());
            childDevice.setLevel(deviceBean.getLevel());
            // Sent as DEVICE_ITEM. HashMap implements Serializable, so the cast holds at run time.
            Map<String, Object> item = new HashMap<>();
            item.put("device_name", deviceBean.getCameraName());
            item.put("device_status", deviceBean.getOnline());
            Intent intent = new Intent();
            // The checks run in order and the first match wins. A model that matches none of them
            // falls through to the template or sensor screen.
            if (DeviceModel.GC1.getDeviceTAG().equals(childDeviceModel.getDeviceTAG())) {
                intent.setClass(getActivity(), SmartSocketActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else if (DeviceModel.isSwitchDevice(childDeviceModel)) {
                //智能墙壁开关
                intent.setClass(getActivity(), SmartSwitchActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else if (DeviceModel.isI9PSeries(childDeviceModel)) {
                //智能门锁
                intent = new Intent(getActivity(), LockDetailActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else if (DeviceModel.GCM.getDeviceTAG().equals(childDeviceModel.getDeviceTAG())) {
                //门帘电机
                intent = new Intent(getActivity(), DoorCurtainActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else if (DeviceModel.GRM.getDeviceTAG().equals(childDeviceModel.getDeviceTAG())) {
                //窗帘电机
                intent = new Intent(getActivity(), RollerShutterActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else if (DeviceModel.GSK6.getDeviceTAG().equals(childDeviceModel.getDeviceTAG())) {
                intent = new Intent(getActivity(), SmartMultiSwitchActivity.class);
                intent.putExtra("intent_bean", childDevice);
                intent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivityForResult(intent, 2);
            } else {
                // A child with a template opens the browser with request code 1, the template, and
                // the tapped device's own id. The name/status map is not sent on this path.
                if (!StringUtils.isEmpty(deviceBean.getTemplate())) {
                    Intent nIntent = new Intent(getActivity(), BrowserActivity.class);
                    nIntent.putExtra("intent_string", deviceBean.getTemplate());
                    nIntent.putExtra("intent_bean", childDevice);
                    nIntent.putExtra("intent_device_Id", deviceBean.getCameraId());
                    startActivityForResult(nIntent, 1);

                } else {
                    // Without a template, any remaining child model uses the sensor screen.
                    intent.setClass(getActivity(), SensorActivity.class);
                    intent.putExtra("intent_bean", childDevice);
                    intent.putExtra("DEVICE_ITEM", (Serializable) item);
                    startActivityForResult(intent, 2);
                }
            }
        } else {
            // Devices that are neither gateway children nor locks come here. With no template, the
            // model picks a native screen in the order below.
            if (StringUtils.isEmpty(deviceBean.getTemplate())) {
                if (DeviceModel.S1.equals(deviceBean.getDeviceType())) {
                    Intent intent = new Intent(getActivity(), StationCameraListActivity.class);
                    // The S1 and I9 screens receive the bean under "intent_string" rather than
                    // "intent_bean", and only S1 uses request code 2.
                    intent.putExtra("intent_string", deviceBean);
                    startActivityForResult(intent, 2);
                } else if (DeviceModel.isI9Series(deviceBean.getDeviceType())) {
                    Intent intent = new Intent(getActivity(), IntelligentDoorLockDetailsActivity.class);
                    intent.putExtra("intent_string", deviceBean);
                    startActivityForResult(intent, 1);
                } else if (DeviceModel.isCHSeries(deviceBean.getDeviceType())) {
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
                    Intent intent = new Intent(getActivity(), SmartGatewayActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 1);
                } else if (DeviceModel.HUA6 == deviceBean.getDeviceType()) {
                    Intent intent = new Intent(getActivity(), AirDetectionActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 1);
                } else if (DeviceModel.SD1 == deviceBean.getDeviceType()) {
                    Intent intent = new Intent(getActivity(), SmartDeskActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 1);
                } else if (DeviceModel.PIB == deviceBean.getDeviceType()) {
                    Intent intent = new Intent(getActivity(), PrintActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 1);
                } else {

                    // Any model not matched above gets the generic device info screen, the same
                    // one the CH1MP series uses.
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 1);
                }
            } else {
                // A non-empty template sends any device model to the browser, ahead of every model
                // check.
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("intent_string", deviceBean.getTemplate());
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("intent_device_Id", deviceBean.getCameraId());
                startActivityForResult(intent, 1);
            }
        }
    }
}
