/*
 * Lets a user register with a phone number, password, SMS verification code and an optional invite
 * code. Every click goes through onClick, which first copies the three trimmed text fields into
 * fields and then validates them in a fixed order before it either requests a code or submits the
 * registration. Both network calls show loading, turn the raw response into a ResultStatus through
 * ApiClient2.execute, and dismiss loading in the result handler. The country code starts as "86"
 * and is replaced by the country picker's result; the phone-format check runs only while it is
 * "86". A successful registration stores the phone under "user_account" and closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.dzs.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.util.SendCodeTimer;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = RegisterActivity.class.getName();

    public EditText accountEdit;
    public EditText pwdEdit;
    public CustomCheckBox pwdHiddenCheckBox;
    public EditText codeEdit;
    public SendCodeTimer countDownTimer;
    public TextView sendCodeView;

    public String phone;
    public String code;
    public String pwd;
    /**
     * Sent with both the code request and the register request; the phone-format checks apply only
     * while this equals "86".
     */
    public String countryCode = "86";

    public CommonNavBar navBar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Only LEFT_FIRST is handled, and it closes the screen; any other nav action is ignored.
     */
    public final void initNavBar() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, "");
        navBar.setOnNavBarClick(this::handleNavBarClick);
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void initViews() {
        initNavBar();
        codeEdit = ViewFinder.getView(R.id.code_edt);
        accountEdit = ViewFinder.getView(R.id.register_User);
        pwdEdit = ViewFinder.getView(R.id.register_Pwd);
        pwdHiddenCheckBox = ViewFinder.getView(R.id.register_pwd_hidden_iv);
        sendCodeView = ViewFinder.getView(R.id.register_send_code_tv);
        // Runs for 60000 ms with a tick every 1000 ms, which gives 60 one-second ticks on the
        // send-code view; it is cancelled in onDestroy.
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);
        EntryView ev_invite_code = ViewFinder.getView(R.id.ev_invite_code);
        // The invite code entry accepts numeric input only.
        ev_invite_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        bindClickListeners();
    }

    @Override
    public void initListeners() {}

    public final void bindClickListeners() {
        // Every view is bound to this activity as its listener, so onClick tells the actions apart
        // by view id.
        ViewFinder.setOnClickListener(R.id.register_pwd_hidden_iv, this);
        ViewFinder.setOnClickListener(R.id.register_send_code_tv, this);
        ViewFinder.setOnClickListener(R.id.register, this);
        ViewFinder.setOnClickListener(R.id.user_agreement, this);
        ViewFinder.setOnClickListener(R.id.country_code, this);
        ViewFinder.setOnClickListener(R.id.privacy_policy, this);
        ViewFinder.setOnClickListener(R.id.tv_help, this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read before branching, so every branch sees the current trimmed values, including
        // branches that don't use them.
        pwd = pwdEdit.getText().toString().trim();
        phone = accountEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();

        // Checks run in order: empty phone, empty password, phone format (only for "86"), password
        // rule, empty code. The first failure shows a toast and returns, so an empty phone
        // together with an empty password reports only the phone.
        if (id == R.id.register) {
            // 注册按钮点击
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            } else if (countryCode.equals("86") && !InputValidator.isPhone(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            } else if (!InputValidator.isPassword(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            } else {
                // The invite code is read at submit time and is not validated, so it may be empty.
                EntryView ev_invite_code = ViewFinder.getView(R.id.ev_invite_code);
                String mInviteCode = ev_invite_code.getEditText();
                requestRegister(phone, pwd, code, mInviteCode);
            }
        } else if (id == R.id.register_send_code_tv) {
            // 发送验证码按钮点击
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            } else if (countryCode.equals("86") && !InputValidator.isPhone(phone)) {
                showToast(getResources().getString(R.string.phone_fomat_error));
                return;
            } else {
                // The countdown starts before the request is sent, and onSendCodeResult does not
                // stop it.
                countDownTimer.start();
                requestSendCode(phone);
            }
        } else if (id == R.id.register_pwd_hidden_iv) {
            // 密码可见性切换
            togglePasswordVisibility();
        } else if (id == R.id.user_agreement) {
            // 用户协议
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            // When the language is "en", "?l=en-us" is appended to the URL; otherwise the URL is
            // passed unchanged under "intent_string".
            intent.putExtra("intent_string", ApiClient2.getInstance().userAgreementUrl
                    + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(intent);
        } else if (id == R.id.country_code) {
            // Request code 111; the picked code comes back through onActivityResult.
            startActivityForResult(new Intent(RegisterActivity.this, SelectCountryActivity.class), 111);
        } else if (id == R.id.privacy_policy) {
            // 隐私政策
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().privacyPolicyUrl
                    + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(intent);
        } else if (id == R.id.tv_help) {
            // 帮助
            Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl
                    + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(intent);
        }
    }

    /**
     * A selected checkbox means the password is currently shown, so the first branch masks it
     * again. The selected state is then flipped, and the selection is moved to the text length so
     * that the cursor sits at the end after the transformation changes.
     */
    public final void togglePasswordVisibility() {
        if (pwdHiddenCheckBox.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
        pwdEdit.postInvalidate();
        Editable text = pwdEdit.getText();
        if (text instanceof Spannable) {
            Selection.setSelection(text, text.length());
        }
    }

    /**
     * 发送验证码请求
     */
    public final void requestSendCode(String phone) {
        showLoading();
        ApiClient2.getInstance().sendVerifyCode(TAG, phone, countryCode, this::onSendCodeResponse);
    }

    private void onSendCodeResponse(ApiResponse response) {
        // execute turns the raw response into a ResultStatus and passes it to onSendCodeResult.
        ApiClient2.getInstance().execute(response, this::onSendCodeResult);
    }

    private void onSendCodeResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // Both outcomes display the status message, through showToast on success and
            // ToastUtils on failure.
            showToast(status.getMessage());
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * 注册请求
     */
    public final void requestRegister(String phone, String pwd, String code, String inviteCode) {
        showLoading();
        // The phone is captured in the lambda, so the result handler stores the number that was
        // submitted rather than whatever is in the field later.
        ApiClient2.getInstance().register("Register", phone, pwd, code, countryCode, inviteCode,
                response -> onRegisterResponse(phone, response));
    }

    private void onRegisterResponse(String phone, ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> onRegisterResult(phone, status));
    }

    private void onRegisterResult(String phone, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            // The account is saved before finish, so it is stored before the screen closes.
            ProjectContext.preferences.putString("user_account", phone);
            showToast(status.getMessage());
            finish();
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 with non-null data is applied. For example, Code "44" sets
        // countryCode to "44" and the label to "+44", and the phone-format checks then stop
        // applying.
        if (resultCode == 111) {
            if (data != null) {
                countryCode = data.getStringExtra("Code");
                ViewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the timer from ticking on after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
