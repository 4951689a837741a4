/*
 * Shows the camera cloud-service web page in a CustomWebView under a navigation bar whose left
 * button closes the screen. initListener reads the device bean and page type from the intent, and
 * each resume reloads the page from the client's cloudUrl with that page type. The web view's page
 * callbacks drive a progress bar from 0 to 100 and hide it when loading ends, and an event with
 * task id pay_succ closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

import app.frame.core.net.ApiResponse;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;

/**
 * Describe:摄像头的云服务WebView
 */

public class CameraCouldServiceActivity extends BaseActivity implements CustomWebView.PageListener{

    public DeviceBean deviceBean;
    public CommonNavBar navBar;
    public CustomWebView webView;
    public ProgressBar progressBar;
    /**
     * Page type handed to the web view as an integer; this default is replaced by the intent_type
     * extra in initListener.
     */
    public String pageType = "2";

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_cloud_service;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {

        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.cloud_title));
        navBar.setOnNavBarClick(this::onNavBarClick);

        progressBar = viewFinder.getView(R.id.Browser_PB);
        webView = viewFinder.getView(R.id.custom_web);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }


    @Override
    public void initListener() {

        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        pageType = getIntent().getStringExtra("intent_type");

        progressBar.setMax(100);
    }



    public final void loadCloudPage() {
        // Registers this activity for the page callbacks below before loading starts.
        webView.setOnWebViewListener(this,this);
        String key = ApiClient2.getInstance().cloudUrl;

        // pageType must hold a decimal integer string here, such as the default "2".
        webView.setPageType(Integer.valueOf(pageType));
        webView.loadUrl(key);
    }

    @Override
    public void onEventReceived(ApiResponse response) {
        super.onEventReceived(response);
        // A payment-success event closes this page.
        if ("pay_succ".equals(response.getTaskId())) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here means the page reloads every time the screen returns to the foreground.
        loadCloudPage();
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //更新进度条
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onLoadStopped(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        // Once the web view has history to go back to, the nav bar's right text is cleared.
        if (webView.canGoBack()) {
            navBar.setRightText("");

        }

    }

    @Override
    public void onPageLoadComplete(WebView view, String url) {
        // Same end-of-load handling as onPageFinished.
        progressBar.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            navBar.setRightText("");

        }
    }
}
