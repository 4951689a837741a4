/*
 * Serves as the application object: onCreate stores itself in the static instance, then starts the
 * init service, installs the activity lifecycle tracker, registers both network receivers, gives
 * WebView per-process data directories, turns on debug tools and configures the IM SDK.
 * onTerminate unregisters those receivers and releases the media SDK that initMediaSdk set up.
 * Other code reaches shared state through instance: the last successful startup response, a
 * pending request slot and the bound notification services. Listener calls only reach
 * NotifyService after bindNotifyService has connected; before that, registerListener and
 * unregisterListener do nothing.
 */
package com.welnetra.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.dzs.projectframe.base.ProjectContext;
import com.facebook.stetho.Stetho;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.session.SessionWrapper;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.broadcast.NetStateChangeReceiver;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.service.SmartNotifyService;

import app.analytics.sdk.AnalyticsAgent;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.common.core.AppLifecycleTracker;
import app.dialog.InviteDialog;
import app.device.util.AppInfo;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import sdk.media.core.callback.ScreenshotCallback;

import java.util.List;

public class BaseContext extends ProjectContext {
    /**
     * Set at the start of onCreate and cleared in onTerminate; JPushReceive and
     * NetWorkStateReceiver read it, so it is null before onCreate runs.
     */
    public static BaseContext instance;
    /**
     * Holds only responses whose status came back SUCCESS from loadStartupData; a failed load
     * leaves the earlier value in place.
     */
    public ApiResponse lastResult;
    public ApiResponse pendingRequest;
    /**
     * Filled in by notifyConnection once the binding completes and cleared on disconnect or
     * unbind, so it is null while no connection exists.
     */
    public NotifyService notifyService;
    public SmartNotifyService smartNotifyService;

