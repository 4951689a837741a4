/*
 * Shows the about screen: a version label, an update badge, a version row that offers an update
 * when the cached server result carries a newer version number, and a privacy link opened in
 * BrowserActivity. initView wires the clicks and decides the badge from BaseContext's last result.
 * A version-row click repeats that check and opens UpdateDialog2, whose update listener calls
 * startDownload. There a Handler turns download messages into dialog progress, toasts and the
 * install step.
 */
package app.home.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.dialog.UpdateDialog2;
import app.device.core.update.UpdateChecker;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

public class AboutFragment extends BaseAlarmFragment implements CommonNavBar.NavBarListener, View.OnClickListener {


    public CommonNavBar navBar;
    public static final String TAG = AboutFragment.class.getName();
    /**
     * Kept in a field so that the checker which downloaded the package is the same one asked to
     * install it when DONE arrives.
     */
    public UpdateChecker updater;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction action) {
        // Only the first left button is handled; the cast means the host activity must be a
        // MainActivity or a ClassCastException is thrown.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            ((MainActivity) getActivity()).openDrawer();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_privacy_tv) {
            startActivity(new Intent(getActivity(), BrowserActivity.class)
                    .putExtra("intent_string", ApiClient2.getInstance().privacyUrl));
        } else if (id == R.id.settings_version_lay) {
            //点击版本号
            if (BaseContext.instance.getLastResult() != null && UpdateChecker.
                    hasNewVersion(MapUtils.getString(BaseContext.instance.
                            getLastResult().getResultMap(), "version_number"))) {
                // Reached only when a cached result exists and its version_number counts as newer.
                // The dialog gets the whole result map, and its update listener hands this dialog
                // to startDownload so progress shows in it.
                UpdateDialog2 dialog = new UpdateDialog2(getActivity(), BaseContext.instance.getLastResult().getResultMap());
                dialog.show();
                dialog.setUpdateListener(() -> startDownload(dialog));
            } else {
                ToastUtils.show(getString(R.string.Is_the_latest_version));
            }
        }
    }


    @Override
    public void initView() {
        //标题显示
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.home_title_left_btn, 0, getString(R.string.about));
        navBar.setOnNavBarClick(this);
        viewHelper.setOnClickListener(R.id.about_privacy_tv, this);
        viewHelper.setOnClickListener(R.id.settings_version_lay, this);
        //显示版本号
        String update = getString(R.string.setting_update, ClickGuard.getPackageInfo(getContext()).versionName, "RELEASE_");
        // The same string, built from the installed versionName and the literal RELEASE_ suffix,
        // is also put into tv_version after a Chinese label.
        viewHelper.setText(R.id.about_version_tv, update);
        //判断是否有最新版本需要显示
        if (BaseContext.instance.getLastResult() == null || !UpdateChecker.
                hasNewVersion(MapUtils.getString(BaseContext.instance.getLastResult().getResultMap(), "version_number"))) {
            // The badge is hidden when there is no cached result or when that result holds no
            // newer version.
            viewHelper.setGone(R.id.update_ship_iv, true);
        } else {
            viewHelper.setGone(R.id.update_ship_iv, false);
        }
        TextView textView = viewHelper.getView(R.id.tv_version);
        textView.setText("版本号：" + update);
    }

    @Override
    public void initData() {

    }

    //下载更新包
    private void startDownload(final UpdateDialog2 dialog) {
        updater = new UpdateChecker(getActivity());
        updater.download(
                BaseContext.instance.getLastResult().getResultMap(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Any what value other than DONE or FAILED is passed to the dialog as
                        // progress.
                        int what = msg.what;
                        // download finished
                        // The app's context, not the fragment's: the user may have left the screen by now.
                        if (what == UpdateChecker.DONE) {
                            ToastUtils.show(BaseContext.instance.getString(R.string.The_download_is_complete));
                            dialog.dismiss();
                            // Install is started only after the dialog is closed, and the badge is
                            // hidden because the new package is now in hand.
                            updater.install();
                            viewHelper.setVisible(R.id.update_ship_iv, false);
                        } else if (what == UpdateChecker.FAILED) {
                            dialog.dismiss();
                            ToastUtils.show(BaseContext.instance.getString(R.string.upgrade_fail));
                        } else {
                            // 接受进度数据
                            dialog.updateProgress(what);
                        }

                    }
                });
    }

}
