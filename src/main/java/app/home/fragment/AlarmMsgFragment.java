/*
 * Shows one camera's cloud alarm clips for a single day. initData reads the camera, date and an
 * optional clip from the host activity's intent, builds the list request, and asks the server
 * whether the alarm service is on. That answer picks the layout: either the native list with the
 * player, or a web page with a progress bar. The type spinner and the date picker both rebuild the
 * query parameters in the shared request and reload the list. Tapping a row, or the first-row
 * autoplay, feeds the URL to the player through playInfo. The download button binds a file
 * service, and serviceBound records whether it must still be unbound.
 */
package app.home.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.service.LoadFileService;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.adapter.AlertMsgAdapter;
import app.device.api.ApiClient2;
import app.dialog.CalendarDialog;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import picker.model.PickerConfig;
import app.device.touch.player.model.PlayInfo;
import app.device.touch.player.listener.PlayerListener;
import sdk.media.core.model.StreamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the calendar dialog, list adapter, web view, player and spinner;
 * several of those callbacks further down are empty.
 */
public class AlarmMsgFragment extends BaseAlarmFragment implements View.OnClickListener, CalendarDialog.CalendarCallback, AlertMsgAdapter.AlertMsgListener, CustomWebView.WebViewListener, PlayerListener, SmartSpinner.SpinnerListener {

    /** 是否开启了云告警服务 */
    public boolean alarmEnabled = false;

