/*
 * Lists device models in two grids and starts the add flow for whichever one is tapped. The enum's
 * last DeviceModel constant fills the door-lock grid, and all earlier constants fill the
 * smart-look grid. The tapped model is recorded in DeviceBindChecker rather than passed as an
 * intent extra.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import framework.adapter.ViewHelper;
import app.framework.core.adapter.list.GridAdapter;
import app.device.model.DeviceModel;
import app.device.api.DeviceBindChecker;

import java.util.Arrays;
import java.util.List;

/**
 * 选择设备类型界面
 */
public class DeviceSelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public GridView smartLookGrid;
    public GridView doorLockGrid;

    public GridAdapter<DeviceModel> smartLookAdapter;
    public GridAdapter<DeviceModel> doorLockAdapter;

    public int classification;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_classification_equipment;
    }

    @Override
    public void initView() {

        initNavBar();

        classification = getIntent().getIntExtra("intent_int", 0);

        smartLookGrid = ViewFinder.getView(R.id.gv_smart_look);
        doorLockGrid = ViewFinder.getView(R.id.gv_door_lock);
        ScrollView scrollView = ViewFinder.getView(R.id.scrollView);
        // Focus is requested on the ScrollView itself, so the scroll view holds focus rather than
        // one of the grids inside it.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        initDoorLockGrid();
        initSmartLookGrid();
        smartLookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceModel deviceType = smartLookAdapter.getItem(position);
                Intent intent;
                // These six models open the wireless add flow; every other smart-look model opens
                // the code scanner.
                if (deviceType == DeviceModel.A2 || deviceType == DeviceModel.R1S|| deviceType == DeviceModel.R2P|| deviceType == DeviceModel.Q1|| deviceType == DeviceModel.Q1P|| deviceType == DeviceModel.OD) {
                    intent = new Intent(DeviceSelectTypeActivity.this, DeviceWirelessAddFirstActivity.class);
                }else {
                    intent = new Intent(DeviceSelectTypeActivity.this, DeviceScanCodeActivity.class);
                }

                // Clears the model's wifi result flag before the model is stored in
                // DeviceBindChecker.
                deviceType.setResultWifi(false);
                DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
                startActivity(intent);
            }
        });
        doorLockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceModel deviceType = doorLockAdapter.getItem(position);
                // Only I9 reacts; a tap on any other door-lock item does nothing.
                if (deviceType == DeviceModel.I9) {
                    Intent intent = new Intent(DeviceSelectTypeActivity.this, SelectedSceneActivity.class);
                    intent.putExtra("IS_BIND", true);
                    startActivity(intent);
                    DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
                    // Unlike the smart-look path, this path also finishes the selection screen
                    // after starting the scene screen with the bind flag.
                    finish();
                }

            }
        });
    }
    @Override
    public void initData() {


    }

    public final void initDoorLockGrid() {
        doorLockAdapter = new GridAdapter<DeviceModel>(this, R.layout.layout_device_type_gridview_item) {

            @Override
            public void bindItem(ViewHelper helper, DeviceModel item) {
                helper.setImageResource(R.id.DeviceType_ItemImage, item.getListIcon());
                helper.setText(R.id.device_name, item.getDeviceName());
            }
        };
        doorLockGrid.setAdapter(doorLockAdapter);
        // Takes only the last constant: with N values, subList(N-1, N) holds one item. An empty
        // enum would give subList(-1, 0), so at least one constant is needed.
        List<DeviceModel> children = Arrays.asList(DeviceModel.values()).subList(DeviceModel.values().length - 1, DeviceModel.values().length);
        doorLockAdapter.setItems(children);

    }

    public final void initSmartLookGrid() {
        smartLookAdapter = new GridAdapter<DeviceModel>(this, R.layout.layout_device_type_gridview_item) {

            @Override
            public void bindItem(ViewHelper helper, DeviceModel item) {
                // The icon is set only for a positive resource id, so a model without one leaves
                // the image view untouched. The door-lock binder sets the icon unconditionally.
                if (item.getListIcon() > 0)
                    helper.setImageResource(R.id.DeviceType_ItemImage, item.getListIcon());
                helper.setText(R.id.device_name, item.getDeviceName());
            }
        };
        smartLookGrid.setAdapter(smartLookAdapter);
        // The complement of the door-lock list: subList(0, N-1) holds every constant except the
        // last.
        List<DeviceModel> children = Arrays.asList(DeviceModel.values()).subList(0, DeviceModel.values().length - 1);
        smartLookAdapter.setItems(children);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.title_chooese_camera_type));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        // Only the left back button acts; other nav bar actions are ignored.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) finish();
    }

    @Override
    public void onClick(View v) {

    }
}
