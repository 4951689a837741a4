/*
 * Holds one device's TF card report as the strings given to the constructor; with private fields
 * and no setters they cannot change afterwards, and being Serializable the object can be stored or
 * passed whole.
 */
package core.model.entity.device;

import java.io.Serializable;

/** TF卡信息：状态（"0" 无卡）、总容量与剩余容量（MB） */
public class TfCardInfo implements Serializable {

    private String deviceId;
    private String tfStatus;
    private String tfTotalSize;
    private String tfFreeSize;

    public TfCardInfo(String deviceId, String tfStatus, String tfTotalSize, String tfFreeSize) {
        this.deviceId = deviceId;
        this.tfStatus = tfStatus;
        this.tfTotalSize = tfTotalSize;
        this.tfFreeSize = tfFreeSize;
    }

    public String getDeviceId() { return deviceId; }

    public String getTfStatus() { return tfStatus; }

    public String getTfTotalSize() { return tfTotalSize; }

    public String getTfFreeSize() { return tfFreeSize; }
}
