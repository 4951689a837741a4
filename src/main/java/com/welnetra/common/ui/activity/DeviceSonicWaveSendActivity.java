/*
 * Plays the Wi-Fi name, password and logged-in user id as sound through VoiceSender, then lets the
 * user go on to the bind-check screen. Tapping the send row disables it and shows a sending state,
 * and onPlayEnd restores the row, re-enables Next, and re-enables the row one second later. For a
 * Wi-Fi reset, Next first submits bind info to the server and moves on only after success;
 * otherwise it opens DeviceCheckBindActivity directly. Without a user id, sending goes to login
 * instead. onStop stops playback and onDestroy releases the sender.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;

import app.voice.send.VoiceSender;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.Logger;

import java.io.UnsupportedEncodingException;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Implements VoicePlayerListener so that VoiceSender can report playback start and end to this
 * screen.
 */
public class DeviceSonicWaveSendActivity extends BaseActivity implements VoicePlayerListener {
    /**
     * 声波发送页面
     */

    public static final String TAG = DeviceSonicWaveSendActivity.class.getName();
    /**
     * The keys are prefixed with the full class name, so callers must use these constants to pass
     * the credentials.
     */
    public static final String EXTRA_SSID = TAG + "SSID";
    public static final String EXTRA_SSID_PWD = TAG + "SSID_PWD";
    public CommonNavBar navBar;
    /**
     * Created with the activity and released on the first send, then left null, so later sends
     * skip the release block.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public DeviceModel deviceType;//设备类型
    public String ssid;
    public String ssidPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_sonicware_send;
    }

    //返回键监听
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().popTo(LearningCenterActivity.class);
        }
    }

    @Override
    public void initData() {
        ssid = getIntent().getStringExtra(EXTRA_SSID);
        ssidPassword = getIntent().getStringExtra(EXTRA_SSID_PWD);
        deviceType = DeviceBindChecker.getInstance().getDeviceInfo();
        // navBar is read here, so initView must have run before initData.
        navBar.setTitle(appContext.getString(deviceType.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));
    }

    // 服务端绑定
    public void submitSonicWave() {
        showLoading();
        // Binds by the UUID stored on the registered device type.
        ApiClient2.getInstance().requestBindInfo(TAG, deviceType.getDeviceUUID(), response -> onBindRequest(response));
    }

    private void onBindRequest(ApiResponse response) {
        ApiClient2.getInstance().dispatchResult(response, resultStatus -> onSendResult(resultStatus));
    }

    private void onSendResult(ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // A failure only hides the loading indicator and stays on this screen.
            startActivity(new Intent(this, DeviceCheckBindActivity.class));
        }
    }

    @Override
    public void initView() {

        navBar = viewFinder.getView(R.id.CommonNavBar);//导航栏
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, "");
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.setClickListener(R.id.SonicWare_Send, this);//声波屏
        viewFinder.setClickListener(R.id.SonicWare_Next, this);

    }

    public final void playSoundAndSend() {


        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Sending state: theme-colored text on a transparent background, SonicWare_GV visible, and
        // Next disabled until onPlayEnd.
        viewFinder.setTextColor(R.id.SonicWare_Send, ContextCompat.getColor(DeviceSonicWaveSendActivity.this, R.color.default_theme_color));
        viewFinder.setBackground(R.id.SonicWare_Send, R.color.transparent);
        viewFinder.setVisible(R.id.SonicWare_GV, true);
        viewFinder.setEnabled(R.id.SonicWare_Next, false);

        try {
            // Logs the SSID and user id with the password masked.
            Logger.info(TAG, "SSID: " + ssid + "  SSID_PWD: ***" + "  userId: " + AccountManager.getInstance().getUserId() + "   appId: YOUR_APP_ID");
            // An empty user id starts the login screen from the application context with
            // FLAG_ACTIVITY_NEW_TASK, logs out silently and pops the stack to LoginActivity; no
            // sound plays, so the send row stays disabled.
            if (StringUtils.isEmpty(AccountManager.getInstance().getUserId())) {
                Intent intent = new Intent(BaseContext.instance, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseContext.instance.startActivity(intent);
                AccountManager.getInstance().logoutSilently(true);
                ActivityStack.getInstance().popTo(LoginActivity.class);
            } else {
                // VoiceSender reports playback through this activity's onPlayStart and onPlayEnd.
                VoiceSender.send(ssid, ssidPassword, AccountManager.getInstance().getUserId() + "", "YOUR_APP_ID", this);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.SonicWare_Send) {
            // Disabled before playing so that a second tap cannot start another send;
            // enableSendButton turns it back on after playback.
            v.setEnabled(false);
            playSoundAndSend();

        } else if (id == R.id.SonicWare_Next) {
            // A Wi-Fi reset goes to the server first, and DeviceCheckBindActivity is opened only
            // after success in onSendResult.
            if (deviceType.isResultWifi()) {
                submitSonicWave();
                return;
            }
            startActivity(new Intent(this, DeviceCheckBindActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoiceSender.release();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showSendReady() {
        viewFinder.getView(R.id.SonicWare_Send).setClickable(true);
        viewFinder.setTextColor(R.id.SonicWare_Send, ContextCompat.getColor(this, R.color.color_white));
        viewFinder.setBackground(R.id.SonicWare_Send, R.drawable.sound_wave_n);
        viewFinder.setVisible(R.id.SonicWare_GV, false);
        viewFinder.setEnabled(R.id.SonicWare_Next, true);
    }

    private void enableSendButton() {
        viewFinder.getView(R.id.SonicWare_Send).setEnabled(true);
    }

    @Override
    public void onPlayStart(VoicePlayer player) {

    }

    @Override
    public void onPlayEnd(VoicePlayer player) {

        // View changes go through runOnUiThread so that they run on the main thread whichever
        // thread calls onPlayEnd.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSendReady();
            }
        });

        // setClickable in showSendReady does not undo setEnabled(false), so the row is re-enabled
        // separately one second after playback ends.
        viewFinder.getView(R.id.SonicWare_Send).postDelayed(new Runnable() {
            @Override
            public void run() {
                enableSendButton();
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback when the screen leaves the foreground; the sender is released only in
        // onDestroy.
        VoiceSender.stop();
    }

}
