package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;

/**
 * Stand-in for SmartRefreshLayout 2's RefreshLayout: the served AARs are built against the old
 * android.support library, which no registry reached here serves, so they cannot load.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout setOnMultiPurposeListener(OnMultiListener listener);
}
