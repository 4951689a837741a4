/*
 * Drives a device firmware upgrade through a progress dialog and Handler timers. start shows an
 * UpdateDialog whose choices go to onRetryChoice, which sends the upgrade request. On success,
 * handleUpgradeResult posts two once-per-second runnables: countdownTicker advances the progress
 * bar, and queryTicker counts remainingTicks down and queries the upgrade status on every fifth
 * tick. Status "2" opens a retry dialog. Status "3" stops both timers and queries the version; if
 * that reports "2", beginUpgrade starts pollTicker, a 10 ms progress loop. All timers, counters
 * and flags are shared fields, so the stopping paths remove the other runnables before moving on.
 */
package app.device.api;

import android.app.Activity;
import android.os.Handler;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import app.dialog.UpdateDialog;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

/** 设备固件升级管理器：负责查询版本/状态、弹窗展示与轮询升级进度 */
public class FirmwareUpdater {

    /**
     * Receives upgrade outcomes: whether an update is needed, the version string to show, and a
     * notice on retry, cancel or poll timeout.
     */
    public interface UpdateListener {
        void onUpdateStatus(boolean needUpdate);
        void onVersionFound(String version);
        void onCancel();
    }

    public static FirmwareUpdater instance;
    // 升级弹窗与进度展示
    public UpdateDialog progressDialog;
    public Activity activity;
    public UpdateListener listener;
    public String deviceId;

    // 状态机/计时器相关字段
    public Handler handler = new Handler();
    /**
     * With 300, the countdown lasts about 300 s at one tick per second, while the 10 ms poll loop
     * reaches 300 ticks in roughly 3 s.
     */
    public int maxTicks = 300;      // 最大计时次数（倒计时按秒，进度轮询按10ms）
    /**
     * Set from maxTicks at construction and again on each reset; only queryTicker decrements it,
     * and both tickers stop reposting once it leaves the range 1..maxTicks.
     */
    public int remainingTicks = maxTicks;
    /**
     * Set to false by every stopping path; a queryTicker run that sees false clears the pending
     * tickers.
     */
    public boolean running = true;
    public int tickCount;

    // 业务状态
    public String lastStatus = "0";          // 最近一次查询到的升级状态
    public String updateStatus;              // 版本查询返回的升级状态
    public String currentVersion;            // 当前设备版本号
    public String fileName;                  // 目标版本标识（用于展示）
    public String closeAction;               // 关闭行为：退出 Activity 或 简单取消
    public DeviceModel device;
    /**
     * Never reset in this class, so the poll-timeout toast appears once for the lifetime of the
     * shared instance.
     */
    public boolean timeoutToastShown;        // 轮询超时提示仅提示一次

    /** 获取单例 */
    public static FirmwareUpdater getInstance() {
        // Created on first call without locking; the Handler field binds to the looper of the
        // thread that makes that first call.
        if (instance == null) {
            instance = new FirmwareUpdater();
        }
        return instance;
    }

    /** 入口：启动升级流程 */
    public void start(Activity activity, String deviceId, DeviceModel device, String version,
                      String fileName, String updateInfo, String closeAction,
                      boolean showConfirmDialog, UpdateListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.fileName = fileName;
        this.deviceId = deviceId;
        this.device = device;
        this.closeAction = closeAction;
        // Shows the text after the last underscore, so "fw_v1_2.0.5" displays as "2.0.5". A name
        // with no underscore gives lastIndexOf -1, so the whole name is shown.
        progressDialog = new UpdateDialog(activity,
                fileName.substring(fileName.lastIndexOf("_") + 1, fileName.length()),
                updateInfo, maxTicks, showConfirmDialog);
        progressDialog.showCloseButton();
        progressDialog.show();
        progressDialog.setCallback(choice -> {
            // 弹窗按钮的选择由回调处理
            onRetryChoice(version, listener, closeAction, activity, deviceId, choice);
        });
    }

    /** 重新显示进度弹窗并重置计时 */
    public void showProgressDialog() {
        // Resets the counters and shows the progress view but posts no runnable; the timers
        // restart only after a later sendDeviceUpdate succeeds.
        if (progressDialog != null) {
            remainingTicks = maxTicks;
            tickCount = 0;
            progressDialog.showCloseButton();
            progressDialog.showProgress();
            progressDialog.show();
        }
    }

