/*
 * A single-method interface, so a lambda taking the message string can implement it.
 */
package sdk.media.core.callback;

/** 话题消息监听 */
public interface TopicListener {
    void onMessage(String msg);
}
