/*
 * A TextureView-based player that starts, controls and stops media sessions through the
 * MediaControl singleton, either over a P2P device link or from an RTMP URL, and renders them onto
 * a Surface wrapped around its own SurfaceTexture. Each play call clears the previous session,
 * picks a random playerId, sets isCallPlay, registers this view on the EventBus and hands the
 * current Surface to MediaControl; if the texture only appears later, onSurfaceTextureAvailable
 * does that hand-off instead. Bus events are filtered by playerId for RTMP or by deviceId for P2P,
 * mapped to loading, buffering-ended and complete callbacks, and forwarded to the
 * VideoPlayListener. Overloads that take connection credentials first fetch a link handler
 * asynchronously, with a retry counter shared by all of them. Touch input drives a Matrix for
 * double-tap zoom, pinch zoom and drag, applied with setTransform.
 */
package com.galsania.avlib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.basemedia.MediaControl.AgreementType;
import com.galsania.avlib.basemedia.MediaControl.PlayType;

import sdk.media.core.model.EventMessage;
import sdk.media.core.model.LinkResult;
import sdk.media.core.bean.RemoteFileCommand;
import modules.media.core.entity.StreamType;
import sdk.media.core.event.EventBus;
import sdk.media.core.event.EventDispatcher;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.callback.ScreenshotCallback;
import modules.media.core.listener.VideoPlayListener;

import java.util.Random;

/**
 * The view is both the texture listener and the bus listener, so this instance is registered on
 * the EventBus by each play call and unregistered in playVideoStop.
 */
public class VideoPlayView extends AutoFitTextureView implements TextureView.SurfaceTextureListener, EventDispatcher.EventListener {

    private static final int LINK_TIMES = 2;

    /**
     * 播放窗口id
     */
    private int playerId = 0;
    /**
     * Compared with the device id of incoming events in P2P mode and passed to the remote-file
     * commands; set by each P2P play call.
     */
    private String deviceId = "";
    /**
     * These three keep the parameters of the last P2P play so that setIsOpenAudio can later
     * request an audio stream on the same link and channel.
     */
    private int channel;
    private StreamType streamType;
    private long linkHandler;
    /**
     * Passed to MediaControl when stopping an RTMP session and checked by changePlayPosition; P2P
     * play calls always set LIVE_TYPE.
     */
    private PlayType videoType;
    /**
     * Selects the RTMP or P2P branch in nearly every method; it is null until the first play call,
     * so branches that test for a specific type do nothing before then.
     */
    private AgreementType agreementType;
    /**
     * The single Surface wrapper handed to MediaControl; it is released and rebuilt when the
     * texture becomes available or its size changes enough.
     */
    private Surface surface = null;
    // 是否正在播放
    private boolean isCallPlay = false , isPlaying = false;
    private VideoPlayListener listener;
    /**
     * When false, the next qualifying size change is swallowed without rebuilding the Surface, and
     * the flag turns back to true.
     */
    private boolean isSetSurface = true;

    // 判断视频是否是暂停的状态
    private boolean isPause = false;
    /**
     * Handles returned by p2pRequestDeviceStream; 0 means no stream is open, which setIsOpenAudio
     * relies on.
     */
    private long videoHandler = 0, audioHandler = 0;

    /**
     * Texture size at the last Surface rebuild, used as the reference for the 50-pixel threshold
     * in onSurfaceTextureSizeChanged.
     */
    private int defaultWidth = 0;
    private int defaultHeight = 0;

