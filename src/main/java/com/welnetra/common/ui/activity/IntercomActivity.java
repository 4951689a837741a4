/*
 * Shows a device's live P2P video with two-way talk, screenshot, recording and stream-quality
 * controls. onPreInit reads the device bean and entry type from the launching intent. Each
 * onResume shows loading and, when the network receiver reports no pending or lost connection,
 * opens a link on a ThreadPool task. The outcome returns through success or fail and is posted to
 * the UI thread, where playback starts 200 ms later and a NetSpeedTimer sends speed text back
 * through speedHandler. Talk runs an IntercomSession on its own thread from the player's talk
 * button, and is stopped on hang-up or destroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.api.LinkController;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.task.ThreadPool;
import app.device.util.DialogHelper;
import app.device.util.NetSpeedCalculator;
import app.device.util.NetSpeedTimer;
import app.device.util.NetworkUtils;
import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.params.PlayParams;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import lib.frame.base.widget.QualityPopup;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.ToastUtils;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;
import sdk.media.core.model.StreamInfo;
import modules.media.core.talk.IntercomSession;

public class IntercomActivity extends BaseActivity implements PlayerListener, LinkCallback<LinkResult>, NavView.CheckedChangeListener {

    public VideoPlayer videoPlayer;

    public NavView navView;

    /**
     * Current talk session. startTalk replaces it each time, and stopTalk stops it but does not
     * clear the field.
     */
    public IntercomSession intercomSession;

    public QualityPopup qualityPopup;

    /**
     * Thread running intercomSession. It is non-null from startTalk until stopTalk, and onDestroy
     * uses that to decide whether talk must be shut down.
     */
    public Thread talkThread;

    public DeviceBean deviceBean;

    /**
     * Entry type from the intent. The value DOORBELL makes every connect, on resume and on retry,
     * use the start-or-update link call instead of a plain connect.
     */
    public String entryType;

    public NetSpeedTimer netSpeedTimer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so speed
     * messages from the timer are handled there and may touch videoPlayer.
     */
    public Handler speedHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101010 carries the measured network speed text
            if (msg.what == 101010) {
                videoPlayer.setNetSpeed((String) msg.obj);
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_intercom;
    }

    @Override
    public void initView() {
        videoPlayer = viewFinder.getView(R.id.device_video_player);
        navView = viewFinder.getView(R.id.nv_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
        // initPlayer dereferences deviceBean, so the intent bean loaded in onPreInit must already
        // be present.
        initPlayer();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onError(int errorCode) {
        // Any player error shows the retryable error layout and resets the speed readout to zero.
        videoPlayer.showErrorLayout(getString(R.string.play_tips_2),true);
        videoPlayer.setNetSpeed("0kb/s");
    }

    @Override
    public void onTip(int type, String message) {
        // Tips of type 1 are suppressed; every other type is shown as a toast.
        if (type != 1) {
            ToastUtils.show(message);
        }
    }

    @Override
    public void onStatusChanged(String errorCode, String errorMessage) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }

    @Override
    public void onRecordChanged(boolean isRecording) {

    }

    @Override
    public void onPreInit() {
        super.onPreInit();
        setStatusBarColor(R.color.black);
        // initPlayer and every link, talk and quality call use this bean, so the launching intent
        // has to carry it under intent_bean.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        entryType = getIntent().getStringExtra("intent_string");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause stops the video, so each resume links again; doorbell entries ask for the
        // start-or-update link.
        startPlay("DOORBELL".equals(entryType));
    }

    public void startPlay(boolean autoTalk) {
        // Loading is shown before the network check, so with no network no connect is attempted
        // and the loading view stays up.
        videoPlayer.onLoading();
        if (!NetWorkStateReceiver.connectPending && !NetWorkStateReceiver.disconnected && NetworkUtils.isNetworkAvailable(this)) {
            // The link runs on a pool task; success and fail then post their UI work with
            // runOnUiThread.
            ThreadPool.execute(() -> connectDevice(autoTalk));
        }

    }

    private void connectDevice(boolean autoTalk) {
        // The link is keyed by camera id with this activity as callback; autoTalk picks
        // startOrUpdateLinkWithCallback over connectLinkWithCallback.
        if (DeviceModel.isI9MAX(deviceBean.getDeviceType())) {
            if (autoTalk) {
                LinkController.getInstance().startOrUpdateLinkWithCallback(deviceBean.getCameraId(),this);
            } else {
                LinkController.getInstance().connectLinkWithCallback(deviceBean.getCameraId(),this);
            }
        } else {
            if (autoTalk) {
                LinkController.getInstance().startOrUpdateLinkWithCallback(deviceBean.getCameraId(),this);
            } else {
                LinkController.getInstance().connectLinkWithCallback(deviceBean.getCameraId(),this);
            }
        }
    }

    @Override
    public void success(LinkResult linkResult) {
        // Stores the linked camera id under device_id before the UI work is posted.
        DeviceBindHelper.getInstance(this).putString("device_id", deviceBean.getCameraId());
        runOnUiThread(() -> onLinkSuccess(linkResult));
    }

    @Override
    public void fail(long statusCode, String message) {
        runOnUiThread(this::showPlayError);
    }

    private void onLinkSuccess(LinkResult linkResult) {
        // A link that completes after the activity began finishing is dropped without starting
        // playback or the timer.
        if (isFinishing()) {
            return;
        }
        // A result whose camera id differs from the current device is ignored, so it never starts
        // playback here.
        if (!linkResult.getCameraId().equals(deviceBean.getCameraId())) {
            return;
        }
        // Playback is posted 200 ms later on this thread's looper, so the play type and speed
        // timer below are set first.
        new Handler().postDelayed(() -> playVideo(linkResult), 200);

        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);

        // The timer is created once and reused. onPause and onDestroy only stop it, so each
        // successful link restarts the same instance with a 1000 ms delay and period.
        if(null == netSpeedTimer){
            netSpeedTimer = new NetSpeedTimer(IntercomActivity.this,new NetSpeedCalculator(),speedHandler).setDelay(1000).setPeriod(1000);
        }
        netSpeedTimer.start();
    }

    private void playVideo(LinkResult linkResult) {
        // The third argument is true only when the device has no cover image.
        videoPlayer.playVideoByP2P(buildPlayParams(deviceBean, linkResult, "123456"), false, TextUtils.isEmpty(deviceBean.getCameraImg()));
    }

    private void onTalkError(Integer code) {
        // The session's error code is ignored. Any talk error is reported as missing audio
        // permission, posted to the UI thread.
        runOnUiThread(() -> showNoAudioPermission());
    }

    private void showPlayError() {
        videoPlayer.showErrorLayout(getString(R.string.play_tips_2),true);
    }

    private void showNoAudioPermission() {
        showToast(getString(R.string.no_permission_audio));
    }

    /**
     * Steps run in order: mark the player as talking, build a session with the device's sampling
     * frequency over P2P, enable intercom on the device, then start the session on a fresh thread.
     * A previous talk thread is interrupted first.
     */
    public final void startTalk() {
        videoPlayer.setTalk(true);
        intercomSession = new IntercomSession(this, deviceBean.getAudioSamplingFrequencyType(), MediaControl.AgreementType.P2P);
        intercomSession.setErrorListener(this::onTalkError);
        MediaControl.getInstance().p2pSetIntercom(deviceBean.getCameraId(), true);
        if (talkThread != null) talkThread.interrupt();
        talkThread = new Thread(intercomSession);
        talkThread.start();
    }

    /**
     * Turns intercom and the device voice off before stopping the local session. The session and
     * thread are null-checked, so the call still works when talk never started, though the two
     * device calls always run.
     */
    public final void stopTalk() {
        MediaControl.getInstance().p2pSetIntercom(deviceBean.getCameraId(), false);
        MediaControl.getInstance().p2pToDevieCloseVoice(deviceBean.getCameraId(), 0);
        videoPlayer.setTalk(false);
        if (intercomSession != null) {
            intercomSession.stop();
        }
        if (talkThread != null) {
            talkThread.interrupt();
            talkThread = null;
        }
    }


    @Override
    public void onCheckedChanged(int checkId, boolean isChecked) {
        // Nav item ids: 0 takes a screenshot, 1 hangs up by stopping talk and closing the screen,
        // 2 toggles recording.
        if (0 == checkId) {
            videoPlayer.screenshot(false);
        } else if (1 == checkId) {
            stopTalk();
            finish();
        } else if (2 == checkId) {
            onRecordClick();
        }
    }

    public final void onRecordClick() {
        // Each early return unchecks item 2, so the bar never shows a recording that did not
        // start.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            navView.setCheck(2, false);
            return;
        }
        // isPlaying also shows the not-playing toast when it returns false.
        if (!isPlaying()) {
            navView.setCheck(2, false);
            return;
        }
        if (videoPlayer.isRecording()) {
            videoPlayer.stopRecord();
            navView.setCheck(2, false);
        } else {
            // When the player is muted and the device type has voice, the user confirms first.
            // Recording starts only if the RIGHT dialog button is chosen.
            if (videoPlayer.isMute() && DeviceModel.hasVoices(deviceBean.getDeviceType())) {
                DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.record_dialog_content), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, result -> onRecordDialogResult(result));
            } else {
                navView.setCheck(2, true);
                videoPlayer.startRecord();
            }
        }
    }

    private void onRecordDialogResult(DialogHelper.DialogResult result) {
        if (DialogHelper.DialogResult.RIGHT == result) {
            navView.setCheck(2, true);
            videoPlayer.startRecord();
        }
    }

    /**
     * The channel is always 0, and share is true only when the bean's share field is the string 1.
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
     * The SD, HD and SHD buttons all send their clicks to this activity's onClick.
     */
    public QualityPopup createQualityPopup() {
        QualityPopup dialog = new QualityPopup(this, R.layout.layout_video_player_quality, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getViewHelper().setClickListener(R.id.RB_VideoPlayer_SD, this);
        dialog.getViewHelper().setClickListener(R.id.RB_VideoPlayer_HD, this);
        dialog.getViewHelper().setClickListener(R.id.RB_VideoPlayer_SHD, this);
        return dialog;
    }

    public final void initPlayer() {
        qualityPopup = createQualityPopup();
        videoPlayer.setPopupWindow(qualityPopup);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);
        videoPlayer.setloadViewVis(true);
        videoPlayer.setCamera(deviceBean);
        videoPlayer.setDevicePwd("123456");
        videoPlayer.setCameraType(deviceBean.getTypeId());
        videoPlayer.setMuteStatus(false);
        videoPlayer.isCall(true);
        videoPlayer.setDeviceName(deviceBean.getCameraName());
        videoPlayer.setBgImage(deviceBean.getCameraImg());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Button to rate mapping: SD is 2, HD is 1, SHD is 0. Each one closes the popup first and
        // does nothing unless video is playing.
        if (id == R.id.RB_VideoPlayer_SD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean, 2, true);
        } else if (id == R.id.RB_VideoPlayer_HD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean, 1, true);
        } else if (id == R.id.RB_VideoPlayer_SHD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            switchQuality(deviceBean, 0, true);
        }
    }

    public final boolean isPlaying() {
        boolean playing = videoPlayer.getIsPlaying();
        if (!playing) {
            showToast(getString(R.string.no_play));
        }
        return playing;
    }


    public void switchQuality(DeviceBean camera, int rate, boolean isCheck) {
        // Rate is reversed into a level. Example: SD passes rate 2, which becomes level 0, and
        // onQualityResult then stores code rate 320. isCheck false, or a rate outside 0 to 2,
        // changes nothing.
        boolean isFullScreen = videoPlayer.isScream();
        // the option index maps to the quality level in reverse order
        switch (rate) {
            case 0:
                if (isCheck) {
                    setQuality(2, isFullScreen);
                }
                break;
            case 1:
                if (isCheck) {
                    setQuality(1, isFullScreen);
                }
                break;
            case 2:
                if (isCheck) {
                    setQuality(0, isFullScreen);
                }
                break;
        }
    }

    public void setQuality(int level, boolean isFullScreen) {
        String pack = CommandBuilder.buildIntParam("video_quality", level);
        // The request is asynchronous. The level and the full-screen state at click time are
        // carried through to onQualityResult, so the icon matches the screen mode the user clicked
        // in.
        ApiClient2.getInstance().setSetting("video_quality", deviceBean.getCameraId(), pack, response -> {
            handleQualityResponse(level, isFullScreen, response);
        });
    }

    private void handleQualityResponse(int level, boolean isFullScreen, ApiResponse response) {
        ApiClient2.getInstance().request(response, resultStatus -> {
            onQualityResult(level, isFullScreen, resultStatus);
        });
    }

    private void onQualityResult(int level, boolean isFullScreen, ResultCodes.ResultStatus resultStatus) {
        // Only on success are the clarity icon and the bean's code rate updated; getQualityViewId
        // later reads that rate to preselect a button. On FAIL the message is toasted, and other
        // statuses do nothing.
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            switch (level) {
                case 0:
                    viewFinder.setImageRes(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                    deviceBean.setCodeRate("320");
                    break;
                case 1:
                    viewFinder.setImageRes(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                    deviceBean.setCodeRate("640");
                    break;
                case 2:
                    viewFinder.setImageRes(R.id.VideoPlayer_Clarity, isFullScreen ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                    deviceBean.setCodeRate("1024");
                    break;
            }
        } else if (resultStatus == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.show(resultStatus.getMessage());
        }
    }

    public int getQualityViewId(DeviceBean camera) {
        // Maps the stored code rate back to its button, and any other value falls back to HD. A
        // null code rate makes the string switch throw NullPointerException.
        switch (camera.getCodeRate()) {
            case "320":
                return R.id.RB_VideoPlayer_SD;
            case "640":
                return R.id.RB_VideoPlayer_HD;
            case "1024":
                return R.id.RB_VideoPlayer_SHD;
        }
        return R.id.RB_VideoPlayer_HD;
    }

    @Override
    public void onDestroy() {
        // Talk is shut down only while its thread is still set, and before the base destroy runs.
        if (talkThread != null) {
            stopTalk();
        }
        super.onDestroy();
        if (null != netSpeedTimer) {
            netSpeedTimer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the video and the speed timer; onResume links again and onLinkSuccess
        // restarts the timer.
        videoPlayer.onVideoStop();
        if (null != netSpeedTimer) {
            netSpeedTimer.stop();
        }
    }


    @Override
    public void onVideoPlayerClick(View view) {
        int id = view.getId();
        if (id == R.id.VideoPlayer_Clarity) {
            // Quality cannot be changed while recording.
            if (videoPlayer.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
                return;
            }
            showPop(view);
        } else if (id == R.id.VideoPlayer_Error_Retry) {
            // The retry button doubles as offline help when its text equals the offline-helper
            // string. In that case the browser opens the help URL with the device and a reset_wifi
            // flag; otherwise playback is retried with the same doorbell rule as onResume.
            if (getString(R.string.offline_helper).equals(viewFinder.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", ApiClient2.getInstance().offlineHelpUrl);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", deviceBean.getCameraId());
                startActivity(intent);
            } else {
                startPlay("DOORBELL".equals(entryType));
            }
        }
    }

    public void showPop(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int width, height;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        qualityPopup.getContentView().measure(w, h);
        height = qualityPopup.getContentView().getMeasuredHeight();
        width = qualityPopup.getContentView().getMeasuredWidth();
        // The popup is measured unconstrained, then centred over the anchor and placed just above
        // it: x = anchorX + anchorWidth/2 - popupWidth/2, y = anchorY - popupHeight. Example: an
        // anchor at 300,900 that is 60 wide, with a 200x150 popup, gives 230,750.
        qualityPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - width / 2, location[1] - height);
        // The button for the bean's current code rate is checked after the popup is shown.
        qualityPopup.getViewHelper().setChecked(getQualityViewId(deviceBean), true);
    }

    @Override
    public void onTalkPressed() {
        // Each press of the player's talk control starts a new session through startTalk.
        startTalk();
    }
}
