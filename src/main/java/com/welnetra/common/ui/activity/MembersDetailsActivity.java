/*
 * Shows a member's details: initView sets up the nav bar and looks up the avatar view, and
 * initData loads the avatar from the URL stored under the "profile" preference. Back closes the
 * screen and RIGHT_FIRST opens AddNewMemberActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.util.ImageLoader;

public class MembersDetailsActivity extends BaseActivity {
    public ImageView avatarView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_members_details;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        initNavBar();
        // loadProfileImage uses this view, so it depends on initView having run first.
        avatarView = viewHelper.getView(R.id.iv_photo);

    }

    public final void initNavBar() {
        CommonNavBar commonNavBar = viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.members_details));
        commonNavBar.setOnNavBarClick(action -> handleNavBarClick(action));
    }

    /**
     * Other nav actions are ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            viewHelper.startActivity(this, AddNewMemberActivity.class, false);
        }
    }

    @Override
    public void initData() {
        loadProfileImage();
    }

    public final void loadProfileImage() {
        // Same "profile" preference key that MineActivity reads for its avatar.
        String profileUrl = ProjectContext.preferences.getString("profile");
        ImageLoader.loadAvatar(avatarView, profileUrl);
    }
}
