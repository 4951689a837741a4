/*
 * Lists the messages stored for a device and opens the editor to add or change one. The DeviceBean
 * comes from "intent_string" in getIntentData and must be present, since initView, initPopupWindow
 * and onResume all read its type. Every resume rebuilds the adapter and reloads the list through a
 * PickerConfig, and the response callback keeps the rows in voiceItems for item clicks. The right
 * nav button either opens AddVoiceMessageActivity directly or shows a popup where the user picks
 * text, voice or video. The choice travels as "intent_int" with the device.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.util.MapUtils;
import app.adapter.VoiceAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.common.model.VoiceItem;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Map;

public class VoiceMessageActivity extends BaseActivity implements VoiceAdapter.VoiceItemClickListener {
    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh recycleList;
    public PopupWindow popupWindow;
    /**
     * Copied from the device in getIntentData and passed as the camera parameter of every list
     * request.
     */
    public String cameraId ;
    public VoiceAdapter adapter ;
    public DeviceBean device;
    public String tag = VoiceMessageActivity.class.getName();
    /**
     * Replaced by the "data" list of each load response; onItemClick uses the adapter position as
     * an index into it.
     */
    public ArrayList<VoiceItem> voiceItems;
    /**
     * onClick sets 1 for voice, 0 for text and 2 for video before sending the value as
     * "intent_int".
     */
    public int messageType = 0 ; // 默认是0 （text）

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void initData() {

    }

    @Override
    public void getIntentData(){
        super.getIntentData();
        device = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        // The device extra must be non-null here, since getCameraId is called at once.
        cameraId = device.getCameraId() ;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // Lock devices get the lock title, and a lock that is also a doorbell gets the gateway
        // title instead because the second call overwrites the first; all other devices get the
        // voice message title.
        if (DeviceModel.isLock(device.getDeviceType())) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,getString(R.string.lock_msg));
            if (DeviceModel.isDoorbell(device.getDeviceType())) {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,getString(R.string.gateway_msg));
            }
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,getString(R.string.voice_message));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
        recycleList = viewFinder.getView(R.id.recycle_list);
        initPopupWindow();
    }

    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (navBarItem == CommonNavBar.NavAction.RIGHT_FIRST) {
            // An I9MAX that is not a doorbell skips the popup and opens the editor with type 1
            // (voice), which fits the popup hiding the text option for I9MAX.
            if (DeviceModel.isI9MAX(device.getDeviceType()) &&
                    !DeviceModel.isDoorbell(device.getDeviceType())) {
                Intent intent = new Intent(this, AddVoiceMessageActivity.class);
                intent.putExtra("intent_string", device);
                intent.putExtra("intent_int", 1);
                startActivity(intent);
            } else if (popupWindow != null) {
                // Dims the activity to half opacity while the popup is up; onPopupDismissed
                // restores full opacity.
                setWindowAlpha(0.5f);
                popupWindow.showAtLocation((View) viewFinder.getView(R.id.root_view), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Built once from initView. With a transparent background, outside touch and focus enabled, a
     * touch outside closes the popup and fires the dismiss listener.
     */
    public final void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_select_message_way_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        //只针对i10m系列的
        if (DeviceModel.isI10MSeries(device.getDeviceType())){
            view.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_video).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_video).setOnClickListener(this);
        }else if(DeviceModel.isI9MAX(device.getDeviceType())){
            // For I9MAX the text option and its divider are hidden; other devices keep the
            // layout's default visibility.
            view.findViewById(R.id.line_1).setVisibility(View.GONE);
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_voice).setOnClickListener(this);
        view.findViewById(R.id.tv_text).setOnClickListener(this);

        popupWindow.setOnDismissListener(VoiceMessageActivity.this::onPopupDismissed);
    };

    private void onPopupDismissed() {
        setWindowAlpha(1f);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each option id maps to its type; the intent below carries messageType as it stands after
        // this check.
        if (v.getId() == R.id.tv_voice) {
            messageType = 1 ;
        } else if (v.getId() == R.id.tv_text) {
            messageType = 0 ;
        }else if (v.getId() == R.id.tv_video) {
            messageType = 2 ;
        }

        Intent intent = new Intent(this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", device);
        intent.putExtra("intent_int", messageType);
        startActivity(intent);
        // Dismissing also runs onPopupDismissed, which resets the window alpha.
        popupWindow.dismiss();

    }


    @Override
    public void onResume() {
        super.onResume();

        // The loading indicator stays up until the response callback in setTags dismisses it.
        showLoading();
        PickerConfig config = new PickerConfig();
        // Non-lock devices get the voice empty state and lock devices other than B1 the lock
        // variant; a B1 lock leaves the empty state unset.
        if (DeviceModel.isLock(device.getDeviceType())){
            if (device.getDeviceType() != DeviceModel.B1) {
                config.setEmptyState(EmptyLayout.EmptyLayoutType.LOCK_NO_VOICE_DATA);
            }
        }else {
            config.setEmptyState(EmptyLayout.EmptyLayoutType.NO_VOICE_DATA);
        }
        config.setSubtitle(ApiClient2.getInstance().userId);
        // list type: 2 for I9MAX / I10M series, 1 for OD, otherwise 0
        config.setExtras(ApiClient2.getInstance().buildListParams(cameraId,
                (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isI10MSeries(device.getDeviceType())) ? 2 : device.getDeviceType() == DeviceModel.OD ? 1:0));
        // Uses the same "data" key that the response callback reads the item list from.
        config.setOptions("data");
        // A new adapter on each resume rebuilds the list after returning from the editor.
        adapter = new VoiceAdapter(this,device.getCameraId(),device.getDeviceType());
        adapter.setListener(this);
        config.setText(tag);
        config.setLeftText("page");
        config.setTags(resp -> {
            dismissLoading();
            voiceItems = MapUtils.getList(resp.getResultMap(), "data", VoiceItem.class);

        });

        recycleList.loadData(config, adapter);
    }

    @Override
    public void onItemClick(Map<String, Object> data, int position) {
        // Ignores taps before any response has arrived or when the last response held no items.
        if (voiceItems == null || voiceItems.size() == 0) {
            return;
        }
        Intent intent = new Intent(this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", device);
        // Editing an existing item passes it under VOICE_ITEM_DATA and sends no "intent_int",
        // unlike the two create paths.
        intent.putExtra("VOICE_ITEM_DATA", voiceItems.get(position));
        startActivity(intent);

    }

    /**
     * Changes the alpha of the whole activity window, not just a single view.
     */
    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
