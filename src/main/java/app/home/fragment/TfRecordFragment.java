/*
 * A device's TF-card recordings are played back inside a fragment that links to the camera, loads
 * the card's file list page by page and plays each file on a time ruler. Setting the fragment
 * visible reads the stored device password on a background thread, then asks for TF-card info.
 * That info event saves the password and starts the date query and the file query. Ruler drags,
 * network changes and retries all rebuild the link through LinkController, whose success callback
 * seeks to the ruler time. The flags playing, paused, resumed and seeking, plus the static
 * NetWorkStateReceiver.networkChanged, decide which path each callback takes.
 */
package app.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import sdk.media.core.model.EventMessage;
import sdk.media.core.model.LinkResult;
import sdk.media.core.bean.RemoteFile;
import sdk.media.core.model.StreamInfo;
import core.model.entity.device.TfCardInfo;
import sdk.media.core.event.EventBus;
import sdk.media.core.event.EventDispatcher;
import sdk.media.core.callback.LinkCallback;
import app.device.api.ApiClient2;
import app.device.api.LinkController;
import app.device.model.DeviceBean;
import app.database.DevicePwdDao;
import app.dialog.AddDeviceDialog;
import app.dialog.CalendarDialog;
import app.device.listener.Selectable;
import app.device.util.BackHandler;
import app.device.util.DialogHelper;
import app.device.util.NetworkUtils;
import app.device.touch.player.params.PlayParams;
import app.device.touch.player.listener.PlayerListener;
import app.task.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the calendar, ruler, player, link and back-key callback, so all of these run
 * through the same fields.
 */
