/*
 * Shows one camera's video inside a view. It starts a device link through LinkController, receives
 * the result through the success and fail callbacks, and then starts P2P playback. Depending on
 * playback state, it switches between a placeholder image, a loading indicator, an error panel and
 * a link-type label. setCamera must run before linking, retrying or tapping, because those steps
 * read mCamera. setLink chooses devicePwd from a stored map or a dialog, and getDeviceVideo then
 * sends that password with the playback request. errorCode keeps the last playback event code, and
 * the retry button uses it to decide what to do.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;

import framework.adapter.ViewHelper;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import sdk.media.core.model.EventMessage;
import sdk.media.core.model.LinkResult;
import sdk.media.core.model.StreamInfo;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.log.LinkLogger;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.api.LinkController;
import app.dialog.AddDeviceDialog;
import app.device.util.AvatarHelper;
import app.device.util.NetworkUtils;
import app.device.touch.player.params.PlayParams;
import modules.app.core.widget.player.model.DeviceVideo;

import java.util.Map;

/**
 * 描    述：展示单个摄像头
 */
public class PureVideoPlayer extends BaseVideoPlayer implements View.OnClickListener, LinkCallback<LinkResult> {

    /**
     * Camera this player shows. The link callbacks compare incoming device ids with it and drop
     * results for any other device.
     */
    private DeviceBean mCamera;
    private Context mContext;
    /**
     * Overwritten with the played device's type each time playVideoByP2P runs.
     */
    private DeviceModel deviceType = DeviceModel.A2;
    /**
     * Password sent in PlayParams. setLink's map lookup or the password dialog replaces it, and it
     * goes to devicePwdListener on event 12294.
     */
    private String devicePwd = "123456";
    private DevicePwdListener devicePwdListener;
    private PlayType playerType;
    /**
     * Last playback event code. 12306 makes the retry button open the password dialog. fail and
     * videoError reset it to 0 so that retry reconnects instead.
     */
    private int errorCode;

    public enum PlayType {
        LIVE, TF_VIDEO, CLOUD_ALARM, CLOUD_PLAYBACK
    }

