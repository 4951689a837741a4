/*
 * Starts in-app payments through the WeChat or Alipay SDK. startPayment (by product) or
 * startOrderPayment (for an existing order) checks login, keeps the activity, callback and order
 * state on the shared instance, and asks ApiClient2 for pay parameters. handleResult routes them
 * to startChannelPay, which hands the result map to the chosen channel. Alipay returns its outcome
 * to handleAlipayResult on the UI thread; WeChat's sendReq returns nothing here, and the public
 * onPay methods handle outcomes. Because state lives on one instance, a new payment replaces the
 * previous activity and callback.
 */
package app.device.api;

import com.alipay.sdk.app.PayTask;
import com.dzs.projectframe.base.ProjectContext;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.Map;
import java.util.Objects;

public class PayManager {
    /**
     * Passed as the request tag on every ApiClient2 call made by this class.
     */
    public static final String TAG = "g.p.a.e.t0";

    public static PayManager instance;
    public BaseActivity activity;
    public ResultCodes.ResultCallback payCallback;
    /**
     * True only for order payments; it makes onPaySuccess send a queryOrder request for orderNo.
     */
    public boolean needsOrderQuery;
    public String orderNo;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public enum PayChannel {
        WECHAT("wechat"),
        ALI("alipay");

        PayChannel(String str) {
            type = str;
        }

        /**
         * Lowercase channel name carried with each enum constant.
         */
        public String type;
    }

    private void onPayPrepared(PayChannel payChannel, ApiResponse response, ResultCodes.ResultStatus status) {
        // Only SUCCESS and FAIL are acted on; any other status does nothing.
        switch (status) {
            case SUCCESS:
                startChannelPay(payChannel, response);
                break;
            case FAIL:
                onPayFailed();
                break;
        }
    }

    public void startPayment(BaseActivity activity, String productId, String mode, PayChannel payChannel, ResultCodes.ResultCallback callback) {
        // When login is required and missing, the method returns without calling the callback.
        if (!AccountManager.getInstance().requireLogin(activity)) return;

        activity = Objects.requireNonNull(activity, "activity can not be null");
        this.activity = activity;
        this.payCallback = callback;
        // Cleared so that a flag left over from an earlier order payment does not trigger an order
        // query.
        this.needsOrderQuery = false;
        //获取支付信息
        ApiClient2.getInstance().startPay(TAG, productId, mode, payChannel, response -> {
            requestPayPrepare(payChannel, response);
        });
    }

    private void onQueryPrepared(PayChannel payChannel, ApiResponse response, ResultCodes.ResultStatus status) {
        switch (status) {
            case SUCCESS:
                startChannelPay(payChannel, response);
                break;
            case FAIL:
                onPayFailed();
                break;
        }
    }

    public void startOrderPayment(BaseActivity activity, String orderNo, String mode, PayChannel payChannel, ResultCodes.ResultCallback callback) {
        if (!AccountManager.getInstance().requireLogin(activity)) return;

        activity = Objects.requireNonNull(activity, "activity can not be null");
        this.activity = activity;
        this.payCallback = callback;
        this.orderNo = orderNo;
        // Kept for the order query that follows a successful payment.
        this.needsOrderQuery = true;
        ApiClient2.getInstance().startOrderPay(TAG, orderNo, mode, payChannel, response -> {
            requestPayQuery(payChannel, response);
        });
    }

    public final void startChannelPay(PayChannel payChannel, ApiResponse response) {
        // A null result map ends the flow silently, with no callback and no loading dismissal.
        if (response.getResultMap() != null) {
            switch (payChannel) {
                case WECHAT:
                    startWechatPay(activity, response.getResultMap());
                    break;
                case ALI:
                    startAlipayPay(activity, response.getResultMap());
                    break;
            }
        }
    }

    public final void startWechatPay(BaseActivity activity, Map<String, Object> payInfo) {
        // The app id is registered again on every payment before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        //调起微信支付所需参数
        request.appId = MapUtils.getString(payInfo, "appid");
        request.partnerId = MapUtils.getString(payInfo, "partnerid");
        request.prepayId = MapUtils.getString(payInfo, "prepayid");
        request.nonceStr = MapUtils.getString(payInfo, "noncestr");
        request.timeStamp = MapUtils.getString(payInfo, "timestamp");
        request.packageValue = MapUtils.getString(payInfo, "package");
        request.sign = MapUtils.getString(payInfo, "sign");
        request.extData = "app data";
        api.sendReq(request);
    }

    private void requestPayPrepare(PayChannel payChannel, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> {
            onPayPrepared(payChannel, response, status);
        });
    }

    private void requestPayQuery(PayChannel payChannel, ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, status -> {
            onQueryPrepared(payChannel, response, status);
        });
    }

    public final void startAlipayPay(BaseActivity activity, Map<String, Object> payInfo) {
        // payV2 blocks until the payment UI finishes, so it runs on a new thread and posts the
        // result back with runOnUiThread.
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(MapUtils.getString(payInfo, "order_info"), true);
            // An empty or missing result returns without reaching any outcome handler.
            if (result == null || result.isEmpty()) return;
            activity.runOnUiThread(() -> {
                handleAlipayResult(result);
            });
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleAlipayResult(Map<String, String> result) {
        String resultStatus = result.get("resultStatus");
        if ("9000".equals(resultStatus)) {
            // 支付成功
            onPaySuccess();
        } else if ("8000".equals(resultStatus)) {
            // 支付结果确认中
            onPayUnknown();
        } else {
            // 支付失败
            onPayFailed();
        }
    }

    /**
     * The cancel and pending outcomes only dismiss loading and toast; payCallback is not called
     * for either.
     */
    public void onPayCancelled() {
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_cancel));
    }

    public void onPayFailed() {
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_fail));
        if (payCallback != null) {
            payCallback.onResult(ResultCodes.ResultStatus.FAIL);
        }
    }

    public void onPayUnknown() {
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_result_lod));
    }

    public void onPaySuccess() {
        activity.dismissLoading();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_success));
        if (needsOrderQuery) {
            // The order query runs asynchronously, and the success callback below fires without
            // waiting for it.
            ApiClient2.getInstance().queryOrder(TAG, orderNo, response -> {
                ApiClient2.getInstance().handleResult(response, status -> {
                    status.ordinal();
                });
            });
        }
        if (payCallback != null) {
            payCallback.onResult(ResultCodes.ResultStatus.SUCCESS);
        }
    }
}
