/*
 * Measures this app's network throughput while a test upload and download run, by sampling the
 * app's own traffic counters. Pressing the button resets the counters and flags. startSpeedTest
 * then snapshots the received and sent kilobyte totals, schedules handler messages 1 and 2 as
 * self-repeating one-second sampling ticks, posts a 16-second timeout and starts both
 * SpeedTestUtils transfers. Each transfer callback, and the timeout, sets its done flag and sends
 * message 3, which ends the run only once both upTestDone and downTestDone are true. Leaving the
 * screen or a network-failure event stops the transfers and removes the pending messages.
 */
package com.welnetra.common.ui.activity;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dzs.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.NetworkUtils;
import modules.app.core.util.SpeedTestUtils;

/**
 * 网络测试
 */

public class NetworkSpeedActivity extends BaseActivity {

    public CommonNavBar navBar;         // 导航栏
    public GifView speedGifView;
    /**
     * These are set false when a run starts, and set true by the transfer callbacks, the timeout
     * or a stop; each sampling tick reschedules itself only while its flag is false.
     */
    public boolean upTestDone, downTestDone;

    // 记录上次流量快照
    public long lastRxBytes = 0;
    public long lastTxBytes = 0;
    // 记录总下载流量和上传流量
    public long totalDownBytes = 0;
    public long totalUpBytes = 0;
    public int downSampleCount = 0;
    /**
     * Starts at 1 rather than 0, so the average shown by message 3 always divides by at least 1.
     */
    public int upSampleCount = 1;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's looper. Message 1 samples download, 2 samples upload and 3 checks for
     * completion.
     */
    public Handler speedHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                updateDownSpeed();
            } else if (msg.what == 2) {
                updateUpSpeed();
            } else if (msg.what == 3) {
                if (isFinishing()) {
                    return;
                }
                // Message 3 is sent by each callback, so the first of the two arrives while the
                // other test is still running and is ignored here.
                if (!upTestDone || !downTestDone) {
                    return;
                }
                speedHandler.removeMessages(2);
                speedHandler.removeMessages(1);
                speedHandler.removeCallbacks(timeoutThread);
                speedGifView.setVisibility(View.GONE);
                viewFinder.setVisible(R.id.speed_gif_layout, false);
                viewFinder.setEnabled(R.id.speed_btn, true);
                // Shows the mean upload kilobytes per sample: ticks adding 120, 90 and 150 KB give
                // 360, and with upSampleCount at 4 the text is 90.
                viewFinder.setText(R.id.speed_tv, totalUpBytes / upSampleCount + "");
                viewFinder.setVisible(R.id.text_lay, true);
                viewFinder.setVisible(R.id.text_img, true);
            }
        }
    };

    /**
     * This is only posted to speedHandler, so run() executes on the handler's thread after the
     * delay rather than as a started thread. If the run is still unfinished, it stops the
     * transfers, marks both done and triggers message 3.
     */
    public Thread timeoutThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (!upTestDone || !downTestDone) {
                SpeedTestUtils.stop();
                upTestDone = true;
                downTestDone = true;
                speedHandler.sendEmptyMessage(3);
            }
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_network_speed;
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.network_speed));
        navBar.setOnNavBarClick(this::onNavBarClick);
        speedGifView = viewFinder.getView(R.id.speed_gif);
    }

    @Override
    public void loadData() {
        // 初始化
        lastRxBytes = getRxKb();
        // Baseline taken before any test; startSpeedTest takes a fresh one so earlier traffic is
        // not counted.
        lastTxBytes = getTxKb();
    }

    // 获取接收到的总流量（以KB为单位）
    public long getRxKb() {
        // Counts all of the app's traffic, not only the test transfers; integer division truncates
        // to whole kilobytes.
        return TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024;
    }

    // 获取发送的总流量（以KB为单位）
    public long getTxKb() {
        return TrafficStats.getUidTxBytes(android.os.Process.myUid()) / 1024;
    }

    // 更新下载速度
    public final void updateDownSpeed() {
        long currentRxBytes = getRxKb();
        // The delta since the last tick is the speed: ticks about a second apart reading 5120 KB
        // then 5600 KB give "480 k/s". The first tick comes 200 ms after the start, so its figure
        // covers only that span.
        totalDownBytes += (currentRxBytes - lastRxBytes);
        downSampleCount++;
        viewFinder.setText(R.id.down_speed, (currentRxBytes - lastRxBytes) + " k/s");
        // The snapshot must move forward so the next tick measures only new bytes.
        lastRxBytes = currentRxBytes;
        if (!downTestDone) {
            // Rescheduling stops once downTestDone is true, which ends the sampling loop.
            speedHandler.sendEmptyMessageDelayed(1, 1000);
        }

    }

    // 更新上传速度
    public final void updateUpSpeed() {
        long currentTxBytes = getTxKb();
        totalUpBytes += (currentTxBytes - lastTxBytes);
        upSampleCount++;
        viewFinder.setText(R.id.up_speed, (currentTxBytes - lastTxBytes) + " k/s");
        lastTxBytes = currentTxBytes;
        if (!upTestDone) {
            speedHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            stopSpeedTest();
        }
    }

    public void stopSpeedTest() {
        SpeedTestUtils.stop();
        // Both done flags are set before finishing, so a tick still being handled does not
        // reschedule itself.
        speedHandler.removeMessages(1);
        speedHandler.removeMessages(2);
        speedHandler.removeMessages(3);
        speedHandler.removeCallbacks(timeoutThread);
        upTestDone = true;
        downTestDone = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        stopSpeedTest();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speed_btn) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }
            // Clears messages left over from a previous run so ticks do not double up; the button
            // stays disabled until message 3 re-enables it.
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);
            viewFinder.setEnabled(id, false);
            speedGifView.setVisibility(View.VISIBLE);
            viewFinder.setVisible(R.id.speed_gif_layout, true);
            viewFinder.setVisible(R.id.text_lay, false);
            viewFinder.setVisible(R.id.text_img, false);
            upTestDone = false;
            downTestDone = false;
            startSpeedTest();
        }
    }

    public void startSpeedTest() {
        lastRxBytes = getRxKb();
        lastTxBytes = getTxKb();
        totalDownBytes = 0;
        totalUpBytes = 0;
        downSampleCount = 0;
        upSampleCount = 1;
        // Sampling starts 200 ms in, and the timeout forces completion at 16 seconds if either
        // transfer has not called back.
        speedHandler.sendEmptyMessageDelayed(1, 200);
        speedHandler.sendEmptyMessageDelayed(2, 200);
        speedHandler.postDelayed(timeoutThread, 16 * 1000);
        // The upload sends the app's own package file, located through getPackageResourcePath.
        String filePath = getApplicationContext().getPackageResourcePath();
        SpeedTestUtils.uploadTest(ApiClient2.getInstance().baseUrl, filePath, new SpeedTestUtils.Callback() {
            @Override
            public void onSuccess() {
                upTestDone = true;
                speedHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure() {
                upTestDone = true;
                speedHandler.sendEmptyMessage(3);
            }
        });
        SpeedTestUtils.downloadTest(ApiClient2.getInstance().baseUrl + "apk/App_5.0.0_update.apk", new SpeedTestUtils.Callback() {
            @Override
            public void onSuccess() {
                downTestDone = true;
                speedHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure() {
                downTestDone = true;
                speedHandler.sendEmptyMessage(3);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpeedTestUtils.pauseUpload = true;
        SpeedTestUtils.pauseDownload = true;
    }

    @Override
    public void onTaskEvent(ApiResponse response) {
        super.onTaskEvent(response);
        // Unlike stopSpeedTest, this keeps the screen open and leaves the done flags and the
        // button state as they are.
        if ("NetWorkStateFail".equals(response.getTaskId())) {
            SpeedTestUtils.stop();
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);
            speedHandler.removeCallbacks(timeoutThread);
            ToastUtils.show(getString(R.string.network_error));
        }
    }
}