    /**
     * Called from onCreate with no condition, so it runs in every process that creates this
     * application.
     */
    public void initDebugTools() {
        ClickGuard.init(this, android.os.Process.myPid());
        Stetho.initializeWithDefaults(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything below runs, because the receivers registered next post through
        // instance when they fire.
        instance = this;

        IniIntentService.startIniService(this);
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        NetWorkStateReceiver.register(this);
        // The NetStateChangeReceiver singleton is registered here directly for connectivity
        // broadcasts, while NetWorkStateReceiver registers itself on the line above; both react to
        // the same action.
        registerReceiver(NetStateChangeReceiver.SingletonHolder.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Must run before any WebView is created in this process, which is why it comes early in
        // onCreate.
        setWebViewDataSuffix();
        initDebugTools();
        initImSdk();
    }

    /**
     * Only the main process initializes TIMManager; the user config and its listeners below are
     * applied in every process that calls this.
     */
    public final void initImSdk() {
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            // 腾讯云 IM 的 SDKAppID
            final TIMSdkConfig config = new TIMSdkConfig(0)
                    .enableLogPrint(true)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/justfortest/");
            TIMManager.getInstance().init(getApplicationContext(), config);
        }

        // 设置用户配置
        TIMUserConfig userConfig = new TIMUserConfig()
                // 设置用户状态变更事件监听器
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        //被其他终端踢下线
                        Log.e("IM", "onForceOffline");
                        // A forced logout from another terminal reaches onForceLogout with an
                        // empty tip.
                        onForceLogout("");
                    }

                    @Override
                    public void onUserSigExpired() {
                        //用户签名过期
                        Log.e("IM", "onUserSigExpired");
                    }
                })
                //设置连接状态事件监听器
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("IM", "onWifiNeedAuth");
                    }
                })
                //设置会话刷新监听器
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("IM", "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("IM", "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });
        //开启消息已读回执
        userConfig.enableReadReceipt(true);
        // Read receipts are switched on in the config before this hand-off, which also applies the
        // status, connection and refresh listeners built above.
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    public void onStartup() {
    }

    /**
     * Sends the user to login from whichever activity is on top of ActivityStack; with no activity
     * on the stack nothing happens. The tips argument is not used here.
     */
    public void onForceLogout(String tips) {
        Activity current = ActivityStack.getInstance().currentActivity();
        if (current != null) AccountManager.getInstance().exitToLogin(current);
    }

    public void onError(int resultCode, String msg) {
    }

    public void clearCurrentActivity() {
        ActivityStack.getInstance().clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.print("程序退出");
        // Nulls instance, then releases the media SDK and unregisters both receivers that onCreate
        // registered.
        instance = null;
        MediaControl.getInstance().unInitialize();
        MediaControl.getInstance().setIsShowLog(true);
        NetWorkStateReceiver.unregister(this);
        unregisterReceiver(NetStateChangeReceiver.SingletonHolder.getInstance());
    }

    public ServiceConnection notifyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Logger.i("BaseContext", "onServiceConnected");
            // 获取服务实例
            NotifyService.NotifyBinder notifyBinder = (NotifyService.NotifyBinder) binder;
            notifyService = notifyBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.i("BaseContext", "onServiceDisconnected");
            // Android calls this only when the connection is lost unexpectedly, so the reference
            // is dropped to keep registerListener away from a dead service.
            notifyService = null;
        }
    };
    /**
     * Mirrors notifyConnection for SmartNotifyService, keeping smartNotifyService in step with
     * that binding.
     */
    public ServiceConnection smartNotifyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Logger.i("BaseContext", "onServiceConnected");
            // 获取服务实例
            SmartNotifyService.LocalBinder notifyBinder = (SmartNotifyService.LocalBinder) binder;
            smartNotifyService = notifyBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.i("BaseContext", "onServiceDisconnected");
            smartNotifyService = null;
        }
    };

    public void bindNotifyService() {
        Intent intent = new Intent(this, NotifyService.class);
        // BIND_AUTO_CREATE starts NotifyService if it is not running; notifyService is filled in
        // later, asynchronously, by notifyConnection.
        bindService(intent, notifyConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindNotifyService() {
        unbindService(notifyConnection);
        // Cleared here because an unbind requested by the app does not trigger
        // onServiceDisconnected.
        notifyService = null;
    }

    public void registerListener(NotifyService.NotifyListener listener) {
        // A null service or listener makes this a silent no-op, so a listener passed in before
        // binding completes is never added.
        if (notifyService != null && listener != null) {
            notifyService.addListener(listener);
        }
    }

    public void unregisterListener(NotifyService.NotifyListener listener) {
        if (notifyService != null && listener != null) {
            notifyService.removeListener(listener);
        }
    }

    public void loadStartupData() {
        // The response goes to observeResult, then through handleResult's status callback into
        // storeResult.
        ApiClient2.getInstance().getStartupData("BaseContext", AppInfo.getAppVersion(), this::observeResult);
    }

    private void observeResult(ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, code -> storeResult(result, code));
    }

    private void storeResult(ApiResponse result, ResultCodes.ResultStatus code) {
        if (code == ResultCodes.ResultStatus.SUCCESS) lastResult = result;
    }

    public ApiResponse getLastResult() {
        // Returns a fresh empty response when nothing has been stored, so callers never get null;
        // that empty response is not kept.
        if (lastResult == null) return new ApiResponse<>();
        return lastResult;
    }

    public ApiResponse getPendingRequest() {
        return pendingRequest;
    }

    public void clearPendingRequest() {
        pendingRequest = null;
    }

    public void initMediaSdk() {
        MediaControl.getInstance().initialize(this, MediaControl.Server.DEFAULT, new ScreenshotCallback() {
            @Override
            public void onSuccess() {
                Logger.print("SDK初始化成功");
            }

            @Override
            public void onFailure(long code) {
                Logger.print("SDK初始化失败");
            }
        });
    }

    public void initAnalytics() {
        AnalyticsAgent.init("YOUR_APP_KEY");
    }

    public void showDialog(String number, String share_user){
        Activity mCurrentActivity = ActivityStack.getInstance().currentActivity();
        if(mCurrentActivity == null){
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the dialog is built on the UI thread whatever thread calls
        // this; the activity is captured before posting.
        mainHandler.post(()->{
                    new InviteDialog(mCurrentActivity, number,share_user);
                }
        );
    }

    public final void setWebViewDataSuffix() {
        // On Android P and later two processes of one app may not share a WebView data directory,
        // so every process except the one named here gets a suffix equal to its own process name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String currentProcess = Application.getProcessName();
            if (!"com.example.learningcenter".equals(currentProcess)) {
                WebView.setDataDirectorySuffix(currentProcess);
            }
        }
    }

    /**
     * 加载汇率
     */
    public void loadExchangeRate() {
        ApiClient2.getInstance().getExchangeRate("",(response) ->{
            // Only a SUCCESS status writes the data field of the result map into dataStore under
            // exchangeRate; any other status leaves the stored value unchanged.
            ApiClient2.getInstance().handleResult(response, code -> {
                if (code == ResultCodes.ResultStatus.SUCCESS) {
                    ProjectContext.dataStore.put("exchangeRate", MapUtils.getString(response.getResultMap(), "data"));
                }
            });
        });

    }

}
