/*
 * Thin wrapper that opens, refreshes and tears down a device media link through MediaControl.
 * Every open call goes through getLinkHandler with a fixed app id and secret, the current user id
 * as text, and a boolean: connect variants pass false and start-or-update variants pass true. The
 * alias methods forward unchanged, and the class keeps no state beyond its eagerly built instance.
 */
package app.device.api;

import com.galsania.avlib.basemedia.MediaControl;

import app.device.util.AppInfo;
import app.frame.core.util.Logger;
import sdk.media.core.callback.LinkCallback;
import sdk.media.core.model.LinkResult;

/** 链路管理：负责建立、更新与销毁设备链路 */
public class LinkController {

    /**
     * Built when the class loads, so getInstance needs no null check or lock.
     */
    public static LinkController instance = new LinkController();

    /** 获取单例实例 */
    public static LinkController getInstance() {
        return instance;
    }

    /** 销毁设备链路 */
    public void destroyLink2(String deviceId) {
        MediaControl.getInstance().destroyLink(deviceId);
    }

    /** 建立链路 */
    public void connectLink(String deviceId) {
        // Passes a null callback, so the caller learns nothing about the link outcome.
        connectLinkWithCallback(deviceId, null);
    }

    /** 带回调建立链路 */
    public void connectLinkWithCallback(String deviceId, LinkCallback<LinkResult> linkCallback) {
        Logger.info("LinkCtrl", "is main thread: " + AppInfo.isMainThread());
        // Concatenating with "" turns the user id into a string; an id of 42 is sent as "42".
        MediaControl.getInstance().getLinkHandler(deviceId, "YOUR_LINK_APP_ID", "YOUR_LINK_APP_SECRET", "" + AccountManager.getInstance().getUserId(), false, linkCallback);
    }

    /** 建立或更新链路 */
    public void startOrUpdateLink(String deviceId) {
        startOrUpdateLinkWithCallback(deviceId, null);
    }

    /** 带回调建立或更新链路 */
    public void startOrUpdateLinkWithCallback(String deviceId, LinkCallback<LinkResult> linkCallback) {
        Logger.info("LinkCtrl", "start link or Update Link");
        Logger.info("LinkCtrl", "is main thread: " + AppInfo.isMainThread());
        // Identical to connectLinkWithCallback except that the flag is true, which selects the
        // start-or-update behavior.
        MediaControl.getInstance().getLinkHandler(deviceId, "YOUR_LINK_APP_ID", "YOUR_LINK_APP_SECRET", "" + AccountManager.getInstance().getUserId(), true, linkCallback);
    }

    /** Names the screens use: createLink / connect = connectLinkWithCallback, reconnect = startOrUpdateLinkWithCallback, removeDevice = destroyLink2. */
    public void createLink(String deviceId, LinkCallback<LinkResult> linkCallback) {
        connectLinkWithCallback(deviceId, linkCallback);
    }

    public void connect(String deviceId, LinkCallback<LinkResult> linkCallback) {
        connectLinkWithCallback(deviceId, linkCallback);
    }

    public void reconnect(String deviceId, LinkCallback<LinkResult> linkCallback) {
        startOrUpdateLinkWithCallback(deviceId, linkCallback);
    }

    public void removeDevice(String deviceId) {
        destroyLink2(deviceId);
    }
}
