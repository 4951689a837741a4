/*
 * Plays one video full screen from a URL passed as the "intent_string" extra and keeps the screen
 * awake while it is visible. initView builds the wake lock, then either closes the activity when
 * the URL is empty or starts playback with a media controller attached. Back, a click delivered to
 * onClick and a playback error all return RESULT_OK and finish; reaching the end of the video only
 * shows a toast.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnetra.common.R;

public class FullScreenActivity extends BaseActivity {
    public VideoView videoView;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    public String videoUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    public void readIntentExtras() {
        setFullScreen();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The wake lock from initView is held from onResume to onPause, so the screen is kept on
        // only while the activity is in the foreground.
        wakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void initView() {
        videoView = viewFinder.getView(R.id.videoView);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "myLock");
        videoUrl = getIntent().getStringExtra("intent_string");
        if(TextUtils.isEmpty(videoUrl)){
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));
        videoView.start();
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        showToast("");
    }

    private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        setResult(RESULT_OK);
        finish();
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog before the screen closes.
        return true;
    }
}