    /** 播放器控件 */
    public VideoPlayer player;
    /** 播放信息 */
    public PlayInfo playInfo;
    /** 是否正在下载视频 */
    public boolean downloading = false;
    /** 日期选择弹窗 */
    public CalendarDialog datePicker;
    /** 视频项适配器 */
    public AlertMsgAdapter videoAdapter;
    /** 当前选中的日期 */
    public String selectedDate;
    /** 告警类型选择控件 */
    public SmartSpinner typeSpinner;
    /** 当前显示的设备 */
    public DeviceBean camera;
    /** 列表请求参数 */
    public PickerConfig request;
    /** 列表控件 */
    public UniversalRVWithPullToRefresh recycleView;
    /** 当前选中的告警类型索引 */
    public int tabIndex;
    /** 选中的视频 ID */
    public int videoId;
    /** 下载服务是否已绑定 */
    public boolean serviceBound;
    /** 当前播放视频 URL */
    public String videoUrl;
    /** 当前播放视频名称 */
    public String videoName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_msg;
    }

    /**
     * Expects initView to have set player, typeSpinner and recycleView already, because calling
     * methods on those null fields would throw NullPointerException.
     */
    @Override
    public void initData() {
        if (getActivity() == null) return;
        camera = (DeviceBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        selectedDate = getActivity().getIntent().getStringExtra("SEL_DATE");
        // Without a camera nothing below runs, so request and videoAdapter stay unset.
        if (camera == null)
            return;
        if (StringUtils.isEmpty(selectedDate)) {
            selectedDate = DateUtils.getToday();
        }
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        videoId = getActivity().getIntent().getIntExtra("VIDEO_ID", 0);
        // A nonempty videoUrl is played as soon as the alarm service is known to be on. It also
        // stops onVideoListLoaded from auto-playing the first row.
        videoUrl = getActivity().getIntent().getStringExtra("intent_string");
        videoName = getActivity().getIntent().getStringExtra("video_name");
        player.setCamera(camera);
        //设置告警类型
        typeSpinner.setData(getDetectionTypes(camera.getDeviceType()));
        requestAlarmData();
        // The list is set up only while alarmEnabled is still false at this point; it starts out
        // false.
        if (alarmEnabled)
            return;
        //初始化告警视频列表
        request = new PickerConfig();
        request.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        request.setSubtitle(ApiClient2.getInstance().defaultSubtitle);
        // The type argument is null here, and the time range covers the whole selected day: the
        // date string with 00:00:00 and with 23:59:59, each turned into a timestamp.
        request.setExtras(ApiClient2.getInstance().buildAlarmParams(camera.getCameraId(), null,
                String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")),
                String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        request.setDataKey("videos");
        videoAdapter = new AlertMsgAdapter(getActivity());
        if(videoId != 0){
            videoAdapter.setSelectedId(videoId);
        }
        videoAdapter.setListener(this);
        request.setText("AlarmMsgFragment");
        request.setChecked(true);
        request.setLeftText("page");
        recycleView.setISFirstDeal(false);
        // Runs after each list load to update the count label and possibly start playback.
        request.setCallback(result -> onVideoListLoaded(result));
        recycleView.loadData(request, videoAdapter);
    }

    /**
     * Two chained calls: the camera's alarm query response is handed to queryAlarms, whose status
     * then reaches handleAlarmResult. Also rerun when the network comes back or a payment
     * succeeds.
     */
    public final void requestAlarmData() {
        ApiClient2.getInstance().queryAlarmsByCamera("AlarmMsgFragment", camera.getCameraId(), apiResponse -> 
            loadAlarmData(apiResponse)
        );
    }

    private void loadAlarmData(ApiResponse apiResponse){
        ApiClient2.getInstance().queryAlarms(apiResponse, (status) -> handleAlarmResult(apiResponse, status));
    }

    /**
     * A failed status shows the empty layout in its request-failed state. On success, "alarm" or
     * "tried" equal to 1 means true; a missing "alarm" key leaves alarmEnabled unchanged. The
     * (int) casts require Integer values in the result map.
     */
    private void handleAlarmResult(ApiResponse apiResponse, ResultCodes.ResultStatus status){
        if(status == ResultCodes.ResultStatus.SUCCESS){
            viewHelper.setVisible(R.id.emptyLayout, false);
            if(MapUtils.get(apiResponse.getResultMap(), "alarm") != null){
                alarmEnabled = 1 == (int)MapUtils.get(apiResponse.getResultMap(), "alarm");
            }
            boolean triedFree = MapUtils.get(apiResponse.getResultMap(), "tried") != null && 1 == (int)MapUtils.get(apiResponse.getResultMap(), "tried");
            if(alarmEnabled){
                showAlarmState(true, triedFree);
            }else{
                showAlarmState(false, triedFree);
            }
        }else{
            viewHelper.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout)viewHelper.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyLayoutType.REQ_FAIL);
        }
    }

    /**
     * Indexed by tabIndex. Entries line up with the labels from getDetectionTypes: 0 with the
     * total-message label, then move, voice, cry and video upload.
     */
    public String[] aTypes = new String[]{"", "MOVE", "VOICE", "CRY", "VIDEO_UPLOAD"};
    /**
     * Used instead of aTypes for I9MAX and I10M series devices. For example, tabIndex 2 gives
     * "LINGER" here but "VOICE" from aTypes.
     */
    public String[] i9Types = new String[]{"", "MOVE", "LINGER", "LONGLINGER"};

    /**获取设备告警类型**/
    public List<String> getDetectionTypes(DeviceModel model) {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.total_message));
        // 添加动态检测
        if (DeviceModel.isQT2(model)) {
            list.add(getString(R.string.move_detection));
            list.add(getString(R.string.voices_detection));
            list.add(getString(R.string.cry_detection));
            list.add(getString(R.string.video_msg));
        } else if(DeviceModel.isQ1ProSeries(model)){
            list.add(getString(R.string.move_detection));
            list.add(getString(R.string.voices_detection));
            list.add(getString(R.string.cry_detection));
        }else if (DeviceModel.isI9MAX(model) || DeviceModel.isI10MSeries(model)) {
            list.add(getString(R.string.move_detection));
            list.add(getString(R.string.lock_linger));
            list.add(getString(R.string.lock_linger_long));
        } else {
            list.add(getString(R.string.move_detection));
        }
        return list;
    }

    /** 根据是否开通显示界面 */
    public void showAlarmState(boolean alarmState, boolean triedFree) {
        // A fresh PlayInfo is made only on this branch, and playVideo does nothing while playInfo
        // is null. Playback therefore cannot start before the service is known to be on.
        if (alarmState) {
            playInfo = new PlayInfo();
            viewHelper.setVisible(R.id.EventLayout, true);
            viewHelper.setVisible(R.id.EventWV, false);
            viewHelper.setVisible(R.id.Event_PB, false);
            if(!StringUtils.isEmpty(videoUrl)){
                playVideo(videoUrl, videoName);
            }
        } else {
            viewHelper.setVisible(R.id.EventLayout, false);
            viewHelper.setVisible(R.id.EventWV, true);
            viewHelper.setVisible(R.id.Event_PB, true);
            CustomWebView EventWV = viewHelper.getView(R.id.EventWV);
            // Routes page events to the WebViewListener methods below. The cast requires the host
            // activity to be a BaseActivity.
            EventWV.setOnWebViewListener((BaseActivity)getActivity(), AlarmMsgFragment.this);
            // An empty unread count is sent to the page as "0".
            String noReadAlarmCount = StringUtils.isEmpty(camera.getNoReadAlarmCount()) ? "0" : camera.getNoReadAlarmCount();
            String url = ApiClient2.getInstance().alarmUrl + "0";
            EventWV.loadUrl(url);
            EventWV.setAlarmCount(noReadAlarmCount);
            EventWV.setCamera(camera);
            EventWV.setPageType(Integer.valueOf("0"));
            EventWV.setDeviceId(camera.getCameraId());
            EventWV.setDeviceType(camera.getDeviceType());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shows the bar and resets it to 0 at the start of each page load. onPageFinished and
        // onWebLoadFinished hide it again.
        viewHelper.setVisible(R.id.Event_PB, true);
        viewHelper.setProgress(R.id.Event_PB, 0);
    }

    @Override
    public void onWebProgressChanged(WebView view, int newProgress) {
        viewHelper.updateProgress(R.id.Event_PB, newProgress, 100);
    }

    @Override
    public void onPageChanged(int page) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Event_PB, false);
    }

    @Override
    public void onWebLoadFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Event_PB, false);
    }

    @Override
    public void onWebPageLoaded(WebView webView, String title) {
        // The cast requires the host to be an EventMessageActivity.
        EventMessageActivity activity = (EventMessageActivity) getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Once bound, installs a callback on the service. A download sets downloading when it starts
     * and clears it when it ends; a later success or failure then unbinds the service and shows
     * the message.
     */
    public ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadFileService.LoadBinder binder = (LoadFileService.LoadBinder) service;
            binder.getService().setCallback(new LoadFileService.LoadCallback() {
                // Setting downloading makes onVideoPlayerClick refuse a second download until this
                // one ends.
                private void showStartToast(){
                    downloading = true;
                    Toast.makeText(ProjectContext.appContext, getString(R.string.start_download), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStart() {
                    getActivity().runOnUiThread(() -> showStartToast());
                }

                @Override
                public void onSuccess(String msg) {
                    downloading = false;
                    // Checking and clearing serviceBound keeps unbindService from being called
                    // twice, which would throw IllegalArgumentException. If the connection was
                    // already unbound elsewhere, the message toast is skipped as well.
                    if (serviceBound) {
                        getActivity().unbindService(downloadConnection);
                        serviceBound = false;
                        getActivity().runOnUiThread(() ->
                            Toast.makeText(ProjectContext.appContext, msg, Toast.LENGTH_LONG).show()
                        );
                    }
                }

                @Override
                public void onFail(String msg) {
                    downloading = false;
                    if (serviceBound) {
                        getActivity().unbindService(downloadConnection);
                        serviceBound = false;
                        getActivity().runOnUiThread(() -> Toast.makeText(ProjectContext.appContext, msg, Toast.LENGTH_LONG).show());
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Hands the URL and name to the service as intent extras. serviceBound is set right after
     * bindService, before onServiceConnected has run.
     */
    public final void startDownload(String url, String videoName) {
        Intent intent = new Intent(getActivity(), LoadFileService.class);
        intent.putExtra("intent_string", url);
        intent.putExtra("video_name", videoName);
        getActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    public void onTaskResult(ApiResponse rsp) {
        // A network failure unbinds any running download. Network recovery rechecks the alarm
        // service and refreshes the list. A successful payment only rechecks the service.
        super.onTaskResult(rsp);
        if ("NetWorkStateFail".equals(rsp.getTaskId())) {
            showToast(getString(R.string.network_error));
            if (serviceBound) {
                getActivity().unbindService(downloadConnection);
                serviceBound = false;
            }
        } else if ("NetWorkStateSucc".equals(rsp.getTaskId())) {
            requestAlarmData();
            recycleView.setRefresh();
        } else if ("pay_succ".equals(rsp.getTaskId())) {
            requestAlarmData();
        }
    }

    /**播放第一个视频**/
    private void playFirstVideo(){
        playVideo((String) videoAdapter.getList().get(0).get("video_url"), String.valueOf(SystemClock.currentThreadTimeMillis()));
    }

    private void onVideoListLoaded(ApiResponse apiResponse) {
        if(getActivity() == null) return;
        // The label is the row count followed by a localized suffix; for 3 rows it starts with
        // "3".
        viewHelper.setText(R.id.tv_total_massage, videoAdapter.getList().size() + getString(R.string.num_video));
        // An empty list clears the player's video info. Otherwise all rows are unchecked, and row
        // 0 is checked and played 500 ms later, but only if the intent gave no clip and the player
        // is idle.
        if (videoAdapter == null || videoAdapter.getList() == null || videoAdapter.getList().size() <= 0) {
            player.setVideoInfo(null);
        } else {
            videoAdapter.setAllChecked(false);
            if (StringUtils.isEmpty(videoUrl) && !player.getIsPlaying()) {
                videoAdapter.setChecked(0, true);
                recycleView.postDelayed(() -> {
                    playFirstVideo();
                }, 500);
            }
        }
    }

    /**
     * Looks up the views and listeners that initData and the callbacks depend on. The player is
     * set to cloud-alarm mode and unmuted, and the spinner popup is anchored to R.id.lines.
     */
    @Override
    public void initView() {
        player = viewHelper.getView(R.id.video_player);
        player.setPlayType(VideoPlayer.PlayerType.CLOUD_ALARM);
        player.setMuteStatus(false);
        player.setVideoPlayerListener(this);
        typeSpinner = viewHelper.getView(R.id.smart_spinner);
        typeSpinner.setActivity(getActivity());
        typeSpinner.setShowAsPup(viewHelper.getView(R.id.lines));
        typeSpinner.setListener(this);
        recycleView = viewHelper.getView(R.id.recycle_view);
        viewHelper.setOnClickListener(R.id.tv_total_massage, this);
        viewHelper.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(getActivity());
        datePicker.setCallback(this);
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        // Full screen drops the 16:9 ratio, uses a MATCH_CONSTRAINT width and hides the host's
        // NavBar. Leaving full screen restores 16:9 at MATCH_PARENT width. The cast requires an
        // EventMessageActivity host.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        layoutParams.dimensionRatio = fullscreen ? null : "16:9";
        layoutParams.width = fullscreen ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ConstraintLayout.LayoutParams.MATCH_PARENT;
        ((EventMessageActivity) getActivity()).viewHelper.setVisible(R.id.NavBar, !fullscreen);
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        // onClick splits this string on "-" into three integers, so the year-month-day shape must
        // be kept.
        selectedDate = year + "-" + month + "-" + day;
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        // Keeps the current spinner type while changing the day, taking it from i9Types or aTypes
        // by device model. changeData then reloads the list with the updated request.
        request.setExtras(ApiClient2.getInstance().buildAlarmParams(camera.getCameraId(),
            ((DeviceModel.isI9MAX(camera.getDeviceType()) || DeviceModel.isI10MSeries(camera.getDeviceType())) ? i9Types[tabIndex] : aTypes[tabIndex]),
            String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")),
            String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        recycleView.changeData(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_date) {
            datePicker.show();
            // Integer.valueOf throws NumberFormatException unless all three parts are numeric. A
            // date with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] dates = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]), Integer.valueOf(dates[2]));
            if (camera != null) {
                datePicker.setDeviceId(camera.getCameraId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds a download that is still bound. Playback is paused and stopped only if the
        // player is playing.
        if (serviceBound && getActivity() != null) {
            getActivity().unbindService(downloadConnection);
            serviceBound = false;
        }
        if(player != null && player.getIsPlaying()) {
            player.onVideoPause();
            player.onVideoStop();
        }
    }

    private void pauseVideo(){
        player.onVideoPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses through the player's message queue after 100 ms rather than right away.
        player.postDelayed(() -> pauseVideo(), 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("AlarmMsgFragment", "onResume");
        // Resumes playback. super.onResume also registers for network state changes.
        if (player != null) {
            player.onVideoContinuePlay();
        }
    }

    /** 播放指定视频 */
    public void playVideo(String url, String videoName) {
        // Does nothing until showAlarmState has created playInfo. Every play uses REPLAY_TYPE and
        // video id 0. After setPlayer, the player's current mute state is applied again together
        // with devicePwd.
        if(playInfo == null) return;
        playInfo.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
        playInfo.setUrl(url);
        playInfo.setVideoName(videoName);
        playInfo.setCameraId(camera.getCameraId());
        playInfo.setVideoID(0);
        if (player != null) {
            player.setPlayer(playInfo, false, false);
            player.setMute(player.isMute(), player.devicePwd);
        }
    }

    @Override
    public void onItemSelected(Map<String, Object> item) {
        playInfo.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
        playInfo.setUrl((String) item.get("video_url"));
        playInfo.setVideoName(String.valueOf(SystemClock.currentThreadTimeMillis()));
        playInfo.setCameraId(camera.getCameraId());
        playInfo.setVideoID(0);
        player.setPlayer(playInfo, false, false);
        player.setMute(player.isMute(), player.devicePwd);
    }

    @Override
    public void onSpinnerSelected(String type, int tabIndex) {
        // Storing the index lets a later date change keep this type filter.
        this.tabIndex = tabIndex;
        request.setExtras(ApiClient2.getInstance().buildAlarmParams(camera.getCameraId(),
            ((DeviceModel.isI9MAX(camera.getDeviceType()) || DeviceModel.isI10MSeries(camera.getDeviceType())) ? i9Types[tabIndex] : aTypes[tabIndex]),
            String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")),
            String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        recycleView.changeData(request);
    }

    @Override
    public void onVideoPlayerClick(View view) {
        // Only the download button is handled; while a download runs, a toast is shown instead of
        // starting another.
        if(view.getId() == R.id.VideoPlayer_download){
            if(!downloading){
                startDownload(playInfo.getUrl(), playInfo.getVideoName());
            }else{
                showToast(getString(R.string.down_loading));
            }
        }
    }

    /**
     * From here, the remaining overrides except onFragmentVisible are empty, so these events have
     * no effect on this screen.
     */
    @Override
    public void onItemClick(StreamInfo streamInfo) {

    }

    @Override
    public void onItemSelected(int count) {

    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void onAllSelected() {

    }

    @Override
    public void onRangeSelected(int range) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onErrorOccurred(int errorCode, String errorMsg) {

    }

    @Override
    public void onStateChanged(boolean isPlaying) {

    }

    @Override
    public void onProgressUpdate(int currentSeconds, int totalSeconds) {

    }

    @Override
    public void onTitleChanged(String title, String currentTime) {

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        Logger.i("AlarmMsgFragment", "layoutVisiable");
        // Hands the last playInfo back to the player when it has a URL and nothing is playing, so
        // the previous clip loads again once the fragment is visible.
        if(player != null && !player.getIsPlaying() && playInfo != null && !StringUtils.isEmpty(playInfo.getUrl())){
            player.setPlayer(playInfo, false, false);
        }
    }
}
