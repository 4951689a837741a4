/*
 * Serves as the shared base for the app's screens on top of ProjectActivity. On create it records
 * the class name, registers a receiver for the close-system-dialogs broadcast and gets the share
 * API; on destroy it unregisters that receiver. It also supplies the loading dialog, toast and log
 * helpers, and the status bar colour. The IM login path runs like this: fetchUserSig requests a
 * signature, onSigResult pairs it with the stored user id and calls loginTim unless a login is
 * already running, and loginTim reports its outcome as a task dispatched through BaseContext.
 */
package com.welnetra.common.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dzs.projectframe.base.ProjectActivity;
import com.dzs.projectframe.base.ProjectContext;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.umeng.socialize.UMShareAPI;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.CameraActiveService;

import app.device.api.ApiClient2;
import app.device.listener.ActionListener;
import app.device.model.DeviceItem;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.Map;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends ProjectActivity implements ActionListener {
    // 当前Activity的类名
    public String activityName;

    public HomeKeyReceiver homeKeyReceiver = null;

    public UMShareAPI shareApi;

    /**
     * 登录中
     */
    public boolean   loginInProgress;
    /**
     * Set from the binder once the connection reports connected; nothing here clears it on
     * disconnect.
     */
    public CameraActiveService cameraService;
    /**
     * unbindCameraService unbinds only while this is true and then resets it, so a second call
     * does nothing.
     */
    public   boolean              serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a CameraActiveBinder, or the cast throws.
            cameraService = ((CameraActiveService.CameraActiveBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public final void sendLoginEvent(String taskId) {
        // Only the task id is set on the response, so listeners tell login outcomes apart by
        // "LOGIN_SUCC" or "LOGIN_ERR".
        ApiResponse response = new ApiResponse<>();
        response.setTaskId(taskId);
        BaseContext.instance.dispatchTask(response);
    }


    /**
     * 得到状态栏的高度
     *
     * @param context context
     * @return 状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    //Home键监听
    public class HomeKeyReceiver extends BroadcastReceiver {
        public final String reasonKey   = "reason";
        public final String homeKeyValue = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // ACTION_CLOSE_SYSTEM_DIALOGS is sent for several reasons; only the "homekey"
                // reason unbinds the camera service.
                if (homeKeyValue.equals(intent.getStringExtra(reasonKey))) {
                    unbindCameraService();
                }
            }
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.color_white);
    }




    /**
     * 重新登录
     */
    public final void loginTim(String userID, String userSig, final boolean isNeedSendExit) {
        // Set before the call and cleared in both callbacks, so onSigResult skips a new login
        // while this one is pending.
        loginInProgress = true;
        TIMManager.getInstance().login(userID, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                loginInProgress = false;
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                Log.e("LiveRoomActivity", "code =" + code + "| desc =" + desc);
                // Only error code 7501 sends LOGIN_ERR; other errors are just logged.
                if (code == 7501) {
                    Log.e("LiveRoomActivity", "重新登录失败错误码：7501");
                    sendLoginEvent("LOGIN_ERR");
                }
            }

            @Override
            public void onSuccess() {
                loginInProgress = false;
                Log.e("LiveRoomActivity", "登录成功");
                // A successful login sends LOGIN_SUCC only when the caller asked for it through
                // isNeedSendExit.
                if (isNeedSendExit)
                    sendLoginEvent("LOGIN_SUCC");
            }
        });

    }

    /**
     * 实现不同Activity的修改状态栏颜色的不同操作
     *
     * @param resID 颜色资源ID
     */
    public void setStatusBarColor(int resID) {
        // Status bar colouring needs API 21; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(resID));
        }
    }

    /**
     * 隐藏Loading
     */
    public void dismissLoading() {
        DialogHelper.getInstance().dismiss();
    }

    /**
     * 获取用户签名
     */
    public void fetchUserSig(boolean isNeedSendExit) {
        ApiClient2.getInstance().requestApi("getUserSig",
                response -> requestSig(isNeedSendExit, response));
    }

    private void requestSig(boolean isNeedSendExit, ApiResponse response) {
        // handleResult turns the response into a status, and onSigResult acts on that status.
        ApiClient2.getInstance().handleResult(response, status ->
                onSigResult(response, isNeedSendExit, status));
    }

    private void onSigResult(ApiResponse response, boolean isNeedSendExit, ResultCodes.ResultStatus status) {
        switch (status) {
            case SUCCESS:
                Map map = response.getResultMap();
                String userSig = MapUtils.getString(map, "sig");
                String userID = ProjectContext.preferences.getString("user_id");
                // Skipping here stops a second login when a signature arrives while one is still
                // running.
                if (!loginInProgress) {
                    loginTim(userID, userSig, isNeedSendExit);
                }
                break;
            // Statuses other than SUCCESS and FAIL are ignored.
            case FAIL:
                showToast(status.getMessage());
                break;
        }
    }

    /**
     * 注册home键广播
     */
    public final void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered in onCreate and unregistered in onDestroy, so each screen holds one receiver
        // for its whole life.
        registerReceiver(homeKeyReceiver, filter);
    }

    /**
     * 显示Loading
     */
    public void showLoading() {
        DialogHelper.getInstance().show(this);
    }

    /**
     * 解绑摄像头服务
     */
    public void unbindCameraService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = getClass().getSimpleName();
        registerHomeKeyReceiver();
        shareApi = UMShareAPI.get(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null) {
            // The try keeps a failed unregister from breaking destroy; the error is only printed.
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);//重要，否则后面再次getIntent无法获取到最新的参数
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any loading dialog still showing is closed whenever the screen pauses.
        dismissLoading();
        ClickGuard.release(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // While a view has focus, a touch hides the keyboard and returns that call's result
            // instead of passing the event to super.
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示资源消息
     */
    public void showToastRes(int res) {
        ToastUtils.showResId(res);
    }

    /**
     * 显示消息
     */
    public void showToast(String msg) {
        ToastUtils.showMessage(msg);
    }

    /**
     * 打印消息
     */
    public void logMessage(String msg) {
        // Prefixes the message with the full class name.
        Logger.debug(getClass().getName() + ":" + msg);
    }


    @Override
    public void onClose() {

    }

    @Override
    public void onSelected(DeviceItem selectedItem) {

    }
}
