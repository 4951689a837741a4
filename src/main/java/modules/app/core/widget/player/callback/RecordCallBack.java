/*
 * T is the result type the recorder hands to success.
 */
package modules.app.core.widget.player.callback;

/** 录像结果：成功、进度（秒）、失败 */
public interface RecordCallBack<T> {
    void success(T result);

    void onProgress(int progress);

    void onFail(int code, String msg);
}
