/*
 * Edits the user's nickname. The current name from preferences is shown as the field's hint, and
 * the nav bar's right text saves the new one. On server success the new name is written back to
 * preferences under "nickname" before the screen closes.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;

public class ModifyNicknameActivity extends BaseActivity {

    public static final String className = ModifyNicknameActivity.class.getName();
    public EditText nameEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void initData() {}

    @Override
    public void initView() {
        initNavBar();
        nameEdit = viewFinder.getView(R.id.et_name);
        String nickname = ProjectContext.preferences.getString("nickname");
        // The nickname is set as a hint only, so the field starts empty and the user types a whole
        // new name.
        nameEdit.setHint(nickname);
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name),
                getString(R.string.modify_nickname));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            // The name is trimmed, so input of only spaces counts as empty and is rejected.
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showError(getString(R.string.new_name));
                return;
            }
            saveNickname(name);
        }
    }

    public final void saveNickname(String nickname) {
        // Only the nickname argument is set and the other profile arguments are null. No loading
        // indicator is shown.
        ApiClient2.getInstance().updateProfile(className, null, nickname, null, response -> onSaveResponse(nickname, response));
    }

    private void onSaveResponse(String nickname, ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, result -> onNameSaved(nickname, result));
    }

    private void onNameSaved(String nickname, ResultCodes.ResultStatus result) {
        // The server message is shown either way. On failure the screen stays open so the user can
        // try again.
        showToast(result.getMessage());
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            ProjectContext.preferences.putString("nickname", nickname);
            finish();
        }
    }
}
