/*
 * Settings screen for a gateway with three tappable rows: rename, device info and delete. Renaming
 * opens AddMemberInformationActivity for a result under request 1000 and shows the returned
 * "infomation" string as the device name. Device info jumps to DeviceInformationActivity. Delete
 * goes through a GroupPresenter that initView creates with this activity as its listener. The nav
 * bar's left button closes the screen, and its text button does nothing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.deviceinfo.presenter.GroupPresenter;

public class GatewaySettingActivity extends BaseActivity implements GroupPresenter.GroupActionListener{

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////

    public TextView deviceNameView;

    public GroupPresenter deletePresenter;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_setting;
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,getString(R.string.Save_name),  getString(R.string.camera_setting));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
    }

    @Override
    public void initView() {
        initNavBar();
        deletePresenter = new GroupPresenter(this);
        deviceNameView = viewFinder.getView(R.id.tv_device_name);

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (R.id.rl_device_name == viewId) {
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            // The form screen returns its text under "infomation", which onActivityResult reads.
            intent.putExtra("addNewUser", 7);
            startActivityForResult(intent,1000);
        } else if (R.id.rl_device_info == viewId) {
            viewFinder.jumpTo(this, DeviceInformationActivity.class, false);
        } else if (R.id.rl_delete_device == viewId) {
            // deletePresenter is assigned only in initView; the check skips deletion when it has
            // not been set.
            if (deletePresenter != null) {
                deletePresenter.deleteDevice(this,"");
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK &&  requestCode== 1000){
            String infomation = data.getStringExtra("infomation");
            // Missing or empty text keeps the current name on screen.
            if(infomation!=null && !TextUtils.isEmpty(infomation)){
                deviceNameView.setText(infomation);
            }
        }
    }

    @Override
    public void loadData() {

    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (item == CommonNavBar.NavAction.RIGHT_TEXT) {

        }
    }
}
