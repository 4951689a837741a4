/*
 * Second step of changing the bound phone number: the user enters a new number, the code checks
 * that it is not already registered, sends it an SMS code and submits the change. Sending the code
 * is a chain: input checks in onClick, then checkPhoneExists, then sendPhoneCode, which runs only
 * if the server reports the number free. countryCode is shared by these calls. It starts as "86"
 * and is replaced by the code picked in SelectCountryActivity. On a successful change the new
 * number and zone are written to preferences and both steps are finished.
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
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.SendCodeTimer;

public class ModifyBindingPhoneSecondActivity extends BaseActivity {

    public static final String className = ModifyBindingPhoneSecondActivity.class.getName();
    public EditText newPhoneEdit;
    public TextView sendCodeView;
    public EditText codeEdit;
    /**
     * Default country code. The local phone-format check applies only while it is still "86".
     */
    public String countryCode = "86";
    public SendCodeTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_binding_phone_second;
    }

    @Override
    public void onClick(View v) {
        String mobile = newPhoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        int id = v.getId();
        if (id == R.id.tv_send_new_code) {
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showMessage(R.string.phone_null);
                return;
            }
            // Numbers for any other country code are sent without local format checking.
            if (countryCode.equals("86")) {
                if (!InputValidator.isValidPhone(mobile)) {
                    ToastUtils.showError(getResources().getString(R.string.phone_fomat_error));
                    return;
                }
            }
            // countryCode is passed as the zone at click time.
            checkPhoneExists(mobile, countryCode);
        } else if (id == R.id.tv_accomplish) {
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showMessage(R.string.phone_null);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showMessage(R.string.register_agreement_toast);
                return;
            }
            changePhone(mobile, code);
        } else if (id == R.id.country_code) {
            // Request code 111. onActivityResult compares the result code against the same number.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 111);
        } else if (id == R.id.tv_help) {
            String language = ClickGuard.getLanguage().equals("en") ? "?l=en-us" : "";
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl + language);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        sendCodeView = viewFinder.getView(R.id.tv_send_new_code);
        newPhoneEdit = viewFinder.getView(R.id.et_new_phone);
        codeEdit = viewFinder.getView(R.id.code_edt);
        TextView phoneView = viewFinder.getView(R.id.tv_phone);
        // This is the current number, which the first step takes from preferences. It is masked
        // the same way, e.g. "12345678901" becomes "123****8901". There is no empty check here, so
        // the caller must supply it.
        String mobile = getIntent().getStringExtra("mobile");
        String maskedMobile = mobile.substring(0, 3) + "****"
                + mobile.substring(7, mobile.length());
        phoneView.setText(getString(R.string.phone_number_now, maskedMobile));
        countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);

        viewFinder.setOnClickListener(R.id.country_code, this);
        viewFinder.setOnClickListener(R.id.tv_help, this);
    }

    public final void checkPhoneExists(String phone, String zone) {
        showLoading();
        // The phone number is captured in the lambda, so the code is sent to the number that was
        // checked even if the field is edited while the request runs.
        ApiClient2.getInstance().checkPhone(className, phone, zone, response -> onCheckPhoneResponse(phone, response));
    }

    private void onCheckPhoneResponse(String phone, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> onCheckPhoneResult(response, phone, result));
    }

    private void onCheckPhoneResult(ApiResponse response, String phone, ResultCodes.ResultStatus result) {
        dismissLoading();
        // The server message is shown on every outcome. A failure also shows it again as an error
        // toast.
        showToast(result.getMessage());
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            String exist = MapUtils.getValue(response.getResultMap(), "exist");
            // "1" means the number is taken. Any other value starts the countdown and sends the
            // code, so the timer only starts after the check passes.
            if (exist.equals("1")) {
                ToastUtils.showError(getString(R.string.account_already_exists));
            } else {
                countDownTimer.start();
                sendPhoneCode(phone);
            }
        } else {
            ToastUtils.showError(result.getMessage());
        }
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

    public final void changePhone(String mobile, String code) {
        showLoading();
        // The number is captured in the lambda so it can be saved to preferences on success.
        ApiClient2.getInstance().changePhone(className, mobile, code, countryCode, response -> onChangePhoneResponse(mobile, response));
    }

    private void onChangePhoneResponse(String phone, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> onChangePhoneResult(phone, result));
    }

    private void onChangePhoneResult(String phone, ResultCodes.ResultStatus result) {
        dismissLoading();
        showToast(result.getMessage());
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            // These are the keys the first step reads: "mobile" as the extra it forwards here, and
            // "zone" in its initData.
            ProjectContext.preferences.putString("mobile", phone);
            ProjectContext.preferences.putString("zone", countryCode);
            // The first step is finished through ActivityStack, then this one, so going back skips
            // both screens.
            ActivityStack.getInstance().finishActivity(ModifyBindingPhoneFirstActivity.class);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This compares the result code, not the request code. Any other result or null data keeps
        // the current country. "Code" is stored without a plus and shown with one, so "44" appears
        // as "+44".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewFinder.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    public final void sendPhoneCode(String phone) {
        showLoading();
        // Uses the countryCode held in the field when the check reply arrives.
        ApiClient2.getInstance().sendSmsCode(className, phone, countryCode, this::onSendCodeResponse);
    }

    private void onSendCodeResponse(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onSendCodeResult);
    }

    private void onSendCodeResult(ResultCodes.ResultStatus result) {
        dismissLoading();
        showToast(result.getMessage());
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
