/*
 * Asks a device to add an unlock method for a lock user, then waits for the device to confirm it.
 * initView reads the device bean, user id and action type (1 password, 2 fingerprint, 3 card) from
 * the intent and registers a message listener. initData then sends the add command using those
 * values. When an UPDATEUSER message with update_type "1" arrives, a success notice is shown and
 * the naming screen opens with the same values plus the new type id.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;
import app.device.model.DeviceBean;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.util.NotifyUtils;

import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("all")
public class AddOpenLockStyleActivity extends BaseActivity {

    /**
     * Kept in one field so that the same listener object goes to both registerListener and
     * unregisterListener; a new method reference may be a different object.
     */
    private final NotifyService.NotifyListener notifyListener = this::handleWsMessage;

    public CommonNavBar navBar;
    // 开锁类型，1 密码；2 指纹；3 门卡
    public int actionType;
    public String userId;
    public DeviceBean lockUser;

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_lock_style;
    }

    @Override
    public void initData() {
        viewFinder.setOnClick(R.id.iv_style, this);
        requestAddLockUser();
    }

    @Override
    public void initView() {
        lockUser = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        userId = getIntent().getStringExtra("LOCK_USER_ID");
        BaseContext.instance.registerListener(notifyListener);
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);//1 新增密码类型;2 新增指纹类型;3 新增门卡类型
        navBar = viewFinder.getView(R.id.CommonNavBar);

        navBar.setOnNavBarClick(action -> handleNavBarClick(action));

        if (2 == actionType) {  // 指纹
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_finger));
            viewFinder.setImageRes(R.id.iv_style, R.drawable.add_icon_fingerprint);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.finger_add_style_tips);
        } else if (1 == actionType) { // 密码
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_password));
            viewFinder.setImageRes(R.id.iv_style, R.drawable.add_icon_password);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.add_password_style_tips);
        } else if (3 == actionType) { // 门卡
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_door_card));
            viewFinder.setImageRes(R.id.iv_style, R.drawable.add_icon_card);
            viewFinder.setTextRes(R.id.tv_style_tips, R.string.add_door_card_style_tips);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void showSuccessTip()
    {
        // Picks the label by action type: 1 gives the password string, 2 the fingerprint string,
        // and any other value, such as 3, the badge string.
        String styleName = 1 == actionType ? getString(R.string.password) : 2 == actionType ? getString(R.string.fingerprint) : (getString(R.string.badge));
        NotifyUtils.showNotice(this, R.drawable.pop_icon_success,getString(R.string.lock_user_success, styleName));
    }

    public final void handleWsMessage(String msg)
    {
        Logger.info("AddOpenLockStyleActivity", "msg: " + msg);
        try {
            Map<String, Object> response = JsonUtils.parseObject(msg);
            Object type = response.get("type");
            // Matches only when type is a String with exactly this text; a missing key or any
            // other type is ignored.
            if ("UPDATEUSER".equals(type)) {
                Map<String, Object> data = (Map<String, Object>) response.get("data");
                if (data != null && !data.isEmpty()) {
                    handleUserUpdated(data);
                }
            }
        } catch (JSONException e) {
            // A message that fails to parse is logged and dropped.
            e.printStackTrace();
        }
    }


    public final void handleUserUpdated(Map<String, Object> data) {
        Object updateType = data.get("update_type");
        // Only the string "1" goes on; a numeric 1 or any other value leaves the screen waiting.
        if ("1".equals(updateType)) {
            // The notice is posted to the UI thread because this runs on whichever thread delivers
            // the message; the next screen is then started and this one closed.
            runOnUiThread(this::showSuccessTip);

            Intent intent = new Intent(this, AddNameActivity.class);
            intent.putExtra("intent_bean", lockUser);
            intent.putExtra("ACTION_TYPE", actionType);
            intent.putExtra("user_id", userId);
            intent.putExtra("STYLE_TYPE_ID",(String)data.get("type_id"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 发送开锁用户添加指令
     */
    public void requestAddLockUser()
    {
        showLoading();
        // For user id "5" and action type 2, the command carries user_num=5 and add_type=2.
        // lockUser must already have been read in initView.
        String cmd = CommandBuilder.buildCommand("SET_LOCK_USER_INFO_ADD", new String[]{"user_num", "add_type"},
                userId, String.valueOf(actionType));

        ApiClient2.getInstance().sendCommand("AddOpenLockStyleActivity", lockUser.getCameraId(), cmd, response -> submitAddRequest(response));

    }

    private void submitAddRequest(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> handleAddResult(status));
    }

    private void handleAddResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        // Loading closes on every result, but only a failure is reported; on success the screen
        // keeps waiting for the device message.
        if (status != ResultCodes.ResultStatus.SUCCESS) {
            ToastUtils.showError(status.getMessage());
        }
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterListener(notifyListener);
    }
}
