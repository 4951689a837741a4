/*
 * Searches user accounts and shows matches in a pull-to-refresh list. initValues loads the list
 * once with an empty keyword. Each IME search action with a non-empty trimmed keyword rebuilds the
 * request's params and reloads the list. The cancel text closes the screen. initView must run
 * before initValues because it assigns resultList.
 */
package com.selvomex.live.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.EditTextWithDel;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import picker.model.PickerConfig;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import live.adapter.AnchorAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchUserActivity extends BaseActivity implements AnchorAdapter.AnchorListener {

    public static final String CLASS_NAME = SearchUserActivity.class.getName();

    public UniversalRVWithPullToRefresh resultList;
    public PickerConfig listRequest;
    public AnchorAdapter listAdapter;
    public EditTextWithDel searchInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_anchor;
    }

    @Override
    public void initValues() {
        listAdapter = new AnchorAdapter(this);
        listAdapter.setListener(this);
        listRequest = new PickerConfig();
        listRequest.setSubtitle(ApiClient2.getInstance().searchUserUrl);
        // The first load uses an empty keyword, so results appear before the user types.
        listRequest.setExtras(ApiClient2.getInstance().buildSearchParams(""));
        listRequest.setOptions("data");
        listRequest.setText(CLASS_NAME);
        listRequest.setChecked(true);
        listRequest.setLeftText("page");
        // Every list response, including the initial empty-keyword one, runs through
        // onSearchResponse.
        listRequest.setTags(response -> onSearchResponse(response));
        resultList.loadData(listRequest, listAdapter, false);
    }

    /**
     * 搜索结果
     */
    private void onSearchResponse(ApiResponse response) {
        // Dismisses the shared loading dialog before checking the result, so the dialog closes on
        // both success and failure.
        DialogHelper.getInstance().dismissLoading();
        ApiClient2.getInstance().checkResult(response, status -> onSearchResult(response, status));
    }

    private void onSearchResult(ApiResponse response, ResultCodes.ResultStatus status) {
        switch (status) {
            case SUCCESS:
                Map map = response.getResultMap();
                ArrayList<Map<String, Object>> users= MapUtils.getList(map,"data");
                // An empty "data" list shows a "no such user" toast. The rows themselves are
                // handled by the list view.
                if (users.size()==0){
                    showToast("查询不到该用户信息！");
                }
                break;
            default:
                showToast(status.getMessage());
                break;
        }
    }

    @Override
    public void initView() {
        viewHelper.setOnClickListener(R.id.tv_cancel, this);
        resultList = viewHelper.getView(R.id.recycle_list);
        searchInput = viewHelper.getView(R.id.search);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = v.getText().toString().trim();
            // A blank keyword shows a tip and returns false, leaving the current results in place.
            if (TextUtils.isEmpty(keyword)) {
                showToast(getString(R.string.input_keyword_tips));
                return false;
            }
            // Reuses the same listRequest and swaps only its params. changeData reloads the list
            // with the new keyword.
            listRequest.setExtras(ApiClient2.getInstance().buildSearchParams(keyword));
            resultList.changeData(listRequest);
            // Returning true consumes the search action; other actions return false and get
            // default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
