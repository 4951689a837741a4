package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent IM's TIMConversation: keeps the messages sent to it in memory. As the IM
 * service does, a message the user sends is not handed back to the user's own listeners; a message
 * another member sends (receive) is handed to TIMManager's message listeners.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        msg.conversation = this;
        synchronized (messages) {
            messages.add(msg);
        }
        cb.onSuccess(msg);
    }

    /** A message another member of this conversation sent: kept and handed to the listeners. */
    public void receive(TIMMessage msg) {
        msg.conversation = this;
        synchronized (messages) {
            messages.add(msg);
        }
        TIMManager.getInstance().deliver(msg);
    }
}
