/*
 * Plays a camera's cloud-stored recordings by day, or shows a web page when the camera has none.
 * initView looks up the player and time ruler and registers the event listener, then initData
 * reads the camera from the arguments and, unless its type id is "RA2", asks the server whether
 * recordings exist. With recordings, the day's segments are fetched, clipped to the day, drawn on
 * the ruler, and playback starts at the first segment; without them a CustomWebView is added
 * instead. Dragging the ruler or picking a calendar date calls playAtTime or loadTimeRules again,
 * and stream timestamps from the event bus move currentTime forward and scroll the ruler with it.
 */
package app.home.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import sdk.media.core.model.EventMessage;
import sdk.media.core.model.StreamInfo;
import sdk.media.core.event.EventBus;
import sdk.media.core.event.EventDispatcher;
import app.device.api.ApiClient2;
import app.dialog.CalendarDialog;
import app.device.model.DeviceBean;
import app.device.listener.Selectable;
import app.device.util.BackHandler;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.device.touch.player.model.PlayInfo;
import app.device.touch.player.listener.PlayerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraRecordFragment extends BaseAlarmFragment implements CalendarDialog.CalendarCallback, TimeRuleView.OnTimeChangedListener
        , View.OnClickListener, PlayerListener, CustomWebView.OnWebViewListener, Selectable {

    public static String TAG = CameraRecordFragment.class.getName();
    /**
     * Set to today when recordings exist and replaced by the calendar pick; playAtTime and
     * onActivityResult rebuild timestamps from these strings.
     */
    public String year, month, day; //当前选中的 年 月 日
    /**
     * Handed to CalendarDialog.setDaysWithList each time the calendar opens.
     */
    public List<String> dates = new ArrayList<>();
    public DeviceBean cameraInfo;
    public VideoPlayer videoPlayer;
    public TimeRuleView timeRuler;
    /**
     * Created in updateRecordView when recordings exist and reused by every playAtTime call.
     */
    public PlayInfo playParams;
    /**
     * Base replay address from "play_url"; playAtTime appends start_time and end_time, and does
     * nothing while it is empty.
     */
    public String playUrl = "";
    /**
     * Segment maps whose "start_time" and "end_time" are seconds; onTimeRulesLoaded clips them to
     * the requested day before playAtTime searches them.
     */
    public List<HashMap<String, Object>> timeRules = new ArrayList<>();
    /**
     * Stays true until playAtTime starts a stream; once false, each new seek or date stops the
     * running stream first.
     */
    public boolean idle = true;
    /**
     * Ruler position in the unit of TimePart.startTime; seeded from the first segment, set by
     * drags and advanced by stream timestamps.
     */
    public int currentTime;
    public boolean hasRecord = false;
    public boolean hasTried = false;
    /**
     * Last stream timestamp in seconds; zero means no baseline yet, so the next timestamp is only
     * stored, not added.
     */
    public long lastPlayTime = 0;
    /**
     * Set when playback starts; onResume continues the player only while this is true.
     */
    public boolean needResume;
    public boolean paySucceeded;
    /**
     * True between onPause and onResume, so a player that becomes ready in the background is
     * paused at once.
     */
    public boolean paused;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_record;
    }


    @Override
    public void onPageStarted(WebView view, String url,
                              Bitmap favicon) {
        // Shows the page progress bar when the web view starts loading.
        viewHelper.setVisible(R.id.Browser_PB, true);
        viewHelper.setVisibility(R.id.Browser_PB, View.VISIBLE);
    }

    //拉取云录像 回调
    private void onRecordDaysLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        // Runs before the status is checked, so it happens on failure too.
        releaseResources();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Both keys must be present; if either is missing, hasRecord and hasTried keep their
            // previous values, false at first, which leads to the web view branch.
            if (MapUtils.get(response.getResultMap(), "video") != null && MapUtils.get(response.getResultMap(), "tried") != null) {
                hasRecord = 1 == ((Integer) MapUtils.get(response.getResultMap(), "video"));
                hasTried = 1 == ((Integer) MapUtils.get(response.getResultMap(), "tried"));
            }
            // Both branches pass hasTried along; only the recording flag differs.
            if (hasRecord) {
                updateRecordView(true, hasTried);
            } else {
                updateRecordView(false, hasTried);
            }
        }
    }

    /**
     * Two requests in sequence: fetchRecordDays gets the raw response, requestRecordDays turns it
     * into a status, and onRecordDaysLoaded acts on it. Called from initData and again after a
     * "pay_succ" task.
     */
    public final void queryRecordDays() {
        initLocalService();
        ApiClient2.getInstance().fetchRecordDays(TAG, cameraInfo.getCameraId(), response -> requestRecordDays(response));
    }

    private void requestRecordDays(ApiResponse response) {
        // The status from getRecordDays is passed on together with the same response object.
        ApiClient2.getInstance().getRecordDays(response, status -> onRecordDaysLoaded(response, status));
    }


    public final void loadTimeRules(long startTime, long endTime) {
        // Resetting the timestamp baseline keeps the first timestamp of the new stream from being
        // measured against the old day; the ruler is cleared so old segments vanish while the
        // request runs.
        this.lastPlayTime = 0;
        timeRuler.clearTimePartList();
        ApiClient2.getInstance().fetchTimeRules(TAG, cameraInfo.getCameraId(), startTime, response -> requestTimeRules(startTime, endTime, response));
    }

    private void requestTimeRules(long startTime, long endTime, ApiResponse response) {
        // The same getRecordDays step turns this response into a status before the segments are
        // parsed.
        ApiClient2.getInstance().getRecordDays(response, status -> onTimeRulesLoaded(response, startTime, endTime, status));
    }

    //获取时间分段数据 回调
    private void onTimeRulesLoaded(ApiResponse response, long startTime, long endTime, ResultCodes.ResultStatus status) {
        // The loading dialog closes whatever the status is.
        DialogHelper.getInstance().dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // A successful reply replaces both the address and the segment list; an empty or
            // missing list clears the ruler and shows the no-playback toast.
            playUrl = MapUtils.getString(response.getResultMap(), "play_url");
            timeRules = MapUtils.getList(response.getResultMap(), "times");
            if (timeRules == null || timeRules.size() == 0) {
                timeRuler.clearTimePartList();
                ToastUtils.show(getString(R.string.no_playblack));
            } else {
                List<TimeRuleView.TimePart> partList = new ArrayList<>();
                for (HashMap<String, Object> map : timeRules) {
                    long startTimes = Long.parseLong(MapUtils.getString(map, "start_time"));
                    long endTimes = Long.parseLong(MapUtils.getString(map, "end_time"));
                    // Clips each segment to the requested day and writes the clipped value back
                    // into the map, so playAtTime uses the same bounds. Example: day 1000..86399,
                    // segment 900..1500 becomes 1000..1500.
                    if (startTime > startTimes) {
                        startTimes = startTime;
                        map.put("start_time", startTime);
                    }
                    if (endTime < endTimes) {
                        endTimes = endTime;
                        map.put("end_time", endTimes);
                    }
                    TimeRuleView.TimePart part = new TimeRuleView.TimePart();
                    // Segment times are seconds, so they are multiplied by 1000 before
                    // DateUtils.toSeconds.
                    part.startTime = DateUtils.toSeconds(startTimes * 1000);
                    part.endTime = DateUtils.toSeconds(endTimes * 1000);
                    Logger.info(TAG, "startTime: " + TimeRuleView.formatTimeHHmmss(part.startTime) + "  endTime: " + TimeRuleView.formatTimeHHmmss(part.endTime));
                    partList.add(part);
                }

                if (partList.size() > 0) {
                    timeRuler.clearTimePartList();
                    timeRuler.setTimePartList(partList);
                    // Playback begins at the start of the first segment, in the order the server
                    // listed them.
                    currentTime = partList.get(0).startTime;
                    Logger.info(TAG, "scrollTime: " + TimeRuleView.formatTimeHHmmss(currentTime));

                    // Starts playing only while the fragment is attached and marked visible;
                    // otherwise the ruler is filled but nothing plays.
                    if (getActivity() != null && getUserVisibleHint()) {
                        playAtTime(TimeRuleView.formatTimeHHmmss(currentTime));
                        timeRuler.setCurrentTime(currentTime);
                    }
                }
            }
        }
    }

    /**
     * With recordings, it hooks up the ruler and player listeners, selects today and loads today's
     * segments. Without them, it creates a CustomWebView in the cameraRecordWV container; each
     * call on that branch adds another web view.
     */
    public void updateRecordView(boolean hasRecord, boolean hasTried) {
        if (hasRecord) {
            timeRuler.setOnTimeChangedListener(this);
            playParams = new PlayInfo();
            videoPlayer.setVideoPlayerListener(this);
            //开始时间
            year = DateUtils.currentYear();
            month = DateUtils.currentMonth();
            day = DateUtils.currentDay();
            //拉取播放列表 年 月日
            long startTime = DateUtils.parseTimestamp(DateUtils.today() + " 00:00:00");
            long endTime = DateUtils.parseTimestamp(DateUtils.today() + " 23:59:59");
            loadTimeRules(startTime, endTime);
            viewHelper.setVisible(R.id.cameraRecord, true);
            viewHelper.setVisible(R.id.cameraRecordWV, false);
            viewHelper.setVisible(R.id.Browser_PB, false);
        } else {
            viewHelper.setVisible(R.id.cameraRecord, false);
            viewHelper.setVisible(R.id.cameraRecordWV, true);
            viewHelper.setVisible(R.id.Browser_PB, true);
            ViewGroup.LayoutParams para;
            para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            CustomWebView webView = new CustomWebView(getActivity());
            webView.setLayoutParams(para);
            RelativeLayout webView_RL = viewHelper.getView(R.id.cameraRecordWV);
            webView_RL.addView(webView);
            // The host activity is cast to RecordActivity, so this fragment must live inside one.
            webView.setOnWebViewListener((RecordActivity) getActivity(), this);
            webView.setInfoMsg(hasTried);
            // Loads baseUrl with "1" appended and sets page type 1, then hands the web view the
            // camera id and bean.
            webView.loadUrl(ApiClient2.getInstance().baseUrl + "1");
            webView.setPageType(Integer.valueOf("1"));
            webView.setDeviceId(cameraInfo.getCameraId());
            webView.setCamera(cameraInfo);
        }
    }

    /**
     * 根据时间点播放
     */
    public final void playAtTime(String time) {

        // The formatDate output is joined to the HH:mm:ss text with nothing in between, so its
        // format decides what parseTimestamp receives.
        String playTime = new StringBuffer().append(DateUtils.formatDate(year, month, day)).append(time).toString();
        final Long selTime = DateUtils.parseTimestamp(playTime);
        // A running stream is stopped only if one was started before.
        if (!idle)
            videoPlayer.onVideoStop();
        lastPlayTime = 0;
        // With no address, no camera or no segments it returns silently; the toast shows only when
        // segments exist but none contains the time.
        if (!StringUtils.isEmpty(playUrl) && cameraInfo != null && timeRules != null && !timeRules.isEmpty()) {
            for (Map map : timeRules) {
                Long startTime = Long.parseLong(MapUtils.getString(map, "start_time"));
                Long endTime = Long.parseLong(MapUtils.getString(map, "end_time"));
                // Bounds are inclusive, and playback runs to the end of the matching segment.
                // Example: selecting 1200 in segment 1000..1500 plays
                // playUrl&start_time=1200&end_time=1500.
                if (selTime >= startTime && selTime <= endTime) {
                    idle = false;
                    needResume = true;
                    paused = false;
                    String url = playUrl + "&start_time=" + selTime + "&end_time=" + endTime;
                    Logger.info(TAG, "playUrl: " + url);
                    playParams.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
                    playParams.setUrl(url);
                    playParams.setCameraId(cameraInfo.getCameraId());
                    playParams.setVideoID(0);
                    videoPlayer.setPlayer(playParams, cameraInfo.getDeviceType(), false, false);
                    // Applies the player's current mute state again to the new stream.
                    videoPlayer.setMute(videoPlayer.isMute(), MediaControl.AgreementType.RTMP);
                    return;
                }
            }
            ToastUtils.show(getString(R.string.no_playblack));
        }
    }

    @Override
    public void onPlayPositionChanged(int position) {
    }


    //时间条滑动监听
    @Override
    public void onTimeChanged(int time) {
        // Called when a drag ends: the floating time label is hidden and playback seeks to the
        // released time.
        currentTime = time;

        viewHelper.setGone(R.id.record_video_time, true);
        playAtTime(TimeRuleView.formatTimeHHmmss(time));
    }

    @Override
    public void onTimeScrolling(int time) {
        // During a drag, the floating label follows the ruler time without changing playback.
        viewHelper.setGone(R.id.record_video_time, false);
        viewHelper.setText(R.id.record_video_time, TimeRuleView.formatTimeHHmmss(time));
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        if (getActivity() == null) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        // Full screen drops the 16:9 ratio and uses MATCH_CONSTRAINT width; normal mode restores
        // 16:9 at full width. The navigation bar and the screenshot button are hidden while in
        // full screen.
        params.dimensionRatio = isFullScreen ? null : "16:9";
        params.width = isFullScreen ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ConstraintLayout.LayoutParams.MATCH_PARENT;
        videoPlayer.setLayoutParams(params);
        ((RecordActivity) getActivity()).setNavBarVisible(!isFullScreen);
        viewHelper.setVisible(R.id.iv_screen, !isFullScreen);

    }

    @Override
    public void onStateChanged(int state) {

    }


    @Override
    public void onEventReceived(StreamInfo event) {

    }


    @Override
    public void onErrorOccurred(int errorCode, String errorMsg) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onPlayerStopped() {

    }

    @Override
    public void onPlayerCompleted() {

    }


    @Override
    public void onDeviceInfoChanged(String token, String sn) {

    }

    //日历选择监听
    @Override
    public void onDateSelected(String year, String month, String day) {
        Logger.info(TAG, year + "-" + month + "-" + day);
        // Stores the picked day for later playAtTime calls, updates the date label, stops any
        // stream and loads that day's segments.
        this.year = year;
        this.month = month;
        this.day = day;
        viewHelper.setText(R.id.record_video_calendar, year + "-" + month + "-" + day);
        if (!idle)
            videoPlayer.onVideoStop();
        StringBuffer startStr = new StringBuffer().append(DateUtils.formatDate(year, month, day)).append("00:00:00");
        StringBuffer endBuffer = new StringBuffer().append(DateUtils.formatDate(year, month, day)).append("23:59:59");

        long startTime = DateUtils.parseTimestamp(startStr.toString());
        long endTime = DateUtils.parseTimestamp(endBuffer.toString());

        loadTimeRules(startTime, endTime);
    }


    /****
     *
     * 播放器 状态监听
     ***/
    @Override
    public void onLoading() {
        //加载 回调
    }

    @Override
    public void onPlayerReady() {
        //播放器准备好
        videoPlayer.setMute(false, videoPlayer.devicePwd);
        timeRuler.scrollView(currentTime);
        if (paused || ((RecordActivity) getActivity()).isRecordingActive())
            videoPlayer.onVideoPause();
    }

    @Override
    public void onPlayerPlaying() {
        //播放中回调
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRangeSelected(int range) {

    }

    @Override
    public void onAllSelected() {
    }

    @Override
    public void onVideoPlayerClick(View view) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "--------");
        // Only RESULT_OK with request code 200 reloads the selected day, and only for cameras
        // whose type id is not "RA2"; without recordings a toast is shown instead.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 200) {
                StringBuffer startStr = new StringBuffer().append(DateUtils.formatDate(year, month, day)).append("00:00:00");
                StringBuffer endBuffer = new StringBuffer().append(DateUtils.formatDate(year, month, day)).append("23:59:59");
                if (!"RA2".equals(cameraInfo.getTypeId())) {
                    if (hasRecord) {
                        loadTimeRules(DateUtils.parseTimestamp(startStr.toString()), DateUtils.parseTimestamp(endBuffer.toString()));
                    } else {
                        ToastUtils.show(getString(R.string.no_playblack));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_video_calendar) /* 回放日期 */ {
            // The dialog is shown before the marked days and callback are set.
            CalendarDialog dialog = new CalendarDialog(getActivity());
            dialog.show();
            dialog.setDaysWithList(dates);
            dialog.setCallback(this);
        } else if (id == R.id.iv_screen) /* 截屏 */ {
            // The screen button takes a player screenshot, passing false.
            videoPlayer.screenshot(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that initView registered.
        EventBus.getInstance().unregister(messageListener);
        if (videoPlayer != null) {
            // After the player is released and set to null, the event listener ignores further
            // messages.
            videoPlayer.onVideoStop();
            videoPlayer = null;
            needResume = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set so that onPlayerReady keeps a stream paused if it becomes ready in the
        // background.
        paused = true;
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
            DialogHelper.getInstance().dismissLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Playback continues only when the fragment is visible, attached and had started a stream.
        if (!getUserVisibleHint())
            return;
        if (getActivity() == null)
            return;
        if (needResume && videoPlayer != null) {
            videoPlayer.onVideoContinuePlay();
            videoPlayer.setMute(videoPlayer.isMute(), MediaControl.AgreementType.RTMP);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        viewHelper.setProgress(R.id.Browser_PB, newProgress, 100);
    }


    @Override
    public void initData() {
        // The camera comes from the "intent_bean" argument; without it the host activity is
        // finished and nothing is loaded.
        Bundle mBundle = getArguments();//从activity传过来的Bundle
        if (mBundle != null) {
            cameraInfo = (DeviceBean) mBundle.getSerializable("intent_bean");
        }
        if (cameraInfo == null) {
            getActivity().finish();
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setCamera(cameraInfo);
            if (!TextUtils.isEmpty(cameraInfo.getCameraImg())) {
                videoPlayer.setBgImage(cameraInfo.getCameraImg());
            }
        }

        // Only non-"RA2" cameras query recordings; for "RA2" the player area, web container and
        // progress bar are all hidden.
        if (!"RA2".equals(cameraInfo.getTypeId())) {
            queryRecordDays();
            videoPlayer.setCameraType(cameraInfo.getTypeId());
        } else {
            viewHelper.setVisible(R.id.cameraRecord, false);
            viewHelper.setVisible(R.id.cameraRecordWV, false);
            viewHelper.setVisible(R.id.Browser_PB, false);
        }
    }

    @Override
    public void initView() {
        // Must run before initData, which uses videoPlayer and timeRuler. The ruler starts at the
        // current time until segments arrive.
        timeRuler = viewHelper.getView(R.id.video_time_scroll);
        videoPlayer = viewHelper.getView(R.id.record_player);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.CLOUD_PLAYBACK);
        videoPlayer.setLoadingText(getString(R.string.Generate_a_replay));
        viewHelper.setOnClickListener(R.id.record_video_calendar, this);
        viewHelper.setOnClickListener(R.id.iv_screen, this);
        viewHelper.setText(R.id.record_video_calendar, DateUtils.today());
        timeRuler.setCurrentTime(DateUtils.toSeconds(System.currentTimeMillis()));

        EventBus.getInstance().register(messageListener);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB, false);
    }

    @Override
    public void onReceivedError(WebView view, String url) {

    }

    public EventDispatcher.EventListener messageListener = new EventDispatcher.EventListener() {
        @Override
        public void onEventMessage(EventMessage message) {
            // Messages are dropped once the activity is gone or finishing, or the player has been
            // released.
            if (getActivity() == null || getActivity().isFinishing() || videoPlayer == null) {
                return;
            }
            Logger.info(TAG, "getMessageCode   " + message.getCode());
            switch (message.getCode()) {
                case 13:
                    // Code 13 makes the player show its default image.
                    videoPlayer.showDefaultImage();
                    break;
                case 330:
                    StreamInfo info = (StreamInfo) message.getData();
                    // Only RTMP timestamps move the ruler. They are milliseconds, cut to seconds,
                    // and zero is skipped. Example: lastPlayTime 100 and a new time of 103 add 3
                    // to currentTime.
                    if (MediaControl.AgreementType.RTMP == info.getAgreementType()) {
                        Logger.info(TAG, "播放文件时间戳=" + info.getPlayTime());
                        long time = info.getPlayTime() / 1000;
                        if (time != 0) {
                            if (lastPlayTime != 0) {
                                long delta = time - lastPlayTime;
                                CameraRecordFragment.this.currentTime = (int) (CameraRecordFragment.this.currentTime + delta);
                            }
                            lastPlayTime = time;
                            timeRuler.scrollView(currentTime);
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public boolean isSelectable() {
        // Back first leaves full screen and consumes the press; otherwise BackHandler decides.
        if (videoPlayer != null && videoPlayer.isFullScream()) {
            videoPlayer.changeScreen();
            return true;
        }
        return BackHandler.handleBackPressed(this);
    }

    @Override
    public void onTaskFinished(ApiResponse response) {
        super.onTaskFinished(response);
        // A "pay_succ" task queries recording availability again and records that payment
        // succeeded.
        if ("pay_succ".equals(response.getTaskId())) {
            queryRecordDays();
            paySucceeded = true;
        }
    }

}
