/*
 * Loads live rooms into a two-column pull-to-refresh grid each time the fragment resumes, with a
 * loading dialog shown until a response arrives. loadLive builds a fresh PickerConfig and
 * LiveAdapter for every load. requestLive handles each response: it sets the config's checked flag
 * from the page size and toggles the no-data view.
 */
package app.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.util.DialogHelper;
import app.home.fragment.BaseAlarmFragment;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import live.adapter.LiveAdapter;
import picker.model.PickerConfig;

import java.util.List;

public class LiveFragment extends BaseAlarmFragment implements RecyclerItemListener {
    public static final String TAG = LiveFragment.class.getName();

    public UniversalRVWithPullToRefresh refreshList;//直播
    public LiveAdapter adapter;
    public PickerConfig request;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void initView() {
        refreshList = viewHelper.getView(R.id.recycle_list);

    }

    @Override
    public void initData() {

    }

    public final void loadLive() {
        // Dismissed at the start of requestLive, whatever the response status.
        DialogHelper.getInstance().showLoading(getActivity());
        request = new PickerConfig();
        request.setSubtitle(ApiClient2.getInstance().baseUrl);
        request.setExtras(ApiClient2.getInstance().buildParams("1", "0"));
        request.setOptions("data");
        request.setTag(TAG);
        request.setLeftText("page");
        // A new adapter, with this fragment as its listener, is created on every call.
        adapter = new LiveAdapter(getActivity());
        adapter.setListener(this);
        request.setTags(this::requestLive);
        refreshList.loadData(request, adapter, new GridLayoutManager(getActivity(), 2));
    }

    private void requestLive(ApiResponse response) {
        DialogHelper.getInstance().dismissLoading();
        ApiClient2.getInstance().handleResponse(response, resultStatus -> {
            if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
                List list = MapUtils.getList(response.getResultMap(), "data");
                // An empty page after the first returns early, leaving the no-data view and the
                // checked flag as they were.
                if (list.size() == 0 && refreshList.getPage() > 1) {
                    return;
                }
                // 1 to 9 items give false; 0 items, or 10 and more, give true. For example, 12
                // items give true.
                if (list.size() > 0 && list.size() < 10) {
                    request.setChecked(false);
                } else {
                    request.setChecked(true);
                }
                viewHelper.setViewVisible(R.id.ll_no_data, list.size() == 0);
                // This line clears the flag for an empty list; otherwise the short-page value above
                // stands. For example, 5 items end as false.
                if (list.size() == 0) {
                    request.setChecked(false);
                }
            } else {
                // On failure only the status message is shown, and the grid is left unchanged.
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
        loadLive();
    }
}
