/*
 * Lets the user see and change whether a device's status is synced with another device. Loading
 * fills a pull-to-refresh list from the status sync list endpoint and separately asks the server
 * for the current sync flag. The "not sync" row flips isSynced, and picking a list row through
 * onStatusChanged stores the chosen device and sub id and sets isSynced to true. The nav bar's
 * right text then saves the pairing, just closes, or calls updateSyncState. Every request picks
 * the child device id when it is non-empty and the camera id otherwise.
 */
package com.welnetra.common.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.DeviceSyncAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class DeviceStatusActivity extends BaseActivity implements DeviceSyncAdapter.OnStatusChangeListener{

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recyclerView;
    public DeviceBean device;
    public DeviceSyncAdapter adapter;
    public String subId;
    public String subName;

    public PickerConfig listLoader;
    public boolean isSynced;
    public String selectedDeviceId;
    public String selectedSubId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_status_sync;
    }

    @Override
    public void initViews() {
        // device must be present in the intent, because setupList and every request read its ids
        // without a null check.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        subId = getIntent().getStringExtra("sub_id");
        subName = getIntent().getStringExtra("sub_name");

        navBar = viewFinder.getView(R.id.CommonNavBar);
        // Clicks on the "not sync" row reach onClick below, since this activity is the listener.
        viewFinder.setOnClickListener(R.id.tv_not_sync, this);

        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(com.welnetra.common.R.string.Save_name), getString(com.welnetra.common.R.string.status_sync));
        navBar.setOnNavBarClick(which -> {
            if (which == CommonNavBar.NavAction.LEFT_FIRST) {
                // Back returns RESULT_OK even when nothing was saved.
                setResult(RESULT_OK);
                finish();
            } else if (which == CommonNavBar.NavAction.RIGHT_TEXT) {
                // If a device is picked, save the pairing. If synced with no pick, nothing changed.
                // Otherwise updateSyncState runs, and it then always sends 0.
                if (isSynced && selectedDeviceId != null) {
                    saveDeviceSync(selectedDeviceId, selectedSubId);
                } else if (isSynced) {
                    finish();
                } else {
                    updateSyncState();
                }
            }
        });
    }

    @Override
    public void loadData() {
        setupList();
        querySyncStatus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_not_sync) {
            // The select icon is shown only while isSynced is false, so the row reads as checked
            // when the device is not synced.
            isSynced = !isSynced;
            viewFinder.setDrawable(com.welnetra.common.R.id.tv_not_sync, isSynced ? null : getDrawable(com.welnetra.common.R.drawable.list_icon_select));

            // The adapter is told to hide its selection exactly when isSynced is false, then
            // redrawn so every row reflects the change.
            adapter.setHideSelection(!isSynced);
            adapter.notifyDataSetChanged();
        }
    }

    public final void setupList() {
        recyclerView = viewFinder.getView(com.welnetra.common.R.id.recycler_view);
        listLoader = new PickerConfig();
        listLoader.setSubtitle(ApiClient2.getInstance().statusSyncListApi);
        // Uses the same id choice as the requests: for example, an empty child id with camera id
        // "C1" lists for "C1".
        listLoader.setExtras(ApiClient2.getInstance().getStatusSyncParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), subId));
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        listLoader.setOptions("data");
        listLoader.setText(DeviceStatusActivity.class.getSimpleName());
        listLoader.setChecked(false);
        adapter = new DeviceSyncAdapter(this);
        // Row picks come back to onStatusChanged.
        adapter.setListener(this);
        // The list's response callback dismisses the loading shown just below; querySyncStatus
        // shows its own loading right after.
        listLoader.setTags(response -> handleUnsyncResponse(response));
        showLoading();
        recyclerView.loadData(listLoader, adapter);
    }


    /**
     * 查询当前设备的同步状态
     */

    public final void querySyncStatus() {
        showLoading();
        ApiClient2.getInstance().queryStatusSync(DeviceStatusActivity.class.getSimpleName(),
                TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                subId,
                response -> handleSyncResponse(response));
    }

    private void handleSyncResponse(ApiResponse response) {
        // parseResult turns the response into a status; the response is passed on so
        // applySyncStatus can read its result map.
        ApiClient2.getInstance().parseResult(response, status -> applySyncStatus(response, status));
    }

    private void applySyncStatus(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String sync = MapUtils.getString(response.getResultMap(), "sync");
            // Only "1" counts as synced, and only "0" shows the icon, so a missing or other value
            // gives isSynced false with no icon.
            isSynced = "1".equals(sync);
            Drawable icon = "0".equals(sync) ? getDrawable(com.welnetra.common.R.drawable.list_icon_select) : null;
            viewFinder.setDrawable(com.welnetra.common.R.id.tv_not_sync, icon);
        } else {
            // On failure isSynced keeps its previous value.
            showToast(status.getMessage());
        }
    }

    private void handleUnsyncResponse(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().parseResult(response, status -> handleUnsyncResult(status));
    }

    private void handleUnsyncResult(ResultCodes.ResultStatus status) {
        // A successful list load needs no action here; only failures surface as a toast.
        if (status != ResultCodes.ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    /**
     * 更新同步状态
     */
    public final void updateSyncState() {
        showLoading();
        ApiClient2.getInstance().updateStatusSync(DeviceStatusActivity.class.getSimpleName(),
                TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                isSynced ? 1 : 0, subId,
                response -> handleStopResponse(response));
    }

    private void handleStopResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleStopResult(status));
    }

    private void handleStopResult(ResultCodes.ResultStatus status) {
        // Success closes the screen without calling setResult, unlike the back action.
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * 保存当前选中设备的同步状态
     */

    public final void saveDeviceSync(String targetDeviceId, String subId) {
        showLoading();
        // The parameter subId shadows the field, so this.subId is this screen's sub id and the
        // bare subId is the one picked in the list.
        ApiClient2.getInstance().saveStatusSync(DeviceStatusActivity.class.getSimpleName(),
                TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                this.subId, targetDeviceId, subId,
                response -> handleSaveResponse(response));
    }

    private void handleSaveResponse(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> handleSaveResult(status));
    }

    /**
     * Same handling as handleStopResult: close on success, toast on failure with the screen left
     * open.
     */
    private void handleSaveResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            finish();
        } else {
            showToast(status.getMessage());
        }
    }


    @Override
    public void onStatusChanged(Map<String, Object> params, int count) {
        // A missing "sub_id" stays null, and a number becomes its decimal text.
        selectedDeviceId = (String) params.get("device_id");
        Object rawSubId = params.get("sub_id");
        selectedSubId = rawSubId == null ? null : String.valueOf(rawSubId);
        // Picking a row clears the "not sync" icon and sets isSynced, so Save then takes the
        // saveDeviceSync branch.
        viewFinder.setDrawable(com.welnetra.common.R.id.tv_not_sync, null);
        isSynced = true;
        // Selection marks are shown again after a pick.
        adapter.setHideSelection(false);
        adapter.notifyDataSetChanged();
    }

}
