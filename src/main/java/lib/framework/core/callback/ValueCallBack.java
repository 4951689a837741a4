package lib.framework.core.callback;

/** Hands one value back to its caller. */
public interface ValueCallBack<T> {
    void onReceiveValue(T value);
}
