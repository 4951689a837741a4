package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent IM's TIMConversation: keeps the messages sent to it in memory and hands
 * each one to TIMManager's message listeners.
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
        TIMManager.getInstance().deliver(msg);
    }
}
