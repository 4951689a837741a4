/*
 * Requests paged list data through ApiClient2 using the settings in a PickerConfig, shows the rows
 * in a caller-supplied BaseAdapter2, and swaps in an EmptyStateAdapter for empty, failed or
 * offline results. A caller starts it with one of the loadData overloads, which store the config,
 * adapter and layout manager and, when asked, reset to page 1 and call getData. Responses come
 * back through onDateReturn, which routes by ResultCodes to onSuccess or to failure handling and
 * then pushes scrollStatus to the footer. Reaching the bottom while scrolling calls loadMore,
 * which bumps PAGE and requests again. PAGE, isCanLoad and scrollStatus are the shared state that
 * gates these calls.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.widget.EmptyLayout;

import app.frame.core.ResultCodes;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import lib.framework.core.data.NetResultType;
import lib.framework.core.callback.ValueCallBack;
import lib.framework.core.util.Choice;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.adapter.EmptyStateAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;
import picker.decor.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 通用加载数据view自带加载更多、刷新、重试、零貌
 *
 */
public class UniversalRecycleView extends RecyclerView implements Choice.OnDataReturnListener {

    /**
     * Key added to every row map when the config has more than one option tag, holding the tag the
     * row was read under, so an adapter can tell row types apart.
     */
    public static final String TAG_TYPE = "TAG_TYPE";
    /**
     * getData clears this and onDateReturn sets it again; loadMore and scroll-driven paging do
     * nothing while it is false.
     */
    public boolean isCanLoad = true;
    private Context context;
    /**
     * Current page, starting at 1: loadMore increments it before requesting, loadRefresh resets
     * it, and a failed later page steps it back by one so the next loadMore asks for the same page
     * again.
     */
    private int PAGE = 1;
    private FootView footView = null;
    private ValueCallBack<Integer> valueCallBack;
    /**
     * Pushed to footView after each response; STATE_LOADDING and STATE_NOMORE block further
     * scroll-driven loading.
     */
    private FootView.FootScrollStatus scrollStatus = FootView.FootScrollStatus.STATE_NONE;//取值来控制显示
    private PickerConfig requestParam;
    private BaseAdapter2<Map<String, Object>> adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * When the config has tags, chooses whether this view's listener goes after the tag listeners
     * (true) or before them (false).
     */
    private boolean mIsFirstDeal = true;
    /**
     * When false and tags exist, this view is not put into the listener array handed to the
     * request.
     */
    private boolean isAutoDeal = true;
    /**
     * When true, onSuccess still swaps adapters and updates paging state but never passes rows to
     * the adapter.
     */
    private boolean isCustomData = false;
    /**
     * When false, setEmptyAdapter gives the empty adapter an empty list, so no empty or error row
     * appears.
     */
    private boolean isShowErrorPage = true;
    /**
     * Gates only the scroll-state callback; onScrolled is forwarded regardless.
     */
    private boolean isDelScroll = true;//是否监听加载更多 默认为true
    /**
     * Created by setEmptyAdapter; once it exists, loadData no longer applies the new layout
     * manager up front and leaves that to onSuccess or the no-load branch.
     */
    private LinearLayoutManager emptManager;
    private EmptyStateAdapter emptyAdapter;