    public VideoPlayView(Context context) {
        super(context);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor, so the texture callbacks reach this class however the view is
     * created.
     */
    private void init() {
        setSurfaceTextureListener(this);
    }

    public void setOnVideoPlayViewListener(VideoPlayListener listener) {
        this.listener = listener;
    }

    /**
     * A fresh id in the range 0 to 65534 per session; it names the player in every MediaControl
     * call and is what RTMP events are matched against.
     */
    private void changePlayerId() {
        Random random = new Random();
        playerId = random.nextInt(65535);
    }

    /**
     * Does nothing while no texture is available; the later onSurfaceTextureAvailable callback
     * performs the hand-off as long as a play call is active.
     */
    private void setSurface() {
        if (surface != null) {
            MediaControl.getInstance().setSurface(playerId, agreementType, surface);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        defaultWidth = width;
        defaultHeight = height;
        // 初始化surface
        if (this.surface != null) this.surface.release();
        this.surface = new Surface(surface);
        // Only an active session needs the new Surface now; otherwise the next play call's own
        // setSurface picks it up.
        if (isCallPlay) {
            setSurface();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Both dimensions must move by more than 50 pixels: 1080x608 to 1080x1920 changes only the
        // height and is ignored, while 1080x608 to 1920x1080 changes both (by 840 and 472) and
        // rebuilds the Surface.
        if (Math.abs(defaultWidth - width) > 50 && Math.abs(defaultHeight - height) > 50) {
            // A one-shot skip that leaves defaultWidth and defaultHeight unchanged, so the next
            // change is still measured against the old size.
            if (!isSetSurface) {
                isSetSurface = true;
                return;
            }
            if (this.surface != null) this.surface.release();
            this.surface = new Surface(surface);
            if (isCallPlay) {
                setSurface();
            }
            // The reference size moves only after a rebuild, so smaller changes are all measured
            // against this size.
            this.defaultWidth = width;
            this.defaultHeight = height;
        }
    }

    /**
     * The Surface wrapper in this.surface is kept here and released by the next available or
     * resize callback.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 返回true由系统释放SurfaceTexture
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onEventMessage(EventMessage message) {
        // With no active play call, every event is dropped, including the forwarding to the
        // listener.
        if (!isCallPlay) {
            return;
        }
        // RTMP events carry the player id as text; non-numeric or null text parses to -1, which
        // never equals a playerId because those run from 0 to 65534.
        if (agreementType == AgreementType.RTMP) {
            if (getStringToInt(message.getPlayerIdText()) != playerId) {
                return;
            }
        } else {
            // P2P events are matched on device id; a null device id in the message simply fails
            // the equals check.
            if (!this.deviceId.equals(message.getDeviceId())) {
                return;
            }
        }
        // The numeric event types are grouped as this switch maps them: the first group ends
        // playback, the second starts buffering, the third ends buffering; any other type changes
        // no state but is still forwarded below.
        switch (message.getType()) {
            case 13:
            case 12293:
            case 12311:
                setPlayComplete();
                break;
            case 4101:
            case 12310:
                // 开始缓冲
                setLoading();
                break;
            case 4102:
            case 12294:
                // 缓冲结束
                setHideLoading();
                break;
        }
        // The specific callback such as onLoading fires before the raw message, and every matching
        // message reaches onVideoMessage whatever its type.
        if (listener != null) {
            listener.onVideoMessage(message);
        }
    }

    /**
     * The only place isPlaying becomes true, which pause and starting a recording both require.
     */
    private void setHideLoading() {
        isPlaying = true;
        if (listener != null) {
            listener.onHideLoading();
        }
    }

    /**
     * Also called directly at the start of each play call, so the listener sees onLoading before
     * any event arrives.
     */
    private void setLoading() {
        isPlaying = false;
        if (listener != null) {
            listener.onLoading();
        }
    }

    private void setPlayComplete() {
        isPlaying = false;
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    /**
     * Integer.parseInt throws for null and for non-numeric text, so "1234" gives 1234 while "abc"
     * or null gives -1.
     */
    public int getStringToInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 实现直播
     *
     * @param deviceId 要播放的设备id
     */
    public void playVideoByP2P(String deviceId, long handler) {
        // Short forms supply a fixed default uid, channel 0 and a live stream type created with
        // false.
        playVideoByP2P(deviceId, "123456", handler, 0, StreamType.createLive(false));
    }

    public void playVideoByP2P(String deviceId, String uid, long handler) {
        playVideoByP2P(deviceId, uid, handler, 0, StreamType.createLive(false));
    }

    /**
     * The main P2P entry point: it clears the old session, sets up the new session's state,
     * registers for events and then opens the streams and hands over the Surface.
     */
    public void playVideoByP2P(String deviceId, String uid, long linkHandler, int channel, StreamType fmt) {
        // playVideoStop reads the old agreementType and stream handles, so it must run before they
        // are overwritten below.
        playVideoStop();
        changePlayerId();
        agreementType = AgreementType.P2P;
        videoType = PlayType.LIVE_TYPE;
        this.deviceId = deviceId;
        // setLoading runs while isCallPlay is still false, which only affects the listener
        // callback, not event filtering.
        setLoading();
        isCallPlay = true;

        EventBus.getInstance().register(this);

        this.linkHandler = linkHandler;
        this.channel = channel;
        this.streamType = fmt;

        // The video stream is always requested; a video-only stream type opens no audio stream
        // here, and setIsOpenAudio can request one later from the stored fields.
        videoHandler = MediaControl.getInstance().p2pRequestDeviceStream(deviceId, uid, playerId, linkHandler, channel, fmt.getVideoStream());
        if (!fmt.isVideoOnly()) {
            audioHandler = MediaControl.getInstance().p2pRequestDeviceStream(deviceId, uid, playerId, linkHandler, channel, fmt.getAudioStream());
        }
        // Hands over the Surface now if the texture already exists; otherwise
        // onSurfaceTextureAvailable does it.
        setSurface();
        this.setKeepScreenOn(true);
    }

    // 获取连接失败时剩余的重试次数
    private int c_linkTimes = 2;
    /**
     * Fetches a link handler asynchronously; on success it starts the P2P live play with the
     * device id and handler from the result, keeping uid, channel and stream type from the
     * request.
     */
    private void doGetLink(final String appId,
                           final String appKey,
                           final String url,
                           final String did,
                           final boolean isSecureConn,
                           final String uid,
                           final int channel,
                           final StreamType fmt) {
        MediaControl.getInstance().getLinkHandler(did, appId, appKey, url, isSecureConn, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                playVideoByP2P(linkResult.getDeviceId(), uid, linkResult.getLinkHandler(), channel, fmt);

            }
            @Override
            public void fail(long code, String errMsg) {
                // The counter is decremented before testing, so the value 2 set by the entry point
                // allows exactly one retry.
                c_linkTimes--;
                if (c_linkTimes > 0) {
                    doGetLink(appId, appKey, url, did, isSecureConn, uid, channel, fmt);
                } else {
                    linkFail(did, code);
                }
            }
        });
    }

    /**
     * Same retry flow as the URL variant, but the request carries no URL.
     */
    private void doGetLink(final String appId,
                           final String appKey,
                           final String did,
                           final boolean isSecureConn,
                           final String uid,
                           final int channel,
                           final StreamType fmt) {
        MediaControl.getInstance().getLinkHandler(did, appId, appKey, isSecureConn, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                playVideoByP2P(linkResult.getDeviceId(), uid, linkResult.getLinkHandler(), channel, fmt);
            }
            @Override
            public void fail(long code, String errMsg) {
                c_linkTimes--;
                if (c_linkTimes > 0) {
                    doGetLink(appId, appKey, did, isSecureConn, uid, channel, fmt);
                } else {
                    linkFail(did, code);
                }
            }
        });
    }

