/*
 * Checks a drawn unlock pattern against the stored gesture password through PatternModel. When a
 * drawing completes, the model judges it, the lock view switches between normal and error display,
 * and the message line is updated. When the view clears, the model's state decides whether to go
 * on to changing the gesture password, or to wipe it and ask the user to log in again. The model
 * is created at the end of initView, after the listener is attached but before any drawing can
 * reach it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import app.device.api.AccountManager;
import app.device.util.DialogHelper;
import app.device.core.util.PatternModel;
import app.device.core.widget.pattern.PatternChangedListener;
import app.frame.core.util.DeviceBindHelper;

import java.util.List;

public class PatternCheckingActivity extends BaseActivity {

    public PatternLockerView patternLockerView;
    /**
     * Holds the last drawn pattern and the verdict, message and follow-up flags read by the
     * methods below.
     */
    public PatternModel patternModel;
    public TextView messageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_gesture_password;
    }

    @Override
    public void initView() {
        initNavBar();
        messageView = ViewFinder.getView(R.id.text_msg);
        patternLockerView = ViewFinder.getView(R.id.pattern_lock_view);
        patternLockerView.setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStarted(PatternLockerView patternLockerView) {
            }

            @Override
            public void onProgress(PatternLockerView patternLockerView, List<Integer> progressPattern) {
            }

            @Override
            public void onComplete(PatternLockerView patternLockerView, List<Integer> pattern) {
                // updateStatus receives true when the pattern does not match.
                boolean matched = verifyPattern(pattern);
                patternLockerView.updateStatus(!matched);
                refreshMessage();
            }

            @Override
            public void onCleared(PatternLockerView patternLockerView) {
                // The decision waits until the view clears, so the error display and message stay
                // visible for the drawing just made.
                handleCheckResult();
            }
        });
        // Initial prompt shown before the first drawing; refreshMessage replaces it afterwards.
        messageView.setText("绘制解锁图案");
        patternModel = new PatternModel();
    }

    public final boolean verifyPattern(List<Integer> pattern) {
        // The pattern must be stored first, because isMatched reports on the stored pattern.
        patternModel.setPattern(pattern);
        return patternModel.isMatched();
    }

    public final void refreshMessage() {
        messageView.setText(patternModel.getMessage());
        // Match shows the message in the default text color, a mismatch in the primary color.
        int color = patternModel.isMatched() ? getResources().getColor(R.color.default_TextColor) : getResources().getColor(R.color.default_colorPrimary);
        messageView.setTextColor(color);
    }

    /**
     * The two checks are independent ifs, so both branches can run for the same state.
     */
    public final void handleCheckResult() {
        if (patternModel.shouldChangePassword()) {
            finish();
            Intent intent = new Intent(this, GesturePasswordActivity.class);
            // "change" = 1 opens the gesture screen in change mode.
            intent.putExtra("change", 1);
            startActivity(intent);
            finish();
        }
        if (patternModel.isPasswordInvalid()) {
            // Clearing the key and gesture_flg makes PersonalCenterActivity show no gesture
            // password on its next resume.
            DeviceBindHelper.putString("gesture_pwd_key", "");
            DeviceBindHelper.putBoolean("gesture_flg", false);
            DialogHelper.getInstance().showDialog(this,
                    "手势密码已失效",
                    getString(R.string.relogin),
                    true,
                    this::onReloginConfirmed);
        }
    }

    private void onReloginConfirmed(DialogHelper.DialogResult dialogResult) {
        // Confirming the dialog leaves for the login screen through AccountManager.
        AccountManager.getInstance().exitToLogin(PatternCheckingActivity.this);
    }

    @Override
    public void initData() {

    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.check_gesture_password));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
