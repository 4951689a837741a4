/*
 * Lists the alarms of one camera and lets the user go on to add another. initData takes the
 * DeviceBean from the "intent_string" extra and keeps its camera id. Each onResume shows the
 * loading dialog, builds a new request config and WeekAdapter, and hands both to the
 * pull-to-refresh list; the list's callback hides the dialog and keeps the parsed alarms. Because
 * the load runs on every resume, coming back from AddAlarmClockActivity reloads the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout.EmptyLayoutType;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.WeekAdapter;
import app.device.api.ApiClient2;
import lib.app.core.model.AlarmBean;
import app.device.model.DeviceBean;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import picker.model.PickerConfig;

import java.util.ArrayList;

/**
 * 闹钟列表
 */
public class AlarmClockActivity extends BaseActivity implements WeekAdapter.WeekSelectListener {

    public CommonNavBar navBar;
    public String logTag = AlarmClockActivity.class.getName();

    public UniversalRVWithPullToRefresh recycleList;
    public WeekAdapter alarmAdapter;
    public DeviceBean deviceInfo;
    public String cameraId;
    public ArrayList<AlarmBean> alarmList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void initData() {
        super.initData();
        // The extra must be present: a missing DeviceBean makes the next line throw, and both the
        // later loads and the add screen depend on deviceInfo.
        deviceInfo = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        cameraId = deviceInfo.getCameraId();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading();
        PickerConfig config = new PickerConfig();
        config.setEmptyState(EmptyLayoutType.NO_LIST_DATA);
        config.setSubtitle(ApiClient2.getInstance().alarmListUrl);
        // Asks for the first page, index 0, of this camera's alarms.
        config.setExtras(ApiClient2.getInstance().getAlarmList(cameraId,0));
        config.setOptions("data");
        alarmAdapter = new WeekAdapter(this,cameraId);
        alarmAdapter.setListener(this);
        config.setText(logTag);
        config.setLeftText("page");
        // The callback hides the loading dialog shown at the start of onResume and stores the
        // result.
        config.setTags(response -> onAlarmsLoaded(response));
        recycleList.loadData(config, alarmAdapter);
    }

    /**
     * 列表数据加载回调
     */
    private void onAlarmsLoaded(ApiResponse response) {
        dismissLoading();
        // alarmList is replaced only when the response status is "1"; otherwise it keeps its
        // earlier value, which may still be null.
        if ("1".equals(MapUtils.getString(response.getResultMap(), "status"))) {
            alarmList = MapUtils.getList(response.getResultMap(), "data", AlarmBean.class);
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.alarm_clock));
        navBar.setOnNavBarClick((action) -> onNavBarClick(action));
        recycleList = viewFinder.getView(R.id.recycle_list);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, AddAlarmClockActivity.class);
            // Forwards the same DeviceBean under the same key this screen reads it from.
            intent.putExtra("intent_string", deviceInfo);
            startActivity(intent);
        }
    }

}
