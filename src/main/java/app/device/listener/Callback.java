package app.device.listener;

/**
 * 统一回调接口
 *
 * @param <T> 返回数据类型
 */
public interface Callback<T> {

    /**
     * 请求回来的数据分发
     *
     * @param data 返回相关数据
     */
    void onSuccess(T data);

    /**
     * 请求失败
     *
     * @param resultCode 错误码
     * @param msg        错误信息
     */
    void onFailure(int resultCode, String msg);
}
