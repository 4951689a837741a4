package com.welnetra.common.ui.activity;

import static app.run.CloudRule.until;
import static com.welnetra.common.ui.activity.Screens.device;
import static com.welnetra.common.ui.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.dzs.projectframe.base.ProjectContext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.api.PayManager;
import app.device.listener.JsBridge;
import app.device.model.DeviceModel;
import app.run.CloudRule;

/** A page in the app's web view reaches the app through the interface CustomWebView adds as "JSInterface". */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /** What the page's script calls as window.JSInterface. */
    static JsBridge js(BrowserActivity page) {
        return (JsBridge) shadowOf(page.webView).getJavascriptInterface("JSInterface");
    }

    /** The web view tells its client that the page it was given starts loading, as a real one does. */
    static BrowserActivity started(BrowserActivity page) {
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, shadowOf(page.webView).getLastLoadedUrl(), null);
        return page;
    }

    /** The cloud-storage page as CameraSettings opens it for a camera. */
    static BrowserActivity cloudStoragePage(String camera) {
        return open(BrowserActivity.class, "intent_bean", device(camera, "Q1"), "intent_string", ApiClient2.getInstance().cloudStorageUrl,
                "intent_type", "2", "intent_device_Id", camera, "intent_boolean", false);
    }

    static BrowserActivity mallPage() {
        return open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().mallUrl);
    }

    /** An app on the phone. */
    static void install(String name) {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** WeChat on the phone as the WeChat SDK checks it: WeChat's signature and its pay entry. */
    static void installWeChat() throws ReflectiveOperationException {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    static List<Map<?, ?>> payments(CloudRule cloud) throws InterruptedException {
        return (List<Map<?, ?>>) cloud.call("getPayList").get("data");
    }

    /** A page's file input gets the picture picked from the album. */
    @Test
    public void fileInputGetsThePickedPicture() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().helpUrl);
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, chosen::add, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen.get(0)[0]);
    }

    /** A cancelled pick hands the file input nothing. */
    @Test
    public void cancelledPickHandsTheInputNothing() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().helpUrl);
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, chosen::add, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    /** The page closes itself to go home, or opens the app's home screen. */
    @Test
    public void pageClosesItselfOrGoesHome() {
        BrowserActivity page = mallPage();
        js(page).toHomePager();
        assertEquals(LearningCenterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ProjectContext.instance.returnHome = false;
        js(page).back(1);
        assertTrue(page.isFinishing());
        assertTrue(ProjectContext.instance.returnHome);
    }

    /** A page whose session ran out logs the user out to the login screen. */
    @Test
    public void pageSendsTheUserToLogIn() throws Exception {
        cloud.login("13800000163");
        BrowserActivity page = mallPage();
        js(page).toLogin();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The add-device guide opens the scan screen for its type, then the last add step. */
    @Test
    public void guidePageOpensTheAddDeviceScreens() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().helpUrlPrefix + "Q1");
        js(page).toNativePage("DEVICE_SCAN", "Q1");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Q1", scan.getStringExtra("device_type_str"));

        js(page).toNativePage("DEVICE_ADD", "Q1");
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectedSceneActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("IS_BIND", false));
        assertEquals(DeviceModel.Q1, DeviceBindChecker.getInstance().getDeviceInfo());
    }

    /** A device's page opens the settings screen of its kind and closes; a gateway page starts pairing a child. */
    @Test
    public void devicePageOpensSettingsByKindAndGatewayPairing() {
        BrowserActivity page = cloudStoragePage("CAM-4");
        js(page).toNativePage("DEVICE_SET", "Q1");
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CAM-4", ((app.device.model.DeviceBean) settings.getSerializableExtra("intent_bean")).getCameraId());
        assertTrue(page.isFinishing());
        js(cloudStoragePage("CAM-4")).toNativePage("DEVICE_SET", "G-C1");
        assertEquals(DeviceSettingsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        BrowserActivity gateway = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().gatewayChildUrl + "G-C1&pid=GW-4", "intent_device_Id", "GW-4");
        js(gateway).toNativePage("GATEWAY_CONFIG", "{\"GID\":\"GW-4\",\"PID\":\"G-C1\"}");
        Intent pair = shadowOf(gateway).getNextStartedActivity();
        assertEquals(SmartGatewayCfgActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals("GW-4", pair.getStringExtra("device_id"));
        assertEquals("G-C1", pair.getStringExtra("device_type"));
    }

    /** The Wi-Fi page of a type the app does not know opens nothing. */
    @Test
    public void unknownTypeOpensNoWifiScreen() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().resetWifiUrl + "X9");
        js(page).toWifiPager("X9");
        assertNull(shadowOf(page).getNextStartedActivity());
        js(page).toWifiPager("Q1");
        assertEquals(DeviceWifiSetActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A device's page reads the user's session, the device and the phone's Wi-Fi from the app. */
    @Test
    public void devicePageReadsTheAppsData() throws Exception {
        String userId = cloud.login("13800000164");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:11:22:33:44:55");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        JsBridge js = js(started(cloudStoragePage("CAM-5")));

        assertEquals(ProjectContext.preferences.getString("token"), js.getToken());
        assertEquals(js.getToken(), js.getResString("TOKEN"));
        assertEquals(userId, js.getUserId());
        assertEquals("CAM-5", js.getMacId());
        assertEquals("Q1", js.getDeviceTypeStr());
        assertEquals("Q1", js.getResString("PRODUCT_ID"));
        assertEquals("CAM-5", js.getResString("DEVICE_ID"));
        assertEquals("4", js.getDeviceType());
        assertEquals(2, js.getType());
        assertEquals("cn", js.getLang());
        assertEquals(1, js.isConnectedWiFi());
    }

    /** A page from outside the app's server, opened in the app's browser, gets no token. */
    @Test
    public void outsidePageGetsNoToken() throws Exception {
        cloud.login("13800009901");
        JsBridge js = js(started(open(BrowserActivity.class, "intent_string", "https://example.org/news.html")));
        assertEquals("", js.getToken());
        assertEquals("", js.getResString("TOKEN"));
    }

    /** A page opened with no device reads its id from the intent, and no Wi-Fi as 0. */
    @Test
    public void pageWithoutDeviceReadsTheIntentsIdAndNoWifi() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().resetWifiUrl + "G3", "intent_device_Id", "CAM-6", "reset_wifi", true);
        assertEquals("CAM-6", js(page).getResString("DEVICE_ID"));
        assertEquals("", js(page).getDeviceTypeStr());
        assertEquals(0, js(page).isConnectedWiFi());
    }

    /** A page saves a picture of the user's to the phone's Pictures and is told it is done. */
    @Test
    public void pageSavesAPictureToPictures() throws Exception {
        cloud.login("13800000165");
        File cos = new File(System.getProperty("cos.dir", new File(System.getProperty("java.io.tmpdir"), "cos-standin").getPath()), "avatars/face.png");
        cos.getParentFile().mkdirs();
        android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cos)) {
            face.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().aboutUsUrl);
        js(page).saveImage(cloud.cloud.url() + "/cos/avatars/face.png", "saved");

        until(() -> "javascript:saved(0)".equals(shadowOf(page.webView).getLastLoadedUrl()));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "face.png").isFile());
    }

    /** The page asks to call a number: after the user agrees the phone dials it. A share goes to WeChat. */
    @Test
    public void pageCallsANumberAndSharesToWeChat() {
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().aboutUsUrl);
        js(page).telCall("4008001234");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        js(page).toShare("{\"TYPE\":\"SHARE_WX_CHAT\",\"TITLE\":\"Our app\",\"DESC\":\"Try it\",\"IMAGE\":\"\",\"URL\":\"" + ApiClient2.getInstance().aboutUsUrl + "\"}");
        ShareAction shared = ShareAction.SENT.get(ShareAction.SENT.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals(ApiClient2.getInstance().aboutUsUrl, ((com.umeng.socialize.media.UMWeb) shared.getMedia()).toUrl());
    }

    /** A page opens another page in a new browser with its device, or the mall on the home screen. */
    @Test
    public void pageOpensANewBrowserOrTheMall() {
        BrowserActivity page = cloudStoragePage("CAM-8");
        js(page).openNewBrowser(ApiClient2.getInstance().cloudUrl);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiClient2.getInstance().cloudUrl, next.getStringExtra("intent_string"));
        assertEquals("CAM-8", next.getStringExtra("intent_device_Id"));

        js(page).toNativePage("MALL_HOME", ApiClient2.getInstance().mallUrl + "?goods=3");
        Intent mall = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));
        HomeActivity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class, mall).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApiClient2.getInstance().mallUrl + "?goods=3", shadowOf(home.mallFragment.webView).getLastLoadedUrl());
    }

    /** "buy" opens the purchase page; the mall button opens the learning centre's mall. */
    @Test
    public void purchaseAndMallButtons() {
        BrowserActivity page = cloudStoragePage("CAM-9");
        js(page).goPurchase(ApiClient2.getInstance().cloudServiceUrl);
        assertEquals(ApiClient2.getInstance().cloudServiceUrl, shadowOf(page).getNextStartedActivity().getStringExtra("intent_string"));
        js(page).openMall();
        Intent mall = shadowOf(page).getNextStartedActivity();
        assertEquals(LearningCenterActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));
    }

    /** A product bought on the mall page with Alipay: the cloud makes the order, Alipay answers unpaid. */
    @Test
    public void mallOrderPaidWithAlipayEndsUnpaid() throws Exception {
        cloud.login("13800000166");
        install("com.eg.android.AlipayGphone");
        BrowserActivity page = mallPage();
        js(page).getOrderId("NO-9", "19.9", "mall_alipay_app");

        until(() -> ProjectContext.appContext.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> order = payments(cloud).get(0);
        assertEquals("NO-9", order.get("product_id"));
        assertEquals("ALI", order.get("pay_channel"));
        assertTrue(String.valueOf(order.get("order_info")).contains("sign="));
        assertEquals(ApiClient2.getInstance().mallUrl, shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    /** Without the payment app on the phone the page's payment stops with a hint. */
    @Test
    public void paymentWithoutItsAppStops() throws Exception {
        cloud.login("13800000167");
        BrowserActivity page = mallPage();
        js(page).toPay("NO-10", "9.9", "WECHAT");
        assertEquals(ProjectContext.appContext.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());
        js(page).getOrderId("NO-10", "9.9", "alipay_app");
        assertEquals(ProjectContext.appContext.getString(R.string.Please_install_Alipay_client), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(payments(cloud).isEmpty());
    }

    /** Cloud storage paid with WeChat: WeChat is handed the request the cloud signed; nothing is paid. */
    @Test
    public void weChatIsHandedTheCloudsPayRequest() throws Exception {
        cloud.login("13800000168");
        installWeChat();
        BrowserActivity page = cloudStoragePage("CAM-10");
        js(page).toPay("CS-10", "30", "WECHAT");

        Intent[] weChat = new Intent[1];
        until(() -> (weChat[0] = shadowOf(page).getNextStartedActivity()) != null);
        Map<?, ?> order = payments(cloud).get(0);
        assertEquals("CS-10", order.get("product_id"));
        assertEquals("com.tencent.mm", weChat[0].getComponent().getPackageName());
        for (String k : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"}) {
            assertEquals(k, order.get(k), weChat[0].getStringExtra("_wxapi_payreq_" + k));
        }
        assertEquals(ApiClient2.getInstance().cloudStorageUrl, shadowOf(page.webView).getLastLoadedUrl());
    }

    /** A mall order WeChat reports paid (set by the test) opens the order list; unpaid opens the order. */
    @Test
    public void paidMallOrderOpensTheOrderListUnpaidTheOrder() throws Exception {
        cloud.login("13800000169");
        installWeChat();
        BrowserActivity page = mallPage();
        js(page).getOrderId("NO-12", "9.9", "mall_wechat_app");
        until(() -> shadowOf(page).getNextStartedActivity() != null); // WeChat is handed the order
        assertEquals("NO-12", payments(cloud).get(0).get("order_no"));
        PayManager.getInstance().onPayFailed(); // WeChat's answer: not paid
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(ApiClient2.getInstance().orderDetailUrl + "?id=NO-12", order.getStringExtra("intent_string"));

        BrowserActivity again = mallPage();
        js(again).getOrderId("NO-13", "9.9", "mall_wechat_app");
        until(() -> shadowOf(again).getNextStartedActivity() != null);
        PayManager.getInstance().onPaySuccess(); // paid, set by the test
        Intent list = shadowOf(again).getNextStartedActivity();
        assertEquals(ApiClient2.getInstance().orderListUrl, list.getStringExtra("intent_string"));
        assertTrue(again.isFinishing());
    }

    /** A service paid (set by the test) on the pay-result page tells the page and the app, and closes it. */
    @Test
    public void paidServiceTellsThePageAndTheApp() throws Exception {
        cloud.login("13800000170");
        install("com.eg.android.AlipayGphone");
        List<String> events = new ArrayList<>();
        ProjectContext.EventReceiver receiver = r -> events.add(r.getTaskId());
        ProjectContext.register(receiver);
        BrowserActivity page = open(BrowserActivity.class, "intent_string", ApiClient2.getInstance().payResultUrl + "?pay=1");
        js(page).toPay("CS-11", "30", "ALI");
        until(() -> ProjectContext.appContext.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast())); // Alipay: unpaid
        assertFalse(events.contains("pay_succ"));

        PayManager.getInstance().onPaySuccess(); // paid, set by the test
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:pay_success()", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(events.contains("pay_succ"));
        assertTrue(page.isFinishing());
        ProjectContext.unregister(receiver);
    }

    /** The cloud video trial page tells the alarm list, which asks the cloud again and shows its page anew. */
    @Test
    public void cloudVideoTrialReloadsTheAlarmList() throws Exception {
        cloud.login("13800000171");
        EventMessageActivity screen = open(EventMessageActivity.class, "intent_bean", device("CAM-13", "Q1"));
        android.webkit.WebView web = screen.alertFragment.getView().findViewById(R.id.EventWV);
        until(() -> (ApiClient2.getInstance().alarmUrl + "0").equals(shadowOf(web).getLastLoadedUrl()));
        web.loadUrl(ApiClient2.getInstance().cloudUrl); // the user follows the page's trial link

        ((JsBridge) shadowOf(web).getJavascriptInterface("JSInterface")).cloudVideoTrial("1");
        until(() -> (ApiClient2.getInstance().alarmUrl + "0").equals(shadowOf(web).getLastLoadedUrl()));
    }
}
