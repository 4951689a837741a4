/*
 * Lists temporary passwords for the value read from the host activity's intent_bean extra, in a
 * pull-to-refresh list. initView finds the list and reads that extra; initData then builds the
 * request and adapter in initList and starts loading. onResume asks the list to refresh. Each
 * response goes to ApiClient2.checkResult, and the status callback calls releaseResources whatever
 * the status.
 */
package app.home.fragment;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.PasswordAdapter;
import app.device.api.ApiClient2;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import picker.model.PickerConfig;

public class MessageFragment2 extends BaseAlarmFragment {
    public UniversalRVWithPullToRefresh recycleView;
    public PickerConfig listRequest;
    public PasswordAdapter listAdapter;
    public String intentBean;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    public final void initList() {
        listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().tempPassListUrl);
        // Request parameters are built from intentBean with 0 and null, so initView must have run
        // first or a null intentBean is sent.
        listRequest.setExtras(ApiClient2.getInstance().getTempPassListParams(intentBean, 0, null));
        listRequest.setOptions("data");
        listRequest.setText("TempPassFragment");
        listRequest.setLeftText("page");
        listAdapter = new PasswordAdapter(getActivity(), intentBean, 0);
        // The cast means the host activity must implement PasswordAdapter.OnItemActionListener,
        // otherwise a ClassCastException is thrown.
        listAdapter.listener = (PasswordAdapter.OnItemActionListener) getActivity(); // share and copy: the host screen
        listRequest.setTags(response -> onListResponse(response));
        initLocalService();
        recycleView.loadData(listRequest, listAdapter, false);
    }

    public void refreshList() {
        // Before initView has found the list, a resume does nothing here.
        if (recycleView != null) {
            recycleView.setRefresh();
        }
    }


    @Override
    public void release() {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void onResultStatus(ResultCodes.ResultStatus status) {
        // The status value is not inspected.
        releaseResources();
    }

    private void onListResponse(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> onResultStatus(status));
    }

    @Override
    public void initData() {
        initList();
    }

    @Override
    public void initView() {
        recycleView = viewHelper.getView(R.id.recycle_view);
        intentBean = getActivity().getIntent().getStringExtra("intent_bean");
    }
}
