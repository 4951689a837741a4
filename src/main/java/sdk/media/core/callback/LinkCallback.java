/*
 * Failure codes are long rather than int; T is the success result type.
 */
package sdk.media.core.callback;

/** 连接及设备请求的结果回调 */
public interface LinkCallback<T> {
    void success(T result);

    void fail(long code, String message);
}
