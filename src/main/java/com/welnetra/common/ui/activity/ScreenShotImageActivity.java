/*
 * Shows a paged two-column grid of screenshots for a filter string and lets the user delete
 * several at once in a selection mode. initView binds the nav bar and list widget. initData builds
 * the list request, and each page callback rebuilds the local list that is later handed to the
 * preview screen. Tapping an image opens ScreenShotPreviewActivity with request code 200, and a
 * RESULT_OK return refreshes the grid. The nav bar's right text toggles selection mode, and the
 * select-all and delete controls act on the adapter's selection, kept in step with isChoosing and
 * isAllChosen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.ScreenShotSelectAdapter;
import app.device.util.DialogHelper;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotImageActivity extends BaseActivity implements ScreenShotSelectAdapter.OnSelectionListener {

    public static final String TAG = ScreenShotImageActivity.class.getName();

    public CommonNavBar navBar;
    public ScreenShotSelectAdapter adapter;
    /**
     * Read from the launching intent in initData, then used for the list parameters and forwarded
     * to the preview; getStringExtra yields null when the extra is absent.
     */
    public String filter = "";
    /**
     * Mirror of every loaded item, used for the nav text check and passed whole to the preview
     * screen.
     */
    public List<Map<String, Object>> list = new ArrayList<>();
    public UniversalRVWithPullToRefresh recyclerView;
    public boolean isChoosing;
    /**
     * Tracks the select-all toggle so the all_tv label and the adapter's all-selected flag flip
     * together.
     */
    public boolean isAllChosen;

    /**
     * With no items loaded, the right nav text is cleared, so no choose label is shown over an
     * empty grid.
     */
    private void updateNavRightText() {
        if (list.size() <= 0) {
            navBar.setRightText("");
        } else {
            navBar.setRightText(getString(R.string.choose));
        }
    }

    /**
     * Page 1 replaces the list with the response's "lists"; later pages rebuild it as the
     * adapter's current items followed by the new page, e.g. 20 adapter items plus 10 new ones
     * give 30 entries.
     */
    private void onDataLoaded(ApiResponse response) {
        dismissLoading();
        list.clear();
        if (recyclerView.recyclerView.getPage() == 1) {
            list.addAll(MapUtils.getList(response.getResultMap(), "lists"));
        } else {
            list.addAll(adapter.getItems());
            list.addAll(MapUtils.getList(response.getResultMap(), "lists"));
        }
        // The nav text update is posted to run 100 ms later rather than inline.
        new Handler().postDelayed(() -> updateNavRightText(), 100);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_shot_image;
    }

    /**
     * LEFT_FIRST closes the screen; RIGHT_TEXT toggles selection mode, and entering it starts from
     * an empty selection and shows the delete bar.
     */
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            isChoosing = !isChoosing;
            if (isChoosing) {
                navBar.setRightText(getString(R.string.choose_cancel));
                viewFinder.setVisible(R.id.del_lay, true);
                adapter.setSelectable(true);
                adapter.clearSelection();
                adapter.setAllSelected(false);
                adapter.notifyDataSetChanged();
            } else {
                resetChooseMode();
            }
        }
    }

    /**
     * Clears both flags and restores every label, the hidden delete bar and the adapter's
     * non-selectable state; used on cancel and after a successful delete.
     */
    public final void resetChooseMode() {
        isAllChosen = false;
        isChoosing = false;
        navBar.setRightText(getString(R.string.choose));
        viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
        viewFinder.setVisible(R.id.del_lay, false);
        adapter.setSelectable(false);
        adapter.setAllSelected(false);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the delete count, and drops the select-all state once fewer items are selected
     * than loaded, e.g. 10 items all chosen, one deselected gives 9 < 10. Selecting every item by
     * hand does not set isAllChosen.
     */
    @Override
    public void onSelectionChanged() {
        int size = adapter.getSelectedItems().size();
        viewFinder.setText(R.id.del_tv, getString(R.string.choose_del, size));
        if (!adapter.isAllSelected() && adapter.getItems().size() > size) {
            viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
            isAllChosen = false;
        }
    }

    /**
     * The confirm dialog shows the selected count; only the RIGHT button leads to the delete
     * request.
     */
    public final void showDeleteDialog() {
        DialogHelper.getInstance().showConfirm(this, getString(R.string.del_screen_shot, adapter.getSelectedItems().size()), getString(R.string.setting_sign_out_cancel), getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                result -> onDeleteDialogResult(result));
    }

    private void onDeleteDialogResult(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            onDeleteConfirmed();
        }
    }

    /**
     * Sends all selected ids in one request; once the response is handled, selection mode ends and
     * the list reloads.
     */
    public final void onDeleteConfirmed() {
        ApiClient2.getInstance().deleteScreenshot(TAG, adapter.getSelectedIds(), response -> ApiClient2.getInstance().handleResponse(response, status -> {
            resetChooseMode();
            recyclerView.setRefresh();
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code used in onImageClick; the preview returns RESULT_OK only
        // after it deleted a screenshot.
        if (resultCode == RESULT_OK && requestCode == 200) {
            showLoading();
            recyclerView.setRefresh();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.all_tv) {
            isAllChosen = !isAllChosen;
            if (isAllChosen) {
                adapter.setAllSelected(true);
                adapter.notifyDataSetChanged();
                viewFinder.setTextRes(R.id.all_tv, R.string.choose_all_cancel);
            } else {
                viewFinder.setTextRes(R.id.all_tv, R.string.choose_all);
                adapter.setAllSelected(false);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.del_tv) {
            // With nothing selected, a toast is shown instead of the confirm dialog.
            if (adapter.getSelectedIds().length() == 0) {
                ToastUtils.show(getString(R.string.del_image));
                return;
            }
            showDeleteDialog();
        }
    }

    @Override
    public void onImageClick(Map<String, Object> map, int position) {
        Logger.info(TAG, "posotion=" + position);
        Intent intent = new Intent(this, ScreenShotPreviewActivity.class);
        intent.putExtra("intent_int", position);
        intent.putExtra("intent_bean", (Serializable) list);
        intent.putExtra("intent_string", filter);
        startActivityForResult(intent, 200);
    }

    @Override
    public void initData() {
        filter = getIntent().getStringExtra("intent_string");
        PickerConfig listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().screenShotUrl);
        listRequest.setExtras(ApiClient2.getInstance().buildListParams(filter, ""));
        listRequest.setOptions("lists");
        adapter = new ScreenShotSelectAdapter(this, this);
        listRequest.setText(TAG);
        listRequest.setChecked(true);
        listRequest.setLeftText("page");
        listRequest.setTags(response -> onDataLoaded(response));
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        showLoading();
        recyclerView.loadData(listRequest, adapter, layoutManager);
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        // The right text starts empty; onDataLoaded fills it once items exist.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.screen_title));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        recyclerView = viewFinder.getView(R.id.recycleView);
    }

}
