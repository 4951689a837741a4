/*
 * Shows a launch screen that first asks the user to accept the privacy terms, then runs a short
 * countdown and routes to the next screen. onResume either shows the agreement dialog (until
 * ISAUTHORIZATION is stored) or posts countdownRunnable. The runnable, the skip button and an
 * accepted dialog all end in enterApp. enterApp reads the first-launch, gesture and last-time
 * values from DeviceBindHelper and the login state from AccountManager to pick login, gesture
 * check or the learning center. delayHandler is shared by the countdown and the lifecycle methods,
 * which remove its callbacks on pause, on skip and on destroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DeviceBindHelper;

public class SplashActivity extends BaseActivity {

    /*===============================变量====================================*/
    public Handler delayHandler = new Handler();

    /**
     * Seconds left to show; each tick decrements it, and onResume does not reset it, so a pause
     * and resume continue from the current value.
     */
    public int countdown = 2;

    // 启动倒计时
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            viewFinder.setText(R.id.Splash_Jump, getString(R.string.start_time, countdown));
            countdown--;
            if (countdown < 0) {
                // Drops any other queued copy of this runnable before leaving the screen.
                delayHandler.removeCallbacks(countdownRunnable);
                enterApp();
            } else {
                delayHandler.postDelayed(this, 1000);
            }
        }
    };

    /*===============================实现方法====================================*/
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 穿透状态栏
        setStatusBarColor(R.color.alpha);
    }

    @Override
    public void initData() {
        // 倒计时默认隐藏
        viewFinder.setVisible(R.id.Splash_Jump, false);
    }

    @Override
    public void initView() {
        viewFinder.setOnClick(R.id.Splash_Jump, this);
    }

    /*===============================逻辑处理====================================*/
    public final void enterApp() {
        // NOT_FIRST is absent on the first launch; the else branch stores it, so later launches
        // take this path.
        if (DeviceBindHelper.getPrefs(ProjectContext.appContext).getBoolean("NOT_FIRST")) {
            // A set gesture flag takes priority over the stored login time.
            boolean flg = DeviceBindHelper.getFlag("gesture_flg");
            long pastTime = DeviceBindHelper.getLastTime();
            if (flg) {
                // 手势密码登陆
                viewFinder.startPage(this, StartValidationActivity.class,true);
            } else {
                // 登录时间为0时需重新登录
                if (pastTime == 0) {
                    // A zero last time with a logged-in account asks for relogin; the dialog
                    // callback exits to login whichever button is chosen.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        String message = getString(R.string.no_valid);
                        DialogHelper.getInstance().showConfirmDialog(this, message, getString(R.string.relogin),Boolean.TRUE, this::onReloginResult);
                    } else {
                        viewFinder.startPage(this, LoginActivity.class,true);
                    }
                } else {
                    // Reports the user id, or "0_logout" when logged out, through
                    // BaseContext.onError with code 2 before routing.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        BaseContext.instance.onError(2, AccountManager.getInstance().getUserId() + "");
                    } else {
                        BaseContext.instance.onError(2, "0_logout");
                    }
                    // Opens the learning center only when the account is logged in and has a
                    // non-empty user id; otherwise it opens login.
                    viewFinder.startPage(this, AccountManager.getInstance().isLoggedIn() && !StringUtils.isEmpty(AccountManager.getInstance().getUserId()) ? LearningCenterActivity.class : LoginActivity.class, true);
                }
            }
        } else {
            // 首次启动
            DeviceBindHelper.getPrefs(ProjectContext.appContext).putBoolean("NOT_FIRST", true);
            BaseContext.instance.onError(2, "0_logout");
            viewFinder.startPage(this, LoginActivity.class,true);
        }
    }

    /**
     * Ignores which button was chosen and always exits to the login screen.
     */
    private void onReloginResult(DialogHelper.DialogResult result) {
        AccountManager.getInstance().exitToLogin(this);
    }

    /**
     * RIGHT stores the consent and enters the app at once, skipping the countdown; LEFT closes
     * every activity; any other result does nothing.
     */
    private void onPrivacyResult(DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            ProjectContext.preferences.putBoolean("ISAUTHORIZATION", true);
            enterApp();
        } else if (result == DialogHelper.DialogResult.LEFT) {
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * Builds the agreement text with two clickable, coloured ranges and shows it in a dialog
     * answered by onPrivacyResult.
     */
    public final void showPrivacyDialog(String content, String privacyPolicy) {
        SpannableString mSpannableString = new SpannableString(content);
        ClickableSpan clickA = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //点击跳转
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                // Appends the English query only when the current language is exactly "en"; all
                // other languages use the bare URL.
                intent.putExtra("intent_string", ApiClient2.getInstance().userAgreementUrl + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link text without an underline; its colour comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        // The offsets are fixed character positions in content (24 to 30 and 31 to 37, end
        // exclusive), so the privacy_text string must be at least 37 characters long or setSpan
        // throws IndexOutOfBoundsException, and every translation must place its link words at
        // these positions.
        mSpannableString.setSpan(clickA, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickB = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //点击跳转
                Intent intent = new Intent(SplashActivity.this, BrowserActivity.class);
                intent.putExtra("intent_string", ApiClient2.getInstance().privacyPolicyUrl + (ClickGuard.getLanguage().equals("en") ? "?l=en-us" : ""));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        mSpannableString.setSpan(clickB, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), 24, 30, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4848")), 31, 37, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        DialogHelper.getInstance().showAgreementDialog(this, getResources().getString(R.string.tips), mSpannableString, privacyPolicy, getResources().getString(R.string.disagree), getResources().getString(R.string.agree), Boolean.FALSE, this::onPrivacyResult);
    }

    /*===============================生命周期====================================*/
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the agreement dialog reappears each time the screen returns
        // until consent is stored.
        boolean authorization = ProjectContext.preferences.getBoolean("ISAUTHORIZATION");
        if (!authorization) {
            String content = getResources().getString(R.string.privacy_text);
            String privacyPolicy = getResources().getString(R.string.regulations);
            showPrivacyDialog(content, privacyPolicy);
        } else {
            // 倒计时
            delayHandler.post(countdownRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden; countdown keeps its value for the next
        // onResume.
        delayHandler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending callback and message on the handler.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Splash_Jump) {
            // 点击跳过
            delayHandler.removeCallbacks(countdownRunnable);
            // The countdown callback is removed first so it cannot call enterApp a second time.
            enterApp();
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it cannot leave the splash; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
