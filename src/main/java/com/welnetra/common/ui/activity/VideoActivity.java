/*
 * Plays one video and lets the user share it or delete its file. The video comes either from a
 * VideoBean parcelable under "data" or from a bare URL under "intent_string", and the bean's URL
 * wins whenever a bean is present. Each resume posts a replay start 600 ms later on a main-looper
 * handler, and each pause cancels that post and stops the player, so playback restarts from
 * scratch every time the screen returns. Deleting goes through a confirm dialog, FileUtil and
 * handleDeleteResult, which finishes with RESULT_OK on success. Progress callbacks drive the
 * player's progress bar; the other player callbacks do nothing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import app.device.util.FileUtil;
import app.device.util.StringUtils;
import app.frame.core.util.ToastUtils;
import app.device.util.DialogHelper;
import app.device.touch.player.listener.PlayerListener;
import app.device.touch.player.model.PlayInfo;
import sdk.media.core.model.StreamInfo;

public class VideoActivity extends BaseActivity implements PlayerListener {

    public VideoPlayer videoPlayer;
    public VideoBean videoBean;
    public String videoUrl;
    /**
     * Created in initView and used only to delay the start of playback; onPause clears everything
     * queued on it.
     */
    public Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.black);
    }

    @Override
    public void initData() {
        // Either extra may be absent; the null checks on videoBean below and in playVideo and
        // onClick depend on that.
        videoBean = getIntent().getParcelableExtra("data");
        videoUrl = getIntent().getStringExtra("intent_string");
        if (videoBean != null) {
            viewFinder.setText(R.id.NavBar_Title, videoBean.getTitle());
        }

        // The delete icon shows only when no URL string was passed, so deletion is offered only
        // for a video that arrived as a bean, whose URL is handed to FileUtil.deleteFile as a
        // path.
        viewFinder.setVisible(R.id.iv_delete, videoUrl == null);

    }


    @Override
    public void initView() {

        this.handler = new Handler(getMainLooper());
        videoPlayer = viewFinder.getView(R.id.video_player);
        videoPlayer.setVideoPlayerListener(this);
        viewFinder.setOnClickListener(R.id.iv_forward, this);
        viewFinder.setOnClickListener(R.id.iv_delete, this);
        // Routing through onBackPressed makes the nav button set RESULT_OK just like the hardware
        // back key.
        viewFinder.getView(R.id.NavBar_LeftFirst).setOnClickListener(this::onLeftNavClick);
    }

    private void onLeftNavClick(View view) {
        onBackPressed();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_forward) {
            // The URL from the bean is shared; the intent string is used when no bean was passed.
            UMVideo video = new UMVideo(videoBean == null ? videoUrl : videoBean.getUrl());
            video.setThumb(new UMImage(VideoActivity.this, R.drawable.logo));
            video.setTitle("This is video title");
            video.setDescription("my description");
            // setDisplayList limits which platforms the opened share panel offers; every outcome
            // of the share is reported to shareListener.
            new ShareAction(VideoActivity.this).withMedia(video)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setPlatform(SHARE_MEDIA.WEIXIN).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
                    .setCallback(shareListener).open();

        } else if (view.getId() == R.id.iv_delete) {
            // The answer arrives asynchronously in onDeleteDialogResult; the right-hand button
            // carries the confirm label.
            DialogHelper.getInstance().showConfirmDialog(this,
                    getResources().getString(R.string.sure_del_video_tips),
                    getResources().getString(R.string.setting_sign_out_cancel),
                    getResources().getString(R.string.setting_sign_out_sure), false, this::onDeleteDialogResult);

        }
    }

    private void onDeleteDialogResult(DialogHelper.DialogResult result) {
        // Only the right (confirm) button deletes; any other result just closes the dialog.
        if (result == DialogHelper.DialogResult.RIGHT) {
            // Turns the boolean into a string for handleDeleteResult: true gives "" (success),
            // false gives the path itself. Example: a file that cannot be removed yields a
            // non-empty path, so the failure toast shows and the screen stays open.
            handleDeleteResult(FileUtil.deleteFile(videoBean.getUrl()) ? "" : videoBean.getUrl());
        }
    }

    /**
     * An empty string means success: toast, RESULT_OK and finish. Any non-empty string shows the
     * failure toast and keeps the activity open.
     */
    public final void handleDeleteResult(String result) {
        if (StringUtils.isEmpty(result)) {
            ToastUtils.show(getString(R.string.delete_success));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(getString(R.string.delete_tips));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API so it can complete share flows that ShareAction
        // launched from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a loading dialog when sharing starts; each of the three end callbacks shows a toast
     * and dismisses that same dialog.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            DialogHelper.getInstance().showLoading(VideoActivity.this);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show("分享成功");
            DialogHelper.getInstance().dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show("分享失败");
            DialogHelper.getInstance().dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show("取消分享");
            DialogHelper.getInstance().dismiss();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a replay start still waiting on the handler, so pausing within 600 ms of a
        // resume does not begin playback in the background.
        handler.removeCallbacksAndMessages(null);
        videoPlayer.onVideoPause();
        videoPlayer.onVideoStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the player's loading view for the gap before the delayed replay start.
        videoPlayer.setloadViewVis(true);

        handler.postDelayed(()->{
            playVideo();
        }, 600);
    }

    private void playVideo() {
        // The video name is the current thread's running time in milliseconds from SystemClock,
        // converted to a string.
        startReplay(videoBean == null ? videoUrl : videoBean.getUrl(),String.valueOf(SystemClock.currentThreadTimeMillis()));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, whether or not a file was deleted.
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    /**
     * Builds a replay-type PlayInfo with video id 0 for the given URL; nothing happens if the
     * player view has not been found yet.
     */
    public void startReplay(String url, String name) {
        PlayInfo info = new PlayInfo();
        info.setPlayType(MediaControl.PlayType.REPLAY_TYPE);
        info.setUrl(url);
        info.setVideoName(name);
        info.setVideoID(0);
        if (videoPlayer != null) {
            videoPlayer.setPlayer(info, false, false);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onProgress(StreamInfo streamInfo) {
        // Both values are cast to int on every progress callback, so the bar's maximum follows the
        // stream duration as it is reported.
        videoPlayer.setTfProgress((int) streamInfo.getPlayTime());
        videoPlayer.setTfProgressMax((int) streamInfo.getDuration());
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {

    }

    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onVideoPlayerClick(View clickView) {

    }

    @Override
    public void onVideoInfo(String pts, String timeBase) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPlayCompleted() {

    }
}
