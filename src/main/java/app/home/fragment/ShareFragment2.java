/*
 * Shows the accepted-share device list. initView finds the pull-to-refresh list; initData builds a
 * request for ApiClient2's accept-list URL with parameters from a null argument, attaches an
 * AcceptDeviceAdapter and starts loading.
 */
package app.home.fragment;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.AcceptDeviceAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;

public class ShareFragment2 extends BaseAlarmFragment {

    public UniversalRVWithPullToRefresh recycleView;
    public PickerConfig listRequest;
    public AcceptDeviceAdapter shareAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.share_fragment;
    }


    @Override
    public void initData() {
        listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        listRequest.setSubtitle(ApiClient2.getInstance().acceptListUrl);
        listRequest.setExtras(ApiClient2.getInstance().getAcceptListParams(null));
        listRequest.setOptions("data");
        shareAdapter = new AcceptDeviceAdapter(getActivity());
        listRequest.setText("AcceptFragment");
        // Set before loadData so that it already applies to this first load.
        recycleView.setISFirstDeal(false);
        listRequest.setLeftText("page");
        // Responses get a no-op callback, so no result checking happens here, unlike
        // MessageFragment2.
        listRequest.setTags(response -> {});
        //设置请求数据
        recycleView.loadData(listRequest, shareAdapter);
    }

    @Override
    public void initView() {
        recycleView = viewHelper.getView(R.id.recycle_view);
    }
}
