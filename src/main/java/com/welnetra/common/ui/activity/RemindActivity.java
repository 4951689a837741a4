/*
 * Shows a selectable list of reminder options and saves the chosen one as the "bell_push" setting
 * for the target named by the "intent_bean" extra. The options come from
 * PermissionConstants.defaultItems and are shown by SceneSelectAdapter2, which also receives the
 * current "bell_push" value and reports changes back through onSelectionChanged. Tapping the nav
 * bar's right text sends the latest selection; success closes the screen and failure shows the
 * server message.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.SceneSelectAdapter2;
import app.device.api.ApiClient2;
import app.device.util.PermissionConstants;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindActivity extends BaseActivity implements SceneSelectAdapter2.SelectionListener {

    public static final String TAG = RemindActivity.class.getName();

    /**
     * The option labels that back the list.
     */
    public String[] items = PermissionConstants.defaultItems;

    public RecyclerView recyclerView;
    public CommonNavBar navBar;
    public String selectedItem;
    /**
     * Kept as a string and passed as the target identifier to saveRemindSetting.
     */
    public String intentBean;
    public String bellPush;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_remind;
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // bellPush is handed to the adapter in initList, and intentBean is used when saving.
        bellPush = getIntent().getStringExtra("bell_push");
        intentBean = getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void initViews() {
        initNavBar();
        recyclerView = ViewFinder.getView(R.id.recycler_view);
        initList();
    }

    @Override
    public void initListeners() {}

    @Override
    public void onSelectionChanged(ArrayList<String> selectedItems) {
        // The loop leaves selectedItem set to the last element, so ["a", "b"] stores "b". An empty
        // list leaves the previous value in place.
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedItem = selectedItems.get(i);
            }
        }
    }

    public final void initList() {
        // Arrays.asList gives a fixed-size list view backed by the items array.
        List<String> list = Arrays.asList(items);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);
        SceneSelectAdapter2 adapter = new SceneSelectAdapter2(this, list, bellPush);
        recyclerView.setAdapter(adapter);
    }

    public final void initNavBar() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.remind_setting));
        navBar.setOnNavBarClick(this::handleNavBarClick);
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            // Sends whatever selectedItem holds when the tap happens.
            saveRemind("bell_push", selectedItem);
        }
    }

    public final void saveRemind(String remindType, String value) {
        showLoading();
        ApiClient2.getInstance().saveRemindSetting(TAG, intentBean, remindType, value,
                response -> onSaveResponse(response));
    }

    private void onSaveResponse(ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> onSaveResult(status));
    }

    private void onSaveResult(ResultStatus status) {
        dismissLoading();
        // Success closes the screen without a message, and failure keeps it open with the status
        // message.
        if (status == ResultStatus.SUCCESS) {
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onClick(View v) {}
}