    /**
     * Choice 2 restarts the upgrade with fresh counters and tells the listener through onCancel.
     * Any other choice stops both timers, then finishes the activity when closeAction is "0", or
     * stores "0" under deviceId + "UPDATA" and dismisses the dialog.
     */
    private void onRetryChoice(String version, UpdateListener listener, String closeAction, Activity activity, String deviceId, int choice) {
        // Choice 2 is the dialog's retry choice; any other choice closes.
        if (choice == 2) {
            //重试：重置状态并重新发起升级
            remainingTicks = maxTicks;
            running = true;
            tickCount = 0;
            progressDialog.showOperation();
            progressDialog.updateProgress(0, maxTicks);
            sendDeviceUpdate(version);
            lastStatus = "0";
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            handler.removeCallbacks(countdownTicker);
            handler.removeCallbacks(queryTicker);
            running = false;
            if ("0".equals(closeAction)) {
                activity.finish();
            } else {
                ProjectContext.preferences.putString(deviceId + "UPDATA", "0");
                progressDialog.dismiss();
            }
        }
    }

    // 开始设备升级
    public final void sendDeviceUpdate(String version) {
        // The request carries only deviceId; the version argument is not sent. The result goes
        // through handleResult to handleUpgradeResult.
        ApiClient2.getInstance().updateDevice("updateDeviceVersion", deviceId, result -> {
            ApiClient2.getInstance().handleResult(result, status -> handleUpgradeResult(status));
        });
    }

    // 停止倒计时与状态查询，开始进度轮询（用于已检测到"2"的路径）
    public final void beginUpgrade() {
        // tickCount is not reset here, so polling resumes from where the countdown stopped: after
        // 120 countdown ticks, about 180 poll steps remain before the 300 limit.
        handler.removeMessages(0);
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(queryTicker);
        running = false;
        ProjectContext.preferences.putString(deviceId + "UPDATA", "");
        handler.post(pollTicker);
    }

