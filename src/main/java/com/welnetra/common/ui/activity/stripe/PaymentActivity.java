/*
 * Reads a card from a single-line Stripe card input and turns it into a Stripe token directly,
 * with no presenter. Tapping pay runs submitPayment. It reads the card, builds a Stripe client and
 * requests a token with the publishable key held by PaymentConfiguration. On success the token id
 * goes to onTokenCreated. The order number read from the intent is only logged here.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.widget.Button;

import com.stripe.android.view.CardInputWidget;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.Logger;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class PaymentActivity extends BaseActivity {
    public String tag = PaymentActivity.class.getName();

    public CardInputWidget cardInput;
    public String orderNo;


    @Override
    public int getLayoutId() {
        return R.layout.activity_stripe_pay;
    }

    @Override
    public void initData() {
        super.initData();
        orderNo = getIntent().getStringExtra("order");
        Logger.i(tag, "订单号：" + orderNo);

    }

    @Override
    public void initView() {
        CommonNavBar navBar = ViewFinder.getView(R.id.Stripe_NavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_family));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));

        cardInput = findViewById(R.id.card_input_widget);
        Button pay = findViewById(R.id.pay);
        pay.setOnClickListener(this);
    }


    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {//返回
            finish();
        }
    }

    @Override
    public void initPresenter() {

    }

    public final void submitPayment() {
        Card params = cardInput.getCard();
        // A null card means the widget holds no complete, valid card, so no Stripe request is
        // made.
        if (params == null) {
            Logger.i(tag, "Invalid Card Data");
            return;
        }

        Stripe creator = new Stripe(this);
        PaymentConfiguration config = PaymentConfiguration.getInstance();
        // The publishable key has to be set in the PaymentConfiguration singleton before this
        // screen submits a card.
        String key = config.getPublishableKey();

        // onSuccess receives the created token and onError receives the failure. A failure is only
        // logged, so the screen shows no change.
        creator.createToken(params, key, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                // Logs only the card's last four digits and the token id.
                Logger.i(tag, "token--" + token.getCard().getLast4() + "---" + token.getId());
                onTokenCreated(token.getId());
            }

            @Override
            public void onError(Exception error) {
                Logger.i(tag, error.getLocalizedMessage());
            }
        });
    }

    /**
     * Runs from the token callback's success branch and only shows the loading indicator.
     */
    public final void onTokenCreated(String id) {
        showLoading();
    }


    @Override
    public void onClick(View v) {
        if (R.id.pay == v.getId()) {
            submitPayment();
        }
    }

}
