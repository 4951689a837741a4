/*
 * Wraps a UniversalRecycleView, which it creates and adds itself, in a pull-to-refresh frame; most
 * public methods forward to that child. A pull starts a refresh only when the child's getCanLoad
 * is true. It then calls the RefreshListener if one is set, or else the child's own loadRefresh;
 * otherwise the header closes at once. The child reports the end of a refresh through a completion
 * callback that closes the header.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.welnetra.common.widget.EmptyLayout;

import framework.adapter.base.BaseAdapter2;
import picker.decor.GridSpacingItemDecoration;
import picker.model.PickerConfig;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.Map;

public class UniversalRVWithPullToRefresh extends PtrClassicFrameLayout {

    public boolean isNet = true;

    /**
     * Set to true whenever a refresh starts, by a pull or by setRefresh; nothing in this class
     * sets it back.
     */
    private boolean isRefresh;
    /**
     * Optional; when null, a pull refreshes through the child directly.
     */
    private RefreshListener listener;
    public UniversalRecycleView recyclerView;

    public UniversalRVWithPullToRefresh(Context context) {
        super(context);
        init(context);
    }

    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void setEmpty(EmptyLayout.EmptyLayoutType layoutType) {
        recyclerView.setEmptyAdapter(layoutType);
    }

    public void setISFirstDeal(boolean ISFirstDeal) {
        recyclerView.setISFirstDeal(ISFirstDeal);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }
    public void addItemDecoration(GridSpacingItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    private void init(Context context) {
        recyclerView = new UniversalRecycleView(context);
        // The value the child passes is ignored; any completion closes the header.
        recyclerView.setPullToRefreshCompleteListener(integer -> {
            this.refreshComplete();
        });
        addView(recyclerView);
        this.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When getCanLoad is false the pull is refused and refreshComplete closes the
                // header right away, so it does not stay open.
                if (recyclerView.getCanLoad()) {
                    isRefresh = true;
                    if (listener != null)
                        listener.onRefresh();
                    else
                        recyclerView.loadRefresh();
                } else {
                    refreshComplete();
                }
            }
        });
    }

    public boolean getRefresh() {
        return isRefresh;
    }


    public void loadData(PickerConfig pickerConfig, BaseAdapter2<Map<String, Object>> adapter) {
        recyclerView.loadData(pickerConfig, adapter);
    }

    public void loadData(PickerConfig pickerConfig, BaseAdapter2<Map<String, Object>> adapter, boolean isStick) {
        recyclerView.loadData(pickerConfig, adapter, isStick);
    }

    /**
     * This overload always passes isStick as true.
     */
    public void loadData(PickerConfig pickerConfig, BaseAdapter2 adapter, RecyclerView.LayoutManager layoutManager) {
        recyclerView.loadData(pickerConfig, adapter, layoutManager,true);
    }

    public void loadData(PickerConfig pickerConfig, BaseAdapter2 adapter, RecyclerView.LayoutManager layoutManager, boolean isStick) {
        recyclerView.loadData(pickerConfig, adapter, layoutManager, isStick);
    }


    public void changeData(PickerConfig pickerConfig) {
        recyclerView.changeData(pickerConfig);
    }

    public void getLoadMore() {
        recyclerView.loadMore();
    }

    /**
     * Starts a refresh from code without the pull gesture and without calling the RefreshListener.
     */
    public void setRefresh() {
        isRefresh = true;
        recyclerView.loadRefresh();
    }

    /**
     * Returns the same flag that gates pull refreshes.
     */
    public boolean isLoadMore() {
        return recyclerView.getCanLoad();
    }

    public PickerConfig getParams() {
        return recyclerView.getParams();
    }

    public void isCustomData(boolean customData) {
        recyclerView.isCustomData(customData);
    }


    /**
     * Returns the child typed as a plain RecyclerView; the public recyclerView field gives its
     * full type.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getPage() {
        return recyclerView.getPage();
    }

    public void setIsShowERRorPage(boolean isShowERRorPage) {
        recyclerView.setIsShowErrorPage(isShowERRorPage);
    }

    /**
     * Replaces any earlier listener; passing null makes pulls use the child's own loadRefresh
     * again.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void isAutoDeal(boolean isAutoDeal) {
        recyclerView.isAutoDeal(isAutoDeal);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public void setDelScroll(boolean delScroll) {
        recyclerView.setDelScroll(delScroll);
    }
}