    // 处理升级请求结果
    private void handleUpgradeResult(ResultCodes.ResultStatus result) {
        // Both runnables are posted at once, so the first tick of each runs immediately rather
        // than after one second. On failure, the server message is toasted and the dialog is
        // closed.
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            ToastUtils.show(ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_19));
            progressDialog.showOperation();
            handler.post(countdownTicker);
            handler.post(queryTicker);
        } else {
            progressDialog.dismiss();
            ToastUtils.show(result.getMessage());
            progressDialog.hideCloseButton();
        }
    }

    // Runnable定义
    public Runnable queryTicker = this::onQueryTick;
    public Runnable countdownTicker = this::onCountdownTick;
    public Runnable pollTicker = this::onPollTick;

    /**
     * Counts up from 0 toward maxTicks as elapsed seconds. It reposts only while queryTicker's
     * remainingTicks is still in range, so the two loops end together.
     */
    public final void onCountdownTick() {
        tickCount += 1;
        // 显示为已用时间，从0递增到 maxTicks
        progressDialog.updateProgress(tickCount, maxTicks);
        if (remainingTicks > 0 && remainingTicks <= maxTicks) {
            handler.postDelayed(countdownTicker, 1000);
        }
    }

    /**
     * Starting from 300, the first run leaves 299, and status queries go out at 295, 290 and so on
     * down to 0, about 60 in total. At 0, an i9max device reports through the listener and any
     * other device gets the retry dialog.
     */
    public final void onQueryTick() {
        // 每秒倒计时一次；倒计时结束后按设备类型回调或弹出重试框
        remainingTicks--;
        if (remainingTicks % 5 == 0 && !lastStatus.equals("3")) {  //每 5 次查询一次状态，且当前状态不为"3"
            queryUpdateStatus();
        }
        if (!running) {
            handler.removeCallbacks(countdownTicker);
            handler.removeCallbacks(queryTicker);
            handler.removeMessages(0);
        }
        if (remainingTicks > 0 && remainingTicks <= maxTicks) {
            handler.postDelayed(queryTicker, 1000);
        } else {
            //i9max回调
            if (DeviceModel.isI9MAX(device)) {
                listener.onUpdateStatus(true);
                //目标版本标识
                if (!StringUtils.isEmpty(currentVersion)){
                    // Reports the part of currentVersion after its last underscore, only when a
                    // version has been stored.
                    listener.onVersionFound(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                }
            } else {
                //非 i9max 设备弹出重试框
                showRetryDialog();
            }
        }
        // lastStatus stays "3" once set; handleStatusResult stops this loop when "3" arrives, so
        // the version query and callbacks here do not repeat on every tick.
        if (lastStatus.equals("3")) {
            queryDeviceVersion(true);
            if (listener != null) {
                listener.onUpdateStatus(true);
                listener.onVersionFound(fileName);
            }
        }
    }

    /**
     * Reposts itself every 10 ms until tickCount reaches maxTicks. Then it tells the listener,
     * closes the dialog and shows the timeout toast at most once.
     */
    public final void onPollTick() {
        tickCount += 1;
        // 升级进度展示使用 tickCount 表示已用时
        progressDialog.updateProgress(tickCount, maxTicks);
        if (tickCount < maxTicks) {
            handler.postDelayed(pollTicker, 10);
        } else {
            handler.removeCallbacks(pollTicker);
            if (listener != null) listener.onCancel();
            progressDialog.dismiss();
            if (!timeoutToastShown) {
                ToastUtils.show(ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_21));
                timeoutToastShown = true;
            }
        }
    }

    public final void queryUpdateStatus() {
        ApiClient2.getInstance().getUpdateStatus("UpdateStatus", deviceId, result -> {
            ApiClient2.getInstance().handleResult(result, status -> handleStatusResult(result, status));
        });
    }

    private void handleStatusResult(ApiResponse result, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Any update_status is stored. Only "2" and "3" trigger actions here; other values
            // just allow the next status query.
            lastStatus = MapUtils.getString(result.getResultMap(), "update_status");
            switch (lastStatus) {
                case "2":
                    // 状态为"2"：弹出重试框并停止计时
                    showRetryDialog();
                    running = false;
                    break;
                case "3":
                    // 状态为"3"：重新查询版本并回调
                    handler.removeCallbacks(countdownTicker);
                    handler.removeCallbacks(queryTicker);
                    running = false;
                    // Passing true lets a version result with status "2" move on to beginUpgrade
                    // and the poll loop.
                    queryDeviceVersion(true);
                    if (listener != null) {
                        listener.onUpdateStatus(true);
                        listener.onVersionFound(fileName);
                    }
                    break;
            }
        }
    }

    // 获取当前版本号，并根据状态执行提示或升级
    public final void queryDeviceVersion(boolean startUpdate) {
        ApiClient2.getInstance().getCachedDeviceVersion("DeviceVersion", deviceId, result -> {
            ApiClient2.getInstance().handleResult(result, status -> handleVersionResult(result, startUpdate, status));
        });
    }

    private void handleVersionResult(ApiResponse result, boolean startUpdate, ResultCodes.ResultStatus status) {
        // 计时范围之外的结果不处理
        if (remainingTicks > maxTicks) {
            return;
        }
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // currentVersion is replaced only by a non-empty value, so an empty response keeps the
            // previously known version.
            String tempVersion = MapUtils.getString(result.getResultMap(), "current_version");
            if (!StringUtils.isEmpty(tempVersion)) {
                currentVersion = tempVersion;
            }
            updateStatus = MapUtils.getString(result.getResultMap(), "update_status");

            // Status "2" reports an update with the suffix after the last underscore of
            // currentVersion; any other status reports that no update is needed.
            if ("2".equals(updateStatus)) {
                if (listener != null) {
                    listener.onUpdateStatus(true);
                    //目标版本标识
                    listener.onVersionFound(currentVersion.substring(currentVersion.lastIndexOf("_") + 1, currentVersion.length()));
                }
                if (startUpdate) {
                    beginUpgrade();
                }
            } else {
                if (listener != null) {
                    listener.onUpdateStatus(false);
                }
            }
        }
    }

    // 显示重试弹窗
    public final void showRetryDialog() {
        // Stops the countdown and query loops and closes the progress dialog before showing the
        // cancel/retry dialog, whose answer goes to onDialogAction.
        handler.removeMessages(0);
        handler.removeCallbacks(countdownTicker);
        handler.removeCallbacks(queryTicker);
        progressDialog.dismiss();
        running = false;
        DialogHelper.getInstance().showDialog(activity, ProjectContext.appContext.getString(R.string.DeviceDetailActivity_toast_20),
                ProjectContext.appContext.getString(R.string.cancel), ProjectContext.appContext.getString(R.string.retry), false, this::onDialogAction);
    }

    /**
     * Here a closeAction of "1" finishes the activity, whereas onRetryChoice finishes on "0".
     * Otherwise the listener gets onCancel, and the right button re-shows the progress dialog.
     */
    private void onDialogAction(DialogHelper.DialogResult result) {
        if (DialogHelper.DialogResult.LEFT == result) {
            DialogHelper.getInstance().dismiss();
            if ("1".equals(closeAction)) {
                activity.finish();
            } else {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        } else {
            // 点击重试：重新展示进度框
            showProgressDialog();
        }
    }

}
