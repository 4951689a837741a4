/*
 * onVideoMessage hands over the whole EventMessage, with its code and data.
 */
package modules.media.core.listener;

import sdk.media.core.model.EventMessage;

/** 播放窗口的状态回调 */
public interface VideoPlayListener {
    void onLoading();

    void onHideLoading();

    void onPlayComplete();

    void onVideoMessage(EventMessage message);
}
