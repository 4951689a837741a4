/*
 * Home screen that shows the user's avatar, a two-column pull-to-refresh course list for the
 * selected class, and shortcuts to other screens. onPreInit binds the notify service and runs
 * startup only when an account is logged in, and the activity listens for notifications only while
 * resumed. Choosing a class in ClassSelectDialog rewrites the list's request extras and refreshes
 * it. An image or PDF picked from the bottom bar is validated and handed to the printer SDK for
 * cropping.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.CourseAdapter;
import app.adapter.DeviceSelectAdapter3;
import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.dialog.ClassSelectDialog;
import app.device.util.DensityUtil;
import app.device.util.ImageLoader;
import picker.model.PickerConfig;
import picker.decor.GridSpacingItemDecoration;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import printer.config.PrinterConfig;
import app.printer.sdk.config.PrinterManager;
import app.printer.sdk.file.ImageFile;
import app.printer.sdk.file.InvalidFormatException;

import java.util.Map;

public class LearningCenterActivity extends BaseActivity implements CustomWebView.WebViewCallback, NotifyService.NotifyListener, DeviceSelectAdapter3.OnItemSelectListener {

    /**
     * Request codes for the file picker and the crop step. Code 1 is used separately for the
     * settings screen, so the avatar reloads when it returns.
     */
    public int requestPickFile = 10001;
    public int requestCrop = 10002;
    public ImageView avatarView;
    public TextView classView;
    public NavView bottomNavBar;
    public UniversalRVWithPullToRefresh courseList;
    public CourseAdapter courseAdapter;
    public PickerConfig pickerConfig;
    /**
     * Selected class id, 0 until a class is picked. It feeds the course request and preselects the
     * class dialog.
     */
    public String classId = "0";

    @Override
    public int getLayoutId() {
        return R.layout.activity_learning_center;
    }

    @Override
    public void initView() {
        avatarView = viewFinder.getView(R.id.iv_mine_image);
        classView = viewFinder.getView(R.id.class_tv);
        bottomNavBar = viewFinder.getView(R.id.ll_bottom_bar_more);
        courseList = viewFinder.getView(R.id.recyle_view);
        viewFinder.setClickListener(R.id.iv_mine_image, this);
        viewFinder.setClickListener(R.id.remote_control_tv, this);
        viewFinder.setClickListener(R.id.help_tv, this);
        viewFinder.setClickListener(R.id.video_tv, this);
        viewFinder.setClickListener(R.id.record_tv, this);
        viewFinder.setClickListener(R.id.setting_tv, this);
        viewFinder.setClickListener(R.id.class_tv, this);
        // Bottom bar clicks go to onBottomNavChecked with the item index.
        bottomNavBar.setOnCheckedChangeListener((id, isChecked) ->{
            onBottomNavChecked(id,isChecked);
        });

        initList();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void openFilePicker() {

    }

    @Override
    public void onPageError(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }


    @Override
    public void initData() {
        // The avatar comes from the profile preference; onActivityResult repeats this load when
        // settings returns OK.
        ImageLoader.loadAvatar((ImageView) viewFinder.getView(R.id.iv_mine_image), ProjectContext.preferences.getString("profile"));
    }

    @Override
    public void onPreInit() {
        setStatusBarColor(R.color.transparent);
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            BaseContext.instance.bindNotifyService();
            BaseContext.instance.onStartup();
        }
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        configurePrinter();
    }

    public void loadCourses(String id) {
        // Only the request extras change; the list keeps its adapter and config and requests again
        // on setRefresh.
        pickerConfig.setExtras(ApiClient2.getInstance().buildCourseParams(id));
        courseList.setRefresh();
    }

    public final void configurePrinter() {
        // The printer config is built with this activity as context and applied to the shared
        // PrinterManager.
        PrinterConfig printerConfig = PrinterConfig.INSTANCE.withContext(this);
        printerConfig.withTimeout(30).withTimeout(7);
        PrinterManager.INSTANCE.applyConfig(printerConfig);
    }

    public final void initList() {
        // The config must be complete before loadData. The showLoading here is dismissed in
        // requestData once a response arrives.
        courseList.isCustomData(false);
        courseAdapter = new CourseAdapter(this);
        pickerConfig = new PickerConfig();
        pickerConfig.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        pickerConfig.setSubtitle(ApiClient2.getInstance().defaultSubtitle);
        pickerConfig.setExtras(ApiClient2.getInstance().buildCourseParams(classId));
        pickerConfig.setDataKey("data");
        pickerConfig.setText("TAG");
        pickerConfig.setChecked(true);
        pickerConfig.setLeftText("page");
        pickerConfig.setRequestListener(response -> requestData(response));
        showLoading();
        // Two columns with 14 dp spacing, matching the GridLayoutManager span of 2.
        courseList.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dp2px(this, 14.0F), true));
        courseList.loadData(pickerConfig, courseAdapter, new GridLayoutManager(this, 2));
    }

    public final void onBottomNavChecked(int checkId, boolean isChecked) {
        // Item ids: 0 opens the report, 1 does nothing, 2 opens the store page in the browser, 3
        // opens the file picker, 4 opens devices.
        if (0 == checkId) {
            Intent intent = new Intent(this, LearningReportActivity.class);
            startActivity(intent);
        } else if (1 == checkId) {

        } else if (2 == checkId) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", "http://mall.store.example/");
            startActivity(intent);
        } else if (3 == checkId) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // setType gives a base image type; the EXTRA_MIME_TYPES extra widens the picker to
            // accept PDFs as well.
            intent.setType("image/*");
            //通过 EXTRA_MIME_TYPES 同时允许选择图片和 PDF
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, requestPickFile);
        } else if (4 == checkId) {
            Intent intent = new Intent(this, DevicesActivity.class);
            startActivity(intent);
        }
    }

    private void requestData(ApiResponse response) {
        // Loading is dismissed on every status, and failures are toasted.
        ApiClient2.getInstance().request(response, resultStatus -> {
            dismissLoading();
            if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
                MapUtils.getObject(response.getResultMap(), "data");
            } else {
                showToast(resultStatus.getMessage());
            }
        });
    }

    @Override
    public void onItemSelect(Map<String, Object> data, int position) {
        // Ids and names are turned into text with String.valueOf, so a missing key becomes the
        // text null.
        classId = String.valueOf(data.get("id"));
        viewFinder.setText(R.id.class_tv, String.valueOf(data.get("name")));
        loadCourses(String.valueOf(data.get("id")));
    }

    @Override
    public void onDeviceNotify(String msg) {
        Logger.i("onMessage", "msg: " + msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means notifications reach
        // onDeviceNotify only while this screen is in front.
        BaseContext.instance.registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseContext.instance.unregisterListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so both the avatar reload and the crop flow run only on
        // OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            ImageLoader.loadAvatar((ImageView) viewFinder.getView(R.id.iv_mine_image), ProjectContext.preferences.getString("profile"));
        } else if (requestCode == requestPickFile && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                // Constructing ImageFile validates the picked uri. If it or cropImage throws
                // either exception, a format toast is shown and no crop starts.
                new ImageFile(uri);
                PrinterManager.cropImage(this, Uri.parse(uri.toString()), requestCrop);
            } catch (IllegalArgumentException e) {
                Log.e(MainActivity.class.getSimpleName(), e.toString());
                showToast("文件格式不对,请重新选择");
            } catch (InvalidFormatException e) {
                e.printStackTrace();
                showToast("文件格式不对,请重新选择");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.help_tv) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().helpUrl);
            startActivity(intent);
        } else if (nId == R.id.setting_tv) {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            startActivityForResult(intent, 1);
        } else if (nId == R.id.video_tv || nId == R.id.record_tv || nId == R.id.remote_control_tv) {
            Intent intent = new Intent(this, DevicesActivity.class);
            startActivity(intent);
        } else if (nId == R.id.iv_mine_image) {
            Intent intent = new Intent(this, MineActivity.class);
            startActivity(intent);
        } else if (nId == R.id.class_tv) {
            ClassSelectDialog classSelectDialog = new ClassSelectDialog(this);
            classSelectDialog.setListener(LearningCenterActivity.this);
            classSelectDialog.show();
            // The current class is preselected after the dialog is shown.
            classSelectDialog.setSelectedValue(classId);
        }
    }
}
