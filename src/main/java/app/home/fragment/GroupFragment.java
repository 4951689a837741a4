/*
 * Shows the groups list with pull-to-refresh and a nav bar whose left button opens the drawer.
 * initViews creates the nav bar, the presenter, the list view and the adapter. initData then shows
 * a loading dialog and starts the list request, whose callback refreshGroups dismisses the dialog.
 * When the app context holds a pending response, its rows are placed in the adapter before
 * loading. Resuming or toggling visibility refreshes the list, and a long press asks the presenter
 * for options on that row's group.
 */
package app.home.fragment;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.GroupingAdapter;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.util.DialogHelper;
import app.deviceinfo.presenter.GroupPresenter;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;

/**
 * 分组页面
 */

public class GroupFragment extends BaseAlarmFragment implements CommonNavBar.NavBarListener, RecyclerItemListener, GroupPresenter.GroupActionListener {
    public UniversalRVWithPullToRefresh planList;
    public GroupPresenter groupPresenter;
    public GroupingAdapter planAdapter;
    /**
     * The class name, passed as the list request's text in initData.
     */
    public final static String TAG = GroupFragment.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grouping;
    }

    /**
     * Also creates the presenter that onItemLongClick checks for null before using it.
     */
    public final void setupNavBar() {

        CommonNavBar navBar = viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.home_title_left_btn, R.drawable.home_title_right_btn, getString(R.string.grouping));
        navBar.setOnNavBarClick(this);
        groupPresenter = new GroupPresenter(this);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction navAction) {
        // The cast requires the host activity to be MainActivity, or it throws ClassCastException.
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            ((MainActivity)getActivity()).openDrawer();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
        }
    }

    /**
     * Callback for each list response. It dismisses the loading dialog shown in initData as soon
     * as any response arrives, whatever its status.
     */
    public void refreshGroups(ApiResponse response){
        DialogHelper.getInstance().dismiss();
        ApiClient2.getInstance().handleResponse(response, status -> {
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                DialogHelper.getInstance().dismiss();

            }
        });
    }

    private void onLoadResult(ApiResponse response) {
        refreshGroups(response);
    }

   @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding the screen both trigger a refresh, which needs planList to be set
        // already by initViews.
        planList.setRefresh();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (groupPresenter != null) {
            // Each adapter item must be a map with a "group_id". The position must fall within the
            // current items.
            Map<String, Object> deviceDate = planAdapter.getItems().get(position);
            String groupId = MapUtils.getString(deviceDate, "group_id");
            groupPresenter.showGroupOptions(getActivity(), groupId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so groups changed elsewhere show up when this screen returns.
        planList.setRefresh();
    }


    @Override
    public void initData() {
        // The dialog stays up until refreshGroups dismisses it.
        DialogHelper.getInstance().show(getActivity());
        PickerConfig listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_GROUP_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().groupListUrl);
        listRequest.setExtras(ApiClient2.getInstance().getGroupListParams());
        listRequest.setOptions("data");
        listRequest.setText(TAG);
        listRequest.setChecked(false);
        listRequest.setTags(response -> onLoadResult(response));
        // When a pending response exists, its "data" rows are shown at once. The list then still
        // loads again with the same request.
        if (BaseContext.instance.getPendingRequest() != null) {
            planAdapter.setItems(MapUtils.getMapList(BaseContext.instance.getPendingRequest().getResultMap(), "data"));
            planList.loadData(listRequest, planAdapter);
        } else {

            planList.loadData(listRequest, planAdapter);
        }
    }

    @Override
    public void initViews() {
       setupNavBar();
        // planList and planAdapter are set here and used in initData, onResume and
        // onHiddenChanged, so this must run first.
        planList = viewHelper.getView(R.id.plan_list);

        planAdapter = new GroupingAdapter(getActivity());
        planAdapter.setListener(this);
    }
}
