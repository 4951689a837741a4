package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent IM's TIMMessage: a list of elements, bound to a conversation once sent. */
public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    TIMConversation conversation;

    /** Returns 0 when added, 1 for a null element (the SDK's error codes are non-zero). */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
