/*
 * Callback that receives one integer result code.
 */
package app.device.listener;

/**
 * 回调整数值
 */
public interface IntCallback {
    void onResult(int code);
}
