/*
 * Hosts a CustomWebView for a URL taken from the intent, prefixing relative paths with the API
 * base URL. It is the web view's listener, updating the progress bar, choosing nav bar visibility
 * from page titles and opening the album picker. It also listens to the nav bar and to
 * NotifyService, registered with BaseContext in initView and removed in onDestroy. Device
 * notifications are forwarded on the UI thread to the page's deviceNotify script. Back steps
 * through web history before closing.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;

import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.NetworkUtils;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.InputValidator;
import app.frame.core.util.Logger;

public class BrowserActivity extends BaseActivity implements CustomWebView.WebViewListener, CommonNavBar.NavBarListener, NotifyService.NotifyListener {
    public String url;
    public CommonNavBar navBar;
    public CustomWebView webView;
    public String pageType;
    public boolean resetWifi;
    public DeviceBean cameraBean;
    public String deviceId;
    /**
     * Request code for the album picker; results with this code go to the web view's image upload.
     */
    public int fileRequestCode = 10001;
    public String pageTitle;
    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initView() {
        BaseContext.instance.registerListener(this);
        this.navBar = this.ViewFinder.getView(R.id.Browser_NavBar);
        this.webView = this.ViewFinder.getView(R.id.Browser_WV);
        pageType = getIntent().getStringExtra("intent_type");
        this.navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, "");
        // IS_SCREAM defaults to true, so without the extra the nav bar starts hidden until a page
        // title shows it.
        if (getIntent().getBooleanExtra("IS_SCREAM", true)) {
            this.navBar.setVisibility(View.GONE);
        } else {
            this.navBar.setVisibility(View.VISIBLE);
        }
        this.navBar.setOnNavBarClick(this);
        webView.setOnWebViewListener(this, this);
        cameraBean = ((DeviceBean) getIntent().getSerializableExtra("intent_bean"));
        if (null != cameraBean) {
            webView.setCamera(cameraBean);
            // The child device id wins when non-empty and the child type when non-null; an
            // intent_device_Id extra below overrides the id again.
            webView.setDeviceId(TextUtils.isEmpty(cameraBean.getChildDeviceId()) ? cameraBean.getCameraId() : cameraBean.getChildDeviceId());
            webView.setDeviceType(cameraBean.getChildDeviceType() == null ? cameraBean.getDeviceType() : cameraBean.getChildDeviceType());
        }
        if (!InputValidator.isEmpty(pageType)) {
            // intent_type is parsed as an integer, so it must be numeric text.
            webView.setPageType(Integer.valueOf(pageType));
        }
        deviceId = getIntent().getStringExtra("intent_device_Id");
        if (!InputValidator.isEmpty(deviceId)) {
            webView.setDeviceId(deviceId);
        }
        // Only C1 devices get the settings icon that RIGHT_FIRST handles.
        if (null != cameraBean && DeviceModel.C1 == cameraBean.getDeviceType()) {
            navBar.setRightFirst(R.drawable.selector_setting_opera);
        }
    }

    @Override
    public void initData() {
        this.resetWifi = this.getIntent().getBooleanExtra("reset_wifi", false);
        this.url = this.getIntent().getStringExtra("intent_string");
        if (!InputValidator.isEmpty(this.url)) {
            // Relative paths get the base URL, e.g. "/help" becomes baseUrl + "/help"; anything
            // starting with http, https included, loads as given.
            if (!this.url.startsWith("http")) {
                this.url = ApiClient2.getInstance().baseUrl + this.url;
            }
            webView.loadUrl(this.url);
            Logger.debug("url\uff1a" + this.url);
        }
        this.navBar.setRightText("");

        // A network type of -1 is treated as offline, so the empty layout shows the no-network
        // state.
        if (-1 == NetworkUtils.getNetworkType(this)) {
            this.ViewFinder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) this.ViewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyLayoutType.NO_NETWORK);
        }
        webView.setIsSetWiFi(resetWifi);
        String alarmCount;
        if (!InputValidator.isEmpty(alarmCount = getIntent().getStringExtra("ALARM_COUNT"))) {
            webView.setAlarmCount(alarmCount);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.ViewFinder.setVisible(R.id.Browser_PB, true);
        this.ViewFinder.setProgress(R.id.Browser_PB, 0);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        this.pageTitle = title;
        this.navBar.setTitle(title);
        // Titles matching any of these string resources keep the nav bar shown; the buy_cloud
        // title also gets a right text that triggers pay_success.
        if (getString(R.string.cloud_server).equals(title) || getString(R.string.buy_cloud).equals(title) || getString(R.string.play).equals(title) || getString(R.string.play_cloud).equals(title)
                || getString(R.string.alarm_cloud).equals(title) || getString(R.string.cloud_title).equals(title) || getString(R.string.agreement).equals(title) || getString(R.string.smart_socket).equals(title)
                || getString(R.string.password_help).equals(title) || getString(R.string.password_help).equals(title) || getString(R.string.live_broadcast_protocol).equals(title) || getString(R.string.privacy_policy).equals(title)) {
            if (getString(R.string.buy_cloud).equals(title)) {
                navBar.setRightText(getString(R.string.play));
            }
            this.navBar.setVisibility(View.VISIBLE);
        } else {
            // Two fixed titles get their own bar title and a visible bar; every other title hides
            // the bar.
            if (title.equals("\u5168\u56fd\u65b0\u578b\u80ba\u708e\u75ab\u60c5\u5b9e\u65f6\u52a8\u6001")) {
                this.navBar.setTitle("\u9632\u75ab\u52a9\u624b");
                this.navBar.setVisibility(View.VISIBLE);
            } else if (title.equals("\u6253\u5370\u673a")) {
                this.navBar.setTitle(getString(R.string.print_title));
                this.navBar.setVisibility(View.VISIBLE);
            } else {
                this.navBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            handleBack();
        } else if (action == CommonNavBar.NavAction.LEFT_SECOND) {
            // LEFT_SECOND closes at once, skipping web history and setting no result.
            webView.destroy();
            ClickGuard.hideSoftInput(this);
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            webView.loadUrl("javascript:pay_success()");
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            // Without a bean, a minimal one carrying only the id is built for the settings screen.
            if (null == cameraBean) {
                cameraBean = new DeviceBean();
                cameraBean.setCameraId(deviceId);
            }
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }

    }

    public final void setNeedRefresh(boolean needResh) {
        // Only sets the flag; a false argument leaves an earlier true in place.
        if (needResh) {
            ProjectContext.appState.needRefresh = true;
        }
    }

    public final void handleBack() {
        // Leaving a page titled addr_admin requests an app-state refresh.
        setNeedRefresh(getString(R.string.addr_admin).equals(pageTitle));
        if (webView.canGoBack()) {
            webView.goBack();
            if (this.getIntent().getBooleanExtra("intent_boolean", false) && NetworkUtils.isConnected(BaseContext.instance)) {
                navBar.setRightText(getString(R.string.play));
            } else {
                navBar.setRightText("");
            }
        } else {
            // With no history left, the page's sourceReturn is called, the view destroyed, the
            // keyboard hidden and RESULT_OK returned.
            webView.loadUrl("javascript:sourceReturn()");
            webView.destroy();
            ClickGuard.hideSoftInput(this);
            setResult(RESULT_OK);//設置响应码
            finish();
        }
    }

    @Override
    public void openFilePicker() {
        ClickGuard.openAlbum(this, fileRequestCode);
    }

    @Override
    public void onNetworkStateChanged(ApiResponse response) {
        // Success hides the empty layout and reloads; failure shows the no-network state.
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            this.ViewFinder.setVisible(R.id.emptyLayout, false);
            webView.reload();
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            this.ViewFinder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) this.ViewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyLayoutType.NO_NETWORK);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.ViewFinder.updateProgress(R.id.Browser_PB, newProgress, 100);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.ViewFinder.setVisible(R.id.Browser_PB, false);

        // Once there is history, the right text is hidden, so a play label stays only on the first
        // page.
        if (webView.canGoBack()) {
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        }
        this.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(WebView view, String url) {
        this.ViewFinder.setVisible(R.id.Browser_PB, false);
        if (webView.canGoBack()) {
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        }
        this.webView.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceNotify(String message) {
        Logger.info("BrowserActivity", "deviceNotify message: " + message);
        // WebView calls must run on the UI thread, and this hop ensures that whichever thread
        // delivers the notification.
        runOnUiThread(() -> notifyDevice(message));
    }

    private void notifyDevice(String message) {
        if (TextUtils.isEmpty(message)) {
            showToast("message is null");
        } else {
            // The message is inserted unchanged as the script argument, so it must be a valid
            // expression, e.g. {"a":1} gives deviceNotify({"a":1}).
            this.webView.loadUrl("javascript:deviceNotify(" + message + ")");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileRequestCode) {
            webView.uploadImgFromSysPhotos(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same path as the nav bar back icon.
        handleBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        BaseContext.instance.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null-checked because the web view is assigned only in initView.
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    public void onClick(View v) {

    }


}
