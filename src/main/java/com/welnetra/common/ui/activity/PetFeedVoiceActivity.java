/*
 * Shows a device's feed-voice list with the currently selected voice marked, and opens the
 * add/edit screen for voices. Startup reads the device from the "intent_bean" extra, then initData
 * queries the device's voice_url. Only when that query succeeds does loadVoiceList fetch the list
 * through the pull-to-refresh view. The list callback marks each entry's "selected" flag against
 * that URL and puts a built-in "no tip voice" entry first. Both the add button and a tapped entry
 * start the add screen with request 100, and an OK result for that request refreshes the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.PetFeedVoiceAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喂食语音音频列表
 */
public class PetFeedVoiceActivity extends BaseActivity implements PetFeedVoiceAdapter.PetVoiceClickListener {
    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recyclerList;
    public PickerConfig listConfig;
    public PetFeedVoiceAdapter voiceAdapter;
    public DeviceBean deviceBean;
    /**
     * URL of the voice the device currently uses, from the voice_url query. It stays null when
     * that query fails, and an empty value makes the built-in "no tip voice" entry the selected
     * one.
     */
    public String selectedVoiceUrl;
    public String cameraId;
    public String className = PetFeedVoiceActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // cameraId is kept because loadVoiceList and the built-in entry both use it; a missing
        // "intent_bean" extra makes this line throw NullPointerException.
        cameraId = deviceBean.getCameraId();
    }

    /**
     * The callback chain of this query ends in loadVoiceList, so the list is fetched only after
     * the query succeeds, and nothing is shown when it fails.
     */
    public final void queryVoiceUrl(String cameraId) {
        //查询当前选择的音频
        ApiClient2.getInstance().getDeviceParams("PetFeedVoiceActivity", cameraId, CommandBuilder.buildQuery("voice_url"), res -> fetchVoiceUrl(res));
    }

    private void fetchVoiceUrl(ApiResponse res) {
        ApiClient2.getInstance().handleResult(res, resultStatus -> onVoiceUrlFetched(res, resultStatus));
    }

    private void onVoiceUrlFetched(ApiResponse res, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            selectedVoiceUrl = MapUtils.getString(res.getResultMap(), "voice_url");
            loadVoiceList();
        }
    }

    /**
     * Relies on initView having created listConfig, recyclerList and voiceAdapter. The voice list
     * endpoint goes in through setSubtitle and the per-camera request parameters through
     * setExtras. The response callback goes in through setTags to fetchVoiceList, which also
     * dismisses the loading shown here.
     */
    public final void loadVoiceList() {
        showLoading();
        listConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listConfig.setSubtitle(ApiClient2.getInstance().voiceListUrl);
        listConfig.setExtras(ApiClient2.getInstance().buildVoiceListParams(cameraId));
        listConfig.setOptions("data");
        listConfig.setText(className);
        listConfig.setChecked(false);
        listConfig.setLeftText("page");
        listConfig.setTags(res -> fetchVoiceList(res));
        recyclerList.loadData(listConfig, voiceAdapter);
    }

    private void fetchVoiceList(ApiResponse res) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(res, resultStatus -> onVoiceListLoaded(res, resultStatus));
    }

    /**
     * Example: a selected URL "u2" with fetched urls [u1, u2] gives flags [0, 1], and the built-in
     * entry is then inserted first with 0, so the adapter gets [0, 0, 1]. Every entry with an
     * equal URL is marked. With an empty selected URL only the built-in entry gets 1, and fetched
     * entries keep whatever flag they arrived with.
     */
    private void onVoiceListLoaded(ApiResponse res, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> datas = MapUtils.getList(res.getResultMap(), "data");
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("name", getString(R.string.pet_feed_no_tips_voice));
            newMap.put("device_id", cameraId);
            if (StringUtils.isEmpty(selectedVoiceUrl)) {
                newMap.put("selected", 1);
            } else {
                newMap.put("selected", 0);
                for (Map<String, Object> dataMap : datas) {
                    if (selectedVoiceUrl.equals(dataMap.get("url"))) {
                        dataMap.put("selected", 1);
                    } else {
                        dataMap.put("selected", 0);
                    }
                }
            }
            // The built-in entry is added after the loop, so it is never compared with
            // selectedVoiceUrl, and it always counts toward the adapter size checked by the add
            // button.
            datas.add(0, newMap);
            voiceAdapter.setData(datas);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK with no data, the same result as the nav-bar back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void initData() {
        queryVoiceUrl(deviceBean.getCameraId());
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.feed_voice));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                setResult(RESULT_OK);
                this.finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                // The size includes the built-in first entry. With four fetched voices (size 5)
                // adding is allowed; with five (size 6) the limit toast is shown instead.
                if (voiceAdapter.getData().size() < 6) {
                    Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    startActivityForResult(intent, 100);
                } else {
                    showToast(getString(R.string.max_voice_tips));
                }
            }
        });
        recyclerList = viewFinder.getView(R.id.recycle_list);
        recyclerList.setISFirstDeal(false);
        recyclerList.isCustomData(true);
        listConfig = new PickerConfig();
        voiceAdapter = new PetFeedVoiceAdapter(this);
        voiceAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onVoiceClick(Map<String, Object> temp, int position) {
        Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
        intent.putExtra("intent_bean", deviceBean);
        // The tapped entry map is passed whole as the edit payload; the cast throws
        // ClassCastException if the adapter's map type is not Serializable.
        intent.putExtra("EDIT_VOICE", (Serializable) temp);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens return here and leave the list unchanged.
        if (RESULT_OK != resultCode) return;
        // Only request 100, started from the nav bar add button or from an edit in onVoiceClick,
        // refreshes the list.
        if (100 == requestCode) {//添加语音
            recyclerList.setRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
