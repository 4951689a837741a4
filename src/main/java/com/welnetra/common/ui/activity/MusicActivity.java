/*
 * Shows a camera's music list and returns the chosen name to the caller. initData builds a
 * PickerConfig with the list URL and camera parameters and hands it, with a MusicsAdapter, to the
 * pull-to-refresh list. Both ways out stop playback on the camera and return the adapter's
 * selected name under "intent_string". If no adapter was created, they return the incoming
 * intentString instead.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.MusicsAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

public class MusicActivity extends BaseActivity {

    public CommonNavBar navBar;
    public PickerConfig dataLoader;
    public UniversalRVWithPullToRefresh listView;
    public String intentString = "";
    public DeviceBean cameraBean;
    public MusicsAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void onClick(View v) {}

    public void stopPlayback() {
        // Without a camera there is no id to send the stop command to.
        if (cameraBean == null) {
            return;
        }
        // The stop command is built with "0". Its reply goes through handleResponse, but the
        // result is ignored.
        String command = CommandBuilder.buildStopCommand("0");
        ApiClient2.getInstance().sendCommand("stopMusic", cameraBean.getCameraId(), command, response ->
                ApiClient2.getInstance().handleResponse(response, result -> {})
        );
    }

    @Override
    public void onBackPressed() {
        stopPlayback();
        Intent resultIntent = new Intent();
        // The name falls back to the incoming string when initData created no adapter.
        resultIntent.putExtra("intent_string", adapter != null ? adapter.getSelectedName() : intentString);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void initData() {
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        intentString = getIntent().getStringExtra("intent_string");
        // With no camera, neither the adapter nor the list is set up, and the back paths return
        // the incoming string.
        if(cameraBean == null){
            return;
        }
        adapter = new MusicsAdapter(this, cameraBean.getCameraId());
        dataLoader = new PickerConfig();
        dataLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        // The loader gets the music list URL and request parameters built from the camera id.
        dataLoader.setSubtitle(ApiClient2.getInstance().musicListUrl);
        dataLoader.setExtras(ApiClient2.getInstance().buildParams(cameraBean.getCameraId(), null));
        dataLoader.setOptions("data");
        dataLoader.setText("MusicActivity");
        dataLoader.setChecked(false);
        // Uses listView, which initView must already have assigned.
        listView.setISFirstDeal(true);
        dataLoader.setLeftText("page");
        dataLoader.setTags(data -> {});
        listView.loadData(dataLoader, adapter);
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.music_list));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        listView = viewFinder.getView(R.id.recycle_list);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            stopPlayback();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("intent_string", adapter != null ? adapter.getSelectedName() : intentString);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
