/*
 * Holds the changing state of one device link. The device id and callback are fixed by the
 * constructor, and setHandle can still replace the handle. Status and the direct flag are filled
 * in later through their setters.
 */
package sdk.media.core.model;

import sdk.media.core.callback.LinkCallback;

/** 一台设备的P2P连接：句柄、状态、直连与否以及连接结果回调 */
public class LinkResult {

    public enum Status {
        LINKING, SUCCESS
    }

    private String deviceId;
    private long handle;
    /**
     * Every new link starts as LINKING. Nothing in this class moves it to SUCCESS; callers do that
     * through setStatus.
     */
    private Status status = Status.LINKING;
    private boolean directLink;
    private LinkCallback<LinkResult> callback;

    public LinkResult(String deviceId, long handle, LinkCallback<LinkResult> callback) {
        this.deviceId = deviceId;
        this.handle = handle;
        this.callback = callback;
    }

    public String getDeviceId() { return deviceId; }

    /**
     * Reads the same deviceId field as getDeviceId, just as getLinkHandler reads handle and
     * getDirect reads directLink.
     */
    public String getCameraId() { return deviceId; }

    public long getHandle() { return handle; }

    public long getLinkHandler() { return handle; }

    public void setHandle(long handle) { this.handle = handle; }

    public Status getStatus() { return status; }

    public void setStatus(Status status) { this.status = status; }

    public boolean isDirect() { return directLink; }

    public boolean getDirect() { return directLink; }

    public void setDirectLink(boolean directLink) { this.directLink = directLink; }

    public LinkCallback<LinkResult> getCallback() { return callback; }
}
