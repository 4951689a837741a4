/*
 * Collection screen whose title and texts depend on the "collection" int extra: 1 is fingerprint
 * entry and 2 is door card collection with its own tips. The nav bar's right button opens
 * AddNewMemberActivity, and its back button finishes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 采集信息
 */
public class InformationCollectionActivity extends BaseActivity {
    public String title = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_information_collection;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        // A missing extra defaults to 0, which, like any value other than 1 or 2, leaves the title
        // empty and the layout's own texts in place.
        switch (getIntent().getIntExtra("collection", 0)) {
            case 1:
                title = getString(R.string.fingerprint_entry);
                break;
            case 2:
                title = getString(R.string.door_card_collection);
                viewFinder.setText(R.id.tv_tips, getString(R.string.door_tips));
                viewFinder.setText(R.id.tv_start, getString(R.string.start_collecting));
                break;
        }
        // Has to run after the switch, because it reads title when building the nav bar.
        initNavBar();
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), title);
        navBar.setOnNavBarClick(item -> {
            if (item == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            } else if (item == CommonNavBar.NavAction.RIGHT_FIRST) {
                viewFinder.startActivity(this, AddNewMemberActivity.class, false);
            }
        });
    }
}
