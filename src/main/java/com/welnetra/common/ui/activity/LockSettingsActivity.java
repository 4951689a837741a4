/*
 * A settings screen for a lock or doorbell device, built around the DeviceBean passed in the
 * launching Intent. initData reads that bean, starts the network loads that fit the device model,
 * and shows or hides entries by model. Each load goes through ApiClient2 and handleResponse, and
 * its callback fills the right-hand text of an EntryView. Clicks open sub pages that receive the
 * bean, and some of their results trigger reloads or change the bean. For I9MAX and I10M series
 * devices, a Handler poll calls fetchDeviceStatus every five seconds while the page is in front or
 * a sub page is open. The bean is returned to the caller on back or on the nav bar's left button.
 */
package com.welnetra.common.ui.activity;

import static app.frame.core.ResultCodes.ResultStatus.SUCCESS;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.DeviceBindChecker;
import app.device.listener.RecyclerItemListener;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import sdk.media.core.event.EventDispatcher;
import sdk.media.core.model.EventMessage;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;

/**
 * Acts as the click listener for every settings entry, and as the EntryView switch listener for
 * the reverse-lock toggle.
 */
public class LockSettingsActivity extends BaseActivity implements EventDispatcher.EventListener, RecyclerItemListener, EntryView.EntryListener {

    /**
     * 设备信息
     */
    public DeviceBean deviceInfo;
    /**
     * Optional id read from the launching Intent. CameraInfoActivity gets it only when it is
     * non-empty, while OpenLockCallActivity always gets it.
     */
    public String sensorId;
    /**
     * Filled from the lock info response in onDeviceCountsLoaded and forwarded to
     * HumanBodyNotifyActivity. When priSwitch or priPush is non-empty it must hold digits, because
     * onClick parses it with Integer.valueOf.
     */
    public String alarmUrl, priSwitch, priPush;
    public CommonNavBar navBar;

    /**
     * Bound in initView; onCloudInfoLoaded writes the cloud service state into it.
     */
    public EntryView cloudServerEntry;
    /**
     * The "tried" value from the cloud info response. "0" picks the first cloud-service branch in
     * onClick; "1" marks a trial in onCloudInfoLoaded and sets intent_boolean.
     */
    public String triedCount;
    /**
     * Read only when building intent_boolean for the cloud page; a null value simply fails the
     * equals("1") test.
     */
    public String cloudStatusA;
    public String cloudStatusB;

    /**
     * Request codes choose the work in onActivityResult: Info renames the bean, Common reloads the
     * counts and cloud info, Timezone sets the zone text, Detection reloads the counts, and Rooms
     * sets the group id.
     */
    public final int requestCodeInfo = 1;
    public final int requestCodeCommon = 2;
    public final int requestCodeTimezone = 3;
    public final int requestCodeDetection = 4;
    public final int requestCodeRooms = 5;


    /**
     * Puts the current bean under intent_bean with RESULT_OK, so renames and room changes made by
     * sub pages reach the caller. Pass false when the caller finishes the activity itself.
     */
    public final void returnResult(boolean finish) {
        Intent intent = new Intent();
        intent.putExtra("intent_bean", deviceInfo);
        setResult(Activity.RESULT_OK, intent);
        if(finish)
            finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_settings;
    }

    /**
     * Created during construction with the no-argument constructor, so it runs on that thread's
     * Looper. onDestroy sets it to null, and the null checks keep late calls from posting again.
     */
    public Handler handler = new Handler();
    /**
     * Kept in a field so that removeCallbacks can match the very instance that was posted.
     */
    public Runnable refreshRunnable = () -> refreshPeriodically();

