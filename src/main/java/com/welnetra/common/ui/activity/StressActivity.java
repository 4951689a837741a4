/*
 * Shows a paged list of stress items for one camera, of a kind given by the TYPE extra, through a
 * pull-to-refresh list. initView reads the camera, the sensor id and the type from the intent and
 * sets the title; loadData then builds the request from the same values.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.StressItemAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;
import app.frame.core.net.ApiResponse;

public class StressActivity extends BaseActivity {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recyclerView;
    public DeviceBean camera;
    public StressItemAdapter adapter;
    public int type;
    public String sensorId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    public void initView() {
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        // TYPE defaults to 0; only 1 selects the password title, and any other value selects the
        // finger title.
        type = getIntent().getIntExtra("TYPE",0);
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "",
                getString(type == 1? R.string.et_stress_password:R.string.stress_finger));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = viewFinder.getView(R.id.recycle_list);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // Returns RESULT_OK whenever the back icon is used.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initData() {
        loadData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载设备事件列表数据
     */
    public final void loadData() {
        // Uses the camera, type and sensorId read in initView, so camera must be non-null by then:
        // getCameraId on a null camera throws NullPointerException.
        adapter = new StressItemAdapter(this,type);
        PickerConfig dataLoader = new PickerConfig();
        dataLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        dataLoader.setSubtitle(ApiClient2.getInstance().stressSubtitle);
        dataLoader.setExtras(ApiClient2.getInstance().buildStressParams(camera.getCameraId(),type,sensorId));
        dataLoader.setOptions("data");
        dataLoader.setText("StressActivity");
        dataLoader.setLeftText("page");
        dataLoader.setDataCallback(this::onDataLoaded);
        recyclerView.loadData(dataLoader, adapter);
    }


    /**
     * Only ends the loading indicator; the loader and the adapter fill the list.
     */
    private void onDataLoaded(ApiResponse response) {
        dismissLoading();
    }
}
