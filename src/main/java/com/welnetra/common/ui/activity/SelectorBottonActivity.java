/*
 * Shows a device's button list, which UniversalRecycleView loads from the server path
 * buttonListPath with parameters built from intentString. bindViews reads the "intent_bean",
 * "intent_string" and "username" extras and finds the views. initView then fills in a PickerConfig
 * and starts the load. A loading dialog shown before the load is dismissed by onLoadResult
 * whatever the result. Pressing back reports RESULT_OK with no data.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.SceneSelectAdapter;
import app.device.api.ApiClient2.Api;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

import app.frame.core.net.ApiResponse;

public class SelectorBottonActivity extends BaseActivity {
    /**
     * The fully qualified class name, handed to the picker config through setText.
     */
    public static final String ACTIVITY_TAG = SelectorBottonActivity.class.getName();
    public UniversalRecycleView recycleView;
    public String intentString, username;
    public CommonNavBar navBar;
    public DeviceBean intentBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selector_botton;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        initList();
    }

    /**
     * The response is not inspected; the callback only dismisses the loading dialog.
     */
    private void onLoadResult(ApiResponse response) {
        dismissLoading();
    }

    /**
     * Needs intentString, username, intentBean and recycleView from bindViews. If they have not
     * been set first, the request parameters and adapter get null values.
     */
    public final void initList() {
        PickerConfig pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        pickerConfig.setSubtitle(Api.getInstance().buttonListPath);
        pickerConfig.setExtras(Api.getInstance().getButtonListParams(intentString));
        // "data" is passed as the options value for the load.
        pickerConfig.setOptions("data");
        SceneSelectAdapter adapter = new SceneSelectAdapter(this, this.username, intentBean);
        pickerConfig.setText(ACTIVITY_TAG);
        pickerConfig.setChecked(false);
        pickerConfig.setTags(response -> this.onLoadResult(response));
        showLoading();
        recycleView.loadData(pickerConfig, adapter);
    }

    @Override
    public void bindViews() {
        this.intentBean = (DeviceBean) this.getIntent().getSerializableExtra("intent_bean");
        this.navBar = viewFinder.getView(R.id.navBar);

        this.navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.button));
        this.navBar.setOnNavBarClick(action -> {
            handleNavBarClick(action);
        });

        this.intentString = getIntent().getStringExtra("intent_string");
        this.username = getIntent().getStringExtra("username");

        recycleView = viewFinder.getView(R.id.recycleView);
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // Back always reports RESULT_OK without an intent, so the caller cannot tell this
            // apart from a completed choice.
            setResult(RESULT_OK);
            finish();
        }
    }
}
