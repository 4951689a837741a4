/*
 * Wraps a VideoPlayView inside the inflated live-player layout and relays its callbacks to one
 * optional PlayerListener, and every report checks that the listener is not null. Playback starts
 * with setPlayer and stops with onVideoStop. Between them, onLoading arms a timeout that
 * onHideLoading, onError and onVideoStop cancel, so a stream that never shows a picture is
 * reported as error 0. isRecording and recordPath carry a recording from startRecord to
 * stopRecord, and stopping or completing playback ends an open recording first. The full-screen,
 * clear, feed, text and finger flags all feed showOverlay, which runs again after each setter or
 * screen change.
 */
package com.selvomex.live.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galsania.avlib.widget.VideoPlayView;
import com.selvomex.live.R;

import java.io.File;

import app.device.api.CloudUploader;
import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.model.PlayInfo;
import app.device.util.FileUtil;
import app.frame.core.ResultCodes;
import app.frame.core.util.ToastUtils;
import modules.media.core.listener.VideoPlayListener;
import sdk.media.core.callback.ScreenshotCallback;
import sdk.media.core.model.EventMessage;

/**
 * 直播间播放器: the room's stream (VideoPlayView, played through MediaControl) under the
 * full-screen overlay of layout_live_player. Loading, playing, errors, records and screen changes
 * go to its PlayerListener.
 */
public class LivePlayer extends RelativeLayout implements VideoPlayListener, View.OnClickListener {

    /** 20 s of loading without a picture is reported as error 0. */
    private static final long LOADING_TIME = 20 * 1000;

    public VideoPlayView videoPlayView;
    /**
     * Public, but writing it directly does not rerun showOverlay; only setShowFinger refreshes the
     * overlay.
     */
    public boolean isShowFinger = false;
    private PlayerListener videoPlayerListener;
    private View loadView;
    private boolean isFullScreen;
    private boolean isRecording;
    private boolean isShowText;
    private boolean isClear;
    private boolean isFeeds;
    /**
     * Guards the refresh button: true after the first tap until the owner calls
     * setRefreshData(false).
     */
    private boolean isRefreshData;
    /**
     * Path of the latest recording; it is kept after stopRecord and stays null before any
     * startRecord, which stopRecord treats as not saved.
     */
    private String recordPath;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the timeout that
     * onLoading posted.
     */
    private final Runnable loadingTimeout = () -> onError(0);

