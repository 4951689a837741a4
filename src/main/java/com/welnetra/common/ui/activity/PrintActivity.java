/*
 * Entry screen for printing from a device. It shows the device's image, name and online state, and
 * lets the user pick an image or any openable file. The picked URI is turned into a file path and
 * passed to the print-file settings screen, together with the device and a type flag: "1" for an
 * image and "2" for a file. The nav-bar right button opens the device info screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.model.DeviceBean;
import app.device.util.FileUtil;

/**
 * 打印设置页面
 */

public class PrintActivity extends BaseActivity {
    public CommonNavBar navBar;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_print;
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.windows_bg);

        // deviceBean is read here, not in initIntentData, and initView dereferences it, so
        // initView depends on initStatusBar having run first.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        viewFinder.setImageResource(R.id.iv_device_image, deviceBean.getDeviceType().getSetNameImg());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择照片路径
        if (1 == requestCode || 2050 == requestCode) {
            // Request 2050 comes from the image picker and request 1 from the file picker; the
            // request code alone selects the type flag.
            Intent intent = new Intent(PrintActivity.this, PrintFileSettingActivity.class);
            intent.putExtra("intent_string", 2050 == requestCode ? "1" : "2");
            intent.putExtra("intent_bean", deviceBean);
            // A pick that returns no intent or no URI starts nothing.
            if (null != data) {
                Uri tempUri = data.getData();
                if (tempUri != null) {
                    String tempPath;
                    // How the path is resolved depends on the URI: a file URI already holds the
                    // path, while other URIs go through FileUtil's document or content lookup,
                    // chosen by SDK level.
                    if ("file".equalsIgnoreCase(tempUri.getScheme())) {
                        //去掉字符串前面的file:///
                        tempPath = tempUri.getPath();
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        //大于安卓4.4
                        tempPath = FileUtil.getPathFromDocumentUri(this, tempUri);
                    } else {
                        tempPath = FileUtil.getPathFromContentUri(this, tempUri);
                    }
                    intent.putExtra("path", tempPath);
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (R.id.print_img_lay == v.getId()) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The request codes used here decide the type flag passed on in onActivityResult.
            startActivityForResult(intent, 2050);
        } else if (R.id.print_file_lay == v.getId()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, deviceBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                this.finish();
            } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                Intent intent = new Intent();
                intent.setClass(this, CameraInfoActivity.class);
                // The device goes under the "intent_string" key here, unlike the "intent_bean" key
                // used for the print settings screen.
                intent.putExtra("intent_string", deviceBean);
                startActivity(intent);
            }
        });
        viewFinder.setOnClickListener(R.id.print_img_lay, this);
        viewFinder.setOnClickListener(R.id.print_file_lay, this);
        // An online value of "1" shows online, "2" shows sleep, and anything else, including null,
        // shows offline.
        viewFinder.setText(R.id.tv_device_status, "1".equals(deviceBean.getOnline()) ? getString(R.string.online) : getString("2".equals(deviceBean.getOnline()) ? R.string.device_sleep : R.string.offline));
    }
}
