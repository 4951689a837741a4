/*
 * Shows the user's stored real-name record. initValues shows a loading dialog and requests the
 * record, and the response fills four rows: ID type, ID number, name and phone. The nav bar's back
 * action returns to the home page and closes this screen. Its right text opens the start-live
 * screen and keeps this screen open.
 */
package com.selvomex.live.activity;

import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;

/**
 * 实名认证界面
 */
public class RealNameAuthActivity extends BaseActivity {

    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_name_auth;
    }

    @Override
    public void initValues() {
        // The loading dialog shown here is dismissed inside the result handler on every status, so
        // it never outlives the response.
        initData();
    }

    @Override
    public void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.send_live),
                getString(R.string.Verified));
        navBar.setBG(R.color.transparent);
        navBar.setOnNavBarClick(action -> onNavBarClick(action));

    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            // The home screen is started explicitly before finishing, so back leads to
            // HomepageActivity, not whatever was below this one.
            viewHelper.startActivity(this,HomepageActivity.class);
            finish();
        }else if (action == CommonNavBar.NavAction.RIGHT_TEXT){
            viewHelper.startActivity(this,StartLiveActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化网络数据
     */
    public final void initData() {
        DialogHelper.getInstance().showLoading(this);
        ApiClient2.getInstance().requestRealNameInfo("RealNameAuthActivity", response -> {
            onAuthResponse(response);
        });
    }

    private void onAuthResponse(ApiResponse response) {

        ApiClient2.getInstance().checkResult(response, (ResultCodes.ResultStatus status) -> {
            DialogHelper.getInstance().dismissLoading();
            switch (status) {
                case SUCCESS:
                    // The record sits under "data". id_type is unboxed as an Integer. Value 1
                    // shows the ID-card label; any other value leaves the row blank.
                    Map map = MapUtils.getMap(response.getResultMap(), "data");
                    //设置证件类型
                    int idType = (int) map.get("id_type");
                    if (1 == idType) {
                        ((EntryView) viewHelper.getView(R.id.ev_auth_type)).setRightText(getString(R.string.id_card));
                    } else {
                        ((EntryView) viewHelper.getView(R.id.ev_auth_type)).setRightText("");
                    }
                    //设置证件号码
                    ((EntryView) viewHelper.getView(R.id.ev_auth_id)).setRightText((String) map.get("id_num"));
                    //设置姓名
                    ((EntryView) viewHelper.getView(R.id.name)).setRightText((String) map.get("name"));
                    //设置手机号码
                    ((EntryView) viewHelper.getView(R.id.phone_num)).setRightText((String) map.get("tel"));
                    break;
                default:
                    // Every non-SUCCESS status shows its message and leaves the rows unfilled.
                    showToast(status.getMessage());
                    break;
            }
        });
    }
}
