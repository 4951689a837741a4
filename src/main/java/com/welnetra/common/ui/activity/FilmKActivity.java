/*
 * Shows a remote-control style screen for a device passed in the Intent, with mute, power, number
 * and more buttons and two pop-up keyboards. initKeyboards builds one dialog for the ten digit
 * keys and one for fifteen extra keys and registers this activity as each key's click listener.
 * onClick therefore receives both the screen buttons and the keyboard keys, and it tells them
 * apart by checking the clicked id against the two id lists first. The nav bar either closes the
 * screen or opens device settings with request code 100.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import app.device.model.DeviceBean;
import app.dialog.HolderAlertDialog;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;

public class FilmKActivity extends BaseActivity {
    public CommonNavBar navBar;


    public HolderAlertDialog numberKeyboard, exKeyboard;
    /**
     * Ids are in digit order from 0 to 9; the list both registers key clicks and recognises them
     * in onClick.
     */
    public List<Integer> numberKeyIds = Arrays.asList(R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4, R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7
            , R.id.btn_num_8, R.id.btn_num_9);
    public List<Integer> exKeyIds = Arrays.asList(R.id.btn_ex_1, R.id.btn_ex_2, R.id.btn_ex_3, R.id.btn_ex_4, R.id.btn_ex_5, R.id.btn_ex_6, R.id.btn_ex_7, R.id.btn_ex_8
            , R.id.btn_ex_9, R.id.btn_ex_10, R.id.btn_ex_11, R.id.btn_ex_12, R.id.btn_ex_13, R.id.btn_ex_14, R.id.btn_ex_15);

    public DeviceBean device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_film;
    }

    @Override
    public void initView() {
        // The device is used right away for its name in the nav bar, so the launching Intent must
        // carry intent_bean.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, device.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(action -> handleNavAction(action));
        viewFinder.setOnClick(R.id.iv_mute, this);
        viewFinder.setOnClick(R.id.iv_power, this);
        viewFinder.setOnClick(R.id.iv_number, this);
        viewFinder.setOnClick(R.id.iv_more, this);

        // Both keyboards are built once here; iv_number and iv_more only show the existing
        // dialogs.
        initKeyboards();



    }

    public final void initKeyboards() {
        numberKeyboard = new HolderAlertDialog(this, R.layout.number_keyboard_lay);
        for (Integer keyId : numberKeyIds) {
            numberKeyboard.setOnClick(keyId, this);
        }
        exKeyboard = new HolderAlertDialog(this, R.layout.number_ex_key_lay);
        for (Integer keyId : exKeyIds) {
            exKeyboard.setOnClick(keyId, this);
        }
    }

    private void handleNavAction(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            //设置
            Intent it = new Intent(this, DeviceSettingsActivity.class);
            it.putExtra("intent_bean",device);
            startActivityForResult(it, 100);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Keyboard ids are tested before the screen buttons, and each key's label is read from the
        // dialog that owns that id.
        if(numberKeyIds.contains(v.getId())) {
            String text = numberKeyboard.getText(v.getId()).toString().trim();

        }else if(exKeyIds.contains(v.getId())) {
            String text = exKeyboard.getText(v.getId()).toString().trim();

        }else if (R.id.iv_number == v.getId()) {
            if(numberKeyboard != null) {
                numberKeyboard.show();
            }
        } else if (R.id.iv_more == v.getId()) {
            if(exKeyboard != null) {
                exKeyboard.show();
            }
        } else if (R.id.iv_mute == v.getId()) {

        } else if (R.id.iv_power == v.getId()) {

        }
    }
}