    public UniversalRecycleView(Context context) {
        super(context);
        init(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every caller in this class passes true for mark, which is ORed with the config's isVisible
     * flag into the same request argument.
     */
    private void getData(boolean mark) {
        if (requestParam == null) {
            return;
        }
        // Cleared before sending so scroll events cannot start another page request until
        // onDateReturn runs.
        isCanLoad = false;
        Map<String, Object> extras = requestParam.getExtras();
        // When leftText names a key, the current page goes into the extras under it as a string,
        // e.g. PAGE 3 is sent as "3".
        if (!TextUtils.isEmpty(requestParam.getLeftText())) {
            extras.put(requestParam.getLeftText(), String.valueOf(PAGE));
        }
        // rightText holds the last page onSuccess recorded, so this logs that when set and the
        // pending PAGE otherwise.
        Logger.log("请求页码="
                + (TextUtils.isEmpty(requestParam.getRightText()) ? String.valueOf(PAGE) : requestParam.getRightText()));
        if (requestParam.getTags() != null && requestParam.getTags().length > 0) {
            // One slot longer than the tags so this view fits at the end when mIsFirstDeal is true
            // or at the front when false; two tags give [t0, t1, this] or [this, t0, t1].
            Choice.OnDataReturnListener[] onDataReturnListeners = new Choice.OnDataReturnListener[requestParam.getTags().length + 1];
            if (mIsFirstDeal) {
                System.arraycopy(requestParam.getTags(), 0, onDataReturnListeners, 0, requestParam.getTags().length);
                if (isAutoDeal) {
                    onDataReturnListeners[requestParam.getTags().length] = UniversalRecycleView.this;
                }
            } else {
                if (isAutoDeal) {
                    onDataReturnListeners[0] = UniversalRecycleView.this;
                }
                System.arraycopy(requestParam.getTags(), 0, onDataReturnListeners, 1, requestParam.getTags().length);
            }
            ApiClient2.getInstance().request(requestParam.getText(), requestParam.getSubtitle(), extras, requestParam.getLabels(), requestParam.isSelectable(),
                    mark || requestParam.isVisible(), false, onDataReturnListeners);
        } else {
            ApiClient2.getInstance().request(requestParam.getText(), requestParam.getSubtitle(), extras, requestParam.getLabels(), requestParam.isSelectable(),
                    mark || requestParam.isVisible(), false, UniversalRecycleView.this);
        }
    }

    private void init(Context context) {
        this.context = context;
        footView = new FootView(context);
        emptyAdapter = new EmptyStateAdapter(context);
        // Forwards scroll events to this view's public methods so subclasses can override them;
        // the state change is forwarded only while isDelScroll is true.
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isDelScroll) {
                    UniversalRecycleView.this.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                UniversalRecycleView.this.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 自定义处理滚动
     *
     * @param recyclerView
     * @param dx
     * @param dy
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Records the loaded page in rightText, then on page 1 shows the empty layout for no rows if
     * an empty state is configured, otherwise restores the real manager and adapter, which
     * setEmptyAdapter may have replaced; later pages append, and an empty later page sets
     * STATE_NOMORE.
     */
    private void onSuccess(ApiResponse result) {
        requestParam.setRightText(String.valueOf(PAGE));
        List<Map<String, Object>> map = getMap(result);
        if (PAGE == 1) {
            if (map.size() <= 0 && requestParam.getEmptyState() != null) {
                setEmptyAdapter(requestParam.getEmptyState());
            } else {
                scrollStatus = FootView.FootScrollStatus.STATE_NONE;
                setLayoutManager(layoutManager);
                setAdapter(adapter);
                if (!isCustomData) {//自定义适配数据不做处理
                    adapter.setData(map);
                }

            }
        } else {
            scrollStatus = map.size() == 0 ? FootView.FootScrollStatus.STATE_NOMORE : FootView.FootScrollStatus.STATE_NONE;
            if (!isCustomData) {//自定义适配数据不做处理
                adapter.addData(map);
            }
        }
    }

    /**
     * 调用addItemDecoration来达到对界面内容进行偏移
     *
     * @param item
     */
    public void addItemDecoration(GridSpacingItemDecoration item) {
        super.addItemDecoration(item);
    }

    /**
     * 不需要改变展示布局
     * 重新设置参数请求数据
     *
     * @param params
     */
    public void changeData(PickerConfig params) {
        changeData(params, true);
    }

    /**
     * 不需要改变展示布局
     * 重新设置参数请求数据
     *
     * @param params
     */
    public void changeData(PickerConfig params, boolean isLoading) {
        loadData(params, adapter, layoutManager, isLoading);
    }

    public boolean getCanLoad() {
        return isCanLoad;
    }

    /**
     * Builds rows in the order of the config's options: each tag is first looked up as a list in
     * the result map, and only if that yields nothing as a nested map holding a list under the
     * same tag; tags matching neither add nothing.
     */
    public List<Map<String, Object>> getMap(ApiResponse result) {
        List<Map<String, Object>> maps = new ArrayList<>();
        List<Map<String, Object>> tags;
        for (CharSequence tag : requestParam.getOptions()) {
            //根据tag解析返回内容
            ArrayList<Map<String, Object>> mTempMaps = MapUtils.getList(result.getResultMap(), tag.toString());
            if (mTempMaps.size() > 0) {//根据tag解析到内容则返回解析到的内容
                if (requestParam.getOptions().length > 1) {
                    //如果tag大于1时 则需要分别添加不同的类型
                    for (Map<String, Object> map : mTempMaps) {
                        map.put(TAG_TYPE, tag);
                    }
                }
                maps.addAll(mTempMaps);
            } else {
                //如果结果内容没有解析到则根据tag在result数据集合中查找
                Map<String, Object> objectMap = MapUtils.getMap(result.getResultMap(), tag.toString());
                if (objectMap.size() > 0) {//如果是map类型
                    tags = MapUtils.getList(objectMap, tag.toString());
                    if (tags.size() > 0) {//根据tag解析到内容则返回解析到的内容
                        if (requestParam.getOptions().length > 1) {
                            //如果tag大于1时 则需要分别添加不同的类型
                            for (Map<String, Object> map : tags) {
                                map.put(TAG_TYPE, tag);
                            }
                        }
                        maps.addAll(tags);
                    }
                }
            }
        }
        return maps;
    }

    public int getPage() {
        return PAGE;
    }

    public PickerConfig getParams() {
        return requestParam;
    }

    public void isAutoDeal(boolean isAutoDeal) {
        this.isAutoDeal = isAutoDeal;
    }

    public void isCustomData(boolean isCustomData) {
        this.isCustomData = isCustomData;
    }

    public void loadData(PickerConfig requestParam, BaseAdapter2<Map<String, Object>> adapter) {
        loadData(requestParam, adapter, true);
    }

    /**
     * 加载更多数据
     */
    public void loadMore() {
        // Skipped while a request is in flight; if the new page fails, onDateReturn undoes the
        // increment.
        if (isCanLoad) {
            PAGE = PAGE + 1;
            getData(true);
        }
    }

    /**
     * 按当前页码重新请求数据
     */
    public void loadNext() {
        // Unlike loadMore, this does not check isCanLoad.
        getData(true);
    }

    /**
     * 设置参数刷新数据
     */
    public void loadRefresh() {
        // Page 1 makes onSuccess replace the adapter data instead of appending and lets
        // onDateReturn fire the pull-to-refresh callback.
        PAGE = 1;
        getData(true);
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        // Reopened before dispatching so handling of this response, and any loadMore it leads to,
        // is no longer blocked.
        isCanLoad = true;
        ApiClient2.getInstance().dispatchResult(response, new ValueCallBack<ResultCodes>() {
            @Override
            public void onReceiveValue(ResultCodes value) {
                switch (value) {
                    case SUCCESS:
                        onSuccess(response);
                        break;
                    case FAIL:
                        // On page 1: connected with no rows shows the configured empty state and
                        // stops paging; connected with rows shows the data-failed layout; not
                        // connected shows the no-network layout.
                        if (PAGE == 1) {
                            if (response.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                                if (getMap(response).size() == 0) {
                                    setEmptyAdapter(requestParam.getEmptyState());
                                    scrollStatus = FootView.FootScrollStatus.STATE_NOMORE;
                                } else {
                                    setEmptyAdapter(EmptyLayout.EmptyLayoutType.LIST_DATA_FAIL);
                                }
                            } else {
                                setEmptyAdapter(EmptyLayout.EmptyLayoutType.NO_NETWORK);
                            }
                        } else {
                            // A later page that connected but returned no rows marks the end of
                            // the list; any other failure resets the footer so scrolling can try
                            // again, and a toast shows the message.
                            if (response.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS && getMap(response).size() == 0) {
                                scrollStatus = FootView.FootScrollStatus.STATE_NOMORE;
                            } else {
                                scrollStatus = FootView.FootScrollStatus.STATE_NONE;
                            }
                            ToastUtils.show(value.getMessage());
                        }
                        // Undoes loadMore's increment, e.g. a failed page 4 leaves PAGE at 3 so
                        // the next loadMore requests 4 again.
                        if (PAGE > 1) {
                            PAGE = PAGE - 1;
                        }
                        break;
                    // Shows the failure message, then renders the cached response exactly as a
                    // success would.
                    case FAIL_HAS_CACHE:
                        ToastUtils.show(value.getMessage());
                        onSuccess(response);
                        break;
                    default:
                        break;
                }
            }
        });
        // The pull-to-refresh listener is told with 0 only for page-1 responses, whatever the
        // result code.
        if (PAGE == 1) {
            if (valueCallBack != null) valueCallBack.onReceiveValue(0);
        }
        if (null != footView) {
            footView.setState(scrollStatus);
        }
    }

    /**
     * Returns early when there is no adapter or no rows, when the config's isChecked flag disables
     * paging, when already loading or at the end, or while a request is in flight.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (adapter == null
                || adapter.getItemCount() == 0 || !requestParam.isChecked() || scrollStatus == FootView.FootScrollStatus.STATE_LOADDING
                || scrollStatus == FootView.FootScrollStatus.STATE_NOMORE || !isCanLoad) {
            return;
        }
        // 1 = 向下方向，无法继续下滑即到达底部
        boolean lastItem = !recyclerView.canScrollVertically(1);
        if (!isCanLoad) {
            return;
        } else if (lastItem) {
            // Starts a load only from STATE_NONE and not while a fling is settling, marking the
            // footer as loading before loadMore sends the request.
            if (scrollStatus == FootView.FootScrollStatus.STATE_NONE && newState != SCROLL_STATE_SETTLING) {
                scrollStatus = FootView.FootScrollStatus.STATE_LOADDING;
                footView.setState(scrollStatus);
                loadMore();
            }
        }
    }

    public void setDelScroll(boolean delScroll) {
        isDelScroll = delScroll;
    }

    /**
     * 设置零貌布局
     *
     * @param Type
     */
    public void setEmptyAdapter(EmptyLayout.EmptyLayoutType Type) {
        // The empty adapter gets one row whose "Type" entry is the given layout type, or
        // NO_LIST_DATA when null.
        emptyAdapter.setLoadMoreEnabled(false);
        Map<String, Object> type = new Hashtable<>();
        type.put("Type", Type == null ? EmptyLayout.EmptyLayoutType.NO_LIST_DATA : Type);
        List<Map<String, Object>> data = new ArrayList<>();
        if (isShowErrorPage) {//设置是否显示错误页面
            data.add(type);
        }
        emptyAdapter.setData(data);
        // A fresh vertical manager replaces the list's manager so the empty row lays out
        // independently of the real manager.
        emptManager = new LinearLayoutManager(context);
        emptManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(emptManager);
        setAdapter(emptyAdapter);
        // Clears the real adapter so old rows are not shown when onSuccess switches back to it.
        adapter.clear();
    }


    /**
     * 是否是第一次处理数据，TAG数组是否第一个处理数据
     *
     * @param isFirstDeal
     */
    public void setISFirstDeal(boolean isFirstDeal) {
        this.mIsFirstDeal = isFirstDeal;
    }

    public void setIsShowErrorPage(boolean isShowErrorPage) {
        this.isShowErrorPage = isShowErrorPage;
    }

    /**
     * 独立设置
     *
     * @param page
     */
    public void setPage(int page) {
        // loadMore will then request page + 1, while loadNext requests this page as it is.
        PAGE = page;
    }

    public void setPullToRefreshCompleteListener(ValueCallBack<Integer> valueCallBack) {
        this.valueCallBack = valueCallBack;
    }

    /**
     * 设置请求参数
     *
     * @param requestParam
     * @param adapter
     */
    public void loadData(PickerConfig requestParam, BaseAdapter2 adapter, RecyclerView.LayoutManager manager) {
        loadData(requestParam, adapter, manager, true);
    }

    /**
     * 设置请求参数
     *
     * @param requestParam
     * @param adapter
     * @param isLoad       是否加载网络数据
     */
    public void loadData(PickerConfig requestParam, BaseAdapter2<Map<String, Object>> adapter, boolean isLoad) {
        // Supplies a vertical LinearLayoutManager for callers that pass none.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        loadData(requestParam, adapter, manager, isLoad);
    }

    /**
     * 设置请求参数
     *
     * @param requestParam
     * @param adapter
     * @param manager
     * @param isLoad       是否加载网路数据
     */
    public void loadData(PickerConfig requestParam, BaseAdapter2 adapter, RecyclerView.LayoutManager manager, boolean isLoad) {
        // A null config or adapter is rejected with this
        // exception.
        if (requestParam != null && adapter != null) {
            this.requestParam = requestParam;
            this.adapter = adapter;
            this.layoutManager = manager;
            if (emptManager == null) setLayoutManager(manager);
            // Attaches the footer and turns adapter load-more on or off from the config's
            // isChecked flag, which also gates scroll-driven paging.
            adapter.setFootView(footView);
            adapter.setLoadMoreEnabled(requestParam.isChecked());

            if (isLoad) {
                loadRefresh();
            } else {
                // With no request, page 1 shows the adapter's existing rows, or the configured
                // empty state when it has none; other pages leave the display unchanged.
                if (PAGE == 1) {
                    if (adapter.getData().size() <= 0 && requestParam.getEmptyState() != null) {
                        setEmptyAdapter(requestParam.getEmptyState());
                    } else {
                        scrollStatus = FootView.FootScrollStatus.STATE_NONE;
                        setLayoutManager(manager);
                        setAdapter(adapter);
                    }
                }
            }
        } else {
            throw new NullPointerException("requestParam or adapter can not be null.");
        }
    }
}
