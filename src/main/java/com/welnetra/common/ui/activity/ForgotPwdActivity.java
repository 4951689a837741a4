/*
 * Resets a password using a phone number and a code requested for that phone. The send-code button
 * checks the phone, starts a 60-second countdown on that button and asks for a code. The done
 * button checks phone, code and new password and submits the reset, closing the screen on success.
 * Both requests show a loading view and pass the raw response to ApiClient2.request, whose
 * ResultStatus decides the toast and the dismissal. onClick reads the phone and code fields again
 * on every click, and the country code starts at 86 until SelectCountryActivity returns another.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.device.api.ApiClient2;
import app.device.util.SendCodeTimer;

import com.dzs.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;

public class ForgotPwdActivity extends BaseActivity {
    public static final String className = ForgotPwdActivity.class.getName();
    public CustomCheckBox hidePwdCheckBox;
    public TextView sendCodeView;
    public EditText newPwdEdit;
    public SendCodeTimer countDownTimer;

    public String code;
    public String phone;
    /**
     * Sent with both requests; only the value 86 turns on the phone-format check when sending a
     * code.
     */
    public String countryCode = "86";

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Checks run in order (empty phone, empty code, phone format, password rule), and the first
     * failure shows its message and stops. It relies on onClick having already set phone, code and
     * newPwdEdit.
     */
    public final void submitReset() {
        String newPwd = newPwdEdit.getText().toString().trim();
        //手机号
        if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(R.string.phone_pwd_null));
            return;
        }
        //验证码
        if (TextUtils.isEmpty(code)) {
            showToast(getResources().getString(R.string.code));
            return;
        }
        //手机号格式
        if (!InputValidator.isValidPhone(phone)) {
            showToast(getResources().getString(R.string.phone_fomat_error));
            return;
        }
        //新密码
        if (!InputValidator.isValidPassword(newPwd)) {
            showToast(getResources().getString(R.string.pwd_error));
            return;
        }
        resetWithCode(phone, code, newPwd);
    }

    public final void resetWithCode(String phone, String code, String newPwd) {
        showLoading();
        // The reply comes back in resetPassword, which hands it to ApiClient2.request to become a
        // ResultStatus.
        ApiClient2.getInstance().resetPwd(className, phone, code, newPwd, countryCode, this::resetPassword);
    }

    private void resetPassword(ApiResponse response) {
        ApiClient2.getInstance().request(response, (result) -> onResetResult(result));
    }

    private void onResetResult(ResultStatus result) {
        // The loading view is hidden and the status message shown for every outcome; only SUCCESS
        // closes the screen.
        dismissLoading();
        showToast(result.getMessage());
        if (result == ResultStatus.SUCCESS) {
            finish();
        }
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.forgot_reset_pwd));
        navBar.setOnNavBarClick(action -> handleNavAction(action));
    }

    private void handleNavAction(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    public final void requestCode(String phone) {
        showLoading();
        ApiClient2.getInstance().sendResetCode(className, phone, countryCode, this::sendCode);
    }

    private void sendCode(ApiResponse response) {
        ApiClient2.getInstance().request(response, (status) -> onCodeResult(status));
    }

    private void onCodeResult(ResultStatus status) {
        dismissLoading();
        showToast(status.getMessage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 with data updates the country, whatever the request code. The code
        // is stored without a plus sign and shown with one, so 44 is kept as 44 and shown as +44.
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View v) {

        // The fields are read again on each click, so the branches below see the current text. The
        // password field and checkbox are also looked up here and the checkbox listener set here,
        // inside onClick, not in initView.
        phone = viewFinder.getText(R.id.forgot_phone_edt).toString();
        code = viewFinder.getText(R.id.code_edt).toString();
        newPwdEdit = viewFinder.getView(R.id.new_pwd);

        hidePwdCheckBox = viewFinder.getView(R.id.forgot_pwd_hidden_iv);
        hidePwdCheckBox.setOnClickListener(this);

        int id = v.getId();
        if (R.id.forgot_send_code_tv == id) {//获取验证码
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }
            // Only country code 86 gets the format check; for others a non-empty number is enough.
            if (countryCode.equals("86") && !InputValidator.isValidPhone(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the request is sent and does not depend on its result.
            countDownTimer.start();
            requestCode(phone);

        } else if (R.id.forgot_done == id) {//完成按钮
            submitReset();
        } else if (R.id.forgot_pwd_hidden_iv == id) { //明文密码
            togglePasswordVisible();
        } else if (R.id.country_code == id) {
            Intent intent = new Intent(this, SelectCountryActivity.class);
            startActivityForResult(intent, 111);
        } else if (R.id.tv_help == id) {//使用教程
            Intent intent = new Intent(this, BrowserActivity.class);
            //存放的是WebView的url
            intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(intent);
        }
    }

    public final void togglePasswordVisible() {
        if (hidePwdCheckBox.isSelected()) {
            //如果选中，隐藏密码
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            //否则显示密码
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The flag is flipped after the transformation is chosen, so selected means the password
        // is now shown and the next click hides it.
        hidePwdCheckBox.setSelected(!hidePwdCheckBox.isSelected());
        newPwdEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        Editable editable = newPwdEdit.getText();
        // Selection.setSelection needs a Spannable, hence the type check before moving the cursor.
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    public void initView() {
        initNavBar();
        sendCodeView = viewFinder.getView(R.id.forgot_send_code_tv);
        // 60000 ms in 1000 ms steps gives a 60-tick countdown shown on the send-code view.
        countDownTimer = new SendCodeTimer(60000L, 1000L, sendCodeView);

        viewFinder.setOnClick(R.id.country_code, this);
        viewFinder.setOnClick(R.id.tv_help, this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the base teardown so it stops ticking against this
        // screen's send-code view; the null check covers a destroy before initView ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