    public PureVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public PureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PureVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this. It inflates the layout into this view, caches the loading view
     * for showErrorLayout, and routes both the retry button and taps on the player area to
     * onClick.
     */
    private void initView(Context context) {
        mContext = context;

        viewHolder = ViewHelper.create(context, R.layout.layout_pure_video_player, this);
        loadView = viewHolder.getView(R.id.VideoPlayer_Pure_Loading);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Pure_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.pure_player, this);
    }

    @Override
    public void uploadImage(String path, String url) {

    }

    /**
     * Does nothing while offline. Otherwise it shows the loading state and asks the controller to
     * start or update the link, and the outcome returns through success or fail.
     */
    private void retryLink() {
        if(!NetworkUtils.isConnected(mContext)){
            return;
        }
        onLoading();
        LinkController.getInstance().startOrUpdateLinkWithCallback(mCamera.getCameraId(), this);
    }

    @Override
    public void continuePlayP2P(String linkHandle) {
        super.continuePlayP2P(linkHandle);
    }

    /**
     * Logs, then does its work on the UI thread. It stops if the activity is finishing, or if the
     * id is empty or belongs to another camera. Codes 0x3009 and 0x3010 show the permission text
     * with no button; every other code shows the retry panel.
     */
    @Override
    public void fail(long code, String deviceId) {
        LinkLogger.log("调取失败,设备ID" + deviceId + "错误码" + code);
        ((BaseActivity) mContext).runOnUiThread(() -> {
            if (((BaseActivity) mContext).isFinishing()) return;
            if(TextUtils.isEmpty(deviceId) || !deviceId.equals(mCamera.getCameraId())){
                return;
            }
            errorCode = 0;
            if (code == 0x3009 || code == 0x3010) {
                showErrorLayout(getResources().getString(R.string.no_permission), "", false);
            } else {
                showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
            }
        });
    }

    @Override
    public void videoError(int errorCode) {
        onVideoStop();
        Logger.log("播放错误" + errorCode + "   " + mCamera.getCameraId());
        this.errorCode = 0;
        showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
    }

    public DeviceBean getCamera() {
        return mCamera;
    }

    /**
     * Builds the playback request on channel 0 from the link handle and direct flag, the camera's
     * id and type, and the current devicePwd. The share flag is true only when getShare() is
     * exactly "1"; for example "0" or null gives false.
     */
    public PlayParams getDeviceVideo(DeviceBean camera, LinkResult result) {
        PlayParams deviceVideo = new PlayParams();
        deviceVideo.setChanel(0);
        deviceVideo.setLinkHandler(result.getLinkHandler());
        deviceVideo.setDirect(result.isDirect());
        deviceVideo.setDeviceUUID(camera.getCameraId());
        deviceVideo.setDeviceType(camera.getDeviceType());
        deviceVideo.setShare("1".equals(camera.getShare()));
        deviceVideo.setDevicePwd(devicePwd);
        return deviceVideo;
    }

    @Override
    public void videoSetProgress(StreamInfo streamInfo) {

    }

    /**
     * 获取当前播放状态
     */
    @Override
    public boolean getIsPlaying() {
        return videoPlayView.isPlaying();
    }

    public void hidErrorLayout() {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
    }

    /**
     * Must come before setLink, retryLink, success, fail or a tap on the player, since those all
     * read mCamera.
     */
    public void setCamera(DeviceBean camera) {
        mCamera = camera;
        viewHolder.setText(R.id.device_name, camera.getCameraName());
    }

    public void setPlayType(PlayType playType) {
        playerType = playType;
    }

    /**
     * Clears the placeholder and error overlays once frames play. The link-type label appears only
     * when the "is_show_link_type" preference is true and the stream uses the P2P agreement type.
     */
    @Override
    public void playing() {
        if (View.VISIBLE == viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, false);
        }
        if (View.VISIBLE == viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }
        if (ProjectContext.preferences.getBoolean("is_show_link_type") &&
                videoPlayView.getAgreementType() == MediaControl.AgreementType.P2P &&
                View.VISIBLE != viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, true);
        }
    }

    public void setBgImage(String url) {
        AvatarHelper.loadImage(context, url, (ImageView) viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage));
    }

    /**
     * Lets the base class handle the event first. Codes 8201 and 12306 both cancel the loading
     * countdown, stop video and show an error, but only 12306 changes the retry button into a
     * confirm action that opens the password dialog.
     */
    @Override
    public void onVideoMessage(EventMessage eventMessage) {
        super.onVideoMessage(eventMessage);
        switch (eventMessage.getCode()) {
            case 8201:
                errorCode = 8201;
                cancelLoadingCountDown();
                onVideoStop();
                showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
                break;
            case 12306:
                errorCode = 12306;
                cancelLoadingCountDown();
                onVideoStop();
                showErrorLayout(getResources().getString(R.string.play_tips_3), getResources().getString(R.string.Common_btn_Sure), true);
                break;
            case 12294:
                // Without a listener, event 12294 is ignored.
                if (devicePwdListener != null) {
                    devicePwdListener.onDevicePwdRequest(mCamera, devicePwd);
                }
                break;
        }

    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
    }

    @Override
    public void pauseP2P(String cameraId) {
        super.pauseP2P(cameraId);
    }

    /**
     * 正在缓冲时
     */
    @Override
    public void onLoading() {
        super.onLoading();
        // Hides any earlier error or link label so they don't cover the loading state.
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        if (View.VISIBLE == viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }
        if (View.VISIBLE == viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }

    public void setLoadingText(String text) {
        viewHolder.setText(R.id.VideoPlayer_Pure_Loading_Text, text);
    }

    /**
     * Sets the label to link_type_1 for a direct link and link_type_2 otherwise. playing() decides
     * whether the label is visible.
     */
    @Override
    public void playVideoByP2P(DeviceVideo playParams, boolean force, boolean capture) {
        super.playVideoByP2P(playParams, force, capture);
        deviceType = playParams.getDeviceType();
        viewHolder.setText(R.id.VideoPlayer_Pure_LinkType, playParams.isDirect() ?
                getResources().getString(R.string.link_type_1) : getResources().getString(R.string.link_type_2));
    }

    public void showDefaultImage() {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
    }

    /**
     * Uses INVISIBLE for the loading view, so it keeps its layout space. An empty btnText leaves
     * the button's earlier caption as it was; showButton controls only whether it is visible.
     */
    public void showErrorLayout(String text, String btnText, boolean showButton) {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, true);
        loadView.setVisibility(View.INVISIBLE);
        viewHolder.setText(R.id.VideoPlayer_Pure_Error_Tips, text);
        if (!TextUtils.isEmpty(btnText)) {
            viewHolder.setText(R.id.VideoPlayer_Pure_Error_Retry, btnText);
        }
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Retry, showButton);
        if (View.VISIBLE == viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility()) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }

    /**
     * Chooses devicePwd, then connects. It returns at once if the network receiver reports a
     * pending or lost connection. An empty map, or a camera id missing from the map, uses the
     * default. A shared camera with a null entry or isFirst "1" gets the dialog. An unshared
     * camera with a null entry or isChangePwd "1" gets the dialog. Otherwise it uses the stored
     * devicePwd, or the default if that is empty.
     */
    public void setLink(boolean delay, Map<String, Map<String, Object>> devicePwds) {
        // For example, if the map holds this id with isChangePwd "1" and share "0", the dialog
        // opens and no link starts until a password is entered.
        if (NetWorkStateReceiver.connectPending || NetWorkStateReceiver.disconnected || !NetworkUtils.isConnected(mContext)) {
            return;
        }
        String defaultPwd = "123456";
        if (devicePwds == null || devicePwds.size() == 0) {
            devicePwd = defaultPwd;
            setLink(delay);
            return;
        }
        if (devicePwds.containsKey(mCamera.getCameraId())) {
            Map<String, Object> pwdDevice = devicePwds.get(mCamera.getCameraId());
            if ("1".equals(mCamera.getShare())) {
                if (pwdDevice == null || "1".equals(MapUtils.getString(pwdDevice, "isFirst"))) {
                    showPwdDialog(false);
                } else {
                    devicePwd = "".equals(MapUtils.getString(pwdDevice, "devicePwd")) ?
                            defaultPwd : MapUtils.getString(pwdDevice, "devicePwd");
                    setLink(delay);
                }
            } else {
                if (pwdDevice != null) {
                    if ("1".equals(MapUtils.getString(pwdDevice, "isChangePwd"))) {
                        //如果改过密码，则判断是否输入过
                        showPwdDialog(false);
                    } else {
                        devicePwd = "".equals(MapUtils.getString(pwdDevice, "devicePwd")) ?
                                defaultPwd : MapUtils.getString(pwdDevice, "devicePwd");
                        setLink(delay);
                    }
                } else {
                    //本地没有存储
                    showPwdDialog(false);
                }
            }
        } else {
            //默认密码
            devicePwd = "123456";
            setLink(delay);
        }
    }

    public void setMute(boolean mute) {

    }

    public void setPwdListener(DevicePwdListener pwdListener) {
        devicePwdListener = pwdListener;
    }

    /**
     * The dialog connects at once without delay. Empty input shows a toast and leaves devicePwd
     * and the dialog unchanged.
     */
    public void showPwdDialog(boolean isShowTips) {
        new AddDeviceDialog(mContext, 2, isShowTips, (dialog, msg) -> {
            if (!TextUtils.isEmpty(msg)) {
                devicePwd = msg;
                dialog.dismiss();
                setLink(false);
            } else {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
            }
        });
    }

    /**
     * Same UI-thread, finishing and device-id guards as fail. Playback starts 200 ms later with
     * force true and capture false. playType becomes LIVE right away, before that delayed call
     * runs.
     */
    @Override
    public void success(LinkResult linkResult) {
        LinkLogger.log("调取成功,设备ID" + linkResult.getDeviceId());
        ((BaseActivity) mContext).runOnUiThread(() -> {
            if (((BaseActivity) mContext).isFinishing()) return;
            if (!linkResult.getDeviceId().equals(mCamera.getCameraId())) {
                return;
            }
            new Handler().postDelayed(() -> {
                playVideoByP2P(getDeviceVideo(mCamera, linkResult), true, false);
            }, 200);
            setPlayType(PlayType.LIVE);
        });
    }

    /**
     * 连接
     */
    private void setLink(boolean delay) {
        if (delay) {
            new Handler().postDelayed(() -> {
                LinkController.getInstance().connectLinkWithCallback(mCamera.getCameraId(), this);
            }, 3000);
        } else {
            LinkController.getInstance().connectLinkWithCallback(mCamera.getCameraId(), this);
        }
    }

    public ViewHelper viewHolder;
    /**
     * Time in milliseconds of the last tap on the player area, used to detect double taps.
     */
    public long firstClick;


    /**
     * 按钮的触发事件，判断双击时间间隔（300毫秒）
     */
    @Override
    public void onClick(View v) {
        // After event 12306 the retry button opens the password dialog with tips shown; any other
        // state reconnects.
        if (v.getId() == R.id.VideoPlayer_Pure_Error_Retry) {
            if (errorCode == 12306) {
                showPwdDialog(true);
            } else {
                retryLink();
            }
        } else if (v.getId() == R.id.pure_player) {
            // Taps are ignored while the camera state is "0".
            if ("0".equals(mCamera.getCameraState())) {
                return;
            }
            // For example, taps at 1000 ms and 1250 ms differ by 250 ms, which is under 300, so
            // DeviceInfoActivity opens and onPlayComplete runs. S1 devices also get their id as
            // intent_type.
            if ((System.currentTimeMillis() - firstClick) < 300) {
                Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                intent.putExtra("intent_bean", mCamera);
                intent.putExtra("intent_boolean", true);
                if (DeviceModel.S1.equals(mCamera.getDeviceType())) {
                    intent.putExtra("intent_type", mCamera.getCameraId());
                }
                mContext.startActivity(intent);
                onPlayComplete();
            }
            // Updated on every tap, so each pair of taps under 300 ms apart counts as a double
            // tap.
            firstClick = System.currentTimeMillis();
        }
    }

    /**
     * Receives the camera and its current password when the player reports event 12294.
     */
    public interface DevicePwdListener {
        void onDevicePwdRequest(DeviceBean mCamera, String devicePwd);
    }
}
