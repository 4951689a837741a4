/*
 * Routes WebView events to a single listener field that is never null: until a listener is set, or
 * after null is set, the no-op NONE absorbs them. Each client callback fans out to every listener
 * method named for that moment. onPageStarted also records the URL in the bridge before notifying.
 * A new file chooser request cancels any pending one, and uploadImgFromSysPhotos answers the
 * current one.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetra.common.ui.activity.BaseActivity;

import java.io.Serializable;

import app.device.listener.JsBridge;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;

/**
 * WebView of the app's pages: JavaScript on, page events handed to one listener, file choosing
 * handed to the screen (openFilePicker, then uploadImgFromSysPhotos). The page reaches the app
 * through its JsBridge, added as the JavaScript interface "JSInterface"; the device and page
 * setters and setOnWebViewListener hand it what the screen's page is about.
 */
public class CustomWebView extends WebView {

    /**
     * Page events; every callback is optional. Screens name some events differently: those names
     * are called at the same moment (e.g. onWebProgressChanged with onProgressChanged).
     */
    public interface WebViewListener {
        default void onPageStarted(WebView view, String url, Bitmap favicon) {}
        default void onPageFinished(WebView view, String url) {}
        default void onPageLoadDone(WebView view, String url) {}
        default void onWebLoadFinished(WebView view, String url) {}
        default void onPageLoadComplete(WebView view, String url) {}
        default void onLoadStopped(WebView view, String url) {}
        default void onPageCommitVisible(WebView view, String url) {}
        default void onProgressChanged(WebView view, int newProgress) {}
        default void onWebProgressChanged(WebView view, int newProgress) {}
        default void onReceivedTitle(WebView view, String title) {}
        default void onWebPageLoaded(WebView view, String title) {}
        default void onPageError(WebView view, String url) {}
        default void onReceivedError(WebView view, String url) {}
        default void onPageChanged(int page) {}
        default void onRefreshed() {}
        default void onViewReady() {}
        default void openFilePicker() {}
    }

    /**
     * These alias interfaces add no members of their own; any of them can be passed to
     * setOnWebViewListener.
     */
    public interface PageListener extends WebViewListener {}

    public interface OnWebViewListener extends WebViewListener {}

    public interface WebViewCallback extends WebViewListener {}

    /**
     * A shared no-op listener, so the client callbacks can call listener without null checks.
     */
    private static final WebViewListener NONE = new WebViewListener() {};

    private WebViewListener listener = NONE;
    /**
     * Holds the page's pending file-input callback from onShowFileChooser until
     * uploadImgFromSysPhotos answers it.
     */
    private ValueCallback<Uri[]> fileCallback;
    public final JsBridge bridge = new JsBridge(this);

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Registered in the constructor, before any page loads, so the first page loaded into this
        // view can already call the bridge.
        addJavascriptInterface(bridge, "JSInterface");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set before notifying, so the bridge already holds the new URL when the listener
                // reacts.
                bridge.pageUrl = url;
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
                listener.onPageLoadDone(view, url);
                listener.onWebLoadFinished(view, url);
                listener.onPageLoadComplete(view, url);
                listener.onLoadStopped(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                listener.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from sub-resources are dropped; only a failed main-frame load reaches the
                // listener.
                if (!request.isForMainFrame()) return;
                String url = request.getUrl().toString();
                listener.onPageError(view, url);
                listener.onReceivedError(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(view, newProgress);
                listener.onWebProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
                listener.onWebPageLoaded(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A request that is still pending is answered with null first, which the WebView
                // treats as cancelled. This way no request is left waiting on a callback that is
                // being overwritten.
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = callback;
                listener.openFilePicker();
                // Returning true tells the WebView that the app shows the chooser and will answer
                // through the callback.
                return true;
            }
        });
    }

    /** A null listener drops the events. */
    public void setOnWebViewListener(Activity activity, WebViewListener listener) {
        this.listener = listener == null ? NONE : listener;
        // The cast requires a BaseActivity; any other non-null Activity throws ClassCastException.
        bridge.setActivity((BaseActivity) activity);
    }

    /** Hands the picked image (or nothing, when cancelled) to the page's file input. */
    public void uploadImgFromSysPhotos(int resultCode, Intent data) {
        if (fileCallback == null) return;
        // Only a successful result with data gives a URI. A cancel, or a result without data,
        // answers the page with null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a second result for the same request is ignored.
        fileCallback = null;
    }

    public void setCamera(Serializable camera) {
        // Like setDeviceType, this casts its argument: the camera must be a DeviceBean, and the
        // device type a DeviceModel.
        bridge.setCamera((DeviceBean) camera);
    }

    public void setDeviceId(String deviceId) {
        bridge.setDeviceId(deviceId);
    }

    public void setDeviceType(Serializable deviceType) {
        bridge.setDeviceType((DeviceModel) deviceType);
    }

    public void setAlarmCount(String alarmCount) {
        bridge.setAlarmCount(alarmCount);
    }

    public void setPageType(int pageType) {
        // The page type is passed to the bridge as its request type.
        bridge.setReqType(pageType);
    }

    public void setIsSetWiFi(boolean isSetWiFi) {
        bridge.setIsSetWiFi(isSetWiFi);
    }

    public void setInfoMsg(boolean infoMsg) {
        bridge.setInfoMsg(infoMsg);
    }
}
