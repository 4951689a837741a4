/*
 * Shows the user's nickname and a QR code for their account, drawn with the avatar as its logo.
 * Both values come from preferences. The code is drawn at the image view's measured size once the
 * view has been laid out.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.util.ImageLoader;
import app.device.util.QrCodeUtils;

public class MyQrCodeActivity extends BaseActivity {

    public CommonNavBar navBar;
    public ImageView qrCodeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void initData() {
        String nickname = ProjectContext.preferences.getString("nickname");
        String account = ProjectContext.preferences.getString("username");
        // An empty nickname leaves the layout's default text.
        if (!TextUtils.isEmpty(nickname)) {
            viewFinder.setText(R.id.tv_name, nickname);
        }
        // Posting defers drawing until the view has normally been measured. Before that, its
        // measured width and height are 0.
        qrCodeView.post(() -> showQrCode(account));
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.my_qrcode));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
        qrCodeView = viewFinder.getView(R.id.iv_qrcode);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    private void showQrCode(String account) {
        ImageView headView = viewFinder.getView(R.id.iv_head);
        Bitmap logo = ImageLoader.loadAvatarBitmap(headView,  ProjectContext.preferences.getString("profile"));
        // The content is a fixed prefix followed by the username from preferences, sized to the
        // image view.
        Bitmap qrCode = QrCodeUtils.createQrCode("zhidekanzhishenghuouser_" + account, qrCodeView.getMeasuredWidth(), qrCodeView.getMeasuredHeight(), logo);
        qrCodeView.setImageBitmap(qrCode);
    }
}
