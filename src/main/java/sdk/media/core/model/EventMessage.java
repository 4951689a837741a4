/*
 * A mutable event record. getType/setType and getCode/setCode read and write the same code field,
 * and getPayload returns the same object as getData. deviceId starts as an empty string unless a
 * constructor or setter passes null. playerIdText and errorCode are set only through their
 * setters.
 */
package sdk.media.core.model;

/** 底层上报的事件：事件码（类型）、设备ID、播放窗口ID与数据 */
public class EventMessage {

    private String deviceId = "";
    private int code;
    private Object data;
    private String playerIdText;
    private long errorCode;

    public EventMessage() {
    }

    public EventMessage(String deviceId, int code) {
        this.deviceId = deviceId;
        this.code = code;
    }

    public EventMessage(String deviceId, int code, Object data) {
        this(deviceId, code);
        this.data = data;
    }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public int getType() { return code; }

    public void setType(int type) { this.code = type; }

    public Object getData() { return data; }

    public void setData(Object data) { this.data = data; }

    public Object getPayload() { return data; }

    public String getPlayerIdText() { return playerIdText; }

    public void setPlayerIdText(String playerIdText) { this.playerIdText = playerIdText; }

    public long getErrorCode() { return errorCode; }

    public void setErrorCode(long errorCode) { this.errorCode = errorCode; }
}
