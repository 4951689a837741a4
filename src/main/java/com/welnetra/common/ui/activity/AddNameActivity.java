/*
 * Edits a lock user's name or the name of one unlock method, and reports the resulting name to the
 * caller. initView reads the device, user id, action type, method type id and current name from
 * the extras. Saving sends editLockUser; on success it stores the name and leaves through
 * onBackPressed, which always returns RESULT_OK with the name as "intent_string".
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

public class AddNameActivity extends BaseActivity {

    public static final String TAG = AddNameActivity.class.getName();
    public EditText nameEdit;
    public String userId;
    public DeviceBean camera;
    /**
     * 4 means the user's own nickname; other values are an unlock-method type sent with the name.
     */
    public int actionType;
    public String styleTypeId;
    public String nickname;
    /**
     * Name waiting for the server's reply; it replaces nickname only when the save succeeds.
     */
    private String pendingName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_name;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        userId = getIntent().getStringExtra("user_id");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        styleTypeId = getIntent().getStringExtra("STYLE_TYPE_ID");
        nickname = getIntent().getStringExtra("nickname");
        initNavBar();
        nameEdit = viewFinder.getView(R.id.et_name);
        if (!TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
        }
    }

    public final void initNavBar()
    {
        CommonNavBar titleBar = viewFinder.getView(R.id.CommonNavBar);
        titleBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),getString(R.string.add_name_s));
        titleBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                onBackPressed();
            } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getString(R.string.new_name));
                } else {
                    saveName(name);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * With type 4 the name goes in the nickname slot and the type, type id and last slot are null.
     * For any other type the type number, optional style type id and name go in the later slots
     * instead. For example, type 2 with name "A" sends "2", the type id and "A".
     */
    public void saveName(String name) {
        pendingName = name;
        showLoading();
        ApiClient2.getInstance().editLockUser(TAG, camera.getCameraId(), userId, 4 == actionType ? name : null, null, null, null, 4 == actionType ? null : String.valueOf(actionType), TextUtils.isEmpty(styleTypeId) ? null : styleTypeId, 4 == actionType ? null : name, response -> {
            requestSave(response);
        });
    }

    private void requestSave(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleSaveResult(status));
    }

    private void handleSaveResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Setting nickname before onBackPressed makes the returned extra carry the saved name.
            nickname = pendingName;
            onBackPressed();
        } else {
            showToast(status.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("intent_string", nickname);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }
}
