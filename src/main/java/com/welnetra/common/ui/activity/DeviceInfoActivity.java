/*
 * Runs the detail screen for one device passed in the launch intent: a live video player plus
 * control and bottom navigation bars whose icons, labels and actions depend on device type and on
 * a style index taken from the scene id. Playback is a chain. refreshDeviceInfo reads the stored
 * password record and posts it to messageHandler. startPlay and playVideo then dispatch a P2P
 * connect or reconnect on ThreadPool. The LinkCallback methods success and fail move back to the
 * UI thread to start the stream or show an error. Device commands go through devicePresenter,
 * while this class keeps the playback flags, the buffering-stall banner and the preset location
 * list with its add/edit popup. onPause, onStop and onDestroy stop the player, audio and heartbeat
 * timer, and onResume starts the chain again.
 */
package com.welnetra.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.LocationListAdapter;
import app.device.api.ApiClient2;
import app.device.api.LinkController;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.database.DevicePwdDao;
import app.dialog.AddDeviceDialog;
import app.dialog.NumberPickerDialog;
import app.task.ThreadPool;
import lib.app.core.ui.presenter.ChStatusPresenter;
import app.deviceinfo.presenter.DeviceInfoPresenter;
import lib.app.core.ui.presenter.MusicPresenter;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.device.util.NetSpeedCalculator;
import app.device.util.NetSpeedTimer;
import app.device.util.NetworkUtils;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.device.touch.player.listener.PlayerListener;
import app.frame.core.net.ApiResponse;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import lib.frame.base.widget.QualityPopup;
import sdk.media.core.model.LinkResult;
import sdk.media.core.model.StreamInfo;
import sdk.media.core.callback.LinkCallback;
import lib.link.core.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：设备详情
 */
public class DeviceInfoActivity extends BaseActivity implements PlayerListener, LinkCallback<LinkResult>, VideoPlayer.CheckDevicePwdListener, LocationListAdapter.OnLocationActionListener, NumberPickerDialog.NumberSelectListener, NavView.CheckedChangeListener {
    public CommonNavBar navBar;
    public VideoPlayer videoPlayer;
    public UniversalRVWithPullToRefresh pullRefreshList;
    public LocationListAdapter presetAdapter;
    public PickerConfig listDataSource;
    /**
     * Raw list of preset maps shown by presetAdapter; onPresetListLoaded rebuilds it and appends
     * an add placeholder whenever fewer than six presets came back.
     */
    public ArrayList presetList;
    public QualityPopup clarityPopup;
    public PopupWindow addLocationPopup;
    public ImageView locationPhotoView;
    public EditText nameInput;

    /**
     * Read from the intent in initIntentData and replaced by the bean returned from the settings
     * screen (request 100). Almost every method dereferences it.
     */
    public DeviceBean cameraBean;
    /**
     * Set by messageHandler from the stored record or by onPasswordEntered from the dialog.
     * startPlayback passes it into buildP2PParams, and onPasswordChecked persists it.
     */
    public String devicePassword;
    public DevicePwdDao devicePwdDao;
    public DeviceInfoPresenter devicePresenter;
    public ChStatusPresenter chStatusPresenter;
    public MusicPresenter musicPresenter;

    /**
     * True once startPlayback hands the stream to the player, false after onPlayError. The stall
     * banner is only shown or hidden while it is true.
     */
    public boolean isVideoPlaying;
    /**
     * Chooses the connection call in connectP2PByMode: true means connect, false means reconnect.
     * It is set true by player state 8201 and by the lock layout in initView2, and false after an
     * online lock device returns from settings or the record list.
     */
    public boolean isHeartbeatError;

    /**
     * Created lazily in startPlayback with a 1000 ms delay and period and given messageHandler. It
     * is stopped in onPause, retryPlay and onDestroy.
     */
    public NetSpeedTimer heartbeatTimer;

    public NavView ctrlNavView;
    public NavView bottomNavView;

    public TextView catonTextView;
    /**
     * Consecutive low-buffer callbacks, capped at 5; reaching 5 raises the stall banner (see
     * onBufferProgress).
     */
    public int catonCount;
    /**
     * Consecutive good-buffer callbacks while the banner is up; once it has reached 5, the next
     * good callback clears catonCount and hides the banner.
     */
    public int catonRecoverCount;
    public boolean isCatonShown;

    /**
     * Returns null instead of throwing when no bean has been loaded.
     */
    public String getCameraId() {
        if(cameraBean == null){
            return null;
        }
        return cameraBean.getCameraId();
    }
    /**
     * Message code that refreshDeviceInfo posts and messageHandler switches on. The field is final
     * and initialised with a constant, so it is legal as a case label.
     */
    public final int LOAD_LIVE_ADDR = 1;