    /**
     * Builds a message of type 8201 that carries the failure code and hands it only to the
     * listener; it does not go through the EventBus, so onEventMessage never sees it.
     */
    private void linkFail(String id, long code) {
        EventMessage message = new EventMessage();
        message.setDeviceId(id);
        message.setType(8201);
        message.setErrorCode(code);
        if (listener != null) {
            listener.onVideoMessage(message);
        }
    }

    /**
     * Uses an insecure connection, channel 0 and a live stream created with false.
     */
    public void playVideoByP2P(String appId, String appKey, String url, String did, String uid) {
        playVideoByP2P(appId, appKey, url, did, false, uid, 0, StreamType.createLive(false));
    }

    public void playVideoByP2P(String appId, String appKey, String url, String did) {
        playVideoByP2P(appId, appKey, url, did, "123456");
    }

    /**
     * Resetting the counter gives each new request the full number of attempts, even after an
     * earlier request used them all.
     */
    public void playVideoByP2P(String appId, String appKey, String url, String did, boolean isSecureConn, String uid, int channel, StreamType fmt) {
        c_linkTimes = 2;
        doGetLink(appId, appKey, url, did, isSecureConn, uid, channel, fmt);
    }

    /**
     * Takes the variant without a URL and always requests an insecure connection.
     */
    public void playVideoByP2P(String appId, String appKey, String did, String uid, int channel, StreamType fmt, boolean isShare) {
        c_linkTimes = 2;
        doGetLink(appId, appKey, did, false, uid, channel, fmt);
    }

