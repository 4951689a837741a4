/*
 * Binds a gateway, identified by the mac_id and username extras, to the account and shows the
 * outcome. A loading animation runs while the addCamera request is pending, followed by a success
 * icon and tip or by the failure message. The reply is routed through a RequestHolder whose
 * listener is cleared in onDestroy, so a reply arriving after the screen closes reaches no
 * handler.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import com.welnetra.common.app.BaseContext;

import app.device.api.ApiClient2;
import app.device.model.DeviceModel;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.gateway.client.request.RequestHolder;
import app.frame.core.util.ActivityStack;

/**
 * @desc: 配网成功
 */
public class ConnectedGatewayActivity extends BaseActivity {
    public ImageView successIcon;
    public LinearLayout loadingLayout;
    public TextView stateText;

    /**
     * Read from the intent in initView; if either value is empty, initData starts no request.
     */
    public String macId;
    public String userName;
    public RequestHolder requestHolder = new RequestHolder();

    @Override
    public int getLayoutId() {
        return R.layout.activity_connected_gateway;
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home,
                getString(R.string.add_lock));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            // The home button returns to MainActivity through ActivityStack instead of only
            // closing this screen.
            ActivityStack.getInstance().backTo(MainActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the listener cleared, the null check in the startLoading callback drops a reply
        // that arrives after the activity is gone.
        requestHolder.setListener(null);
    }

    @Override
    public void initData() {
        if (TextUtils.isEmpty(macId) || TextUtils.isEmpty(userName)) {
            return;
        }
        startLoading();
    }

    @Override
    public void initView() {
        initNavBar();
        macId = getIntent().getStringExtra("mac_id");
        userName = getIntent().getStringExtra("username");
        successIcon = viewFinder.getView(R.id.iv_add_success);
        loadingLayout = viewFinder.getView(R.id.ll_gif_loading);
        stateText = viewFinder.getView(R.id.tv_state);

    }

    public final void startLoading() {
        // Binds the scanned gateway to the account under the name given, as SelectedScene binds a scanned gateway; the
        // holder hands the reply on while the screen lives.
        loadingLayout.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);
        requestHolder.setListener(this::onGatewayBound);
        ApiClient2.getInstance().addCamera("ConnectedGatewayActivity", macId, null, userName, "", DeviceModel.GATEWAY_TYPE.getDeviceTAG(), 0, "", "", response -> {
            if (requestHolder.getListener() != null) requestHolder.getListener().onDateReturn(response);
        });
    }

    private void onGatewayBound(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status -> {
            loadingLayout.setVisibility(View.GONE);
            // The loading layout is hidden for either outcome; only a success reports the new
            // device to BaseContext.handleDeviceAdded.
            if (status == ResultCodes.ResultStatus.SUCCESS) {
                successIcon.setVisibility(View.VISIBLE);
                stateText.setText(R.string.add_persent_tips);
                BaseContext.instance.handleDeviceAdded(response);
            } else {
                stateText.setText(status.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
