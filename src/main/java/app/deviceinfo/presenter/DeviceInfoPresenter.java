/*
 * Drives a device detail screen by sending queries and settings through ApiClient2 and writing
 * each reply into the activity's views and its DeviceBean. Every reply takes the same route: a
 * request callback, then ApiClient2.dispatch, which turns it into a ResultStatus, then an
 * on...Result handler that updates the UI. Online status is polled again and again through
 * ThreadPool, music playback status through the self-rescheduling musicPoll, and a station wake-up
 * through a Handler retry timer. Two-way talk runs a TalkChannel on its own thread, with a
 * CountDownTimer showing elapsed time. Shared state lives in public fields such as musicList,
 * musicIndex, talkState and skinIndex, and initPlayer must run before any talk. The one-line
 * methods at the end forward the activity's call names to the working methods.
 */
package app.deviceinfo.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.SteeringlView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.FirmwareUpdater;
import app.device.api.LinkController;
import app.dialog.MessageDialog;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.model.StreamBean;
import app.task.ThreadPool;
import app.device.touch.player.params.PlayParams;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.NetworkUtils;
import app.device.util.StringUtils;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.popup.PopupWindowHelper;
import app.common.widget.PopupHelper;
import lib.frame.base.widget.QualityPopup;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DateUtils;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;
import app.media.core.talk.TalkChannel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * Presenter for DeviceInfo module.
 */
public class DeviceInfoPresenter implements View.OnTouchListener, NotifyService.NotifyListener {

    /**
     * Request tag passed with most ApiClient2 calls here; the music and video-quality calls pass
     * their own tags instead.
     */
    private static final String TAG = "DeviceInfoPre";
    /**
     * Set only by the first constructor, and read by almost every method to reach views, the
     * DeviceBean and strings.
     */
    public DeviceInfoActivity activity;

    /**
     * Tick period and total run of talkTimer. Both must stay declared above talkTimer: Java runs
     * field initializers in textual order, so moving them below would hand the timer zeros.
     */
    public int timerInterval = 1000;
    public long timerDuration = 24 * 60 * 60 * 1000;

    /**
     * Replaced wholesale each time the list query succeeds; musicIndex points into it, and
     * playMusic and showMusicControls check the range before reading.
     */
    public ArrayList<StreamBean> musicList = new ArrayList<>();
    public int musicIndex = 0;
    /**
     * Turns true on the first reply with online "1", so refreshDeviceInfo and setOnline run only
     * once for this presenter however long the poll continues.
     */
    public boolean wasOnline = false;
    /**
     * Makes the online poll show the cloud tip dialog at most once per presenter; the separate
     * cloud-expire query does not consult it.
     */
    private boolean tipShown = false;
    /**
     * Theme number set by initPlayer. Values 1, 2 and 3 pick the matching numbered drawables, and
     * any other value falls back to the default set.
     */
    public int skinIndex = 0;

