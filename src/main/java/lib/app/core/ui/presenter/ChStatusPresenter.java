/*
 * Lets a camera screen drive a clothes rack. Toggles on the status bar become SET_SIMPLE_FIELD
 * commands sent under the camera's id. DEVICECHANGE reports keep the light item in step, and the
 * countdown query fills the three timer slots. onlineStatus starts null, so every toggle is
 * refused with the offline toast until queryStatus has stored "1". The screen must call
 * setStatusBar before toggles reach onCheckedChanged. It must also call setCountDownView before
 * queryCountDown, or the timers are silently dropped.
 */
package lib.app.core.ui.presenter;

import android.app.Activity;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

/**
 * The clothes-rack controls on the camera screen, as on the rack's own screen: the status bar
 * moves the rack (0 up, 1 stop, 2 down) and switches its light (3); the countdown view shows the
 * running disinfection (0), wind-dry (1) and hot-dry (2) timers. Commands wait for an online
 * status. It hears the rack's reports (light) from creation until the screen unregisters it.
 */
public class ChStatusPresenter implements NotifyService.NotifyListener {

    /**
     * The request tag passed to every ApiClient2 call made here.
     */
    public static final String TAG = "ChStatusPresenter";

    public Activity activity;
    public DeviceBean camera;
    public NavView statusBar;
    public CountDownView countDownView;
    /**
     * The "online" value from the last successful queryStatus. Only "1" lets commands through;
     * null, "0" or any other value shows the offline toast.
     */
    public String onlineStatus;

    public ChStatusPresenter(Activity activity, DeviceBean camera) {
        this.activity = activity;
        this.camera = camera;
        // Registering in the constructor means reports can arrive before setStatusBar has run,
        // which is why onDeviceNotify checks statusBar for null.
        BaseContext.instance.registerListener(this);
    }

    @Override
    public void onDeviceNotify(String msg) {
        try {
            Map<String, Object> map = JsonUtils.toMap(msg);
            // Only messages whose type is DEVICECHANGE are read; for any other type data stays
            // null and nothing changes.
            Map<String, Object> data = "DEVICECHANGE".equals(map.get("type")) ? (Map<String, Object>) map.get("data") : null;
            if (data != null && data.containsKey("light_switch") && statusBar != null) {
                // The light is bar item 3; the string "1" checks it and any other value unchecks
                // it.
                statusBar.setCheck(3, "1".equals(data.get("light_switch")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setStatusBar(NavView statusBar) {
        this.statusBar = statusBar;
        // Routes every toggle of the bar to onCheckedChanged, which decides between the light and
        // the motor.
        statusBar.setOnCheckedChangeListener(this::onCheckedChanged);
    }

    public void setCountDownView(CountDownView countDownView) {
        this.countDownView = countDownView;
    }

    public void onCheckedChanged(int position, boolean isChecked) {
        // For example, with onlineStatus still null the toast is shown and no command is sent.
        if (!"1".equals(onlineStatus)) {
            ToastUtils.show(activity.getString(R.string.device_offline_tips));
            return;
        }
        if (position == 3) {
            // The light passes its own position, so the bar item is set only after the device
            // confirms the value.
            setField(position, "light_switch", isChecked ? "1" : "0");
        } else if (position >= 0 && position <= 2) {
            // The motor passes -1, so a success changes no bar item. For example, position 2 sends
            // motor_direction "down".
            setField(-1, "motor_direction", position == 0 ? "up" : position == 1 ? "stop" : "down");
        }
    }

    /** position >= 0: the bar item that follows the value once the device confirms it. */
    public void setField(int position, String key, String value) {
        // The loading dialog is dismissed in the result callback, on success and on failure alike.
        DialogHelper.getInstance().showLoading(activity);
        String msg = CommandBuilder.buildSetField("SET_SIMPLE_FIELD", key, value);
        ApiClient2.getInstance().setDeviceParams(TAG, camera.getCameraId(), msg, response ->
                ApiClient2.getInstance().handleResult(response, status -> {
                    DialogHelper.getInstance().dismissLoading();
                    if (status != ResultStatus.SUCCESS) {
                        ToastUtils.show(status.getMessage());
                    } else if (position >= 0 && statusBar != null) {
                        // For example, setField(3, "light_switch", "0") succeeding calls
                        // setCheck(3, false).
                        statusBar.setCheck(position, "1".equals(value));
                    }
                }));
    }

    public void queryStatus(String deviceId) {
        ApiClient2.getInstance().getDeviceStatus(TAG, deviceId, response ->
                ApiClient2.getInstance().handleResult(response, status -> {
                    if (status == ResultStatus.SUCCESS) {
                        // A failed query leaves the previous onlineStatus in place.
                        onlineStatus = MapUtils.getString(response.getResultMap(), "online");
                    }
                }));
    }

    public void queryCountDown(String deviceId) {
        String msg = CommandBuilder.buildCommand("GET_COUNTDOWN_TASK");
        ApiClient2.getInstance().getDeviceParams(TAG, deviceId, msg, response ->
                ApiClient2.getInstance().handleResult(response, status -> {
                    if (status == ResultStatus.SUCCESS) {
                        showCountDowns(response);
                    }
                }));
    }

    /** Each timer: t_time its length and countdown the seconds left, both in seconds. */
    private void showCountDowns(ApiResponse response) {
        if (countDownView == null) {
            return;
        }
        ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "countdown_list");
        for (Map<String, Object> timer : list) {
            Map<String, Object> todo = MapUtils.getMap(timer, "todo");
            String total = MapUtils.getString(timer, "t_time");
            String left = MapUtils.getString(timer, "countdown");
            if (todo == null || StringUtils.isEmpty(total) || StringUtils.isEmpty(left)) {
                continue;
            }
            // The first matching key wins, in the order disinfection, wind_dry, hot_dry; an entry
            // with none of them gets -1 and is ignored.
            int slot = todo.containsKey("disinfection") ? 0 : todo.containsKey("wind_dry") ? 1 : todo.containsKey("hot_dry") ? 2 : -1;
            if (slot >= 0) {
                // The third argument is the elapsed time: t_time "3600" with countdown "600" gives
                // setCountDownProgress(slot, 3600, 3000).
                countDownView.setCountDownProgress(slot, Integer.parseInt(total), Integer.parseInt(total) - Integer.parseInt(left));
            }
        }
    }
}
