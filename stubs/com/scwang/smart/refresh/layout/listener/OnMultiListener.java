package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 2's OnMultiListener (only the refresh callback the app uses). */
public interface OnMultiListener {
    void onRefresh(RefreshLayout refreshLayout);
}
