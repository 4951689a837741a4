/*
 * Verifies a drawn unlock pattern and reports the result. The pattern view's listener drives
 * everything: starting a stroke closes the screen if GestureManager already reports unlocked, and
 * completing one verifies it, flags both the locker and indicator views with the error state and
 * refreshes the message. GestureManager holds the verification state, so checkPattern has to run
 * before updateMessage reads isValid and getMessage. The title depends on the "change" extra: 1
 * shows the modify title, and any other value shows the plain one.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.patternlocker.PatternIndicatorView;
import com.welnetra.common.widget.patternlocker.PatternLockerView;

import app.device.core.util.GestureManager;
import app.device.core.widget.pattern.PatternChangedListener;

import java.util.List;

public class GesturePasswordActivity extends BaseActivity {

    ///////////////////////////////////////////////////////////////////////////
    // 成员变量定义
    ///////////////////////////////////////////////////////////////////////////

    public PatternLockerView lockerView;
    public PatternIndicatorView indicatorView;
    public TextView messageView;
    public String title = "";
    public GestureManager gestureManager;


    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity 实现
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_password;
    }

    @Override
    public void initView() {
        int flag = getIntent().getIntExtra("change", 0);
        if (flag == 1) {
            title = getString(R.string.modify_gesture_password);
        } else {
            title = getString(R.string.gesture_password);
        }
        // title has to be set before initNavBar, which passes it to the nav bar.
        initNavBar();
        indicatorView = viewFinder.getView(R.id.pattern_indicator_view);
        lockerView = viewFinder.getView(R.id.pattern_lock_view);
        messageView = viewFinder.getView(R.id.text_msg);


        lockerView.setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStarted(PatternLockerView view) {
                // 如果已经解锁
                finishIfUnlocked();
            }

            @Override
            public void onProgress(PatternLockerView view, List<Integer> choosePatters) {

            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> patter) {
                // 核对手势密码
                boolean valid = checkPattern(patter);
                // Both views take an error flag, so validity is inverted: an accepted pattern is
                // drawn as not in error.
                view.updateStatus(!valid);
                indicatorView.updateState(patter, !valid);
                updateMessage();
            }

            @Override
            public void onCleared(PatternLockerView view) {
            }
        });
        // The manager is created after the listener is attached; the listener uses it only on user
        // touches, which arrive after initView returns.
        gestureManager = new GestureManager();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void loadData() {

    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, title);
        navBar.setOnNavBarClick(item -> onNavBarClick(item));
    }

    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }


    public final void finishIfUnlocked() {
        if (gestureManager.isUnlocked()) {
            finish();
        }
    }

    /**
     * 校验手势
     *
     * @param pattern 手势序列
     * @return 是否验证成功
     */
    public final boolean checkPattern(List<Integer> pattern) {
        // verify updates the manager's state instead of returning a result, and isValid then reads
        // that state.
        gestureManager.verify(pattern);
        return gestureManager.isValid();
    }


    public final void updateMessage() {
        messageView.setText(gestureManager.getMessage());
        // Valid results use the default text color and invalid ones the primary color.
        messageView.setTextColor(gestureManager.isValid() ?
                getResources().getColor(R.color.default_TextColor) : getResources().getColor(R.color.default_colorPrimary));
    }

}
