/*
 * Checks that both payment libraries report no completed payment. Alipay's payV2 answers with a
 * result status other than the two codes asserted against. Stripe's createToken reports an error
 * instead of a token.
 */
package app.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.junit.Test;

/** The billing stand-ins never report a payment as made. */
public class UnpaidBillingTest {

    @Test
    public void alipayAnswersUnpaid() {
        String status = new PayTask(null).payV2("app_id=1&biz_content={}", true).get("resultStatus");
        assertNotEquals("9000", status);
        assertNotEquals("8000", status);
    }

    @Test
    public void stripeMakesNoCardToken() {
        Token[] token = new Token[1];
        Exception[] error = new Exception[1];
        // The assertions follow with no waiting. The callback must therefore run before
        // createToken returns, and it must call onError with a plain Exception.
        new Stripe(null).createToken(new Card("4242424242424242", 12, 2030, "123"), "pk_test", new TokenCallback() {
            @Override
            public void onError(Exception e) {
                error[0] = e;
            }

            @Override
            public void onSuccess(Token t) {
                token[0] = t;
            }
        });
        assertNull(token[0]);
        assertEquals(Exception.class, error[0].getClass());
    }
}
