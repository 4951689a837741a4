/*
 * Shows one on/off setting of a device and keeps it in step with the device, chosen by the lock
 * type string passed in the intent. initView reads the device bean and the type from the intent
 * and labels the page to match. initData then queries the matching attribute through ApiClient2
 * and sets the switch from the reply. Toggling the switch writes 0 or 1 back to that same
 * attribute and closes the page on success. Only the door-notify type shows a second row, which
 * opens the volume settings page for the same device.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.MapUtils;

public class LockSwitchActivity extends BaseActivity implements EntryView.EntryListener {
    /**
     * Device whose camera id addresses every query and set, read from the "intent_bean" extra.
     */
    public DeviceBean cameraInfo;
    public CommonNavBar navBar;
    public EntryView volumeEntry;
    public EntryView switchEntry;
    /**
     * One of VIRTUAL_PASSWORD, CHAOS_KEYBOARD or DOOR_NOTIFY. Any other value, or null, leaves the
     * page unlabelled and makes both initData and onSwitchChanged do nothing.
     */
    public String lockType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_switch;
    }

    @Override
    public void initData() {
        // Reads lockType and cameraInfo, so it relies on initView having run first. This
        // type-to-attribute mapping must match onSwitchChanged, or the page would show one
        // attribute and write another.
        if ("VIRTUAL_PASSWORD".equals(lockType)) {
            getFunction2("c_pwd_switch");
        } else if ("CHAOS_KEYBOARD".equals(lockType)) {
            getFunction2("c_kb_switch");
        } else if ("DOOR_NOTIFY".equals(lockType)) {
            getFunction2("gateway_bell_switch");
        }
    }

    @Override
    public void initView() {
        cameraInfo = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        lockType = getIntent().getStringExtra("intent_string");

        navBar = ViewFinder.getView(R.id.navBar);
        navBar.setOnNavBarClick((action) -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
        switchEntry = ViewFinder.getView(R.id.ev_lock_switch);
        volumeEntry = ViewFinder.getView(R.id.ev_lock_second);
        // The second row reports a plain click to onClick, while the first row reports toggles
        // through EntryListener.
        volumeEntry.setOnClickListener(this);
        switchEntry.setListener(this);
        if ("VIRTUAL_PASSWORD".equals(lockType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.virtual_password));
            switchEntry.setLeftText(getString(R.string.virtual_password));
            ViewFinder.setText(R.id.tv_switch_tips, getString(R.string.virtual_password_tips));
        }else if ("CHAOS_KEYBOARD".equals(lockType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.chaos_keyboard));
            switchEntry.setLeftText(getString(R.string.chaos_keyboard));
            ViewFinder.setText(R.id.tv_switch_tips, getString(R.string.chaos_keyboard_tips));
        } else if ("DOOR_NOTIFY".equals(lockType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.gateway_door_notify));
            switchEntry.setLeftText(getString(R.string.gateway_door_notify));
            switchEntry.showDivider(true);
            // The second row is made visible only for this type.
            ViewFinder.setVisible(R.id.ev_lock_second, true);
            volumeEntry.setLeftText(getString(R.string.volume));
            ViewFinder.setText(R.id.tv_switch_tips, getString(R.string.gateway_door_notify_tips));
        }
    }

    //门锁设置页面查询属性
    public final void getFunction2(String attr) {
        // The loading indicator is dismissed inside the result callback on both success and
        // failure.
        showLoading();
        ApiClient2.getInstance().queryAttributes("LockSwitchActivity", cameraInfo.getCameraId(), CommandBuilder.buildQuery(attr), (response) -> {
            ApiClient2.getInstance().checkResult(response, (status) -> {
                dismissLoading();
                if (status == ResultStatus.SUCCESS) {
                    String function_value = MapUtils.getString(response.getResultMap(), attr);
                    // The attribute comes back as a string: "1" parses to 1 and shows the switch
                    // on, while "0" or any other number shows it off.
                    int switchValue = Integer.valueOf(function_value);
                    switchEntry.setSwitchIsOpen(1 == switchValue);
                } else {
                    showToast(status.getMessage());
                }
            });
        });
    }

    /**
     * Writes value to attr on the device. view is the entry that was toggled and is cast to
     * EntryView, so it must be one.
     */
    public final void editFunction2(View view, String attr, int value) {
        showLoading();
        ApiClient2.getInstance().setAttributes("LockSwitchActivity", cameraInfo.getCameraId(), CommandBuilder.buildSet(attr, value), (response) -> {
            ApiClient2.getInstance().checkResult(response, (status) -> {
                dismissLoading();
                if (status == ResultStatus.SUCCESS) {
                    ((EntryView) view).setSwitchIsOpen(1 == value);
                    // The page closes only after the device accepts the change. On failure a toast
                    // is shown and the page stays open.
                    finish();
                } else {
                    showToast(status.getMessage());
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        // Only the second row is handled here, and it hands the same device bean to the volume
        // page.
        if (v.getId() == R.id.ev_lock_second) {
            Intent intent = new Intent(LockSwitchActivity.this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onSwitchChanged(View v, boolean isSwitchOpen) {
        // The switch state maps to 1 for on and 0 for off, under the attribute that initData read
        // for this type.
        if ("VIRTUAL_PASSWORD".equals(lockType)) {
            editFunction2(v, "c_pwd_switch", isSwitchOpen ? 1 : 0);
        } else if ("CHAOS_KEYBOARD".equals(lockType)) {
            editFunction2(v, "c_kb_switch", isSwitchOpen ? 1 : 0);
        } else if ("DOOR_NOTIFY".equals(lockType)) {
            editFunction2(v, "gateway_bell_switch", isSwitchOpen ? 1 : 0);
        }
    }
}
