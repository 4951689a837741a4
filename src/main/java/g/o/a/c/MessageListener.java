package g.o.a.c;

import sdk.media.core.callback.TopicListener;

/** 话题消息监听（TopicListener） */
public interface MessageListener extends TopicListener {
}