    /**
     * Counts elapsed talk time, not time left: onTick formats timerDuration minus
     * millisUntilFinished, so after 65 s it formats 65000 ms. toggleTalk starts it and cancels it.
     */
    public CountDownTimer talkTimer = new CountDownTimer(timerDuration, timerInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            String time = DateUtils.formatDuration(timerDuration - millisUntilFinished);

            activity.viewFinder.setText(R.id.tv_talk_time, time);

            // The full-screen label is updated only while full screen; otherwise it is hidden, so
            // it shows nothing stale when the player returns to full screen.
            if (activity.isFullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, time);
            } else {
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }
        }

        @Override
        public void onFinish() {

            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));
            activity.viewFinder.setText(R.id.tv_talk_time, "00:00:00");
            if (activity.isFullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, "00:00:00");
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }

        }
    };

    /**
     * True between startTalk and endTalk. It picks the call or hang-up icon and keeps
     * onMusicStoppedResult from resetting the music icon during a talk.
     */
    public boolean talkState;
    /**
     * Thread that runs player; replaced on each startTalkStream and cleared by stopTalkStream.
     */
    public Thread talkThread;
    /**
     * Created by initPlayer; startTalkStream and stopTalkStream assume it is already set.
     */
    public TalkChannel player;
    /**
     * Time of the last accepted talk tap, used by toggleTalk to ignore taps that come within 500
     * ms.
     */
    public long lastTalkClickTime;
    /**
     * Holds the activity's mute state from the moment a talk started, so endTalk mutes again only
     * if it was muted before.
     */
    public boolean speakerOn;
    /**
     * Time of the last ACTION_DOWN in onTouch; ACTION_UP subtracts it to tell a tap from a hold.
     */
    public long touchTime = 0;

    /**
     * Counter of wake retries for retryAwake; it starts at 1, and stopTimer sets it back to 1.
     */
    public int retryCount = 1;

    /**
     * Carries the wake retry timerTask and the held-direction ControlRepeatTask. Both are removed
     * by identity through removeCallbacks, so the same Runnable objects are kept in fields.
     */
    public Handler handler = new Handler();
    /**
     * Set by stopTimer so a retryAwake run that is already queued stops posting itself again.
     */
    public boolean handle = false;
    /**
     * A single Runnable instance, so the ThreadPool.cancel and scheduleOnce calls in
     * onMusicPollResult both receive the same object.
     */
    private final Runnable musicPoll = this::pollMusicStatus;

    /**
     * Main constructor for the device screen. Registering with BaseContext makes onDeviceNotify
     * receive pushed device changes for as long as this presenter lives.
     */
    public DeviceInfoPresenter(DeviceInfoActivity activity) {
        this.activity = activity;
        BaseContext.instance.registerListener(this);
    }

    /** A screen that only links to the device (NVR): the link result goes to it. */
    public interface PresenterListener extends LinkCallback<LinkResult> {
    }

    public PresenterListener listener;

    /**
     * Constructor for a screen that only links to the device. It sets listener and leaves activity
     * unset and registers for no notifications, so only connect fits this form.
     */
    public DeviceInfoPresenter(PresenterListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the link result straight to listener through LinkController; the presenter keeps none
     * of it.
     */
    public void connect(String deviceId) { LinkController.getInstance().connect(deviceId, listener); }

    /** The feed panel before its plan arrives: no last or next feed. */
    public void initPetFeed() {
        activity.viewFinder.setText(R.id.tv_last_feed, activity.getString(R.string.no_data_record));
        activity.viewFinder.setText(R.id.tv_next_feed, activity.getString(R.string.no_data_record));
    }

    /**
     * Sends one key/value setting with a loading indicator. The reply goes through
     * handleLockSwitch, which hides the indicator before dispatch, so it closes on success and on
     * failure alike.
     */
    public void setDeviceParam(final int index, String deviceId, final String paramKey, final String paramValue) {
        activity.showLoading();
        String stringParam = CommandBuilder.buildSetting(paramKey, paramValue);
        ApiClient2.getInstance().sendCommand(TAG, deviceId, stringParam,
                response -> handleLockSwitch(paramKey, index, paramValue, response));
    }

    private void handleLockSwitch(String paramKey, int index, String paramValue, ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().dispatch(response,
                status -> onLockSwitchResult(paramKey, index, paramValue, status));
    }

    /**
     * On success the switch at index is checked only when paramValue is "1". The LED key on S50/F5
     * models goes to moreNavView, on other models to bottomNavView, and every other key to
     * moreNavView. On failure a toast shows and the switch is left as it was.
     */
    private void onLockSwitchResult(String paramKey, int index, String paramValue, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            if ("lock_led_switch".equals(paramKey)) {
                if (DeviceModel.isS50OrF5(activity.cameraBean.getDeviceType())) {
                    activity.moreNavView.setCheck(index, "1".equals(paramValue));
                } else {
                    activity.bottomNavView.setCheck(index, "1".equals(paramValue));
                }
            } else {
                activity.moreNavView.setCheck(index, "1".equals(paramValue));
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Sends an integer setting. The reply updates the video player's open state and the DeviceBean
     * through onSwitchSet and onSwitchResult.
     */
    public void setSwitchValue(String deviceId, String paramKey, int value) {
        activity.showLoading();
        String stringParam = CommandBuilder.buildSetting(paramKey, value);
        ApiClient2.getInstance().sendCommand(TAG, deviceId, stringParam,
                response -> onSwitchSet(value, response));
    }

    private void onSwitchSet(int value, ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().dispatch(response,
                status -> onSwitchResult(value, status));
    }

    /**
     * Only on success: value 1 marks the player open and stops the video, and value 0 marks it
     * closed and reloads the device info. A failure changes nothing and shows nothing.
     */
    private void onSwitchResult(int value, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            activity.videoPlayer.isOpen(1 == value);
            activity.cameraBean.setIsOpen(String.valueOf(value));
            if (value == 0) {
                activity.refreshDeviceInfo();
            } else {
                activity.videoPlayer.onVideoStop();
            }
        }
    }

    /**
     * Asks the camera for its video_quality; the loading indicator is hidden in setVideoQuality
     * before the result is dispatched.
     */
    public void queryVideoQuality() {

        String param = CommandBuilder.buildQuery("video_quality");
        activity.showLoading();
        ApiClient2.getInstance().sendQuery(TAG, activity.cameraBean.getCameraId(), param,
                response -> setVideoQuality(response));

    }

    private void setVideoQuality(ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().dispatch(response,
                status -> onVideoQualityResult(response, status));
    }

    /**
     * Maps the reported quality onto a code rate and a button id: "0" gives "320" and id 2, "1"
     * gives "640" and id 1, and any other non-empty value gives "1024" and id 0. An empty value
     * changes nothing.
     */
    private void onVideoQualityResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String video_quality = MapUtils.getString(response.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(video_quality)) {
                activity.cameraBean.setCodeRate(("0".equals(video_quality) ? "320" :
                        ("1".equals(video_quality) ? "640" : "1024")));
                // Passes false as the last argument, and applyVideoQuality sends a command only
                // when that argument is true, so this call records the quality without sending any
                // setting back.
                applyVideoQuality(activity.cameraBean,
                        "0".equals(video_quality) ? 2 : ("1".equals(video_quality) ? 1 : 0), false);
            }
        }
    }

    private void queryPlayUrl(String deviceId, ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onPlayUrlResult(deviceId, status));
    }

    /**
     * Reply to the wake request from sendLockAwake. Success goes on to the online status query. A
     * failure shows the offline help, with false when the network check reports an error and with
     * a different message and true otherwise.
     */
    private void onPlayUrlResult(String deviceId, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            queryDeviceStatus(deviceId);
        } else if (NetworkUtils.isNetworkError(activity)) {
            activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), false);
        } else {
            activity.videoPlayer.showErrorLayout(activity.getString(R.string.play_tips_2), true);
        }
    }

    /**
     * Queries the sleep switch and the video quality in a single request; onSleepQualityResult
     * handles both.
     */
    public void querySleepStatus() {
        String param = CommandBuilder.buildQuery("sleep_switch,video_quality");
        ApiClient2.getInstance().sendQuery(TAG, activity.cameraBean.getCameraId(), param,
                response -> querySleepQuality(response));
    }

    private void querySleepQuality(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onSleepQualityResult(response, status));
    }

    private void onSleepQualityResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String sleeping = MapUtils.getString(response.getResultMap(), "sleep_switch");
            String quality = MapUtils.getString(response.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(quality)) {
                activity.cameraBean.setCodeRate(("0".equals(quality) ? "320" : ("1".equals(quality) ? "640" : "1024")));
                applyVideoQuality(activity.cameraBean, "0".equals(quality) ? 2 : ("1".equals(quality) ? 1 : 0), false);
            }

            // A non-empty sleep_switch sets the open flag, and "1" means open. Integer.valueOf
            // throws on a non-numeric value. An empty value shows the offline help, passing null
            // for a shared device and false otherwise.
            if (!StringUtils.isEmpty(sleeping)) {
                activity.cameraBean.setIsOpen(sleeping);
                activity.videoPlayer.isOpen(1 == Integer.valueOf(sleeping));
            } else {
                if (activity.cameraBean.getIsShare()) {
                    activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), null);
                } else {
                    activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), false);
                }
            }
        }
    }

    /**
     * Entry point of the online-status poll. Every branch of onOnlineStatusResult schedules
     * another call to this method through ThreadPool.
     */
    public void queryDeviceStatus(String deviceId) {
        ApiClient2.getInstance().getStatus(TAG, deviceId,
                response -> queryOnlineStatus(response));
    }

    private void queryOnlineStatus(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onOnlineStatusResult(response, status));
    }

    /**
     * online "1" shows the online icon and text, "2" the sleep ones, and any other value, empty
     * included, the offline ones.
     */
    private void onOnlineStatusResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String online = MapUtils.getString(response.getResultMap(), "online");
            activity.ctrlNavView.setImage(0, "1".equals(online) ? R.drawable.cam_icon_online_h :
                    ("2".equals(online) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n));

            activity.ctrlNavView.setText(0, "1".equals(online) ? activity.getString(R.string.online) :
                    ("2".equals(online) ? activity.getString(R.string.device_sleep) : activity.getString(R.string.offline)));

            String isTip = MapUtils.getString(response.getResultMap(), "tip");

            String isTipMsg = MapUtils.getString(response.getResultMap(), "msg");

            String alarmExpire = MapUtils.getString(response.getResultMap(), "alarm_expire");
            String videoExpire = MapUtils.getString(response.getResultMap(), "video_expire");
            MapUtils.getString(response.getResultMap(), "scene_id");
            // The tip dialog opens only the first time a reply carries tip "1"; later polls with
            // the same tip stay silent because tipShown stays true.
            if ("1".equals(isTip) && !tipShown) {
                tipShown = true;
                showTipDialog(isTipMsg);
            }

            // A "1" in either expiry field clears IS_EXPIRE and shows nothing. Otherwise a "2" in
            // either opens the overdue dialog: with alarm_expire empty and video_expire "2" it
            // uses the video wording, and with alarm_expire "2", or alarm "0" and video "2", it
            // uses the general wording.
            if ("1".equals(alarmExpire) || "1".equals(videoExpire)) {
                ProjectContext.preferences.putBoolean("IS_EXPIRE", false);
            } else if ("2".equals(alarmExpire) || "2".equals(videoExpire)) {
                if (StringUtils.isEmpty(alarmExpire)) {
                    showOverdueDialog(activity.getString(R.string.cloud_server_overdue_video),
                            activity.getString(R.string.cloud_server_overdue_tips_video));
                } else {
                    showOverdueDialog(activity.getString(R.string.cloud_server_overdue),
                            activity.getString(R.string.cloud_server_overdue_tips));
                }
            }

            // Online: the first time, refresh the screen and store the status; every time, queue
            // another online query through ThreadPool and start it.
            if ("1".equals(online)) {
                if (!wasOnline) {
                    wasOnline = true;
                    activity.refreshDeviceInfo();
                    activity.cameraBean.setOnline(online);
                }
                ThreadPool.scheduleRepeat(() -> queryOnlineAgain());
                ThreadPool.startAll();
            } else {

                // "0" shows the offline layout and keeps polling the same way as online. Any other
                // value, "2" or empty included, stores the status, cancels all ThreadPool work and
                // retries once after 500 ms.
                if ("0".equals(online)) {
                    activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), false);
                    ThreadPool.scheduleRepeat(() -> queryOfflineAgain());
                    ThreadPool.startAll();
                } else {
                    activity.cameraBean.setOnline(online);
                    ThreadPool.cancelAll();
                    ThreadPool.scheduleOnce(() -> queryUnknownAgain(), 500);
                }

            }
        } else {
            // A failed status request also cancels pending ThreadPool work and retries once after
            // 500 ms, so the poll goes on after an error.
            ThreadPool.cancelAll();
            ThreadPool.scheduleOnce(() -> queryFailedAgain(), 500);
        }
    }

    /**
     * Opens the cloud dialog with the server's message and no title; its button opens the cloud
     * page for this camera.
     */
    public final void showTipDialog(String message) {
        MessageDialog messageDialog = new MessageDialog(activity, R.layout.dialog_cloud_view, null,
                message, view -> openCloudVideo(view));

        messageDialog.show();
    }

    /**
     * Opens BrowserActivity with the API base URL, the camera bean and its id; openCloudExplorer
     * sends the same five extras.
     */
    private void openCloudVideo(View view) {
        Intent cbr = new Intent(activity, BrowserActivity.class);
        cbr.putExtra("intent_string", ApiClient2.getInstance().baseUrl);
        cbr.putExtra("intent_bean", activity.cameraBean);
        cbr.putExtra("intent_boolean", true);
        cbr.putExtra("intent_type", "2");
        cbr.putExtra("intent_device_Id", activity.cameraBean.getCameraId());
        activity.startActivity(cbr);
    }

    /**
     * Shows the overdue dialog only while the stored int for this camera id reads -1, and stores 1
     * first, so the dialog appears once per camera until that entry changes elsewhere.
     */
    public final void showOverdueDialog(String title, String tipMsg) {
        int isNotify = ProjectContext.preferences.getInt(activity.cameraBean.getCameraId());
        if (-1 == isNotify) {
            ProjectContext.preferences.putInt(activity.cameraBean.getCameraId(), 1);
            MessageDialog messageDialog = new MessageDialog(activity,
                    R.layout.dialog_cloud_expoler_view, title,
                    tipMsg, view -> openCloudExplorer(view));

            messageDialog.show();
        }
    }

    private void openCloudExplorer(View view) {
        Intent cbr = new Intent(activity, BrowserActivity.class);
        cbr.putExtra("intent_string", ApiClient2.getInstance().baseUrl);
        cbr.putExtra("intent_boolean", true);
        cbr.putExtra("intent_type", "2");
        cbr.putExtra("intent_bean", activity.cameraBean);
        cbr.putExtra("intent_device_Id", activity.cameraBean.getCameraId());
        activity.startActivity(cbr);
    }

    private void queryLockStatus(ApiResponse response) {


        ApiClient2.getInstance().dispatch(response,
                status -> onLockStatusResult(response, status));

    }

    /**
     * Handles the reply to queryDeviceFields. Each field is optional and an empty one is skipped,
     * except lock_led_switch, whose absence unchecks the LED switch.
     */
    private void onLockStatusResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String lock_elec = MapUtils.getString(response.getResultMap(), "lock_elec_value");
            if (!StringUtils.isEmpty(lock_elec)) {
                // Stored under its own key as well as shown; electricity_value below is stored the
                // same way and read back by showCloudAlert.
                ProjectContext.preferences.putString("lock_elec_value", lock_elec);
                setBatteryLevel(lock_elec);
            }

            // lock_status is used only for S50M-series models; the same field can also arrive
            // pushed through onDeviceNotify.
            if (DeviceModel.isS50MSeries(activity.getCameraBean().getDeviceType())) {
                String lock_status = MapUtils.getString(response.getResultMap(), "lock_status");
                if (!StringUtils.isEmpty(lock_status)) {
                    setLockState(lock_status);
                }
            }

            String electricity = MapUtils.getString(response.getResultMap(), "electricity_value");
            if (!StringUtils.isEmpty(electricity)) {
                ProjectContext.preferences.putString("electricity_value", electricity);
                showBatteryLevel(electricity);
            }

            String wifi_strength = MapUtils.getString(response.getResultMap(), "wifi_strength");
            if (!StringUtils.isEmpty(wifi_strength)) {
                ProjectContext.preferences.putString("wifi_strength", wifi_strength);
                setWifiLevel(wifi_strength);
            }

            // Checked only when the value parses to 1. S50/F5 models use moreNavView slot 0 and
            // other models bottomNavView slot 2, which the warm-light switch also uses.
            String lock_led_switch = MapUtils.getString(response.getResultMap(), "lock_led_switch");
            if (!StringUtils.isEmpty(lock_led_switch) && 1 == Integer.valueOf(lock_led_switch)) {
                if (DeviceModel.isS50OrF5(activity.cameraBean.getDeviceType())) {
                    activity.moreNavView.setCheck(0, true);
                } else {
                    activity.bottomNavView.setCheck(2, true);
                }
            } else {
                if (DeviceModel.isS50OrF5(activity.cameraBean.getDeviceType())) {
                    activity.moreNavView.setCheck(0, false);
                } else {
                    activity.bottomNavView.setCheck(2, false);
                }
            }

            // Same mapping as onVideoQualityResult; the false argument means nothing is sent back
            // to the device.
            String video_quality = MapUtils.getString(response.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(video_quality)) {
                activity.cameraBean.setCodeRate(("0".equals(video_quality) ? "320" : ("1".equals(video_quality) ? "640" : "1024")));
                applyVideoQuality(activity.cameraBean,
                        "0".equals(video_quality) ? 2 : ("1".equals(video_quality) ? 1 : 0), false);
            }

            // Slot 1 of moreNavView is checked only for "1"; when the field is absent the slot is
            // left as it is.
            String c_inside_locked_switch = MapUtils.getString(response.getResultMap(), "c_inside_locked_switch");
            if (!StringUtils.isEmpty(c_inside_locked_switch)) {
                activity.moreNavView.setCheck(1, "1".equals(c_inside_locked_switch));
            }

        }
    }

    private void queryMusicList(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onMusicListResult(response, status));
    }

    /**
     * Closes the shared dialog first, then on success replaces musicList with the server's "data"
     * list. musicIndex is not reset, so it may now point past the end; playMusic and
     * showMusicControls guard against that.
     */
    private void onMusicListResult(ApiResponse response, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            musicList = MapUtils.getList(response.getResultMap(), "data", StreamBean.class);
        } else {
            Logger.logError(status.getMessage());
        }
    }

    public void queryLightSwitch(String deviceId) {
        String param = CommandBuilder.buildQuery("light_switch");
        ApiClient2.getInstance().sendQuery(TAG, deviceId, param,
                response -> handleLightSwitch(response));
    }

    private void handleLightSwitch(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onLightSwitchResult(response, status));
    }

    /**
     * Shares bottomNavView slot 2 with the lock LED switch; the slot is checked only for "1".
     */
    private void onLightSwitchResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String light = MapUtils.getString(response.getResultMap(), "light_switch");
            activity.bottomNavView.setCheck(2, "1".equals(light));
        }
    }

    /**
     * Body of musicPoll; each run sends one music status query, whose reply schedules the next
     * run.
     */
    private void pollMusicStatus() {
        fetchMusic();
    }

    private void queryMusicPoll(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onMusicPollResult(response, status));
    }

    /**
     * The view updates are posted to the UI thread, while the follow-up poll is scheduled at once
     * on the thread that delivered the reply; a failed reply is rescheduled too.
     */
    private void onMusicPollResult(ApiResponse response, ResultCodes.ResultStatus status) {
        activity.runOnUiThread(() -> onMusicStatusResult(status, response));

        // The pending music poll is cancelled before scheduleOnce so exactly one follow-up music
        // poll is queued from here, 1000 ms after each response; the online poll goes on. The
        // loop keeps running until something else cancels ThreadPool work.
        ThreadPool.cancel(musicPoll);
        ThreadPool.scheduleOnce(musicPoll, 1000);
    }

    /**
     * Status "2" means playing and "0" stopped, as the inline notes say. Icons change only while
     * the music panel is visible, but isMusicPlaying is set either way.
     */
    private void onMusicStatusResult(ResultCodes.ResultStatus status, ApiResponse response) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            //音乐是否正在播放
            String musicStatus = MapUtils.getString(response.getResultMap(), "status");
            String musicName = MapUtils.getString(response.getResultMap(), "name");
            String musicId = MapUtils.getString(response.getResultMap(), "play_id");
            if ("2".equals(musicStatus)) {  //正在播放音乐
                activity.isMusicPlaying = true;
                if (activity.viewFinder.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {

                    activity.viewFinder.setImageResource(R.id.iv_play_music_status, 1 == skinIndex ? R.drawable.select_cam_music_suspend_1 :
                            (2 == skinIndex ? R.drawable.select_cam_music_suspend_2 : (3 == skinIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend)));

                    // Scans the whole list, so when several entries share play_id the last match
                    // sets musicIndex and the shown name. With no match the name from the reply is
                    // shown.
                    if (musicList != null && !musicList.isEmpty()) {
                        for (int i = 0; i < musicList.size(); i++) {
                            StreamBean bean = musicList.get(i);
                            if (musicId.equals(bean.getId())) {
                                musicIndex = i;
                                musicName = bean.getName();
                            }
                        }
                        activity.viewFinder.setText(R.id.tv_music_name, musicName);
                    }

                }
            } else if ("0".equals(musicStatus)) {  //停止播放音乐
                activity.isMusicPlaying = false;
                if (activity.viewFinder.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {
                    activity.viewFinder.setImageResource(R.id.iv_play_music_status, 1 == skinIndex ? R.drawable.select_cam_music_play_1 :
                            (2 == skinIndex ? R.drawable.select_cam_music_play_2 : (3 == skinIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play)));
                }
            }
            // Reached for every successful reply, including statuses other than "0" and "2", so
            // musicPresenter sees the raw status each second.
            activity.musicPresenter.updatePlayState(musicId, musicStatus);
        } else {
            Logger.logError(status.getMessage());
        }
    }

    /**
     * queryOnlineAgain, queryOfflineAgain, queryUnknownAgain and queryFailedAgain all do the same
     * thing: rerun queryDeviceStatus for the current camera.
     */
    private void queryOnlineAgain() {
        queryDeviceStatus(activity.cameraBean.getCameraId());
    }

    private void queryMusicPlay(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onMusicPlayResult(status));
    }

    /**
     * Reads musicList at musicIndex, so it assumes both are unchanged since playMusic sent the
     * command. On failure isMusicPlaying is cleared and the message is logged and shown.
     */
    private void onMusicPlayResult(ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            activity.isMusicPlaying = true;

            activity.viewFinder.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());

            activity.viewFinder.setImageResource(R.id.iv_play_music_status, 1 == skinIndex ? R.drawable.select_cam_music_suspend_1 :
                    (2 == skinIndex ? R.drawable.select_cam_music_suspend_2 : (3 == skinIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend)));
        } else {
            activity.isMusicPlaying = false;
            Logger.logError(status.getMessage());
            ToastUtils.show(status.getMessage());
        }
    }

    private void queryOfflineAgain() {
        queryDeviceStatus(activity.cameraBean.getCameraId());
    }

    private void queryUnknownAgain() {
        queryDeviceStatus(activity.cameraBean.getCameraId());
    }

    private void queryFailedAgain() {
        queryDeviceStatus(activity.cameraBean.getCameraId());
    }

    public DeviceInfoActivity getActivity() {
        return activity;
    }

    /**
     * Sends a prebuilt setting; on success onPlayControlResult reloads the feed plan through
     * sendPlayCommand, so the feed panel shows the new totals.
     */
    public void sendDeviceSetting(String deviceId, final String param) {
        activity.showLoading();
        ApiClient2.getInstance().sendSettingCommand(TAG, deviceId, param,
                response -> queryPlayControl(deviceId, response));
    }

    private void queryPlayControl(String deviceId, ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onPlayControlResult(deviceId, status));
    }

    private void onPlayControlResult(String deviceId, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            sendPlayCommand(deviceId);
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Must run before any talk: it stores the skin and builds the P2P TalkChannel from the
     * device's audio sampling type.
     */
    public void initPlayer(DeviceBean deviceBean, int skinIndex) {
        this.skinIndex = skinIndex;
        player = new TalkChannel(activity, deviceBean.getAudioSamplingFrequencyType(), MediaControl.AgreementType.P2P);
        player.setErrorListener(status -> onAudioPermissionDenied(status));
    }

    /**
     * Whatever code the player reports, the same no-audio-permission toast is shown. It is posted
     * to the UI thread because the listener may run on another thread.
     */
    private void onAudioPermissionDenied(Integer code) {
        activity.runOnUiThread(() -> showAudioPermissionError());
    }

    private void showAudioPermissionError() {
        activity.showToast(activity.getString(R.string.no_permission_audio));
    }

    /**
     * Despite its name it only requests the feed plan, with a loading indicator; onFeedResult
     * fills the feed panel.
     */
    public void sendPlayCommand(String deviceId) {
        activity.showLoading();
        ApiClient2.getInstance().requestFeed(TAG, deviceId,
                response -> queryFeed(response));
    }

    private void queryFeed(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onFeedResult(response, status));
    }

    /**
     * Fills the feed panel from the "data" map: "all" as the plan total and progress maximum,
     * "now" as today's count and progress, and "snack", "last" and "next". For example, all "3"
     * and now "1" show a ring at 1 of 3; empty last or next values show the no-record text.
     */
    private void onFeedResult(ApiResponse response, ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> feedDataMap = MapUtils.getMap(response.getResultMap(), "data");
            activity.viewFinder.setText(R.id.tv_plan_total, activity.getString(R.string.plan_pet_eat, feedDataMap.get("all")));
            activity.viewFinder.setText(R.id.tv_today_feed, String.valueOf(feedDataMap.get("now")) + activity.getString(R.string.num_unit));
            activity.viewFinder.setText(R.id.tv_last_feed, StringUtils.isEmpty((String) feedDataMap.get("last")) ?
                    activity.getString(R.string.no_data_record) : activity.getString(R.string.last_pet_eat, feedDataMap.get("last")));
            activity.viewFinder.setText(R.id.tv_already_peed, activity.getString(R.string.already_pet_eat, feedDataMap.get("snack")) + activity.getString(R.string.num_unit));
            activity.viewFinder.setText(R.id.tv_next_feed, StringUtils.isEmpty((String) feedDataMap.get("next")) ?
                    activity.getString(R.string.no_data_record) : activity.getString(R.string.next_pet_eat, feedDataMap.get("next")));
            ((CircleProgressBar) activity.viewFinder.getView(R.id.c_progress_bar)).setMaxProgress(Integer.valueOf((String) feedDataMap.get("all")));
            ((CircleProgressBar) activity.viewFinder.getView(R.id.c_progress_bar)).setProgress(Integer.valueOf((String) feedDataMap.get("now")));
        }
    }

    /**
     * Sends light_switch as 1 or 0 from the boolean; on success onTalkCheckResult sets slot 2 to
     * match.
     */
    public void setLightSwitch(String deviceId, final Boolean light_switch) {
        activity.showLoading();
        String stringParam = CommandBuilder.buildSetting("light_switch", light_switch ? 1 : 0);
        ApiClient2.getInstance().sendCommand(TAG, deviceId, stringParam,
                response -> setTalkCheck(light_switch, response));
    }

    private void setTalkCheck(Boolean light_switch, ApiResponse response) {
        activity.dismissLoading();
        ApiClient2.getInstance().dispatch(response,
                status -> onTalkCheckResult(light_switch, status));
    }

    /**
     * Only FAIL shows a toast; any other non-success status is silent and leaves the switch as it
     * is.
     */
    private void onTalkCheckResult(Boolean light_switch, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            activity.bottomNavView.setCheck(2, light_switch);
        } else if (status == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Lock battery on ctrlNavView slot 1, in quarters: 0 gives powerb0, 1–25 powerb25, 26–50
     * powerb5, 51–75 powerb75, 76–100 powerb10. For example, 40 gives powerb5. A negative value
     * falls into the first quarter, a value above 100 leaves the image unchanged, and a
     * non-numeric string throws.
     */
    public void setBatteryLevel(String electricity) {
        if (!StringUtils.isEmpty(electricity)) {
            int electricityValue = Integer.valueOf(electricity);
            activity.ctrlNavView.setText(1, activity.getString(R.string.door_lock_power, String.valueOf(electricityValue)));
            if (electricityValue == 0) {
                activity.ctrlNavView.setImage(1, R.drawable.lock_icon_powerb0);
            } else if (electricityValue <= 25) {
                activity.ctrlNavView.setImage(1, R.drawable.lock_icon_powerb25);
            } else if (electricityValue <= 50) {
                activity.ctrlNavView.setImage(1, R.drawable.lock_icon_powerb5);
            } else if (electricityValue <= 75) {
                activity.ctrlNavView.setImage(1, R.drawable.lock_icon_powerb75);
            } else if (electricityValue <= 100) {
                activity.ctrlNavView.setImage(1, R.drawable.lock_icon_powerb10);
            }
        }
    }

    /**
     * Camera battery on slot 2, in tenths: 0 gives powerb0, 1–10 powerb1, and so on up to 91–100
     * powerb10. For example, 55 gives powerb6. The percent text is shown except for I9MAXH and
     * I10M-series models, which get a fixed label.
     */
    public void showBatteryLevel(String electricity) {
        if (!StringUtils.isEmpty(electricity)) {
            int electricityValue = Integer.valueOf(electricity);
            if (!DeviceModel.isI9MAXH(activity.cameraBean.getDeviceType())
                    && !DeviceModel.isI10MSeries(activity.cameraBean.getDeviceType())) {
                activity.ctrlNavView.setText(2, activity.getString(R.string.car_eye_power, String.valueOf(electricityValue)));
            } else {
                activity.ctrlNavView.setText(2, activity.getString(R.string.electric));
            }
            if (electricityValue == 0) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb0);
            } else if (electricityValue <= 10) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb1);
            } else if (electricityValue <= 20) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb2);
            } else if (electricityValue <= 30) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb3);
            } else if (electricityValue <= 40) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb4);
            } else if (electricityValue <= 50) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb5);
            } else if (electricityValue <= 60) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb6);
            } else if (electricityValue <= 70) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb7);
            } else if (electricityValue <= 80) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb8);
            } else if (electricityValue <= 90) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb9);
            } else if (electricityValue <= 100) {
                activity.ctrlNavView.setImage(2, R.drawable.lock_icon_powerb10);
            }
        }
    }

    /**
     * "0" shows the door-open icon with the not-closed text, "1" the open icon, "2" the anti-lock
     * icon with the closed text, and any other non-empty value the closed icon with the locked-in
     * text.
     */
    public void setLockState(String lock_status) {
        if (!StringUtils.isEmpty(lock_status)) {
            activity.ctrlNavView.setImage(1, "0".equals(lock_status) ? R.drawable.lock_icon_dooropen :
                    ("1".equals(lock_status) ? R.drawable.lock_icon_open : ("2".equals(lock_status) ?
                            R.drawable.lock_icon_antilock : R.drawable.lock_icon_close)));

            activity.ctrlNavView.setText(1, activity.getString("0".equals(lock_status) ? R.string.door_not_close :
                    ("1".equals(lock_status) ? R.string.open_lock : ("2".equals(lock_status) ?
                            R.string.close_lock : R.string.lock_in))));
        }
    }

    /**
     * Wi-Fi on ctrlNavView slot 3: up to 15 shows low, 16–30 level 1, 31–45 level 2, 46–100 full.
     * For example, 40 gives level 2. Above 100 the icon is left unchanged.
     */
    public void setWifiLevel(String wifi_strength) {
        if (!StringUtils.isEmpty(wifi_strength)) {
            int wifiValue = Integer.valueOf(wifi_strength);
            if (wifiValue <= 15) {
                activity.ctrlNavView.setImage(3, R.drawable.cam_icon_wifi_low);
            } else if (wifiValue <= 30) {
                activity.ctrlNavView.setImage(3, R.drawable.cam_icon_wifi_1);
            } else if (wifiValue <= 45) {
                activity.ctrlNavView.setImage(3, R.drawable.cam_icon_wifi_2);
            } else if (wifiValue <= 100) {
                activity.ctrlNavView.setImage(3, R.drawable.cam_icon_wifi_full);
            }
        }
    }

    /**
     * One query for every lock, battery, Wi-Fi, LED, quality and inside-lock field; queryLockInfo
     * and queryPower both use it.
     */
    public void queryDeviceFields(String deviceId) {

        String param = CommandBuilder.buildQuery("lock_elec_value,electricity_value,wifi_strength,lock_led_switch,video_quality,lock_status,c_inside_locked_switch");
        ApiClient2.getInstance().sendQuery(TAG, deviceId, param,
                response -> queryLockStatus(response));
    }

    /**
     * Loads the music catalogue into musicList through queryMusicList; unlike fetchMusic it does
     * not poll.
     */
    public void loadMusicList() {
        ApiClient2.getInstance().getMusicList("getMusic", response -> queryMusicList(response));
    }

    private void queryCloudExpire(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onCloudExpireResult(response, status));

    }

    /**
     * The same tip and expiry handling as the online poll, but the tip dialog opens each time tip
     * is "1", because tipShown is not checked here.
     */
    private void onCloudExpireResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {

            String isTip = MapUtils.getString(response.getResultMap(), "tip");

            String isTipMsg = MapUtils.getString(response.getResultMap(), "msg");

            String alarm_expire = MapUtils.getString(response.getResultMap(), "alarm_expire");
            String video_expire = MapUtils.getString(response.getResultMap(), "video_expire");

            if ("1".equals(isTip)) {
                showTipDialog(isTipMsg);
            }

            if ("1".equals(alarm_expire) || "1".equals(video_expire)) {
                ProjectContext.preferences.putBoolean("IS_EXPIRE", false);
            } else if ("2".equals(alarm_expire) || "2".equals(video_expire)) {
                if (StringUtils.isEmpty(alarm_expire)) {
                    showOverdueDialog(activity.getString(R.string.cloud_server_overdue_video),
                            activity.getString(R.string.cloud_server_overdue_tips_video));
                } else {
                    showOverdueDialog(activity.getString(R.string.cloud_server_overdue),
                            activity.getString(R.string.cloud_server_overdue_tips));
                }
            }
        }
    }

    public void queryCloudExpire(DeviceBean deviceBean) {
        ApiClient2.getInstance().getStatus(TAG, deviceBean.getCameraId(),
                response -> queryCloudExpire(response));
    }

    /**
     * Builds player parameters for channel 0 from the link result and the device. The share flag
     * is true only when getShare returns "1".
     */
    public PlayParams buildPlayParams(DeviceBean deviceBean, LinkResult linkResult, String devicePwd) {
        PlayParams playParams = new PlayParams();
        playParams.setChanel(0);
        playParams.setLinkHandler(linkResult.getLinkHandler());
        playParams.setDirect(linkResult.getDirect());
        playParams.setDeviceUUID(deviceBean.getCameraId());
        playParams.setDeviceType(deviceBean.getDeviceType());
        playParams.setShare("1".equals(deviceBean.getShare()));
        playParams.setDevicePwd(devicePwd);
        return playParams;
    }

    /**
     * Asks the cloud to wake the device; the reply goes through queryPlayUrl, which on success
     * starts the online-status poll.
     */
    public void sendLockAwake(String deviceId) {
        Logger.logInfo(TAG, "loading lockAwake。。。");
        ApiClient2.getInstance().requestAwake(TAG, deviceId,
                response -> queryPlayUrl(deviceId, response));
    }

    private void queryVersion(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onVersionResult(response, status));
    }

    /**
     * Passes the four version fields to showCloudAlert, which decides whether an update starts.
     */
    private void onVersionResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String current_version = MapUtils.getString(response.getResultMap(), "current_version");
            String latest_version = MapUtils.getString(response.getResultMap(), "latest_version");
            String update_description = MapUtils.getString(response.getResultMap(), "update_description");
            String update_status = MapUtils.getString(response.getResultMap(), "update_status");
            showCloudAlert(latest_version, current_version, update_description, update_status);
        }
    }

    public void queryUpdateInfo() {
        ApiClient2.getInstance().getDeviceInfo(TAG, activity.cameraBean.getCameraId(),
                response -> queryVersion(response));
    }

    /**
     * Only logs the station id and the camera id; retryAwake calls it on each retry tick.
     */
    public void logStationId(int count) {
        Logger.logInfo(TAG, "RA2设备基站ID" + activity.getCameraBean().getStationId()
                + ";设备ID" + activity.getCameraId());
    }

    /**
     * Sends one pan/tilt step. Fast repeated calls are dropped by ClickGuard, and a toast shows
     * when video is not playing. A code of 0 or less sends nothing, which covers the steering tag
     * values other than 0 to 3.
     */
    public void sendControl(int code, int ctrlStep) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (!activity.videoPlayer.getIsPlaying()) {
            ToastUtils.show(activity.getString(R.string.no_play));
            return;
        }
        if (code > 0) {
            ApiClient2.getInstance().sendPtzCommand("CPCtrl", activity.getCameraId(), code, ctrlStep,
                    response -> ApiClient2.getInstance().dispatch(response, status -> {
                        if (ResultCodes.ResultStatus.FAIL == status) {
                            ToastUtils.show(status.getMessage());
                        }
                    }));
        }
    }

    /**
     * Ends continuous movement; onTouch calls it when a press lasted at least 1000 ms.
     */
    public void stopControl() {
        ApiClient2.getInstance().sendStop("CtrlStop", activity.getCameraId());
    }

    /**
     * Maps the touched arrow to a direction code: left 3, up 1, right 4, down 2. Any other view
     * must carry an Integer tag, where 0 to 3 follow the same left, up, right, down order and any
     * other tag gives 0. A null tag would throw on unboxing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.videoPlayer.showCtrl(true);
        int viewId = view.getId();
        int action = event.getAction();
        int resultCode = 4;
        if (viewId == R.id.iv_ctrl_left || viewId == R.id.iv_cloud_left) {
            resultCode = 3;
        } else if (viewId == R.id.iv_ctrl_top || viewId == R.id.iv_cloud_up) {
            resultCode = 1;
        } else if (viewId == R.id.iv_ctrl_right || viewId == R.id.iv_cloud_right) {
            resultCode = 4;
        } else if (viewId == R.id.iv_ctrl_bottom || viewId == R.id.iv_cloud_down) {
            resultCode = 2;
        } else {
            int index = (int) view.getTag();
            if (index == 0) {
                resultCode = 3;
            } else if (1 == index) {
                resultCode = 1;
            } else if (2 == index) {
                resultCode = 4;
            } else if (3 == index) {
                resultCode = 2;
            } else {
                resultCode = 0;
            }
        }
        long curTime = System.currentTimeMillis();
        // Press: arms a ControlRepeatTask to fire after 1000 ms, which switches to continuous step
        // 1 if the finger is still down.
        if (action == MotionEvent.ACTION_DOWN) {
            if (viewId == R.id.iv_ctrl_left || viewId == R.id.iv_ctrl_top || viewId == R.id.iv_ctrl_right
                    || viewId == R.id.iv_ctrl_bottom || viewId == R.id.iv_cloud_left || viewId == R.id.iv_cloud_up
                    || viewId == R.id.iv_cloud_right || viewId == R.id.iv_cloud_down) {
                view.setPressed(true);
            }
            touchTime = curTime;
            Logger.logDuration(touchTime);
            pendingControl = new ControlRepeatTask(resultCode);
            handler.postDelayed(pendingControl, 1000);
        } else if (action == MotionEvent.ACTION_UP) {
            if (viewId == R.id.iv_ctrl_left || viewId == R.id.iv_ctrl_top || viewId == R.id.iv_ctrl_right
                    || viewId == R.id.iv_ctrl_bottom || viewId == R.id.iv_cloud_left || viewId == R.id.iv_cloud_up
                    || viewId == R.id.iv_cloud_right || viewId == R.id.iv_cloud_down) {
                view.setPressed(false);
            }
            long interval = curTime - touchTime;
            Logger.logDuration(interval);
            if (interval < 1000) {
                if (pendingControl != null) {
                    handler.removeCallbacks(pendingControl);
                }
                ctrlStep = 0;
                sendControl(resultCode, ctrlStep);
            } else {
                stopControl();
            }
        }
        // Always consumes the event so ACTION_UP reaches this listener after ACTION_DOWN.
        return true;
    }

    /**
     * Handles pushed notices: only DEVICECHANGE on S50/F5 models is used, and only its lock_status
     * updates the UI. Bad JSON is printed and ignored; the casts assume string values.
     */
    @Override
    public void onDeviceNotify(String json) {
        try {
            Map<String, Object> notify = JsonUtils.parseMap(json);
            String type = (String) notify.get("type");
            if ("DEVICECHANGE".equals(type)) {
                if (DeviceModel.isS50OrF5(activity.cameraBean.getDeviceType())) {
                    Map<String, Object> data = (Map<String, Object>) notify.get("data");
                    if (null != data) {
                        String lock_status = (String) data.get("lock_status");
                        if (!StringUtils.isEmpty(lock_status)) {
                            setLockState(lock_status);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs once, 1000 ms after a press, and sends the held direction with ctrlStep 1. It is stored
     * in pendingControl so a short release can remove it.
     */
    public class ControlRepeatTask implements Runnable {
        public int code;

        public ControlRepeatTask(int code) {
            this.code = code;
        }

        @Override
        public void run() {
            setCtrlStep(1);
            DeviceInfoPresenter.this.sendControl(this.code, DeviceInfoPresenter.this.getCtrlStep());
        }
    }

    /**
     * Step mode shared by onTouch and ControlRepeatTask: 1 for a held press, 0 for a single tap.
     */
    public int ctrlStep;

    /**
     * The last armed repeat task; onTouch removes it from handler when the release is short.
     */
    public ControlRepeatTask pendingControl;

    /**
     * Queries what the device is playing; the reply reschedules musicPoll, so the first call here
     * starts a poll that repeats every second.
     */
    public void fetchMusic() {
        String json = CommandBuilder.buildMusicListQuery();
        ApiClient2.getInstance().sendQuery("getMusic",
                activity.getCameraId(), json, response -> queryMusicPoll(response));
    }

    /**
     * isScream chooses full-screen icons over normal ones when the reply arrives;
     * applyVideoQuality fills it from the player.
     */
    public void sendVideoQuality(int videoQuality, boolean isScream) {
        String param = CommandBuilder.buildSetting("video_quality", videoQuality);
        ApiClient2.getInstance().sendCommand("video_quality", activity.getCameraId(), param,
                response -> queryClarity(videoQuality, isScream, response));
    }

    private void queryClarity(int videoQuality, boolean isScream, ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onClarityChanged(videoQuality, isScream, status));
    }

    /**
     * Setting 0 shows SD and code rate "320", 1 HD and "640", 2 the fluent icon and "1024". Any
     * other value changes nothing. On FAIL a toast shows.
     */
    private void onClarityChanged(int videoQuality, boolean isScream, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            switch (videoQuality) {
                case 0:
                    activity.viewFinder.setImageResource(R.id.VideoPlayer_Clarity,
                            isScream ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                    activity.cameraBean.setCodeRate("320");
                    break;
                case 1:
                    activity.viewFinder.setImageResource(R.id.VideoPlayer_Clarity,
                            isScream ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                    activity.cameraBean.setCodeRate("640");
                    break;
                case 2:
                    activity.viewFinder.setImageResource(R.id.VideoPlayer_Clarity,
                            isScream ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                    activity.cameraBean.setCodeRate("1024");
                    break;
            }
        } else if (status == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * This wraps to the start; with 3 songs index 2 becomes 0. On an empty list the index becomes
     * 0 and playMusic returns without sending.
     */
    public void nextMusic() {
        musicIndex++;
        if (musicIndex >= musicList.size()) {
            musicIndex = 0;
        }
        playMusic();
    }

    /**
     * Wraps to the end: with 3 songs, index 0 becomes 2. On an empty list the index becomes -1 and
     * playMusic returns without sending.
     */
    public void prevMusic() {
        musicIndex--;
        if (musicIndex < 0) {
            musicIndex = musicList.size() - 1;
        }
        playMusic();
    }

    /**
     * Picks the popup button for the stored code rate, and HD for any unlisted rate. A null code
     * rate would throw from the string switch.
     */
    public int getQualityViewId(DeviceBean deviceBean) {
        String code_rete = deviceBean.getCodeRate();
        switch (code_rete) {
            case "320":
                return R.id.RB_VideoPlayer_SD;
            case "640":
                return R.id.RB_VideoPlayer_HD;
            case "1024":
                return R.id.RB_VideoPlayer_SHD;
        }
        return R.id.RB_VideoPlayer_HD;
    }

    /**
     * Each quality button reports clicks to the activity, which must therefore be a click
     * listener; createClarityPopup builds the same popup as a QualityPopup.
     */
    public PopupWindowHelper createQualityPopup() {
        final PopupWindowHelper popupWindowHelper = new PopupWindowHelper(activity,
                R.layout.layout_video_player_quality, Gravity.NO_GRAVITY,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        popupWindowHelper.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_SD, activity);
        popupWindowHelper.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_HD, activity);
        popupWindowHelper.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_SHD, activity);
        return popupWindowHelper;
    }

    public void showQualityPopup(View view, PopupHelper popupWindowHelper,
                                 DeviceBean deviceBean) {
        final int[] xyLocation = new int[2];
        view.getLocationOnScreen(xyLocation);
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
        // it is ever shown.
        popupWindowHelper.getContentView().measure(0, 0);

        int measuredHeight = popupWindowHelper.getContentView().getMeasuredHeight();
        int measuredWidth = popupWindowHelper.getContentView().getMeasuredWidth();
        // Centres the popup above the anchor: with the anchor at x 100 and width 60 and a popup
        // width of 200, x is 100 + 30 − 100 = 30, and y is the anchor's top minus the popup
        // height.
        popupWindowHelper.showAtLocation(view, Gravity.NO_GRAVITY, xyLocation[0] + view.getWidth() / 2 - (measuredWidth / 2),
                xyLocation[1] - measuredHeight);

        popupWindowHelper.getViewHelper().setChecked(getQualityViewId(deviceBean), true);
    }

    /**
     * Sends a play command for the song at musicIndex. An empty list or an index past the end
     * sends nothing; a negative index on a non-empty list is not caught here.
     */
    public void playMusic() {
        if (musicList.size() == 0 || musicList.size() <= musicIndex) {
            return;
        }
        StreamBean musicBean = musicList.get(musicIndex);

        String currentMusic = CommandBuilder.buildPlayUrl(musicBean.getPlay_url(), "5", musicBean.getId());

        ApiClient2.getInstance().sendCommand("playMusic", activity.getCameraId(), currentMusic,
                response -> queryMusicPlay(response));
    }

    /**
     * Sends the stop command for the music; toggleTalk calls it right after a talk starts.
     */
    public void stopMusic() {
        String json = CommandBuilder.buildMusicControl("0");
        ApiClient2.getInstance().sendCommand("stopMusic", activity.getCameraId(), json,
                response -> stopMusicQuery(response));
    }

    private void stopMusicQuery(ApiResponse response) {
        ApiClient2.getInstance().dispatch(response,
                status -> onMusicStoppedResult(status));
    }

    private void onMusicStoppedResult(ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // During a talk the play icon is left alone; the null checks let the reply arrive
            // after the screen's views are gone.
            if (!talkState && null != activity && null != activity.viewFinder) {
                activity.viewFinder.setImageResource(R.id.iv_play_music_status,
                        1 == skinIndex ? R.drawable.select_cam_music_play_1 :
                                (2 == skinIndex ? R.drawable.select_cam_music_play_2
                                        : (3 == skinIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play)));
            }
        } else {
            Logger.logError(status.getMessage());
        }
    }

    /**
     * Layout for a device shared for viewing only: I9MAX and I10M hide bottom slots 2 and 3; OD
     * and CH2M series open the talk panel, hide ctrl slots and the bottom bar; all others close
     * the cloud panel and keep only bottom slot 2, plus slot 1 on A5.
     */
    public void showSideControls(DeviceModel deviceModel) {
        if (DeviceModel.isI9MAX(deviceModel) || DeviceModel.isI10MSeries(deviceModel)) {
            activity.bottomNavView.setVisib(2, false);
            activity.bottomNavView.setVisib(3, false);
        } else if (DeviceModel.OD == deviceModel) {
            showTalkControls(true, false);
            activity.ctrlNavView.setVisib(2, false);
            activity.ctrlNavView.setVisib(3, false);
            activity.ctrlNavView.setVisib(4, false);
            activity.bottomNavView.setVisibility(View.GONE);
        } else if (DeviceModel.isCH2MSeries(deviceModel)) {
            showTalkControls(true, false);
            activity.bottomNavView.setVisibility(View.GONE);
            activity.ctrlNavView.setVisib(2, false);
            activity.ctrlNavView.setVisib(3, false);

        } else {
            showDefaultControls(false, deviceModel);
            activity.ctrlNavView.setVisib(2, false);
            activity.ctrlNavView.setVisib(3, false);
            activity.ctrlNavView.setVisib(4, false);
            activity.bottomNavView.setVisib(0, false);
            activity.bottomNavView.setVisib(1, false);
            activity.bottomNavView.setVisib(3, false);
            activity.bottomNavView.setVisib(4, false);
            if (DeviceModel.isA5(deviceModel)) {
                activity.bottomNavView.setVisib(1, true);
            }
        }
    }

    /**
     * The button id maps inversely to the setting sent: id 0 sends 2, id 1 sends 1, id 2 sends 0.
     * Nothing is sent unless scream is true, and any other id is ignored.
     */
    public void applyVideoQuality(DeviceBean deviceBean, int id, boolean scream) {
        boolean fulled = activity.videoPlayer.isScream();
        switch (id) {
            case 0:
                if (scream) {
                    sendVideoQuality(2, fulled);
                }
                break;
            case 1:
                if (scream) {
                    sendVideoQuality(1, fulled);
                }
                break;
            case 2:
                if (scream) {
                    sendVideoQuality(0, fulled);
                }
                break;
        }
    }

    /**
     * Layout for full permission; it hides fewer slots than showSideControls, keeping ctrl slot 2
     * for every model and the bottom bar's first four slots for the default models.
     */
    public void applyDeviceLayout(DeviceModel deviceModel) {
        if (DeviceModel.OD == deviceModel) {
            showTalkControls(true, false);
            activity.ctrlNavView.setVisib(3, false);
            activity.ctrlNavView.setVisib(4, false);
            activity.bottomNavView.setVisibility(View.GONE);
        } else if (DeviceModel.isCH2MSeries(deviceModel)) {
            showTalkControls(true, false);
            activity.bottomNavView.setVisibility(View.GONE);
            activity.ctrlNavView.setVisib(3, false);
        } else {
            activity.ctrlNavView.setVisib(3, false);
            activity.ctrlNavView.setVisib(4, false);
            activity.bottomNavView.setVisib(4, false);
        }
    }

    /**
     * Opens or closes the pan/tilt panel. Like the other show methods, it unchecks the tabs of the
     * other panels and hides those panels, leaving only one open; slot 2 is never touched by these
     * methods.
     */
    public void showDefaultControls(boolean mirror, DeviceModel model) {
        activity.bottomNavView.setCheck(0, mirror);
        activity.bottomNavView.setCheck(1, false);
        activity.bottomNavView.setCheck(3, false);
        activity.bottomNavView.setCheck(4, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);

        activity.viewFinder.setVisible(R.id.device_opera_Bottom, mirror);

        // Skin 0 uses the steering view, which reports through onTouch with tagged views; other
        // skins wire the four arrows to onTouch. Skins outside 1 to 3 fall back to the _1 images.
        if (mirror) {
            if (0 == skinIndex) {
                activity.viewFinder.setVisible(R.id.sv_device_cloud_ctrl_custom, true);
                SteeringlView steeringlView = activity.viewFinder.getView(R.id.steering_view);
                steeringlView.setListener(this);
            } else {
                activity.viewFinder.setVisible(R.id.device_cloud_ctrl, true);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_left, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_up, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_right, this);
                activity.viewFinder.setOnTouchListener(R.id.iv_cloud_down, this);

                activity.viewFinder.setImageResource(R.id.iv_cloud_left, 1 == skinIndex ? R.drawable.selector_cloud_ctrl_left_1 :
                        (2 == skinIndex ? R.drawable.selector_cloud_ctrl_left_2 :
                                (3 == skinIndex ? R.drawable.selector_cloud_ctrl_left_3 : R.drawable.selector_cloud_ctrl_left_1)));
                activity.viewFinder.setImageResource(R.id.iv_cloud_up, 1 == skinIndex ? R.drawable.selector_cloud_ctrl_up_1 :
                        (2 == skinIndex ? R.drawable.selector_cloud_ctrl_up_2 :
                                (3 == skinIndex ? R.drawable.selector_cloud_ctrl_up_3 : R.drawable.selector_cloud_ctrl_up_1)));
                activity.viewFinder.setImageResource(R.id.iv_cloud_right, 1 == skinIndex ? R.drawable.selector_cloud_ctrl_right_1 :
                        (2 == skinIndex ? R.drawable.selector_cloud_ctrl_right_2 :
                                (3 == skinIndex ? R.drawable.selector_cloud_ctrl_right_3 : R.drawable.selector_cloud_ctrl_right_1)));
                activity.viewFinder.setImageResource(R.id.iv_cloud_down, 1 == skinIndex ? R.drawable.selector_cloud_ctrl_down_1 :
                        (2 == skinIndex ? R.drawable.selector_cloud_ctrl_down_2 :
                                (3 == skinIndex ? R.drawable.selector_cloud_ctrl_down_3 : R.drawable.selector_cloud_ctrl_down_1)));
            }
        }
    }

    /**
     * Opens or closes the talk panel on tab 1; the call button shows hang-up while talkState is
     * true. is_cloud_live is not read.
     */
    public void showTalkControls(boolean talk, boolean is_cloud_live) {
        activity.bottomNavView.setCheck(0, false);
        activity.bottomNavView.setCheck(1, talk);
        activity.bottomNavView.setCheck(3, false);
        activity.bottomNavView.setCheck(4, false);

        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.ch_status_ctrl_lay, false);


        activity.viewFinder.setVisible(R.id.device_opera_talk, talk);

        if (talkState) {
            activity.viewFinder.setImageResource(R.id.iv_talk, 1 == skinIndex ? R.drawable.cam_btn_hangup1 :
                    (2 == skinIndex ? R.drawable.cam_btn_hangup2 :
                            (3 == skinIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n)));
        } else {
            activity.viewFinder.setImageResource(R.id.iv_talk, 1 == skinIndex ? R.drawable.cam_btn_call1 :
                    (2 == skinIndex ? R.drawable.cam_btn_call2 :
                            (3 == skinIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n)));
        }
    }


    /**
     * Opens or closes the preset location panel on tab 4; the pet feed panel is left as it is.
     */
    public void showLocationControls(boolean location) {
        activity.bottomNavView.setCheck(0, false);
        activity.bottomNavView.setCheck(1, false);
        activity.bottomNavView.setCheck(3, false);
        activity.bottomNavView.setCheck(4, location);

        activity.viewFinder.setVisible(R.id.device_opera_music, false);
        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);


        activity.viewFinder.setVisible(R.id.device_opera_location, location);
    }

    /**
     * Opens or closes the music panel on tab 3 and sets its skin icons. The play icon always
     * starts as play, and onMusicStatusResult corrects it on the next poll.
     */
    public void showMusicControls(boolean music) {
        activity.bottomNavView.setCheck(0, false);
        activity.bottomNavView.setCheck(1, false);
        activity.bottomNavView.setCheck(3, music);
        activity.bottomNavView.setCheck(4, false);

        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_pet_eat, false);

        activity.viewFinder.setVisible(R.id.device_opera_music, music);

        // Themed skins move the list icon 20 dp from the right edge and centre it vertically.
        if (0 != skinIndex) {
            ImageView imageView = activity.viewFinder.getView(R.id.iv_music_list);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dp2px(activity, 20.0F);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(layoutParams);
        }
        activity.viewFinder.setImageResource(R.id.iv_music_list, 1 == skinIndex ? R.drawable.select_cam_music_list_1 :
                (2 == skinIndex ? R.drawable.select_cam_music_list_2 : (3 == skinIndex ? R.drawable.select_cam_music_list_3 : R.drawable.select_cam_music_list)));
        activity.viewFinder.setImageResource(R.id.iv_play_music_last_one, 1 == skinIndex ? R.drawable.select_cam_music_last_1 :
                (2 == skinIndex ? R.drawable.select_cam_music_last_2 : (3 == skinIndex ? R.drawable.select_cam_music_last_3 : R.drawable.select_cam_music_last)));
        activity.viewFinder.setImageResource(R.id.iv_play_music_status, 1 == skinIndex ? R.drawable.select_cam_music_play_1 :
                (2 == skinIndex ? R.drawable.select_cam_music_play_2 : (3 == skinIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play)));
        activity.viewFinder.setImageResource(R.id.iv_play_music_next_one, 1 == skinIndex ? R.drawable.select_cam_music_next_1 :
                (2 == skinIndex ? R.drawable.select_cam_music_next_2 : (3 == skinIndex ? R.drawable.select_cam_music_next_3 : R.drawable.select_cam_music_next)));

        activity.viewFinder.setTextColor(R.id.tv_music_name,
                activity.getResources().getColor(1 == skinIndex ? R.color.scene_1 : R.color.default_main_text));

        // The toast shows even when music is false, because the check runs after the panel
        // changes.
        if (musicList.size() == 0 || musicList.size() <= musicIndex) {
            activity.showToast(activity.getString(R.string.no_music));
            return;
        }

        activity.viewFinder.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());
    }

    /**
     * Opens or closes the pet feed panel on tab 0, the same tab the pan/tilt panel uses.
     */
    public void showPetFeedControls(boolean pet_eat) {
        activity.bottomNavView.setCheck(0, pet_eat);
        activity.bottomNavView.setCheck(1, false);
        activity.bottomNavView.setCheck(3, false);
        activity.bottomNavView.setCheck(4, false);

        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);

        activity.viewFinder.setVisible(R.id.device_pet_eat, pet_eat);
    }

    /**
     * Opens or closes the CH status panel on tab 0; only the CH2M model also shows the countdown
     * view.
     */
    public void showChControls(boolean mirror, DeviceModel deviceModel) {
        activity.bottomNavView.setCheck(0, mirror);
        activity.bottomNavView.setCheck(1, false);
        activity.bottomNavView.setCheck(3, false);
        activity.bottomNavView.setCheck(4, false);


        activity.viewFinder.setVisible(R.id.device_opera_Bottom, false);
        activity.viewFinder.setVisible(R.id.device_opera_location, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.device_opera_music, false);

        activity.viewFinder.setVisible(R.id.device_pet_eat, false);
        activity.viewFinder.setVisible(R.id.device_opera_talk, false);
        activity.viewFinder.setVisible(R.id.ch_status_ctrl_lay, mirror);
        if (DeviceModel.CH2M == deviceModel) {
            activity.viewFinder.setVisible(R.id.count_down_view, true);
        }
    }

    /**
     * Starts the wake retry: handle is cleared and the first retryAwake runs after 1000 ms.
     */
    public void startTimer() {
        Logger.logInfo("Joint debugging", "start timer");
        handle = false;
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Stops the retry: handle makes a queued run end without reposting, and the counter goes back
     * to 1 for the next start.
     */
    public void stopTimer() {
        handle = true;
        retryCount = 1;
        Logger.logInfo("Joint debugging", "stop timer");
        handler.removeCallbacks(timerTask);
    }

    /**
     * Kept in a field so stopTimer can remove exactly the Runnable that was posted.
     */
    public Runnable timerTask = () -> retryAwake();

    /**
     * Only RA2 and BS type ids retry; any other type runs once and stops. Counts 1 to 19 each
     * repost for 1000 ms later, so the twentieth run, at about 20 s, stops the timer and reports
     * state -1 to the activity.
     */
    public final void retryAwake() {
        if ("RA2".equals(activity.getCameraBean().getTypeId())
                || "BS".equals(activity.getCameraBean().getTypeId())) {
            if (retryCount < 20) {
                if (!handle) {
                    logStationId(retryCount);
                    handler.postDelayed(timerTask, 1000);
                }
                retryCount++;
            } else {
                stopTimer();
                activity.onPlayerStateChanged(-1);
            }
        }
    }

    /**
     * Marks the talk on, shows the time label and hang-up icons, then starts streaming audio.
     */
    public void startTalk() {
        talkState = true;
        activity.videoPlayer.setTalk(talkState);
        activity.viewFinder.setInvisible(R.id.tv_talk_time, false);
        activity.viewFinder.setImageResource(R.id.iv_talk, 1 == skinIndex ? R.drawable.cam_btn_hangup1 :
                (2 == skinIndex ? R.drawable.cam_btn_hangup2
                        : (3 == skinIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n)));
        activity.videoPlayer.getViewHolder().setImageResource(R.id.iv_full_talk, R.drawable.fullscreen_icon_hangup);

        // The assignment keeps the activity's mute state; only a muted player is unmuted here, so
        // endTalk restores the mute only in that case.
        if (this.speakerOn = activity.isMute2()) {
            activity.videoPlayer.setMute(false, activity.getDevicePasswordValue());
        }
        startTalkStream();
    }

    /**
     * Turns on intercom for the camera, interrupts any earlier talk thread, then runs player on a
     * new thread. player must already exist.
     */
    public final void startTalkStream() {
        activity.getCameraId();
        MediaControl.getInstance().p2pSetIntercom(activity.getCameraId(), true);
        if (null != talkThread) {
            talkThread.interrupt();
        }
        talkThread = new Thread(player);
        talkThread.start();
    }

    /**
     * Turns off intercom, closes the voice channel and player, then drops the thread so the next
     * talk starts a new one.
     */
    public final void stopTalkStream() {
        MediaControl.getInstance().p2pSetIntercom(activity.getCameraId(), false);

        MediaControl.getInstance().p2pToDevieCloseVoice(activity.getCameraId(), 0);

        player.close();
        if (null != talkThread) {
            talkThread.interrupt();
            talkThread = null;
        }
    }

    /**
     * The talk panel's icons and labels reset only while that panel is visible; talk state, mute
     * and stream are reset either way. talkTimer is not touched here; toggleTalk cancels it.
     */
    public void endTalk() {
        talkState = false;
        activity.videoPlayer.setTalk(talkState);

        if (activity.viewFinder.getView(R.id.device_opera_talk).getVisibility() == View.VISIBLE) {
            activity.viewFinder.setImageResource(R.id.iv_talk, 1 == skinIndex ? R.drawable.cam_btn_call1 :
                    (2 == skinIndex ? R.drawable.cam_btn_call2 :
                            (3 == skinIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n)));
            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));

            activity.viewFinder.setText(R.id.tv_talk_time, "00:00:00");
            activity.viewFinder.setInvisible(R.id.tv_talk_time, true);

            activity.videoPlayer.showCtrl(true);
            activity.videoPlayer.getViewHolder().setImageResource(R.id.iv_full_talk, R.drawable.fullscreen_icon_conversation);
        }

        if (this.speakerOn) {
            activity.videoPlayer.setMute(true, activity.getDevicePasswordValue());
        }
        stopTalkStream();
    }

    /**
     * The single talk toggle. It does nothing while video is not playing or within 500 ms of the
     * last accepted tap: taps at 0 and 300 ms toggle once, at 0 and 600 ms twice.
     */
    public void toggleTalk() {
        if (!activity.isVideoPlaying) { //禁止未播放时对讲
            return;
        }
        long curTime = System.currentTimeMillis();
        if (curTime - lastTalkClickTime < 500) {
            return;
        }

        lastTalkClickTime = curTime;
        if (talkState) {
            endTalk();
            talkTimer.cancel();
        } else {
            startTalk();
            talkTimer.start();
            // Starting a talk also sends stopMusic so music does not play during the talk.
            activity.viewFinder.setText(R.id.tv_start_talk, activity.getString(R.string.being_talk));
            //对讲前先关闭音乐
            stopMusic();
        }
    }

    /**
     * Starts the firmware updater only when a latest version exists and update_status is neither
     * "1" nor "2". I9MAX and I10M models skip it when the stored battery is 25 or less: "20"
     * skips, "80" or an empty value goes ahead.
     */
    public final void showCloudAlert(String latest_version, String current_version, String update_description, String update_status) {
        if (!TextUtils.isEmpty(latest_version) && !"1".equals(update_status)) {
            if (!"2".equals(update_status)) {
                if (DeviceModel.isI9MAX(activity.cameraBean.getDeviceType())
                        || DeviceModel.isI10MSeries(activity.cameraBean.getDeviceType())) {
                    String electricity = ProjectContext.preferences.getString("electricity_value");
                    if ((!StringUtils.isEmpty(electricity)
                            && 25 >= Integer.valueOf(electricity))) {
                        return;
                    }
                }
                FirmwareUpdater.getInstance().start(activity,
                        activity.cameraBean.getCameraId(),
                        activity.cameraBean.getDeviceType(),
                        current_version, latest_version, update_description, update_status, false,
                        new FirmwareUpdateListener());
            }
        }
    }

    /**
     * All callbacks are empty, so the updater's progress and cancel do not reach this presenter.
     */
    private class FirmwareUpdateListener implements FirmwareUpdater.UpdateListener {
        @Override
        public void onVersionFound(String version) {
        }

        @Override
        public void onUpdateStatus(boolean start) {
        }

        @Override
        public void onCancel() {
        }
    }

    public int getCtrlStep() {
        return this.ctrlStep;
    }

    /**
     * Returns the new value so a caller can set and read in one step; ControlRepeatTask sets 1 and
     * then reads it through getCtrlStep.
     */
    public int setCtrlStep(int ctrlStep) {
        this.ctrlStep = ctrlStep;
        return this.ctrlStep;
    }

    // The names DeviceInfoActivity calls these by.

    /** Set by the screen when its link drops. */
    public boolean isLinked;

    public void init(DeviceBean deviceBean, int skinIndex) { initPlayer(deviceBean, skinIndex); }

    public void showCloudCtrl(boolean mirror, DeviceModel model) { showDefaultControls(mirror, model); }

    public void showTalk(boolean talk, boolean isCloudLive) { showTalkControls(talk, isCloudLive); }

    public void showFeedCtrl(boolean petEat) { showPetFeedControls(petEat); }

    public void showChCtrl(boolean mirror, DeviceModel model) { showChControls(mirror, model); }

    public void showPresetCtrl(boolean location) { showLocationControls(location); }

    public void showMusicCtrl(boolean music) { showMusicControls(music); }

    public void hideMusicCtrl() { showMusicControls(false); }

    public void queryFeedPlan(String deviceId) { sendPlayCommand(deviceId); }

    /**
     * The count is parsed with Integer.valueOf, so a non-numeric count throws before anything is
     * sent; success reloads the feed plan.
     */
    public void feed(String deviceId, String count) { sendDeviceSetting(deviceId, CommandBuilder.buildSetting("feed", Integer.valueOf(count))); }

    public void queryWarmLight(String deviceId) { queryLightSwitch(deviceId); }

    public void switchWarmLight(String deviceId, boolean on) { setLightSwitch(deviceId, on); }

    public void querySleepState() { querySleepStatus(); }

    public void setLockPower(String electricity) { setBatteryLevel(electricity); }

    public void setElectricity(String electricity) { showBatteryLevel(electricity); }

    public void setWifiStrength(String wifiStrength) { setWifiLevel(wifiStrength); }

    /**
     * Same popup as createQualityPopup, built as a QualityPopup for callers that need that type.
     */
    public QualityPopup createClarityPopup() {
        QualityPopup popup = new QualityPopup(activity, R.layout.layout_video_player_quality, Gravity.NO_GRAVITY,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_SD, activity);
        popup.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_HD, activity);
        popup.getViewHelper().setOnClickListener(R.id.RB_VideoPlayer_SHD, activity);
        return popup;
    }

    public void showClarityPopup(View view, PopupHelper popup, DeviceBean deviceBean) { showQualityPopup(view, popup, deviceBean); }

    /**
     * Forwards the player's button id; as in applyVideoQuality, only a true scream sends a
     * setting.
     */
    public void switchClarity(DeviceBean deviceBean, int id, boolean scream) { applyVideoQuality(deviceBean, id, scream); }

    public void queryMusicList() { loadMusicList(); }

    public void queryCloudService(DeviceBean deviceBean) { queryCloudExpire(deviceBean); }

    public void setLockSwitch(int index, String deviceId, String key, String value) { setDeviceParam(index, deviceId, key, value); }

    public void setSwitch(String deviceId, String key, int value) { setSwitchValue(deviceId, key, value); }

    /**
     * queryLockInfo and queryPower send the same combined field query.
     */
    public void queryLockInfo(String deviceId) { queryDeviceFields(deviceId); }

    public void queryPower(String deviceId) { queryDeviceFields(deviceId); }

    /**
     * Despite the name, this starts the online-status query and poll rather than the lock field
     * query.
     */
    public void queryLockStatus(String deviceId) { queryDeviceStatus(deviceId); }

    public PlayParams buildP2PParams(DeviceBean deviceBean, LinkResult linkResult, String devicePwd) {
        return buildPlayParams(deviceBean, linkResult, devicePwd);
    }

    /** A station camera is woken through the cloud, and the retry timer gives it 20 s. */
    public void connectStation() {
        sendLockAwake(activity.getCameraId());
        startTimer();
    }

    public void startPtz(int code, int step) { sendControl(code, step); }

    public void stopPtz() { stopControl(); }

    public void pauseMusic() { stopMusic(); }

    public void previousMusic() { prevMusic(); }

    public void closeAudio() { endTalk(); }

    /**
     * Closes the audio stream and thread without resetting talkState or the talk panel, unlike
     * closeAudio.
     */
    public void releaseAudio() { stopTalkStream(); }

    /** Once the camera plays: its video quality and firmware version. */
    public void loadDeviceState() {
        queryVideoQuality();
        queryUpdateInfo();
    }

    /** A device shared for viewing only. */
    public void applyViewOnlyPermission(DeviceModel model) { showSideControls(model); }

    public void applyFullPermission(DeviceModel model) { applyDeviceLayout(model); }
}
