/*
 * Personal-centre hub showing the avatar and nickname from shared preferences. The avatar opens
 * PersonalCenterActivity for result with request code 1; the other entries start their screens
 * directly, and tv_us opens BrowserActivity with ApiClient2's usUrl. On a RESULT_OK return for
 * request 1, the avatar is reloaded and the name is set from "username"; onResume then sets the
 * name from "nickname" when it is non-empty.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.util.ImageLoader;

import app.frame.core.util.ClickGuard;

public class MineActivity extends BaseActivity implements CommonNavBar.NavBarListener {
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() { return R.layout.activity_mine; }


    @Override
    public void initData() {
        ImageLoader.loadAvatar((ImageView) viewHelper.getView(R.id.iv_mine_image), ProjectContext.preferences.getString("profile"));
    }

    @Override
    public void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.personal_center));
        // This activity implements NavBarListener, so nav actions arrive in onNavBarClick.
        navBar.setOnNavBarClick(this);
        viewHelper.setClickListener(R.id.iv_mine_image, this);
        viewHelper.setClickListener(R.id.iv_qrcode, this);
        viewHelper.setClickListener(R.id.tv_about, this);
        viewHelper.setClickListener(R.id.camera_photo, this);
        viewHelper.setClickListener(R.id.tv_us, this);
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            //点击左边返回键
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        // Rapid repeat taps are dropped before dispatch.
        if (ClickGuard.isFastClick()) {  return;  }
        final int id = v.getId();
        //1 表示请求码
        if (id == R.id.iv_mine_image) { startActivityForResult(new Intent(this, PersonalCenterActivity.class), 1);
        } else if (id == R.id.iv_qrcode) { viewHelper.startActivity(this, MyQrCodeActivity.class);
        } else if (id == R.id.tv_about) { viewHelper.startActivity(this, AboutActivity.class);
        } else if (id == R.id.camera_photo) { viewHelper.startActivity(this, ProfileActivity.class);
        } else if (id == R.id.tv_us) {
            String url = ApiClient2.getInstance().usUrl;
            Intent intent = new Intent(this, BrowserActivity.class);
            // The URL is passed under the "intent_string" key.
            intent.putExtra("intent_string", url);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) { //1 表示请求码
            ImageLoader.loadAvatar((ImageView) viewHelper.getView(R.id.iv_mine_image), ProjectContext.preferences.getString("profile"));
            String nick = ProjectContext.preferences.getString("username");
            // An empty username leaves the current name in place.
            if (!TextUtils.isEmpty(nick)) viewHelper.setText(R.id.tv_user_name, nick);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so a non-empty nickname replaces the username just
        // set there.
        String nickname = ProjectContext.preferences.getString("nickname");
        if (!TextUtils.isEmpty(nickname)) viewHelper.setText(R.id.tv_user_name, nickname);
    }
}
