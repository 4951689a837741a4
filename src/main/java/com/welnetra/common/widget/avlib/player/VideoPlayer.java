/*
 * A player view that inflates a video layout, wires its buttons, seek bar and touch gestures, and
 * forwards clicks, playback events and recording results to a PlayerListener. The playerType
 * chosen by setPlayType decides which controls showCtrl shows, whether mute goes to the local
 * player or over P2P with devicePwd, and which event messages are acted on. Control visibility
 * runs through showCtrl, which restarts a 3000 ms auto-hide timer on the handler except in
 * TF_VIDEO mode. Mute, recording, talk and full-screen state live in fields shared by click
 * handling, showCtrl and playing(), so callers set the type, camera and listener before playback
 * starts.
 */
package com.welnetra.common.widget.avlib.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import app.frame.core.util.DateUtils;
import app.frame.core.util.ToastUtils;
import app.common.widget.PopupHelper;
import sdk.media.core.model.EventMessage;
import app.media.event.FpsInfo;
import sdk.media.core.model.StreamInfo;
import app.media.log.LogUtils;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.touch.player.model.PlayInfo;
import app.device.touch.player.model.TFPlayInfo;
import modules.app.core.widget.player.model.DeviceVideo;
import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.listener.RecordCallback;
import app.device.util.AvatarHelper;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.NotifyUtils;

/**
 * videoView 播放控制类
 */

