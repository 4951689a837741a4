/*
 * Implementers write only onSuccess() and onFailure(long); the defaults route the other overloads,
 * and onFailure() sends code 0.
 */
package sdk.media.core.callback;

/** 初始化及截图的结果回调 */
public interface ScreenshotCallback {
    void onSuccess();

    void onFailure(long code);

    default void onSuccess(long code) {
        onSuccess();
    }

    default void onFailure() {
        onFailure(0);
    }
}
