/*
 * Collects a door-lock password in a field that the eye checkbox switches between masked and plain
 * text. The next action trims the entry and shows a toast when it is empty or not exactly six
 * characters long. The left nav button closes the screen, and the right one returns through
 * ActivityStack to LearningCenterActivity. The window pans instead of resizing when the keyboard
 * opens.
 */
package com.welnetra.common.ui.activity;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dzs.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.ActivityStack;

public class SettingLockPwdActivity extends BaseActivity {
    public CustomCheckBox hiddenCheckBox;
    public EditText passwordEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_lock_pwd;
    }

    @Override
    public void initView() {
        // Pans the window so the focused field stays visible above the keyboard, rather than
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        hiddenCheckBox = viewFinder.getView(R.id.bind_pwd_hidden_iv);
        passwordEdit = viewFinder.getView(R.id.new_pwd);
    }

    @Override
    public void initListeners() {

    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.set_password));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            ActivityStack.getInstance().returnTo(LearningCenterActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_pwd_hidden_iv) {
            togglePasswordVisibility();
        } else if (id == R.id.tv_next) {
            String pwd = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请先为门锁设置密码");
                return;
            }
            // Length is counted after trimming, so " 12345 " gives 5 and shows the six-character
            // message; a six-character entry shows nothing here.
            if (pwd.length() != 6) {
                showToast("设置门锁的密码必须是6位");
            }
        }
    }

    /**
     * 显示或隐藏密码
     */
    public final void togglePasswordVisibility() {
        // Selected means the text is shown plain, so a tap while selected masks it and otherwise
        // unmasks it, before the state is flipped.
        if (hiddenCheckBox.isSelected()) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        hiddenCheckBox.setSelected(!hiddenCheckBox.isSelected());
        passwordEdit.postInvalidate();
        // Moves the cursor to the end of the text after the switch.
        CharSequence text = passwordEdit.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

}
