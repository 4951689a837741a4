/*
 * Lists the saved payment cards and, when opened for an order, lets a card be picked for that
 * order. Every load goes through loadCards, which builds a fresh CardPresenter with orderNo and
 * calls load. loadCards runs from initPresenter, onResume, pull-to-refresh, load-more and the
 * empty view's retry. Tapping a card while an order is set opens an order info dialog. Adding a
 * card starts AddCardActivity with the order extras.
 */
package com.welnetra.common.ui.activity.stripe;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.NativeListView;

import app.frame.core.util.Logger;
import app.frame.core.net.ApiResponse;
import app.adapter.AlertMsgAdapter;
import app.adapter.PaymentCardAdapter;
import app.dialog.OrderInfoDialog;
import app.module.common.mvp.presenter.CardPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentCardsActivity extends BaseActivity implements AlertMsgAdapter.AlertMsgListener, CardPresenter.CardView {
    public static final String TAG = PaymentCardsActivity.class.getName();
    public CommonNavBar navBar;
    public NativeListView listView;
    public EmptyLayout emptyLayout;
    public List<Map<String, Object>> cards = new ArrayList<>();
    public PaymentCardAdapter adapter;
    public CardPresenter presenter;
    public String orderNo;
    public String money;
    public ApiResponse loadingHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_cards;
    }

    @Override
    public void initData() {
        super.initData();
        orderNo = getIntent().getStringExtra("order");
        money = getIntent().getStringExtra("money");
        Logger.i(TAG, "订单号：" + orderNo);
    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.PaymentCards_NavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.payment_cards));
        navBar.setOnNavBarClick(item -> onNavBarClick(item));

        emptyLayout = ViewFinder.getView(R.id.emptyLayout);
        emptyLayout.setOnClickLinsener(() -> reloadCards());
        listView = ViewFinder.getView(R.id.listView);
    }


    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {//返回
            this.finish();
        }
    }

    private void reloadCards() {
        loadCards(false);
    }

    @Override
    public void initPresenter() {
        adapter = new PaymentCardAdapter(this);
        adapter.setListener(this);

        // Shows the loading indicator before the first load. onResume calls loadCards as well, so
        // the list reloads each time the screen comes back to the foreground, for example after
        // AddCardActivity finishes.
        showLoading();
        loadCards(false);

        listView.loadData(adapter, new NativeListener());
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onItemSelected(Map<String, Object> cardBean) {
        // Without an order number, selecting a card does nothing, so the screen acts as a plain
        // card list.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        OrderInfoDialog dialog = new OrderInfoDialog(this);
        dialog.setCallback(new OrderInfoDialog.OrderInfoCallback() {
            @Override
            public void onPayClick() {
                deleteCard(cardBean);
            }
        });
        dialog.show();
        dialog.setPriceAndBody(money, loadingHelper);
        dialog.setCardInfo(cardBean);
    }


    /**
     * 加载卡片
     */
    public void loadCards(boolean isLoadMore) {
        // Replaces the presenter field on every call, so deleteCard uses the presenter from the
        // latest load and needs at least one load to have run first.
        presenter = new CardPresenter(PaymentCardsActivity.this, orderNo, PaymentCardsActivity.this);
        presenter.load();
    }


    public final void deleteCard(Map<String, Object> card) {
        // Shows loading, then asks the presenter to delete the given card map under this order
        // number.
        showLoading();
        presenter.delete(orderNo, card);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_cards) {
            Intent intent = new Intent(this, AddCardActivity.class);
            // The extras are added only when an order exists; otherwise AddCardActivity reads null
            // for both.
            if (!TextUtils.isEmpty(orderNo)) {
                intent.putExtra("order", orderNo);
                intent.putExtra("money", money);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCards(false);
    }

    private class NativeListener implements NativeListView.PullListener {
        @Override
        public void onRefresh() {
            // Both pull directions end in loadCards, which rebuilds the presenter and loads from
            // scratch.
            loadCards(false);
        }

        @Override
        public void onLoadMore() {
            loadCards(true);
        }
    }
}
