/*
 * Settings screen for one device, built from the DeviceBean passed in under "intent_bean".
 * initData shows or hides entries by device type and, for devices outside the socket and CH
 * series, subscribes to media events and asks for TF card info over P2P. onResume refetches device
 * settings through ApiClient2 and, for some models, the QQ login state or Wi-Fi name. Each request
 * returns through a handleResult callback that fills the matching EntryView. Entry clicks open
 * sub-screens, whose results come back through onActivityResult under the request codes below.
 * finishWithResult either returns the edited bean to the caller or, when the scene changed,
 * reopens DeviceInfoActivity.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dzs.projectframe.base.ProjectContext;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.database.DevicePwdDao;
import app.device.listener.RecyclerItemListener;
import app.device.util.PermissionConstants;
import core.app.common.util.StringHelper;
import app.frame.core.net.ApiResponse;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import core.frame.base.util.MapHelper;
import core.frame.base.util.ToastHelper;
import core.media.sdk.event.EventCenter;
import sdk.media.core.event.EventDispatcher;
import sdk.media.core.model.EventMessage;
import core.model.entity.device.TfCardInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives TF card events through onEventMessage as an EventDispatcher listener. The
 * RecyclerItemListener callbacks at the end have empty bodies. Views are reached through the
 * inherited viewFinder, and clicks on entries arrive at onClick.
 */
public class CameraSettingsActivity extends BaseActivity implements EventDispatcher.EventListener, RecyclerItemListener {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;
    /**
     * Stored password record for this camera, read from DevicePwdDao in initData. It stays null
     * for socket and CH series devices, and the tfRequest branch checks for that before using it.
     */
    public Map<String, Object> deviceSettings;
    /**
     * First entry of the last TF card list event; onClick passes it to TFInfoActivity even while
     * it is still null.
     */
    public TfCardInfo tfCardInfo;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * stay distinct. familyRequest is also used when opening DeviceStatusActivity, and that result
     * does nothing.
     */
    public final int timezoneRequest = 1;
    public final int familyRequest = 2;
    public final int infoRequest = 3;
    public final int tfRequest = 4;
    public final int voiceRequest = 5;
    public final int scenesRequest = 6;
    public final int wifiRequest = 7;
    public final int roomRequest = 8;

    public EntryView cloudEntry;
    public EntryView sdCardEntry;
    public EntryView notifyEntry;

    /**
     * Status strings from the last device settings response. They are null until onCloudInfoResult
     * succeeds, so the cloud entry passes false before then.
     */
    public String videoStatus;
    public String alarmStatus;
    public String triedStatus;

    /**
     * sceneName is overwritten by every successful settings reload. sceneId comes from the bean
     * and changes only when ScenesActivity returns one; finishWithResult compares it with the
     * bean's own scene id.
     */
    public String sceneName;
    public String sceneId;

    /**
     * True when the "video" or "alarm" status is "1"; "tried" does not count here.
     */
    public boolean cloudEnabled;
    /**
     * Starts as an empty string so the isEmpty check in onClick skips the extra until the settings
     * response supplies a play_id.
     */
    public String playId = "";

    public String cryPlayName;
    public Handler handler = new Handler();

