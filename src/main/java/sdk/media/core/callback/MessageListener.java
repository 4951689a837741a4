package sdk.media.core.callback;

/** 话题消息监听（TopicListener） */
public interface MessageListener extends TopicListener {
}
