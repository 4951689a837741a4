/*
 * Drives an Alipay payment from the mall page. A logged-in user opens BrowserActivity on mallUrl,
 * starts a payment for product P-7, and waits for the result. Because Alipay answers unpaid, the
 * listener gets FAIL, the pay_fail toast is shown, and the server still lists the order for P-7.
 */
package app.device.api;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.frame.core.ResultCodes;
import app.run.CloudRule;

/** A product paid by Alipay from the mall page; the Alipay stand-in answers unpaid and the page is told it failed. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void unpaidAlipayAnswerEndsInPaymentFailed() throws Exception {
        cloud.login("13800000117");
        Intent mall = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("intent_string", ApiClient2.getInstance().mallUrl);
        // setup takes the activity through its lifecycle so the page exists before startPayment
        // uses it.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, mall).setup().get();
        List<ResultCodes.ResultStatus> results = new ArrayList<>();
        PayManager.getInstance().startPayment(page, "P-7", "1", PayManager.PayChannel.ALI, results::add);

        // until polls for the result, because startPayment reports through its listener rather
        // than on return.
        until(() -> !results.isEmpty());
        assertEquals(ResultCodes.ResultStatus.FAIL, results.get(0));
        assertEquals(ProjectContext.appContext.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        // The order is recorded on the server even though payment failed: the first row of
        // getPayList names product P-7.
        assertEquals("P-7", ((List<Map<?, ?>>) cloud.call("getPayList").get("data")).get(0).get("product_id"));
    }
}
