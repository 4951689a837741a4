package com.scwang.smart.refresh.layout.simple;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

/** Stand-in for SmartRefreshLayout 2's SimpleMultiListener: callbacks that do nothing until overridden. */
public class SimpleMultiListener implements OnMultiListener {
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }
}
