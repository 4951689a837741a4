/*
 * Collects one text value (nickname, user name, phone number or six-digit password) and hands it
 * back to the caller as the "infomation" extra with RESULT_OK. The addNewUser extra chooses the
 * title, hint, keyboard and length limit in initView. The save button in initNavBar then checks
 * for empty input per type and validates phone numbers, and submitInput and returnResult build the
 * result intent and finish. The two password types also show a checkbox that toggles masking.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import app.frame.core.util.InputValidator;
import app.frame.core.util.ToastUtils;

public class AddMemberInformationActivity extends BaseActivity {

    //输入框
    public EditText inputEdit;
    //输入类型
    public int inputType;
    //nav 标题
    public String inputTitle ="";
    //密码显示 check
    public CustomCheckBox passwordCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_member_information;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Keeps the keyboard open as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputEdit = viewFinder.getView(R.id.et_name);
        inputType = getIntent().getIntExtra("addNewUser", 0);
        passwordCheckBox = viewFinder.getView(R.id.cb_switch);

        if (inputType == 1 || inputType == 7) {
            inputTitle =getString(R.string.setting_nickName);
            inputEdit.setHint(getString(R.string.enter_nick_name));
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
        } else if (inputType == 2) {
            //手机号
            inputTitle =getString(R.string.mobile_phone_number);
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            // Type 2 uses the phone keypad and is limited to 11 characters; type 5 uses the number
            // keypad with no limit.
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (inputType == 3) {
            inputTitle =getString(R.string.set_pwd);
            initPasswordInput();
        } else if (inputType == 4) {
            inputTitle =getString(R.string.user);
            inputEdit.setHint("使用人（不超过10个字符）");
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
        } else if (inputType == 5) {
            inputTitle =getString(R.string.mobile_phone_number);
            inputEdit.setHint("请输入手机号");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 6) {
            inputTitle =getString(R.string.temporary_password);
            initPasswordInput();
        }
        // Runs after the branches so the title chosen above is shown; any other type leaves the
        // title empty.
        initNavBar();
    }

    public final void initNavBar()
    {
        CommonNavBar topView = viewFinder.getView(R.id.CommonNavBar);
        topView.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),inputTitle );
        topView.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
                String input = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    // Type 7 and unlisted types match none of these checks, so empty input then
                    // does nothing: no toast and no result.
                    if (inputType== 1 || inputType == 4) {
                        showToast("请先添加名称");
                        return;
                    }
                    if (inputType== 2 || inputType == 5) {
                        showToast("请先添加手机号");
                        return;
                    }
                    if (inputType== 3 || inputType == 6) {
                        showToast("请先添加6位数字密码");
                        return;
                    }
                } else {
                    // Only the two phone types are validated; an invalid number shows a toast and
                    // keeps the screen open.
                    if ((inputType == 2 || inputType == 5) && !InputValidator.isPhoneNumber(inputEdit.getText().toString().trim())) {
                        ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                    } else {
                        submitInput(input);
                    }
                }
            }
        });
    }

    /**
     * Numeric, at most six digits, masked by default; the checkbox becomes visible and its clicks
     * go to onClick.
     */
    public final void initPasswordInput()
    {
        viewFinder.setVisible(R.id.cb_switch, true);
        inputEdit.setHint(getString(R.string.enter_pwd));
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordCheckBox.setOnClickListener(this);
    }

    public final void submitInput(String input)
    {
        // The intent is never started, only returned via setResult; its target class is set per
        // type: 4, 5 and 6 get AddTemporaryPasswordActivity, all others AddNewMemberActivity.
        if (inputType==4 || inputType==5 || inputType==6) {
            returnResult(AddTemporaryPasswordActivity.class, input);
        } else {
            returnResult(AddNewMemberActivity.class, input);
        }
    }

    public final void returnResult(Class<?> targetClass, String info)
    {
        Intent intent=new Intent(this, targetClass);
        intent.putExtra("infomation", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.cb_switch) {
            togglePasswordVisible();
        }
    }

    /**
     * Selected means the text is shown in plain: a selected box switches back to masking, an
     * unselected one unmasks, and then the state flips.
     */
    public final void togglePasswordVisible()
    {
        if (passwordCheckBox.isSelected()) {
            inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            inputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        passwordCheckBox.setSelected(!passwordCheckBox.isSelected());
        inputEdit.postInvalidate();
        Editable text = inputEdit.getText();
        // Puts the caret back at the end of the text after the transformation changes.
        if (text instanceof Spannable) {
            Selection.setSelection(text, text.length());
        }
    }
}
