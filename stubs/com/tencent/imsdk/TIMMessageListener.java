package com.tencent.imsdk;

import java.util.List;

/** Stand-in for Tencent IM's TIMMessageListener: true keeps the messages from later listeners. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
