/*
 * Lists rooms in a pull-to-refresh list whose rows can be dragged to reorder them, and opens
 * RoomEditActivity to add or edit a room. setupList wires the list, the drag helper and the paging
 * config. initListener and every drag then send the current order of group ids back through
 * ApiClient2. Adding and editing both use request code 1, and a RESULT_OK reply refreshes the
 * list. Loading is shown before each request and dismissed in its response callback, and any
 * status other than SUCCESS is shown as a toast.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapter.RoomManagerAdapter;
import app.device.api.ApiClient2;
import app.device.touch.RoomSelector;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomManagerActivity extends BaseActivity implements RoomSelector.OnRoomSelectListener {


    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh refreshList;
    public RoomSelector presenter;
    public PickerConfig pageRequest;
    public RoomManagerAdapter adapter;

    private void showFailure(ResultStatus status) {
        if (status != ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    /**
     * Paging callback set by setupList. It ends the loading shown before loadData and hands the
     * response to ApiClient2, which reports the status to showFailure.
     */
    private void requestWithLoading(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response, this::showFailure);
    }

    /**
     * The back icon returns RESULT_OK to the caller. The right icon opens the editor in add mode
     * (ACTION_TYPE 0) under request code 1.
     */
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(RoomManagerActivity.this, RoomEditActivity.class);
            intent.putExtra("ACTION_TYPE", 0);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Row click handler that opens the editor in edit mode (ACTION_TYPE 1) with the row map as
     * ITEM. The cast needs the row map to be Serializable, otherwise it throws.
     */
    private void openRoomEditor(View clickView, Map item, int position) {
        Intent intent = new Intent(RoomManagerActivity.this, RoomEditActivity.class);
        intent.putExtra("ACTION_TYPE", 1);
        intent.putExtra("ITEM", (Serializable) item);
        startActivityForResult(intent, 1);
    }

    /**
     * Callback for the reorder request. It ends the loading shown by requestRoomListByGroups
     * whatever the status.
     */
    private void onRequestFinished(ResultStatus status) {
        dismissLoading();
        if (status != ResultStatus.SUCCESS) {
            showToast(status.getMessage());
        }
    }

    private void requestSilently(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onRequestFinished);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_room_manager;
    }

    @Override
    public void initListener() {
        // Needs setupList to have run first, because requestRoomListByGroups reads the adapter's
        // data.
        requestRoomListByGroups();
    }

    public final void setupList() {
        refreshList = ViewFinder.getView(R.id.recycle_view);
        // RoomSelector is both the drag callback handed to ItemTouchHelper and the source of
        // onRoomMoved. Attaching it to the inner RecyclerView is what makes rows draggable.
        presenter = new RoomSelector();
        presenter.setListener(this);
        (new ItemTouchHelper(presenter)).attachToRecyclerView(refreshList.getRecyclerView());
        pageRequest = new PickerConfig();
        pageRequest.setSubtitle(ApiClient2.getInstance().roomSubtitle);
        pageRequest.setExtras(ApiClient2.getInstance().getRoomList("1"));
        pageRequest.setEmptyState(EmptyLayout.EmptyLayoutType.HOME_NO_DEVICE);
        pageRequest.setOptions("data");
        pageRequest.setText("RoomManagerActivity");
        pageRequest.setChecked(false);
        pageRequest.setLeftText("page");
        adapter = new RoomManagerAdapter(this);
        pageRequest.setTags(this::requestWithLoading);
        // Stays visible until requestWithLoading runs for the first page.
        showLoading();
        refreshList.loadData(pageRequest, adapter);
        adapter.setOnItemClickListener(this::openRoomEditor);
    }

    public void requestRoomListByGroups() {
        // Sends the group ids in their current list order
        List<String> groupIds = new ArrayList<>();
        // Null or empty data sends an empty id list. A row without group_id adds the text "null",
        // because String.valueOf receives a null Object.
        List<Map<String, Object>> defList = adapter.getData();
        if(defList!=null&&defList.size()>0){
            for (int i = 0; i < defList.size(); i++) {
                groupIds.add(String.valueOf(defList.get(i).get("group_id")));
            }
        }
        showLoading();
        ApiClient2.getInstance().fetchRoomsByGroups("RoomManagerActivity", groupIds, this::requestSilently);
    }

    /**
     * Called after a drag. The from and to values are not used; the whole current order is sent
     * again.
     */
    @Override
    public void onRoomMoved(int from, int to) {
        requestRoomListByGroups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is used, for both add and edit, so either result refreshes the list.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
                refreshList.setRefresh();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView() {
        setupList();
    }

    @Override
    public void initNavBar() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_btn_add_b_n, getString(R.string.room_manager));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    public void initEvents() {

    }

}
