/*
 * Plays one event video whose URL and camera type arrive in the launching Intent, using a player
 * set to the cloud alarm type. initView creates the nav bar, the player and an empty PlayInfo, and
 * initData then fills that PlayInfo and passes it to the player, so initData must run after
 * initView. The two flags shouldResume and wasStopped link onPause and onResume, so a video that
 * leaving the screen paused plays again on return. Once stopPlayback has run, it stays stopped.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import app.device.touch.player.model.PlayInfo;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import lib.framework.core.callback.ValueCallBack;

public class EventVideoActivity extends BaseActivity implements ValueCallBack<Boolean> {
    public static final String className = EventVideoActivity.class.getName();

    public VideoPlayer videoPlayer;
    public CommonNavBar navBar;

    public boolean shouldResume = true;
    /**
     * False only between an onPause that paused a playing video and the matching onResume;
     * starting at true keeps the first onResume from toggling playback.
     */
    public boolean wasStopped = true;

    public PlayInfo playInfo;
    /**
     * 根据Intent传入的string类型
     */
    public String intentString;

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_video;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_event));
        navBar.setOnNavBarClick(this::handleNavAction);

        videoPlayer = viewFinder.getView(R.id.event_player);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.CLOUD_ALARM);

        playInfo = new PlayInfo();

    }

    private void handleNavAction(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void initData() {
        intentString = getIntent().getStringExtra("intent_string");
        String typeId = getIntent().getStringExtra("typeId");
        videoPlayer.setCameraType(typeId);
        playInfo.setUrl(intentString);
        videoPlayer.setPlayer(playInfo, false, false);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Clearing shouldResume makes every later onResume skip the toggle, so a stopped video is
     * never restarted by lifecycle events.
     */
    public final void stopPlayback() {
        videoPlayer.onVideoStop();
        wasStopped = true;
        shouldResume = false;
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back only leaves full screen and keeps the activity; otherwise playback
        // is stopped before finishing.
        if (videoPlayer.isFullScream()) {
            videoPlayer.changeScreen();
        } else {
            stopPlayback();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.onVideoStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused here, and only then is wasStopped cleared, so a video the
        // user paused stays paused after onResume.
        if (!videoPlayer.getIsPause()) {
            videoPlayer.onReplayPauseChange(this);
            wasStopped = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the same toggle as onPause, once, and only to undo that pause; setting wasStopped
        // back to true keeps a second onResume from toggling again.
        if (!wasStopped && shouldResume) {
            videoPlayer.onReplayPauseChange(this);
            wasStopped = true;
        }
    }

    @Override
    public void onReceiveValue(Boolean value) {
    }
}
