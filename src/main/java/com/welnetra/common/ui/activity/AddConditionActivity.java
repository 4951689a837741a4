/*
 * Shows the conditions that can be added for one device in a list that loads itself. initParams
 * reads the existing condition list and the device id from the intent. initView finds the list
 * view, which initData uses, so initView must run first. initData shows a loading dialog and fills
 * a PickerConfig with the list URL, the request parameters for this device, the data key and this
 * class name, then passes it with a ConditionDeviceAdapter built on the intent's list. The
 * config's setTags callback dismisses the loading dialog.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.ConditionDeviceAdapter;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Map;

public class AddConditionActivity extends BaseActivity {

    public static final String CLASS_NAME = AddConditionActivity.class.getName();

    public ArrayList<Map<String, Object>> conditionListData;
    public UniversalRecycleView conditionList;
    public String deviceId;

    @Override
    public void initParams() {
        super.initParams();
        // The intent's conditionlist extra is cast without a check, so it must hold maps of
        // strings to objects.
        conditionListData = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("conditionlist");
        deviceId = getIntent().getStringExtra("device_id");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_condition));
        navBar.setOnNavBarClick(this::handleNavBarClick);
    }

    @Override
    public void initData() {
        // The loading dialog is shown before the load starts and is closed only by the callback
        // given to setTags.
        DialogHelper.getInstance().showLoading(this);
        PickerConfig pickerConf = new PickerConfig();
        pickerConf.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        pickerConf.setSubtitle(ApiClient2.getInstance().conditionListUrl);
        // The request parameters use the fixed first argument 1 together with the device id read
        // in initParams.
        pickerConf.setExtras(ApiClient2.getInstance().getConditionParams("1", deviceId));
        pickerConf.setOptions("data");
        ConditionDeviceAdapter conditionListApdater = new ConditionDeviceAdapter(this, conditionListData);
        pickerConf.setText(CLASS_NAME);
        pickerConf.setChecked(false);
        pickerConf.setTags(nest -> DialogHelper.getInstance().dismiss());
        // conditionList must already be set by initView, or this call fails on null.
        conditionList.loadData(pickerConf, conditionListApdater);

    }

    @Override
    public void initView() {
        initNavBar();
        conditionList = viewFinder.getView(R.id.condition_list);
    }

    @Override
    public void onClick(View v) {

    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
