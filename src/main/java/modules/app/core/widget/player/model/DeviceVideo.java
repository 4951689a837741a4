/*
 * Holds the parameters of one P2P playback through plain getters and setters with no checks. Every
 * field keeps its Java default (null, 0 or false) until it is set. PlayItem extends it with a
 * playing flag.
 */
package modules.app.core.widget.player.model;

import app.device.model.DeviceModel;

/** 一路P2P播放的参数：设备、密码、连接句柄、通道、回放文件 */
public class DeviceVideo {

    private String deviceUUID;
    private String devicePwd;
    /**
     * The connection handle, stored as a long; it stays 0 until setLinkHandler is called.
     */
    private long linkHandler;
    /**
     * The channel number of the device.
     */
    private int chanel;
    private String fileName;
    private DeviceModel deviceType;
    private boolean share;
    private boolean direct;

    public String getDeviceUUID() { return deviceUUID; }

    public void setDeviceUUID(String deviceUUID) { this.deviceUUID = deviceUUID; }

    public String getDevicePwd() { return devicePwd; }

    public void setDevicePwd(String devicePwd) { this.devicePwd = devicePwd; }

    public long getLinkHandler() { return linkHandler; }

    public void setLinkHandler(long linkHandler) { this.linkHandler = linkHandler; }

    public int getChanel() { return chanel; }

    public void setChanel(int chanel) { this.chanel = chanel; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public DeviceModel getDeviceType() { return deviceType; }

    public void setDeviceType(DeviceModel deviceType) { this.deviceType = deviceType; }

    public boolean isShare() { return share; }

    public void setShare(boolean share) { this.share = share; }

    public boolean isDirect() { return direct; }

    public void setDirect(boolean direct) { this.direct = direct; }

    @Override
    public String toString() {
        // Prints only the UUID, channel, file and direct flag; the password, handle, type and
        // share fields are left out.
        return "DeviceVideo{" + deviceUUID + ", chanel=" + chanel + ", file=" + fileName + ", direct=" + direct + "}";
    }
}
