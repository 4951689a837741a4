package com.tencent.imsdk;

import java.util.List;

/** Stand-in for Tencent IM's TIMRefreshListener (the SDK is not served here). */
public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
