/*
 * Wraps a native media library behind one shared instance: each request is built as XML by
 * MediaXml and passed, together with XML_TYPE, to a MediaNative call whose status is returned.
 * initialize starts the native side, registers native callbacks by name, adds this object to
 * EventBus and, when P2P is wanted, creates a random clientId and starts P2P with the chosen
 * Server. Most P2P requests carry that clientId, while local play, capture and RTMP calls use
 * defaultUserId. Device links live in a static map from deviceId to LinkResult, filled in by the
 * native link call and updated by link events in onEventMessage. TF-card queries go out as JSON
 * actions on one data channel; their callback variants pair a one-shot EventBus listener with a
 * ten-second timer, and the first result, error or timeout cancels the timer and removes the
 * listener.
 */
package com.galsania.avlib.basemedia;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Surface;

import sdk.media.core.model.EventMessage;
import sdk.media.core.model.LinkResult;
import sdk.media.core.bean.RemoteFile;
import sdk.media.core.bean.RemoteFileCommand;
import core.model.entity.device.TfCardInfo;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.callback.ScreenshotCallback;
import sdk.media.core.callback.TopicListener;
import sdk.media.core.event.ErrorChecker;
import sdk.media.core.event.EventBus;
import sdk.media.core.event.EventDispatcher;
import sdk.media.core.util.JsonUtil;
import sdk.media.core.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on EventBus itself so that link events can update the shared link map; initialize
 * registers it and unInitialize calls EventBus.clear.
 */
public class MediaControl extends BaseMediaCtrl implements EventDispatcher.EventListener {

    public static final String DEFAULT_DEVICE_PWD = "123456";

    /**
     * Read once from MediaRequestType when the class loads, then passed as the second argument of
     * every MediaNative request next to the MediaXml string it goes with.
     */
    private static final int XML_TYPE = MediaRequestType.XML_STREAM.getType();
    /**
     * Used only to build the two Server constants; as written, DEFAULT and DEBUG share the
     * message-server host, the port and the auth URL, and differ only in the TURN host.
     */
    private static final String SERVER = "mq.vendor.example";
    private static final String SERVER_DEBUG = "mq.vendor.example";
    private static final int DEFAULT_SERVER_PORT = 1883;
    private static final String TURN_SERVER = "turn.vendor.example";
    private static final String TURN_SERVER_DEBUG = "turn-t.vendor.example";
    private static final int DEFAULT_TURN_SERVER_PORT = 3478;
    private static final String DEFAULT_AUTH = "http://iot.vendor.example/v1/api/auth";
    private static final String DEFAULT_AUTH_DEBUG = "http://iot.vendor.example/v1/api/auth";


    //tf卡相关定义
    private static final String ACTION_GET_TF_INFO_LIST = "GET_TF_INFO_LIST";
    private static final String ACTION_GET_TF_FILE_LIST = "GET_TF_FILE_LIST";
    private static final String ACTION_GET_WHICH_DAY_STORAGE_FILE = "GET_WHICH_DAY_STORAGE_FILE";
    /**
     * createAction wraps every TF-card request as a map with ACTION holding the action name and
     * VALUE holding the parameter map, and JsonUtil turns that map into the payload.
     */
    private static final String ACTION = "ACTION";
    private static final String VALUE = "VALUE";
    /**
     * A TF query waits at most INTERFACE_TIME_OUT, 10 000 ms, before its timer posts a timeout
     * event; INTERVAL is only the tick period, and onTick does nothing.
     */
    private static final long INTERFACE_TIME_OUT = 10 * 1000;
    private static final long INTERVAL = 5 * 1000;


    /**
     * Created eagerly; getInstance always returns this object. Because map is static, any instance
     * made through the public constructor shares the same link table.
     */
    private static MediaControl mediaControl = new MediaControl();
    private static final String LINE = "-";
    /**
     * Keyed by deviceId. p2pLinkDevice stores an entry with handle 0 before the native call, so a
     * handle of 0 here means no native link was recorded, and unlink is skipped for such entries.
     */
    private static Map<String, LinkResult> map = new ConcurrentHashMap<>();

    /**
     * Set only by initialize when P2P is enabled: the current milliseconds followed by a number
     * from 1000 to 9999, for example 123 and 4567 give "1234567". It stays null until then, and
     * P2P requests pass it as it is.
     */
    private String clientId;
    /**
     * Identifies local play, capture and RTMP requests, in place of clientId.
     */
    private String defaultUserId = "0";
    /**
     * Records the choice made by the last initialize call; unInitialize reads it to decide whether
     * P2P links must be torn down.
     */
    private boolean isInitP2P = true;
    /**
     * Overwritten by every private initialize call; the overloads without a Server argument reuse
     * whatever is stored here.
     */
    private Server server = Server.DEFAULT;

    public static MediaControl getInstance() {
        return mediaControl;
    }

    public MediaControl() {
    }

    public String getVersionName() {
        return "1.5.0";
    }

    /**
     * 获取底层库版本信息
     */
    public String getLibInfo() {
        return MediaNative.GetVersion();
    }

    /**
     * 初始化P2P
     */
    private long initP2P(Server server) {
        // Puts the client id and the Server's message, TURN and auth endpoints into the init
        // request; initialize ignores the status this returns.
        String data = MediaXml.jclink_Init(clientId, server.server,
                server.serverPort, server.turnServer,
                server.turnServerPort, server.autServerUrl);
        return MediaNative.jclink_mobile_Init(data, XML_TYPE);
    }