    /**
     * Default uid, channel 0 and a live stream, through the variant without a URL.
     */
    public void playVideoByP2P(String appId, String appKey, String did) {
        playVideoByP2P(appId, appKey, did, "123456", 0, StreamType.createLive(false), false);
    }


    /**
     * 设置播放窗口静音
     */
    @Deprecated
    public void p2pSetMute(boolean isMute, String appKey) {
        setIsOpenAudio(isMute, appKey);
    }

    /**
     * With isOpen true and an audio handle open, the stream is closed and the handle zeroed; with
     * isOpen false and no handle, audio is requested again on the stored device, link and channel,
     * with appKey passed as the uid. Before any P2P play streamType is null, so the request branch
     * is skipped.
     */
    public void setIsOpenAudio(boolean isOpen, String appKey) {
        if (isOpen && audioHandler != 0) {
            MediaControl.getInstance().p2pCloseDeviceStream(audioHandler);
            audioHandler = 0;
        } else if (!isOpen && audioHandler == 0 && streamType != null) {
            audioHandler = MediaControl.getInstance().p2pRequestDeviceStream(deviceId, appKey, playerId, linkHandler, channel, streamType.getAudioStream());
        }
    }

    /**
     * 关闭视频流
     */
    public void playVideoStop() {
        // Keep-screen-on and isPlaying are cleared even when nothing was playing.
        this.setKeepScreenOn(false);
        isPlaying = false;
        // A second call returns here, so the backend stop and unregister happen once per session.
        if (!isCallPlay) {
            return;
        }
        isCallPlay = false;
        isPause = false;
        // RTMP stops by playerId; P2P closes the audio and then the video handle and zeroes both,
        // which setIsOpenAudio reads as no open stream.
        if (agreementType == AgreementType.RTMP) {
            MediaControl.getInstance().playVideoStop(playerId, videoType);
        } else {
            MediaControl.getInstance().p2pCloseDeviceStream(audioHandler);
            MediaControl.getInstance().p2pCloseDeviceStream(videoHandler);
            audioHandler = 0;
            videoHandler = 0;
        }
        // Unregistering last means no further events reach this view for the ended session.
        EventBus.getInstance().unregister(this);
    }

    /**
     * 暂停视频播放
     */
    public boolean playVideoPause() {
        // Pausing requires buffering to have ended and no pause in effect; a return code of 0 from
        // the backend or from the remote-file pause command counts as success.
        if (isCallPlay && isPlaying && !isPause) {
            if (agreementType == AgreementType.RTMP) {
                isPause = MediaControl.getInstance().playVideoPause(playerId) == 0;
            } else {
                isPause = playTFVideoCtr(deviceId, RemoteFileCommand.pause()) == 0;
            }
            return isPause;
        }
        return false;
    }

