/*
 * Shows a pull-to-refresh list loaded from the share-list URL of ApiClient2. initView looks up the
 * list view, and initData fills a PickerConfig and hands it, with a ShareDeviceAdapter, to that
 * view to load.
 */
package app.home.fragment;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.ShareDeviceAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;

import java.util.HashMap;

public class ShareFragment extends BaseAlarmFragment {

    public UniversalRVWithPullToRefresh recyclerView;
    public PickerConfig loadParams;
    public ShareDeviceAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    public void initData() {
        loadParams = new PickerConfig();
        loadParams.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        loadParams.setSubtitle(ApiClient2.getInstance().shareListUrl);
        loadParams.setExtras(new HashMap<>());
        loadParams.setOptions("data");
        adapter = new ShareDeviceAdapter(getActivity());
        loadParams.setText("ShareFragment");
        recyclerView.setISFirstDeal(false);
        loadParams.setLeftText("page");
        // The callback is empty, so anything it receives is dropped.
        loadParams.setTags(result -> {});
        recyclerView.loadData(loadParams, adapter);
    }

    @Override
    public void initView() {
        recyclerView = viewHelper.getView(R.id.recycle_view);
    }
}
