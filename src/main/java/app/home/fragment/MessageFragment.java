/*
 * Loads a paged list from ApiClient2's cycle-pass endpoint into a PasswordAdapter and refreshes it
 * on every resume. initViews reads a string from the host activity's "intent_bean" extra.
 * setupList then uses it for both the request parameters and the adapter. A loading indicator is
 * shown before the first load and hidden once a response is handled, whatever its status.
 */
package app.home.fragment;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.PasswordAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;

/**
 * 消息界面
 */

public class MessageFragment extends BaseAlarmFragment {

    public PasswordAdapter adapter;
    public UniversalRVWithPullToRefresh recycleView;
    public PickerConfig listRequest;
    /**
     * Read in initViews and required by setupList for both the request and the adapter.
     */
    public String bean;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    public final void setupList() {
        listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().cyclePassListUrl);
        // The parameters use bean and the value 2, the same pair the adapter receives below.
        listRequest.setExtras(ApiClient2.getInstance().getCyclePassParams(bean, 2, null));
        listRequest.setOptions("data");
        listRequest.setText("CyclePassFragment");
        listRequest.setLeftText("page");

        adapter = new PasswordAdapter(getActivity(), bean, 2);
        // The host activity must implement OnItemActionListener, or this cast throws
        // ClassCastException.
        adapter.listener = (PasswordAdapter.OnItemActionListener) getActivity(); // share and copy: the host screen

        listRequest.setTags(response -> loadMessages(response));
        showLoading();
        recycleView.loadData(listRequest, adapter,false);
    }

    private void loadMessages(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onLoadResult);
    }

    /**
     * Hides the indicator for every status, success or not.
     */
    private void onLoadResult(ResultCodes.ResultStatus status) {
        hideLoading();
    }

    /**
     * The null check lets callers invoke this before initViews has set the list.
     */
    public void refreshList(){
        if(recycleView!=null){
            recycleView.setRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(recycleView!=null){
            recycleView.setRefresh();
        }
    }

    @Override
    public void initData() {
        setupList();
    }

    @Override
    public void initViews() {
        recycleView = viewHelper.getView(R.id.recycle_view);
        // Read here because setupList, run from initData, builds both the request and the adapter
        // from it.
        bean = getActivity().getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void onStop2() {

    }
}
