/*
 * Collects a card in a Stripe multiline card widget and passes it to a CardPresenter to turn into
 * a token for an order. initData fills orderNo and money from the intent. initPresenter then
 * builds the presenter with orderNo and loads, so initData has to run first or the presenter gets
 * a null order number. The done button leads to submitCard.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.widget.TextView;

import com.stripe.android.view.CardMultilineWidget;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.Logger;
import app.module.common.mvp.presenter.CardPresenter;
import com.stripe.android.model.Card;

public class AddCardActivity extends BaseActivity implements CardPresenter.CardView {
    public String tag = AddCardActivity.class.getName();

    public CommonNavBar navBar;
    public CardMultilineWidget cardWidget;
    public CardPresenter presenter;
    public String orderNo;
    public String money;
    public Card cardData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_card;
    }

    @Override
    public void initData() {
        super.initData();
        // Both extras stay null when the caller leaves them out, as PaymentCardsActivity does when
        // it has no order number.
        orderNo = getIntent().getStringExtra("order");
        money = getIntent().getStringExtra("money");
        Logger.i(tag, "订单号：" + orderNo);
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.AddCards_NavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.payment_add_cards));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));

        cardWidget = findViewById(R.id.card_multiline_widget);
        TextView done = findViewById(R.id.add_card_done);
        done.setOnClickListener(this);
    }


    private void onNavBarClick(CommonNavBar.NavAction item) {
        if (item == CommonNavBar.NavAction.LEFT_FIRST) {//返回
            finish();
        }
    }

    @Override
    public void initPresenter() {
        presenter = new CardPresenter(this, orderNo, this);
        presenter.load();
    }

    public final void submitCard(boolean isCreate) {
        // getCard returns null while the widget's input is incomplete or fails validation, so
        // nothing is sent until the card is complete.
        cardData = cardWidget.getCard();
        if (cardData == null) {
            Logger.i(tag, "Invalid Card Data");
            return;
        }
        // The loading indicator goes up before the token request; nothing in this class hides it
        // again.
        showLoading();
        presenter.createToken(cardData.getNumber(), cardData.getExpMonth(), cardData.getExpYear(), cardData.getCvc());
    }

    @Override
    public void onClick(View v) {
        if (R.id.add_card_done == v.getId()) {
            submitCard(false);
        }
    }

}