public class TfRecordFragment extends BaseAlarmFragment
        implements CalendarDialog.CalendarCallback,
        TimeRuleView.OnTimeChangedListener,
        View.OnClickListener,
        PlayerListener,
        LinkCallback<LinkResult>,
        Selectable {
    public static String TAG = "TFRecordFragment";
    public TimeRuleView timeRuleView;
    public VideoPlayer videoPlayer;
    public CalendarDialog calendarDialog;

    // 当前查询模式
    public int queryMode;
    /**
     * pageIndex goes unchanged into each file query. pageSize is the page length, and queryIndex
     * is the 1-based page number that the file-list event moves forward.
     */
    public int pageIndex = 0;
    public int pageSize = 5;
    public int queryIndex = 1;

    //设备信息
    public DeviceBean camera;
    // TF卡信息
    public TfCardInfo tfInfo;

    /**
     * Pages are appended here in order, and playIndex and the ruler's time parts both index this
     * list. It is cleared whenever page 1 is requested or a new date is picked.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();
    // 日历信息
    public List<String> recordDates = new ArrayList<>();

    //设备密码查询类
    public DevicePwdDao deviceManager;
    /**
     * Replaced by the stored password when the visibility hint loads it, or by the value typed
     * into the password dialog. Every P2P request in this class sends it.
     */
    public String devicePwd = "123456";
    //当前播放时间
    public String year;
    public String month;
    public String day;

    //播放文件列表索引值
    public int playIndex = 0;
    //文件播放偏移量
    public long seekOffsetMs;
    //文件总时长
    public long fileDurationMs;
    //当前文件回放开始时间
    public int currentFileStartMs;
    // 网络连接信息
    public LinkResult linkInfo;
    //播放参数
    public PlayParams playParams;

    //通道视频播放状态 是否播放
    public boolean playing;
    //是否暂停 TF录像回放
    public boolean paused;
    /**
     * resumed is written here but never read.
     */
    public boolean resumed;//页面是否处于前台
    public boolean seeking;//是否拖动TimeScroll
    /**
     * Set by setUserVisibleHint. "no file" and "fetch failed" toasts are shown only while it is
     * true.
     */
    public boolean userVisible;//页面是否显示
    //是否需要读取设备密码
    public boolean needsLoad = true;
    /**
     * Message code that messageHandler matches when the background password lookup posts its
     * result.
     */
    public final int REQUEST_TF_UPDATE = 1;
    /**
     * Created lazily by showOfflineView and reused while it is still attached to the cameraTFWV
     * container.
     */
    private CustomWebView offlineWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tfrecord;
    }//TF卡回放首页布局

    /**
     * One method reference is kept in this field so the same instance can be unregistered in
     * onDestroy and isSelectable.
     */
    public EventDispatcher.EventListener networkListener = this::handleEventMessage;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be missing, but camera is dereferenced just below, so the fragment relies
        // on "intent_bean" being supplied.
        Bundle bd = getArguments();
        if (bd != null) {
            camera = (DeviceBean) bd.getSerializable("intent_bean");
            tfInfo = (TfCardInfo) bd.getSerializable("tf");
        }
        // videoPlayer is usually still null here, because initViews assigns it, so the background
        // image is mostly set there.
        if (!TextUtils.isEmpty(camera.getCameraImg()) && videoPlayer != null)
            videoPlayer.setBgImage(camera.getCameraImg());

        //初始化日期
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();

        //启动任务池管理线程
        ThreadPool.start();
        //注册事件监听
        EventBus.getInstance().register(networkListener);

        // Serves the background password reads and writes started from setUserVisibleHint and the
        // TF-info event.
        deviceManager = new DevicePwdDao(BaseContext.instance);
    }




    /**
     * Wires the ruler and player to this fragment. Both must exist before any event handler runs,
     * because the handlers use them without checks.
     */
    @Override
    public void initViews() {
        // 步骤1：找到时间滚动条控件
        timeRuleView = viewHelper.getView(R.id.tf_video_time_scroll);
        //注册回调
        timeRuleView.setOnTimeChangedListener(this);
        // 步骤2:找到视频播放器组件
        videoPlayer = viewHelper.getView(R.id.tf_player);
        if (!TextUtils.isEmpty(camera.getCameraImg()))
            videoPlayer.setBgImage(camera.getCameraImg());
        videoPlayer.setPlayType(VideoPlayer.PlayerType.TF_VIDEO);
        videoPlayer.setVideoPlayerListener(this);//视频播放器的监听事件

        videoPlayer.setLoadingText(getString(R.string.Generate_a_replay));//文本显示正在录制回放
        videoPlayer.setCameraType(camera.getTypeId());

        // 设置播放器的初始化声音状态为关闭
        videoPlayer.setMuteStatus(false);//默认为静音
        videoPlayer.setCamera(camera);//TF卡回放

        playParams = new PlayParams();
        // Clicks on the date label and the screenshot icon both go to onClick.
        viewHelper.setOnClickListener(R.id.tf_video_calendar, this);
        viewHelper.setOnClickListener(R.id.iv_screen, this);


        calendarDialog = new CalendarDialog(getActivity());

        viewHelper.setText(R.id.tf_video_calendar, DateUtils.getDate());

        // An online value of "1" shows the recording area. Any other value shows the web view page
        // instead.
        if ("1".equals(camera.getOnline())) {
            showOfflineView(true);
        } else {
            showOfflineView(false);
        }
    }

    /**
     * Called each time the page is shown. It starts a new link unless onPause set paused, and then
     * clears that flag so the next show connects again.
     */
    @Override
    public void onShow() {
        super.onShow();
        resumed = true;

        if (getActivity() == null) return;

        // If nothing is playing yet, the placeholder image is shown while the link is being built.
        if (!playing)
            videoPlayer.showDefaultImage();
        if (!paused)
            LinkController.getInstance().connectLinkWithCallback(camera.getCameraId(), this);
        paused = false;
    }

    @Override
    public void onAllSelected() {

    }

    /**
     * Stops the task pool and the event listener, then stops and drops the player. After this,
     * handlers that test videoPlayer for null return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadPool.shutdown();
        EventBus.getInstance().unregister(networkListener);

        if (videoPlayer != null) {
            videoPlayer.onVideoStop();
            videoPlayer = null;
            playing = false;
        }

    }

    /**
     * paused makes success() and onTaskEvent ignore late link or network results while the page is
     * in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;//TF卡暂停状态
        paused = true;//TF卡暂停回放
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        DialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void onResume() {//回放视频 状态
        super.onResume();
        // Only continues a file that was actually playing, and re-applies the current mute state
        // to the P2P stream.
        if (playing && videoPlayer != null) {
            paused = false;
            videoPlayer.onVideoContinuePlay();
            videoPlayer.setMute(videoPlayer.isMute(), MediaControl.AgreementType.P2P);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tf_video_calendar) {//日历
            calendarDialog.show();
            // Days are marked from recordDates, which the date-list event fills, so the marks
            // appear only after that event has arrived.
            calendarDialog.setDaysWithList(recordDates);
            calendarDialog.setCallback(this);
        } else if (id == R.id.iv_screen) {//视频播放控制器截图
            videoPlayer.screenshot(false);
        }
    }

    /**
     * Bound to the player's error-retry button through onVideoPlayerClick. It shows loading and
     * asks LinkController to start or update the link, which ends in success() or fail().
     */
    public final void retryLoad() {
        videoPlayer.onLoading();
        LinkController.getInstance().startOrUpdateLinkWithCallback(camera.getCameraId(), this);
    }

    /**
     * Runs for every EventBus message and switches on the numeric code. Each branch reads a
     * payload of a different type, so each cast must match what that code carries.
     */
    private void handleEventMessage(EventMessage event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Logger.i(TAG, "getMessageCode   " + event.getCode());
        switch (event.getCode()) {
            case 330://播放进度
                if (videoPlayer == null) {
                    return;
                }
                // Only P2P stream reports move the progress bar. Other agreement types are
                // ignored.
                StreamInfo streamInfo = (StreamInfo) event.getPayload();//回放流信息
                if (MediaControl.AgreementType.P2P != streamInfo.getAgreementType()) {
                    return;
                }
                Logger.i(TAG, "progress: " + seekOffsetMs + "---fileTime=" + fileDurationMs);
                // Example: a play time of 65400 ms gives 65 whole seconds, so the bar goes to
                // 65000 and the label shows 65 s.
                int playedInSecs = (int) (streamInfo.getPlayTime() / 1000);
                Logger.i(TAG, "play time: " + DateUtils.formatDuration(playedInSecs));

                // While the user drags the player's seek bar, the bar and label are not
                // overwritten.
                if (videoPlayer != null && !videoPlayer.getIsSeekBar()) {
                    videoPlayer.setTfProgress(playedInSecs * 1000);
                    videoPlayer.setTfText(R.id.VideoPlayer_TFCtrlBar_PlayTime,
                            DateUtils.formatDuration(playedInSecs));
                }
                Logger.i(TAG, "play time: " + DateUtils.formatDuration(currentFileStartMs + playedInSecs));
                // The ruler position is the file's start value (currentFileStartMs, from
                // DateUtils.toSecondOfDay) plus the seconds played. The ruler therefore follows
                // the clock time inside the day.
                timeRuleView.TFScrollView(currentFileStartMs + playedInSecs);//TF滑动条衔接
                break;
            // Payload is the file length as a Long in ms. It sets the bar range and then jumps to
            // the offset that seekToTime worked out.
            case 12290://播放开始回放功能视图
                if (videoPlayer == null) {
                    return;
                }
                /*
                 * 第一步：获取文件时长，视频总播放时长，单位ms
                 * 第二步：进度条初始化
                 * 第三步：播放起始时间，
                 * 跳转到seekOffsetMs
                 */
                Logger.i(TAG, "播放文件时长：" + (Long) event.getPayload()
                        + "---时间戳偏移量progress：" + seekOffsetMs);
                fileDurationMs = (Long) event.getPayload();//录像的总时长

                videoPlayer.setTfProgress(0);
                videoPlayer.setTfProgressMax((int) fileDurationMs);//视频播放器TF进度条的常量文件时长

                // Example: an offset of 100000 within a 600000 ms file jumps to 100 s. If the
                // offset is not below the length, playback starts from 0.
                if (seekOffsetMs < fileDurationMs) {//跳转到当前播放时间戳,将播放时间恢复到播放界面
                    videoPlayer.changePlayPosition((int) seekOffsetMs);
                }
                break;
            case 12293:
                /*
                 * 文件播放结束
                 * 自动播放到下一个文件
                 */
                Logger.d("文件播放结束");
                // Moves on to the next list entry. playFileAt only logs when the index runs past
                // the end.
                playFileAt(++playIndex);
                break;
            // The password that was just used is written to the database on the pool thread: an
            // existing row is updated, and otherwise a new row is saved. Then the first card in
            // the payload drives the view choice and the queries.
            case 770://获取TF卡信息流
                Logger.log(TAG, "TF_INFO: EventTypeCode.TF_INFO");
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceManager.hasDevice(camera.getCameraId())) {
                            deviceManager.updateDevicePwd(camera.getCameraId(), devicePwd, "1".equals(camera.getShare()) ? deviceManager.isFirstColumn : deviceManager.isChangePwdColumn, "0");
                        } else {
                            deviceManager.saveDevicePwd("RA2".equals(camera.getTypeId()) ? camera.getStationId() : "", camera.getCameraId(), devicePwd, 0);
                        }
                    }
                });
                /*
                 * 1. 首先获取tf卡信息
                 * 2. 判断卡存在状态
                 * 3. 去拿当前日期所有查询到的列表和回放
                 */
                List<TfCardInfo> list = (List<TfCardInfo>) event.getPayload();

                if (getActivity() == null || list == null || list.isEmpty()) {
                    return;
                }

                // Only the first TfCardInfo of the list is used. It is also handed to the hosting
                // RecordActivity.
                tfInfo = list.get(0);

                ((RecordActivity) getActivity()).setTfInfo(tfInfo);

                 /*
                   * 1. 首先获取1号tf卡信息
                   * 2. 判断卡存在状态
                   * 3. 去拿当前日期所有查询到的列表和回放
                  */
                if (tfInfo == null || "0".equals(tfInfo.getTfStatus())) {
                    // A status of "0" or a null card shows the web page and skips both queries.
                    showOfflineView(false);
                    return;
                } else {
                    showOfflineView(true);
                }

                // Starts paging from page 1, which also clears the list and the ruler, while the
                // date list is requested in parallel.
                queryIndex = 1;
                //第一步，获取存在文件的日期列表
                queryHaveFileList();
                //第二步，根据时间获取文件列表
                queryRemoteFiles(queryMode, queryIndex);
                break;
            case 12306:
                // Opens the password dialog with back=true. A password entered there triggers
                // requestTFInfo again.
                showPasswordDialog(true);
                break;
            // An empty page ends paging. Otherwise the page is appended, the ruler parts for the
            // whole list are rebuilt and the next page is requested. Example: 12 files with
            // pageSize 5 come as pages 1–3 (5, 5, 2), and page 4 comes back empty.
            case 12308://获取TF卡文件列表
                List<RemoteFile> tfFiles = (List<RemoteFile>) event.getPayload();
                if (tfFiles == null || tfFiles.size() == 0) {//TF卡文件列表
                    DialogHelper.getInstance().dismissLoading();
                    //没有查询到回放信息
                    if (userVisible && queryIndex == 1) {
                        ToastUtils.show(getString(R.string.tf_no_file));
                    } else if (remoteFiles.size() > 0) {//重置播放索引信息
                        // Paging has finished with files present, so the player starts at the
                        // first file's start, and the ruler and the file-start value are set to
                        // match.
                        videoPlayer.onVideoStop();
                        //重置播放索引信息
                        seekToTime(DateUtils.formatTime(remoteFiles.get(0).getStartTime()));
                        int startTime = DateUtils.toSecondOfDay(remoteFiles.get(0).getStartTime() * 1000L);
                        currentFileStartMs = startTime;
                        timeRuleView.setCurrentTime(startTime);
                    }
                } else {
                    remoteFiles.addAll(tfFiles);
                    //获取回调的数据
                    List<TimeRuleView.TimePart> timePartList = new ArrayList<>();
                    Logger.i(TAG, "回调返回条数" + tfFiles.size());
                    Logger.i(TAG, "总条数" + remoteFiles.size());
                    // Upper bound 23:59:59 of the selected date, as epoch seconds, used to clip
                    // files that run past midnight.
                    long timeOffset = DateUtils.toSeconds(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append("23:59:59").toString());

                    for (RemoteFile file : remoteFiles) {//文件列表遍历获取视频时长
                        TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();

                        // Start times from the device are epoch seconds, so they are multiplied by
                        // 1000 for DateUtils.toSecondOfDay.
                        timePart.startTime = DateUtils.toSecondOfDay(file.getStartTime() * 1000L);

                        // A file whose end reaches the bound is cut at 23:59:59, so its ruler part
                        // does not run into the next day.
                        if (file.getEndTime() >= timeOffset) {
                            timePart.endTime = DateUtils.toSecondOfDay(timeOffset * 1000L);
                        } else {
                            timePart.endTime = DateUtils.toSecondOfDay(file.getEndTime() * 1000L);
                        }

                        Logger.i(TAG, "FileName: " + file.getFileName());
                        Logger.i(TAG, "StartTime=" + TimeRuleView.formatTimeHHmmss(timePart.startTime) + ";EndTime="
                                + TimeRuleView.formatTimeHHmmss(timePart.endTime));
                        Logger.i(TAG, "时间戳： " + "StartTime=" + timePart.startTime + ";EndTime="
                                + timePart.endTime);
                        timePartList.add(timePart);
                    }
                    //重新设置时间列表
                    timeRuleView.setTimePartList(timePartList);
                    // Requests the next page with the same query mode.
                    queryIndex++;
                    queryRemoteFiles(queryMode, queryIndex);
                }
                break;
            // On a failed list fetch the loading dialog closes and the ruler is emptied.
            // remoteFiles keeps whatever was loaded before.
            case 12289://获取文件列表失败
                DialogHelper.getInstance().dismissLoading();
                timeRuleView.clearTimePartList();
                if (userVisible)
                    ToastUtils.show(getString(R.string.tf_file_fail));
                break;
            // Each date is reformatted to yyyy-MM-dd for the calendar. The list is appended to and
            // never cleared in this class, so repeated TF-info events can add the same date again.
            case 12309://获取存在文件的日期列表
                List<String> times = (List<String>) event.getPayload();
                Logger.i(TAG, "times size " + times.size());
                for (String mtime : times) {
                    mtime = DateUtils.formatDate(mtime, "yyyy-MM-dd");
                    recordDates.add(mtime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Password-entry dialog. The submitted text goes to acceptDevicePassword, which ignores empty
     * input.
     */
    public void showPasswordDialog(boolean back) {
        new AddDeviceDialog(getActivity(), 2, back, (dialog, password) -> {
            acceptDevicePassword(dialog, password);
        });
    }

    /**
     * Called while the ruler is being dragged. Playback stops and the floating time label shows
     * the current position as HH:mm:ss.
     */
    @Override
    public void onTimeChanged(int currentTime) {
        videoPlayer.onVideoStop();
        Logger.i(TAG, "onTimeChanged");
        viewHelper.setGone(R.id.tf_video_time, false);
        viewHelper.setText(R.id.tf_video_time, TimeRuleView.formatTimeHHmmss(currentTime));
    }

    /**
     * On release, seeking and the shared networkChanged flag are both set. resumePlayback then
     * reconnects, and success() sees the flag and seeks to the ruler time.
     */
    @Override
    public void onTimeChangeFinished(int currentTime) {
        Logger.i(TAG, "onTimeChangedFinsh");
        if (videoPlayer != null && videoPlayer.getIsPlaying()) {
            videoPlayer.onVideoStop();
        }
        viewHelper.setGone(R.id.tf_video_time, true);
        seeking = true;
        // A static flag shared with NetWorkStateReceiver and the rest of the app. success() and
        // several methods here reset it to false.
        NetWorkStateReceiver.networkChanged = true;
        // Starts from index 0 so a later resumePlayback passes its range check. seekToTime then
        // picks the matching file.
        playIndex = 0;

        resumePlayback(false);
    }

    @Override
    public void onRecordStateChanged(int recordState) {

    }

    /**
     * Swaps the player between the 16:9 layout and full screen. It also hides the activity's nav
     * bar and the screenshot icon while in full screen.
     */
    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        if (getActivity() == null) {
            return;
        }
        // 步骤1：获取videoplayer的布局参数
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        // 步骤2：切换全屏 或者 恢复
        if (isFullScreen) {
            // Dropping the ratio and using MATCH_CONSTRAINT lets the player fill its constraints
            // in full screen.
            layoutParams.dimensionRatio = null;
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        } else {
            layoutParams.dimensionRatio = "16:9";
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        // 步骤3：重新设置videoplayer的布局参数
        videoPlayer.setLayoutParams(layoutParams);

        // 步骤4:隐藏/显示导航栏
        ((RecordActivity) getActivity()).setNavBarVisible(!isFullScreen);

        // 步骤5:设置全屏按钮显示/隐藏
        viewHelper.setVisible(R.id.iv_screen, !isFullScreen);
    }

    @Override
    public void onFileInfoChanged(String path, String summary) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onLoading() {
    }

    /**
     * Marks playback as stopped and shows the general play-error layout.
     */
    @Override
    public void onVideoError(int code) {
        Logger.d("videoError ：" + code);
        playing = false;
        if (videoPlayer != null) {//TF录像回放时播放错误显示器
            videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        }
    }

    /**
     * The screenshot icon changes, and if the fragment itself paused, the player is also told to
     * pause.
     */
    @Override
    public void onVideoPaused() {
        viewHelper.setImageResource(R.id.iv_screen, R.drawable.video_icon_shot_h);
        if (paused && videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onVideoReleased() {
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
    }

    @Override
    public void onPlayMessage(int code, String message) {
    }

    @Override
    public void onProgressChanged(int current, int total) {

    }

    @Override
    public void success(LinkResult linkResult) {
        // 防止已经进入后台 回调回来
        if (paused
                || getActivity() == null
                || getActivity().isFinishing()
                || !linkResult.getCameraId().equals(camera.getCameraId()))
            return;

        // Holds the latest link result, so playCurrentFile can pass its link handler.
        linkInfo = linkResult;
        if (videoPlayer != null) {
            // After a network change or ruler drag, playback restarts at the ruler's time.
            // Otherwise the current file simply continues.
            if (NetWorkStateReceiver.networkChanged) {//网络改变状态
                seekToTime(
                        TimeRuleView.formatTimeHHmmss(
                                timeRuleView.getCurrentTime()));
            } else {
                if (getActivity() != null) {
                    // 继续播放视频
                    videoPlayer.onVideoContinuePlay();

                    getActivity().runOnUiThread(() -> applyMuteState());
                }
            }
        } else {
            // Reached only when videoPlayer is null, after onDestroy. It still sends the TF-info
            // request.
            requestTFInfo();
        }
        // Both flags are cleared after any accepted link result, so the next success() continues
        // playback instead of seeking.
        NetWorkStateReceiver.networkChanged = false;//网路未改变状态
        seeking = false;
    }

    /**
     * Only failures for this camera's id reach the UI thread. Others, and those with an empty id,
     * are only logged.
     */
    @Override
    public void fail(long msgid, String uuid) {
        Logger.d(msgid + "打洞失败 ：" + uuid);
        if (getActivity() != null
                && !getActivity().isFinishing()
                && !TextUtils.isEmpty(uuid)
                && uuid.equals(camera.getCameraId()))
            getActivity().runOnUiThread(() -> showPlayError(msgid));//执行错误
    }

    /**
     * Clears the drag and network flags so a later success() does not seek. Ids 12297 and 12304
     * show the no-permission text, and every other id shows the general play error.
     */
    private void showPlayError(long msgID) {
        NetWorkStateReceiver.networkChanged = false;
        seeking = false;
        if (msgID == 12297L
                || msgID == 12304L) {
            videoPlayer.showErrorLayout(getString(R.string.no_permission), true);
        } else {
            videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        }
    }

    private void requestLink() {
        LinkController.getInstance().connectLinkWithCallback(camera.getCameraId(), this);
    }

    /**
     * Plays the file at index from its first second, moving the ruler there. An index past the end
     * leaves the player as it is.
     */
    public final void playFileAt(int index) {
        NetWorkStateReceiver.networkChanged = false;
        if (!remoteFiles.isEmpty() && index < remoteFiles.size()) {
            videoPlayer.onVideoStop();
            currentFileStartMs = DateUtils.toSecondOfDay(remoteFiles.get(index).getStartTime() * 1000L);
            timeRuleView.setCurrentTime(currentFileStartMs);
            seekToTime(DateUtils.formatTime(remoteFiles.get(index).getStartTime()));
            return;
        }
        Logger.i(TAG, "playIndex >= mRemoteFiles.size()");
    }

    /**
     * Turns an HH:mm:ss time on the selected date into a file and an offset. The search is
     * half-open, so a time equal to a file's end falls into the next file.
     */
    public final void seekToTime(String playTime) {
        if (TextUtils.isEmpty(playTime))
            return;

        boolean found = false;
        // The offset is reset so a time that matches no file does not reuse the previous jump.
        seekOffsetMs = 0;

        String startTime =
                DateUtils.buildDatePrefix(year, month, day)
                        + playTime;
        // The selected date plus the time, as epoch seconds, compared directly with the device's
        // file times.
        long startTimeInSeconds = DateUtils.toSeconds(startTime);// 选择的播放时间
        // 获取目标文件ID、偏移量
        for (int playIndex = 0; playIndex < remoteFiles.size(); ++playIndex) {
            // The field is written on every pass. After a match it points at that file; with no
            // match it is left at the last index.
            this.playIndex = playIndex; //记录未播放索引文件 列表指向的位置
            // 获取文件信息
            RemoteFile f = remoteFiles.get(playIndex);
            long fileStartInSeconds = f.getStartTime();
            long fileEndInSeconds = f.getEndTime();
            // 找到包含目标时间戳的文件
            if (startTimeInSeconds >= fileStartInSeconds
                    && startTimeInSeconds < fileEndInSeconds) {
                found = true;
                currentFileStartMs =
                        DateUtils.toSecondOfDay(fileStartInSeconds * 1000);
                // Example: a file starting 100 seconds before the target gives seekOffsetMs =
                // 100000.
                seekOffsetMs = (startTimeInSeconds - fileStartInSeconds) * 1000;//当前播放时间
                // Posted to the UI thread because this method can be reached from link callbacks.
                getActivity().runOnUiThread(() -> playCurrentFile());
                break;
            }
        }

        // No file covers the chosen time, so a toast is shown and nothing is played.
        if (!found) {
            ToastUtils.show(getString(R.string.no_playblack));
        }
    }

    /**
     * Plays remoteFiles[playIndex] using the current password and link handler, then applies
     * seekOffsetMs. The duration event later repeats the jump once the real length is known.
     */
    private void playCurrentFile() {
        NetWorkStateReceiver.networkChanged = false;
        if (remoteFiles.size() <= 0){
            return;
        }
        RemoteFile file = remoteFiles.get(playIndex);

        playParams.setDeviceUUID(camera.getCameraId());
        playParams.setDevicePwd(devicePwd);
        playParams.setFileName(file.getFileName());
        // linkInfo 可能为空呀
        if (linkInfo != null) {
            // playParams is reused, so a null linkInfo leaves any handler set by an earlier call.
            playParams.setLinkHandler(linkInfo.getLinkHandler());
        }
        playParams.setDeviceType(camera.getDeviceType());

        // 播放TF卡文件
        videoPlayer.playByTF(playParams, false);
        videoPlayer.changeProgress((int) seekOffsetMs);
        // 关闭或打开设置静音
        videoPlayer.setMute(videoPlayer.isMute(), MediaControl.AgreementType.P2P);

        // Marks a file as playing, which onResume and onShow check.
        paused = false;
        playing = true;
    }

    /**
     * A new day clears the list and reloads from page 1 with the current query mode. The date list
     * is not requested again.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
        remoteFiles.clear();
        queryIndex = 1;
        viewHelper.setText(R.id.tf_video_calendar,
                this.year + "-" + this.month + "-" + this.day);
        queryRemoteFiles(queryMode, queryIndex);
    }

    @Override
    public void onRangeSelected(int range) {
        // Range 3 makes queryRemoteFiles use DateUtils.getEndSeconds as the end bound. Any other
        // value ends at 24:00:00 of the selected day.
        queryMode = range;
        queryIndex = 1;
        viewHelper.setText(R.id.tf_video_calendar,
                this.year + "-" + this.month + "-" + this.day);

        queryRemoteFiles(queryMode, queryIndex);
    }

    /**
     * Back-key hook: in full screen it only leaves full screen and consumes the key. Otherwise it
     * stops the pool and the listener before BackHandler decides.
     */
    @Override
    public boolean isSelectable() {
        if (videoPlayer != null && videoPlayer.isFullScream()) {
            videoPlayer.changeScreen();//切换全屏
            return true;
        }
        ThreadPool.shutdown();
        EventBus.getInstance().unregister(networkListener);
        return BackHandler.handleBack(this);//不在全屏状态下，进行手机返回键返回

    }

    /**
     * The answer comes back through the TF-info event, which starts the queries.
     */
    public final void requestTFInfo() {
        MediaControl.getInstance().p2pGetTFInfo(camera.getCameraId(), devicePwd);
    }


    /***
     * 获取存在的tf卡文件
     *
     */
    public final void queryHaveFileList() {
        /*sd卡是否存在
         *参数1；设备Uuid
         *参数2：通道号默认通道0
         *参数3：开始回放时间戳 年，月:月-1号，日，
         *参数4；结束回放时间戳
         */
        long start = DateUtils.toSeconds(new StringBuffer().append(DateUtils.buildDatePrefix(year, String.valueOf(Integer.parseInt(month) - 1), day)).append("00:00:00").toString());
        // The start date is built with month minus one at 00:00:00. The end is the selected date
        // at 24:00:00.
        long end = DateUtils.toSeconds(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append(24).append(":00:00").toString());
        // Channel 0. The dates come back through the date-list event.
        MediaControl.getInstance().p2pGetHaveFileList(camera.getCameraId(), 0, start, end, devicePwd);
    }

    /**
     * Requests one page of files between the selected day's 00:00:00 and the mode's end bound. The
     * results come back through the file-list event.
     */
    public final void queryRemoteFiles(int type, int page) {
        // Only the first page resets the state, so later pages add to what is already loaded.
        if (page == 1) {
            DialogHelper.getInstance().showLoading(getActivity(), true);
            videoPlayer.onVideoStop();
            remoteFiles.clear();//清空文件列表
            timeRuleView.clearTimePartList();
            timeRuleView.setCurrentTime(0);
        }

        String startTime = DateUtils.toSeconds(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append("00:00:00").toString()) + "";
        String endTime;
        if (3 == type) {
            endTime = DateUtils.getEndSeconds(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)) + "";
        } else {
            endTime = DateUtils.toSeconds(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append(24).append(":00:00").toString()) + "";
        }
        Logger.i(TAG, "start time: " + startTime + "  end time: " + endTime);
        //时间戳格式
        MediaControl.getInstance().p2pGetTFRemoteFile(camera.getCameraId(), 0, pageIndex,
                Long.parseLong(startTime), Long.parseLong(endTime),
                devicePwd, page, pageSize);
    }


    /**
     * Network results from the base task stream. While paused they are dropped.
     */
    @Override
    public void onTaskEvent(ApiResponse r) {
        super.onTaskEvent(r);
        if (paused)
            return;

        if ("NetWorkStateSucc".equals(r.getTaskId())) {
            resumePlayback(true);
        } else if ("NetWorkStateFail".equals(r.getTaskId())) {
            // onPause stops the player. paused is then cleared, so this method still handles the
            // next success report.
            onPause();
            paused = false;
        }
    }

    // 网络改变可以重连、网络断开等
    public void resumePlayback(boolean networkChanged) {
        // Nothing to resume without a player, a loaded list or a valid playIndex.
        if (videoPlayer == null || remoteFiles.isEmpty()) {
            return;
        }

        if (playIndex >= remoteFiles.size()) {
            return;
        }

        // With the shared flag set, the link is rebuilt. Without it, the current file simply
        // continues through onResume.
        if (NetWorkStateReceiver.networkChanged) {//网络改变更新属性
            if (videoPlayer != null && !seeking) {
                videoPlayer.onLoading();
                videoPlayer.showDefaultImage();
            }
            // While the receiver reports a pending or lost connection, or Android reports no
            // network, the method returns. The flag stays set for the next attempt.
            if (NetWorkStateReceiver.connectPending
                    || NetWorkStateReceiver.disconnected
                    || !NetworkUtils.isConnected(getActivity())) {
                return;
            }

            // During a drag the flag stays set, so success() seeks to the ruler time.
            if (!seeking) {
                NetWorkStateReceiver.networkChanged = false;
            }
            videoPlayer.onVideoStop();
            // A network-state success waits 3000 ms before reconnecting. A ruler drag connects at
            // once.
            if (networkChanged) {
                new Handler().postDelayed(() -> requestLink(), 3000);
            } else {
                LinkController.getInstance().connectLinkWithCallback(camera.getCameraId(), this);
            }
        } else {
            onResume();
        }
    }

    /**
     * Re-sends the player's current mute state for the P2P stream.
     */
    private void applyMuteState() {
        videoPlayer.setMute(videoPlayer.isMute(), MediaControl.AgreementType.P2P);
    }

    /**
     * Only the error layout's retry button is handled here.
     */
    @Override
    public void onVideoPlayerClick(View v) {
        if (v.getId() == R.id.VideoPlayer_Error_Retry) {
            retryLoad();
        }
    }

    /**
     * false shows the web page container and hides the recording area. true does the reverse.
     */
    public void showOfflineView(boolean iseShow) {
        if (!iseShow) {
            viewHelper.setVisible(R.id.cameraTFWV, true);
            viewHelper.setVisible(R.id.tfRecord, false);
            RelativeLayout ll_root = viewHelper.getView(R.id.cameraTFWV);
            // A new web view is created when none exists or the old one is no longer attached to
            // this container.
            if (offlineWebView == null || offlineWebView.getParent() != ll_root) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                offlineWebView = new CustomWebView(getActivity().getApplicationContext());
                offlineWebView.setLayoutParams(params);
                ll_root.addView(offlineWebView);
                offlineWebView.setOnWebViewListener((RecordActivity) getActivity(), null);
            }
            // The page URL is loaded again every time the web page is shown.
            offlineWebView.loadUrl(ApiClient2.getInstance().tfCardUrl);
        } else {
            viewHelper.setVisible(R.id.cameraTFWV, false);
            viewHelper.setVisible(R.id.tfRecord, true);
        }
    }

    /**
     * Runs on the main thread and receives the password lookup result posted by
     * setUserVisibleHint.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REQUEST_TF_UPDATE) {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                // A row flagged "1" for isChangePwd opens the password dialog without a back
                // option instead of querying the card.
                if (map != null && "1".equals(MapUtils.getString(map, "isChangePwd"))) {
                    showPasswordDialog(false);
                } else {
                    // An empty stored password falls back to the built-in default. A null map also
                    // reaches this branch.
                    devicePwd = "".equals(MapUtils.getString(map, "devicePwd")) ? "123456" : MapUtils.getString(map, "devicePwd");
                    Logger.log("设备密码：：：" + "******");
                    requestTFInfo();
                }
            }
        }
    };

    // 添加实现设备密码
    private void acceptDevicePassword(Dialog dialog, String devicePassword) {
        // Blank input is ignored and the dialog result has no effect.
        if (!TextUtils.isEmpty(devicePassword)) {
            devicePwd = devicePassword;
            requestTFInfo();
        }
    }

    /**
     * Records visibility for the toasts. For an online camera, the password is loaded only the
     * first time the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && "1".equals(camera.getOnline())) {
            if (needsLoad) {
                needsLoad = false;
                // The database is read off the main thread, and the result is posted to
                // messageHandler.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = deviceManager.getDevicePwd(camera.getCameraId());
                        Message message = new Message();
                        message.what = REQUEST_TF_UPDATE;
                        message.obj = map;
                        messageHandler.sendMessage(message);
                    }
                });
            }
        }
    }
}
