/*
 * Links a phone number to a third-party login. When an intent_string extra is present, it instead
 * verifies a phone before opening a personal-information page. Login details arrive as intent
 * extras in initView. The send-code button starts a 60-second countdown, requests an SMS code and,
 * when loginType is set, checks the phone, storing the answer in existFlag. The done button
 * verifies the code, and then existFlag picks the path: "0" requires a valid new password and
 * binds at once, while any other number asks for confirmation first. A successful bind saves the
 * returned session fields to preferences and opens LearningCenterActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.dzs.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.SendCodeTimer;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

public class BindingMobileActivity extends BaseActivity {
    /**
     * Passed as the first argument of every ApiClient2 request this screen sends.
     */
    public static final String CLASS_NAME = BindingMobileActivity.class.getName();
    public EditText phoneEdit;
    public TextView sendCodeTv;
    public EditText codeEdit;
    public CommonNavBar navBar;
    public TextView doneTv;
    public EditText pwdEdit;
    public CustomCheckBox pwdHiddenCheckBox;
    public SendCodeTimer countDownTimer;
    /**
     * Dialing code without the plus sign, replaced by the country picker result; only the value
     * "86" triggers the phone-format check in onClick.
     */
    public String countryCode = "86";


    public String phone;
    public String code;
    public String openId;
    public String unionId;
    public String userName;
    public String profile;
    public String loginType;
    public String regId;
    public String newPwd;
    public String zone;
    public String intentString;
    public boolean isHome;
    /**
     * Holds the "exist" value from the phone check and stays null until a check succeeds; the done
     * button refuses to proceed while it is empty, so the send-code step must run first.
     */
    public String existFlag;

    @Override
    public void initWindow() {
        super.initWindow();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding_mobile;
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        Intent intent = getIntent();
        // A non-null intent_string selects the personal-information mode below; the other extras
        // are data for the bind request.
        intentString = intent.getStringExtra("intent_string");
        isHome = intent.getBooleanExtra("IS_HOME", false);
        openId = intent.getStringExtra("openid");
        unionId = intent.getStringExtra("unionid");
        userName = intent.getStringExtra("username");
        profile = intent.getStringExtra("profile");
        loginType = intent.getStringExtra("loginType");
        regId = intent.getStringExtra("regid");
        // Looked up before the branch because the personal-information mode relabels this button.
        doneTv = ViewFinder.getView(R.id.bind_done);
        if (intentString != null) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
            navBar.setOnNavBarClick((navAction) -> handleBackClick(navAction));
            doneTv.setText(getString(R.string.immediate_certification));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.bind_phone));
            // In bind mode the back icon opens LoginActivity instead of just closing.
            navBar.setOnNavBarClick((navAction) -> handleLoginBackClick(navAction));
        }
        phoneEdit = ViewFinder.getView(R.id.bing_phone_edt);
        sendCodeTv = ViewFinder.getView(R.id.bind_send_code_tv);
        codeEdit = ViewFinder.getView(R.id.code_edt);
        doneTv = ViewFinder.getView(R.id.bind_done);
        // Counts down 60000 ms in 1000 ms ticks, so the send-code label runs through 60 steps.
        countDownTimer = new SendCodeTimer(60000L, 1000L, sendCodeTv);
        pwdEdit = ViewFinder.getView(R.id.new_pwd);
        pwdHiddenCheckBox = ViewFinder.getView(R.id.bind_pwd_hidden_iv);
        pwdHiddenCheckBox.setOnClickListener(this);
        ViewFinder.setOnClickListener(R.id.country_code, this);
        ViewFinder.setOnClickListener(R.id.tv_help, this);
        ((EntryView) ViewFinder.getView(R.id.ev_invitation_sum)).setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void handleBackClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    private void handleLoginBackClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            ViewFinder.openActivity(this, LoginActivity.class, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 111 with data updates the country; the stored code stays bare
        // while the label shows it with a plus, e.g. "1" becomes "+1".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            ViewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void initData() {
        // The invitation-count lookup needs the unionid extra, so it is skipped when that is
        // empty.
        if (!InputValidator.isEmpty(unionId))
            queryUserStatus(unionId);
        // zone is read once here and later sent with the SMS code verification.
        zone = ProjectContext.preferences.getString("zone");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both fields are re-read on every click, so each branch sees the latest trimmed input.
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        if (id == R.id.bind_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            }
            // The format check runs only for country code 86; for other codes any non-empty text
            // passes.
            if (countryCode.equals("86") && !InputValidator.isPhone(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }

            // The countdown starts before the request is sent, so it runs even if the request
            // fails.
            countDownTimer.start();
            sendVerificationCode(phone);
            if (!TextUtils.isEmpty(loginType)) {
                // Only this lookup sets existFlag, and it is skipped when loginType is empty.
                queryBindPhone();
            }
        } else if (id == R.id.bind_done) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            }
            // existFlag is empty until the phone check has answered, which stops binding before
            // the registration state is known.
            if (InputValidator.isEmpty((existFlag))) {
                ToastUtils.show(getResources().getString(R.string.code_tips));
                return;
            }
            verifyCodeAndBind(phone, code);
        } else if (id == R.id.bind_pwd_hidden_iv) {
            togglePasswordVisibility();
        } else if (id == R.id.country_code) {
            Intent intent = new Intent(BindingMobileActivity.this, SelectCountryActivity.class);
            // onActivityResult checks only the result code, not this request code.
            startActivityForResult(intent, 111);
        } else if (id == R.id.tv_help) {
            Intent reportIntent = new Intent(this, BrowserActivity.class);
            // Adds the English locale query only when the app language is "en"; other languages
            // get the bare help URL.
            reportIntent.putExtra("intent_string", ApiClient2.getInstance().helpUrl + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
            startActivity(reportIntent);
        }
    }


    public final void sendVerificationCode(String phone) {
        showLoading();
        ApiClient2.getInstance().sendVerifyCode(CLASS_NAME, phone, countryCode, response -> requestSendCode(response));
    }

    public final void queryBindPhone() {
        // No loading indicator is shown for this lookup, and its result handler does not dismiss
        // one.
        ApiClient2.getInstance().checkPhoneExist(CLASS_NAME, phone, response -> requestExistCheck(response));
    }

    public final void queryUserStatus(String unionId) {
        showLoading();
        ApiClient2.getInstance().queryInviteInfo(CLASS_NAME, unionId, loginType, response -> requestInviteCount(response));
    }


    /**
     * 校验验证码，成功后继续绑定流程
     */
    public final void verifyCodeAndBind(String phone, String code) {
        showLoading();
        // verifySmsCode returns to verifyAccount, handleResult turns the response into a status,
        // and handleVerifyResult acts on it with the original phone and code.
        ApiClient2.getInstance().verifySmsCode(CLASS_NAME, phone, code, zone, response -> verifyAccount(phone, code, response));
    }

    private void verifyAccount(String phone, String code, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> handleVerifyResult(phone, code, status));
    }

    private void handleVerifyResult(String phone, String code, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Personal-information mode skips the bind entirely and hands the verified phone to
            // the next page.
            if (intentString != null) {
                try {
                    // 通过反射加载个人信息页面
                    Class<?> cls = Class.forName("com.selvomex.live.activity.PersonalInformationActivity");
                    Intent intent = new Intent(this, cls);
                    intent.putExtra("intent_string", phone);
                    intent.putExtra("IS_HOME", isHome);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Bind mode needs openid, username and loginType from the intent; without any of
                // them a fixed message is shown and nothing is sent.
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                    ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                    return;
                } else {
                    // A "0" flag means a new password must be entered; it is kept in newPwd once
                    // it passes isPassword.
                    if ("0".equals(existFlag)) {
                        newPwd = (ViewFinder.getText(R.id.new_pwd).toString()).trim();
                        if (TextUtils.isEmpty(newPwd)) {
                            ToastUtils.show(getResources().getString(R.string.verification_code_null));
                            return;
                        } else if (!InputValidator.isPassword(newPwd)) {
                            ToastUtils.show(getResources().getString(R.string.pwd_error));
                            return;
                        }
                    }

                }
                // Worked case: existFlag "1" shows the confirmation dialog, while "0" reads the
                // invitation field and submits with the password typed now.
                if (Integer.valueOf(existFlag) != 0) {
                    showBindPhoneDialog();
                } else {
                    String invitation_sum = ((EntryView) ViewFinder.getView(R.id.ev_invitation_sum)).getEditText().trim();
                    if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                        ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                        return;
                    } else {
                        if ("0".equals(existFlag)) {
                            String pwd = (ViewFinder.getText(R.id.new_pwd).toString()).trim();
                            if (TextUtils.isEmpty(pwd)) {
                                ToastUtils.show(getResources().getString(R.string.verification_code_null));
                                return;
                            } else if (!InputValidator.isPassword(pwd)) {
                                ToastUtils.show(getResources().getString(R.string.pwd_error));
                                return;
                            } else {
                                submitBind(openId, unionId, userName, profile, loginType, phone, code, pwd, regId, invitation_sum);
                            }
                        }
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                            ToastUtils.show("\u7528\u6237\u4fe1\u606f\u4e0d\u5168\u65e0\u6cd5\u7ed1\u5b9a\uff01");
                            return;
                        }

                    }

                }


            }
        } else {
            // A failed verification shows the server message and ends the flow.
            ToastUtils.show(status.getMessage());
        }

    }

    /**
     * 显示绑定手机号提示框
     */
    public final void showBindPhoneDialog() {
        DialogHelper.getInstance().showConfirmDialog(this, getResources().getString(R.string.bind_phone_tips), getResources().getString(R.string.modify_phone), getResources().getString(R.string.continue_bind), false, result -> onBindDialogResult(result));
    }

    private void onBindDialogResult(DialogHelper.DialogResult result) {
        // RIGHT continues binding with the current fields and newPwd; LEFT wipes phone, code and
        // password so another number can be entered.
        if (result == DialogHelper.DialogResult.RIGHT) {
            String invitation_sum = ((EntryView) ViewFinder.getView(R.id.ev_invitation_sum)).getEditText().trim();
            submitBind(openId, unionId, userName, profile, loginType, phone, code, newPwd, regId, invitation_sum);
        } else if (result == DialogHelper.DialogResult.LEFT) {
            phoneEdit.setText("");
            codeEdit.setText("");
            pwdEdit.setText("");
        }
    }

    public final void submitBind(String openId, String unionId, String userName, String profile, String loginType, String phone, String code, String pwd, String regId, String invitation) {
        showLoading();
        // countryCode comes from the field, not a parameter, so the country selected at submit
        // time is the one sent.
        ApiClient2.getInstance().bindThirdAccount(CLASS_NAME, openId, unionId, userName, profile, loginType, phone, code, pwd, regId, countryCode, invitation, response -> requestBind(response));
    }

    /**
     * 处理绑定请求结果
     */
    private void requestBind(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onBindResult(response, status));
    }

    private void onBindResult(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // On success, code 2 and the returned user_id go to BaseContext.instance.onError
            // before the session values are saved.
            BaseContext.instance.onError(2, MapUtils.getString(response.getResultMap(), "user_id"));
            ProjectContext.preferences.putString("token", MapUtils.getString(response.getResultMap(), "token"));
            ProjectContext.preferences.putString("user_id", MapUtils.getString(response.getResultMap(), "user_id"));
            // The returned username is stored under the mobile key.
            ProjectContext.preferences.putString("mobile", MapUtils.getString(response.getResultMap(), "username"));
            ProjectContext.preferences.putString("nickname", MapUtils.getString(response.getResultMap(), "nickname"));
            ProjectContext.preferences.putString("profile", MapUtils.getString(response.getResultMap(), "profile"));
            ViewFinder.launchActivity(this, com.welnetra.common.ui.activity.LearningCenterActivity.class);
            // Finishing after the launch keeps back navigation from returning to this screen.
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * 处理发送验证码结果
     */
    private void requestSendCode(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onSendCodeResult(status));
    }

    private void onSendCodeResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        // Both outcomes show the status message; only the toast helper differs.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            //发送验证码成功
            showToast(status.getMessage());
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    private void requestExistCheck(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onExistCheckResult(response, status));
    }

    private void onExistCheckResult(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            existFlag = MapUtils.getString(response.getResultMap(), "exist");
            // loginType is non-empty here because queryBindPhone runs only then; a 0 flag reveals
            // the password row unless loginType is "bindPhone".
            if (Integer.valueOf(existFlag) == 0 && !loginType.equals("bindPhone")) {
                ViewFinder.setVisible(R.id.rl_password, true);
            }
        } else {
            //手机检查失败
            ToastUtils.show(status.getMessage());
        }
    }

    private void requestInviteCount(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> onInviteCountLoaded(response, status));
    }

    private void onInviteCountLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String invitationCount = MapUtils.getString(response.getResultMap(), "invite");
            if (!InputValidator.isEmpty(invitationCount)) {
                // The invitation entry is shown only when the count is 0, e.g. "0" shows it and
                // "3" hides it; an empty count leaves its visibility unchanged.
                ViewFinder.setVisible(R.id.ev_invitation_sum, Integer.valueOf(invitationCount) == 0);
            }
        } else {
            ToastUtils.show(status.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Stops the countdown so it no longer updates sendCodeTv after the screen is gone.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Here an empty intent_string counts as absent and the back key opens LoginActivity,
            // while initView treats any non-null value as personal-information mode.
            if (intentString != null && !TextUtils.isEmpty(intentString)) {
                finish();
            } else {
                ViewFinder.openActivity(this, LoginActivity.class, true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void togglePasswordVisibility() {
        // Selected means the password is currently shown, so it is masked again; otherwise the
        // masking is removed.
        if (pwdHiddenCheckBox.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The flag flips after the switch, so it describes the new state.
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());

        // 切换后将光标置于末尾
        pwdEdit.postInvalidate();
        CharSequence text = pwdEdit.getText();
        // The cast is guarded; EditText text is an Editable, which is Spannable.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