    // 友盟qq 授权登录
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权取消了", Toast.LENGTH_LONG).show();
        }

        // On success the auth data map supplies openid and access_token, which bindQqAccount sends
        // to the device. A null map shows the action code in a toast instead.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                String uid = data.get("openid");
                String access_token = data.get("access_token");
                bindQqAccount(uid, access_token, "YOUR_QQ_APP_ID");
            } else {
                ToastHelper.show("发生错误：" + action);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };


    /**
     * Divides by 1024 and formats to two decimals; the caller appends "G". Example: 30208 becomes
     * 29.5 and is shown as "29.50". DecimalFormat rounds half-even and uses the default locale's
     * decimal separator.
     */
    public final String formatTfSize(float size) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(size / 1024);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting;
    }

    /**
     * The if/else chain picks the first matching device type, so order matters: a type matched by
     * an earlier test never reaches a later branch. The open-switch listener is attached after the
     * chain for every type, including those where the entry stays hidden.
     */
    @Override
    public void initData() {
        // Assumes the extra is present; every later method dereferences deviceBean without a
        // check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sceneId = deviceBean.getSceneId();
        DeviceBindChecker.getInstance().setDeviceInfo(deviceBean.getDeviceType());
        // Socket and CH series devices skip event registration and the TF query. onDestroy tests
        // the same condition, so unregister is only called when register was.
        if (!DeviceModel.isSocketSeries(deviceBean.getDeviceType()) && !DeviceModel.isCHSeries(deviceBean.getDeviceType())) {
            EventCenter.getInstance().register(this);

            DevicePwdDao devicePwdDao = new DevicePwdDao(this);
            deviceSettings = devicePwdDao.getDevicePwd(deviceBean.getCameraId());

            // An empty stored password falls back to a fixed default before the P2P TF info
            // request; the answer arrives later as an event in onEventMessage.
            MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapHelper.getString(deviceSettings, "devicePwd")) ? "123456" : MapHelper.getString(deviceSettings, "devicePwd"));
        }


        // OD reuses the info entry as a camera-info row, shows the feed-related entries and hides
        // the scene, SD card and rotate entries.
        if (DeviceModel.OD == (deviceBean.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.ev_feed_voice, true);
            viewFinder.setVisible(R.id.ev_residue_feed, true);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            ((EntryView) viewFinder.getView(R.id.tv_detection_notify)).setTwoText(getString(R.string.pwt_action_notify), getString(R.string.pwt_action_notify_tips));

        } else if (DeviceModel.isQ1Pro(deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.rl_voice_message, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, true);
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            viewFinder.setVisible(R.id.camera_settings_volume_lay, true);
            // Integer.valueOf throws on a non-numeric, non-empty isOpen; only an empty value skips
            // setting the switch.
            if (!StringHelper.isEmpty(deviceBean.getIsOpen())) {
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceModel.isQT2(deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.rl_voice_message, true);
            viewFinder.setVisible(R.id.ev_qq_auth, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, true);
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            viewFinder.setVisible(R.id.camera_settings_volume_lay, true);
            if (!StringHelper.isEmpty(deviceBean.getIsOpen())) {
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceModel.S1 == (deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_notifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_cloud_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.camera_settings_family_lay, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_info_lay, false);
            viewFinder.setVisible(R.id.network_speed_lay, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            viewFinder.setVisible(R.id.camera_settings_timezone_lay, false);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if ("RA2".equals(deviceBean.getTypeId())) {
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceModel.QJ == deviceBean.getDeviceType()) {
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceModel.HUA6 == (deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.tv_detection_notify, false);
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.camera_settings_notifi_lay, false);
            viewFinder.setVisible(R.id.camera_settings_cloud_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.network_speed_lay, false);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            viewFinder.setVisible(R.id.camera_settings_timezone_lay, false);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
            viewFinder.setVisible(R.id.device_settings_sc_lay, true);
            viewFinder.setOnClickListener(R.id.device_settings_sc_lay, this);
        } else if (DeviceModel.isA5Series(deviceBean.getDeviceType())) {
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            if (!StringHelper.isEmpty(deviceBean.getIsOpen())) {
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceModel.isSmart(deviceBean.getDeviceType())
                || DeviceModel.isCHSeries(deviceBean.getDeviceType()) || DeviceModel.isSocketSeries(deviceBean.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, false);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
            viewFinder.setVisible(R.id.tv_detection_notify, false);
            viewFinder.setVisible(R.id.camera_settings_family_lay, false);
            viewFinder.setVisible(R.id.camera_settings_cloud_lay, false);
            viewFinder.setVisible(R.id.camera_settings_sdacard_lay, false);
            viewFinder.setVisible(R.id.camera_settings_timezone_lay, false);
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
            viewFinder.setVisible(R.id.bar_1, false);
            viewFinder.setVisible(R.id.bar_2, false);
            viewFinder.setVisible(R.id.bar_3, false);
            ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).showDivider(false);
            if (DeviceModel.MPK4 == (deviceBean.getDeviceType()) || DeviceModel.EL100 == (deviceBean.getDeviceType())) {
                viewFinder.setVisible(R.id.camera_settings_family_lay, true);
            }
        } else if (DeviceModel.isCH2MSeries(deviceBean.getDeviceType())) {
            ((EntryView) viewFinder.getView(R.id.camera_settings_info_lay)).setLeftText(getString(R.string.camera_info));
            if (!StringHelper.isEmpty(deviceBean.getIsOpen())) {
                ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
            viewFinder.setVisible(R.id.camera_open_setting_lay, true);
            viewFinder.setVisible(R.id.camera_scenes_lay, false);
        } else {
            if (DeviceModel.isG3Series(deviceBean.getDeviceType())) {
                viewFinder.setVisible(R.id.camera_open_setting_lay, true);
                if (!StringHelper.isEmpty(deviceBean.getIsOpen())) {
                    ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
                }
                if (deviceBean.getDeviceType().equals(DeviceModel.G3)) {
                    ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).setLeftText(getString(R.string.camera_network_setting));
                } else {
                    viewFinder.setVisible(R.id.camera_settings_reset_wifi_lay, false);
                }
            }
            viewFinder.setVisible(R.id.rl_voice_message, false);
            viewFinder.setVisible(R.id.camera_settings_family_lay, true);
            viewFinder.setVisible(R.id.camera_settings_rotate_lay, true);
            viewFinder.setVisible(R.id.camera_cloud_setting_lay, false);
        }
        ((EntryView) viewFinder.getView(R.id.camera_open_setting_lay)).setListener((view, isChecked) -> {
            // Sends 1 or 0 under "sleep_switch". The switch display is then set only by
            // setSwitchState after a successful reply.
            sendSwitchCommand(viewFinder.getView(R.id.camera_open_setting_lay), "sleep_switch", isChecked ? 1 : 0);
        });
    }

    /**
     * Caches the cloud, SD card and notify entries used by the result callbacks, and routes every
     * entry click to onClick. The scene-statistics entry is wired separately, only for HUA6, in
     * initData.
     */
    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
        cloudEntry = viewFinder.getView(R.id.camera_settings_cloud_lay);
        sdCardEntry = viewFinder.getView(R.id.camera_settings_sdacard_lay);
        notifyEntry = viewFinder.getView(R.id.camera_settings_notifi_lay);
        viewFinder.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewFinder.setOnClickListener(R.id.device_rooms, this);
        viewFinder.setOnClickListener(R.id.camera_scenes_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_rotate_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_family_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewFinder.setOnClickListener(R.id.network_speed_lay, this);
        viewFinder.setOnClickListener(R.id.tv_detection_notify, this);
        viewFinder.setOnClickListener(R.id.rl_voice_message, this);
        viewFinder.setOnClickListener(R.id.camera_settings_sdacard_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_timezone_lay, this);
        viewFinder.setOnClickListener(R.id.camera_settings_cloud_lay, this);
        viewFinder.setOnClickListener(R.id.camera_cloud_setting_lay, this);
        viewFinder.setOnClickListener(R.id.rl_alarm_clock, this);
        viewFinder.setOnClickListener(R.id.ev_feed_voice, this);
        viewFinder.setOnClickListener(R.id.camera_settings_volume_lay, this);
        viewFinder.setOnClickListener(R.id.ev_residue_feed, this);
        viewFinder.setOnClickListener(R.id.ev_qq_auth, this);
        viewFinder.setOnClickListener(R.id.device_status_sync, this);
    }


    /**
     * For QT2 the result is handed to UMShareAPI before the RESULT_OK check, so the QQ
     * authorization callbacks in authListener also see cancelled returns. The remaining branches
     * run only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DeviceModel.isQT2(deviceBean.getDeviceType())) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == timezoneRequest) {
            ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).setRightText(data.getStringExtra("zoneName"));
        } else if (requestCode == familyRequest) {

        } else if (requestCode == infoRequest) {
            if (deviceBean != null)
                deviceBean.setCameraName(data.getStringExtra("intent_string"));
        } else if (requestCode == tfRequest) {
            // Repeats the P2P TF query only when a password record was loaded, which excludes
            // socket and CH devices.
            if (deviceBean != null && deviceSettings != null && deviceSettings.size() > 0) {
                MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapHelper.getString(deviceSettings, "devicePwd")) ? "123456" : MapHelper.getString(deviceSettings, "devicePwd"));
            }
        } else if (requestCode == voiceRequest) {
            // Reloads device settings, which also refreshes the voice message count shown on
            // rl_voice_message.
            loadTfCard();
        } else if (requestCode == scenesRequest) {
            // sceneId set here is what finishWithResult compares with the bean's original scene id
            // to detect a change.
            sceneName = data.getStringExtra("scenesName");
            sceneId = data.getStringExtra("id");
        } else if (requestCode == wifiRequest) {
            loadWifiName();
        } else if (requestCode == roomRequest) {
            // Updates the room on the bean that finishWithResult hands back.
            deviceBean.setGroupId(data.getStringExtra("selected_room_id"));
        }
    }

    /**
     * finishWithResult already calls finish, so the result or restart is in place before the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Only the left navigation action is handled; other actions do nothing.
     */
    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finishWithResult();
        }
    }

    /**
     * A change counts only when the bean had a non-empty scene id that differs from sceneId. In
     * that case every DeviceInfoActivity on the stack is finished and a fresh one is started with
     * the bean, and a SCENE_CHANGE flag is stored in preferences. Otherwise the bean goes back to
     * the caller as a RESULT_OK result. Example: bean scene "5", sceneId "5" leads to the result
     * path; bean scene "5", sceneId "7" leads to the restart path. A bean with an empty scene id
     * always takes the result path.
     */
    public final void finishWithResult() {
        if (!StringHelper.isEmpty(deviceBean.getSceneId()) && !deviceBean.getSceneId().equals(sceneId)) {
            ActivityStack.getInstance().finishActivity(DeviceInfoActivity.class);
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            deviceBean.setSceneId(sceneId);
            deviceBean.setSceneName(sceneName);
            startActivity(intent);
            ProjectContext.preferences.putString("SCENE_CHANGE", "change");
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_bean", deviceBean);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * ClickGuard drops taps that come too fast after the previous one. Sub-screens receive the
     * bean under either "intent_bean" or "intent_string" depending on the target, so the key must
     * match what the receiving activity reads.
     */
    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.tv_detection_notify) {
            Intent intent = new Intent(this, DetectionNotifyActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            if (!StringHelper.isEmpty(playId)) {
                intent.putExtra("intent_string", playId);
            }
            intent.putExtra("DEFAULT_PLAY_NAME", cryPlayName);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_notifi_lay) {
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_sdacard_lay) {
            Intent intent = new Intent(this, TFInfoActivity.class);
            intent.putExtra("intent_bean", tfCardInfo);
            intent.putExtra("intent_string", deviceBean.getCameraName());
            startActivityForResult(intent, tfRequest);
        } else if (v.getId() == R.id.camera_settings_reset_wifi_lay) {
            // Resetting Wi-Fi needs a camera id; without one the tap does nothing.
            if (TextUtils.isEmpty(deviceBean.getCameraId()))
                return;
            // G3 series devices use the in-app Wi-Fi screen. The device model is flagged for a
            // Wi-Fi reset and stored in DeviceBindChecker first, and the return triggers
            // loadWifiName. Other devices use the browser page from openResetWifiBrowser.
            if (DeviceModel.isG3Series(deviceBean.getDeviceType())) {
                Intent intent = new Intent(this, DeviceWifiSetActivity.class);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", deviceBean.getCameraId());
                DeviceModel myDeviceInfo = deviceBean.getDeviceType();
                myDeviceInfo.setResultWifi(true);
                DeviceBindChecker.getInstance().setDeviceInfo(myDeviceInfo);
                startActivityForResult(intent, wifiRequest);
            } else {
                openResetWifiBrowser();
            }
        } else if (v.getId() == R.id.camera_settings_family_lay) {
            Intent intent = new Intent(this, FamilyListActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, familyRequest);
        } else if (v.getId() == R.id.camera_settings_cloud_lay) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", ApiClient2.getInstance().cloudStorageUrl);
            intent.putExtra("intent_type", "2");//云存储
            intent.putExtra("intent_device_Id", deviceBean.getCameraId());
            // True when any of the tried, video or alarm statuses is "1". Example: tried "1",
            // video "0", alarm null gives true.
            intent.putExtra("intent_boolean", "1".equals(triedStatus) || "1".equals(videoStatus) || "1".equals(alarmStatus));
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_timezone_lay) {
            Intent intent = new Intent(this, TimeZoneActivity.class);
            intent.putExtra("intent_string", deviceBean.getCameraId());
            startActivityForResult(intent, timezoneRequest);
        } else if (v.getId() == R.id.camera_settings_info_lay) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, infoRequest);
        } else if (v.getId() == R.id.camera_scenes_lay) {
            Intent intent = new Intent(this, ScenesActivity.class);
            if (!TextUtils.isEmpty(sceneName)) {
                intent.putExtra("scenesName", sceneName);
            }
            intent.putExtra("isAdd", false);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, scenesRequest);
        } else if (v.getId() == R.id.network_speed_lay) {
            Intent intent = new Intent(this, NetworkSpeedActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_rotate_lay) {
            Intent intent = new Intent(this, FrameIndicateActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_voice_message) {
            Intent intent = new Intent(this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, voiceRequest);
        } else if (v.getId() == R.id.rl_alarm_clock) {
            Intent intent = new Intent(this, AlarmClockActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_cloud_setting_lay) {
            //云开关设置
            Intent intent = new Intent(this, SwitchActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_feed_voice) {
            //喂食语音设置
            Intent intent = new Intent(this, PetFeedVoiceActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_residue_feed) {
            Intent intent = new Intent(this, PetSurplusFoodActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.camera_settings_volume_lay) {
            Intent intent = new Intent(this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.ev_qq_auth) {
            // Stops with a toast only when the share API exists and reports QQ as not installed.
            if (shareApi != null && !shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                ToastHelper.show(getResources().getString(R.string.uninstall_qq));
                return;
            }
            // The permission request is asynchronous, and authorization starts right after it
            // without waiting for the answer.
            requestStoragePermissions();
            startQqAuth(SHARE_MEDIA.QQ);
        } else if (v.getId() == R.id.device_settings_sc_lay) {
            Intent intent = new Intent(this, AirStatisticalChartActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (v.getId() == R.id.device_rooms) {
            Intent intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivityForResult(intent, roomRequest);
        } else if (v.getId() == R.id.device_status_sync) {
            Intent intent = new Intent(this, DeviceStatusActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivityForResult(intent, familyRequest);
        }
    }

    /**
     * Runs on first show and after every return from a sub-screen, after onActivityResult.
     * loadTfCard refetches the device settings here, which replaces sceneName with the server
     * value.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceModel.isSocketSeries(deviceBean.getDeviceType()) && !DeviceModel.isCHSeries(deviceBean.getDeviceType()))
            loadTfCard();
        if (DeviceModel.isQT2(deviceBean.getDeviceType())) {
            queryQqLogin();
        }
        if (DeviceModel.isG3Series(deviceBean.getDeviceType())) {
            loadWifiName();
        }
    }

    @Override
    public void onDestroy() {
        // Checks deviceBean for null and repeats initData's device-type test, so only listeners
        // that were registered are removed.
        if (deviceBean != null && !DeviceModel.isSocketSeries(deviceBean.getDeviceType()) && !DeviceModel.isCHSeries(deviceBean.getDeviceType())) {
            EventCenter.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Handles two event codes from the media layer and ignores all others. Code 770 carries a list
     * of TfCardInfo; code 12306 only sets the no-card text.
     */
    @Override
    public void onEventMessage(EventMessage msg) {
        // TF卡信息
        if (msg.getCode() == 770) {
            // Unchecked cast: the payload for this code is expected to be an ArrayList of
            // TfCardInfo or null.
            ArrayList<TfCardInfo> tfInfoLists = (ArrayList<TfCardInfo>) msg.getData();
            if (tfInfoLists == null || tfInfoLists.size() == 0) {
                sdCardEntry.setRightText(getString(R.string.camera_setting_no_tf));
                return;
            }
            // Only the first card is shown. A TF status of "0" is treated as no card.
            tfCardInfo = tfInfoLists.get(0);
            if (tfCardInfo == null || "0".equals(tfCardInfo.getTfStatus())) {
                sdCardEntry.setRightText(getString(R.string.camera_setting_no_tf));
            } else {
                // Float.valueOf throws on a non-numeric total size. Example: "30208" is shown as
                // "29.50G".
                sdCardEntry.setRightText(formatTfSize(Float.valueOf(tfCardInfo.getTfTotalSize())) + "G");
            }
        } else if (msg.getCode() == 12306) {
            sdCardEntry.setRightText(getString(R.string.camera_setting_no_tf));
        }
    }

    /**
     * Shows the loading indicator; setSwitchState dismisses it when the reply arrives. The view
     * passed in is the switch that will show the result.
     */
    public final void sendSwitchCommand(View view, String key, int value) {
        showLoading();
        String reqData = CommandBuilder.buildSetParam(key, value);
        ApiClient2.getInstance().setDeviceParam(
                "CameraSettingsActivity",
                deviceBean.getCameraId(),
                reqData,
                response -> setSwitchState(value, view, response)
        );
    }

    /**
     * value is the one that was sent. Only on success is it stored as the bean's isOpen, which
     * initData parses back, and shown on the switch. On failure nothing here changes the switch.
     */
    private void setSwitchState(int value, View view, ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(
                response,
                status -> {
                    if (status == ResultStatus.SUCCESS) {
                        deviceBean.setIsOpen(String.valueOf(value));
                        ((EntryView) (view)).setSwitchIsOpen(Integer.valueOf(value) == 1);
                    }
                }
        );
    }

    /**
     * The URL is the reset-Wi-Fi base plus the device type's tag. C1 swaps in the alternate base
     * and keeps the same tag.
     */
    public void openResetWifiBrowser() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", deviceBean.getCameraId());
        intent.putExtra("reset_wifi", true);
        String url = ApiClient2.getInstance().resetWifiUrl + deviceBean.getDeviceType().getDeviceTAG();
        if (DeviceModel.C1 == (deviceBean.getDeviceType())) {
            url = ApiClient2.getInstance().altResetWifiUrl + deviceBean.getDeviceType().getDeviceTAG();
        }
        intent.putExtra("intent_string", url);
        startActivity(intent);
    }

    /**
     * Despite the name, this fetches the device settings record, not TF data. onCloudInfoResult
     * then fills the cloud, scene, family, voice and timezone entries. navBar must already be set
     * by initView.
     */
    public final void loadTfCard() {
        // Posting queues showLoading on the main thread instead of running it inline;
        // onCloudInfoResult dismisses it.
        navBar.post(this::showLoading);
        ApiClient2.getInstance().getDeviceSettings(
                "CameraSettingsActivity",
                deviceBean.getCameraId(),
                response -> onCloudInfoQueried(response));
    }

    /**
     * Called on resume for G3 series devices and after the Wi-Fi screen returns. No loading
     * indicator is shown, and a non-empty wifi_name replaces the Wi-Fi entry's right text.
     */
    public void loadWifiName() {
        // 立即查询Wifi名称
        ApiClient2.getInstance().getDeviceParam(
                "CameraSettingsActivity",
                deviceBean.getCameraId(),
                CommandBuilder.buildGetParam("wifi_name"),
                response -> queryWifiName(response));
    }


    /**
     * Passes the reply to handleResult, which gives onLoginStatusResult the parsed status for the
     * same response.
     */
    private void queryLoginStatus(ApiResponse response) {
        ApiClient2.getInstance().handleResult(
                response,
                status -> onLoginStatusResult(response, status));
    }

    private void queryWifiName(ApiResponse response) {
        ApiClient2.getInstance().handleResult(
                response,
                status -> onWifiNameResult(response, status));
    }

    /**
     * Asks the device for login_status; onLoginStatusResult turns the reply into the QQ entry's
     * authorized or not-authorized text.
     */
    public final void queryQqLogin() {
        String reqData = CommandBuilder.buildGetParam("login_status");
        ApiClient2.getInstance().getDeviceParam(
                "CameraSettingsActivity",
                deviceBean.getCameraId(),
                reqData,
                response -> queryLoginStatus(response));
    }

    private void onCloudInfoQueried(ApiResponse response) {
        ApiClient2.getInstance().handleResult(
                response,
                status -> onCloudInfoResult(response, status));
    }

    /**
     * Dismisses the loading indicator first, so it is cleared on both success and failure.
     */
    private void onCloudInfoResult(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {

            // Each value is read from the response's result map by key; the "buy" value is read
            // but not kept.
            triedStatus = MapHelper.getString(response.getResultMap(), "tried");
            MapHelper.getString(response.getResultMap(), "buy");
            videoStatus = MapHelper.getString(response.getResultMap(), "video");
            alarmStatus = MapHelper.getString(response.getResultMap(), "alarm");
            String asmonth = MapHelper.getString(response.getResultMap(), "alarm_expire");
            String vsmonth = MapHelper.getString(response.getResultMap(), "video_expire");
            cryPlayName = MapHelper.getString(response.getResultMap(), "cry_play_name");

            if ("1".equals(videoStatus) || "1".equals(alarmStatus)) {
                cloudEnabled = true;
            } else {
                cloudEnabled = false;
            }

            // An expiry value of "3" or "1" picks its own label, and anything else, including
            // empty, picks cloud_4. Example: alarm_expire "3" and video_expire "0" fill the tips
            // with the cloud_3 and cloud_4 labels.
            String cloudA;
            if ("3".equals(asmonth)) {
                cloudA = getString(R.string.camera_setting_cloud_3);
            } else if ("1".equals(asmonth)) {
                cloudA = getString(R.string.camera_setting_cloud_1);
            } else {
                cloudA = getString(R.string.camera_setting_cloud_4);
            }

            String cloudV;
            if ("3".equals(vsmonth)) {
                cloudV = getString(R.string.camera_setting_cloud_3);
            } else if ("1".equals(vsmonth)) {
                cloudV = getString(R.string.camera_setting_cloud_1);
            } else {
                cloudV = getString(R.string.camera_setting_cloud_4);
            }

            cloudEntry.setRightText(getString(R.string.camera_setting_cloud_tips, cloudA, cloudV));
            // Empty scene, share and voice values leave the entry's earlier text in place, while
            // the timezone text is always replaced by the city value.
            sceneName = MapHelper.getString(response.getResultMap(), "scene_name");
            String shareCount = MapHelper.getString(response.getResultMap(), "share_cnt");
            String voiceCount = MapHelper.getString(response.getResultMap(), "voice_cnt");

            if (!StringHelper.isEmpty(sceneName)) {
                ((EntryView) viewFinder.getView(R.id.camera_scenes_lay)).setRightText(sceneName);
            }

            if (!StringHelper.isEmpty(shareCount)) {
                ((EntryView) viewFinder.getView(R.id.camera_settings_family_lay)).setRightText(getString(R.string.share_human, shareCount));
            }

            if (!StringHelper.isEmpty(voiceCount)) {
                ((EntryView) viewFinder.getView(R.id.rl_voice_message)).setRightText(getString(R.string.unit_strip, voiceCount));
            }

            ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).setRightText(MapHelper.getString(response.getResultMap(), "city"));
            ((EntryView) viewFinder.getView(R.id.camera_settings_timezone_lay)).setRightText(MapHelper.getString(response.getResultMap(), "city"));

            // Read last; DetectionNotifyActivity gets it only when non-empty.
            playId = MapHelper.getString(response.getResultMap(), "play_id");
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * login_status "1" shows authorized and any other number shows not authorized. An empty value
     * leaves the text unchanged, and a non-numeric one makes Integer.valueOf throw.
     */
    private void onLoginStatusResult(ApiResponse response, ResultStatus status) {
        if (status == ResultStatus.SUCCESS) {
            String loginStatus = MapHelper.getString(response.getResultMap(), "login_status");
            if (!StringHelper.isEmpty(loginStatus)) {
                ((EntryView) viewFinder.getView(R.id.ev_qq_auth)).setRightText(getString(1 == Integer.valueOf(loginStatus) ? R.string.has_auth : R.string.not_auth));
            }
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * On success, an empty wifi_name leaves the entry's current text; on failure the status
     * message is shown in a toast.
     */
    private void onWifiNameResult(ApiResponse response, ResultStatus status) {
        if (status == ResultStatus.SUCCESS) {
            String wifiName = MapHelper.getString(response.getResultMap(), "wifi_name");
            if (!StringHelper.isEmpty(wifiName)) {
                ((EntryView) viewFinder.getView(R.id.camera_settings_reset_wifi_lay)).setRightText(wifiName);
            }
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * Asks the library to authorize when fetching user info. The result then arrives in
     * authListener, which for QT2 also depends on onActivityResult forwarding to UMShareAPI.
     */
    public final void startQqAuth(SHARE_MEDIA platform) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        shareApi.getPlatformInfo(this, platform, authListener);
    }

    /**
     * Builds the QQ auth command from the open id, access token and app id and sends it as a
     * device parameter. handleLoginResponse then leads to onLoginResult, which dismisses the
     * loading indicator.
     */
    public void bindQqAccount(String openId, String accessToken, String appId) {
        showLoading();
        String reqData = CommandBuilder.buildQqAuth(openId, accessToken, appId);
        ApiClient2.getInstance().setDeviceParam(
                "CameraSettingsActivity",
                deviceBean.getCameraId(),
                reqData,
                response -> handleLoginResponse(response));
    }

    private void handleLoginResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResult(
                response,
                status -> onLoginResult(status));
    }

    /**
     * Only success updates the QQ entry to authorized; a failure leaves the text as it was, with
     * no toast.
     */
    private void onLoginResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            ((EntryView) viewFinder.getView(R.id.ev_qq_auth)).setRightText(getString(R.string.has_auth));
        }
    }

    /**
     * Reused for each request: it is cleared and refilled, so it only holds the permissions
     * missing at the last call.
     */
    public List<String> permissions = new ArrayList<>();

    public final void requestStoragePermissions() {
        // Before API 23, permissions are granted at install time, so there is nothing to request
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        permissions.clear();
        // Collects only the entries of REQUIRED_PERMISSIONS that are not granted yet, so an
        // already granted set leads to no dialog.
        for (int i = 0; i < PermissionConstants.REQUIRED_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PermissionConstants.REQUIRED_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(PermissionConstants.REQUIRED_PERMISSIONS[i]);
            }
        }
        if (!permissions.isEmpty()) {
            // Requests all missing permissions in one dialog under request code 123; the answer
            // goes to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 123);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
