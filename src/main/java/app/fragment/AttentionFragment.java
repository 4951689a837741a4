/*
 * Shows the followed live rooms in a pull-to-refresh grid. When that list comes back empty on its
 * first page, it falls back to a grid of recommended rooms with a message. Each onResume fetches
 * the followed-account list into followedList and reloads the followed rooms. An empty first page
 * then picks the message from followedList and calls loadRecommend. Both grids share one
 * LiveAdapter with this fragment as listener. The change-batch button resets that adapter and asks
 * the recommendation list for its next page.
 */
package app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.home.fragment.BaseAlarmFragment;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import live.adapter.LiveAdapter;
import picker.model.PickerConfig;

import java.util.List;
import java.util.Map;

public class AttentionFragment extends BaseAlarmFragment implements RecyclerItemListener,
    View.OnClickListener {
    /**
     * The class name, used as the tag on both list requests.
     */
    public static final String TAG = AttentionFragment.class.getName();

    public UniversalRVWithPullToRefresh refreshList; //关注列表
    public UniversalRecycleView recommendList; //推荐列表
    public LiveAdapter adapter;
    public LinearLayout emptyLayout;
    public TextView emptyText;

    //关注列表请求参数
    public PickerConfig request;
    /**
     * Filled only by a successful loadFavour callback and read only to choose the empty-list text.
     * It is null until then.
     */
    public List<Map> followedList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void initView() {
        refreshList = viewHelper.getView(R.id.recycle_list);
        recommendList = viewHelper.getView(R.id.recommend_list);
        emptyLayout = viewHelper.getView(R.id.ll_no_attention);
        emptyText = viewHelper.getView(R.id.tv_focus_text);
        adapter = new LiveAdapter(getActivity());
        viewHelper.setOnClick(R.id.tv_change_batch, this);
    }

    @Override
    public void initData() {

    }

    public final void loadFavour() {
        String userId = ProjectContext.preferences.getString("user_id");
        // Sends the stored user_id with the "favour" request and hands the response to
        // requestFavour.
        ApiClient2.getInstance().fetchFavour("favour", userId, response -> requestFavour(response));
    }

    private void requestFavour(ApiResponse apiResponse) {
        ApiClient2.getInstance().handleResponse(apiResponse, resultStatus -> {
            switch (resultStatus) {
                case SUCCESS:
                    // Only a success replaces followedList; other statuses keep the earlier value.
                    followedList = MapUtils.getList(apiResponse.getResultMap(), "data");
                    break;
                default:
                    break;
            }
        });
    }

    public final void loadRecommend() {
        // Hides the followed grid so that only the recommendations show.
        refreshList.setVisibility(View.GONE);
        PickerConfig config = new PickerConfig();
        config.setSubtitle(ApiClient2.getInstance().baseUrl);
        config.setExtras(ApiClient2.getInstance().buildParams("1", ""));
        config.setOptions("data");
        config.setTag(TAG);
        config.setChecked(false);
        config.setLeftText("page");
        // The shared adapter gets this fragment as its listener again before the load.
        adapter.setListener(this);
        config.setTags(this::requestRecommend);
        recommendList.loadData(config, adapter, new GridLayoutManager(getActivity(), 2),
            true);
    }

    private void requestRecommend(ApiResponse response) {
        releaseResources();
        ApiClient2.getInstance().handleResponse(response, resultStatus -> {
            if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
                List list = MapUtils.getList(response.getResultMap(), "data");
                // A page of 1 to 9 items (for example 6) resets the recommendation page counter to
                // 1. An empty page after the first returns before the no-data view is touched.
                if (list.size() > 0 && list.size() < 10) {
                    recommendList.setPage(1);
                }
                if (list.size() == 0 && recommendList.getPage() > 1) {
                    return;
                }
                viewHelper.setViewVisible(R.id.ll_no_data, list.size() == 0);
            } else {
                showToast(resultStatus.getMessage());
            }
        });
    }

    public final void loadAttention() {
        recommendList.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
        request = new PickerConfig();
        request.setSubtitle(ApiClient2.getInstance().baseUrl);
        request.setExtras(ApiClient2.getInstance().buildParams("", "1"));
        request.setOptions("data");
        request.setTag(TAG);
        request.setChecked(true);
        request.setLeftText("page");
        adapter.setListener(this);
        refreshList.recyclerView.setISFirstDeal(false);
        request.setTags(response -> requestAttention(response));
        refreshList.loadData(request, adapter, new GridLayoutManager(getActivity(), 2));
    }

    private void requestAttention(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, resultStatus -> {
            if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
                List list = MapUtils.getList(response.getResultMap(), "data");
                // 1 to 9 items set the checked flag to false; 0 items, or 10 and more, set it to
                // true. For example, 4 items give false and 12 give true.
                if (list.size() > 0 && list.size() < 10) {
                    request.setChecked(false);
                } else {
                    request.setChecked(true);
                }
                if (list.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // An empty later page changes nothing more. Only an empty first page shows the
                    // recommendations and the message.
                    if (refreshList.getPage() > 1) {
                        return;
                    }
                    recommendList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    // A non-empty followedList gives the "followed hosts are not live" text.
                    // Otherwise the text says nobody is followed yet.
                    if (followedList != null && followedList.size() > 0) {
                        emptyText.setText("关注主播没有开直播~");
                    } else {
                        emptyText.setText("你还没有关注任何人");
                    }
                    loadRecommend();
                }
            } else {
                showToast(resultStatus.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(View view, int pos) {
    }

    @Override
    public void onItemLongClick(View view, int pos) {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavour();
        // loadFavour runs on every resume, but the followed grid reloads only while the fragment
        // is added.
        if (isAdded()) {
            loadAttention();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_batch:
                // Clears the shared adapter and redraws before requesting the next recommendation
                // page.
                adapter.resetData();
                adapter.notifyDataSetChanged();
                recommendList.loadNext();
                break;
        }
    }
}