    public LivePlayer(Context context) {
        this(context, null);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views to this RelativeLayout, so the
        // findViewById calls below search inside it.
        inflate(context, R.layout.layout_live_player, this);
        videoPlayView = new VideoPlayView(context);
        videoPlayView.setOpaque(false);
        ((ViewGroup) findViewById(R.id.rl_videoPlay)).addView(videoPlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registers this player for VideoPlayView's loading, playing, message and completion
        // callbacks.
        videoPlayView.setOnVideoPlayViewListener(this);
        loadView = findViewById(R.id.VideoPlayer_Loading);
        findViewById(R.id.tv_refresh).setOnClickListener(this);
    }

    public void setVideoPlayerListener(PlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    /** Plays the info's URL as its play type; isScreenshot also keeps the first picture as a file. */
    public void setPlayer(PlayInfo info, boolean isScreenshot) {
        // Null info is ignored, and any stream already playing is left running.
        if (info == null) {
            return;
        }
        // When isScreenshot is false, an empty string takes the place of the image path; otherwise
        // FileUtil supplies a new image path.
        videoPlayView.playVideoByRTMP(info.getUrl(), info.getPlayType(), isScreenshot ? FileUtil.createImagePath() : "");
    }

    public void onVideoStop() {
        // An open recording is finished first, so stopRecord reports it as saved or failed before
        // the stream stops.
        if (isRecording) {
            stopRecord();
        }
        // Cancels any pending loading timeout, so a deliberately stopped stream is not reported as
        // error 0 twenty seconds later.
        removeCallbacks(loadingTimeout);
        videoPlayView.playVideoStop();
    }

    public void setloadViewVis(boolean loadView) {
        // The boolean parameter shadows the view field, which is why the field is reached through
        // this.
        this.loadView.setVisibility(loadView ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // A retry is passed on once; setRefreshData(false) allows the next.
        if (v.getId() == R.id.tv_refresh && !isRefreshData) {
            // Set before notifying, so a second tap during the listener's work is already blocked.
            isRefreshData = true;
            if (videoPlayerListener != null) {
                videoPlayerListener.onVideoPlayerClick(v);
            }
        }
    }

    public void setRefreshData(boolean isRefreshData) {
        this.isRefreshData = isRefreshData;
    }

    @Override
    public void onLoading() {
        // Removing first keeps at most one timeout pending: each loading callback restarts the 20
        // s window instead of stacking another.
        removeCallbacks(loadingTimeout);
        postDelayed(loadingTimeout, LOADING_TIME);
        if (videoPlayerListener != null) {
            videoPlayerListener.onLoading();
        }
    }

    @Override
    public void onHideLoading() {
        removeCallbacks(loadingTimeout);
        loadView.setVisibility(GONE);
        // The error layout is hidden as well, so a stream that recovers after a failure shows its
        // picture.
        findViewById(R.id.VideoPlayer_Error_Layout).setVisibility(GONE);
        if (videoPlayerListener != null) {
            videoPlayerListener.onPlaying();
        }
    }

    @Override
    public void onPlayComplete() {
        if (isRecording) {
            stopRecord();
        }
        // Stops the view before telling the listener, so the listener sees a stopped player.
        videoPlayView.playVideoStop();
        if (videoPlayerListener != null) {
            videoPlayerListener.onPlayComplete();
        }
    }

    @Override
    public void onVideoMessage(EventMessage message) {
        // 8201 device dropped, 12306 refused; other codes are states VideoPlayView already handled.
        if (message.getType() == 8201 || message.getType() == 12306) {
            onError(message.getType());
        }
    }

    private void onError(int code) {
        // Cancelling the timeout stops a reported error from being followed later by a second
        // error 0.
        removeCallbacks(loadingTimeout);
        loadView.setVisibility(GONE);
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoError(code);
        }
    }

    /** Saves a picture of the stream; isUpload also sends it to the cloud and reports where it went. */
    public void screenshot(boolean isUpload) {
        // Only a playing stream can be captured; otherwise a toast is shown and the listener hears
        // nothing.
        if (!videoPlayView.isPlaying()) {
            ToastUtils.show(getResources().getString(R.string.no_play_screen));
            return;
        }
        final String path = FileUtil.getImagePath();
        videoPlayView.playVideoScreenshot(path, new ScreenshotCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(getResources().getString(R.string.VideoPlayer_VideoAlreadySave));
                if (isUpload) {
                    // The cloud key is Device/pics/ plus the local file name; for example, a path
                    // ending in a.jpg is stored under Device/pics/a.jpg.
                    CloudUploader.getInstance().uploadFile("Device/pics/" + new File(path).getName(), path, result -> {
                        // Only a successful upload reaches the listener, with the local path and
                        // the result's message; failed uploads produce no report.
                        if (result == ResultCodes.ResultStatus.SUCCESS && videoPlayerListener != null) {
                            videoPlayerListener.onUploadImage(path, result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(long code) {
                // The failure code is ignored; only a toast is shown.
                ToastUtils.show(getResources().getString(R.string.screen_fail));
            }
        });
    }

    public boolean isRecording() {
        return isRecording;
    }

    /** Reports 1 when recording starts, else 0 with the reason. */
    public void startRecord() {
        // Without a playing stream nothing is recorded, and status 0 is reported with the
        // not-started text.
        if (!videoPlayView.isPlaying()) {
            recordStatus(0, R.string.VideoPlayer_VideoNotStart);
            return;
        }
        // Each start gets a new path, and stopRecord checks this same file.
        recordPath = FileUtil.getRecordPath();
        videoPlayView.playRecordVideoOnOff(true, recordPath);
        isRecording = true;
        if (videoPlayerListener != null) {
            // Status 1 carries an empty message, unlike statuses 0 and 2, which carry a string
            // resource.
            videoPlayerListener.onRecordStatus(1, "");
        }
    }

    /** Reports 2 when the clip was written, else 0. */
    public void stopRecord() {
        // The flag is cleared first and never checked here, so calling stopRecord while not
        // recording still stops the recorder and reports a status.
        isRecording = false;
        videoPlayView.playRecordVideoOnOff(false, recordPath);
        // Saved means the file holds at least one byte. A missing file has length 0, so it reports
        // 0 with the failure text, as does a null path.
        boolean saved = recordPath != null && new File(recordPath).length() > 0;
        recordStatus(saved ? 2 : 0, saved ? R.string.VideoPlayer_VideoAlreadySave : R.string.VideoPlayer_VideoAlreadySaveFail);
    }

    private void recordStatus(int status, int res) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onRecordStatus(status, getResources().getString(res));
        }
    }

    /** Switches between the portrait window and landscape full screen with the overlay. */
    public void changeScreen() {
        // Toggles first, so every step below acts on the new state.
        isFullScreen = !isFullScreen;
        // Only an Activity context gets window and orientation changes; for any other context only
        // the overlay views and the listener are updated.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Sets or clears only the FLAG_FULLSCREEN bit and leaves the other window flags
            // unchanged.
            attrs.flags = isFullScreen ? attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    : attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            // Sensor landscape allows either landscape side while in full screen; leaving full
            // screen forces portrait.
            activity.setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViewById(R.id.VideoPlayer_FullScreenCtrl).setVisibility(isFullScreen ? VISIBLE : GONE);
        showOverlay();
        if (videoPlayerListener != null) {
            videoPlayerListener.onScreenChanged(isFullScreen);
        }
    }

    public void setShowText(boolean isShowText) {
        this.isShowText = isShowText;
        showOverlay();
    }

    public void setShowFinger(boolean isShowFinger) {
        this.isShowFinger = isShowFinger;
        showOverlay();
    }

    public void setIsClear(boolean isClear) {
        this.isClear = isClear;
        showOverlay();
    }

    public void setFeeds(boolean isFeeds) {
        this.isFeeds = isFeeds;
        showOverlay();
    }

    /** Cleared barrage hides the overlay's list, feed text and finger; without feeds both feed views stay hidden. */
    private void showOverlay() {
        findViewById(R.id.screen_list).setVisibility(isClear ? GONE : VISIBLE);
        // The finger wins over the text: with clear off and feeds, text and finger all on, the
        // text is GONE and the finger is VISIBLE.
        findViewById(R.id.tv_full_screen_feed_text).setVisibility(!isClear && isFeeds && isShowText && !isShowFinger ? VISIBLE : GONE);
        findViewById(R.id.iv_screen_finger).setVisibility(!isClear && isFeeds && isShowFinger ? VISIBLE : GONE);
    }
}
