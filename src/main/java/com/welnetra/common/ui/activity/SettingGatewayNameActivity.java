/*
 * Asks for a gateway name for the mac id passed in the "mac_id" extra. The right nav text rejects
 * a blank trimmed name with a toast; otherwise it opens ConnectedGatewayActivity with the mac id
 * and the trimmed name under "username". The left nav button closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SettingGatewayNameActivity extends BaseActivity {
    public String macId;
    public EditText nameEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_gateway_name;
    }

    @Override
    public void initView() {
        initNavBar();
        macId = getIntent().getStringExtra("mac_id");
        nameEdit = viewFinder.getView(R.id.et_name);
    }

    @Override
    public void initListeners() {

    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.setting_nickName));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())){
                showToast("请设置网关名称");
                return;
            }
            // This screen is not finished, so going back from the next screen returns here.
            startActivity(new Intent(SettingGatewayNameActivity.this, ConnectedGatewayActivity.class).putExtra("mac_id", macId).putExtra("username", nameEdit.getText().toString().trim()));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
