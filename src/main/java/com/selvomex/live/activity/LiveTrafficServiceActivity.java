/*
 * Shows the live traffic service screen: a circular progress bar, a list of bought services and a
 * bottom price sheet. initView finds the views and initValues builds the list request, so initView
 * must run first because the list view is assigned there. Tapping the nav bar's right text builds
 * and shows a new price dialog each time. Its three price labels send their clicks to this
 * activity's onClick.
 */
package com.selvomex.live.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;

import app.adapter.BoughtAdapter;
import app.device.api.ApiClient2;
import picker.model.PickerConfig;

/**
 * 直播流量服务界面
 */
public class LiveTrafficServiceActivity extends BaseActivity {

    public static final String CLASS_NAME = LiveTrafficServiceActivity.class.getName();

    public CommonNavBar navBar;
    public UniversalRecycleView serviceList;
    public CircleProgressBar progressBar;
    public PickerConfig listRequest;
    public Dialog priceDialog;
    public TextView basisPriceView;
    public TextView professionPriceView;
    public TextView advancedPriceView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_livetrafficservice;
    }

    @Override
    public void initValues() {
        // The request shows the NO_LIST_DATA empty state, reads its rows from the "data" key and
        // is tagged with the class name.
        listRequest = new PickerConfig();
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        listRequest.setSubtitle(ApiClient2.getInstance().trafficServiceUrl);
        listRequest.setOptions("data");
        BoughtAdapter listAdapter = new BoughtAdapter(this);
        listRequest.setText(CLASS_NAME);
        listRequest.setChecked(false);
        // The response is passed to checkResult, but both SUCCESS and FAIL are no-ops, so list
        // display depends on the adapter and the list view alone.
        listRequest.setTags(response -> {
            ApiClient2.getInstance().checkResult(response, status -> {
                switch (status) {
                    case SUCCESS:
                        break;
                    case FAIL:
                        break;
                }
            });
        });
        serviceList.loadData(listRequest, listAdapter);
    }

    @Override
    public void initView() {
        initNavBar();
        progressBar = viewHelper.getView(R.id.c_progress_bar);
        // The bar is set to a fixed 99 out of 100; nothing else in this class changes it.
        progressBar.setMaxProgress(100);
        progressBar.setProgress(99);
        serviceList = viewHelper.getView(R.id.recycle_list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_basis_price) {
        }else if (v.getId() == R.id.tv_profession_price){

        }
    }

    public final void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.buy_flow),
                getString(R.string.live_traffic_service));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }else if (action == CommonNavBar.NavAction.RIGHT_TEXT){
            //弹框
            showPriceDialog();
        }
    }

    /**
     * 弹框
     */
    public final void showPriceDialog() {
        // A fresh dialog and fresh label views are created on each call and replace the previous
        // field values.
        priceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_service_dialog, null);
        basisPriceView = view.findViewById(R.id.tv_basis_price);
        professionPriceView = view.findViewById(R.id.tv_profession_price);
        advancedPriceView = view.findViewById(R.id.tv_advanced_price);
        // The labels share this activity's onClick, where they are told apart by view id.
        basisPriceView.setOnClickListener(this);
        professionPriceView.setOnClickListener(this);
        advancedPriceView.setOnClickListener(this);
        priceDialog.setContentView(view);
        priceDialog.setCanceledOnTouchOutside(true);
        // Pins the sheet to the bottom at full width and content height, with the bottom-dialog
        // animation. A touch outside closes it.
        priceDialog.getWindow().setGravity(Gravity.BOTTOM);
        priceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        priceDialog.show();
    }
}
