/*
 * Exposes app actions to pages shown in a CustomWebView: the methods marked @JavascriptInterface
 * let page scripts open native screens, start payments, share to WeChat, place phone calls, save
 * images and read values such as the token, the device ID and the alarm count. The host screen
 * builds the bridge with its web view, then fills the public fields through the setters (activity,
 * camera, device type and ID, flags) before the page calls in, since most methods read them.
 * Device screens are launched after the chosen DeviceModel is stored in the DeviceBindChecker
 * singleton. Payment results come back through PayManager callbacks into handlePaySuccess or
 * openOrderPage, which check the web view's current URL to decide whether to reload, call a page
 * function or open an order page. Results reach the page as javascript: URLs loaded on the UI
 * thread.
 */
package app.device.listener;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dzs.projectframe.base.ProjectContext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.DeviceSettingsActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.GatewayListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LearningCenterActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.activity.SmartGatewayCfgActivity;
import com.welnetra.common.widget.CustomWebView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.device.api.ApiClient2;
import app.device.api.AccountManager;
import app.device.api.DeviceBindChecker;
import app.device.api.PayManager;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The intent field is overwritten by each launcher that uses it and only holds the last intent
 * built; other launchers use locals.
 */
public class JsBridge{

    /**
     * Page whose current URL steers the payment branches and which receives the javascript: calls;
     * set once by the constructor.
     */
    public CustomWebView webView;
    public String alarmCount;
    /**
     * Context for every launch, dialog and toast here, and finished by several actions; must be
     * set through setActivity before the page reaches any method that uses it.
     */
    public BaseActivity activity;
    /**
     * Model read by getDeviceType, getProductId and the PRODUCT_ID key; only
     * setDeviceType(DeviceModel) sets it.
     */
    public DeviceModel deviceType;
    public String deviceTypeName;
    /**
     * When null or empty, getMacId and the DEVICE_ID key fall back to the host intent's
     * intent_device_Id extra.
     */
    public String deviceId;
    public Intent intent;
    /**
     * Screen type reported to the page by getType.
     */
    public int reqType;
    /**
     * Forwarded as the intent_boolean extra to each BrowserActivity started here except the order
     * detail page opened by openOrderPage.
     */
    public boolean infoMsg;
    /**
     * When true, the Wi-Fi setup flows pass it to setResultWifi, openNewBrowser sends it as
     * reset_wifi, and GATEWAY_CONFIG takes the device ID from camera instead of the JSON.
     */
    public boolean mIsSetWifi;
    /**
     * Current device; sent as intent_bean when non-null, and dereferenced by GATEWAY_CONFIG
     * whenever mIsSetWifi is true.
     */
    public DeviceBean camera;
    /** The page the web view is on, set by CustomWebView when a page starts loading. */
    public volatile String pageUrl;

  
    /**
     * Stores only the web view; every other field stays null, zero or false until the host sets
     * it.
     */
    public JsBridge(CustomWebView webView) {
        this.webView = webView;
    }
    /**
     * Shows the loading dialog when a share starts and dismisses it on result, error and cancel,
     * so each outcome closes it.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().showLoading(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            DialogHelper.getInstance().dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            DialogHelper.getInstance().dismiss();
        }
    };

    /**
     * js中关闭webview
     */
    @JavascriptInterface
    public void closePage() {
        // Raises the shared returnHome flag before closing, as back(1) and openMall() also do.
        ProjectContext.instance.returnHome = true;
        activity.finish();
    }
    /**
     * 跳转WiFi设置界面
     * @param deviceType 产品类型
     */
    @JavascriptInterface
    public void toWifiPager(String deviceType) {
        // getDeveiceType gives null for a type string it does not recognise; the guard logs that
        // and opens nothing.
        DeviceModel deveiceType = DeviceModel.getDeveiceType(deviceType);
        if (deveiceType == null){
            Logger.warn("JSInterface","is not fond type");
            return;
        }
        // The Wi-Fi reset flag and, when known, the device ID go onto the model before it is
        // stored.
        deveiceType.setResultWifi(mIsSetWifi);
        if (deviceId != null)
            deveiceType.setDeviceUUID(deviceId);

        // The model is placed in the DeviceBindChecker singleton before DeviceWifiSetActivity
        // starts, the same hand-off the other device launchers here use.
        DeviceBindChecker.getInstance().setDeviceInfo(deveiceType);
        activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
    }

