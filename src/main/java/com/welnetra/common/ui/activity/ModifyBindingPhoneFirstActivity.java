/*
 * First step of changing the bound phone number: it proves the user owns the current number with
 * an SMS code. initView masks the number passed in the "mobile" extra, or shows a relogin dialog
 * if that extra is missing. The send-code and next buttons call sendVerifyCode and
 * verifyPhoneCode, and both use the zone that initData reads from preferences. A successful
 * verification opens ModifyBindingPhoneSecondActivity, which finishes this activity once the new
 * number is saved.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.ToastUtils;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.SendCodeTimer;

public class ModifyBindingPhoneFirstActivity extends BaseActivity {

    /**
     * Passed as the first argument of every ApiClient2 call in this activity.
     */
    public static final String className = ModifyBindingPhoneFirstActivity.class.getName();
    public EditText codeEdit;
    public SendCodeTimer countDownTimer;
    public TextView sendCodeView;
    public TextView phoneView;
    public String mobile;
    public String zone;

    @Override
    public int getLayoutId() { return R.layout.activity_modify_binding_phone_first; }

    @Override
    public void onClick(View v) {
        // The code text is read on every click but is only used by the next button.
        String code = codeEdit.getText().toString();
        int id = v.getId();
        if (id == R.id.tv_next) {
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showMessage(R.string.register_agreement_toast);
            } else {
                verifyPhoneCode(mobile, code);
            }
        } else if (id == R.id.tv_send_code) {
            // The countdown starts on the click, before the request goes out, so it runs even if
            // sending fails.
            countDownTimer.start();
            sendVerifyCode(mobile);
        } else if (id == R.id.tv_help) {
            // "?l=en-us" is appended to the help URL only when ClickGuard reports "en". Every
            // other language gets the bare URL.
            String language = ClickGuard.getLanguage().equals("en") ? "?l=en-us" : "";
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl + language);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        zone = ProjectContext.preferences.getString("zone");
    }

    @Override
    public void initView() {
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the
        // focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        codeEdit = viewFinder.getView(R.id.code_edt);
        sendCodeView = viewFinder.getView(R.id.tv_send_code);
        phoneView = viewFinder.getView(R.id.tv_phone);
        mobile = getIntent().getStringExtra("mobile");
        // Without a number there is nothing to mask or verify. The user is asked to log in again,
        // and the rest of setup is skipped, including creating the timer and the help listener.
        if (TextUtils.isEmpty(mobile)) {
            logoutForRebind();
            return;
        }
        // Keeps the first three characters and everything from index 7 on, so "12345678901"
        // becomes "123****8901". The number must have at least seven characters, or substring
        // throws.
        String firstStr = mobile.substring(0, 3);
        String lastStr = mobile.substring(7, mobile.length());
        String maskedMobile = firstStr + "****" + lastStr;
        phoneView.setText(getString(R.string.phone_number_now, maskedMobile));
        // Drives the send-code view. It is cancelled in onDestroy.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);
        viewFinder.setOnClickListener(R.id.tv_help, this);
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.change_phone_number));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    // 当账号没有绑定手机号时，弹窗提示并退出到登录页面重新登录
    public final void logoutForRebind() {
        String content = getString(R.string.no_bind_phone_logout);
        // The callback ignores which DialogResult it receives, so confirming the dialog always
        // leads to AccountManager's exit to login.
        DialogHelper.getInstance().showConfirmDialog(this, content, getString(R.string.relogin), false,
                this::onLogoutConfirmed);
    }

    private void onLogoutConfirmed(DialogHelper.DialogResult result) {
        AccountManager.getInstance().exitToLogin(this);
    }

    public final void sendVerifyCode(String mobile) {
        showLoading();
        ApiClient2.getInstance().sendSmsCode(className, mobile, zone, this::onSendCodeResponse);
    }

    private void onSendCodeResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onSendCodeResult);
    }

    private void onSendCodeResult(ResultCodes.ResultStatus result) {
        // Loading is closed and the server message is shown on success and failure alike.
        dismissLoading();
        showToast(result.getMessage());
    }

    public final void verifyPhoneCode(String mobile, String code) {
        showLoading();
        ApiClient2.getInstance().verifyCode(className, mobile, code, zone, this::onVerifyResponse);
    }

    private void onVerifyResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onVerifyResult);
    }

    private void onVerifyResult(ResultCodes.ResultStatus result) {
        // Loading is closed before branching, so it never stays open after a reply.
        dismissLoading();
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            showToast(result.getMessage());
            Intent intent = new Intent(ModifyBindingPhoneFirstActivity.this, ModifyBindingPhoneSecondActivity.class);
            // The next screen's "mobile" extra comes from ProjectContext.preferences, not from this
            // activity's mobile field.
            intent.putExtra("mobile", ProjectContext.preferences.getString("mobile"));
            startActivity(intent);
        } else {
            ToastUtils.showError(result.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The timer is null when initView returned early for a missing number, because it is only
        // created after that check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
