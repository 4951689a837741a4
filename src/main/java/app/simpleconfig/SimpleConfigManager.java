/*
 * Drives a SimpleConfig provisioning run through SCLibrary. start2 creates the library on first
 * use and starts a ConfigTask thread, which loads the SSID and password, starts sending and waits
 * out the timeout. The library reports back through ConfigHandler, bound to the thread that
 * constructed the manager. A connected-station message fills resultDevices and stops the task,
 * while a timeout lets the task post the final message itself. Both routes end in message 2000,
 * which stops the library and passes the de-duplicated results to finalListener.
 */
package app.simpleconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * SimpleConfig工具类
 * 用于启动SimpleConfig配网
 */
public class SimpleConfigManager {
    /**
     * Shared instance, created lazily by getInstance under a class lock.
     */
    public static SimpleConfigManager instance;

    public SCLibrary library;

    public SimpleConfigManager.ResultListener intermediateListener;

    public SimpleConfigManager.ResultListener finalListener;

    /**
     * Bound to Looper.myLooper() in the constructor, so messages are handled on the thread that
     * first built the manager.
     */
    public SimpleConfigManager.ConfigHandler handler;

    public Thread scanThread = null;
    public Thread configThread = null;

    public List<HashMap<String, Object>> rawStaInfo = new ArrayList<HashMap<String, Object>>();
    public List<DeviceInfo> foundDevices = new ArrayList<>();
    public List<DeviceInfo> resultDevices = new ArrayList<>();

    public int listIndex = -1;
    /**
     * Stays -1 unless message 6 arrives, so finalListener gets -1 after a timeout with no
     * connected station and 0 otherwise.
     */
    public int resultIndex = -1;


    public SimpleConfigManager() {
        handler = new ConfigHandler(Looper.myLooper(), this);
    }


