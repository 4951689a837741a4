/*
 * Hosts the in-app mall page in a CustomWebView, with a progress bar driven by the web view
 * callbacks and an empty layout shown when there is no network. initViews loads the mall URL at
 * once, and onResume may then load a URL passed as the "intent_string" argument. Network state
 * responses either hide the empty layout and reload the page or show it again as no network.
 */
package app.home.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;

import app.frame.core.net.ApiResponse;
import app.device.api.ApiClient2;
import app.device.util.NetworkUtils;

public class MallFragment extends BaseAlarmFragment implements CustomWebView.WebViewListener{

  public CommonNavBar navBar;
  public CustomWebView webView;
  /**
   * The web view instance that has already loaded the argument URL; onResume compares it by
   * identity.
   */
  private WebView intentUrlWebView;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_mall;
  }

  @Override
  public void initViews() {
    navBar = viewHelper.getView(R.id.CommonNavBar);
    navBar.setWhiteIcon(0, 0, getString(R.string.app_mall));
    // The nav bar gets its icons and title but is hidden.
    navBar.setVisibility(View.GONE);
    webView = viewHelper.getView(R.id.EventWV);
    webView.setOnWebViewListener((BaseActivity) getActivity(), this);
    webView.loadUrl(ApiClient2.getInstance().mallUrl);
    // When getNetworkType returns -1 the empty layout is shown with the no-network type, after the
    // mall URL load has already been requested.
    if (getActivity() != null && -1 == NetworkUtils.getNetworkType(getActivity())) {
      viewHelper.setVisible(R.id.emptyLayout, true);
      EmptyLayout emptyLayout = viewHelper.getView(R.id.emptyLayout);
      emptyLayout.setType(EmptyLayout.EmptyLayoutType.NO_NETWORK);
    }
  }

  @Override
  public void initData() {
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle arguments = getArguments();
    if (arguments != null) {
      // A non-empty "intent_string" argument is loaded once into each web view instance.
      String intent_url = arguments.getString("intent_string");
      if (!TextUtils.isEmpty(intent_url) && intentUrlWebView != webView) {
        intentUrlWebView = webView;
        webView.loadUrl(intent_url);
      }
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Each time the fragment is shown again, the HomeActivity host switches to a light status bar.
    if (!hidden && getActivity() != null) {
      ((HomeActivity) getActivity()).setStatusBarMode(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    // The bar is reset to 0 at every page start, filled out of 100 by onProgressChanged, and
    // hidden by either finish callback.
    viewHelper.setVisible(R.id.Event_PB, true);
    viewHelper.resetProgress(R.id.Event_PB, 0);
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    viewHelper.setVisible(R.id.Event_PB, false);
  }

  @Override
  public void onPageLoadDone(WebView webView, String url) {
    viewHelper.setVisible(R.id.Event_PB, false);
  }

  @Override
  public void onPageCommitVisible(WebView webView, String url) {

  }

  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    viewHelper.setProgress(R.id.Event_PB, newProgress, 100);
  }

  @Override
  public void onRefreshed() {

  }

  @Override
  public void onNetworkStateChanged(ApiResponse response) {
    // Task id "NetWorkStateSucc" hides the empty layout and reloads the page; "NetWorkStateFail"
    // shows it as no network; other ids change nothing.
    if ("NetWorkStateSucc".equals(response.getTaskId())) {
      viewHelper.setVisible(R.id.emptyLayout, false);
      webView.reload();
    } else if ("NetWorkStateFail".equals(response.getTaskId())) {
      viewHelper.setVisible(R.id.emptyLayout, true);
      EmptyLayout emptyLayout = viewHelper.getView(R.id.emptyLayout);
      emptyLayout.setType(EmptyLayout.EmptyLayoutType.NO_NETWORK);
    }
  }
}