    /**
     * Candidate preset slots 0 to 5. The save branch of onClick removes the used ids to find a
     * free one, then restores the full list so the next save starts from scratch.
     */
    public List<Integer> presetIds = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5));
    public int freePresetId;

    /**
     * True while the popup edits an existing preset (set by onEdit). Saving then calls
     * updatePresetLocation with editingPresetId instead of allocating a new slot. Dismissing the
     * popup clears it.
     */
    public boolean isEditingPreset;
    public int editingPresetId;
    public String locationPicUrl;
    public NumberPickerDialog fullScreenDialog;
    public boolean isFullScreen;
    public NavView moreNavView;
    /**
     * Limits fail() to one refreshDeviceInfo retry per resume; onResume resets it.
     */
    public boolean hasPlayFailed = false;
    /**
     * Set in onPause and cleared by playVideo. While it is true, success, fail and onTaskEvent
     * skip their UI work.
     */
    public boolean isPaused;
    /**
     * Local play/pause flag for the music controls, toggled only in onClick; it is not read back
     * from the presenter.
     */
    public boolean isMusicPlaying;
    public int screenStyle = 1;//场景样式，取自 sceneId
    @Override
    public int getLayoutResId() {
        // devicePresenter is created here. initControls uses it (touch listener, clarity popup)
        // and initView2 uses it throughout, so it must exist before either runs.
        devicePresenter = new DeviceInfoPresenter(this);
        return R.layout.activity_device_info;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        if (cameraBean!=null) {
            // The style is the scene id minus one, and an empty or "0" scene id maps to 0. For
            // example, scene id "3" gives style 2 and "1" gives 0. Integer.valueOf throws
            // NumberFormatException for a non-numeric id. Styles 1 to 3 pick the themed drawables;
            // any other value uses the default ones.
            screenStyle = (StringUtils.isEmpty(cameraBean.getSceneId()) || "0".equals(cameraBean.getSceneId())) ? 0 : Integer.valueOf(cameraBean.getSceneId())-1;
        }
        // Shared devices always use style 0, whatever their scene id.
        if ("1".equals(cameraBean.getShare())){
            screenStyle = 0;
        }
    }


    @Override
    @SuppressLint("ResourceType")
    public void initView2() {
        if (cameraBean == null) {
            Logger.warnWithTag("DeviceInfoActivity", "camera is null");
            finish();
        }
        // The presenter gets the bean and style before any of the show and query calls below.
        devicePresenter.init(cameraBean, screenStyle);
        // At start the screen opens either the cloud-control panel or the talk panel, and a type
        // with neither gets showCloudCtrl(false). The talk branch binds iv_talk to onClick, which
        // sends I9MAX, I10M and QT2 types to CallActivity.
        if (DeviceModel.hasCloudCtrl(cameraBean.getDeviceType())) {
            devicePresenter.showCloudCtrl(true, cameraBean.getDeviceType());
        } else if(DeviceModel.hasTalk(cameraBean.getDeviceType())){
            devicePresenter.showTalk(true, DeviceModel.isI9MAX(cameraBean.getDeviceType()));
            viewFinder.setOnClickListener(R.id.iv_talk, this);
        } else{
            devicePresenter.showCloudCtrl(false, cameraBean.getDeviceType());
        }

        // Picks one of five bar layouts: pet feeder (isPF), CH1MP series, the themed general
        // camera layout, A5/G3 series, and the lock layout in the outer else for I9MAX and I10M
        // types. onCheckedChanged and onNavItemChecked dispatch on the same index positions, so
        // changing an icon here means checking the matching handler branch.
        if(!DeviceModel.isI9MAX(cameraBean.getDeviceType()) && !DeviceModel.isI10MSeries(cameraBean.getDeviceType())){
            if (DeviceModel.isPF(cameraBean.getDeviceType())) {
                devicePresenter.initPetFeed();
                devicePresenter.queryFeedPlan(cameraBean.getCameraId());
                devicePresenter.showFeedCtrl(true);
                // The feed picker exists only for PF devices; onNavItemChecked and the
                // iv_full_feed click both null-check it. Its size is screen width minus 28 dp by
                // half the screen height, e.g. 1080x2340 px at density 3 gives 996 x 1170.
                fullScreenDialog = new NumberPickerDialog(this);
                fullScreenDialog.setSize(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 28), (int) (DensityUtil.getScreenHeight(this) * 0.5));
                fullScreenDialog.setSelectListener(this);
                // PF control order is 0 screenshot, 1 record, 2 feed, 3 messages, 4 playback.
                // onNavItemChecked tests isPF to route 2 and 3, and every other layout hides
                // position 4.
                ctrlNavView.setOnCheckedChangeListener((position, isChecked) -> onNavItemChecked(position, isChecked));
                ctrlNavView.isShowText(false);
                ctrlNavView.setImage(0, R.drawable.selector_nav_screenshot);
                ctrlNavView.setImage(1, R.drawable.selector_nav_video);
                ctrlNavView.setImage(2, R.drawable.selector_nav_feed);
                ctrlNavView.setImage(3, R.drawable.selector_nav_news);
                ctrlNavView.setImage(4, R.drawable.selector_nav_palyback);
                bottomNavView.setImage(0, R.drawable.selector_nav_status);
                bottomNavView.setImage(1, R.drawable.selector_nav_talk);
                bottomNavView.setImage(2, R.drawable.selector_nav_photo);
                bottomNavView.setImage(3, R.drawable.selector_nav_record);
                bottomNavView.setImage(4, R.drawable.selector_nav_plan);
                bottomNavView.setText(0, getString(R.string.status));
                bottomNavView.setText(1, getString(R.string.device_talk));
                bottomNavView.setText(2, getString(R.string.camera_photo));
                bottomNavView.setText(3, getString(R.string.pet_feed_record));
                bottomNavView.setText(4, getString(R.string.alarm_plan));
                bottomNavView.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomNavView.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomNavView.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomNavView.setTextStateColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                bottomNavView.setTextStateColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            } else if (!DeviceModel.isA5Series(cameraBean.getDeviceType()) && !DeviceModel.isG3Series(cameraBean.getDeviceType())) {
                if (DeviceModel.isCH1MPSeries(cameraBean.getDeviceType())) {
                    devicePresenter.showChCtrl(true, cameraBean.getDeviceType());
                    // The status presenter gets the status bar now; onCheckedChanged position 0
                    // attaches the bar and countdown view again when the panel is reopened.
                    chStatusPresenter = new ChStatusPresenter(this, cameraBean);
                    chStatusPresenter.setStatusBar((NavView) viewFinder.getView(R.id.ch_status_ctrl_bar));
                    // Only CH2M gets the countdown view and its query; the status query runs for
                    // the whole CH1MP series.
                    if (DeviceModel.CH2M == cameraBean.getDeviceType()) {
                        chStatusPresenter.setCountDownView((CountDownView) viewFinder.getView(R.id.count_down_view));
                        chStatusPresenter.queryCountDown(cameraBean.getCameraId());
                    }
                    chStatusPresenter.queryStatus(cameraBean.getCameraId());
                    ctrlNavView.setOnCheckedChangeListener((position, isChecked) -> onNavItemChecked(position, isChecked));
                    ctrlNavView.setVisib(4, false);
                    ctrlNavView.isShowText(false);
                    ctrlNavView.setImage(0, R.drawable.selector_nav_screenshot);
                    ctrlNavView.setImage(1, R.drawable.selector_nav_video);
                    ctrlNavView.setImage(2, R.drawable.selector_nav_news);
                    ctrlNavView.setImage(3, R.drawable.selector_nav_palyback);
                    // Only bottom positions 0 and 1 stay visible, relabelled as layer and camera,
                    // with 0 checked at start.
                    bottomNavView.setVisib(3, false);
                    bottomNavView.setVisib(4, false);
                    bottomNavView.setVisib(2, false);
                    bottomNavView.setImage(0, R.drawable.selector_bottom_nav_dryer);
                    bottomNavView.setImage(1, R.drawable.selector_bottom_nav_camera);
                    bottomNavView.setText(0, getString(R.string.device_layer));
                    bottomNavView.setText(1, getString(R.string.device_camera));
                    bottomNavView.setCheck(0, true);
                    bottomNavView.setCheck(1, false);
                    bottomNavView.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                    bottomNavView.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                } else {
                    ctrlNavView.setOnCheckedChangeListener((position, isChecked) -> onNavItemChecked(position, isChecked));
                    ctrlNavView.setVisib(4, false);
                    // Themed pattern used by every icon below: style 1, 2 or 3 selects the _1, _2
                    // or _3 drawable, and any other style, including 0, uses the unsuffixed one.
                    ctrlNavView.setImage(0, 1 == screenStyle ? R.drawable.selector_nav_screenshot_1
                            : 2 == screenStyle ? R.drawable.selector_nav_screenshot_2
                            : 3 == screenStyle ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
                    ctrlNavView.setImage(1, 1 == screenStyle ? R.drawable.selector_nav_video_1
                            : 2 == screenStyle ? R.drawable.selector_nav_video_2
                            : 3 == screenStyle ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
                    ctrlNavView.setImage(2, 1 == screenStyle ? R.drawable.selector_nav_news_1
                            : 2 == screenStyle ? R.drawable.selector_nav_news_2
                            : 3 == screenStyle ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
                    ctrlNavView.setImage(3, 1 == screenStyle ? R.drawable.selector_nav_palyback_1
                            : 2 == screenStyle ? R.drawable.selector_nav_palyback_2
                            : 3 == screenStyle ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);
                    bottomNavView.setImage(0, 1 == screenStyle ? R.drawable.selector_nav_cloud_1
                            : 2 == screenStyle ? R.drawable.selector_nav_cloud_2
                            : 3 == screenStyle ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
                    bottomNavView.setImage(1, 1 == screenStyle ? R.drawable.selector_nav_talk_1
                            : 2 == screenStyle ? R.drawable.selector_nav_talk_2
                            : 3 == screenStyle ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                    bottomNavView.setImage(2, 1 == screenStyle ? R.drawable.selector_nav_photo_1
                            : 2 == screenStyle ? R.drawable.selector_nav_photo_2
                            : 3 == screenStyle ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                    bottomNavView.setImage(3, 1 == screenStyle ? R.drawable.selector_nav_music_1
                            : 2 == screenStyle ? R.drawable.selector_nav_music_2
                            : 3 == screenStyle ? R.drawable.selector_nav_music_3 : R.drawable.selector_nav_music);
                    bottomNavView.setImage(4, 1 == screenStyle ? R.drawable.selector_nav_position_1
                            : 2 == screenStyle ? R.drawable.selector_nav_position_2
                            : 3 == screenStyle ? R.drawable.selector_nav_position_3 : R.drawable.selector_nav_position);
                    // Style 0 hides control-bar labels and shows bottom labels; themed styles
                    // label the control bar and hide the bottom text instead.
                    if (screenStyle == 0) {
                        ctrlNavView.isShowText(false);
                    } else {
                        ctrlNavView.setText(0, getString(R.string.video_file));
                        ctrlNavView.setText(1, getString(R.string.recording_name));
                        ctrlNavView.setText(2, getString(R.string.main_nav_message));
                        ctrlNavView.setText(3, getString(R.string.video_record));
                        // Label colour: style 1 uses the _1 selector, styles 2 and 3 share the _2
                        // selector, and every other style uses the default.
                        ctrlNavView.setTextStateColor(0, getResources().getColorStateList(1 == screenStyle ? R.drawable.selector_bottom_nav_text_color_1
                                : 2 != screenStyle && 3 != screenStyle ? R.drawable.selector_bottom_nav_text_color
                                : R.drawable.selector_bottom_nav_text_color_2));
                        ctrlNavView.setTextStateColor(1, getResources().getColorStateList(1 == screenStyle ? R.drawable.selector_bottom_nav_text_color_1
                                : 2 != screenStyle && 3 != screenStyle ? R.drawable.selector_bottom_nav_text_color
                                : R.drawable.selector_bottom_nav_text_color_2));
                        ctrlNavView.setTextStateColor(2, getResources().getColorStateList(1 == screenStyle ? R.drawable.selector_bottom_nav_text_color_1
                                : 2 != screenStyle && 3 != screenStyle ? R.drawable.selector_bottom_nav_text_color
                                : R.drawable.selector_bottom_nav_text_color_2));
                        ctrlNavView.setTextStateColor(3, getResources().getColorStateList(1 == screenStyle ? R.drawable.selector_bottom_nav_text_color_1
                                : 2 != screenStyle && 3 != screenStyle ? R.drawable.selector_bottom_nav_text_color
                                : R.drawable.selector_bottom_nav_text_color_2));
                    }
                    if (screenStyle == 0) {
                        bottomNavView.setText(0, getString(R.string.camera_device));
                        bottomNavView.setText(1, getString(R.string.device_talk));
                        bottomNavView.setText(2, getString(R.string.camera_photo));
                        bottomNavView.setText(3, getString(R.string.device_music));
                        bottomNavView.setText(4, getString(R.string.device_location));
                    } else {
                        bottomNavView.isShowText(false);
                    }
                    bottomNavView.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                    bottomNavView.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                    bottomNavView.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                    bottomNavView.setTextStateColor(3, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                    bottomNavView.setTextStateColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                }
            } else {
                // A5/G3 layout: only bottom positions 0 and 1 (talk, photo) are shown, and G3
                // hides position 0 as well. onCheckedChanged sends position 1 for isA5 and
                // isG3Series types to ProfileActivity.
                ctrlNavView.setOnCheckedChangeListener((position, isChecked) -> onNavItemChecked(position, isChecked));
                ctrlNavView.setVisib(4, false);
                ctrlNavView.isShowText(false);
                ctrlNavView.setImage(0, 1 == screenStyle ? R.drawable.selector_nav_screenshot_1
                        : 2 == screenStyle ? R.drawable.selector_nav_screenshot_2
                        : 3 == screenStyle ? R.drawable.selector_nav_screenshot_3 : R.drawable.selector_nav_screenshot);
                ctrlNavView.setImage(1, 1 == screenStyle ? R.drawable.selector_nav_video_1
                        : 2 == screenStyle ? R.drawable.selector_nav_video_2
                        : 3 == screenStyle ? R.drawable.selector_nav_video_3 : R.drawable.selector_nav_video);
                ctrlNavView.setImage(2, 1 == screenStyle ? R.drawable.selector_nav_news_1
                        : 2 == screenStyle ? R.drawable.selector_nav_news_2
                        : 3 == screenStyle ? R.drawable.selector_nav_news_3 : R.drawable.selector_nav_news);
                ctrlNavView.setImage(3, 1 == screenStyle ? R.drawable.selector_nav_palyback_1
                        : 2 == screenStyle ? R.drawable.selector_nav_palyback_2
                        : 3 == screenStyle ? R.drawable.selector_nav_palyback_3 : R.drawable.selector_nav_palyback);
                bottomNavView.setVisib(3, false);
                bottomNavView.setVisib(4, false);
                bottomNavView.setVisib(2, false);
                bottomNavView.setVisib(0, !DeviceModel.isG3Series(cameraBean.getDeviceType()));
                bottomNavView.setImage(0, 1 == screenStyle ? R.drawable.selector_nav_talk_1
                        : 2 == screenStyle ? R.drawable.selector_nav_talk_2
                        : 3 == screenStyle ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                bottomNavView.setImage(1, 1 == screenStyle ? R.drawable.selector_nav_photo_1
                        : 2 == screenStyle ? R.drawable.selector_nav_photo_2
                        : 3 == screenStyle ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                // G7 adds bottom position 2 as a warm-light toggle and queries its state now.
                // onCheckedChanged position 2 passes the new checked state to switchWarmLight
                // after an offline check.
                if (DeviceModel.G7.equals(cameraBean.getDeviceType())) {
                    devicePresenter.queryWarmLight(cameraBean.getCameraId());
                    bottomNavView.setVisib(2, true);
                    bottomNavView.setImage(2, 1 == screenStyle ? R.drawable.selector_nav_warm_light1
                            : 2 == screenStyle ? R.drawable.selector_nav_warm_light2
                            : 3 == screenStyle ? R.drawable.selector_nav_warm_light3 : R.drawable.selector_nav_warm_light);
                    bottomNavView.setText(2, getString(R.string.warm_light));
                    bottomNavView.setTextStateColor(2, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
                }
                bottomNavView.setText(0, getString(R.string.device_talk));
                bottomNavView.setText(1, getString(R.string.camera_photo));
                // R2S1 reuses this layout with three items (cloud, talk, photo), overriding the
                // talk/photo pair set just above. It also runs after the G7 block, so it takes
                // position 2.
                if (DeviceModel.isR2S1Series(cameraBean.getDeviceType())) {
                    bottomNavView.setVisib(2, true);
                    bottomNavView.setImage(0, 1 == screenStyle ? R.drawable.selector_nav_cloud_1
                            : 2 == screenStyle ? R.drawable.selector_nav_cloud_2
                            : 3 == screenStyle ? R.drawable.selector_nav_cloud_3 : R.drawable.selector_nav_cloud);
                    bottomNavView.setImage(1, 1 == screenStyle ? R.drawable.selector_nav_talk_1
                            : 2 == screenStyle ? R.drawable.selector_nav_talk_2
                            : 3 == screenStyle ? R.drawable.selector_nav_talk_3 : R.drawable.selector_nav_talk);
                    bottomNavView.setImage(2, 1 == screenStyle ? R.drawable.selector_nav_photo_1
                            : 2 == screenStyle ? R.drawable.selector_nav_photo_2
                            : 3 == screenStyle ? R.drawable.selector_nav_photo_3 : R.drawable.selector_nav_photo);
                    bottomNavView.setText(0, getString(R.string.camera_device));
                    bottomNavView.setText(1, getString(R.string.device_talk));
                    bottomNavView.setText(2, getString(R.string.camera_photo));
                }
                bottomNavView.setCheck(0, true);
                ctrlNavView.setTextStateColor(0, getResources().getColorStateList(1 == screenStyle ? R.drawable.selector_bottom_nav_text_color_1
                        : 2 != screenStyle && 3 != screenStyle ? R.drawable.selector_bottom_nav_text_color
                        : R.drawable.selector_bottom_nav_text_color_2));
            }
        }else {
            // Lock layout: the control bar shows status (online state, lock power, battery or
            // electric, Wi-Fi strength), and no listener is attached to it here. Bottom positions
            // are screenshot, recording, temporary password (photo on doorbells), record list, and
            // light (more on S50/F5). Setting isHeartbeatError makes the first playVideo use
            // connect.
            bottomNavView.setCheck(1, false);
            if(DeviceModel.isI9MAXH(cameraBean.getDeviceType())||DeviceModel.isI10MSeries(cameraBean.getDeviceType())) ctrlNavView.setVisib(1,false);
            if (DeviceModel.isDoorbell(cameraBean.getDeviceType())) bottomNavView.setVisib(4, false);
            ctrlNavView.setVisib(4, false);
            ctrlNavView.setImage(0, R.drawable.cam_icon_online_n);
            ctrlNavView.setImage(1, R.drawable.lock_icon_powerb10);
            ctrlNavView.setImage(2, R.drawable.lock_icon_powerb10);
            ctrlNavView.setImage(3, R.drawable.cam_icon_wifi_low);
            ctrlNavView.setText(0, getString(R.string.online));
            // The "100" placeholders are shown until the presenter setters below supply values.
            ctrlNavView.setText(1, getString(R.string.door_lock_power, "100"));
            // The last values saved in preferences under these keys are passed to the presenter;
            // onResume then issues queryPower and queryLockStatus.
            devicePresenter.setLockPower(ProjectContext.preferences.getString("lock_elec_value"));
            devicePresenter.setElectricity(ProjectContext.preferences.getString("electricity_value"));
            devicePresenter.setWifiStrength(ProjectContext.preferences.getString("wifi_strength"));
            if(DeviceModel.isI9MAXH(cameraBean.getDeviceType())||DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                ctrlNavView.setText(2, getString(R.string.electric));
            } else{ 
                ctrlNavView.setText(2, getString(R.string.car_eye_power, "100"));
            }
            // S50/F5 shows control position 1 again as a lock indicator, even for the I9MAXH/I10M
            // types that hid it a few lines above.
            if(DeviceModel.isS50OrF5(cameraBean.getDeviceType())) {
                ctrlNavView.setVisib(1,true);
                ctrlNavView.setImage(1,R.drawable.lock_icon_antilock);
                ctrlNavView.setText(1,getString(R.string.close_lock));
            }
            ctrlNavView.setText(3, getString(R.string.wifi_strength));
            bottomNavView.setImage(0, R.drawable.selector_bottom_nav_screen_shot);
            bottomNavView.setImage(1, R.drawable.selector_bottom_nav_audition);
            bottomNavView.setImage(2, R.drawable.selector_bottom_nav_password);
            bottomNavView.setImage(3, R.drawable.selector_bottom_nav_record);
            bottomNavView.setImage(4, R.drawable.selector_bottom_nav_light);
            bottomNavView.setText(0, getString(R.string.video_file));
            bottomNavView.setText(1, getString(R.string.video_record_ing));
            bottomNavView.setText(2, getString(R.string.temporary_password));
            if (DeviceModel.isDoorbell(cameraBean.getDeviceType())) {
                bottomNavView.setImage(2, R.drawable.selector_nav_photo);
                bottomNavView.setText(2, getString(R.string.camera_photo));
                bottomNavView.setText(3, getString(R.string.door_bell_record));
            }else
                bottomNavView.setText(3, getString(R.string.door_lock_record));
            bottomNavView.setText(4, getString(R.string.lock_light));
            // For S50/F5, bottom position 4 becomes "more"; onCheckedChanged swaps the bottom bar
            // for moreNavView instead of toggling the light.
            if(DeviceModel.isS50OrF5(cameraBean.getDeviceType())) {
                bottomNavView.setImage(4,R.drawable.selector_bottom_nav_more);
                bottomNavView.setText(4, getString(R.string.icon_more));
            }

            // Online "1" gives the online icon and text, "2" the sleep ones, and any other value,
            // including null, offline.
            ctrlNavView.setImage(0, "1".equals(cameraBean.getOnline()) ? R.drawable.cam_icon_online_h :
                    "2".equals(cameraBean.getOnline()) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n);
            ctrlNavView.setText(0, "1".equals(cameraBean.getOnline()) ? getString(R.string.online) :
                    "2".equals(cameraBean.getOnline()) ? getString(R.string.device_sleep) : getString(R.string.offline));
            bottomNavView.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            bottomNavView.setTextStateColor(4, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
            // The loading view shows at once, before refreshDeviceInfo in onResume starts a
            // connection.
            videoPlayer.setloadViewVis(true);
            isHeartbeatError = true;
        }

        // The sleep-switch state applies to Q1Pro, A5, G3 and CH2M series. An empty isOpen
        // triggers querySleepState; otherwise "1" means open. All other types get isOpen(false). A
        // non-numeric isOpen makes Integer.valueOf throw.
        if(DeviceModel.isQ1ProSeries(cameraBean.getDeviceType())||DeviceModel.isA5Series(cameraBean.getDeviceType()) || DeviceModel.isG3Series(cameraBean.getDeviceType())
                ||(DeviceModel.isCH2MSeries(cameraBean.getDeviceType()))){
            if(StringUtils.isEmpty(cameraBean.getIsOpen())){
                devicePresenter.querySleepState();
            } else
                videoPlayer.isOpen(1==Integer.valueOf(cameraBean.getIsOpen()));
        } else {
            videoPlayer.isOpen(false);
        }

        // Title and settings icon are set only for styles 0 and 3. Shared devices get resource 0
        // here, which the delete icon replaces below.
        if(screenStyle==0 || 3==screenStyle) {
            navBar.setTitle(!TextUtils.isEmpty(cameraBean.getCameraName()) ? cameraBean.getCameraName() : getString(R.string.device_play));
            navBar.setRightFirst("1".equals(cameraBean.getShare()) ? 0 : R.drawable.selector_setting_opera);
        }else navBar.setTitleColor(R.color.color_white);

        // Themed styles 1 to 3 get a transparent bar over the background image chosen in
        // initControls.
        if(1==screenStyle || 2==screenStyle || 3==screenStyle) navBar.setBG(R.color.transparent);

        // The player gets the bean, type, mute state (mIsMute starts true), name and background
        // before any playback starts.
        videoPlayer.setCamera(cameraBean);
        videoPlayer.setCameraType(cameraBean.getTypeId());
        videoPlayer.setMuteStatus(mIsMute);
        videoPlayer.setDeviceName(cameraBean.getCameraName());
        videoPlayer.setBgImage(cameraBean.getCameraImg());
        // Online "0" shows offline help at once; shared devices pass null where owned ones pass
        // false. Every other state shows the loader.
        if ("0".equals(cameraBean.getOnline())) {
            if(cameraBean.getIsShare()){
                videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), null);
            } else{
                videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
            }
        } else {
            videoPlayer.setloadViewVis(true);
        }

        // refreshDeviceInfo and onPasswordChecked both read devicePwdDao, so it must be set before
        // either runs. removeShare opens its own instance.
        devicePwdDao = new DevicePwdDao(BaseContext.instance);

        // Shared devices get a delete icon in place of settings. Permission "0" is view-only; any
        // other number is full; an empty one counts as "0".
        if ("1".equals(cameraBean.getShare())){
            navBar.setRightFirst(R.drawable.big_list_icon_delete_n);
            //获取分享设备的权限
            if(TextUtils.isEmpty(cameraBean.getPermission()) || Integer.valueOf(cameraBean.getPermission())==0) {
                devicePresenter.applyViewOnlyPermission(cameraBean.getDeviceType());
            } else {
                devicePresenter.applyFullPermission(cameraBean.getDeviceType());
            }
        }else if(DeviceModel.isR2S1Series(cameraBean.getDeviceType())&&!spHelper.contains("r1s_tips")){
            spHelper.put("r1s_tips",true);
        }

    }



    @Override
    public void initControls() {
        // initNavBar reads cameraBean and screenStyle, so initIntentData must already have filled
        // them.
        initNavBar();
        // Style 0 shows the plain player stub and hides the title image. Styles 1 to 3 show the
        // card stub over cam_bg1 to cam_bg3, and any higher style gets the card stub with a
        // transparent image.
        if(screenStyle==0) {
            viewFinder.setVisible(R.id.iv_title_image, false);
            viewFinder.setVisible(R.id.vs_video_player, true);
        }else{
            setStatusBarColor(R.color.transparent);
            viewFinder.setImageResource(R.id.iv_title_image,1==screenStyle?R.drawable.cam_bg1
                    :2==screenStyle?R.drawable.cam_bg2:3==screenStyle?R.drawable.cam_bg3:R.color.transparent);
            viewFinder.setVisible(R.id.vs_video_player_card, true);
        }

        // videoPlayer, ctrlNavView and bottomNavView are bound in this method. initView2 and every
        // callback use them, so this must run first.
        videoPlayer = viewFinder.getView(R.id.DeviceInfo_VideoPlayer);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setTouchListener(devicePresenter);


        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);
        // The popup comes from the presenter. Its SHD, HD and SD buttons are handled in onClick,
        // which dismisses it before switching.
        clarityPopup = devicePresenter.createClarityPopup();
        videoPlayer.setPopupWindow(clarityPopup);
        catonTextView = viewFinder.getView(R.id.catonTv);
        // Themed styles move the stall banner in by 18 dp from the start and bottom edges; the
        // params object is changed in place.
        if(screenStyle!=0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) catonTextView.getLayoutParams();
            layoutParams.setMarginStart(DensityUtil.dp2px(this, 18));
            layoutParams.bottomMargin = (DensityUtil.dp2px(this, 18));
        }
        ctrlNavView = viewFinder.getView(R.id.device_info_nv_ctrl_bar);
        if(screenStyle==0) ctrlNavView.showBotLine(true);

        bottomNavView = viewFinder.getView(R.id.ll_bottom_bar);
        bottomNavView.showTopLine(true);
        // The bottom bar reports to onCheckedChanged on this activity; the control and more bars
        // use lambdas to onNavItemChecked and onMoreNavChecked.
        bottomNavView.setOnCheckedChangeListener(this);

        // Secondary bar for S50/F5 locks: bottom position 4 shows it in place of bottomNavView,
        // and its own position 2 swaps back. Positions 0 to 2 are light, anti-lock and collapse,
        // and 3 and 4 are hidden.
        moreNavView = viewFinder.getView(R.id.ll_bottom_bar_more);
        moreNavView.showTopLine(true);
        moreNavView.setOnCheckedChangeListener((position, isChecked) -> onMoreNavChecked(position, isChecked));
        moreNavView.setImage(0, R.drawable.selector_bottom_nav_light);
        moreNavView.setImage(1, R.drawable.selector_bottom_nav_antilock);
        moreNavView.setImage(2, R.drawable.selector_bottom_nav_back);
        moreNavView.setText(0, getString(R.string.lock_light));
        moreNavView.setText(1, getString(R.string.lock_in));
        moreNavView.setText(2, getString(R.string.pack_up));
        moreNavView.setVisib(3, false);
        moreNavView.setVisib(4, false);
        moreNavView.setTextStateColor(0, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
        moreNavView.setTextStateColor(1, getResources().getColorStateList(R.drawable.selector_bottom_nav_text_color));
    }


    /**
     * Called from onCameraReady. musicPresenter is created, and the music list queried, only for
     * hasMusic types, so it stays null otherwise; its list button is bound only through
     * showMusicControls, which follows a hasMusic check.
     */
    public final void initMusic(){
        if(DeviceModel.hasMusic(cameraBean.getDeviceType())){
            musicPresenter = new MusicPresenter(this, cameraBean, screenStyle);
            devicePresenter.queryMusicList();
        }
        // This is false only for an I9MAX type that is not also I10M; every other device queries
        // its cloud service here.
        if (!DeviceModel.isI9MAX(cameraBean.getDeviceType()) || DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            devicePresenter.queryCloudService(cameraBean);
        }
    }

    public final void initNavBar() {

        navBar = viewFinder.getView(R.id.CommonNavBar);
        if(screenStyle==0||3==screenStyle) {
            // Styles 0 and 3 use the dark back and settings icons, the others white ones. The
            // title falls back to device_play when the name is empty.
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back,R.drawable.select_btn_device_info_setting,  !TextUtils.isEmpty(cameraBean.getCameraName()) ? cameraBean.getCameraName() : getString(R.string.device_play));
        }else navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white,R.drawable.selector_setting_opera_white,  !TextUtils.isEmpty(cameraBean.getCameraName()) ? cameraBean.getCameraName() : getString(R.string.device_play));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));

    }

    /**
     * 底部主功能按钮选中事件
     */
    @Override
    public void onCheckedChanged(int position, boolean isChecked) {
        if (position == 0) {
            if (ClickGuard.isFastClick()) return;
            // Position 0 takes a screenshot on lock types. On other non-A5 types it reopens
            // whichever panel the type supports (cloud control, feed for OD, or CH status) or
            // toasts that it is unsupported. A5 does nothing. Fast repeat taps are dropped first.
            if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                if( !DeviceModel.isA5(cameraBean.getDeviceType())){
                    if(DeviceModel.hasCloudCtrl(cameraBean.getDeviceType())) {
                        devicePresenter.showCloudCtrl(true, cameraBean.getDeviceType());
                    } else if (DeviceModel.OD == cameraBean.getDeviceType()){
                        devicePresenter.showFeedCtrl(true);
                    } else if(DeviceModel.isCH1MPSeries(cameraBean.getDeviceType())){
                        devicePresenter.showChCtrl(true,cameraBean.getDeviceType());
                        if(chStatusPresenter!=null) {
                            chStatusPresenter.setStatusBar((NavView) viewFinder.getView(R.id.ch_status_ctrl_bar));
                            chStatusPresenter.setCountDownView((CountDownView) viewFinder.getView(R.id.count_down_view));
                        }
                    } else {
                        ToastUtils.show(getString(R.string.device_type_tips));
                    }
                }
            } else {
                videoPlayer.screenshot(false);
            }
        } else if (position == 1) {
            // Position 1: A5 and G3 open ProfileActivity, CH1MP opens the talk panel, and other
            // cameras open talk with false as the second argument because lock types never reach
            // this branch. Lock types toggle recording instead.
            if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                if( DeviceModel.isA5(cameraBean.getDeviceType())){
                    viewFinder.startActivity(this, ProfileActivity.class);
                } else if(DeviceModel.isCH1MPSeries(cameraBean.getDeviceType())){
                    devicePresenter.showTalk(true, true);
                    viewFinder.setOnClickListener(R.id.iv_talk, this);
                } else if(DeviceModel.isG3Series(cameraBean.getDeviceType())){
                    viewFinder.startActivity(this, ProfileActivity.class);
                } else {
                    devicePresenter.showTalk(true, DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType()));
                    viewFinder.setOnClickListener(R.id.iv_talk, this);
                }
            } else {
                toggleRecord();
            }
        } else if (position == 2) {
            // Position 2: an I9MAX lock that is not a doorbell opens
            // TemporaryAuthorizationPwdActivity, and I10M opens TempPasswordActivity2, each with
            // the camera id under intent_bean. G7 toggles the warm light unless offline.
            // Everything else opens ProfileActivity.
            if(DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isDoorbell(cameraBean.getDeviceType())) {
                Intent intent = new Intent(DeviceInfoActivity.this, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", cameraBean.getCameraId());
                startActivity(intent);
            } else if(DeviceModel.isI10MSeries(cameraBean.getDeviceType())){
                Intent intent = new Intent(DeviceInfoActivity.this, TempPasswordActivity2.class);
                intent.putExtra("intent_bean", cameraBean.getCameraId());
                startActivity(intent);
            } else if(DeviceModel.G7.equals(cameraBean.getDeviceType())){
                if (cameraBean != null) {
                    if ("0".equals(cameraBean.getOnline())) {
                        ToastUtils.show(getString(R.string.device_offline_tips));
                        return;
                    }
                    devicePresenter.switchWarmLight(cameraBean.getCameraId(),isChecked);
                }
            } else {
                viewFinder.startActivity(this, ProfileActivity.class);
            }
        } else if (position == 3) {
            // Position 3: lock types open LockRecordActivity for result 101, handled in
            // onActivityResult. PF opens EatRecordActivity. Music types open the music panel only
            // while video plays and no talk is active. Any other type gets a toast.
            if(DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())){
                if (ClickGuard.isFastClick()) return;
                Intent intent = new Intent(this, LockRecordActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                startActivityForResult(intent, 101);
            } else{
                if(DeviceModel.isPF(cameraBean.getDeviceType())||(DeviceModel.hasMusic(cameraBean.getDeviceType()))){
                    if(DeviceModel.isPF(cameraBean.getDeviceType())){
                        Intent intent = new Intent(this, EatRecordActivity.class);
                        intent.putExtra("intent_bean", cameraBean);
                        startActivity(intent);
                    } else {
                        if (!videoPlayer.getIsPlaying()) {
                            ToastUtils.show(getString(R.string.no_play));
                            return;
                        }

                        if (devicePresenter.talkState) {
                            ToastUtils.show(getString(R.string.talk_ing_no_opera));
                            return;
                        }
                        devicePresenter.showMusicCtrl(true);
                        showMusicControls();
                    }
                }else{
                    ToastUtils.show(getString(R.string.device_type_tips));
                }
            }

        } else if (position == 4) {
            // Position 4 on lock types needs network and a device that is not offline. S50/F5 swap
            // to moreNavView; other locks send lock_led_switch as "1" or "0" from isChecked, with
            // index 4.
            if( DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                if(!NetworkUtils.isNetworkAvailable(DeviceInfoActivity.this)){
                    ToastUtils.show(getString(R.string.network_error));
                    return;
                }
                if(cameraBean!=null&&"0".equals(cameraBean.getOnline())){
                    ToastUtils.show(getString(R.string.camera_offline_help));
                    return;
                }
                if(DeviceModel.isS50OrF5(cameraBean.getDeviceType())){
                    bottomNavView.setVisibility(View.GONE);
                    moreNavView.setVisibility(View.VISIBLE);
                }else
                    devicePresenter.setLockSwitch(4,cameraBean.getCameraId(),"lock_led_switch",isChecked?"1":"0");
            } else {
                // On cameras, PF opens PetFeedPlanActivity for result 400, which queries the feed
                // plan again. Other types open the preset panel, rebuild the list, and create the
                // add popup the first time only.
                if( DeviceModel.isPF(cameraBean.getDeviceType())){
                    Intent intent = new Intent(this, PetFeedPlanActivity.class);
                    intent.putExtra("intent_bean", cameraBean.getCameraId());
                    startActivityForResult(intent,400);
                } else {
                    devicePresenter.showPresetCtrl(true);
                    // The label shows 0 presets until onPresetListLoaded replaces it with the real
                    // count.
                    viewFinder.setText(R.id.tv_default_location,getString(R.string.default_location,String.valueOf(0)));
                    initPresetList();
                    if(addLocationPopup ==null) initLocationPopup();

                }
            }
        }
    }


    /**
     * 控制栏按钮选中事件
     */
    public final void onNavItemChecked(int position, boolean isChecked) {
        // Position 0 takes a screenshot and 1 toggles recording in every layout. Positions 2 and 3
        // depend on isPF, matching the PF icon order set in initView2.
        if (position == 0) {
            videoPlayer.screenshot(false);
        } else if (1 == position) {
            toggleRecord();
        } else if (2 == position) {
            // Feeding needs a playing stream; the picker result arrives in onNumberSelected.
            if(DeviceModel.isPF(cameraBean.getDeviceType())){//宠物
                if (!videoPlayer.getIsPlaying()) {
                    ToastUtils.show(getString(R.string.no_play));
                    return;
                }
                if (fullScreenDialog!=null) {
                    fullScreenDialog.show();
                }
            }else {
                Intent intent = new Intent(DeviceInfoActivity.this, EventMessageActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        } else if (3 == position) {
            if(DeviceModel.isPF(cameraBean.getDeviceType())){
                Intent intent = new Intent(this, EventMessageActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            } else {
                // Shared devices may not open recordings. RecordActivity gets intent_type 1 and
                // is_pet true for OD types; PF position 4 below opens the same screen.
                if("1".equals(cameraBean.getShare())){
                    ToastUtils.show(getString(R.string.device_share_type_tips));
                    return;
                }
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_type", 1);
                intent.putExtra("is_pet",DeviceModel.OD == cameraBean.getDeviceType());
                startActivity(intent);
            }
        } else if (4 == position) {
            // Position 4 is playback; every layout except PF hides it in initView2.
            if("1".equals(cameraBean.getShare())){
                ToastUtils.show(getString(R.string.device_share_type_tips));
                return;
            }
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_type", 1);
                intent.putExtra("is_pet",DeviceModel.OD == cameraBean.getDeviceType());
                startActivity(intent);
        }
    }

    public final void onMoreNavChecked(int position, boolean isChecked) {

        // The index passed to setLockSwitch is the position of the bar that sent it, so the same
        // lock_led_switch key goes out with index 0 here and index 4 from the bottom bar.
        if(0==position){
            devicePresenter.setLockSwitch(0, cameraBean.getCameraId(), "lock_led_switch", isChecked ? "1" : "0");
        }else if(1 == position){
            devicePresenter.setLockSwitch(1, cameraBean.getCameraId(), "c_inside_locked_switch", isChecked ? "1" : "0");
        }else if(2 == position){
            // Collapse restores the bottom bar that position 4 hid.
            moreNavView.setVisibility(View.GONE);
            bottomNavView.setVisibility(View.VISIBLE);
        }
    }


    //保存设备密码
    @Override
    public void onPasswordChecked() {
        // Password-check listener registered in onResume; it does nothing once the activity is
        // finishing. The database write runs on ThreadPool, reaching the DAO and password through
        // the static accessors.
        if (!isFinishing()) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // An existing row for the camera is updated with the current password, the
                    // DAO's share or owner value, and "0", and the result is logged. Otherwise a
                    // row is inserted, keyed by station id for the RA2 type id and by an empty
                    // string for others.
                    if (getDevicePwdDao(DeviceInfoActivity.this).exists(cameraBean.getCameraId()))
                        Logger.debug("更新密码；；；" + getDevicePwdDao(DeviceInfoActivity.this).update(cameraBean.getCameraId(), getPasswordOf(DeviceInfoActivity.this), "1".equals(cameraBean.getShare())?getDevicePwdDao(DeviceInfoActivity.this).shareValue:getDevicePwdDao(DeviceInfoActivity.this).ownerValue, "0"));
                    else
                        getDevicePwdDao(DeviceInfoActivity.this).insert("RA2".equals(cameraBean.getTypeId())?cameraBean.getStationId():"", cameraBean.getCameraId(), getPasswordOf(DeviceInfoActivity.this), 0);
                }
            });

        }
    }

    @Override
    public void onVideoPlayerClick(View v) {
        if (v.getId() == R.id.VideoPlayer_Error_Retry) {
            // The retry button doubles as an offline-help link: when its label equals
            // offline_helper, BrowserActivity opens the help URL (G3 types use the device-help URL
            // with the device type appended) with reset_wifi set. Otherwise the stream is retried.
            if (getString(R.string.offline_helper).equals(viewFinder.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                String url = ApiClient2.getInstance().offlineHelpUrl;
                intent.putExtra("intent_string", DeviceModel.isG3Series(cameraBean.getDeviceType()) ? ApiClient2.getInstance().deviceHelpUrl+cameraBean.getDeviceType() : url);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                startActivity(intent);
            } else {
                retryPlay();
            }
        } else if (v.getId() == R.id.VideoPlayer_Clarity) {
            // Clarity cannot change during a recording.
            if (videoPlayer.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
                return;
            }
            devicePresenter.showClarityPopup(v, clarityPopup, cameraBean);

        } else if (v.getId() == R.id.iv_full_talk) {
            // Same guards as the iv_talk branch of onClick. Non-lock types open and toggle talk in
            // one tap, while locks start CallActivity in a new task kept out of recents.
            if( !DeviceModel.hasTalk(cameraBean.getDeviceType())){
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }
            if(!NetworkUtils.isNetworkAvailable(DeviceInfoActivity.this)){
                ToastUtils.show(getString(R.string.network_error));
                return;
            }
            if(!videoPlayer.getIsPlaying()){
                ToastUtils.show(getString(R.string.no_play));
                return;
            }
            if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                devicePresenter.showTalk(true, DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType()));
                viewFinder.setOnClickListener(R.id.iv_talk, this);
                devicePresenter.toggleTalk();
            } else {
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                intent.putExtra("DEVICE_TYPE", cameraBean.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string", "CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        } else if(v.getId() == R.id.iv_full_feed){
            if (fullScreenDialog!=null) {
                fullScreenDialog.show();
            }
        } else if(v.getId() == R.id.iv_camera_is_open){
            // Sends the opposite of the current sleep switch: isOpen "1" sends 0, and any other
            // number sends 1. Nothing is sent while isOpen is empty.
            if(!StringUtils.isEmpty(cameraBean.getIsOpen())) {
                devicePresenter.setSwitch(cameraBean.getCameraId(),"sleep_switch",1==Integer.valueOf(cameraBean.getIsOpen())? 0 : 1);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(int index) {
        // State 8201 sets isHeartbeatError, so the next connection uses connect, and posts a new
        // play request through refreshDeviceInfo. State 12306 opens the password dialog in error
        // mode. -1 and any other code are only logged.
        if(index==8201){
            LogUtils.warn("Heartbeat_Error");
            isHeartbeatError = true;
            refreshDeviceInfo();
        }else if(index == -1){
            LogUtils.warn("唤醒已经过15S");
        } else if (index == 12306) {
            showPasswordDialog(true);
        }else{
            LogUtils.warn("已经过15S");
        }
        // Every state code falls through to this teardown: audio and video stop, the retry tip
        // shows, the speed reads 0kb/s, and the stall banner is hidden and its flag cleared.
        devicePresenter.closeAudio();
        videoPlayer.onVideoStop();
        videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        videoPlayer.setNetSpeed("0kb/s");
        catonTextView.setVisibility(View.GONE);
        isCatonShown = false;
        videoPlayer.hindNetSpeed();
    }

    private void onPlayError(String id, long errorCode) {
        // Errors for another device id, an empty id, or arriving while finishing leave the UI
        // unchanged. isVideoPlaying is still cleared in every case.
        if(!isFinishing() && !TextUtils.isEmpty(id) && id.equals(cameraBean.getCameraId())) {
            // Codes 12297 and 12304 show no_permission with retry. Other codes show the retry tip
            // when the device is online, or offline help otherwise, and reset the speed.
            if(errorCode==12297||errorCode==12304){
                videoPlayer.showErrorLayout(getString(R.string.no_permission),true);
            }else {
                if (cameraBean.isOnLine()) {
                    videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
                } else {
                    videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                }
                videoPlayer.setNetSpeed("0kb/s");
            }
        }
        isVideoPlaying = false;
    }

    @Override
    public void onP2PStatus(StreamInfo streamInfo) {

    }

    @Override
    public void onPlayStateError(int playState, String extra) {
        // Every state except 1 toasts its text. States 0 and 2 also uncheck the record item in
        // both bars.
        if (playState != 1) {
            ToastUtils.show(extra);
        }
        if (playState == 0 || playState == 2) {
            ctrlNavView.setCheck(1, false);
            bottomNavView.setCheck(1, false);
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onBufferProgress(int max, int progress) {
        // Shared devices never get the stall banner.
        if("1".equals(cameraBean.getShare())) return;
        // A callback counts as low when progress is at most 60% of max. From a fresh state, with
        // max 100, five callbacks at progress 50 take catonCount from 1 to 5, and the fifth raises
        // the banner. Before that, one callback at 80 sets catonCount back to 0 while the banner
        // is down.
        if (progress <= (max * 0.6)) {
            if(catonCount >= 5){
                catonCount = 5;
            } else{
                catonCount++;
                catonRecoverCount = 0;
            }
        } else {
            // While the banner is up, good callbacks hold catonCount at 5 and raise
            // catonRecoverCount. Once it has reached 5, the next good callback sets catonCount to
            // 0 and hides the banner. A low callback resets catonRecoverCount only while
            // catonCount is below the cap.
            catonCount = isCatonShown?5:0;
            if(catonRecoverCount>=5){
                catonCount = 0;
            } else{
                catonRecoverCount++;
            }
        }
        if (catonCount >= 5) {
            // The banner changes only while playing and not loading, so a stream that is still
            // starting up never shows it.
            if(!isCatonShown&&isVideoPlaying&& !videoPlayer.isLoading()) {
                viewFinder.setVisible(R.id.catonTv, true);
                isCatonShown = true;
            }
            // The banner text is re-set on every callback at the cap. It shows HD for code rate
            // "1024" and SD otherwise, and code rate "320" shows only the switch-networks
            // suggestion.
            setHighlightNetworkTip((" ") +( "1024".equals(cameraBean.getCodeRate())? getString(R.string.video_hd):  getString(R.string.video_sd)) + " ", "320".equals(cameraBean.getCodeRate()));
        } else {
            if(isCatonShown&&isVideoPlaying&& !videoPlayer.isLoading()) {
                viewFinder.setVisible(R.id.catonTv, false);
                isCatonShown = false;
            }

        }
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if(screenStyle==0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
            // Windowed mode uses a 16:9 ratio. MATCH_PARENT is -1, the same value ConstraintLayout
            // uses for an unset constraint, so windowed mode drops the bottom anchor and the ratio
            // sets the height. Full screen anchors to the parent bottom with no ratio.
            layoutParams.dimensionRatio = isFullScreen ? null : "16:9";
            layoutParams.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.vs_video_player).getLayoutParams();
            layoutParams2.dimensionRatio = isFullScreen ? null : "16:9";
            layoutParams2.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;

            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.video_player_v).getLayoutParams();
            layoutParams3.dimensionRatio = (!isFullScreen) ? "16:9" : null;
            layoutParams3.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;
        }else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.vs_video_player_card).getLayoutParams();
            layoutParams.dimensionRatio = isFullScreen ? null : "16:9";
            layoutParams.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;

            CardView cardView = viewFinder.getView(R.id.card_view);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.card_view).getLayoutParams();
            layoutParams2.dimensionRatio = isFullScreen ? null : "16:9";
            layoutParams2.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;
            // The card has 12 dp side margins and a 12 dp corner radius in windowed mode, and none
            // in full screen.
            layoutParams2.setMarginEnd(isFullScreen?0:DensityUtil.dp2px(this,12));
            layoutParams2.setMarginStart(isFullScreen?0:DensityUtil.dp2px(this,12));
            cardView.setRadius(isFullScreen?0:DensityUtil.dp2px(this,12));

            // Only the card's params are reassigned through setLayoutParams, which requests a
            // layout for the new margins.
            cardView.setLayoutParams(layoutParams2);

            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) viewFinder.getView(R.id.video_player_v).getLayoutParams();
            layoutParams3.dimensionRatio = (!isFullScreen) ? "16:9" : null;
            layoutParams3.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;

        }
        // All bars are hidden in full screen and shown when windowed.
        viewFinder.setVisible(R.id.CommonNavBar, !isFullScreen);
        viewFinder.setVisible(R.id.device_info_nv_ctrl_bar, !isFullScreen);
        viewFinder.setVisible(R.id.title_bar,!isFullScreen);
        viewFinder.setVisible(R.id.ll_bottom_bar, !isFullScreen);
        // Shared CH1MP devices keep the bottom bar hidden in windowed mode too, undoing the line
        // above.
        if("1".equals(cameraBean.getShare())
                &&DeviceModel.isCH1MPSeries(cameraBean.getDeviceType())) {
            if(!isFullScreen) viewFinder.setVisible(R.id.ll_bottom_bar, false);
        }
    }

    @Override
    public void onCameraReady() {
        // Lock types also query lock info. initMusic runs here, so musicPresenter does not exist
        // until this callback.
        devicePresenter.loadDeviceState();
        if (DeviceModel.isI9MAX(cameraBean.getDeviceType())||DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            devicePresenter.queryLockInfo(cameraBean.getCameraId());
        }
        initMusic();

        // When launched with intent_boolean true, QT2 and lock types start a call at once: item 1
        // is checked and iv_talk clicked, which onClick routes to CallActivity if the network and
        // playback checks pass. The same extra makes onKeyDown finish without setting a result.
        if ((DeviceModel.isQT2(cameraBean.getDeviceType()))||(DeviceModel.isI9MAX(cameraBean.getDeviceType())||DeviceModel.isI10MSeries(cameraBean.getDeviceType()))){
            if (getIntent().getBooleanExtra("intent_boolean", false)) {
                bottomNavView.setCheck(1, true);
                viewFinder.getView(R.id.iv_talk).performClick();
            }
        }
    }

    /**
     * 音频播放界面
     */
    public final void showMusicControls() {
        // The 5000 ms auto-hide is scheduled only for hasMusic types, posted on catonTextView's
        // queue. The list, play/pause, previous and next buttons route to onClick.
        if(DeviceModel.hasMusic(cameraBean.getDeviceType()))
        catonTextView.postDelayed(() -> autoHideMusicControls(), 5000L);
        viewFinder.setOnClickListener(R.id.iv_music_list, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_status, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_last_one, this);
        viewFinder.setOnClickListener(R.id.iv_play_music_next_one, this);

    }

    private void autoHideMusicControls() {
        devicePresenter.hideMusicCtrl();
    }

    public boolean isMute2() {
        // Reads the bean's flag, which onMuteChanged keeps equal to mIsMute.
        return cameraBean.getIsMute();
    }

    @Override
    public void onMuteChanged(boolean isMute) {
        // Keeps the field and the bean in step. toggleRecord asks for confirmation when mIsMute is
        // true and the device hasVoices.
        mIsMute = isMute;
        cameraBean.setIsMute(isMute);
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        // Left exits through exitPage (RESULT_OK). Right is debounced, then deletes a shared
        // device after confirmation or opens settings.
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            exitPage();
        } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
            if (ClickGuard.isFastClick()) return;
            if("1".equals(cameraBean.getShare())) {//删除共享设备
                DialogHelper.getInstance().showConfirm(DeviceInfoActivity.this,getResources().getString(R.string.camera_delete_text),getResources().getString(R.string.setting_sign_out_cancel),getResources().getString(R.string.setting_sign_out_sure),false,result -> onDeleteDeviceConfirm(result));
            } else {
                devicePresenter.closeAudio();
                Intent intent;
                // Audio stops first. Lock types open LockSettingsActivity and others
                // CameraSettingsActivity, both for result 100, whose bean replaces cameraBean in
                // onActivityResult.
                if (DeviceModel.isLock(cameraBean.getDeviceType())) {
                    intent = new Intent(this, LockSettingsActivity.class);
                } else {
                    intent = new Intent(this, CameraSettingsActivity.class);
                }
                intent.putExtra("intent_bean", cameraBean);
                startActivityForResult(intent, 100);
            }
        }
    }

    private void onDeleteDeviceConfirm(DialogHelper.DialogResult result) {
        // RIGHT is the confirm button; any other result leaves the share in place.
        if (result == DialogHelper.DialogResult.RIGHT) {
            removeShare();//删除共享设备
        }
    }

    /**
     * Span for the stall banner's clarity label. updateDrawState does not call super, so the text
     * is drawn in default_TextColor without ClickableSpan's underline. Clicks go to the wrapped
     * listener.
     */
    public class ColorClickableSpan extends ClickableSpan {

        public final View.OnClickListener clickListener;

        public ColorClickableSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.default_TextColor));
        }

    }

    @Override
    public void fail(long error, String deviceId) {
        // Clears the stored device_id binding. Only the first failure after each onResume calls
        // refreshDeviceInfo, so a failing connect posts one retry rather than repeating without
        // end.
        DeviceBindHelper.getInstance(this).put("device_id", "");
        Logger.info("调取失败,设备ID" + deviceId + "错误码" + error);
        if(!hasPlayFailed) {
            hasPlayFailed = true;
            refreshDeviceInfo();
        }
        // While paused no error UI is drawn. Otherwise runOnUiThread moves onPlayError to the main
        // thread.
        if(isPaused) return;
        runOnUiThread(() -> onPlayError(deviceId, error));
    }

    @Override
    public void success(LinkResult bean) {
        Logger.info("打洞成功: success linkBean deviceId: " + bean.getDeviceId() + " cameraId: " + cameraBean.getCameraId());
        // The camera id is stored as the bound device before the pause check, so it is recorded
        // even when the stream is not started.
        DeviceBindHelper.getInstance(this).put("device_id", cameraBean.getCameraId());
        if(isPaused) return;
        runOnUiThread(() -> startPlayback(bean));
    }

    private void startPlayback(LinkResult bean) {
        // The result is dropped if the activity is finishing or the linked id is not the current
        // camera's. Otherwise the stream starts with params built from the bean, link result and
        // devicePassword, muted per mIsMute, with the third argument true when the bean has no
        // image.
        if (!isFinishing() && bean.getDeviceId().equals(cameraBean.getCameraId())) {
            videoPlayer.playVideoByP2P(devicePresenter.buildP2PParams(cameraBean, bean, devicePassword), mIsMute, TextUtils.isEmpty(cameraBean.getCameraImg()));
            videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);
            isVideoPlaying = true;
            // The timer is created once and restarted on each successful link; its messages reach
            // messageHandler.
            if (heartbeatTimer == null) {
                heartbeatTimer = new NetSpeedTimer(this, new NetSpeedCalculator(), messageHandler).setDelay(1000L).setPeriod(1000L);
            }
            heartbeatTimer.start();
        }
    }

    public void startPlay() {
        // Camera state "0" shows offline help without connecting. Any other state plays, with
        // isHeartbeatError choosing connect or reconnect.
        if ("0".equals(cameraBean.getCameraState())) {
            videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
        } else {
            playVideo(isHeartbeatError);
        }
    }

    public void playVideo(boolean isHeart) {
        // Clearing isPaused lets later link callbacks update the UI again.
        isPaused = false;
        videoPlayer.onLoading();
        catonTextView.setVisibility(View.GONE);

        videoPlayer.showDefaultImage();
        // No connection is attempted while the network receiver reports a pending connect or a
        // disconnect, or no network is available. The loader stays until onTaskEvent's
        // NetWorkStateSucc calls playVideo(true).
        if (!NetWorkStateReceiver.connectPending && !NetWorkStateReceiver.disconnected && NetworkUtils.isNetworkAvailable(this)) {
            ThreadPool.execute(() -> connectP2PByMode(isHeart));
        }
    }

    private void connectP2PByMode(boolean isHeart) {
        // Both branches make the same calls, connect when isHeart is true and reconnect otherwise,
        // so device type does not change the outcome. This runs on a ThreadPool thread.
        if (!DeviceModel.isI9MAX(cameraBean.getDeviceType()) && !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            if (isHeart) {
                LinkController.getInstance().connect(cameraBean.getCameraId(), this);
            } else {
                LinkController.getInstance().reconnect(cameraBean.getCameraId(), this);
            }
        } else if (isHeart) {
            LinkController.getInstance().connect(cameraBean.getCameraId(), this);
        } else {
            LinkController.getInstance().reconnect(cameraBean.getCameraId(), this);
        }
    }

    /**
     * Static accessors used by the Runnable in onPasswordChecked and by messageHandler to reach
     * the DAO and password field.
     */
    public static DevicePwdDao getDevicePwdDao(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.devicePwdDao;
    }

    public static String getPasswordOf(DeviceInfoActivity deviceInfoActivity) {
        return deviceInfoActivity.devicePassword;
    }

    public static String setPasswordOf(DeviceInfoActivity deviceInfoActivity, String password) {
        deviceInfoActivity.devicePassword = password;
        return password;
    }

    public DeviceBean getCameraBean() {
        return cameraBean;
    }

    public String getDevicePasswordValue(){
        return devicePassword;
    }

    public void refreshDeviceInfo() {
        // Skipped only for online "0", so a sleeping device ("2") still refreshes. The password
        // record is read on the calling thread, then posted as LOAD_LIVE_ADDR for messageHandler
        // to start playback.
        if(!"0".equals(cameraBean.getOnline())) {
            Map<String, Object> map = devicePwdDao.getDeviceInfo(cameraBean.getCameraId());
            Message message = new Message();
            message.what = LOAD_LIVE_ADDR;
            message.obj = map;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onTaskEvent(ApiResponse result) {
        super.onTaskEvent(result);
        // All task events are ignored while paused. NetWorkStateSucc reconnects RA2 and BS type
        // ids through connectStation and plays every other type with connect.
        if(isPaused) return;
        if ("NetWorkStateSucc".equals(result.getTaskId())) {
            if("RA2".equals(cameraBean.getTypeId())||"BS".equals(cameraBean.getTypeId())){
                devicePresenter.connectStation();
            } else{
                playVideo(true);
            }
        } else if ("NetWorkStateFail".equals(result.getTaskId())) {
            // On a lost network, onStop stops the player and audio is closed.
            onStop();
            devicePresenter.closeAudio();
        } else if (!"flow_max".equals(result.getTaskId()) && "pay_succ".equals(result.getTaskId())) {
            devicePresenter.queryCloudService(cameraBean);
        }
    }

    public void resetQualityState() {
        // Called when the banner's clarity label is clicked. It clears the stall state and applies
        // clarity again: code rate "1024" sends level 1 and anything else level 2, the same levels
        // as the HD and SD buttons.
        catonTextView.setVisibility(View.GONE);
        isCatonShown = false;
        catonCount = 0;
        if("1024".equals(cameraBean.getCodeRate())) {
            devicePresenter.switchClarity(cameraBean, 1,true);
        } else {
            devicePresenter.switchClarity(cameraBean, 2,true);
        }
    }

    @Override
    public void onPause() {
        // Teardown for leaving the screen: the video stops, isPaused makes late link callbacks
        // skip the UI, audio is closed and released, the heartbeat stops and any helper dialog is
        // dismissed.
        super.onPause();
        videoPlayer.onVideoStop();
        isPaused = true;
        devicePresenter.closeAudio();
        devicePresenter.releaseAudio();
        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
        DialogHelper.getInstance().dismiss();
    }



    @Override
    public void onStop() {
        super.onStop();
        videoPlayer.onVideoStop();
    }

    /**
     * 是否静音
     */
    public boolean mIsMute = true;

    @Override
    public void onResume() {
        super.onResume();
        // hasPlayFailed and the presenter's isLinked are reset so this resume gets one fresh retry
        // and link.
        hasPlayFailed = false;
        devicePresenter.isLinked = false;
        videoPlayer.setCheckDevicePwdListener(this);
        Logger.debug("设备："+cameraBean.getTypeId()+"    "+cameraBean.getCameraState());
        // Cameras start the playback chain with refreshDeviceInfo; lock types only query power and
        // lock status.
        if( !DeviceModel.isI9MAX(cameraBean.getDeviceType()) && !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            refreshDeviceInfo();
        } else{
            devicePresenter.queryPower(cameraBean.getCameraId());
            devicePresenter.queryLockStatus(cameraBean.getCameraId());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is consumed. A call launch (intent_boolean) finishes
        // without a result, full screen exits to windowed, and otherwise exitPage runs with
        // RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (getIntent().getBooleanExtra("intent_boolean", false)) {
                ThreadPool.shutdown();
                finish();
            } else if (videoPlayer.isFullScream()) {
                videoPlayer.changeScreen();
            } else {
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Every click here is debounced by ClickGuard before dispatch.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        // SHD, HD and SD send clarity levels 0, 1 and 2. The popup closes first, and nothing is
        // sent unless the stream is playing.
        if(viewId== R.id.RB_VideoPlayer_SHD) {
            clarityPopup.dismiss();
            if (!checkPlaying()) {
                return;
            }
            devicePresenter.switchClarity(cameraBean, 0,true);
        } else if(viewId==R.id.RB_VideoPlayer_HD) {
            clarityPopup.dismiss();
            if (!checkPlaying()) {
                return;
            }
            devicePresenter.switchClarity(cameraBean, 1,true);
        } else if(viewId==R.id.RB_VideoPlayer_SD){
            clarityPopup.dismiss();
            if (!checkPlaying()) {
                return;
            }
            devicePresenter.switchClarity(cameraBean, 2,true);
        } else if (viewId == R.id.iv_talk) {
            if( !DeviceModel.hasTalk(cameraBean.getDeviceType())){
                ToastUtils.show(getString(R.string.device_type_tips));
                return;
            }
            if(!NetworkUtils.isNetworkAvailable(DeviceInfoActivity.this)){
                ToastUtils.show(getString(R.string.network_error));
                return;
            }
            if(!videoPlayer.getIsPlaying()){
                ToastUtils.show(getString(R.string.no_play));
                return;
            }
            // I9MAX, I10M and QT2 types place a call through CallActivity in a new task kept out
            // of recents. Other types toggle the in-page talk.
            if(DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())|| DeviceModel.isQT2(cameraBean.getDeviceType())){
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                intent.putExtra("DEVICE_TYPE", cameraBean.getDeviceType().getDeviceTAG());
                intent.putExtra("intent_string","CALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                devicePresenter.toggleTalk();
            }
        } else if (viewId == R.id.iv_play_music_status) {
            // Live audio is closed before music starts, and pausing music does not reopen it.
            if (isMusicPlaying) {
                isMusicPlaying = false;
                devicePresenter.pauseMusic();
            } else {
                isMusicPlaying = true;
                devicePresenter.closeAudio();
                devicePresenter.playMusic();
            }
        } else if (viewId == R.id.iv_music_list) {
            // musicPresenter is non-null only for hasMusic types, the only types whose music panel
            // showMusicControls binds.
            musicPresenter.showMusicList();
        } else if (viewId == R.id.iv_play_music_last_one) {//上一首
            devicePresenter.previousMusic();
        } else if (viewId == R.id.iv_play_music_next_one) {//下一首
            devicePresenter.nextMusic();
        } else if (viewId== R.id.tv_preset_save) {
            // Edit mode renames the preset in editingPresetId. An empty name only shows a toast
            // and keeps the popup open.
            if(isEditingPreset) {
                String name = nameInput.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    ToastUtils.show(getString(R.string.edit_location_input));
                }else {
                    isEditingPreset = false;
                    updatePresetLocation(cameraBean.getCameraId(), editingPresetId, name);
                }
            }else{
                ArrayList<Map<String, Object>> locationList = presetAdapter.getData();
                // A list that is missing or holds only the add placeholder takes slot 0.
                if (locationList == null||1>=locationList.size()){
                    freePresetId = presetIds.get(0);
                }else if(locationList.size()<=6){
                    List<Integer> presetList = new ArrayList<>();
                    for (int j = 0; j < locationList.size()-1; j++) {
                        presetList.add((Integer) locationList.get(j).get("preset_id"));
                    }
                    if(presetIds.containsAll(presetList)){
                        presetIds.removeAll(presetList);
                    }
                    freePresetId = presetIds.get(0);
                }else
                    freePresetId = presetIds.get(0);

                // The slot list is restored so the next save recomputes from all six ids.
                presetIds.clear();
                presetIds.addAll(Arrays.asList(0, 1, 2, 3, 4, 5));

                String name = nameInput.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    ToastUtils.show(getString(R.string.edit_location_input));
                }else
                    savePresetLocation(cameraBean.getCameraId(), freePresetId, name,locationPicUrl);
            }
        }

    }

    /**
     * Shows the no_play toast when the stream is not playing, so callers can just return.
     */
    public final boolean checkPlaying() {
        boolean playing =  videoPlayer.getIsPlaying();
        if(!playing) {
            showToast(getString(R.string.no_play));
        }
        return playing;
    }

    /**
     * 开启云台控制
     */
    @Override
    public void onCloudControl(int type) {
        // Shared devices ignore cloud-control gestures. Type -1 stops movement, and any other type
        // starts it with that type and 0.
        if(cameraBean.getIsShare()){
            return;
        }
        if(-1==type){
            devicePresenter.stopPtz();
        }else
            devicePresenter.startPtz(type,0);
    }

    private void onRecordConfirm(DialogHelper.DialogResult result) {
        // Confirm checks the record item (control bar for cameras, bottom bar for locks) and
        // starts recording; on lock types a cancel unchecks it in both bars.
        if (result == DialogHelper.DialogResult.RIGHT) {
            if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType()))
                ctrlNavView.setCheck(1, true);
            else
                bottomNavView.setCheck(1, true);
            videoPlayer.startRecord();
        } else if(DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            bottomNavView.setCheck(1, false);
            ctrlNavView.setCheck(1, false);
        }
    }

    private void onTalkConfirm(DialogHelper.DialogResult result) {
        // Recording starts only on confirm; the item was already checked in toggleRecord.
        if (result == DialogHelper.DialogResult.RIGHT) {
            videoPlayer.startRecord();
        }
    }

    public final void toggleRecord() {
        // Without network or a playing stream, the record item is unchecked (also the bottom one
        // for locks) so the bar does not show a recording that never started.
        if(!NetworkUtils.isNetworkAvailable(DeviceInfoActivity.this)){
            showToast(getString(R.string.network_error));
            if(DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                bottomNavView.setCheck(1, false);
            }
            ctrlNavView.setCheck(1, false);
            return;
        }
        if (!checkPlaying()) {
            if(DeviceModel.isI9MAX(cameraBean.getDeviceType())|| DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                bottomNavView.setCheck(1, false);
            }
            ctrlNavView.setCheck(1, false);
            return;
        }
        // Stopping unchecks the item on the bar that owns recording for the device type.
        if (videoPlayer.isRecording()) {
                videoPlayer.stopRecord();
            if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())){
                ctrlNavView.setCheck(1, false);
            } else
                bottomNavView.setCheck(1, false);
        } else {
            // Muted devices that have voices ask for confirmation first and check the item only on
            // confirm. Otherwise the item is checked at once, and an active talk asks for
            // confirmation before recording starts.
            if (mIsMute && DeviceModel.hasVoices(cameraBean.getDeviceType())) {
                DialogHelper.getInstance().showConfirm(DeviceInfoActivity.this,getResources().getString(R.string.record_dialog_content),getResources().getString(R.string.setting_sign_out_cancel),getResources().getString(R.string.setting_sign_out_sure),false,result -> onRecordConfirm(result));
            } else {
                if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType()))
                    ctrlNavView.setCheck(1, true);
                else
                    bottomNavView.setCheck(1, true);
                if(devicePresenter.talkState){
                    DialogHelper.getInstance().showConfirm(DeviceInfoActivity.this,getResources().getString(R.string.record_dialog_content_talk),getResources().getString(R.string.setting_sign_out_cancel),getResources().getString(R.string.setting_sign_out_sure),false,result -> onTalkConfirm(result));
                }else
                    videoPlayer.startRecord();

            }
        }
    }

    public void exitPage() {
        // ThreadPool is shut down before finishing; startDeviceConnect resets it before its next
        // use.
        ThreadPool.shutdown();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The settings bean replaces the current one. For cameras an isOpen of "0" or "1"
                // updates the player and an empty one leaves it. Online locks clear
                // isHeartbeatError, so the refresh reconnects; offline locks show the offline
                // state.
                cameraBean = (DeviceBean) data.getSerializableExtra("intent_bean");
                navBar.setTitle(cameraBean.getCameraName());
                if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                    if (!StringUtils.isEmpty(cameraBean.getIsOpen()) && Integer.valueOf(cameraBean.getIsOpen()) == 0) {
                        videoPlayer.isOpen(false);
                    } else if (!StringUtils.isEmpty(cameraBean.getIsOpen()) && 1 == Integer.valueOf(cameraBean.getIsOpen())) {
                        videoPlayer.isOpen(true);
                    }
                }else {
                    if("1".equals(cameraBean.getOnline())) {
                        isHeartbeatError = false;
                        refreshDeviceInfo();
                    }else {
                        videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                        ctrlNavView.setImage(0, R.drawable.cam_icon_online_n);
                        ctrlNavView.setText(0, getString(R.string.offline));
                    }
                }
            } else if (requestCode == 101) {
                if( !DeviceModel.isI9MAX(cameraBean.getDeviceType())&& !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
                    // Like request 100, except that the closed state is applied only to Q1Pro
                    // types.
                    if (DeviceModel.isQ1Pro(cameraBean.getDeviceType())&&!StringUtils.isEmpty(cameraBean.getIsOpen()) && Integer.valueOf(cameraBean.getIsOpen()) == 0) {
                        videoPlayer.isOpen(false);
                    } else if (!StringUtils.isEmpty(cameraBean.getIsOpen()) && 1 == Integer.valueOf(cameraBean.getIsOpen())) {
                        videoPlayer.isOpen(true);
                    }
                }else {
                    if("1".equals(cameraBean.getOnline())) {
                        isHeartbeatError = false;
                        refreshDeviceInfo();
                    }else {
                        videoPlayer.showErrorLayout(getString(R.string.camera_offline_help), false);
                        ctrlNavView.setImage(0, R.drawable.cam_icon_online_n);
                        ctrlNavView.setText(0, getString(R.string.offline));
                    }
                }
            } else if (requestCode == 200) {
                // A picked image goes to FullScreenActivity; when that returns OK the picker opens
                // again, so the two requests repeat until one is cancelled.
                Uri uri = data.getData();
                Logger.debug("uri:" + uri.toString());
                Intent intent = new Intent(this, FullScreenActivity.class).putExtra("intent_string", uri.toString());
                startActivityForResult(intent, 300);

            } else if (requestCode == 300) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                startActivityForResult(intent, 200);
            } else if(requestCode == 400){
                // Returning from the feed plan screen queries the plan again.
                devicePresenter.queryFeedPlan(cameraBean.getCameraId());
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages from refreshDeviceInfo and the heartbeat timer run there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_LIVE_ADDR:
                    Map<String, Object> map = (Map) msg.obj;
                    // Shared devices never get the dialog: a non-empty stored devicePwd is used,
                    // otherwise a fixed default password, and playback starts.
                    if ("1".equals(cameraBean.getShare())) {//分享设备默认是“123456”
                        setPasswordOf(DeviceInfoActivity.this, !"".equals(MapUtils.getString(map, "devicePwd")) ? MapUtils.getString(map, "devicePwd") : "123456");
                        videoPlayer.setDevicePwd(getPasswordOf(DeviceInfoActivity.this));
                        startPlay();
                    } else {
                        // An owned device whose record has isChangePwd "1" asks for the password,
                        // and startPlay then runs from onPasswordEntered. Otherwise it uses the
                        // same password fallback as shared devices.
                        if (map != null && "1".equals(MapUtils.getString(map, "isChangePwd"))) {//是否自动更改密码
                            showPasswordDialog(false);
                        } else {
                            setPasswordOf(DeviceInfoActivity.this, !"".equals(MapUtils.getString(map, "devicePwd")) ? MapUtils.getString(map, "devicePwd") : "123456");
                            videoPlayer.setDevicePwd(getPasswordOf(DeviceInfoActivity.this));
                            startPlay();
                        }
                    }
                    break;
                // Carries a speed string to the player's speed label; heartbeatTimer is built with
                // this handler.
                case 101010:
                    String netSpeed = (String) msg.obj;
                    videoPlayer.setNetSpeed(netSpeed);
                    break;
            }
        }
    };


    public void showPasswordDialog(boolean isError) {
        // The dialog is built in mode 2 with isError, which is true when called from player state
        // 12306; its entry goes to onPasswordEntered.
        new AddDeviceDialog(DeviceInfoActivity.this, 2, isError, (dialog, pwd) -> onPasswordEntered(dialog, pwd));
    }

    private void onPasswordEntered(Dialog dialog, String pwd) {
        // An empty entry keeps the dialog open with a toast. A non-empty one is kept in memory,
        // the dialog closes and playback starts; it is stored in the database only when
        // onPasswordChecked runs.
        if (!TextUtils.isEmpty(pwd)) {
            devicePassword = pwd;
            dialog.dismiss();
            startPlay();
        } else {
            showToast(getString(R.string.pwd_null));
        }
    }

    public final void retryPlay() {
        // Without network only a toast is shown. Cameras stop the heartbeat, then reconnect RA2/BS
        // type ids through the station and others with a plain connect.
        if (!NetworkUtils.isNetworkAvailable(DeviceInfoActivity.this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        videoPlayer.onLoading();
        if (!DeviceModel.isI9MAX(cameraBean.getDeviceType()) && !DeviceModel.isI10MSeries(cameraBean.getDeviceType())) {
            if (heartbeatTimer != null) {
                heartbeatTimer.stop();
            }
            if("RA2".equals(cameraBean.getTypeId())||"BS".equals(cameraBean.getTypeId())){
                devicePresenter.connectStation();
            } else{
                startDeviceConnect();
            }
        } else {
            // Lock types clear isLinked and query power and lock status again instead of
            // connecting here.
            devicePresenter.isLinked = false;
            devicePresenter.queryPower(cameraBean.getCameraId());
            devicePresenter.queryLockStatus(cameraBean.getCameraId());
        }
    }

    /**
     * 显示预置位弹窗
     */
    public final void showLocationPopup() {
        // The window dims to half opacity; the popup's dismiss listener restores 1.0.
        setWindowAlpha(0.5f);
        addLocationPopup.showAtLocation((View) viewFinder.getView(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    public final void initLocationPopup(){
        View view = LayoutInflater.from(DeviceInfoActivity.this).inflate(R.layout.popup_add_loaction_view, null);
        // Built once from the position 4 branch. Its width is the screen width less 28 dp, e.g.
        // 1080 px at density 3 gives 996 px. Being focusable lets the name field take keyboard
        // input.
        addLocationPopup = new PopupWindow(this);
        addLocationPopup.setContentView(view);
        addLocationPopup.setWidth(DensityUtil.getScreenWidth(this)-DensityUtil.dp2px(this,28));
        addLocationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        addLocationPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addLocationPopup.setOutsideTouchable(true);
        addLocationPopup.setFocusable(true);
        locationPhotoView = view.findViewById(R.id.iv_location_photo);
        nameInput = view.findViewById(R.id.et_present_input_name);
        view.findViewById(R.id.tv_preset_save).setOnClickListener(this);
        // Close also forces the soft keyboard hidden for the window.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            addLocationPopup.dismiss();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        });
        // Any dismissal, including an outside touch or a successful save, ends edit mode, clears
        // the name and undims the window.
        addLocationPopup.setOnDismissListener(() -> {
            isEditingPreset = false;
            nameInput.setText("");
            setWindowAlpha(1.0f);
        });

    }
    /**
     * 设置窗口透明度
     *
     * @param alpha 透明度
     */
    public final void setWindowAlpha(float alpha) {
        // Reassigning the attributes is what applies the new alpha to the window.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onFile(String path, String fileUrl) {
        // Handles a file result with a local path and a remote URL. When the popup exists and the
        // URL is non-empty, the local file is deleted, the URL is kept for the next save and the
        // image loads on the UI thread.
        if(locationPhotoView!=null&&!StringUtils.isEmpty(fileUrl)) {
            FileUtil.deleteFile(path);
            this.locationPicUrl = fileUrl;
            runOnUiThread(() -> loadLocationPic());
        }
    }

    /**
     * 加载预置头像
     */
    private void loadLocationPic() {
        ImageLoader.load(locationPhotoView, locationPicUrl);
    }

    @Override
    public void onEdit(Map<String, Object> map, int pos) {
        // Edit mode keeps the preset's id for updatePresetLocation, fills the name and photo, then
        // opens the popup.
        isEditingPreset = true;
        editingPresetId = (Integer) map.get("preset_id");
        nameInput.setText((String)map.get("name"));
        ImageLoader.load(locationPhotoView, (String)map.get("pic"));
        showLocationPopup();
    }

    @Override
    public void onDelete(Map<String, Object> map, int pos) {
        // The preset is deleted only after the RIGHT confirm button.
        DialogHelper.getInstance().showConfirm(DeviceInfoActivity.this,getResources().getString(R.string.camera_delete_location),getResources().getString(R.string.setting_sign_out_cancel),getResources().getString(R.string.setting_sign_out_sure),false,result -> onConfirmDeletePreset(map, result));

    }

    private void onConfirmDeletePreset(Map<String, Object> map, DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            deletePresetLocation(cameraBean.getCameraId(), String.valueOf(map.get("preset_id")));
        }
    }

    @Override
    public void onNumberSelected(int number) {
        // The picker value is sent plus one as a string, e.g. a selection of 2 feeds "3".
        devicePresenter.feed(cameraBean.getCameraId(), String.valueOf(number+1));
    }

    private void onQualityTipClick(View view) {
        resetQualityState();
    }

    /**
     * 设置网络不佳提示文本
     *
     * @param text 清晰度文本，可点击
     * @param isHD 为 true 时只显示切换网络的建议
     */
    public void setHighlightNetworkTip(String text, boolean isHD) {
        // Without isHD the banner reads prefix + text + mode, and only text is coloured and
        // clickable. Example: with a 12-character prefix and text " HD " of 4 characters, both
        // spans cover 12 to 16. LinkMovementMethod makes the span receive clicks.
        catonTextView.setHighlightColor(getResources().getColor(R.color.default_TextColor));
        if (!isHD) {
            String prefix = getString(R.string.Current_network_is_not_good);
            String fullText = prefix + text + getString(R.string.mode);
            SpannableString spannableString = new SpannableString(fullText);
            spannableString.setSpan(new ColorClickableSpan(view -> onQualityTipClick(view)), prefix.length(), prefix.length() + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3974fa")), prefix.length(), prefix.length() + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            catonTextView.setText(spannableString);
            catonTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            catonTextView.setText(getString(R.string.suggest_switch_networks));
        }
    }

    public void startDeviceConnect() {
        // The pool is reset, then a plain connect, never a reconnect, runs off the UI thread.
        ThreadPool.reset();
        ThreadPool.execute(() -> connectP2P());
    }

    private void connectP2P() {
        LinkController.getInstance().connect(cameraBean.getCameraId(), this);
    }

    /**
     * On success the local password record is deleted, the device leaves the link controller and
     * RESULT_OK closes the page.
     */
    public void removeShare() {
        showLoading();
        // Loading shows, and on failure the server message is toasted and the page stays open.
        ApiClient2.getInstance().delInvite("delInvite", cameraBean.getCameraId(), "", result -> onRemoveShareResult(result));
    }

    private void onRemoveShareResult(ApiResponse result) {
        ApiClient2.getInstance().checkResult(result, status -> onRemoveShareDone(status));
    }

    private void onRemoveShareDone(ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if(status == ResultStatus.SUCCESS) {
            new DevicePwdDao(this).delete(cameraBean.getCameraId());
            LinkController.getInstance().removeDevice(cameraBean.getCameraId());
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    public void deletePresetLocation(String cameraId, String presetId) {
        showLoading();
        // Loading shows; on success the popup closes and the list reloads through pullRefreshList,
        // and failures are only logged.
        ApiClient2.getInstance().deletePreset("DeviceInfoActivity", cameraId, presetId, response -> deletePreset(response));
    }

    private void deletePreset(ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().checkResult(result, status -> onDeletePresetDone(status));
    }

    private void onDeletePresetDone(ResultStatus status) {
        if(status == ResultStatus.SUCCESS) {
            addLocationPopup.dismiss();
            pullRefreshList.setRefresh();
        } else {
            Logger.error(status.getMessage());
        }
    }


    public void queryPreset(String cameraId,String presetId) {
        showLoading();
        // Moves the device to the preset; the server message is toasted whether or not it
        // succeeds.
        ApiClient2.getInstance().turnToPreset("DeviceInfoActivity",cameraId, presetId, result -> refreshPresetRequest(result));
    }

    private void refreshPresetRequest(ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().checkResult(result, status -> onFindDeviceResult(status));
    }

    private void loadPresetList(ApiResponse result) {
        dismissLoading();
        // Result callback that pullRefreshList runs after fetching the preset list.
        ApiClient2.getInstance().checkResult(result, status -> onPresetListLoaded(result,status));
    }

    private void onPresetListLoaded(ApiResponse result, ResultStatus status) {
        if(status == ResultStatus.SUCCESS) {
            // The list is rebuilt from the data array. Fewer than six presets append an add
            // placeholder (empty name, add icon). Example: four presets give five entries while
            // the label reads 4.
            presetList.clear();
            ArrayList dataList = MapUtils.getList(result.getResultMap(), "data");
            presetList.addAll(0, dataList);
            if(dataList.size()<6) {
                Map<String, Object> addMap = new HashMap();
                addMap.put("name","");
                addMap.put("pic",R.drawable.video_icon_add);
                presetList.add(addMap);
            }
            presetAdapter.setData(presetList);
            viewFinder.setText(R.id.tv_default_location,getString(R.string.default_location,String.valueOf(dataList.size())));
            // The adapter is notified 500 ms after setData.
            pullRefreshList.postDelayed(() ->refreshPresetList(), 500);
        }
    }

    /**
     * 刷新预置列表
     */
    private void refreshPresetList() {
        presetAdapter.notifyDataSetChanged();
    }

    public void savePresetLocation(String cameraId, int presetId, String presetName, String photoUrl) {
        showLoading();
        Logger.infoWithTag("DeviceInfoActivity","presetId: " + presetId);
        // New and renamed presets share savePreset: on success the popup closes and the list
        // refreshes, and failures are only logged.
        ApiClient2.getInstance().addPreset("DeviceInfoActivity", cameraId,presetId, presetName, photoUrl, response -> savePreset(response));
    }

    private void savePreset(final ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().checkResult(result, status -> onSavePresetDone(status));
    }

    private void onSavePresetDone(ResultStatus status) {
        if(status == ResultStatus.SUCCESS) {
            addLocationPopup.dismiss();
            pullRefreshList.setRefresh();
        } else {
            Logger.error(status.getMessage());
        }
    }

    public void updatePresetLocation(String cameraId, int presetId, String presetName) {
        showLoading();
        Logger.infoWithTag("DeviceInfoActivity","presetId: " + presetId);
        ApiClient2.getInstance().updatePreset("DeviceInfoActivity", cameraId,presetId, presetName, response -> savePreset(response));
    }

    @Override
    public void onItemClick(Map<String, Object> map, int pos) {
        // Every tap needs a playing stream.
        if (!videoPlayer.getIsPlaying()) {
            ToastUtils.show(getString(R.string.no_play));
            return;
        }
        // Tapping the last entry when the list holds fewer than seven entries and it has no
        // created_at is the add placeholder: a screenshot is taken for the photo and the popup
        // opens. A last entry at seven or more shows the limit toast. Any other tap moves to that
        // preset.
        if(presetAdapter.getData().size()-1==pos&&presetAdapter.getData().size()<7&&StringUtils.isEmpty((String) map.get("created_at"))){
            videoPlayer.screenshot(true);
            showLocationPopup();
        }else if(presetAdapter.getData().size()-1==pos&&presetAdapter.getData().size()>=7){
            showToastRes(R.string.add_persent_tips);
        }else
            queryPreset(cameraBean.getCameraId(),String.valueOf(map.get("preset_id")));
    }


    public final void initPresetList() {
        // Each call builds a new adapter and list. The config points pullRefreshList at the preset
        // URL with the camera's params, reads the data field, pages with "page" and sends results
        // to loadPresetList. Presets show in a three-column grid.
        pullRefreshList = viewFinder.getView(R.id.recycle_view);
        listDataSource = new PickerConfig();
        listDataSource.setSubtitle(ApiClient2.getInstance().presetListUrl);
        listDataSource.setExtras(ApiClient2.getInstance().getPresetParams(cameraBean.getCameraId(),null));
        listDataSource.setOptions("data");
        presetAdapter = new LocationListAdapter(this);
        presetList = new ArrayList();
        presetAdapter.setActionListener(this);
        listDataSource.setText("DeviceInfoActivity");
        listDataSource. setChecked(false);
        pullRefreshList.setISFirstDeal(false);
        listDataSource.setLeftText("page");
        listDataSource.setTags(response -> loadPresetList(response));
        pullRefreshList.loadData(listDataSource, presetAdapter, new GridLayoutManager(this,3));
    }

    private void onFindDeviceResult(ResultStatus status) {
        if(status == ResultStatus.SUCCESS) {
            // The server message is toasted on both success and failure; failures are logged as
            // well.
            showToast(status.getMessage());
        } else {
            showToast(status.getMessage());
            Logger.error(status.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The video and heartbeat stop, RA2 type ids unbind the camera service, the pool shuts
        // down, and both presenters are unregistered from the app context.
        videoPlayer.onVideoStop();
        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }
        if("RA2".equals(cameraBean.getTypeId())) unbindCameraService();
        ThreadPool.shutdown();
        BaseContext.instance.unregisterListener(chStatusPresenter);
        BaseContext.instance.unregisterListener(devicePresenter);
    }


}
