/*
 * Developer options screen: one switch turns the developer menu off and closes the screen, another
 * saves whether the link type is shown, and a row shows the media library's info in a dialog.
 * onResume sets the first switch on and loads the second from preferences each time the screen
 * returns.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.Switch;

import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.util.DialogHelper;

public class DevelopActivity extends BaseActivity{
    public Switch devSettingSwitch, linkTypeSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_develop;
    }

    @Override
    public void initView() {
        initNavBar();
        devSettingSwitch = ViewFinder.getView(R.id.DevelopSettingSwitch);
        linkTypeSwitch = ViewFinder.getView(R.id.DevelopIsShowLinkTypeSwitch);
        ViewFinder.setOnClickListener(R.id.DevelopSettingSwitch,this);
        ViewFinder.setOnClickListener(R.id.DevelopIsShowLinkTypeSwitch,this);
        ViewFinder.setOnClickListener(R.id.DevelopAVLibInfo,this);
    }

    public final void initNavBar() {
        CommonNavBar navChooseBar = ViewFinder.getView(R.id.CommonNavBar);
        navChooseBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.Develop_Title));
        navChooseBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST){
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DevelopSettingSwitch) {
            // Only unchecking acts: it saves "is_show_develop" as false and closes the screen;
            // checking does nothing.
            if (!devSettingSwitch.isChecked()) {
                preferences.putBoolean("is_show_develop", false);
                finish();
            }
        } else if (v.getId() == R.id.DevelopIsShowLinkTypeSwitch) {
            // Saves the switch's new checked state.
            preferences.putBoolean("is_show_link_type", linkTypeSwitch.isChecked());
        }else if (v.getId() == R.id.DevelopAVLibInfo){
            // Shows the library info text with a single confirm button.
            DialogHelper.getInstance().showMessageDialog(this,MediaControl.getInstance().getLibInfo(),getString(R.string.Common_btn_Sure),false,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu switch is always shown on, so turning it off is its only action.
        devSettingSwitch.setChecked(true);
        linkTypeSwitch.setChecked(preferences.getBoolean("is_show_link_type"));
    }
}
