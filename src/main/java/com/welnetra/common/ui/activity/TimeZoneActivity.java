/*
 * Loads a time-zone list from the server into a recycler view. The time zone id received from the
 * previous screen is passed both as a request parameter and to the adapter. initViews finds the
 * list view and sets up the nav bar. onAfterCreate then configures and starts the load, so it
 * relies on timeZoneList already being assigned.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.TimeZoneAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;

public class TimeZoneActivity extends BaseActivity{
    public static String CLASS_NAME=TimeZoneActivity.class.getName();
    public UniversalRecycleView timeZoneList;
    public TimeZoneAdapter adapter;
    //上个界面带过来的时区id
    public String timezone_id;
    @Override
    public int getLayoutId() { return R.layout.activity_time_zone;}

    @Override
    public void onAfterCreate() {
        timezone_id=getIntent().getStringExtra("intent_string");
        PickerConfig pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        pickerConfig.setSubtitle(ApiClient2.getInstance().timeZoneUrl);
        pickerConfig.setExtras(ApiClient2.getInstance().buildParams(timezone_id,null));
        pickerConfig.setOptions("data");
        adapter = new TimeZoneAdapter(this,timezone_id);
        pickerConfig.setText(CLASS_NAME);
        pickerConfig.setChecked(false);
        // This callback is empty, so a load failure triggers no extra handling on this screen.
        pickerConfig.setTags((info) -> {
        });
        timeZoneList.loadData(pickerConfig,adapter);

    }

    @Override
    public void initViews() {
        CommonNavBar commonNavBar=viewFinder.getView(R.id.navBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back,0,getString(R.string.time_zone));
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
        timeZoneList=viewFinder.getView(R.id.time_zone_lv);
    }
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
    @Override
    public void onClick(View v) {
    }
}
