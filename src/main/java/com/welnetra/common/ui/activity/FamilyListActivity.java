/*
 * Lists the family members who share a device in a pull-to-refresh list. initData reads the
 * DeviceBean from the Intent and builds a PickerConfig around the member-list request, then passes
 * it with a FamilyAdapter to the list. The list reloads on every onResume and whenever an
 * accessInvite event arrives; that event also shows a loading view, which the config callback
 * hides once a response comes back. The two buttons open a QR-code share screen or a screen that
 * adds a member by user id, and both pass the device along.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.adapter.FamilyAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.net.ApiResponse;

public class FamilyListActivity extends BaseActivity {
    public static final String className = FamilyListActivity.class.getName();
    public CommonNavBar navBar;
    public DeviceBean device;
    public UniversalRVWithPullToRefresh refreshList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_share_list;
    }


    @Override
    public void onEventMessage(ApiResponse deviceEvent) {
        super.onEventMessage(deviceEvent);
        // Only the accessInvite task reloads the list; every event still reaches the base class
        // first.
        if ("accessInvite".equals(deviceEvent.getTaskId())) {
            showLoading();
            refreshList.setRefresh();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ev_qrcode) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("intent_string", "SHARE");
            intent.putExtra("intent_device_Id", device.getCameraId());
            startActivity(intent);
        } else if (id == R.id.ev_user_id) {
            Intent intent = new Intent(this, AddFamilyActivity.class);
            intent.putExtra("intent_string", device);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, so members added on the screens
        // opened from onClick show without a manual pull.
        refreshList.setRefresh();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.DeviceInfoActivity_text_up_03));
        viewFinder.setOnClick(R.id.ev_qrcode, this);
        viewFinder.setOnClick(R.id.ev_user_id, this);
        navBar.setOnNavBarClick(navAction -> handleNavAction(navAction));

        refreshList = viewFinder.getView(R.id.recycleView);
    }

    private void handleNavAction(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            // RESULT_OK is set only on this back-button path before finishing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initData() {
        // Without a device the screen closes at once, before any list configuration is built.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        if (device == null) {
            finish();
            return;
        }

        PickerConfig cfg = new PickerConfig();
        cfg.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        cfg.setSubtitle(ApiClient2.getInstance().familySubtitle);
        // A child device is addressed by its child id, and the camera id is used only when
        // getChildDeviceId is empty. The adapter gets the same id, and its type falls back to
        // getDeviceType when the child type is null.
        cfg.setExtras(ApiClient2.getInstance().getMemberList(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), null));
        cfg.setOptions("data");
        FamilyAdapter adapter = new FamilyAdapter(this, TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType());
        adapter.setUserId(device.getStationId());
        cfg.setText(className);
        cfg.setChecked(false);
        // Hides the loading view on any response, pairing with showLoading in onEventMessage.
        cfg.setCallback(response -> dismissLoading());
        refreshList.loadData(cfg, adapter);
    }
}
