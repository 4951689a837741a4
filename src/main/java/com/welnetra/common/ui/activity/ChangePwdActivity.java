/*
 * Collects the old and new passwords and checks them locally. It then asks the server to change
 * the password, and on success logs the user out and goes back to login. The preference
 * "set_password" equal to "1" decides whether the old-password field is shown, checked and sent.
 * Control flows from the done button to submitChangePwd, requestChangePwd, observeChangePwd and
 * finally onChangePwdResult. The loading indicator is shown before the request and dismissed in
 * the result handler.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;

public class ChangePwdActivity extends BaseActivity {
    public static final String TAG = ChangePwdActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // ADJUST_PAN pans the window so the focused field stays above the keyboard, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        // Uses the same flag that submitChangePwd checks, so the field's visibility matches
        // whether its value is validated.
        ViewFinder.setVisible(R.id.ChangePwd_Old,"1".equals(ProjectContext.preferences.getString("set_password")));
    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0, getString(R.string.setting_change_password));
        navBar.setOnNavBarClick(this::onNavLeftClick);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.change_pwd_done){
            submitChangePwd();
        }
    }

    private void onNavLeftClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            ClickGuard.release(this);
            finish();
        }
    }

    public final void submitChangePwd() {
        String oldPwd = ViewFinder.getText(R.id.ChangePwd_Old).toString();
        String newPwd1 = ViewFinder.getText(R.id.ChangePwd_New).toString();
        String newPwd2 = ViewFinder.getText(R.id.ChangePwd_New2).toString();

        // The checks run in order: empty fields, then password format, then old equal to new. The
        // first one that fails shows its toast and returns.
        if("1".equals(ProjectContext.preferences.getString("set_password"))) {
            if (TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2) || TextUtils.isEmpty(oldPwd)) {
                showToast(getResources().getString(R.string.pwd_null));
                return;
            } else if (!InputValidator.isValidPassword(newPwd1) || !InputValidator.isValidPassword(newPwd2) || !InputValidator.isValidPassword(oldPwd)) {
                showToast(getResources().getString(R.string.pwd_error));
                return;
            } else if (oldPwd.equals(newPwd1)) {
                showToast(getResources().getString(R.string.pwd_error_new_tips));
                return;
            }
        }else {
            if (TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
                showToast(getResources().getString(R.string.pwd_null));
                return;
            } else if (!InputValidator.isValidPassword(newPwd1) || !InputValidator.isValidPassword(newPwd2)) {
                showToast(getResources().getString(R.string.pwd_error));
                return;
            }
        }

        // Runs only after both branches' format checks pass. For example, two valid but different
        // new passwords are rejected here with pwd_new_error.
        if (!newPwd1.equals(newPwd2)) {
            showToast(getResources().getString(R.string.pwd_new_error));
            return;
        }

        // When the flag is not "1", an empty old password is sent even if the hidden field holds
        // text.
        requestChangePwd("1".equals(ProjectContext.preferences.getString("set_password")) ? oldPwd : "", newPwd1, newPwd2);
    }

    public final void requestChangePwd(String oldPwd, String newQwd, String confirmPwd) {
        showLoading();
        ApiClient2.getInstance().changePassword(TAG, oldPwd, newQwd, confirmPwd, this::observeChangePwd);
    }

    private void observeChangePwd(ApiResponse response) {
        ApiClient2.getInstance().handleApiResponse(response, this::onChangePwdResult);
    }

    private void onChangePwdResult(ResultCodes.ResultStatus result) {
        dismissLoading();
        // The server's message is shown for any result, not only for failures.
        showToast(result.getMessage());
        if(result == ResultCodes.ResultStatus.SUCCESS) {
            AccountManager.getInstance().logoutSilently(false);
            // A successful change clears the session silently and finishes the tracked activities
            // before the login screen starts.
            ActivityStack.getInstance().finishAll();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
