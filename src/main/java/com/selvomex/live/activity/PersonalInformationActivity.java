/*
 * Collects the user's real name and ID-card number for real-name verification, then hands both to
 * the document upload screen. The IS_HOME flag and the caller's "intent_string" value are passed
 * through unchanged, the latter as PHONE. Input is checked in order: empty name, empty ID number,
 * then ID format. The first failure shows its tip and stops.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

import app.frame.core.util.InputValidator;

/**
 * 完善个人信息界面
 */
public class PersonalInformationActivity extends BaseActivity {

    public EditText nameInput;
    public EditText idCardInput;
    /**
     * Boxed copy of the IS_HOME extra, false when the caller omitted it. It is forwarded under the
     * same key.
     */
    public Boolean isHome;
    public CommonNavBar navBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_information;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initView() {
        initNavBar();
        isHome = getIntent().getBooleanExtra("IS_HOME",false);
        nameInput = viewHelper.getView(R.id.user_name);
        // The ID-number field uses the user_phone view id.
        idCardInput = viewHelper.getView(R.id.user_phone);
        viewHelper.setOnClickListener(R.id.tv_next, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Both inputs are trimmed first, so whitespace-only entries count as empty.
            String realName = nameInput.getText().toString().trim();
            String idCardNumber = idCardInput.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showToast(getString(R.string.input_real_name));
                return;
            }
            if (TextUtils.isEmpty(idCardNumber)) {
                showToast(getString(R.string.input_idCard));
                return;
            }else if (!InputValidator.isValidIdCard(idCardNumber)) {
                showToast(getString(R.string.input_idCard_regx_tips));
                return;
            }
            Intent intent =new Intent(this,UploadPaperworkActivity.class);
            intent.putExtra("REAL_NAME",realName);
            intent.putExtra("IDENTITY_CARD",idCardNumber);
            intent.putExtra("IS_HOME",isHome);
            // Forwards the incoming "intent_string" extra as PHONE; it is null if the caller did
            // not set it.
            intent.putExtra("PHONE",getIntent().getStringExtra("intent_string"));
            startActivity(intent);
        }
    }

    public final void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
