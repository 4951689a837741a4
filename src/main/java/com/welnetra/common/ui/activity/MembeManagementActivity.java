/*
 * Builds the member-management screen. initView sets up the navigation bar, looks up the list
 * view, and creates a MemberInfoAdapter with this activity as its item listener. On the nav bar,
 * back closes the screen and the right icon opens AddNewMemberActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.MemberInfoAdapter;
import app.device.listener.RecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MembeManagementActivity extends BaseActivity  implements RecyclerItemListener {
    public UniversalRecycleView recycleView;
    public MemberInfoAdapter adapter;
    public ArrayList<Map<String, Object>> memberList = new ArrayList<>();
    public Map<String, Object> memberMap = new HashMap<>();

    @Override
    public int getLayoutId() { return R.layout.activity_membe_management; }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // The nav bar is wired first so its back and add actions respond as soon as the layout is
        // shown.
        initNavBar();
        recycleView = viewHelper.getView(R.id.recycle_list);
        adapter = new MemberInfoAdapter(this);
        // Item clicks and long clicks from the adapter come back to onItemClick and
        // onItemLongClick of this activity.
        adapter.setListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewHelper.getView(R.id.CommonNavBar);
        // Left back icon, right add icon, and the title from the string resource.
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.membe_management));
        commonNavBar.setOnNavBarClick(action -> handleNavBarClick(action));
    }

    /**
     * Only LEFT_FIRST and RIGHT_FIRST are handled; any other nav action is ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            viewHelper.startActivity(this, AddNewMemberActivity.class, false);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

}
