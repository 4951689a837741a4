/*
 * Checks a drawn gesture pattern at app start using a PatternValidator. Each change of the pattern
 * is validated, which updates the lock view's error state and the message text. Clearing the
 * pattern then checks the validator for a lockout or an expiry. Expiry wipes the stored gesture
 * data and sends the user to login, and the forgot link offers the same exit.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import app.device.api.AccountManager;
import app.device.util.DialogHelper;
import app.device.core.util.PatternValidator;
import app.device.core.widget.pattern.PatternListener;
import app.frame.core.util.DeviceBindHelper;

import java.util.List;

/**
 * 手势登录
 */
public class StartValidationActivity extends BaseActivity {

    /**
     * Holds the state read by checkPattern, updateStatusText and handleValidationResult; it is
     * created at the end of initView.
     */
    public PatternValidator patternValidator;

    public PatternLockerView patternLockerView;
    public TextView messageView, forgotPwdView;

    /*===============================实现方法====================================*/

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_validation;
    }
    @Override
    public void setupStatusBar() {
        setStatusBarColor(R.color.default_colorPrimary);
    }

    @Override
    public void initView() {
        patternLockerView = viewFinder.getView(R.id.pattern_lock_view);
        forgotPwdView = viewFinder.getView(R.id.forgot_pwd);
        messageView = viewFinder.getView(R.id.text_msg);
        patternLockerView.setOnPatternChangedListener(new PatternListener() {
            @Override
            public void onPatternStart(PatternLockerView view) {
            }

            @Override
            public void onPatternChanged(PatternLockerView view, List<Integer> input) {
                // Validation runs on every change, not only when drawing ends; the view shows its
                // error state whenever the result is wrong.
                boolean isCorrect = checkPattern(input);
                view.updateStatus(!isCorrect);
                updateStatusText();
            }

            @Override
            public void onPatternDetected(PatternLockerView view, List<Integer> input) {

            }

            @Override
            public void onPatternCleared(PatternLockerView view) {
                // Lockout and expiry are checked only once the pattern is cleared.
                handleValidationResult();
            }
        });

        patternValidator = new PatternValidator();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_pwd) {
            DialogHelper.getInstance().showChoiceDialog(this, getResources().getString(R.string.exit_prompt), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.relogin), Boolean.FALSE, this::onForgotPwdResult);
        }
    }

    /**
     * Only RIGHT exits to login; other results do nothing here.
     */
    private void onForgotPwdResult(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            AccountManager.getInstance().exitToLogin(this);
        }
    }

    public final void handleValidationResult() {
        // The two checks are independent, so the expiry check still runs in the same call after
        // the lockout branch navigates.
        if (patternValidator.isLockedOut()) {
            viewFinder.startPage(this, LearningCenterActivity.class);
            finish();
        }
        if (patternValidator.isExpired()) {
            // 密码过期，清空手势密码并退出到登陆页面
            DeviceBindHelper.putString("gesture_pwd_key", "");
            DeviceBindHelper.putFlag("gesture_flg", false);
            // After the gesture password and flag are cleared, the validator's remaining seconds
            // are stored as the lock time and a relogin is forced.
            DeviceBindHelper.putLockTime(patternValidator.getRemainingSeconds());
            DialogHelper.getInstance().showConfirmDialog(this, "手势密码已失效", getString(R.string.relogin),Boolean.TRUE, this::onReloginResult);
        }
    }

    private void onReloginResult(DialogHelper.DialogResult result) {
        AccountManager.getInstance().exitToLogin(this);
    }


    /*===============================逻辑处理====================================*/
    public final boolean checkPattern(List<Integer> input) {
        // isCorrect reflects the latest validate call, so validate must run first.
        patternValidator.validate(input);
        return patternValidator.isCorrect();
    }

    public final void updateStatusText() {
        // 显示消息状态
        messageView.setText(patternValidator.getStatusText());
        // Reads the same validator state, so it must follow checkPattern: a correct pattern uses
        // the default text colour and a wrong one the primary colour.
        messageView.setTextColor(patternValidator.isCorrect() ? getResources().getColor(com.welnetra.common.R.color.default_TextColor) : getResources().getColor(com.welnetra.common.R.color.default_colorPrimary));
    }


}
