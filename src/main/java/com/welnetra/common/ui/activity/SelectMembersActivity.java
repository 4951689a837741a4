/*
 * Builds a screen with a navigation bar titled from R.string.plan and a member list view paired
 * with a DeviceSelectAdapter. The left nav action closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.DeviceSelectAdapter;

import java.util.ArrayList;

public class SelectMembersActivity extends BaseActivity implements DeviceSelectAdapter.OnSelectionChangedListener {
    public UniversalRecycleView memberList;
    public DeviceSelectAdapter memberAdapter;

  @Override
    public int getLayoutResId() {
                return R.layout.activity_select_members;
          }

   @Override
    public void initViews() {
        initNavBar();
        memberList = viewFinder.getView(R.id.menber_list);
        // The activity is passed in as the selection listener, so changes arrive in
        // onSelectionChanged.
        memberAdapter = new DeviceSelectAdapter(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
     
    }

    public final void initNavBar() {
        CommonNavBar nav_bar= viewFinder.getView(R.id.navBar);
        nav_bar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.plan));
        nav_bar.setOnNavBarClick(action -> onNavClick(action));
    }
    private void onNavClick(CommonNavBar.NavAction action) {
                if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                    finish();
                }
            }

    @Override
    public void onSelectionChanged(ArrayList list) {
    }
}
