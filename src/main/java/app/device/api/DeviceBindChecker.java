package app.device.api;

import java.util.Map;

import app.device.listener.Callback;
import app.device.model.DeviceModel;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;

/**
 * The device being added (its model, and its UUID once known) and the cloud checks of the adding
 * screens: is the device online, has it bound to this account.
 */
public class DeviceBindChecker {
    private static final DeviceBindChecker instance = new DeviceBindChecker();
    private DeviceModel deviceInfo;

    public static DeviceBindChecker getInstance() { return instance; }

    public DeviceModel getDeviceInfo() { return deviceInfo; }

    public void setDeviceInfo(DeviceModel deviceInfo) { this.deviceInfo = deviceInfo; }

    /** An id typed or scanned for a device: letters, digits, '-' and '_' only. */
    public boolean isValidUuid(String id) { return id != null && id.matches("[A-Za-z0-9_-]+"); }

    /**
     * Asks whether the device has bound to this account. "bind" 0 gives onSuccess(device id);
     * 1 and 2 (bound to this or another account) give codes 3 and 4, another value code 2; a failed
     * request gives code 1, which the caller polls on.
     */
    public void checkBindStatus(Callback<String> cb) {
        String uuid = deviceInfo == null ? null : deviceInfo.getDeviceUUID();
        ApiClient2.getInstance().requestBind("DeviceBindChecker", uuid, response -> {
            ResultStatus status = ApiClient2.getInstance().status(response);
            String bind = text(response, "bind");
            if (status != ResultStatus.SUCCESS) {
                cb.onFailure(1, status.getMessage());
            } else if ("0".equals(bind)) {
                String id = text(response, "device_id");
                cb.onSuccess(id.isEmpty() ? uuid : id);
            } else {
                cb.onFailure("1".equals(bind) ? 3 : "2".equals(bind) ? 4 : 2, status.getMessage());
            }
        });
    }

    /** Asks whether the device with this UUID is online again: onSuccess(uuid) once it is. */
    public void checkOnline(String uuid, Callback<String> cb) {
        ApiClient2.getInstance().getDeviceStatus("DeviceBindChecker", uuid, response -> {
            ResultStatus status = ApiClient2.getInstance().status(response);
            if (status != ResultStatus.SUCCESS) {
                cb.onFailure(-1, status.getMessage());
            } else if ("1".equals(text(response, "online"))) {
                cb.onSuccess(uuid);
            }
        });
    }

    private static String text(ApiResponse response, String key) {
        Map<String, Object> map = response.getResultMap();
        return map.get(key) == null ? "" : String.valueOf(map.get(key));
    }
}