    /**
     * 恢复视频播放
     */
    public boolean playVideoContinue() {
        // isPause stays true when the call returns a non-zero code; for example, a code of 0
        // clears isPause and the method returns true.
        if (isCallPlay && isPause) {
            if (agreementType == AgreementType.RTMP) {
                isPause = MediaControl.getInstance().playVideoContinue(playerId) != 0;
            } else {
                isPause = playTFVideoCtr(deviceId, RemoteFileCommand.resume()) != 0;
            }
            return !isPause;
        }
        return false;
    }

    /**
     * @param path 指路径
     */
    public void playVideoScreenshot(final String path) {
        // Without a callback only the capture request is sent and no result listener is
        // registered.
        playVideoScreenshot(path, null);
    }

    /**
     * 调用截图。这里仅仅请求截图，结果由底层通过事件回调返回。
     */
    public void playVideoScreenshot(final String path, final ScreenshotCallback callback) {
        // The one-shot listener removes itself when either result code arrives for a matching
        // device. Success passes the fixed value 4117L.
        if (callback != null && isCallPlay) {
            // The anonymous listener reads agreementType, playerId and deviceId when each event
            // arrives, not when it is registered, so a new play call before the result changes
            // what it matches. It stays registered until one of the two result types arrives for a
            // matching id.
            EventDispatcher.EventListener listener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(EventMessage message) {
                    // RTMP results carry the player id, P2P results the device id.
                    if (agreementType == AgreementType.RTMP
                            ? getStringToInt(message.getPlayerIdText()) == playerId
                            : deviceId.equals(message.getDeviceId())) {
                        switch (message.getType()) {
                            case 4117:
                                callback.onSuccess(4117L);
                                EventBus.getInstance().unregister(this);
                                break;
                            case 4118:
                                callback.onFailure();
                                EventBus.getInstance().unregister(this);
                                break;
                        }
                    }
                }
            };
            EventBus.getInstance().register(listener);
        }
        // The capture is requested only during an active session, and only for a known protocol.
        if (agreementType == AgreementType.RTMP && isCallPlay) {
            MediaControl.getInstance().playScreenshot(path, playerId);
        } else if (agreementType == AgreementType.P2P && isCallPlay) {
            MediaControl.getInstance().p2pPlayCapture(playerId, path);
        }
    }

    /**
     * The accessors below expose session state for callers; none of them change it.
     */
    public PlayType getVideoType() {
        return videoType;
    }

    public AgreementType getAgreementType() {
        return agreementType;
    }

    public boolean isCallPlay() {
        return isCallPlay;
    }

    public int getPlayerId() {
        return playerId;
    }

    public boolean isPause() {
        return isPause;
    }


    public void setMute(boolean isMute) {
        MediaControl.getInstance().setMuteCtrl(isMute, agreementType);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    ///////////////////////////////////////////////////////////////////////////

    private OnPlayViewClickListener onVideoPlayViewClick;

    public void setOnVideoPlayViewClick(OnPlayViewClickListener onVideoPlayViewClick) {
        this.onVideoPlayViewClick = onVideoPlayViewClick;
    }

    /**
     * True while the content is magnified or a pinch is in progress; cleared when a release or a
     * double tap resets the matrix.
     */
    public boolean getZoomState() {
        return this.zoomState;
    }

    /**
     * Mapping rectF through an identity matrix leaves it unchanged; the reset matrix is applied
     * with setTransform.
     */
    public void resetZoom() {
        matrix.reset();
        matrix.mapRect(rectF);
        isMove= false;
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Time of the last ACTION_DOWN that did not count as a double tap; a new down within 200 ms of
     * it is treated as the second tap.
     */
    private long firClick;

    /**
     * isMove is true once a double tap or pinch has changed the matrix; it enables dragging and
     * stops a release from counting as a click.
     */
    private boolean isMove, zoomState;

    /**
     * Finger spacing when the second pointer went down; the pinch scale is newDist / oldDist, for
     * example 200 to 300 pixels gives 1.5.
     */
    private float oldDist;
    /**
     * savedMatrix is a snapshot taken at gesture start, so each move event applies the total
     * offset or scale since then instead of adding to the previous event's result.
     */
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    private PointF start = new PointF(), mid = new PointF();
    public enum TouchMode {
        NONE, DRAG, ZOOM
    }

    private TouchMode mode = TouchMode.NONE;

    /**
     * Scratch rectangle: the view bounds mapped through the matrix give the displayed content
     * rectangle.
     */
    private RectF rectF = new RectF();

    /**
     * When false, touches are not turned into gestures and onTouchEvent returns false.
     */
    private boolean isZoom = true;

    public void setZoom(boolean zoom) {
        isZoom = zoom;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every raw event reaches the click listener before any gesture handling, even when zoom
        // is disabled or nothing is playing.
        if (null != onVideoPlayViewClick) {
            onVideoPlayViewClick.onTouch(event);
        }
        // Gestures are handled only while zoom is enabled and a play call is active.
        if (isZoom && isCallPlay) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 第一个触点按下
                case MotionEvent.ACTION_DOWN:
                    // A second down within 200 ms toggles zoom: magnified content is reset,
                    // otherwise it is scaled 2x around the tap point. Returning false from
                    // ACTION_DOWN means the rest of that gesture is not delivered to this view.
                    if (System.currentTimeMillis() - firClick < 200) {
                        if (isMove) {
                            matrix.reset();
                            matrix.mapRect(rectF);
                            isMove = false;
                            zoomState = false;
                        } else {
                            matrix.postScale(2.0f, 2.0f, event.getX(), event.getY());
                            isMove = true;
                            zoomState = true;
                        }
                        setTransform(matrix);
                        postInvalidate();
                        return false;
                    } else {
                        // Otherwise the time is recorded as a possible first tap and a drag
                        // begins.
                        firClick = System.currentTimeMillis();
                    }
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = TouchMode.DRAG;
                    break;
                // 非第一个触点按下 比如第二个
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    savedMatrix.set(matrix);
                    this.midPoint(mid, event);
                    mode = TouchMode.ZOOM;
                    break;
                // 最有一个触点(第一个) 拿起
                case MotionEvent.ACTION_UP:
                    // On the last finger up the view bounds are mapped through the matrix; a
                    // 1000x500 view at 2x gives a 2000x1000 rectangle.
                    rectF.set(0, 0, this.getWidth(), this.getHeight());
                    matrix.mapRect(rectF);
                    // If either side is no larger than the view, the content is reset; an unzoomed
                    // tap, including the first tap of a double tap, reports onClick.
                    if (rectF.width() <= this.getWidth() || rectF.height() <= this.getHeight()) {
                        if (!isMove) {
                            if (null != onVideoPlayViewClick)
                                onVideoPlayViewClick.onClick();
                        }
                        matrix.reset();
                        matrix.mapRect(rectF);
                        isMove = false;
                        zoomState = false;
                    } else {
                        // Otherwise the content is shifted so no edge sits inside the view, for
                        // example a left edge at 100 is moved by -100.
                        if (rectF.left > 0)
                            matrix.postTranslate(-rectF.left, 0);
                        if (rectF.top > 0)
                            matrix.postTranslate(0, -rectF.top);
                        if (rectF.right < this.getWidth())
                            matrix.postTranslate(this.getWidth() - rectF.right, 0);
                        if (rectF.bottom < this.getHeight())
                            matrix.postTranslate(0, this.getHeight() - rectF.bottom);
                        zoomState = true;
                    }
                    mode = TouchMode.NONE;
                    break;
                // 非最有一个触点(第一个) 拿起
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger of a pinch ends it; the remaining finger does not drag
                    // until a new ACTION_DOWN.
                    mode = TouchMode.NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging only moves magnified content, translating the saved matrix by the
                    // total finger offset since the down event.
                    if (mode == TouchMode.DRAG) {
                        if (isMove) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 砸门只管移动即可...位移到上下左右方向去...
                        }
                    }
                    else if (mode == TouchMode.ZOOM) {
                        zoomState = true;
                        // A spacing of 10 pixels or less leaves the matrix unchanged for this
                        // event.
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float scale = (newDist / oldDist);
                            isMove = true;
                            // 有width , height的目的 还在于设直了，手机屏幕大小规定最大图片放大程度.. 不想越界咋可能呢.. ╮(╯▽╰)╭
                            rectF.set(0, 0, this.getWidth(), this.getHeight());
                            matrix.mapRect(rectF);
                            // rectF is mapped through the saved matrix, so the cap uses the size
                            // at gesture start. For a 1000-pixel-wide view at 2500 wide with a 1.5
                            // pinch, 3750 exceeds 3000, so the scale becomes max(1, 3000 / 2500) =
                            // 1.2 and the width ends at exactly 3000.
                            if (rectF.width() * scale > this.getWidth() * 3 && rectF.height() * scale > this.getHeight()) {
                                if (scale > 1) {
                                    scale = Math.max(1f, this.getWidth() * 3 / rectF.width());
                                }
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            } else {
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                    }
                    break;
            }
            // Every handled event re-applies the matrix and returns true so the view keeps
            // receiving the rest of the gesture.
            this.setTransform(matrix);
            postInvalidate();
            return true;
        } else {
            // Zoom is enabled but no play call is active: any magnification is cleared.
            if (isZoom) {
                matrix.reset();
                matrix.mapRect(rectF);
                isMove = false;
                this.setTransform(matrix);
                postInvalidate();
            }
            return false;
        }
    }

    /**
     * Average of the first two pointers, used as the pinch pivot; it is only called on
     * ACTION_POINTER_DOWN, when at least two pointers exist.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Euclidean distance between the first two pointers, for example (0,0) and (300,400) give 500.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * onTouch receives every event; onClick fires only when a release leaves the content unzoomed
     * and no zoom had been applied.
     */
    public interface OnPlayViewClickListener {
        void onClick();
        void onTouch(MotionEvent event);
    }

    public void setSetSurface(boolean setSurface) {
        this.isSetSurface = setSurface;
    }

    /**
     * RTMP seeks only during a replay session; P2P sends a remote-file seek command during any
     * active session.
     */
    public void changePlayPosition(int position) {
        if (agreementType == AgreementType.RTMP) {
            if (isCallPlay && videoType == PlayType.REPLAY_TYPE) {
                MediaControl.getInstance().changePlayPosition(position, playerId);
            }
        } else if (agreementType == AgreementType.P2P) {
            if (isCallPlay) {
                MediaControl.getInstance().p2pCtrlTFRemoteFile(deviceId, playerId, RemoteFileCommand.seekTo(position));
            }
        }
    }

    /** 录像开关 */
    public void playRecordVideoOnOff(boolean on, String filepath) {
        // Recording starts only after buffering has ended (isPlaying); it can be stopped at any
        // time while a play call is active.
        if (isCallPlay && (isPlaying || !on)) {
            // The RTMP and P2P backends take different numeric on and off codes, passed here as
            // each one expects.
            if (agreementType == AgreementType.RTMP) {
                MediaControl.getInstance().playRecordVideoOnOff(playerId, on ? 1 : 0, filepath);
            } else {
                MediaControl.getInstance().p2pLiveRecordCtr(on ? 1 : 3, filepath, playerId, true);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////// 远程文件播放

    public long playTFVideoCtr(String did, RemoteFileCommand command) {
        // Returns MediaControl's result code; pause and resume treat 0 as success.
        return MediaControl.getInstance().p2pCtrlTFRemoteFile(did, playerId, command);
    }

    /**
     * Fixed default uid, channel 0 and a non-share stream type.
     */
    public void playTFVideoByP2P(String did, long linkHandler, String fileName) {
        playTFVideoByP2P(did, "123456", linkHandler, 0, fileName, false);
    }

    public void playTFVideoByP2P(String did, String uid, long linkHandler, String fileName) {
        playTFVideoByP2P(did, uid, linkHandler, 0, fileName, false);
    }

    /**
     * Resets the shared retry counter, as the live entry points do, before the first attempt.
     */
    public void playTFVideoByP2P(String appId, String appKey, String url, String did, boolean isSecureConn, String uid, int channel, String fileName, boolean isShare) {
        c_linkTimes = 2;
        doGetLink(appId, appKey, url, did, isSecureConn, uid, channel, fileName, isShare);
    }

    /**
     * Starts the remote-file play through the variant without a URL.
     */
    public void playTFVideoByP2P(String appId, String appKey, String did, boolean isSecureConn, String uid, long linkHandler, int channel, String fileName, boolean isShare) {
        c_linkTimes = 2;
        doGetLink(appId, appKey, did, isSecureConn, uid, channel, fileName, isShare);
    }

    /**
     * Same retry flow as the live variant, but success starts a remote-file play instead of a live
     * one.
     */
    private void doGetLink(final String appId,
                           final String appKey,
                           final String url,
                           final String did,
                           final boolean isSecureConn,
                           final String uid,
                           final int channel,   final String fileName,   final boolean isShare) {
        MediaControl.getInstance().getLinkHandler(did, appId, appKey, url, isSecureConn, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                playTFVideoByP2P(linkResult.getDeviceId(), uid, linkResult.getLinkHandler(), channel, fileName, isShare);
            }
            @Override
            public void fail(long code, String errMsg) {
                c_linkTimes--;
                if (c_linkTimes > 0) {
                    doGetLink(appId, appKey, url, did, isSecureConn, uid, channel, fileName, isShare);
                } else {
                    linkFail(did, code);
                }
            }
        });
    }

    private void doGetLink(final String appId,
                           final String appKey,
                           final String did,
                           final boolean isSecureConn,
                           final String uid,
                           final int channel,   final String fileName,   final boolean isShare) {
        MediaControl.getInstance().getLinkHandler(did, appId, appKey, isSecureConn, new LinkCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                playTFVideoByP2P(linkResult.getDeviceId(), uid, linkResult.getLinkHandler(), channel, fileName, isShare);
            }
            @Override
            public void fail(long code, String errMsg) {
                c_linkTimes--;
                if (c_linkTimes > 0) {
                    doGetLink(appId, appKey, did, isSecureConn, uid, channel, fileName, isShare);
                } else {
                    linkFail(did, code);
                }
            }
        });
    }

    /**
     * Order: open the streams, which picks a new playerId, then choose the file and send play, so
     * the file commands use the new session's playerId.
     */
    public void playTFVideoByP2P(String did, String uid, long linkHandler, int channel, String fileName, boolean isShare) {
        // The stream type here comes from StreamType.create(isShare) rather than the live type
        // used by the live overloads.
        playVideoByP2P(did, uid, linkHandler, channel, StreamType.create(isShare));
        MediaControl.getInstance().p2pChooseTFRemoteFile(did, fileName);
        playTFVideoCtr(did, RemoteFileCommand.play());
    }

    /**************************************** 远程文件播放 end ****************************************/

    public void playVideoByRTMP(String rtmpurl) {
        // Defaults to the replay type with an empty token.
        playVideoByRTMP(rtmpurl, PlayType.REPLAY_TYPE, "");
    }

    public void playVideoByRTMP(String url, PlayType type, String token) {
        // Only an active session needs stopping; playVideoStop would return early otherwise
        // anyway.
        if (isCallPlay) {
            playVideoStop();
        }
        changePlayerId();
        agreementType = AgreementType.RTMP;
        videoType = type;
        isCallPlay = true;
        setLoading();
        // Registration and the Surface hand-off follow the play request and use the new playerId
        // set above.
        MediaControl.getInstance().playVideo(url, playerId, type, token);
        EventBus.getInstance().register(this);
        setSurface();
        this.setKeepScreenOn(true);
    }
}
