package com.welnetra.common.ui.activity.stripe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The card screens: the card service (Stripe stand-in) answers unpaid, so no token is made. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsActivityTest {

    private static void typeCard(LinearLayout widget, String number, String month, String year, String cvc) {
        String[] values = {number, month, year, cvc};
        for (int i = 0; i < values.length; i++) ((EditText) widget.getChildAt(i)).setText(values[i]);
    }

    private static AddCardActivity addCardFromTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentCardsActivity.class).putExtra("order", "ORD-17").putExtra("money", "9.90");
        PaymentCardsActivity cards = Robolectric.buildActivity(PaymentCardsActivity.class, intent).setup().get();
        assertEquals("ORD-17", cards.presenter.orderNo);
        cards.findViewById(R.id.add_cards).performClick();
        Intent add = shadowOf(cards).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(AddCardActivity.class, add).setup().get();
    }

    /** The saved-card list opens for an order and hands the order to AddCard, whose presenter keeps it. */
    @Test
    public void orderReachesTheAddCardScreen() {
        AddCardActivity add = addCardFromTheList();
        assertEquals("ORD-17", add.orderNo);
        assertEquals("9.90", add.money);
        assertEquals("ORD-17", add.presenter.orderNo);
    }

    /** A valid card goes to the card service, which makes no token: the refusal is shown and the screen stays. */
    @Test
    public void validCardIsRefusedByTheCardService() {
        AddCardActivity add = addCardFromTheList();
        typeCard(add.cardWidget, "4242 4242 4242 4242", "12", "30", "123");
        add.findViewById(R.id.add_card_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("card payments are unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** An invalid card number (Luhn check fails) is sent nowhere. */
    @Test
    public void invalidCardIsNotSent() {
        AddCardActivity add = addCardFromTheList();
        typeCard(add.cardWidget, "4242 4242 4242 4241", "12", "30", "123");
        add.findViewById(R.id.add_card_done).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(add.cardData);
    }

    /** The inline card is sent for a token; the card service answers unpaid and the failure is only logged. */
    @Test
    public void inlineCardGetsNoToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("order", "ORD-19");
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        typeCard(pay.cardInput, "4242424242424242", "1", "29", "999");
        pay.findViewById(R.id.pay).performClick();
        assertTrue(ShadowLog.getLogsForTag(pay.tag).stream().anyMatch(l -> l.msg.equals("card payments are unavailable")));
        assertFalse(pay.isFinishing());
    }
}