    /**
     * Fetches first and then reposts itself, so one chain keeps running until its callbacks are
     * removed or the handler is nulled. Example: resume at t=0 gives fetches at 6 s, 11 s, 16 s
     * and so on.
     */
    public final void refreshPeriodically() {
        // 调用API查询设备状态
        fetchDeviceStatus();

        // 重新调度下一次检查
        if (handler != null) {
            handler.postDelayed(refreshRunnable, 5000);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity; passing true here would make the
        // activity finish twice.
        returnResult(false);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all pending posts and drops the handler. A refresh already running then finds
        // handler null in refreshPeriodically and does not repost.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a sub page is open the poll keeps running through pause; the flag is cleared in
        // onActivityResult and again in onResume when this page returns to the front.
        if (!isLaunchingSubPage) {
            if (handler != null) {
                // removeCallbacksAndMessages(null) also clears any other message posted on this
                // handler, not only the refresh runnable.
                handler.removeCallbacks(refreshRunnable);
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isLaunchingSubPage = false;
        // deviceInfo must already be set by initData. The same model test as in initData decides
        // whether polling runs, and the first fetch comes 6 s after resume.
        if (DeviceModel.isI9MAX(deviceInfo.getDeviceType()) || DeviceModel.isI10MSeries(deviceInfo.getDeviceType())) {
            if (handler != null) {
                // 子页面返回时轮询可能仍在运行，避免重复调度
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 6000);
            }
        }
    }

    @Override
    public void onEventMessage(EventMessage eventMessage) {

    }

    /**
     * Set true just before each sub page launch so that onPause keeps polling. The rooms and city
     * entries do not set it, so opening them stops the poll until onResume posts it again.
     */
    public boolean isLaunchingSubPage = false;

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so that a double tap does not open the same sub page twice.
        if (ClickGuard.isFastClick())
            return;
        // Dispatches on the tapped view's id. Entries started with startActivityForResult come
        // back through onActivityResult; those started with startActivity do not change anything
        // here.
        if (v.getId() == R.id.camera_settings_info_lay) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", deviceInfo);
            if (!StringUtils.isEmpty(sensorId)) {
                intent.putExtra("intent_sensor_id", sensorId);
            }
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeInfo);
        } else if (v.getId() == R.id.lock_password_lay) {
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // This page receives only the camera id string under intent_bean, plus the child
            // device id, not the whole bean.
            intent.putExtra("intent_bean", deviceInfo.getCameraId());
            intent.putExtra("device_id", deviceInfo.getChildDeviceId());
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeCommon);
        } else if (v.getId() == R.id.lock_family_lay) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeCommon);
        } else if (v.getId() == R.id.lock_go_home_lay) {
            Intent intent = new Intent(this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeCommon);
        } else if (v.getId() == R.id.lock_family_share_lay) {
            Intent intent = new Intent(this, FamilyListActivity.class);
            intent.putExtra("intent_string", deviceInfo);
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeCommon);
        } else if (v.getId() == R.id.lock_message_notify) {
            Intent intent = new Intent(this, LockMsgNotifyActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.lock_open_alert) {
            //开锁通知
            Intent intent = new Intent(this, OpenLockCallActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("intent_sensor_id", sensorId);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.rl_voice_message) {
            //留言管理
            Intent intent = new Intent(this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", deviceInfo);
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeCommon);
        } else if (v.getId() == R.id.camera_settings_timezone_lay) {
            Intent intent = new Intent(this, TimeZoneActivity.class);
            intent.putExtra("intent_string", deviceInfo.getCameraId());
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeTimezone);
        } else if (v.getId() == R.id.camera_settings_reset_wifi_lay) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
            intent.putExtra("reset_wifi", true);
            // The reset guide URL is the base resetWifiUrl with the device type's TAG appended.
            intent.putExtra("intent_string", ApiClient2.getInstance().resetWifiUrl + deviceInfo.getDeviceType().getDeviceTAG());
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.lock_cloud_server) {
            // Both branches open BrowserActivity on cloudServiceUrl with type "2". triedCount "0"
            // picks the first branch, and any other value, including null, picks the second.
            if (("0").equals(triedCount)) {
                String url = ApiClient2.getInstance().cloudServiceUrl;
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_type", "2");
                intent.putExtra("intent_bean", deviceInfo);
                intent.putExtra("intent_string", url);
                intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
                // True when any of the three values equals "1". Example: triedCount "0" with both
                // cloud statuses null gives false.
                intent.putExtra("intent_boolean", ("1").equals(triedCount) || ("1").equals(cloudStatusA) || ("1").equals(cloudStatusB) ? true : false);
                isLaunchingSubPage = true;
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_bean", deviceInfo);
                intent.putExtra("intent_string", ApiClient2.getInstance().cloudServiceUrl);
                intent.putExtra("intent_bean", deviceInfo);
                intent.putExtra("intent_type", "2");
                intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
                intent.putExtra("intent_boolean", ("1").equals(triedCount) || ("1").equals(cloudStatusA) || ("1").equals(cloudStatusB) ? true : false);
                isLaunchingSubPage = true;
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_doorbell_notify) {
            Intent intent = new Intent(this, DoorbellActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.tv_detection_notify) {
            Intent intent = new Intent(this, HumanBodyNotifyActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            if (!StringUtils.isEmpty(priSwitch)) {
                // Sent as Integer extras only when present, so the detection page can tell that a
                // value is missing from a value of 0.
                intent.putExtra("PRI_SWITCH", Integer.valueOf(priSwitch));
            }
            if (!StringUtils.isEmpty(priPush)) {
                intent.putExtra("PRI_PUSH", Integer.valueOf(priPush));
            }
            intent.putExtra("ALARM_URL", alarmUrl);
            isLaunchingSubPage = true;
            startActivityForResult(intent, requestCodeDetection);
        } else if (v.getId() == R.id.ev_lock_volume) {
            Intent intent = new Intent(this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.ev_lock_setting) {
            Intent intent = new Intent(this, LockSettingActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.rl_door_notify) {
            Intent intent = new Intent(this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("intent_string", "DOOR_NOTIFY");
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.et_offline_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("reset_wifi", true);
            // The help URL uses the child device type's TAG when there is one, and the device
            // type's TAG otherwise.
            intent.putExtra("intent_string", ApiClient2.getInstance().offlineHelpUrl + (deviceInfo.getChildDeviceType() == null ? deviceInfo.getDeviceType() : deviceInfo.getChildDeviceType()).getDeviceTAG());
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.lock_white_user) {
            Intent intent = new Intent(this, WhiteUserActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            isLaunchingSubPage = true;
            startActivity(intent);
        } else if (v.getId() == R.id.device_rooms) {
            Intent intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            startActivityForResult(intent, requestCodeRooms);
        } else if (v.getId() == R.id.camera_settings_city_lay) {
            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            // city is set only by onCountyLoaded, so it stays null until the county lookup
            // succeeds.
            intent.putExtra("sel_city", city);
            startActivity(intent);
        }
    }

    public String city;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every return, cancelled ones too, so a later onPause stops the poll again;
        // data is read only when the result is RESULT_OK.
        isLaunchingSubPage = false;
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == requestCodeInfo) {
            if (deviceInfo != null)
                deviceInfo.setCameraName(data.getStringExtra("intent_string"));
        } else if (requestCode == requestCodeCommon) {
            loadDeviceStatus();
            loadDeviceDetail();
        } else if (requestCode == requestCodeTimezone) {
            EntryView entry = viewHelper.getView(R.id.camera_settings_timezone_lay);
            entry.setRightText(data.getStringExtra("zoneName"));
        } else if (requestCode == requestCodeDetection) {
            loadDeviceStatus();
        } else if (requestCode == requestCodeRooms) {
            // Stores the chosen room on the bean so that returnResult reports the new group.
            deviceInfo.setGroupId(data.getStringExtra("selected_room_id"));
        }
    }


    @Override
    public void initData() {
        // The bean must be present, because the next lines use it without a null check.
        deviceInfo = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        Logger.d("==" + deviceInfo.getChildDeviceType());
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        DeviceBindChecker.getInstance().setDeviceInfo(deviceInfo.getDeviceType());
        // I9MAX and I10M series devices load both the lock counts and the cloud info, and I10M
        // also loads the county. Otherwise a child device of the I9P series loads only the cloud
        // info.
        boolean isActiveDevice = DeviceModel.isI9MAX(deviceInfo.getDeviceType()) || DeviceModel.isI10MSeries(deviceInfo.getDeviceType());
        if (isActiveDevice) {
            loadDeviceStatus();
            loadDeviceDetail();
            if (DeviceModel.isI10MSeries(deviceInfo.getDeviceType())) {
                loadDeviceConfig();
            }
        } else if (DeviceModel.isI9PSeries(deviceInfo.getChildDeviceType())) {
            loadDeviceDetail();
        }
        // The first matching model wins, so a doorbell never reaches the I9MAX, I10M, I9P or LOCK
        // branches even if it also matches them.
        if (DeviceModel.isDoorbell(deviceInfo.getDeviceType())) {
            //门铃
            viewHelper.<EntryView>getView(R.id.ev_lock_volume).setLeftText(getString(R.string.talk_volume));
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_open_alert, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.ev_lock_volume, true);
            // Turns on the cloud entry's divider.
            viewHelper.<EntryView>getView(R.id.lock_cloud_server).showDivider(true);
        } else if (DeviceModel.isI9MAX(deviceInfo.getDeviceType())) {
            viewHelper.setVisible(R.id.lock_password_lay, false);
        } else if (DeviceModel.isI10MSeries(deviceInfo.getDeviceType())) {
            viewHelper.setVisible(R.id.camera_settings_city_lay, true);
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.ev_lock_setting, true);
            // Only the exact S50 model shows the white-user entry, and its click listener is
            // attached here because initView does not register it.
            if (deviceInfo.getDeviceType().equals(DeviceModel.S50)) {
                viewHelper.setVisible(R.id.lock_white_user, true);
                viewHelper.setOnClickListener(R.id.lock_white_user, this);
            }
            // Ties the reverse-lock toggle to onSwitchChanged and then reads its current state
            // from the device.
            if (DeviceModel.isS50MSeries(deviceInfo.getDeviceType())) {
                viewHelper.<EntryView>getView(R.id.tv_lock_revers).setListener(this);
                loadLockSwitchStatus();
            }
        } else if (DeviceModel.isI9PSeries(deviceInfo.getDeviceType())) {
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
        } else if (DeviceModel.LOCK == deviceInfo.getChildDeviceType()) {
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);

            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);

            viewHelper.setVisible(R.id.et_offline_help, true);
            viewHelper.<EntryView>getView(R.id.et_offline_help).showDivider(true);
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
        }

    }

    @Override
    public void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        cloudServerEntry = viewHelper.getView(R.id.lock_cloud_server);
        viewHelper.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewHelper.setOnClickListener(R.id.device_rooms, this);
        viewHelper.setOnClickListener(R.id.camera_settings_city_lay, this);
        viewHelper.setOnClickListener(R.id.lock_password_lay, this);
        viewHelper.setOnClickListener(R.id.lock_family_lay, this);
        viewHelper.setOnClickListener(R.id.lock_go_home_lay, this);
        viewHelper.setOnClickListener(R.id.tv_doorbell_notify, this);
        viewHelper.setOnClickListener(R.id.tv_detection_notify, this);
        viewHelper.setOnClickListener(R.id.lock_message_notify, this);
        viewHelper.setOnClickListener(R.id.lock_open_alert, this);
        viewHelper.setOnClickListener(R.id.rl_voice_message, this);
        viewHelper.setOnClickListener(R.id.camera_settings_timezone_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewHelper.setOnClickListener(R.id.lock_family_share_lay, this);
        viewHelper.setOnClickListener(R.id.lock_cloud_server, this);
        viewHelper.setOnClickListener(R.id.ev_lock_setting, this);
        viewHelper.setOnClickListener(R.id.ev_lock_volume, this);
    }

    @Override
    public void onItemClick(View item, int position) {

    }

    @Override
    public void onItemLongClick(View item, int position) {

    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            // The left nav button returns the bean and finishes; onBackPressed returns it without
            // finishing, because super finishes there.
            returnResult(true);
        }
    }

    public final void fetchDeviceStatus() {
        // Sends the status command built by CommandBuilder to the camera id. The reply goes
        // through handleResponse but does not change any view.
        ApiClient2.getInstance().sendCommand("LockSettingsActivity", deviceInfo.getCameraId(), CommandBuilder.buildStatusCommand(), response -> {
            ApiClient2.getInstance().handleResponse(response, status -> {
                if (status == SUCCESS) {

                }
            });
        });
    }

    public final void loadDeviceDetail() {
        // Posting through navBar shows the loading indicator from the view's message queue,
        // whichever thread calls this method.
        navBar.post(this::showLoading);
        // Queries the child device when it has an id, and the camera id otherwise. Example: an
        // empty child id means the camera id is used.
        ApiClient2.getInstance().getCloudInfo("LockSettingsActivity",
                TextUtils.isEmpty(deviceInfo.getChildDeviceId()) ? deviceInfo.getCameraId() : deviceInfo.getChildDeviceId(),
                (response -> loadCloudInfo(response)));
    }

    public final void loadDeviceConfig() {
        // Calls showLoading directly instead of posting it, so this must run on the UI thread.
        showLoading();
        ApiClient2.getInstance().getCountyInfo("LockSettingsActivity", deviceInfo.getCameraId(), (response) -> loadCounty(response));
    }


    /**
     * 查询反锁开关状态
     */
    public final void loadLockSwitchStatus() {
        // Reads the same key that onSwitchChanged writes, so the toggle starts from the device's
        // stored state.
        String command = CommandBuilder.buildQueryCommand("c_inside_locked_switch");
        ApiClient2.getInstance().queryCommand("LockSettingsActivity", deviceInfo.getCameraId(),
                command, (response) -> loadLockSwitch(response));
    }

    public final void loadDeviceStatus() {
        navBar.post(this::showLoading);
        // The lock info reply flows into loadDeviceCounts and then onDeviceCountsLoaded.
        ApiClient2.getInstance().getLockInfo("LockSettingsActivity", deviceInfo.getCameraId(), response -> {
            loadDeviceCounts(response);
        });
    }

    private void loadCloudInfo(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, req -> {
            onCloudInfoLoaded(response, req);
        });
    }

    /**
     * Hides loading whatever the status. On failure, the status message is shown as a toast.
     */
    private void onCloudInfoLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == SUCCESS) {
            triedCount = MapUtils.getString(response.getResultMap(), "tried");
            // The cloud label is updated only when both alarm and video are present, and both are
            // cast to Integer.
            if (null != MapUtils.get(response.getResultMap(), "alarm")
                    && null != MapUtils.get(response.getResultMap(), "video")) {
                int cloudA = ((Integer) MapUtils.get(response.getResultMap(), "alarm")).intValue();
                int cloudV = ((Integer) MapUtils.get(response.getResultMap(), "video")).intValue();
                // Priority order: an active alarm or video service comes first, then trial
                // ("tried" = 1), then not opened. Example: alarm 0, video 0, tried "1" shows the
                // trial text. The trial check parses triedCount, so "tried" must be numeric
                // whenever neither service is 1.
                if (1 == cloudA || 1 == cloudV) {
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_4));
                } else if (1 == (Integer.valueOf(triedCount).intValue())) {
                    //试用状态
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_2));
                } else {
                    //未开通
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_3));
                }
            }
            // The "city" field of the cloud info is shown on the timezone entry, and this runs
            // even when alarm or video is absent.
            String zone = MapUtils.getString(response.getResultMap(), "city");
            EntryView entry = viewHelper.getView(R.id.camera_settings_timezone_lay);
            entry.setRightText(zone);

        } else {
            showToast(status.getMessage());
        }
    }

    private void loadCounty(ApiResponse response) {
        // Here loading is hidden before handleResponse runs, while the cloud info and count
        // callbacks hide it inside the status callback.
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response, status -> {
            onCountyLoaded(response, status);
        });
    }


    private void onCountyLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == SUCCESS) {
            // Kept in a field so the city picker receives it as sel_city.
            city = MapUtils.getString(response.getResultMap(), "countyname");
            EntryView tvCity = viewHelper.getView(R.id.camera_settings_city_lay);
            tvCity.setRightText(city);
        } else {
            showToast(status.getMessage());
        }
    }

    private void loadLockSwitch(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> {
            onLockSwitchLoaded(response, status);
        });
    }

    private void onLockSwitchLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == SUCCESS) {
            String switchStatus = MapUtils.getString(response.getResultMap(), "c_inside_locked_switch");
            // An empty value leaves the toggle as it is; a non-empty one must be numeric, and only
            // 1 means on.
            if (!StringUtils.isEmpty(switchStatus)) {
                EntryView item = viewHelper.getView(R.id.tv_lock_revers);
                item.setSwitchIsOpen(1 == Integer.valueOf(switchStatus));
            }
        } else {
            showToast(status.getMessage());
        }
    }

    private void loadDeviceCounts(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> {
            onDeviceCountsLoaded(response, status);
        });
    }

    private void onDeviceCountsLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        // Hides loading whatever the status. On failure, the status message is shown as a toast.
        dismissLoading();
        if (status == SUCCESS) {

            String temCount = MapUtils.getString(response.getResultMap(), "tmp_password_cnt");
            String userCount = MapUtils.getString(response.getResultMap(), "user_cnt");
            String planCount = MapUtils.getString(response.getResultMap(), "plan_cnt");
            String shareCount = MapUtils.getString(response.getResultMap(), "share_cnt");
            String voiceCount = MapUtils.getString(response.getResultMap(), "voice_cnt");
            alarmUrl = MapUtils.getString(response.getResultMap(), "alarm_url");
            priSwitch = MapUtils.getString(response.getResultMap(), "pri_switch");
            priPush = MapUtils.getString(response.getResultMap(), "pri_push");
            if (!StringUtils.isEmpty(priSwitch)) {
                // "0" shows closed, and any other non-empty value shows open.
                viewHelper.<EntryView>getView(R.id.tv_detection_notify).setRightText(getString(("0").equals(priSwitch) ? R.string.close : R.string.is_open));
            }
            // Each count is formatted into a unit string and shown on its entry. Voice messages
            // are shown only when voice_cnt is non-empty.
            viewHelper.<EntryView>getView(R.id.lock_password_lay).setRightText(getString(R.string.unit_ones, temCount));
            viewHelper.<EntryView>getView(R.id.lock_family_lay).setRightText(getString(R.string.unit_man, userCount));
            viewHelper.<EntryView>getView(R.id.lock_go_home_lay).setRightText(getString(R.string.unit_strip, planCount));
            viewHelper.<EntryView>getView(R.id.lock_family_share_lay).setRightText(getString(R.string.unit_man, shareCount));
            if (!StringUtils.isEmpty(voiceCount)) {
                viewHelper.<EntryView>getView(R.id.rl_voice_message).setRightText(getString(R.string.unit_strip, voiceCount));
            }

        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * 修改开关
     */
    public final void updateLockSwitch(View v, String key, int value) {
        // The view's switch state is set in applySwitchResult only after the device accepts the
        // command.
        showLoading();
        // value is sent as 1 or 0.
        String command = CommandBuilder.buildSetCommand(key, value);
        ApiClient2.getInstance().sendCommand(
                "LockSettingsActivity",
                deviceInfo.getCameraId(), command, (ApiResponse apiResponse) -> {
                    setSwitchState(v, value, apiResponse);
                });
    }

    private void setSwitchState(View v, int value, ApiResponse apiResponse) {
        // Hides loading before the status is checked, so it is hidden on failure as well.
        dismissLoading();
        ApiClient2.getInstance().handleResponse(apiResponse, (result) -> {
            applySwitchResult(v, value, result);
        });
    }

    private void applySwitchResult(View v, int value, ResultCodes.ResultStatus result) {
        // v must be an EntryView; on success its switch is set to value == 1, and on failure a
        // toast shows the message.
        if (result == ResultCodes.ResultStatus.SUCCESS)
            ((EntryView) v).setSwitchIsOpen(1 == value);
        else
            showToast(result.getMessage());
    }

    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        // Always writes the reverse-lock key whichever view calls it; only tv_lock_revers
        // registers this listener, in initData.
        updateLockSwitch(view, "c_inside_locked_switch", isChecked ? 1 : 0);
    }

}
