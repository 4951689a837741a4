/*
 * Shows the About screen: app name and version, links that open privacy pages in BrowserActivity,
 * and an update entry. The update state comes from the cached result in
 * BaseContext.instance.getLastResult(). When UpdateChecker finds a newer version there, tapping
 * the version row opens UpdateDialog2, and confirming it starts a download that reports through a
 * Handler. The red badge beside the version is hidden when there is no cached result, when that
 * result holds no newer version, and after a finished download.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.dialog.UpdateDialog2;
import app.device.core.update.UpdateChecker;
import app.device.util.NotifyUtils;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.ToastUtils;

public class AboutActivity extends BaseActivity  implements CommonNavBar.NavBarListener{

    public static final String CLASS_NAME = AboutActivity.class.getName();

    public CommonNavBar navBar;
    public UpdateChecker upgradeHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_privacy_tv) {
            // Opens the privacy page URL taken from ApiClient2, passed under the intent_string
            // extra.
            startActivity(new Intent(AboutActivity.this, BrowserActivity.class).putExtra("intent_string", ApiClient2.getInstance().aboutPrivacyUrl));

        } else if (id == R.id.settings_version_lay) {
            // The cached result is checked for null first, because hasNewVersion and getResultMap
            // are called on it.
            if (null!= BaseContext.instance.getLastResult()&&UpdateChecker.hasNewVersion(BaseContext.instance.getLastResult())){

                //验证版本信息
                UpdateDialog2 dialog = new UpdateDialog2(this, BaseContext.instance.getLastResult().getResultMap());
                dialog.show();
                // The listener is set after show. Only the confirm action starts the download.
                dialog.setUpdateListener(() -> startUpgrade(dialog));
            } else {
                // Without a cached result or a newer version, the user sees a popup saying the app
                // is already up to date.
                NotifyUtils.showPopup(this,R.drawable.pop_icon_new,getString(R.string.Is_the_latest_version));
            }
        } else if (id == R.id.privacy_policy) {
            startActivity(new Intent(AboutActivity.this, BrowserActivity.class).putExtra("intent_string", ApiClient2.getInstance().privacyPolicyUrl));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initData() {
        // This asks for call permission with request code 4369 as soon as the screen loads. The
        // result is only passed to the superclass.
        ClickGuard.requestPermission(this,4369, android.Manifest.permission.CALL_PHONE);
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.about));
        navBar.setOnNavBarClick(this);

        viewFinder.setOnClickListener(R.id.about_privacy_tv, this);
        viewFinder.setOnClickListener(R.id.settings_version_lay, this);

        // The version name is put into the setting_update string. The same text is reused for the
        // second version line below.
        String versionName = getString(R.string.setting_update, ClickGuard.getPackageInfo(this).versionName);
        viewFinder.setText(R.id.about_version_tv, versionName);

        // The badge is gone when there is nothing cached or no newer version, and shown only when
        // an update is available.
        viewFinder.setGone(R.id.update_ship_iv,BaseContext.instance.getLastResult() == null || !UpdateChecker.hasNewVersion(BaseContext.instance.getLastResult()));

        TextView versionTv = viewFinder.getView(R.id.tv_version);
        versionTv.setText(getString(R.string.app_name) + "\n" + getString(R.string.version_code) + versionName);
    }

    private void startUpgrade(UpdateDialog2 dialog) {
        upgradeHelper = new UpdateChecker(AboutActivity.this);
        // The Handler is created with no Looper argument, so it is tied to the thread that calls
        // startUpgrade. Here that is the main thread, from the click, so the UI updates below are
        // made on that thread.
        upgradeHelper.download(BaseContext.instance.getLastResult().getResultMap(),new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what carries the status: DONE or FAILED. Any other value is
                // passed to the dialog as the progress.
                switch (msg.what) {
                    case UpdateChecker.DONE://下载成功
                        ToastUtils.show(getString(R.string.The_download_is_complete));
                        dialog.dismiss();
                        // The dialog is dismissed before the install is started, and the badge is
                        // hidden because the update is now in hand.
                        upgradeHelper.install();
                        viewFinder.setGone(R.id.update_ship_iv,true);
                        break;
                    case UpdateChecker.FAILED://下载失败
                        dialog.dismiss();
                        NotifyUtils.showPopup(AboutActivity.this,R.drawable.pop_icon_fail,getString(R.string.upgrade_fail));
                        break;
                    default:
                        // Any other what value is treated as a progress figure for the dialog.
                        dialog.updateProgress(msg.what);
                        break;
                }
            }
        });

    }
}