    public static SimpleConfigManager getInstance() {
        if (instance == null) {
            synchronized (SimpleConfigManager.class) {
                if (instance == null) {
                    instance = new SimpleConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 停止搜索线程
     */
    public final void stopScan() {
        if (scanThread != null) {
            // Interrupting wakes the sleep in ConfigTask, which then returns without posting
            // message 2000.
            scanThread.interrupt();
            scanThread = null;
        }
    }

    /**
     * 停止配网线程
     */
    public final void stopConfig() {
        if (configThread != null) {
            configThread.interrupt();
            configThread = null;
        }
    }

    /**
     * 关闭单例
     */
    public void shutdown() {
        stopScan();
        stopConfig();

        if (library != null) {
            library.rtk_sc_exit();
            // Nulling the library makes the next start2 call initialise a fresh one.
            library = null;
        }
    }

    public final void initLibrary(Context context) {
        // The static timing settings are written before the SCLibrary is constructed and
        // initialised.
        SCLibrary.TotalConfigTimeMs = 12 * 1000;
        SCLibrary.OldModeConfigTimeMs = 12 * 1000;

        SCLibrary.ProfileSendRounds = 1;
        SCLibrary.ProfileSendTimeIntervalMs = 600;
        SCLibrary.PacketSendTimeIntervalMs = 6;
        SCLibrary.EachPacketSendCounts = 1;

        library = new SCLibrary();
        library.rtk_sc_init();
        // This registration routes the library's messages 1 and 6 into ConfigHandler.
        library.TreadMsgHandler = handler;
        library.WifiInit(context.getApplicationContext());
    }


    public void start2(Context context, final String targetSSID, final String pincode, long timeoutMillis, ResultListener listener){
        if (library == null)
            initLibrary(context);

        rawStaInfo.clear();
        resultDevices.clear();
        resultIndex = -1;

        // A zero or negative timeout falls back to 30 seconds.
        if (timeoutMillis <= 0) {
            timeoutMillis = 30 * 1000;
        }
        // A null listener keeps the one set by an earlier run.
        if (listener != null)
            finalListener = listener;

        // Any earlier task is interrupted first, so a new run does not overlap it.
        stopConfig();
        configThread = new Thread(new ConfigTask(targetSSID, pincode, timeoutMillis));
        configThread.start();
    }


    public interface ResultListener {
        void onResult(int index, List<DeviceInfo> deviceInfos);
    }

    public static class ConfigHandler extends Handler {
        public WeakReference<SimpleConfigManager> ref;
        public SimpleConfigManager instance;

        public ConfigHandler(Looper looper, SimpleConfigManager instance) {
            super(looper);
            ref = new WeakReference<>(instance);
            this.instance = ref.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null || instance == null) {
                return;
            }

            switch (msg.what) {

                case 1: {
                    instance.listIndex = 0;

                    // Message 1 carries raw reply bytes; replies the parser rejects come back null
                    // and are dropped.
                    DeviceInfo found = DeviceInfoParser.parse((byte[]) msg.obj);
                    if (found != null) {
                        instance.foundDevices.add(found);
                    }
                }
                break;

                case 6: {
                    instance.resultIndex = 0;

                    instance.library.rtk_sc_stop();
                    instance.library.rtk_sc_get_connected_sta_info(instance.rawStaInfo);

                    DeviceInfo deviceInfo;
                    for (HashMap<String, Object> staInfo : instance.rawStaInfo) {
                        deviceInfo = new DeviceInfo();
                        // A missing key concatenates to the text "null", so the MAC is never a
                        // null reference.
                        deviceInfo.setMAC_ADD( staInfo.get("MAC") + "");
                        deviceInfo.setUUID( staInfo.get("Name") + "");
                        deviceInfo.setIP( staInfo.get("IP") + ""); // IP 地址
                        instance.resultDevices.add(deviceInfo);
                    }

                    // Stopping the task here keeps it from posting a second message 2000 at its
                    // timeout.
                    instance.stopConfig();
                    instance.handler.sendEmptyMessage(2000); // 结束配网并回调结果
                }
                break;

                case 1000: {
                    if (instance.intermediateListener != null) {

                        // DeviceInfo hashes every instance to 1 and compares by MAC, so the set
                        // collapses entries with equal MAC and does not keep order.
                        instance.foundDevices = new ArrayList<>(new HashSet<>(instance.foundDevices));

                        instance.intermediateListener.onResult(
                                instance.listIndex,
                                instance.foundDevices
                        );
                        break;
                    }
                    break;
                }

                // Sent after case 6, which stops ConfigTask, or by ConfigTask at timeout.
                case 2000: {
                    instance.library.rtk_sc_stop();
                    if (instance.finalListener != null) {
                        instance.resultDevices = new ArrayList<>(new HashSet<>(instance.resultDevices));
                        instance.finalListener.onResult(
                                instance.resultIndex,
                                instance.resultDevices
                        );
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on its own thread. It configures and starts the library, then sleeps in 500 ms steps
     * until timeoutMs has passed since run began; 30000 ms takes about 60 steps.
     */
    public class ConfigTask implements Runnable {
        public long startTime = System.currentTimeMillis();
        public long lastCheckTime = System.currentTimeMillis();
        public String ssid;
        public String password;
        public long timeoutMs = 0;

        public ConfigTask(String ssid, String password, long timeout) {
            this.ssid = ssid;
            this.password = password;
            this.timeoutMs = timeout;
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            library.rtk_sc_reset();
            library.rtk_sc_set_pin("");
            library.rtk_sc_set_ssid(ssid);
            // The password is only set when non-empty.
            if (!TextUtils.isEmpty(password))
                library.rtk_sc_set_password(password);
            library.rtk_sc_build_profile();
            library.rtk_sc_start();

            int checkInterval = 500;
            while (lastCheckTime - startTime < timeoutMs) {
                try {
                    Thread.sleep(checkInterval);
                } catch (InterruptedException e) {
                    Log.i("SimpleConfigUtils", "发送WIFI线程中断");
                    return;
                }
                lastCheckTime = System.currentTimeMillis();
            }

            handler.sendEmptyMessage(2000);
        }
    }
}