    /**
     * 反初始化p2p
     */
    private long unInitP2P() {
        // Unlinks every entry that got a nonzero handle before the table is cleared. Entries still
        // at handle 0 are dropped without a native call.
        Iterator<Map.Entry<String, LinkResult>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LinkResult> entry = iterator.next();
            LinkResult linkResult = entry.getValue();
            if (linkResult != null && linkResult.getHandle() != 0) {
                p2pUnLinkDevice(linkResult.getHandle());
            }
        }
        map.clear();
        // P2P shutdown is requested only after every recorded link has been closed.
        return MediaNative.jclink_mobile_UnInit(MediaXml.jclink_UnInit(clientId), XML_TYPE);
    }

    /**
     * p2p连接设备
     *
     * @param deviceId  设备ID
     * @param accessKey 租钥
     * @param secretKey 私钥
     * @param userId    用户ID
     * @param handler   连接结果回调
     */
    public long p2pLinkDevice(String deviceId, String accessKey, String secretKey,
                              String userId, LinkCallback<LinkResult> handler) {
        // Key-based variant: no token, and relay is always allowed.
        return p2pLinkDevice(deviceId, null, accessKey, secretKey, userId, true, handler);
    }

    /**
     * p2p连接设备
     *
     * @param deviceId    设备ID
     * @param accessToken 用户token
     * @param userId      用户ID
     * @param handler     连接设备结果回调
     */
    public long p2pLinkDevice(String deviceId, String accessToken, String userId, LinkCallback<LinkResult> handler) {
        // Token-based variant: no key pair, and relay is always allowed.
        return p2pLinkDevice(deviceId, accessToken, null, null,
                userId, true, handler);
    }

    /**
     * p2p连接设备
     *
     * @param deviceId    设备ID
     * @param accessToken 用户token
     * @param userId      用户ID
     * @param handler     连接设备结果回调
     */
    private long p2pLinkDevice(String deviceId, String accessToken, String accessKey,
                               String secretKey, String userId, boolean needByRelay, LinkCallback<LinkResult> handler) {
        // Needs a deviceId, a userId and either a token or both keys. For example, an empty token
        // with an accessKey but no secretKey fails the check. On failure it returns 2 without
        // touching the map or the native layer; the public overloads therefore return 2 for bad
        // input, 0 for a native failure, and otherwise the link handle.
        if (TextUtils.isEmpty(deviceId)
                || (TextUtils.isEmpty(accessToken) && (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)))
                || TextUtils.isEmpty(userId)) {
            return 2;
        }

        // Stored with handle 0 before the native call. This entry is what onEventMessage looks up
        // to report link success or errors to handler, and a later link for the same device
        // replaces it along with its callback.
        map.put(deviceId, new LinkResult(deviceId, 0, handler));
        // Missing credentials are sent as empty strings, and needByRelay is sent as 1 or 0.
        String request = MediaXml.jclink_mobile_link(clientId,
                TextUtils.isEmpty(accessToken) ? "" : accessToken,
                TextUtils.isEmpty(accessKey) ? "" : accessKey,
                TextUtils.isEmpty(secretKey) ? "" : secretKey,
                userId, deviceId, needByRelay ? 1 : 0);
        long result = MediaNative.jclink_mobile_link(request, XML_TYPE);
        // A zero return counts as failure: the entry is removed, handler gets fail(8194,
        // deviceId), and unlink is requested with handle 0. Any other value is kept as the link
        // handle.
        if (result == 0) {
            map.remove(deviceId);
            if (handler != null) {
                handler.fail(8194, deviceId);
            }
            p2pUnLinkDevice(0);
        } else {
            // The entry is looked up again and updated only if it is still there; destroyLink,
            // called from onEventMessage, can remove it. The handle is returned either way.
            LinkResult linkResult = map.get(deviceId);
            if (linkResult != null) {
                linkResult.setHandle(result);
                map.put(deviceId, linkResult);
            }
        }
        return result;
    }

    /**
     * 关闭与设备的连接
     *
     * @param handler 客户端给到的Id
     */
    public long p2pUnLinkDevice(long handler) {
        // Expects the native link handle that p2pLinkDevice returned or that is stored in a
        // LinkResult, not a callback.
        return MediaNative.jclink_mobile_Unlink(MediaXml.jclink_mobile_Unlink(clientId, handler), XML_TYPE);
    }

    /**
     * 请求播放直播回放
     *
     * @param nCameralD             设备的摄像头号码
     * @param sRequestPlayFile      回放文件名称
     * @param request_play_pos_type 回放方式
     * @param begin_time            回放开始时间
     * @param end_time              回放结束时间
     */
    public long p2pRequestDeviceStream(String deviceId, String sRequestPlayFile, long begin_time,
                                       long end_time, int nCameralD, int request_play_pos_type) {
        // Every argument goes into the request unchanged; the native add-stream status is returned
        // as it is.
        return MediaNative.jclink_mobile_add_stream(MediaXml.jclink_mobile_add_stream(clientId,
                deviceId, sRequestPlayFile, begin_time, end_time, nCameralD, request_play_pos_type), XML_TYPE);
    }


    /**
     * 关闭直播回放
     *
     * @param nLiveStreamID ID
     */
    public long p2pCloseDeviceStream(long nLiveStreamID) {
        // Takes the stream id as a number, with clientId as the only other field of the request.
        return MediaNative.jclink_mobile_del_stream(MediaXml.jclink_mobile_del_stream(clientId,
                nLiveStreamID), XML_TYPE);
    }

    /**
     * 抓图
     *
     * @param nCamerald 设备的摄像头号码
     * @param deviceId  设备ID
     */
    public long p2pPlayCapture(int nCamerald, String deviceId) {
        return MediaNative.jclink_mobile_playCapture(MediaXml.jclink_mobile_PlayCapture(clientId, nCamerald, deviceId), XML_TYPE);
    }

    /**
     * 关闭\打开设备的语音
     *
     * @param deviceId 设备ID
     * @param nOpen    0：关闭 1：打开
     */
    public long p2pToDevieCloseVoice(String deviceId, int nOpen) {
        return MediaNative.jclink_mobile_close_voice(MediaXml.jclink_mobile_close_voice(clientId, deviceId, nOpen), XML_TYPE);
    }


    /**
     * 选择要回放的视频
     *
     * @param deviceId  设备ID
     * @param fileName 文件名字
     */
    public long p2pChooseTFRemoteFile(String deviceId, String fileName) {
        // Sends the file name, with both numeric fields of the request set to 0 and the last text
        // field empty.
        return MediaNative.jclink_mobile_remoteFileRequest(MediaXml.jclink_mobile_remoteFileRequest(clientId,
                deviceId, fileName, 0, 0, ""), XML_TYPE);

    }

    /**
     * 选择回放某个视频
     *
     * @param mode          回放模式
     * @param deviceId      设备ID
     * @param startPosition 视频的开始进度
     * @param onOff         回放开关
     */
    public long p2pLiveRecordCtr(int mode, String deviceId, int startPosition, boolean onOff) {
        // onOff, mode and startPosition go into one request together with deviceId under clientId.
        return MediaNative.P2PLiveRecordCtr(MediaXml.liveRecordCtr(clientId, startPosition, mode, onOff, deviceId), XML_TYPE);
    }

    /**
     * 控制TF卡录像
     *
     * @param deviceId          设备id
     * @param nOptType          操作类型
     * @param remoteFileCommand 控制参数
     */
    public long p2pCtrlTFRemoteFile(String deviceId, int nOptType,
                                    RemoteFileCommand remoteFileCommand) {
        // remoteFileCommand must not be null. Its play position, stream id, speed and parameter
        // are copied into the control request along with nOptType.
        return MediaNative.jclink_mobile_remoteFileCtrlRequest(MediaXml.jclink_mobile_remoteFileCtrlRequest(clientId, deviceId,
                remoteFileCommand.getPlayPos(), remoteFileCommand.getStreamId(), remoteFileCommand.getPlaySpeed(),
                remoteFileCommand.getParam(), nOptType), XML_TYPE);
    }

    /**
     * Private event codes that getCountDownTimer posts when a TF query runs out of time. Each kind
     * of query listens for its own code, and callers see every timeout as 20002.
     */
    private final int TF_INFO_TIME_OUT = 10001;
    private final int TF_FILE_TIME_OUT = 10002;
    private final int TF_ALL_FILE_TIME_OUT = 10003;
    private final int TF_HAVE_FILE_DAY_TIME_OUT = 10004;


    /**
     * 调用方法通道缓存队列源
     *
     * @param deviceId 设备ID
     * @param action   方法名
     * @param params   参数
     */
    private long p2pSetData(String deviceId, String action, Map<String, Object> params) {
        // Callers treat a return of 0 as "sent" and any other value as an error code to hand to
        // the caller. Any exception while the JSON is built or sent becomes 2.
        try {
            String request = MediaXml.p2p_set_data(clientId, JsonUtil.toJson(createAction(action, params)), deviceId);
            return MediaNative.jclink_mobile_p2p_set_data(request, XML_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

    }

    /**
     * 创建通用json
     */
    private Map<String, Object> createAction(String action, Map<String, Object> value) {
        // A fresh local map, separate from the static link table of the same name.
        Map<String, Object> map = new HashMap<>();
        map.put(ACTION, action);
        map.put(VALUE, value);
        return map;
    }

    /**
     * @param deviceId 设备ID
     * @param password TF卡安全密码
     */
    public long p2pGetTFInfo(String deviceId, String password) {
        // Only sends the request. The answer arrives later on EventBus; the callback variant looks
        // for it under code 770.
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        return p2pSetData(deviceId, ACTION_GET_TF_INFO_LIST, params);
    }

    /**
     * Returns nothing. With a null listener it only sends the request. Otherwise the outcome is
     * one of: success with the first card, fail(12306), fail(20002) on timeout, or fail with the
     * nonzero send status.
     */
    public void p2pGetTFInfo(final String deviceId, String password, final LinkCallback<TfCardInfo> listener) {
        final EventDispatcher.EventListener eventListener;
        // Started before the listener is registered and the request is sent, so the 10 s limit
        // covers both sending and the reply.
        final CountDownTimer countDownTimer = listener != null ? getCountDownTimer(deviceId, TF_INFO_TIME_OUT).start() : null;
        if (listener != null) {
            eventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(EventMessage event) {
                    // Passes when the requesting deviceId ends with the event's device id; events
                    // for any other device are ignored.
                    if (deviceId.endsWith(event.getDeviceId())) {
                        switch (event.getCode()) {
                            // Code 770 carries a list of TfCardInfo; the first one (null if empty) is passed on.
                            case 770:
                                // Each final branch cancels the timer and unregisters before
                                // calling back, so the listener delivers one outcome and then
                                // stops.
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.success(((List<TfCardInfo>) event.getData()).isEmpty() ? null : ((List<TfCardInfo>) event.getData()).get(0));
                                break;
                            case 12306:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(12306, null);
                                break;
                            // Posted by this query's own timer, and reported to the caller as
                            // 20002.
                            case TF_INFO_TIME_OUT:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(20002, null);
                                break;
                        }
                    }
                }
            };
            EventBus.getInstance().register(eventListener);
        } else {
            eventListener = null;
        }

        // Sent only after the listener is registered, so a quick reply still finds it. A nonzero
        // status undoes the timer and the registration, then fails at once with that status.
        long result = p2pGetTFInfo(deviceId, password);
        if (result != 0 && listener != null) {
            countDownTimer.cancel();
            EventBus.getInstance().unregister(eventListener);
            listener.fail(result, null);
        }
    }

    /**
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param password   密码
     */
    public long p2pGetHaveFileList(String deviceId, int channel, long startTime, long endTime, String password) {
        // All values are sent as strings, and file_type is always "0".
        Map<String, Object> params = new HashMap<>();
        params.put("channel", "" + channel);
        params.put("file_type", "0");
        params.put("start_time", "" + startTime);
        params.put("end_time", "" + endTime);
        params.put("password", password);
        return p2pSetData(deviceId, ACTION_GET_WHICH_DAY_STORAGE_FILE, params);
    }

    /**
     * Same flow as the TF info variant, but success is event 12309, whose data is handed on as a
     * list of strings.
     */
    public void p2pGetHaveFileList(final String deviceId, int channel, long startTime, long endTime, String password,
                                   final LinkCallback<List<String>> listener) {
        final EventDispatcher.EventListener eventListener;
        final CountDownTimer countDownTimer = listener != null ? getCountDownTimer(deviceId, TF_HAVE_FILE_DAY_TIME_OUT).start() : null;
        if (listener != null) {
            eventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(EventMessage event) {
                    if (deviceId.endsWith(event.getDeviceId())) {
                        switch (event.getCode()) {
                            case 12309:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.success((List<String>) event.getData());
                                break;
                            case 12306:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(12306, null);
                                break;
                            case TF_HAVE_FILE_DAY_TIME_OUT:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(20002, null);
                                break;
                        }
                    }
                }
            };
            EventBus.getInstance().register(eventListener);
        } else {
            eventListener = null;
        }
        long result = p2pGetHaveFileList(deviceId, channel, startTime, endTime, password);
        if (result != 0 && listener != null) {
            countDownTimer.cancel();
            EventBus.getInstance().unregister(eventListener);
            listener.fail(result, null);
        }
    }

    /**
     * @param fileType   文件类型
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param password   密码
     * @param page       请求分页第几页
     * @param maxPageNum 最大分页值
     */
    public long p2pGetTFRemoteFile(String deviceId, int channel, int fileType, long startTime,
                                   long endTime, String password, int page, int maxPageNum) {
        // Numbers are turned into strings; page and page_num select one page of at most maxPageNum
        // files.
        Map<String, Object> params = new HashMap<>();
        params.put("channel", "" + channel);
        params.put("file_type", "" + fileType);
        params.put("start_time", "" + startTime);
        params.put("end_time", "" + endTime);
        params.put("password", password);
        params.put("page", "" + page);
        params.put("page_num", "" + maxPageNum);
        return p2pSetData(deviceId, ACTION_GET_TF_FILE_LIST, params);
    }

    /**
     * Event 12308 delivers one page as a List<RemoteFile>. Events 12289 and 12306 both fail with
     * the event's own code, and a timeout fails with 20002.
     */
    public void p2pGetTFRemoteFile(final String deviceId, int channel, int fileType,
                                   long startTime, long endTime, String password, int page, int maxPageNum,
                                   final LinkCallback<List<RemoteFile>> listener) {
        final EventDispatcher.EventListener eventListener;
        final CountDownTimer countDownTimer = listener != null ? getCountDownTimer(deviceId, TF_FILE_TIME_OUT).start() : null;
        if (listener != null) {
            eventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(EventMessage event) {
                    if (deviceId.endsWith(event.getDeviceId())) {
                        switch (event.getCode()) {
                            case 12308:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.success((List<RemoteFile>) event.getData());
                                break;
                            case 12289:
                            case 12306:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(event.getCode(), null);
                                break;
                            case TF_FILE_TIME_OUT:
                                countDownTimer.cancel();
                                EventBus.getInstance().unregister(this);
                                listener.fail(20002, null);
                                break;
                        }
                    }
                }
            };
            EventBus.getInstance().register(eventListener);
        } else {
            eventListener = null;
        }

        long result = p2pGetTFRemoteFile(deviceId, channel, fileType, startTime, endTime, password, page, maxPageNum);
        if (result != 0 && listener != null) {
            countDownTimer.cancel();
            EventBus.getInstance().unregister(eventListener);
            listener.fail(result, null);
        }
    }

    /**
     * Collects every page, asking for ten files at a time from page 1, until a page comes back
     * null or empty. A short page still leads to another request, so 23 files take four replies:
     * 10, 10, 3, then an empty one. One timer covers the whole chain because it is never restarted
     * between pages.
     */
    public void p2pGetAllTFRemoteFile(String deviceId, int channel, int fileType, long startTime,
                                      long endTime, String password, LinkCallback<List<RemoteFile>> listener) {
        // The same list is filled page by page by the listener and is the object finally passed to
        // success.
        ArrayList<RemoteFile> list = new ArrayList<>();
        // With a null listener only the first page is requested and no reply is collected.
        getTFAllEventListener eventListener = null;
        if (listener != null) {
            CountDownTimer countDownTimer = getCountDownTimer(deviceId, TF_ALL_FILE_TIME_OUT).start();
            eventListener = new getTFAllEventListener();
            eventListener.setData(deviceId, channel, fileType, startTime, endTime, password, listener,
                    1, 10, list, countDownTimer);
            EventBus.getInstance().register(eventListener);
        }

        long result = p2pGetTFRemoteFile(deviceId, channel, fileType, startTime, endTime, password, 1, 10);
        if (result != 0 && listener != null) {
            // eventListener is non-null here because listener is non-null.
            eventListener.countDownTimer.cancel();
            EventBus.getInstance().unregister(eventListener);
            listener.fail(result, null);
        }
    }

    /**
     * Holds the paging state of one p2pGetAllTFRemoteFile call. setData must run before
     * registration, because onEventMessage uses deviceId, listener and countDownTimer without null
     * checks. It is an inner class so that it can call the enclosing p2pGetTFRemoteFile.
     */
    public class getTFAllEventListener implements EventDispatcher.EventListener {
        private int page;
        private int num;
        private CountDownTimer countDownTimer;
        private LinkCallback<List<RemoteFile>> listener;
        private long startTime;
        private String deviceId;
        private long endTime;
        private int file_type;
        private int channel;
        private String pwd;
        private List<RemoteFile> tfList;

        private getTFAllEventListener() {
        }

        /**
         * Requests the current page number. A send failure ends the chain with that status;
         * otherwise the next 12308 event carries the chain on.
         */
        private void getData() {
            long result = p2pGetTFRemoteFile(deviceId, channel, file_type, startTime, endTime, pwd, page, num);
            if (result != 0 && listener != null) {
                countDownTimer.cancel();
                EventBus.getInstance().unregister(this);
                listener.fail(result, null);
            }
        }

        @Override
        public void onEventMessage(EventMessage event) {
            if (deviceId.endsWith(event.getDeviceId())) {
                switch (event.getCode()) {
                    case TF_ALL_FILE_TIME_OUT:
                        countDownTimer.cancel();
                        EventBus.getInstance().unregister(this);
                        listener.fail(20002, null);//超时页读取失败
                        break;
                    case 12308:
                        // A non-empty page is appended, and page is advanced before the next
                        // request; a null or empty page ends the chain with everything gathered so
                        // far.
                        List<RemoteFile> pageFiles = (List<RemoteFile>) event.getData();
                        if (pageFiles != null && pageFiles.size() > 0) {//继续请求
                            tfList.addAll(pageFiles);
                            page++;
                            getData();
                        } else {//分页请求完
                            countDownTimer.cancel();
                            EventBus.getInstance().unregister(this);
                            listener.success(tfList);
                        }
                        break;
                    case 12289:
                    // 12289 and 12306 end the whole chain, and the pages already collected are
                    // discarded.
                    case 12306:
                        countDownTimer.cancel();
                        EventBus.getInstance().unregister(this);
                        listener.fail(event.getCode(), null);
                        break;
                }
            }
        }

        public void setData(String deviceId, int channel, int file_type, long startTime, long endTime,
                            String pwd, LinkCallback<List<RemoteFile>> listener, int page, int num,
                            List<RemoteFile> tfList, CountDownTimer countDownTimer) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.file_type = file_type;
            this.startTime = startTime;
            this.endTime = endTime;
            this.pwd = pwd;
            this.listener = listener;
            this.page = page;
            this.num = num;
            this.tfList = tfList;
            this.countDownTimer = countDownTimer;
        }
    }

    /**
     * 超时检测器
     *
     * @param deviceId 设备ID
     * @param code     超时后发送的事件码
     */
    private CountDownTimer getCountDownTimer(final String deviceId, final int code) {
        // Fires once after INTERFACE_TIME_OUT and posts an EventMessage carrying the device id and
        // the given code. Every caller cancels it on each other outcome, so the timeout event goes
        // out only when nothing else ended the query.
        return new CountDownTimer(INTERFACE_TIME_OUT, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventBus.getInstance().post(new EventMessage(deviceId, code));
            }
        };
    }

    /**
     * 视频选择播放控制
     *
     * @param fileName      视频的名称或者BASE64路径
     * @param ncameralD     通道号
     * @param playPlateType 播放类型
     * @param controlId     当前播放的ID
     */
    public long playVideo(String fileName, int ncameralD, PlayType playPlateType, String controlId) {
        // Local playback is addressed by defaultUserId; PlayType supplies 1 for live and 0 for
        // replay.
        return MediaNative.Play(MediaXml.play(defaultUserId, fileName, ncameralD, playPlateType.getType(), controlId), XML_TYPE);
    }

    /**
     * 推流的录像的开始
     *
     * @param videoRecordrule 录像规则
     * @param fileName        文件名称的前缀
     */
    public void pushToFileCtrl(boolean videoRecordrule, String fileName) {
        // The PublishControl status is discarded; videoRecordrule is sent as 1 or 0, and the last
        // two request fields are fixed at 0 and an empty string.
        MediaNative.PublishControl(MediaXml.recordOnOff(defaultUserId, videoRecordrule ? 1 : 0, fileName, 0, ""), XML_TYPE);
    }

    /**
     * 播放录像的开始和结束
     *
     * @param videoRecordrule 录像规则
     * @param nCameralD       播放窗口
     * @param fileName        文件名称
     */
    public long playRecordVideoOnOff(int nCameralD, int videoRecordrule, String fileName) {
        // All play controls go through PlayControl, each selecting the window by nCameralD under
        // defaultUserId.
        return MediaNative.PlayControl(MediaXml.playRecordOnOff(defaultUserId, nCameralD, videoRecordrule, fileName), XML_TYPE);
    }

    /**
     * 改变播放进度
     *
     * @param position  播放进度
     * @param nCameralD 播放窗口
     */
    public long changePlayPosition(int position, int nCameralD) {
        return MediaNative.PlayControl(MediaXml.changePlayPosition(defaultUserId, position, nCameralD), XML_TYPE);
    }


    /**
     * 播放停止
     *
     * @param nCameralD 播放窗口
     * @param nWindHwnd 播放类型
     */
    public long playVideoStop(int nCameralD, PlayType nWindHwnd) {
        // nWindHwnd supplies the play type value, 1 for live and 0 for replay.
        return MediaNative.PlayControl(MediaXml.playStop(defaultUserId, nCameralD, nWindHwnd.getType()), XML_TYPE);
    }

    /**
     * 播放暂停
     *
     * @param nCameralD 播放窗口
     */
    public long playVideoPause(int nCameralD) {
        return MediaNative.PlayControl(MediaXml.playPause(defaultUserId, nCameralD), XML_TYPE);
    }

    /**
     * 播放继续
     *
     * @param nCameralD 播放窗口
     */
    public long playVideoContinue(int nCameralD) {
        return MediaNative.PlayControl(MediaXml.continuePlay(defaultUserId, nCameralD), XML_TYPE);
    }

    /**
     * 播放截图
     *
     * @param fileData  截图的数据
     * @param nCameralD 播放窗口
     */
    public long playScreenshot(String fileData, int nCameralD) {
        // Unlike the other play controls, this request carries no user id, only the data and the
        // window.
        return MediaNative.PlayControl(MediaXml.playVideoCapture(fileData, nCameralD), XML_TYPE);

    }

    /**
     * 设置播放的Surface
     *
     * @param nCameralD 播放窗口
     * @param agree     协议类型
     * @param showView  屏幕窗口
     */
    public void setSurface(int nCameralD, AgreementType agree, Surface showView) {
        // P2P surfaces are bound under clientId and other types under defaultUserId; AgreementType
        // supplies 4 for P2P and 2 for RTMP.
        MediaNative.SetSurface(MediaXml.setSurface(agree == AgreementType.P2P ? clientId : defaultUserId, nCameralD, agree.getType()), XML_TYPE, showView);

    }

    /**
     * 设置声音播放的开启和静音
     *
     * @param isOnVoice false 关闭 true 开启
     * @param agree     协议类型
     */
    public long setMuteCtrl(boolean isOnVoice, AgreementType agree) {
        // Uses the same id choice as setSurface, clientId for P2P and defaultUserId otherwise.
        String data = MediaXml.muteCtr(agree == AgreementType.P2P ? clientId : defaultUserId, isOnVoice, agree.getType());
        return MediaNative.MuteCtr(data, XML_TYPE);
    }

    /**
     * 是否开启日志
     *
     * @param isShow false:关闭 ture:打开
     */
    public void setIsShowLog(boolean isShow) {
        // Switches the Java-side log output and the native log saving together.
        LogUtil.setShowLog(isShow);
        setLogStatus(isShow);
    }

    /**
     * 设置log日志保存状态
     *
     * @param nOpen true 开启
     *              false 关闭
     * @return 设置状态
     */
    public int setLogStatus(boolean nOpen) {
        return MediaNative.set_log_status(nOpen);
    }

    /**
     * 打开P2P设备的对讲
     *
     * @param deviceId duid
     * @param nOpen    false 关闭 true 开启
     */
    public long p2pSetIntercom(String deviceId, boolean nOpen) {
        // The P2P intercom is addressed by clientId, while setIntercom below uses defaultUserId
        // and the RTMP type.
        return MediaNative.IntercomEnable(MediaXml.intercomOnOff(clientId, nOpen, deviceId, AgreementType.P2P.getType()), XML_TYPE);
    }


    /**
     * 打开设备的对讲
     *
     * @param duid  duid
     * @param nOpen false 关闭 true 开启
     */
    public long setIntercom(String duid, boolean nOpen) {
        return MediaNative.IntercomEnable(MediaXml.intercomOnOff(defaultUserId, nOpen, duid, AgreementType.RTMP.getType()), XML_TYPE);
    }

    /**
     * 推音频数据
     *
     * @param audioData  音频数据
     * @param length     音频数据长度
     * @param channel    通道
     * @param agreeType  类型
     */
    public long pushAudioData(byte[] audioData, int length, AgreementType agreeType,
                              int channel) {
        // Only the id, type and channel go into the XML; the raw bytes and their length are passed
        // to the native call separately.
        String data = MediaXml.audioData(agreeType == AgreementType.P2P ? clientId : defaultUserId,
                agreeType.getType(), channel);

        return MediaNative.InputAudioData(data, XML_TYPE, audioData, length);
    }

    /**
     * 输入音频数据
     *
     * @param audioData 音频数据
     * @param length    音频数据长度
     * @param channel   通道
     */
    public void inputAudioData(byte[] audioData, int length, int channel) {
        // RTMP shortcut, with the status discarded.
        pushAudioData(audioData, length, AgreementType.RTMP, channel);
    }

    /**
     * 输入视频数据
     *
     * @param orien        方向
     * @param channel      通道
     * @param frame_rate   帧率
     * @param video_width  宽度
     * @param video_height 高度
     * @param data         数据
     * @param len          数据长度
     */
    public void inputVideoData(boolean orien, int channel, int frame_rate, int video_width,
                               int video_height, byte[] data, int len) {
        // orien true is sent as a rotation of 90 and false as 270.
        String videoData = MediaXml.videoData(defaultUserId, channel,frame_rate, video_width,video_height,  orien ? 90 : 270);
        MediaNative.InputVideoData(videoData, XML_TYPE, data, len);
    }

    /**
     * 初始化
     */
    public void initialize(Context context, ScreenshotCallback... callbacks) { //基础接口
        // Uses the stored server field: DEFAULT unless an earlier initialize set another.
        initialize(context, true, server, callbacks);
    }

    /**
     * 初始化
     */
    public void initializeWithoutP2P(Context context, ScreenshotCallback... callbacks) { //基础接口
        initialize(context, false, server, callbacks);
    }

    /**
     * 初始化
     */
    public void initialize(Context context, Server server, ScreenshotCallback... callbacks) { //基础接口
        initialize(context, true, server, callbacks);
    }

    /**
     * 初始化
     */
    public void initializeWithoutP2P(Context context, Server server, ScreenshotCallback... callbacks) { //基础接口
        initialize(context, false, server, callbacks);
    }

    /**
     * Order matters: native Initialize, then callbacks registered by name, then EventBus
     * registration, then P2P. A nonzero Initialize status calls onFailure on each callback and
     * returns early, with isInitP2P and server already overwritten. callbacks is a varargs array,
     * so passing none gives an empty array.
     */
    private void initialize(Context context, boolean needInitP2P, Server server, ScreenshotCallback... callbacks) {
        isInitP2P = needInitP2P;
        this.server = server;
        long state = MediaNative.Initialize(MediaXml.initialize(), XML_TYPE);
        if (state != 0) {
            if (callbacks != null) {
                for (ScreenshotCallback callback : callbacks) {
                    callback.onFailure(state);
                }
            }
            return;
        }

        // Registered only after a successful Initialize and before any P2P setup.
        MediaNative.SetEventCallback("EventCallBack", 0, 0);
        MediaNative.SetPlayCallback("PlayCallback", 1, 0);
        MediaNative.SetSelfProcCallBack("MQTTCallBack", 0, 0);
        EventBus.getInstance().register(this);
        if (isInitP2P) {
            // Made anew on every initialize with P2P, so later P2P requests carry the new id.
            clientId = System.currentTimeMillis() + "" + (1000 + new Random().nextInt(9000));
            MediaNative.SetTFCardInfoCallback("TFCardInfoCallback", 0, 0);
            // The initP2P status is ignored; callbacks receive onSuccess whatever it returns.
            initP2P(server);
        }
        if (callbacks != null) {
            for (ScreenshotCallback callback : callbacks) {
                callback.onSuccess();
            }
        }
    }

    /**
     * 反初始化
     */
    public long unInitialize() {
        // Calls EventBus.clear first, then closes P2P links only if the last initialize enabled
        // P2P, and finally returns the native Uninitialize status.
        EventBus.getInstance().clear();
        if (isInitP2P) {
            unInitP2P();
        }
        return MediaNative.Uninitialize();
    }

    /**
     * 设置话题
     *
     * @param typeKey  类型
     * @param deviceId 设备ID
     */
    public void setTopic(String typeKey, String deviceId, TopicListener listener) {
        // Does nothing unless both typeKey and deviceId are non-empty. The topic is typeKey, a
        // hyphen, then deviceId, so "alarm" and "D1" give "alarm-D1". The shared listener gets the
        // new TopicListener and is registered before the subscription is sent. Only one topic name
        // is stored, and a second call overwrites it.
        if (!(TextUtils.isEmpty(typeKey) || TextUtils.isEmpty(deviceId))) {
            topic = typeKey + LINE + deviceId;
            eventListener.changeListener(listener);
            EventBus.getInstance().register(eventListener);
            MediaNative.jclink_mobile_p2p_iot_topic_set(MediaXml.iot_topic_set(clientId, topic), XML_TYPE);
        }

    }


    /**
     * 发送消息到话题
     *
     * @param deviceId 设备ID
     * @param msg      消息体
     */
    public void sendMessageToTopic(String deviceId, String msg) {
        // Publishes msg addressed by deviceId and clientId; it does not read the stored topic.
        MediaNative.jclink_mobile_p2p_iot_publish(MediaXml.p2p_iot_publish(clientId, deviceId, msg), XML_TYPE);
    }

    /**
     * Holds the last topic set by setTopic; cancelTopic unsubscribes it and resets it to an empty
     * string.
     */
    private String topic = "";


    public void cancelTopic() {
        EventBus.getInstance().unregister(eventListener);
        MediaNative.jclink_mobile_p2p_iot_topic_unsubcribe(MediaXml.iot_topic_un_subcribe(clientId, topic), XML_TYPE);
        topic = "";
    }

    /**
     * One shared instance serves every topic; setTopic only swaps its TopicListener.
     */
    private EventListener eventListener = new EventListener();

    /**
     * Forwards the data of event 880 as a String to the current TopicListener. Events with any
     * other code, no listener set, or null data are dropped.
     */
    public static class EventListener implements EventDispatcher.EventListener {

        private TopicListener listener;

        private EventListener() {

        }

        private void changeListener(TopicListener listener) {
            this.listener = listener;
        }

        @Override
        public void onEventMessage(EventMessage event) {
            if (event.getCode() == 880 &&
                    listener != null && event.getData() != null) {
                listener.onMessage((String) event.getData());
            }
        }
    }

    /**
     * 服务器配置
     */
    public enum Server {
        DEFAULT(SERVER, DEFAULT_SERVER_PORT, TURN_SERVER, DEFAULT_TURN_SERVER_PORT, DEFAULT_AUTH),
        DEBUG(SERVER_DEBUG, DEFAULT_SERVER_PORT, TURN_SERVER_DEBUG, DEFAULT_TURN_SERVER_PORT, DEFAULT_AUTH_DEBUG);
        private String server;
        private int serverPort;
        private String turnServer;
        private int turnServerPort;
        private String autServerUrl;

        Server(String server, int serverPort, String turnServer, int turnServerPort, String autServerUrl) {
            this.server = server;
            this.serverPort = serverPort;
            this.turnServer = turnServer;
            this.turnServerPort = turnServerPort;
            this.autServerUrl = autServerUrl;
        }

        /**
         * Changes the enum constant itself, so the new values apply to every later use of that
         * constant in the process; initP2P reads them on its next call. Null or empty strings are
         * stored as empty strings, and ports are taken as given.
         */
        public Server changeServer(String server, int serverPort, String turnServer, int turnServerPort,
                                   String autServerUrl) {
            this.server = TextUtils.isEmpty(server) ? "" : server;
            this.serverPort = serverPort;
            this.turnServer = TextUtils.isEmpty(turnServer) ? "" : turnServer;
            this.turnServerPort = turnServerPort;
            this.autServerUrl = TextUtils.isEmpty(autServerUrl) ? "" : autServerUrl;
            return this;
        }
    }


    /**
     * 代理播放类型
     */
    public enum PlayType {
        LIVE_TYPE(1),
        REPLAY_TYPE(0);
        private int type;

        PlayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 代理类型
     */
    public enum AgreementType {
        P2P(4),
        RTMP(2);
        private int type;

        AgreementType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Link errors, as judged by ErrorChecker, for a tracked device first close its native link and
     * drop its entry, then fail the stored callback with the error code. Untracked or empty ids
     * are ignored, and the switch below still runs for every event.
     */
    @Override
    public void onEventMessage(EventMessage event) {
        int code = event.getCode();
        if (ErrorChecker.isLinkError(code)) {
            LogUtil.e("Link FAIL DeviceID:" + event.getDeviceId() + "  Error Code:" + code);
            String deviceId = event.getDeviceId();
            if (map != null && !map.isEmpty()) {
                if (!TextUtils.isEmpty(deviceId)) {
                    LinkResult linkResult = map.get(deviceId);
                    if (linkResult != null) {
                        destroyLink(deviceId);
                        if (linkResult.getCallback() != null) {
                            linkResult.getCallback().fail(code, deviceId);
                        }
                    }
                }
            }
        }
        String deviceId;
        switch (code) {
            case 8193:
                deviceId = event.getDeviceId();
                if (map != null && !map.isEmpty()) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        LinkResult linkResult = map.get(deviceId);
                        if (linkResult != null) {
                            // The data must be an Integer: any value other than 4 marks the link
                            // as direct, and 4 marks it as not direct.
                            linkResult.setDirectLink(((Integer) event.getData()) != 4);
                            map.put(deviceId, linkResult);
                        }
                    }
                }
                break;
            case 8195://P2P连接成功
                LogUtil.e("Link SUCCESS DeviceID:" + event.getDeviceId());
                deviceId = event.getDeviceId();
                if (map != null && !map.isEmpty()) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        LinkResult linkResult = map.get(deviceId);
                        if (linkResult != null) {
                            // Marks the entry SUCCESS, which getLinkHandler checks before reusing
                            // a link, and then reports it to the stored callback.
                            linkResult.setStatus(LinkResult.Status.SUCCESS);
                            map.put(deviceId, linkResult);
                            if (linkResult.getCallback() != null) {
                                linkResult.getCallback().success(linkResult);
                            }
                        }
                    }
                }
                break;

            case 8201:
                //设备重启或者掉线断开P2P连接
                LogUtil.e("DeviceHeartbeat. DeviceID" + event.getDeviceId());
                // Closes and forgets the link without notifying its callback.
                destroyLink(event.getDeviceId());
                break;
        }
    }


    /**
     * 根据设备duid销毁通道
     *
     * @param deviceId 设备ID
     */
    public void destroyLink(String deviceId) {
        // Unlinks only when a nonzero handle was recorded, but removes the entry in either case;
        // no callback is told.
        if (!TextUtils.isEmpty(deviceId) && map != null && !map.isEmpty()) {
            if (map.containsKey(deviceId)) {
                LinkResult linkResult = map.get(deviceId);
                if (linkResult != null && linkResult.getHandle() != 0) {
                    p2pUnLinkDevice(linkResult.getHandle());
                }
                map.remove(deviceId);

            }
        }
    }

    /**
     * 连接设备
     *
     * @param deviceId         设备ID
     * @param token            token
     * @param userId           用户ID
     * @param forceGetNewLink  是否强制重“连”（重连）
     * @param forGetLinkResult 连接设备结果回调
     */
    public void getLinkHandler(String deviceId, String token, String userId,
                               boolean forceGetNewLink, LinkCallback<LinkResult> forGetLinkResult) {
        // Token variant; relay is always allowed.
        getLinkHandler(deviceId, token, null, null, userId, forceGetNewLink, true, forGetLinkResult);
    }

    /**
     * 连接设备
     *
     * @param deviceId         设备ID
     * @param accessKey        租钥
     * @param secretKey        私钥
     * @param userId           用户ID
     * @param forceGetNewLink  是否强制重“连”（重连）
     * @param forGetLinkResult 连接设备结果回调
     */
    public void getLinkHandler(String deviceId, String accessKey, String secretKey, String userId,
                               boolean forceGetNewLink, LinkCallback<LinkResult> forGetLinkResult) {
        getLinkHandler(deviceId, null, accessKey, secretKey, userId,
                forceGetNewLink, true, forGetLinkResult);
    }

    /**
     * 连接设备
     *
     * @param deviceId         设备ID
     * @param token            token
     * @param accessKey        租钥
     * @param secretKey        私钥
     * @param userId           用户ID
     * @param forceGetNewLink  是否强制重“连”（重连）
     * @param forGetLinkResult 连接设备结果回调
     */
    private void getLinkHandler(String deviceId, String token, String accessKey, String secretKey,
                                String userId, boolean forceGetNewLink, boolean needByRelay,
                                LinkCallback<LinkResult> forGetLinkResult) {
        // Same argument rule as p2pLinkDevice, but bad input throws IllegalArgumentException here
        // instead of returning 2.
        if (TextUtils.isEmpty(deviceId)
                || (TextUtils.isEmpty(token) && (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)))
                || TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("deviceId or token or accessKey/secretKey or userId is null");
        }
        // Reuse applies only to an entry with status SUCCESS. An absent or still-pending entry
        // falls through to a fresh link, whose new entry replaces the old one together with its
        // callback.
        if (map.containsKey(deviceId)) {
            LinkResult linkResult = map.get(deviceId);
            if (linkResult != null && linkResult.getStatus() == LinkResult.Status.SUCCESS) {
                // Forced relink: the old handle is closed first, then p2pLinkDevice stores a fresh
                // entry, and the result comes later through events.
                if (forceGetNewLink) {//重连
                    p2pUnLinkDevice(linkResult.getHandle());
                    p2pLinkDevice(deviceId, token, accessKey, secretKey,
                            userId, needByRelay, forGetLinkResult);
                    return;
                }
                if (forGetLinkResult != null) {
                    // Answers at once, on the calling thread, with the stored LinkResult.
                    forGetLinkResult.success(map.get(deviceId));
                }
                return;
            }
        }
        //没有连接过
        p2pLinkDevice(deviceId, token, accessKey, secretKey,
                userId, needByRelay, forGetLinkResult);
    }

}
