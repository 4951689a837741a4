/*
 * Forwards player reports to the older callback names a screen overrides. Each report method is a
 * default that calls one or more of those names in a fixed order, and every name is an empty
 * default. A screen therefore hears a report only through a name it overrides. An overloaded name
 * receives only the overload that the report picks by argument type. Overriding a report method
 * itself replaces its forwarding, unless the override calls PlayerListener.super with the same
 * method.
 */
package app.device.touch.player.listener;

import android.view.View;

import sdk.media.core.model.StreamInfo;

/**
 * What a player (VideoPlayer, LivePlayer) reports to its screen. The screens override the names
 * they were written with; each report below is passed on to those names, which do nothing unless
 * a screen overrides them.
 */
public interface PlayerListener {
    /**
     * Not forwarded; a screen hears of loading only by overriding this method.
     */
    default void onLoading() {
    }

    default void onVideoPlayerClick(View view) {
    }

    /** Playback started. */
    default void onPlaying() {
        // These calls run one after another, in this order, so a screen overriding several of the
        // names hears them in the same order.
        onCameraReady();
        onPlayerReady();
        onVideoPaused();
        onPlayingChanged(true);
        // The boolean literal selects onPlayStateChanged(boolean), so a screen that overrides only
        // onPlayStateChanged(int) is not told; the same holds for onStateChanged below.
        onPlayStateChanged(true);
        onStateChanged(true);
    }

    /** Playback failed: 8201 device dropped, 12306 wrong password, else a link or stream error. */
    default void onVideoError(int code) {
        // The code goes unchanged to every error name; onPlayerStateChanged receives it as its
        // index, and the two-argument forms get an empty message.
        onPlayerStateChanged(code);
        onError(code);
        onError(code, "");
        onPlayError(code);
        onErrorOccurred(code, "");
    }

    /** A swipe on the picture: 1 up, 2 down, 3 right, 4 left. */
    default void onSlide(int direction) {
        // The direction number is passed on as the control type; for example, a swipe up gives
        // onCloudControl(1).
        onCloudControl(direction);
    }

    default void onFpsChanged(int originFps, int currentFps) {
        // The original rate becomes max and the current rate becomes progress: originFps 25 and
        // currentFps 15 call onBufferProgress(25, 15).
        onBufferProgress(originFps, currentFps);
    }

    /** A snapshot was uploaded; url is where it went. */
    default void onUploadImage(String imagePath, String url) {
        // Both arguments keep their order: the local snapshot path first, the upload address
        // second.
        onFile(imagePath, url);
    }

    default void onScreenChanged(boolean isFullScreen) {
        onFullScreenChanged(isFullScreen);
        setFullScreen(isFullScreen);
    }

    default void onMuteChanged(boolean isMute) {
    }

    /** Recording: 1 started, 2 saved (msg = result), other codes failed with msg. */
    default void onRecordStatus(int status, String msg) {
        // Status and message reach all three names unchanged, so each name must tell start, save
        // and failure apart by the status alone.
        onPlayStateError(status, msg);
        onTip(status, msg);
        onRecordResult(status, msg);
    }

    default void onVideoProgress(StreamInfo streamInfo) {
        // The same StreamInfo reference goes to five names in turn, so a change made by an earlier
        // name is seen by the later ones.
        onProgress(streamInfo);
        onStreamInfo(streamInfo);
        onP2PStatus(streamInfo);
        onEventReceived(streamInfo);
        onItemClick(streamInfo);
    }

    default void onPlayComplete() {
        onPlayCompleted();
        onPlayerCompleted();
    }

    // The names the screens use.
    default void setFullScreen(boolean isFullScreen) {
    }


    default void onCameraReady() {
    }

    default void onPlayingChanged(boolean isPlaying) {
    }

    default void onPlayStateChanged(boolean onPlay) {
    }

    default void onStateChanged(boolean isPlaying) {
    }

    default void onPlayerStateChanged(int index) {
    }

    default void onError(int errorCode) {
    }

    default void onError(int code, String msg) {
    }

    default void onPlayError(int errCode) {
    }

    default void onErrorOccurred(int errorCode, String errorMsg) {
    }

    default void onCloudControl(int type) {
    }

    default void onBufferProgress(int max, int progress) {
    }

    default void onFullScreenChanged(boolean isFullScreen) {
    }

    default void onPlayStateError(int playState, String extra) {
    }

    default void onTip(int type, String message) {
    }

    default void onRecordResult(int loadStatus, String error) {
    }

    default void onProgress(StreamInfo streamInfo) {
    }

    default void onStreamInfo(StreamInfo streamInfo) {
    }

    default void onP2PStatus(StreamInfo streamInfo) {
    }

    default void onPlayCompleted() {
    }

    /**
     * onPlaying passes a boolean and selects the other overload, so no report here reaches this
     * int form.
     */
    default void onPlayStateChanged(int playState) {
    }

    default void onBufferingUpdate(int percent) {
    }

    default void onVideoSizeChanged(int videoWidth, int videoHeight) {
    }

    default void onVideoInfo(String pts, String timeBase) {
    }

    default void onStatusChanged(String errorCode, String errorMessage) {
    }

    default void onSizeChanged(int width, int height) {
    }

    default void onProgress(int progress) {
    }

    default void onRecordChanged(boolean isRecording) {
    }

    default void onBuyClick(int buy) {
    }

    default void onScreenInit(int screenInitX, int screenInitY) {
    }

    default void onModeChanged(String oldMode, String newMode) {
    }

    default void onProgressUpdate(int currentSeconds, int totalSeconds) {
    }

    default void onTitleChanged(String title, String currentTime) {
    }

    default void onPlayerReady() {
    }

    default void onVideoPaused() {
    }

    default void onEventReceived(StreamInfo streamInfo) {
    }

    default void onPlayerCompleted() {
    }

    default void onPlayPositionChanged(int position) {
    }

    default void onStateChanged(int state) {
    }

    default void onPlayerStopped() {
    }

    default void onDeviceInfoChanged(String token, String sn) {
    }

    default void onPlayerPlaying() {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    default void onRecordStateChanged(int recordState) {
    }

    default void onFileInfoChanged(String path, String summary) {
    }

    default void onVideoReleased() {
    }

    default void onVideoPrepared() {
    }

    default void onPlayMessage(int code, String message) {
    }

    default void onProgressChanged(int current, int total) {
    }

    default void onFile(String path, String fileUrl) {
    }

    default void onItemClick(StreamInfo streamInfo) {
    }

    default void onItemSelected(int count) {
    }

    default void onRetry() {
    }

    default void onRefreshStart() {
    }

    default void onTalkPressed() {
    }
}
