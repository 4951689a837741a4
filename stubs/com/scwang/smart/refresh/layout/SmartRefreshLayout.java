package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

/** Stand-in for SmartRefreshLayout 2's layout: androidx's SwipeRefreshLayout behind its RefreshLayout calls. */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiListener listener) {
        // Only onRefresh reaches the listener here; SmartRefreshLayout also sends it load-more,
        // header and state callbacks.
        setOnRefreshListener(listener == null ? null : () -> listener.onRefresh(this));
        return this;
    }
}
