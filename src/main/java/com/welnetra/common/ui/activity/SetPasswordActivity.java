/*
 * Lets a user set a new password on a screen opened with a user id and other login extras. The
 * done button trims the entry, shows pwd_null when it is empty and pwd_error when InputValidator
 * rejects it, and then reads the login extras from the launching intent. The eye checkbox flips
 * the field between masked and plain text. Both the nav back button and the hardware back key open
 * LoginActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dzs.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;

public class SetPasswordActivity extends BaseActivity{

    public EditText passwordEdit;
    public CustomCheckBox hiddenCheckBox;
    public String userId;

    public static final String TAG = SetPasswordActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initView() {
        initNavBar();
        // Read from the "user_id" extra.
        userId = this.getIntent().getStringExtra("user_id");
        passwordEdit = viewFinder.getView(R.id.new_pwd);
        hiddenCheckBox = viewFinder.getView(R.id.bind_pwd_hidden_iv);
        viewFinder.setOnClickListener(R.id.bind_pwd_hidden_iv, this);
        viewFinder.setOnClickListener(R.id.bind_done, this);
    }

    @Override
    public void initListeners() {

    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.set_password));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            viewFinder.startActivity(this, LoginActivity.class, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_pwd_hidden_iv) {
            togglePasswordVisibility();
        }else if (id == R.id.bind_done) {
            // Trimming makes a whitespace-only entry count as empty.
            String pwd = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            // Checked after the empty test, so an empty entry gets the pwd_null message rather
            // than pwd_error.
            if (!InputValidator.isValidPassword(pwd)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            Intent intent = this.getIntent();
            String openId = intent.getStringExtra("openid");
            String unionid = intent.getStringExtra("unionid");
            String nickName = intent.getStringExtra("nickName");
            String profile = intent.getStringExtra("profile");
            String loginType = intent.getStringExtra("loginType");
            String phone = intent.getStringExtra("phone");
            String code = intent.getStringExtra("code");
            String regId = intent.getStringExtra("regid");

        }
    }

    /**
     * 显示或隐藏密码
     */
    public final void togglePasswordVisibility() {
        // The checkbox's selected state tracks plain-text display: while selected the field is
        // masked again, otherwise it is unmasked, and the flip below keeps the two in step.
        if (hiddenCheckBox.isSelected()) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        hiddenCheckBox.setSelected(!hiddenCheckBox.isSelected());
        passwordEdit.postInvalidate();
        // Puts the cursor back at the end of the text after the switch.
        CharSequence text = passwordEdit.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewFinder.startActivity(this, LoginActivity.class, true);
        }
        return super.onKeyDown(keyCode, event);
    }



}
