/*
 * Lets the user pick a preset group name from a four-column grid or type a new one, then saves it
 * as a room and returns it. The presets come from PermissionConstants.DEFAULT_GROUP_NAMES and are
 * wrapped in StringHolder items for GroupNickAdapter. selectedName is shared between grid taps and
 * the preselection done on resume from the "group_nick" extra, and the save button weighs it
 * against the typed text. A successful save returns the name under "group_nick" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.GroupNickAdapter;
import app.device.api.ApiClient2;
import app.frame.core.ResultCodes;
import app.device.model.StringHolder;
import app.device.util.PermissionConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupingNameActivity extends BaseActivity implements GroupNickAdapter.NickItemClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////

    public RecyclerView recyclerView;
    public GroupNickAdapter groupAdapter;
    public EditText nameEdit;

    /**
     * Filled with one StringHolder per preset in initAdapter and then given to the adapter.
     */
    public ArrayList groups = new ArrayList<>();
    public String[] groupNames = PermissionConstants.DEFAULT_GROUP_NAMES;

    /**
     * Null until a grid cell is tapped or the incoming name matches a preset.
     */
    public String selectedName;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_grouping_name;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after initView has created groupAdapter. A name that matches a
        // preset selects that cell and sets selectedName; a name outside the presets leaves the
        // selection as it was. If a name appears more than once, the last match is the one left
        // selected.
        String oldName = getIntent().getStringExtra("group_nick");
        if (!TextUtils.isEmpty(oldName)) {
            for (int i = 0; i < groupNames.length; i++) {
                if (oldName.equals(groupNames[i])) {
                    groupAdapter.selectItem(i);
                    selectedName = oldName;
                }
            }
        }
    }

    @Override
    public void initView() {
        initNavBar();
        recyclerView = viewFinder.getView(R.id.recyclerview_location);
        nameEdit = viewFinder.getView(R.id.et_name);
        initAdapter();
    }

    @Override
    public void onClick(View view) {

    }

    public final void initAdapter() {
        List<String> nickNames = Arrays.asList(this.groupNames);
        for (int i = 0; i < nickNames.size(); i++) {
            StringHolder nickNameHolder = new StringHolder();
            nickNameHolder.setValue(nickNames.get(i));
            groups.add(nickNameHolder);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        groupAdapter = new GroupNickAdapter(groups);
        // -1 starts the grid with no cell selected.
        groupAdapter.setSelectedPosition(-1);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.setListener(this);
    }

    @Override
    public void loadData() {

    }


    ///////////////////////////////////////////////////////////////////////////
    // 事件处理
    ///////////////////////////////////////////////////////////////////////////

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.grouping_name));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
    }

    @Override
    public void onItemClick(View view, int position) {
        groupAdapter.selectItem(position);
        // The name is read from the tapped cell's own text and trimmed, not taken from the groups
        // list.
        selectedName = ((TextView) view.findViewById(R.id.nick_location)).getText().toString().trim();
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {
            String nickName = nameEdit.getText().toString().trim();
            // Typed text wins over a grid selection. With both present the typed name is saved,
            // with only one present that one is saved, and with neither a toast asks for a name;
            // for example, typing "Office" while "Kitchen" is selected saves "Office".
            if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(selectedName)) {
                showToast("请添加或选择分组名称");
                return;
            }
            if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(selectedName)) {
                saveGroupName(selectedName);
            } else if (TextUtils.isEmpty(selectedName) && !TextUtils.isEmpty(nickName)) {
                saveGroupName(nickName);
            } else if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(selectedName)) {
                saveGroupName(nickName);
            }

        }
    }

    public final void saveGroupName(String nickName) {
        // addRoom gets null as its third argument. Its callback runs handleResponse first, so
        // onGroupSaved receives only the status together with the name captured here.
        ApiClient2.getInstance().addRoom("GroupingNameActivity", nickName, null,
                response -> ApiClient2.getInstance().handleResponse(response, status -> onGroupSaved(nickName, status)));
    }

    /** A saved group closes the screen with its name (RESULT_OK, "group_nick"); a refusal is shown. */
    private void onGroupSaved(String nickName, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            setResult(RESULT_OK, new Intent().putExtra("group_nick", nickName));
            finish();
        } else {
            showToast(status.getMessage());
        }
    }



}