public class VideoPlayer extends BaseVideoPlayer implements OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VideoPlayer";
    private static final int control2DismiseTime = 500;
    /**
     * Delay in milliseconds before ctrlDismiss hides the controls after showCtrl shows them.
     */
    private static final int ctrlDismissTime = 3000;
    /**
     * Wraps the inflated layout; every view lookup and update in this class goes through it, and
     * getViewHolder exposes it to callers.
     */
    public ViewHelper viewHolder;
    /**
     * Starts muted; while it is true, starting a recording on a voice-capable device first asks
     * for confirmation.
     */
    private boolean isMute = true;
    /**
     * Set true right after startRecording is issued and cleared by stopRecord or by the recording
     * success and error callbacks; while true, the sound button only shows a toast.
     */
    private boolean isRecording = false;
    private Context mContext;
    /**
     * Model string read by onFling; while it is null, flings are ignored.
     */
    private String CameraType;
    private PlayerListener videoPlayerListener;

    /**
     * Overwritten by playVideoByP2P, playByTF and the setPlayer overload that takes a DeviceModel.
     */
    private DeviceModel deviceType = DeviceModel.A2;

    private DeviceBean mCamera;

    /**
     * Password passed to p2pSetMute when the sound button toggles mute for non-cloud players;
     * replaced by setDevicePwd.
     */
    public String devicePwd="123456";

    /**
     * The no-argument Handler binds to the constructing thread's Looper; here it only posts and
     * cancels ctrlDismiss.
     */
    private Handler handler = new Handler();
    /**
     * Last visibility passed to showCtrl; onDown shows the opposite of it, so a tap toggles the
     * controls.
     */
    private boolean isShow;
    /**
     * True until a setPlayer overload runs; in CLOUD_ALARM mode the play button starts playVideo
     * while it is true and toggles pause after that. stopView sets it back to true.
     */
    private boolean isFirst = true;
    /**
     * Holds the URL from setBgImage, or the screenshot file path when screenshot gets no
     * ImageView.
     */
    private String imageUrl;
    public boolean isAutoShot;
    private boolean isFirstShot;
    /**
     * Dismissed whenever the one-argument showCtrl hides the controls.
     */
    private PopupHelper popupWindow;

    /**
     * Chooses the control set in showCtrl, the mute path in setMute and which event messages
     * onVideoMessage handles.
     */
    public enum PlayerType {
        LIVE, // 实时直播
        TF_VIDEO, // 存储卡视频
        CLOUD_ALARM, // 云存报警
        CLOUD_PLAYBACK // 云存回放
    }

    /**
     * Null until setPlayType is called; with null, showCtrl takes its final branch, setMute uses
     * the P2P path and playing() hides clarity and net speed.
     */
    private PlayerType playerType;

    private GestureDetector mGestureDetector;
    /**
     * Set by onFling while the view is zoomed, so the next onDown skips its control toggle once;
     * each onDown clears it.
     */
    private boolean isMove;
    /**
     * A fling must travel more than this many pixels along one axis and less than it along the
     * other to count as a direction.
     */
    private static final int FLING_MIN_DISTANCE = 100;

    public void hindNetSpeed() {

    }

    /**
     * Fired once when a message of type 12294 arrives, after which onVideoMessage drops the
     * reference.
     */
    public interface CheckDevicePwdListener{
        void onPasswordChecked();
    }

    /**
     * The listener is cleared after its first callback, so register it again before each password
     * check.
     */
    public void setCheckDevicePwdListener(CheckDevicePwdListener checkDevicePwdListener) {
        this.checkDevicePwdListener = checkDevicePwdListener;
    }

    private CheckDevicePwdListener checkDevicePwdListener;


    public void setDeviceName(String name) {
        viewHolder.setText(R.id.tv_device_name, name);
    }

    /**
     * When true, showCtrl hides the full-screen button and allows the talk button outside full
     * screen.
     */
    public void isCall(boolean isCall) {
        this.isCall = isCall;
    }

    private boolean isCall;

    public void isOpen(boolean isOpen) {
        viewHolder.setVisible(R.id.ll_is_open, isOpen);
    }

    public void setPlayType(PlayerType playerType) {
        this.playerType = playerType;
    }

    public void setPopupWindow(PopupHelper popupWindow) {
        this.popupWindow = popupWindow;
    }

    private View.OnTouchListener mTouchListener;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Marks a user drag so callers can check getIsSeekBar and stop pushing progress into the bar
     * meanwhile.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBar = true;
    }

    /**
     * On release, writes the final position into the bar, seeks through changeProgress, and only
     * then clears the drag flag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, seekBar.getProgress());
        changeProgress(seekBar.getProgress());
        isSeekBar = false;
    }

    /**
     * Each constructor calls initView after super, and initView dereferences the inherited
     * videoPlayView, so the base constructor must have set it by then.
     */
    public VideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;

        // Inflates the layout into this view; the following lookups depend on its ids.
        viewHolder = ViewHelper.inflate(context, R.layout.layout_video_player, this);
        // Inherited loading indicator; showErrorLayout hides it and setloadViewVis toggles it.
        loadView = viewHolder.getView(R.id.VideoPlayer_Loading);
        viewHolder.setOnClickListener(R.id.VideoPlayer_FullScreen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_sound, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Clarity, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_play, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_screen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_audio, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_download, this);
        viewHolder.setOnClickListener(R.id.iv_screen_back, this);
        viewHolder.setOnClickListener(R.id.iv_full_talk, this);
        viewHolder.setOnClickListener(R.id.iv_full_feed, this);
        viewHolder.setOnClickListener(R.id.iv_camera_is_open, this);

        viewHolder.setOnClickListener(R.id.VideoPlayer_TFCtrlBar_Play, this);
        AppCompatSeekBar seekBar = viewHolder.getView(R.id.VideoPlayer_TFCtrlBar_SeekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // Only onDown and onFling act; the detector is fed by hand from videoPlayView's onTouch,
        // which ignores the return values.
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Not zoomed: every touch-down toggles the controls. Zoomed: it toggles only when the
            // previous gesture did not end in a fling.
            @Override
            public boolean onDown(MotionEvent e) {
                if (!videoPlayView.getZoomState()) {
                    showCtrl(!isShow);
                } else {
                    if (!isMove) {
                        showCtrl(!isShow);
                    }
                }
                isMove = false;
                return false;
            }

            // Turns a fling into a direction code for onSlide (left 4, right 3, up 2, down 1),
            // only while playing, with a camera type set and a model for which hasCloudCtrl is
            // true. Example: start (500, 300), end (350, 320) gives dx 150 > 100 and dy 20 < 100,
            // so onSlide(4); a diagonal of (150, 150) matches no branch.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                {
                    if (getIsPlaying()) {
                        String cameraType = getCameraType();
                        if (cameraType == null) {
                            return false;
                        }
                        DeviceModel deviceModel = DeviceModel.getDeveiceType(cameraType);
                        //如果当前型号是支持PTZ, 这里做分类处理
                        if (DeviceModel.hasCloudCtrl(deviceModel)) {
                            {
                                // While zoomed the fling moves the picture rather than the camera,
                                // so it only sets isMove.
                                if (!videoPlayView.getZoomState()) {
                                    // Fling left
                                    if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE) {
                                        if (videoPlayerListener != null) {
                                            videoPlayerListener.onSlide(4);
                                        }
                                    } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE) {
                                        //Fling right
                                        if (videoPlayerListener != null) {
                                            videoPlayerListener.onSlide(3);
                                        }
                                    } else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE) {
                                        // Fling up
                                        if (videoPlayerListener != null) {
                                            videoPlayerListener.onSlide(2);
                                        }
                                    } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE) {
                                        // Fling down
                                        if (videoPlayerListener != null) {

                                            videoPlayerListener.onSlide(1);
                                        }
                                    }
                                } else {
                                    isMove = true;
                                }
                            }
                        }
                    }
                }
                return false;
            }

        });

        // Routes raw touches from the inner play view into the gesture detector; its click
        // callback does nothing.
        videoPlayView.setOnVideoPlayViewClick(new VideoPlayView.OnPlayViewClickListener() {
            @Override
            public void onTouch(MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
            }

            @Override
            public void onClick() {
            }


        });

    }

    private boolean isSeekBar = false;

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }


    @Override
    public void onClick(View view) {
        // The listener hears about every click, including ids this method does not handle, before
        // any local handling.
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoPlayerClick(view);
        }
        int id = view.getId();
        // The full-screen button and the back arrow both flip the screen mode.
        if (id == R.id.VideoPlayer_FullScreen) {
            changeScreen();
        } else if (id == R.id.iv_screen_back) {
            changeScreen();
        } else if (id == R.id.VideoPlayer_play) {
            // The centre play button has an effect only in CLOUD_ALARM mode.
            if (playerType == PlayerType.CLOUD_ALARM) {
                // First press: starts playVideo through setPlayer, which clears isFirst, then
                // applies the current mute state over RTMP.
                if (isFirst) {
                    if (playVideo != null) {
                        setPlayer(playVideo, false, false);
                        setMute(isMute, MediaControl.AgreementType.RTMP);
                        viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
                    }
                } else {
                    // Later presses toggle pause, and the callback's new state picks the icon:
                    // play while paused, pause while running.
                    onReplayPauseChange(isPause -> {
                        if (isPause) {
                            viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
                        } else {
                            viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
                        }
                    });
                }
            }

        } else if (id == R.id.iv_full_talk && videoPlayerListener != null) {
            videoPlayerListener.onTalkPressed();
        } else if (id == R.id.VideoPlayer_screen) {
            screenshot(false);
        } else if (id == R.id.VideoPlayer_audio) {
            // The record button does nothing unless the inner view reports playback.
            if (!getIsPlaying())
                return;
            if (isRecording()) {
                stopRecord();
            } else {
                // Muted voice devices get a confirm dialog first; only the RIGHT choice switches
                // the icon and starts recording.
                if (isMute && DeviceModel.hasVoices(mCamera.getDeviceType())) {
                    DialogHelper.getInstance().showConfirmDialog(context,
                            getResources().getString(R.string.record_dialog_content),
                            getResources().getString(R.string.setting_sign_out_cancel),
                            getResources().getString(R.string.setting_sign_out_sure), false, result -> {
                                if (result == DialogHelper.DialogResult.RIGHT) {
                                    viewHolder.setImageResource(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                                    startRecord();
                                }
                            });
                } else {
                    viewHolder.setImageResource(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                    startRecord();
                }
            }
        } else if (id == R.id.VideoPlayer_sound) {
            // Mute cannot be changed during a recording or an intercom session; a toast explains
            // why.
            if (isRecording) {
                ToastUtils.show(mContext.getString(R.string.recording));
                return;
            }
            if (mIsTalk) {
                ToastUtils.show(mContext.getString(R.string.talk_ing));
                return;
            }
            setMute(!isMute, devicePwd);
        } else if (id == R.id.VideoPlayer_TFCtrlBar_Play) {
            // Uses the inherited isPlaying field, not getIsPlaying, to pick pause or resume for
            // the storage-card bar.
            if (isPlaying) {
                onVideoPause();
                viewHolder.setImageResource(R.id.VideoPlayer_TFCtrlBar_Play, R.drawable.select_video_player_play);
            } else {
                onVideoContinuePlay();
                viewHolder.setImageResource(R.id.VideoPlayer_TFCtrlBar_Play, R.drawable.select_video_player_pause);
            }
        }
    }

    /**
     * Cancels the pending auto-hide, leaves full screen, resets the play icon and isFirst so the
     * next press starts playback again, and shows the placeholder image when there is nothing to
     * play.
     */
    private void stopView(boolean isShowPlayPause) {
        handler.removeCallbacks(ctrlDismiss);
        if (isScream) {
            changeScreen();
        }
        viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
        setIsShowPlayPause(isShowPlayPause);
        isFirst = true;
        if (playVideo == null) {
            showDefaultImage();
        }
    }


    public boolean getIsSeekBar() {
        return isSeekBar;
    }

    /**
     * Asks the inner play view directly, so the result follows actual playback rather than any
     * field here.
     */
    @Override
    public boolean getIsPlaying() {
        return videoPlayView.isPlaying();
    }

    /**
     * Seeks by passing the seek bar value to changePlayPosition.
     */
    public void changeProgress(int progress) {
        changePlayPosition(progress);
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public void videoError(int code) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoError(code);
        }
    }

    /**
     * Clearing isIsPlayer here lets the next playing() call notify the listener again.
     */
    @Override
    public void onLoading() {
        super.onLoading();
        isIsPlayer = false;
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }
        viewHolder.setVisible(R.id.VideoPlayer_play, false);

        if (videoPlayerListener != null)
            videoPlayerListener.onLoading();
    }


    /**
     * Notifies onPlaying once per loading cycle; with no listener the flag stays false, so a
     * listener set later still gets the first notice.
     */
    @Override
    public void playing() {
        if (videoPlayerListener != null) {
            if (!isIsPlayer) {
                isIsPlayer = true;
                videoPlayerListener.onPlaying();
            }
        }
        if (viewHolder.getView(R.id.VideoPlayer_DefaultImage).getVisibility() == VISIBLE)
            viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, false);
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == VISIBLE)
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        // Clarity and net-speed views appear only in live mode.
        if (playerType != PlayerType.LIVE) {
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, false);
        }

        // Devices without voice support lose the sound button once playing starts.
        if (mCamera != null && !DeviceModel.hasVoices(mCamera.getDeviceType())) {
            viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        }
    }

    public void setLoadingText(String text) {
        viewHolder.setText(R.id.VideoPlayer_Loading_Text, text);
    }

    public void setCameraType(String cameraType) {
        this.CameraType = cameraType;
    }

    public String getCameraType() {
        return this.CameraType;
    }

    /**
     * Writes the speed into both speed labels and makes the second one visible.
     */
    public void setNetSpeed(String netSpeed) {
        viewHolder.setText(R.id.VideoPlayer_NetSpeed, netSpeed);
        viewHolder.setVisible(R.id.tv_net_speed, true);
        viewHolder.setText(R.id.tv_net_speed, netSpeed);
    }

    public void setCamera(DeviceBean camera) {
        this.mCamera = camera;
    }

    /**
     * 是否开启话筒
     *
     * @param isTalk
     */
    public void setTalk(boolean isTalk) {
        this.mIsTalk = isTalk;
    }

    /**
     * After the base starts playback, records the model and share flag, then shows the controls
     * while leaving the top bar as it is.
     */
    @Override
    public void playVideoByP2P(DeviceVideo playInfo, boolean isAutoPlay, boolean isPlayNow) {
        super.playVideoByP2P(playInfo, isAutoPlay, isPlayNow);
        deviceType = playInfo.getDeviceType();
        isShare = playInfo.isShare();
        showCtrl(true, true);
    }

    /**
     * Keeps the storage-card play icon in step with P2P pause and resume.
     */
    @Override
    public void pauseP2P(String uuid) {
        super.pauseP2P(uuid);
        viewHolder.setImageResource(R.id.VideoPlayer_TFCtrlBar_Play, R.drawable.select_video_player_play);
    }

    @Override
    public void continuePlayP2P(String uuid) {
        super.continuePlayP2P(uuid);
        viewHolder.setImageResource(R.id.VideoPlayer_TFCtrlBar_Play, R.drawable.select_video_player_pause);
    }

    /**
     * Guard that limits onPlaying to one notice between onLoading calls.
     */
    private boolean isIsPlayer = false;
    /**
     * Set by the three-argument setPlayer and cleared on completion; in CLOUD_ALARM mode it picks
     * the pause or play icon.
     */
    private boolean isRTMPIsPlayer = false;//RTMP是否播放中
    /**
     * Set through setTalk; blocks mute changes and controls the talk timer's visibility.
     */
    private boolean mIsTalk = false;

    /**
     * The base class handles each message first; only the four type codes below get extra handling
     * here.
     */
    @Override
    public void onVideoMessage(EventMessage message) {
        super.onVideoMessage(message);
        LogUtils.d("video_EventMessage-----onVideoMessage" + message.getType());
        switch (message.getType()) {
            case 12294:
                if (checkDevicePwdListener!=null){
                    checkDevicePwdListener.onPasswordChecked();
                    checkDevicePwdListener=null;
                }
                break;
            // Reported only for live and storage-card playback and only when the message's device
            // id matches the current video's, which also stops the loading countdown.
            case 8201:
                if (playerType == PlayerType.LIVE || playerType == PlayerType.TF_VIDEO) {
                    if (message.getDeviceId().equals(deviceVideo.getDeviceUUID())) {
                        cancelLoadingCountDown();
                        if (videoPlayerListener != null) {
                            videoPlayerListener.onVideoError(8201);
                        }
                    }
                }
                break;
            case 12306:
                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoError(12306);
                }
                break;
            // In live mode the payload is read as FpsInfo and its origin and current frame rates
            // go to the listener.
            case 12305:
                if (playerType == PlayerType.LIVE) {
                    FpsInfo fpsInfo = (FpsInfo) message.getPayload();
                    int originFps = fpsInfo.getOrginFps();
                    int currentFps = fpsInfo.getCurrentFps();
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onFpsChanged(fpsInfo.getOrginFps(), fpsInfo.getCurrentFps());
                    }
                }
                break;
        }
    }

    /**
     * Set from the play info by playVideoByP2P and playByTF.
     */
    private boolean isShare;

    /**
     * A finished cloud-alarm clip resets the view with the play button shown so it can be
     * replayed.
     */
    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        isRTMPIsPlayer = false;
        if (playerType == PlayerType.CLOUD_ALARM) {
            stopView(true);
        }

    }

    @Override
    public void uploadImage(String imagePath, String fileId) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onUploadImage(imagePath, fileId);
        }
    }

    public void showDefaultImage() {
        viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);
    }


    public void setVideoPlayerListener(PlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    /**
     * The two setters below drive the storage-card seek bar's position and range.
     */
    public void setTfProgress(int progress) {
        viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, progress);
    }

    public void setTfProgressMax(int max) {
        viewHolder.setMax(R.id.VideoPlayer_TFCtrlBar_SeekBar, max);
    }

    /**
     * Ignored unless the player is in TF_VIDEO mode.
     */
    public void setTfText(int res, String text) {
        if (playerType == PlayerType.TF_VIDEO)
            viewHolder.setText(res, text);
    }

    /**
     * Switches orientation according to isScream, then reads isScream again, so the listener and
     * the reset check see the state the show methods left.
     */
    public void changeScreen() {
        if (isScream) {
            showPortraitScreen();
            showCtrl(true);
        } else {
            showLandscapeFullScreen();
            showCtrl(true);
        }

        if (videoPlayerListener != null)
            videoPlayerListener.onScreenChanged(isScream);

        if (!isScream) {
            reset();
        }
    }

    public boolean isFullScream() {
        return isScream;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public ViewHelper getViewHolder() {
        return viewHolder;
    }

    /**
     * Updates only the sound icon, with full-screen or portrait artwork, and notifies the
     * listener; playback volume is untouched.
     */
    public void setMuteStatus(boolean mute) {
        isMute = mute;
        if (isScream) {
            viewHolder.setImageResource(R.id.VideoPlayer_sound, isMute ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice);
        } else {
            viewHolder.setImageResource(R.id.VideoPlayer_sound, isMute ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume);
        }
        if (videoPlayerListener != null) {
            videoPlayerListener.onMuteChanged(isMute);
        }
    }

    /**
     * Cloud players mute the local stream; live and storage-card players send the change over P2P
     * with the given password.
     */
    public void setMute(boolean isMute, String pwd) {
        this.isMute = isMute;
        if (playerType == PlayerType.CLOUD_ALARM || playerType == PlayerType.CLOUD_PLAYBACK) {
            videoPlayView.setMute(isMute);
        } else {
            videoPlayView.p2pSetMute(isMute, pwd);
        }
        setMuteStatus(isMute);

    }

    /**
     * Status codes to the listener: 1 with an empty message on start, 2 with the result on
     * success, and the error code and message on failure.
     */
    public void startRecord() {
        startRecording(FileUtil.getRecordPath(), new RecordCallback<String>() {
            @Override
            public void success(String result) {
                isRecording = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                NotifyUtils.show(mContext, getImage(), mContext.getString(R.string.video_recoding_success), getTop());
                if (videoPlayerListener != null) {
                    videoPlayerListener.onRecordStatus(2, result);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Progress is in seconds: odd values show a red dot and even ones a clear one, so
                // the dot blinks; progress 5 shows red with formatDuration(5000).
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, true);
                viewHolder.setDrawable(R.id.VideoPlayer_RecordTime, (progress % 2 != 0) ? R.drawable.shape_circle_red : R.drawable.shape_circle_transparent, 0, 0, 0);
                viewHolder.setText(R.id.VideoPlayer_RecordTime, DateUtils.formatDuration(progress * 1000));
            }

            @Override
            public void onError(int code, String msg) {
                isRecording = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                if (videoPlayerListener != null) {
                    videoPlayerListener.onRecordStatus(code, msg);
                }
            }
        });
        isRecording = true;

        if (videoPlayerListener != null) {
            videoPlayerListener.onRecordStatus(1, "");
        }
    }

    /**
     * Clears the flag before stopping; the success callback later hides the timer and notifies the
     * listener.
     */
    public void stopRecord() {
        isRecording = false;
        stopRecording();
    }


    /**
     * A retryable error gets the retry label; otherwise the offline-help label is shown.
     */
    public void showErrorLayout(String tips, boolean isCanRetry) {
        showErrorLayout(tips, isCanRetry ? mContext.getString(R.string.retry) : mContext.getString(R.string.offline_helper));
    }

    /**
     * Covers the video with the placeholder and error layout; an empty retry hides the button, and
     * an empty tips keeps the previous tip text.
     */
    public void showErrorLayout(String tips, String retry) {
        viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);
        viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, true);
        viewHolder.setVisible(R.id.VideoPlayer_Error_Retry, !TextUtils.isEmpty(retry));
        loadView.setVisibility(INVISIBLE);
        if (!TextUtils.isEmpty(tips)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Tips, tips);
        }
        if (!TextUtils.isEmpty(retry)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Retry, retry);
        }
    }

    public void hidErrorLayout() {
        viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
    }

    public void setIsShowPlayPause(boolean isShow) {
        viewHolder.setVisible(R.id.VideoPlayer_play, isShow);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden loader takes no layout space.
     */
    public void setloadViewVis(boolean loadView) {
        this.loadView.setVisibility(loadView ? VISIBLE : GONE);
    }


    /**
     * Keeps the URL and loads it into the placeholder image.
     */
    public void setBgImage(String url) {
        imageUrl = url;
        AvatarHelper.loadAvatarDefault(context, url, viewHolder.getView(R.id.VideoPlayer_DefaultImage));
    }


    /**
     * A null info is ignored; otherwise playback starts first and the model and share flag are
     * recorded after.
     */
    public void playByTF(TFPlayInfo info, boolean isNowPlay) {
        if (info == null)
            return;
        playTFVideoByP2P(info, isNowPlay);
        deviceType = info.getDeviceType();
        isShare = info.isShare();
        showCtrl(true, true);
    }

    /**
     * Sets deviceType but leaves isRTMPIsPlayer and the controls unchanged.
     */
    public void setPlayer(PlayInfo info, DeviceModel model, boolean isNowPlay, boolean isShowPlayPause) {
        if (info == null || model == null)
            return;
        isFirst = false;
        deviceType = model;
        firstPlayVideo(info, isNowPlay);
        setIsShowPlayPause(isShowPlayPause);

    }

    /**
     * Marks RTMP playback so the cloud-alarm controls show the pause icon, then shows the controls
     * without touching the top bar.
     */
    public void setPlayer(PlayInfo info, boolean isNowPlay, boolean isShowPlayPause) {
        if (info == null) {
            return;
        }
        isFirst = false;
        isRTMPIsPlayer = true;
        firstPlayVideo(info, isNowPlay);
        setIsShowPlayPause(isShowPlayPause);
        showCtrl(true, true);
    }

    @Override
    public void videoSetProgress(StreamInfo pStreamInfo) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoProgress(pStreamInfo);
        }
    }

    /**
     * A single runnable instance, so removeCallbacks in showCtrl and stopView can cancel a pending
     * hide.
     */
    private Runnable ctrlDismiss = () -> showCtrl(false);

    /**
     * Updates the icon and listener first, then applies mute through the shared MediaControl
     * instance for the given protocol.
     */
    public void setMute(boolean isMute, MediaControl.AgreementType agreementType) {
        this.isMute = isMute;
        setMuteStatus(isMute);
        MediaControl.getInstance().setMuteCtrl(isMute, agreementType);
    }

    /**
     * Always updates the top bar, and closes any popup when the controls are hidden.
     */
    public void showCtrl(boolean isShowCtrl) {
        showCtrl(isShowCtrl, false);
        if (popupWindow != null) {
            if (!isShowCtrl)
                popupWindow.dismiss();
        }
    }

    /**
     * Direction-arrow touches go to the given listener, and touching the pad background shows the
     * controls and consumes the event. A null listener registers nothing and leaves earlier
     * handlers in place.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
        if (mTouchListener != null) {
            viewHolder.setOnTouchListener(R.id.iv_ctrl_top, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_bottom, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_left, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_right, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_back_ground, new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showCtrl(true);
                    return true;
                }
            });
        }
    }


    /**
     * Builds the control set for the current playerType; isSkipTopBar leaves the top bar's
     * visibility unchanged.
     */
    public void showCtrl(boolean isShowCtrl, boolean isSkipTopBar) {
        if (!isSkipTopBar)
            viewHolder.setVisible(R.id.VideoPlayer_TopLayout, (isScream && isShowCtrl));
        isShow = isShowCtrl;

        //更新声音图标
        if (isScream) {
            viewHolder.setImageResource(R.id.VideoPlayer_sound, isMute ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice);
        } else {
            viewHolder.setImageResource(R.id.VideoPlayer_sound, isMute ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume);
        }

        // Code rate "320" picks the SD icon, "640" HD and "1024" fluent; any other value leaves
        // the icon as it was.
        if (mCamera != null) {
            //更新视频质量图标
            if ("320".equals(mCamera.getCodeRate())) {
                viewHolder.setImageResource(R.id.VideoPlayer_Clarity, isScream ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
            } else if ("640".equals(mCamera.getCodeRate())) {
                viewHolder.setImageResource(R.id.VideoPlayer_Clarity, isScream ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
            } else if ("1024".equals(mCamera.getCodeRate())) {
                viewHolder.setImageResource(R.id.VideoPlayer_Clarity, isScream ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
            }

        }

        viewHolder.setVisible(R.id.VideoPlayer_screen, isScream && isShowCtrl);

        if (mCamera != null && DeviceModel.hasVoices(mCamera.getDeviceType())) {
            viewHolder.setVisible(R.id.VideoPlayer_sound, isShowCtrl);
        } else {
            viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        }
        // The full-screen button shows only in portrait and never during a call.
        viewHolder.setVisible(R.id.VideoPlayer_FullScreen, !isScream && isShowCtrl && !isCall);
        if (playerType == PlayerType.LIVE) {

            viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, !isScream);
            // 支持对讲的设备, 非分享或有权限时显示对讲按钮
            if (mCamera != null && DeviceModel.hasTalk(mCamera.getDeviceType())) {
                // Talk is allowed on unshared cameras or when the permission string equals 1; for
                // example a shared camera with "2" skips this block and the views keep their
                // previous visibility.
                if (!mCamera.getIsShare() || (!TextUtils.isEmpty(mCamera.getPermission()) && 1 == Integer.valueOf(mCamera.getPermission()))) {
                    viewHolder.setVisible(R.id.iv_full_talk, (isScream || isCall) && isShowCtrl);
                    viewHolder.setVisible(R.id.tv_full_talk_time, isScream && isShowCtrl && mIsTalk);
                }
            }
            // 判断是否是投喂设备, 并判断是否需要显示投喂图标
            if (mCamera != null && DeviceModel.isPF(mCamera.getDeviceType())) {
                // The feed button needs full screen, shown controls and a non-empty permission
                // that is not 0.
                viewHolder.setVisible(R.id.iv_full_feed, isScream && isShowCtrl && !TextUtils.isEmpty(mCamera.getPermission()) && Integer.valueOf(mCamera.getPermission()) != 0);
            }

            if (mCamera != null)
                viewHolder.setVisible(R.id.VideoPlayer_Clarity, !mCamera.getIsShare() && isShowCtrl);

            viewHolder.setVisible(R.id.VideoPlayer_download, false);

            // 根据权限校验和设备类型校验
            if (mCamera != null && DeviceModel.hasCloudCtrl(mCamera.getDeviceType())) {
                // An empty permission counts as "0", leaving full_ctrl unchanged; the value must
                // otherwise be an integer string for Integer.valueOf.
                int permission = Integer.valueOf(TextUtils.isEmpty(mCamera.getPermission()) ? "0" : mCamera.getPermission());
                if (permission != 0) {
                    viewHolder.setVisible(R.id.full_ctrl, isScream && isShowCtrl);
                }
            }

            viewHolder.setVisible(R.id.VideoPlayer_play, false);

            // Refreshes the record icon so it matches isRecording whenever the full-screen
            // controls appear.
            if (isScream && isShowCtrl) {
                if (isRecording()) {
                    viewHolder.setImageResource(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape_c);
                } else {
                    viewHolder.setImageResource(R.id.VideoPlayer_audio, R.drawable.fullscreen_icon_videotape);
                }
            }
            viewHolder.setVisible(R.id.VideoPlayer_audio, isScream && isShowCtrl);
        } else if (playerType == PlayerType.TF_VIDEO) {
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_play, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playerType == PlayerType.CLOUD_PLAYBACK) {
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_play, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playerType == PlayerType.CLOUD_ALARM) {
            viewHolder.setVisible(R.id.VideoPlayer_screen, false);
            viewHolder.setVisible(R.id.full_ctrl, false);
            viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setImageResource(R.id.VideoPlayer_download, isScream ? R.drawable.fullscreen_icon_download : R.drawable.cam_icon_download);
            viewHolder.setVisible(R.id.VideoPlayer_download, isShowCtrl);
            viewHolder.setVisible(R.id.VideoPlayer_play, isShowCtrl);

            if (isRTMPIsPlayer) {
                viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_pause);
            } else {
                viewHolder.setImageResource(R.id.VideoPlayer_play, R.drawable.select_video_player_play);
            }
        } else {
            viewHolder.setVisible(R.id.VideoPlayer_FullScreen, false);
            viewHolder.setVisible(R.id.ll_seek_bar, isShowCtrl);
        }

        // Each call cancels the old timer, then schedules a new 3000 ms hide if controls are
        // shown; storage-card controls stay until hidden explicitly.
        handler.removeCallbacks(ctrlDismiss);
        if (isShowCtrl && playerType != PlayerType.TF_VIDEO) {
            handler.postDelayed(ctrlDismiss, ctrlDismissTime);
        }
    }

    public void screenshot(boolean isPlay) {
        screenshot((ImageView) viewHolder.getView(R.id.iv_screen_animation), isPlay);
    }

    /**
     * The path comes from FileUtil; with no ImageView to animate, imageUrl remembers the path
     * instead.
     */
    public void screenshot(ImageView imageView, boolean isPlay) {
        String filePath = FileUtil.getImagePath();
        if (imageView == null) {
            imageUrl = filePath;
        }
        screenshot(imageView, filePath, isPlay);
    }
}
