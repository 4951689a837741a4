/*
 * Shows the file passed in "path" before printing. readIntentBean reads the type, path and device
 * bean, and initView closes the screen when the path is empty. Otherwise it shows the file name
 * and previews the image for type "1". Tapping print opens the print activity with the file's URI
 * and closes this screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import java.io.File;

import app.device.model.DeviceBean;
import app.device.util.StringUtils;

/**
 * The file picked on the print screen ("path"; "intent_string" "1" a picture, "2" another file):
 * a picture is previewed, a file shows its name. Print opens the printing screen on it.
 */
public class PrintFileSettingActivity extends BaseActivity {

    public String fileType;
    public String path;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_file_setting;
    }

    @Override
    public void readIntentBean() {
        super.readIntentBean();
        fileType = getIntent().getStringExtra("intent_string");
        path = getIntent().getStringExtra("path");
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.print_setting_title));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
        // Without a path the screen closes at once, and return skips the steps that need the file.
        if (StringUtils.isEmpty(path)) {
            finish();
            return;
        }
        // The name is shown for every type; only type "1" also gets a preview.
        viewFinder.setText(R.id.print_file_name, new File(path).getName());
        if ("1".equals(fileType)) {
            ((ImageView) viewFinder.getView(R.id.print_preview)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
        viewFinder.getView(R.id.print_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.print_start) {
            // The print screen is named by a class-name string and resolved in this app's package
            // when the activity starts.
            Intent intent = new Intent().setClassName(this, "com.hp.printui.ui.PrintActivity");
            intent.putExtra("print_file_uri", Uri.fromFile(new File(path)).toString());
            startActivity(intent);
            // Closing here means pressing back on the print screen does not return to this one.
            finish();
        }
    }
}
