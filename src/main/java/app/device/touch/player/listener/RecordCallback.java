/*
 * Lets a record callback implement only onError; each onFail call is forwarded to it unchanged.
 */
package app.device.touch.player.listener;

import modules.app.core.widget.player.callback.RecordCallBack;

/** RecordCallBack whose failure is named onError. */
public interface RecordCallback<T> extends RecordCallBack<T> {
    void onError(int code, String msg);

    @Override
    default void onFail(int code, String msg) {
        onError(code, msg);
    }
}