    /**
     * 跳转扫码界面
     * @param deviceType 设备产品类型
     */
    @JavascriptInterface
    public void toScanPager(String deviceType) {
        Intent intent = new Intent(activity, DeviceScanCodeActivity.class);
        // With an empty type neither the extra nor the checker is touched, so DeviceBindChecker
        // keeps whatever model was stored before.
        if(!StringUtils.isEmpty(deviceType)){
            intent.putExtra("device_type_str", deviceType);
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceType));
        }
        activity.startActivity(intent);
    }
    /**
     * 跳转设置页面
     * @param deviceType 设备产品类型
     */
    @JavascriptInterface
    public void toSettingPager(String deviceType) {
        // Always opens the camera settings screen whatever the type; the DEVICE_SET branch of
        // toNativePage picks the screen by model instead.
        Intent intent = new Intent(activity, CameraSettingsActivity.class);
        intent.putExtra("IS_BIND", true);
        intent.putExtra("intent_bean", camera);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceType));
        activity.startActivity(intent);
    }

    /**
     * 跳转添加设备界面
     * @param deviceType 设备产品类型
     */
    @JavascriptInterface
    public void toAddDevicePager(String deviceType) {
        Intent intent = new Intent(activity, SelectedSceneActivity.class);
        intent.putExtra("IS_BIND", true);
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceType));
        activity.startActivity(intent);
    }

    /**
     * 跳转商城首页
     */
    @JavascriptInterface
    public void toHomePager() {
        activity.startActivity(new Intent(activity, LearningCenterActivity.class));
    }

    /**
     * 跳转到登录界面
     */
    @JavascriptInterface
    public void toLogin() {
        // Logs out, starts the login screen from the application context with
        // FLAG_ACTIVITY_NEW_TASK, then asks ActivityStack to close every other screen; the LOGIN
        // branch of toNativePage runs the same steps.
        AccountManager.getInstance().logout(true);
        Intent it = new Intent(BaseContext.instance, LoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseContext.instance.startActivity(it);
        ActivityStack.getInstance().finishOthers(LoginActivity.class); // 关闭其他界面
    }

    /**
     * 获取当前界面类型
     */
    @JavascriptInterface
    public int getType() {
        return reqType;
    }



    /**
     * 进入界面
     *
     * @param type  进入界面的类型
     * @param value 其他值
     */
    @JavascriptInterface
    public void toNativePage(final String type, final String value) {
        // Dispatches on type, and each branch reads value in its own way (URL, device type string,
        // JSON or phone number); an unmatched type does nothing.
        if("LOGIN".equals(type)){
            AccountManager.getInstance().logout(true);
            Intent it = new Intent(BaseContext.instance, LoginActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseContext.instance.startActivity(it);
            ActivityStack.getInstance().finishOthers(LoginActivity.class); // 关闭其他界面
        }else if("MALL_HOME".equals(type)){//商城首页
            // value, when non-null, goes in as intent_string; the intent_start_mall extra is
            // always set.
            intent = new Intent(activity, HomeActivity.class);
            if(value != null)
                intent.putExtra("intent_string", value);
            intent.putExtra("intent_start_mall", "intent_start_mall");
            activity.startActivity(intent);
        }else if("DEVICE_SCAN".equals(type)){
            //扫一扫界面
            Intent scanIntent = new Intent(activity,DeviceScanCodeActivity.class);
            if(!StringUtils.isEmpty(value))
                scanIntent.putExtra("device_type_str", value);
            activity.startActivity(scanIntent);
        }else if("DEVICE_ADD".equals(type)){
            Intent addIntent = new Intent(activity, SelectedSceneActivity.class);
            addIntent.putExtra("IS_BIND", true);
            // value is a device type string; its model is stored before SelectedSceneActivity
            // starts.
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(value));
            activity.startActivity(addIntent);
        }else if("DEVICE_WIFI".equals(type)){
            // Same steps as toWifiPager, with value as the type string.
            DeviceModel deveiceType = DeviceModel.getDeveiceType(value);
            if (deveiceType == null){
                Logger.warn("JSInterface","is not fond type");
                return;
            }
            deveiceType.setResultWifi(mIsSetWifi);
            if (deviceId != null)
                deveiceType.setDeviceUUID(deviceId);

            DeviceBindChecker.getInstance().setDeviceInfo(deveiceType);
            activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
        }else if("DEVICE_SET".equals(type)){
            // Gateway child devices go to DeviceSettingsActivity, with any open instance finished
            // first; LOCK goes to LockSettingsActivity; every other model goes to
            // CameraSettingsActivity.
            if(DeviceModel.isGatewayCildDevice(DeviceModel.getDeveiceType(value))){
                intent = new Intent(activity, DeviceSettingsActivity.class);
                ActivityStack.getInstance().finishActivity(DeviceSettingsActivity.class);
            }else if(DeviceModel.LOCK == DeviceModel.getDeveiceType(value)){
                intent = new Intent(activity, LockSettingsActivity.class);
            }else
                intent = new Intent(activity, CameraSettingsActivity.class);
            if (camera != null)
                intent.putExtra("intent_bean", camera);
            intent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(value));
            activity.startActivity(intent);
            // Unlike the other branches, DEVICE_SET also closes the calling page after the launch.
            activity.finish();
        }else if("GATEWAY_LIST".equals(type)){
            intent = new Intent(activity, GatewayListActivity.class);
            intent.putExtra("device_type", value);
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(value));
            activity.startActivity(intent);
        }else if("GATEWAY_CONFIG".equals(type)){
            try {
                // value must be JSON holding GID and PID; on a JSONException the trace is printed
                // and no screen opens.
                Map<String, Object> map = JsonUtils.parseJson(value);
                intent = new Intent(activity, SmartGatewayCfgActivity.class);
                // Example: with mIsSetWifi false and value {"GID":"g1","PID":"p1"}, device_id is
                // g1, device_type is p1, and p1's model is stored.
                intent.putExtra("device_id", mIsSetWifi ? camera.getCameraId() : (String)map.get("GID"));
                intent.putExtra("device_type", (String) map.get("PID"));
                DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType((String) map.get("PID")));
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if("CALL_PHONE".equals(type)){
            // Asks first; only the right-hand button places the call to value, and the dialog is
            // dismissed on either answer.
            DialogHelper.getInstance().showConfirmDialog(activity,
                    activity.getString(R.string.call_phone),
                    activity.getString(R.string.setting_sign_out_cancel),
                    activity.getString(R.string.Common_btn_Sure),false, result -> {
                        if (result == DialogHelper.DialogResult.RIGHT) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + value);
                            intent.setData(data);
                            //需要这个flag才能从非Activity的context中启动activity
                            BaseContext.instance.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        DialogHelper.getInstance().dismiss();
                    });
        }
    }

    /**
     * Same confirm-then-call flow as the CALL_PHONE branch of toNativePage, with phoneNumber used
     * directly.
     */
    @JavascriptInterface
    public void telCall(String phoneNumber) {
        DialogHelper.getInstance().showConfirmDialog(activity,
                activity.getString(R.string.call_phone),
                activity.getString(R.string.setting_sign_out_cancel),
                activity.getString(R.string.Common_btn_Sure),false, result -> {
                    if (result == DialogHelper.DialogResult.RIGHT) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phoneNumber);
                        intent.setData(data);
                        //需要这个flag才能从非Activity的context中启动activity
                        BaseContext.instance.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    DialogHelper.getInstance().dismiss();
                });
    }



    @JavascriptInterface
    public void openMall(String url) {
        // A null url leaves intent_string unset; intent_start_mall is always added.
        intent = new Intent(activity, LearningCenterActivity.class);
        if(url != null)
            intent.putExtra("intent_string", url);

        intent.putExtra("intent_start_mall", "intent_start_mall");
        activity.startActivity(intent);
    }
    
    
    
    /**
     * 支付方式
     *
     * @param orderNo 订单号
     * @param money   金额
     * @param type    支付方式
     */
    @JavascriptInterface
    public void getOrderId(final String orderNo, final String money, final String type) {
        // Plain and mall_ type names map to the same channel and any other type does nothing; type
        // must not be null, since a switch on a null String throws NullPointerException.
        Logger.info("orderId：" + orderNo + ";money=" + money + ";type=" + type);
        switch (type) {
            case "wechat_app":
            case "mall_wechat_app":
                // Payment starts only when the payment app's package is installed; otherwise the
                // user gets a toast asking to install it.
                if (ClickGuard.isAppInstalled(activity, "com.tencent.mm")) {
                    payByWechat(orderNo, money);
                } else
                    activity.showToast(activity.getString(R.string.install_wechat));
                break;
            case "alipay_app":
            case "mall_alipay_app":
                if (ClickGuard.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    payByAlipay(orderNo, money);
                } else
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                break;
        }
    }

    /**
     * 调起支付
     *
     * @param orderNo 订单号
     * @param money   金额
     * @param type    支付方式：WECHAT 或 ALI
     */
    @JavascriptInterface
    public void toPay(final String orderNo, final String money, final String type) {
        // Same dispatch as getOrderId, keyed by WECHAT or ALI.
        switch (type) {
            case "WECHAT":
                if (ClickGuard.isAppInstalled(activity, "com.tencent.mm")) {
                    payByWechat(orderNo, money);
                } else
                    activity.showToast(activity.getString(R.string.install_wechat));
                break;
            case "ALI":
                if (ClickGuard.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    payByAlipay(orderNo, money);
                } else
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                break;
        }
    }

    /**
     * The status goes to onPayResult, which acts only on SUCCESS, so a non-success Alipay result
     * leaves the page as it is.
     */
    public final void payByAlipay(String orderId, String money) {
        PayManager.getInstance().startPayment(activity, orderId, money, PayManager.PayChannel.ALI, status -> {
            onPayResult(status);
        });
    }

    public final void payByWechat(String orderId, String money) {
        // JavascriptInterface methods run on a background thread while WebView methods such as
        // getUrl must run on the UI thread, so the URL check and the payment start are posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A mall page uses the order flow startOrderPayment, any other page startPayment;
                // both end in handlePaySuccess("service") on SUCCESS.
                if (webView.getUrl().contains(ApiClient2.getInstance().mallUrl)){
                    PayManager.getInstance().startOrderPayment(activity, orderId, money, PayManager.PayChannel.WECHAT, status -> {
                        handleOrderPayResult(orderId, status);
                    });
                } else {
                    PayManager.getInstance().startPayment(activity, orderId, money, PayManager.PayChannel.WECHAT, status -> {
                        handlePayResult(orderId, status);
                    });
                }
            }

            // Any status other than SUCCESS goes to openOrderPage, which acts only on a mall page,
            // so elsewhere it changes nothing.
            private void handlePayResult(String orderId, ResultCodes.ResultStatus status) {
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                    handlePaySuccess("service");
                } else {
                    openOrderPage(orderId);
                }
            }

            private void handleOrderPayResult(String orderId, ResultCodes.ResultStatus status) {
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                    handlePaySuccess("service");
                } else {
                    openOrderPage(orderId);
                }
            }
        });

    }

    /**
     * Acts only when the current URL contains mallUrl, then closes this page. Example: orderId A1
     * opens orderDetailUrl + "?id=A1".
     */
    public final void openOrderPage(String orderId) {
        if (webView.getUrl().contains(ApiClient2.getInstance().mallUrl)){
            intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("intent_string", ApiClient2.getInstance().orderDetailUrl+"?id="+orderId);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    private void onPayResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            handlePaySuccess("service");
        }
    }

    /**
     * 支付成功回调
     */
    public final void handlePaySuccess(String type) {
        // Every shown caller passes "service". With "mall", the page is reloaded,
        // mall_pay_success() is called, a pay_succ event is posted and the page closes.
        Logger.debug("JSInterface", "pay success way: " + type);
        if ("mall".equals(type)) {
            webView.reload();
            webView.loadUrl("javascript:mall_pay_success()");
            ApiResponse messageModel = new ApiResponse();
            messageModel.setTaskId("pay_succ");
            BaseContext.instance.postEvent(messageModel);
            activity.finish();
        } else {
            String url = webView.getUrl();
            // The URL must contain both payResultUrl and "pay"; then the page reloads,
            // pay_success() runs, pay_succ is posted and the activity finishes.
            if (url.contains(ApiClient2.getInstance().payResultUrl) && url.contains("pay")) {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
                ApiResponse messageModel = new ApiResponse();
                messageModel.setTaskId("pay_succ");
                BaseContext.instance.postEvent(messageModel);
                activity.finish();
            }
            // This mall check is separate, not an else branch of the one above: a mall URL opens
            // orderListUrl in a new browser and finishes, any other URL is reloaded and
            // pay_success() is called.
            if (url.contains(ApiClient2.getInstance().mallUrl)){
                    intent = new Intent(activity, BrowserActivity.class);
                    intent.putExtra("intent_string", ApiClient2.getInstance().orderListUrl);
                    intent.putExtra("intent_boolean", infoMsg);
                    activity.startActivity(intent);
                activity.finish();
            } else {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
            }
        }
    }


    /**
     * 视频云试用，通知刷新
     */
    @JavascriptInterface
    public void cloudVideoTrial(String status) {
        // Posts the same pay_succ task ID that handlePaySuccess posts after a payment.
        ApiResponse messageModel = new ApiResponse();
        messageModel.setTaskId("pay_succ");
        BaseContext.instance.postEvent(messageModel);
    }

    /**
     * 是否已连接wifi
     */
    @JavascriptInterface
    public int isConnectedWiFi() {
        // Answers 1 when Wi-Fi info exists with a non-empty BSSID, and 0 when the info is null or
        // the BSSID is empty.
        WifiInfo wifiInfo = ClickGuard.getWifiInfo(ProjectContext.instance);
        if (wifiInfo == null || StringUtils.isEmpty(wifiInfo.getBSSID())) {
            return 0;
        }
        return 1;
    }

    /**
     * 语言，固定返回cn
     */
    @JavascriptInterface
    public String getLang() {
        if ("zh".equals(ClickGuard.getLanguage())) {
        }
        return "cn";
    }

    /**
     * 返回app_id
     */
    @JavascriptInterface
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    /**
     * 返回device_type
     */
    @JavascriptInterface
    public String getDeviceType() {
        // The checks run in order and the first match wins: OD or a doorbell gives "2", I9MAX "3",
        // the Q1Pro, A5 or QT2 groups "4", any other model "1".
        if (DeviceModel.OD == deviceType || DeviceModel.isDoorbell(deviceType))
            return "2";
        else if (DeviceModel.isI9MAX(deviceType))
            return "3";
        else if(DeviceModel.isQ1ProSeries(deviceType) || DeviceModel.isA5Series(deviceType) || DeviceModel.isQT2(deviceType))
            return "4";
        else
            return "1";
    }

    /**
     * 返回设备类型标签，无设备时返回空串
     */
    @JavascriptInterface
    public String getDeviceTypeStr() {
        // An empty string instead of null when no camera is set, so the page always gets a string.
        if (camera != null)
            return camera.getDeviceType().getDeviceTAG();
        return "";
    }

    /**
     * 返回token, only to the app's own server pages
     */
    @JavascriptInterface
    public String getToken() {
        // The volatile pageUrl is read once so the null and prefix checks see the same value even
        // if CustomWebView changes it meanwhile; the token goes out only when that page starts
        // with baseUrl, otherwise "", also before any page has loaded.
        String page = pageUrl;
        return page != null && page.startsWith(ApiClient2.getInstance().baseUrl) ? AccountManager.getInstance().getToken() : "";
    }

    /**
     * 返回告警数量
     */
    @JavascriptInterface
    public String getcount() {
        // Null until setAlarmCount is called.
        return alarmCount;
    }


    /**
     * 跳转购买页面
     */
    @JavascriptInterface
    public void goPurchase(String url) {
        // Opens url in a new BrowserActivity, carrying over only infoMsg.
        intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("intent_string", url);
        intent.putExtra("intent_boolean", infoMsg);
        activity.startActivity(intent);
    }

    /**
     * 存储图片
     * @param url 图片地址
     * @param key 保存完成后回调的js方法名
     */
    @JavascriptInterface
    public void saveImage(String url, final String key) {
        // An empty or null url does nothing and no result reaches the page; otherwise the save
        // result code is handed to the page function named by key.
        if (!TextUtils.isEmpty(url))
            ImageLoader.saveImageToFile(activity, url, code -> callJsOnUi(key, code));
    }

    private void callJsOnUi(final String key, final int code) {
        // Posting to the UI thread lets the save callback come from any thread, since loadUrl must
        // run on the UI thread.
        activity.runOnUiThread(() -> callJs(key, code));
    }

    private void callJs(String key, int code) {
        // For key onSaved and code 1 the loaded URL is javascript:onSaved(1), so the page function
        // gets the code as its only argument.
        webView.loadUrl("javascript:" + key + "(" + code + ")");
    }

    @JavascriptInterface
    public String getResString(String key) {
        // TOKEN follows the same page-prefix rule as getToken, DEVICE_ID falls back to the intent
        // extra like getMacId, PRODUCT_ID needs deviceType set, and an unknown key returns "".
        Logger.debug("getResString", key);
        if ("TOKEN".equals(key)) {
            return getToken();
        } else if ("DEVICE_ID".equals(key)) {
            if (StringUtils.isEmpty(deviceId))
                return activity.getIntent().getStringExtra("intent_device_Id");
            else
                return deviceId;
        } else if ("PRODUCT_ID".equals(key)) {
            return deviceType.getDeviceTAG();
        } else if ("SYSTEM_LA".equals(key)) {
            if ("zh".equals(ClickGuard.getLanguage())) {
            }
            return "cn";
        } else if ("APP_ID".equals(key)) {
            return "YOUR_APP_ID";
        }
        return "";
    }

    /**
     * 新浏览器打开URL （原WebView）
     *
     * @param url 要打开的地址
     */
    @JavascriptInterface
    public void openNewBrowser(String url) {
        // Copies the bridge state into the new BrowserActivity: camera when set, the device ID
        // when non-empty, the Wi-Fi reset flag and infoMsg.
        Logger.info("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null)
            intent.putExtra("intent_bean", camera);
        intent.putExtra("intent_string", url);
        if (!StringUtils.isEmpty(deviceId))
            intent.putExtra("intent_device_Id", deviceId);
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        activity.startActivity(intent);
    }

    /**
     * 新浏览器打开URL （原WebView）
     *
     * @param url 要打开的地址
     */
    @JavascriptInterface
    public void openNewBrowser(String url, boolean scream) {
        // Same extras as the one-argument version, plus IS_SCREAM.
        Logger.info("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null)
            intent.putExtra("intent_bean", camera);
        intent.putExtra("intent_string", url);
        if (!StringUtils.isEmpty(deviceId))
            intent.putExtra("intent_device_Id", deviceId);
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        intent.putExtra("IS_SCREAM", scream);
        activity.startActivity(intent);
    }

    //商城返回
    @JavascriptInterface
    public void back(int goHome) {
        // Only 1 raises returnHome before finishing; any other value just finishes.
        if ( goHome == 1){
            ProjectContext.instance.returnHome = true;
            activity.finish();
        } else {
            activity.finish();
        }
    }

    //商城打开商城页面
    @JavascriptInterface
    public void openMall(){
        // Raises returnHome, then opens the mall with no start URL.
        ProjectContext.instance.returnHome = true;
        openMall(null);
    }

    /**
     * 获取产品id
     */
    @JavascriptInterface
    public String getProductId() {
        // Reads deviceType with no null check, so setDeviceType(DeviceModel) must run before the
        // page calls this.
        return deviceType.getDeviceTAG();
    }
    
    /**
     * 获取设备id
     */
    @JavascriptInterface
    public String getMacId() {
        // Prefers the deviceId field; when it is null or empty, falls back to the host intent's
        // intent_device_Id extra, which may itself be null.
        if (StringUtils.isEmpty(deviceId)){
            return activity.getIntent().getStringExtra("intent_device_Id");
        }else
            return deviceId;
    }

    /**
     * 获取用户id
     */
    @JavascriptInterface
    public String getUserId(){
        return AccountManager.getInstance().getUserId();
    }

    /**
     * 分享接口
     * @param json {"TYPE":"", "TITLE":"", "DESC":"", "LOGO":"", "IMAGE":"", "URL":""}
     */
    @JavascriptInterface
    public void toShare(String json){
        Logger.warn("JSInterface", "json: "+json);
        try {
            // Only four WeChat types act: SHARE_WX_CHAT and SHARE_WX_MOMENT share a web page built
            // from URL, TITLE, DESC and IMAGE, the _IMAGE variants share IMAGE alone; _CHAT
            // targets a chat, _MOMENT the moments feed. Other types do nothing, and bad JSON is
            // printed.
            HashMap<String, Object> share = JsonUtils.parseJson(json);
            String type = (String) share.get("TYPE");
            String title = (String) share.get("TITLE");
            String desc = (String) share.get("DESC");
            String logo = (String) share.get("LOGO");
            String image = (String) share.get("IMAGE");
            String url = (String) share.get("URL");
            if("SHARE_WX_CHAT".equals(type) || "SHARE_WX_MOMENT".equals(type)){
                UMWeb umWeb = new UMWeb(url, title, desc, new UMImage(activity, image));
                new ShareAction(activity).withMedia(umWeb)
                        .setPlatform("SHARE_WX_CHAT".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            }else if("SHARE_WX_CHAT_IMAGE".equals(type) || "SHARE_WX_MOMENT_IMAGE".equals(type)){
                UMImage umImage = new UMImage(activity, image);
                new ShareAction(activity).withMedia(umImage)
                        .setPlatform("SHARE_WX_CHAT_IMAGE".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAlarmCount(String alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setCamera(DeviceBean camera) {
        this.camera = camera;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(DeviceModel deviceType) {
        this.deviceType = deviceType;
    }

    public void setInfoMsg(boolean infoMsg) {
        this.infoMsg = infoMsg;
    }

    public void setIsSetWiFi(boolean isSetWiFi) {
        this.mIsSetWifi = isSetWiFi;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }
    /**
     * This String overload fills deviceTypeName only and leaves deviceType unchanged.
     */
    public void setDeviceType(String type) {
        this.deviceTypeName = type;
    }
}
