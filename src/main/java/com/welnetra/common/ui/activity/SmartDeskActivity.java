/*
 * Controls a smart desk reached through a camera DeviceBean. It reads height and flip state from
 * the device, then sends changes as numeric property sets: the height comes from a seek bar and
 * the flip from a four-entry NavView. A four-title TabLayout opens other screens or a file picker.
 * A picked image or PDF is handed to the printer SDK's openFile with a crop request code. Every
 * set shows a loading indicator, and a failed set re-queries the device so the controls return to
 * its actual values. initData dereferences cameraBean, which initIntentData fills, and initConfig
 * prepares the printer SDK before any file can be opened.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.util.DensityUtil;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import printer.config.PrinterConfig;
import app.printer.sdk.config.PrinterManager;
import app.printer.sdk.file.ImageFile;
import app.printer.sdk.file.InvalidFormatException;

import java.lang.reflect.Field;

public class SmartDeskActivity extends BaseActivity implements CommonNavBar.NavBarListener, NavView.CheckedChangeListener, OnSeekChangeListener {


    public CommonNavBar navBar;
    public TabLayout tabLayout;
    public NavView navView;
    public IndicatorSeekBar seekBar;

    public DeviceBean cameraBean;

    /**
     * Last progress seen during a drag, sent as "table_ud" when the touch ends.
     */
    public int deskHeight;


    /**
     * Request code for picking an image or PDF file.
     */
    public int requestPickFile = 10001;
    /**
     * Passed to PrinterManager.openFile. onActivityResult handles only requestPickFile, so a
     * result with this code goes to super.
     */
    public int requestCrop = 10002;
    /**
     * Tab positions drive tabListener: 1 opens the browser with the sub template, 2 opens device
     * info, 3 opens the file picker, and 0 has no action.
     */
    public String[] tabTitles = {"学习桌", "护眼灯", "摄像机", "打印机"};


    @Override
    public int getLayoutResId() {
        return R.layout.activity_smart_desk;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        cameraBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initConfig() {
        super.initConfig();
        initImageCropper();
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.desk_title));
        navBar.setOnNavBarClick(this);
        tabLayout = viewFinder.getView(R.id.tab_layout);

        navView = viewFinder.getView(R.id.nav_view);
        navView.setOnCheckedChangeListener((index, isChecked) -> onNavChecked(index, isChecked));

        seekBar = viewFinder.getView(R.id.thumb_seekBar);
        seekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void initData() {
        setupTabs(tabTitles);
        queryDeskState();

        // Online is the exact string "1". Anything else, including null, shows offline.
        boolean online = "1".equals(cameraBean.getOnline());
        viewFinder.setTextRes(R.id.desk_online_status,
                online ? R.string.online : R.string.offline);
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction action) {
        if (CommonNavBar.NavAction.LEFT_FIRST == action) {
            finish();
        } else if (CommonNavBar.NavAction.RIGHT_FIRST == action) {
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Updates the height label live while dragging. The device is only told on release.
        deskHeight = seekBar.getProgress();
        viewFinder.setText(R.id.desk_height_txt,
                getString(R.string.desk_height, deskHeight + ""));
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        sendDeskCommand("table_ud", deskHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-highlights the first tab after returning from a screen opened by another tab.
        // Position 0 has no action in tabListener, so this launches nothing.
        tabLayout.getTabAt(0).select();
    }

    @Override
    public void onCheckedChanged(int index, boolean isChecked) {
        // Maps NavView indexes to screens: 0 opens device info, 1 opens the browser with the sub
        // template and device ids, and 2 opens the browser at ApiClient2's browserUrl with
        // IS_SCREAM false. Other indexes do nothing.
        if (index == 0) {
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);

        } else if (1 == index) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", cameraBean.getSubTemplate());
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_device_Id", cameraBean.getCameraId());
            startActivity(intent);

        } else if (2 == index) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().browserUrl);
            intent.putExtra("IS_SCREAM", false);
            startActivity(intent);
        }
    }

    public final void onNavChecked(int index, boolean isChecked) {
        // Maps a NavView index to the device's flip value: 0→2, 1→1, 2→3, and anything else →2.
        // applyDeskState applies the reverse mapping, so tapping index 2 sends 3, which reads back
        // as index 2. Index 3 sends 2, which reads back as index 0.
        int flip = 1;
        if (0 == index) {
            flip = 2;
        } else if (1 == index) {
            flip = 1;
        } else if (2 == index) {
            flip = 3;
        } else {
            flip = 2;
        }
        sendDeskCommand("table_flip", flip);
        // The check moves immediately, before the response arrives. If the set fails, onSetResult
        // re-queries the device and resets it.
        updateNavCheck(index);
    }

    public void updateNavCheck(int index) {
        // Clears all four entries first so that only the requested one ends up checked.
        navView.setCheck(0, false);
        navView.setCheck(1, false);
        navView.setCheck(2, false);
        navView.setCheck(3, false);
        navView.setCheck(index,true);
    }

    /**
     * 查询学习桌状态
     */
    public final void queryDeskState() {
        // Asks for three properties in a single get request, so one response fills both the height
        // and the flip controls.
        String jsonStr = CommandBuilder.buildGet(
                "table_light_switch",
                "table_ud",
                "table_flip");

        ApiClient2.getInstance().getDeviceProperties("TAG", cameraBean.getCameraId(), jsonStr, response ->
                handleDeskState(response));
    }

    private void handleDeskState(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> applyDeskState(response, status));
    }

    private void applyDeskState(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            String lightSwitch = MapUtils.getString(response.getResultMap(), "table_light_switch");
            String udValue = MapUtils.getString(response.getResultMap(), "table_ud");
            String flipValue = MapUtils.getString(response.getResultMap(), "table_flip");


            // 升降高度
            if (!StringUtils.isEmpty(udValue)) {
                viewFinder.setText(R.id.desk_height_txt,
                        getString(R.string.desk_height, udValue + ""));
                // The label shows the raw string, while the bar gets the parsed int. For example,
                // "40" sets both the text and progress 40.
                seekBar.setProgress(Integer.parseInt(udValue));
            }

            // 正倒立
            if (!StringUtils.isEmpty(flipValue)) {
                int index = 0;
                if ("0".equals(flipValue)) {
                    index = 3;
                } else if ("1".equals(flipValue)) {
                    index = 1;
                } else if ("2".equals(flipValue)) {
                    index = 0;
                } else {
                    index = 2;
                }
                updateNavCheck(index);
            }
        } else {
            // A failed read leaves the controls as they were and only shows the status message.
            this.showToast(status.getMessage());
        }
    }

    /**
     * 设置学习桌
     */
    public final void sendDeskCommand(String key, int value) {
        // Paired with dismissLoading in onSetResult. That call runs before the status check, so
        // the indicator is cleared on success and on failure.
        showLoading();
        String jsonStr = CommandBuilder.buildSetNumber(key, value);
        ApiClient2.getInstance().setDeviceProperties("TAG", cameraBean.getCameraId(), jsonStr, response -> onSetResult(response));
    }

    private void onSetResult(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().checkResult(response, status -> {
            if (status != ResultCodes.ResultStatus.SUCCESS) {
                this.showToast(status.getMessage());
                // After a failed set, re-reading the device puts the seek bar and NavView back on
                // the values it actually holds.
                queryDeskState();
            }
        });
    }

    public final void setupTabs(String[] titles) {
        tabLayout.removeAllTabs();
        // Detached while the tabs are rebuilt, so any selection that adding tabs triggers does not
        // reach tabListener. It is attached again after the loop.
        tabLayout.removeOnTabSelectedListener(tabListener);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        // Styling is posted so it runs after the new tab views exist and have a width, which
        // styleTabs reads.
        tabLayout.post(() -> styleTabs());
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * 修改tab item,单行显示
     */
    public final void styleTabs() {
        try {
            // Reaches private TabLayout and tab-view fields by name through reflection. If a name
            // is not found, the exception is caught below and the tabs keep their default look.
            Field field = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout tabStrip = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tab = tabStrip.getChildAt(i);
                Field textViewField = tab.getClass().getDeclaredField("textView");
                textViewField.setAccessible(true);
                TextView textView = (TextView) textViewField.get(tab);
                textView.setTextSize(16f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setSingleLine(true);
                textView.setMaxLines(1);
                tab.setPadding(0, 0, 0, 0);
                if (textView.getWidth() < DensityUtil.dp2px(this, 24f)) {
                    textView.measure(0, 0);
                    DensityUtil.dp2px(this, 24f);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Each tab gets a quarter of the screen width to fit the four titles. For example,
                // a 1080 px wide screen gives 270 px per tab.
                params.width = DensityUtil.getScreenWidth(SmartDeskActivity.this) / 4;
                tab.setLayoutParams(params);
                tab.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.i("TAG", "onTabSelected: " + tab.getText().toString());
            int position = tab.getPosition();
            if (tabTitles == null || tabTitles.length <= 0) {
                return;
            }

            if (1 == position) {
                Intent intent = new Intent(SmartDeskActivity.this, BrowserActivity.class);
                intent.putExtra("intent_string", cameraBean.getSubTemplate());
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                startActivity(intent);

            } else if (2 == position) {
                Intent intent = new Intent(SmartDeskActivity.this, DeviceInfoActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                startActivity(intent);
            } else if (3 == position) {
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                final String[] mimeTypes = new String[]{"image/*", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, requestPickFile);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestPickFile && resultCode == RESULT_OK) {
            // A RESULT_OK from the picker is taken to carry data. A missing URI simply ends
            // handling.
            final Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                // Building an ImageFile checks the picked file. Either exception skips openFile
                // and shows a format-error toast instead.
                ImageFile imageFile = new ImageFile(uri);
                // Uri.parse on the URI's own string yields an equivalent Uri. The crop request
                // code tags the result that openFile produces.
                PrinterManager.openFile(this, Uri.parse(uri.toString()), requestCrop);
            } catch (IllegalArgumentException e) {
                Log.e(MainActivity.class.getSimpleName(), e.toString());
                this.showToast("文件格式不对,请重新选择");
            } catch (InvalidFormatException e) {
                e.printStackTrace();
                this.showToast("文件格式不对,请重新选择");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initialize image cropper.
     */
    public final void initImageCropper() {
        // Built with this activity as context and given to PrinterManager.INSTANCE.init during
        // initConfig, before the picker flow can call openFile.
        PrinterConfig config = PrinterConfig.INSTANCE.withContext(this);
        config.withTimeout(30).withTimeout(7);
        PrinterManager.INSTANCE.init(config);
    }


}
