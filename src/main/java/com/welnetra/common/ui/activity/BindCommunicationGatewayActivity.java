/*
 * Lists gateways for binding and links to the add-gateway screen. initView creates the adapter and
 * underlines the add link. loadData builds the list request; when BaseContext holds a pending
 * response, it first fills the adapter with that response's "data" items so the list shows them
 * before the new load returns. The load's callback only closes the loading dialog and checks the
 * result, and the nav bar either goes back or returns to MainActivity.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.DeviceSelectAdapter2;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ActivityStack;
import app.frame.core.util.MapUtils;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Map;

//绑定网关
public class BindCommunicationGatewayActivity extends BaseActivity {

    public UniversalRecycleView deviceRecycleView;
    public DeviceSelectAdapter2 deviceAdapter;
    public static String logTag = BindCommunicationGatewayActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_communication_gateway;
    }

    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.add_lock));
        navBar.setOnNavBarClick((action) -> onNavBarClick(action));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            // Only the add link is handled here; nav bar clicks go through onNavBarClick.
            viewFinder.jump(this, AddGatewayActivity.class, false);
        }
    }

    public final void refreshDeviceList(ApiResponse response) {
        // The dialog is closed before the result is examined, so it also closes on failure.
        DialogHelper.getInstance().dismiss();
        ApiClient2.getInstance().handleResult(response, status -> {
            switch (status) {
                case SUCCESS:
                    break;
            }
        });
    }

    private void onDevicesLoaded(ApiResponse response) {
        refreshDeviceList(response);
    }

    @Override
    public void loadData() {
        PickerConfig config = new PickerConfig();
        config.setSubtitle(ApiClient2.getInstance().gatewayListUrl);
        config.setExtras(ApiClient2.getInstance().getDeviceList());
        config.setOptions("data");
        config.setText(logTag);
        config.setChecked(false);
        config.setTags(response -> onDevicesLoaded(response));
        // Both branches start the same load, and the pending data only sets what the adapter holds
        // beforehand. deviceAdapter must already exist from initView, or setData fails.
        if(BaseContext.instance.getPendingRequest() != null){
            //已有保存的数据时先填充到列表
            ArrayList<Map<String, Object>> itemList = MapUtils.getMapList(BaseContext.instance.getPendingRequest().getResultMap(), "data");
            deviceAdapter.setData(itemList);
            deviceRecycleView.loadData(config,deviceAdapter);
        }else {
            deviceRecycleView.loadData(config, deviceAdapter);
        }

    }

    @Override
    public void initView() {
        initNavBar();
        deviceRecycleView = viewFinder.getView(R.id.device_list);
        ((TextView) viewFinder.getView(R.id.tv_add)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deviceAdapter = new DeviceSelectAdapter2(this);
    }


    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            // The home icon goes back to MainActivity through ActivityStack instead of just
            // closing this screen.
            ActivityStack.getInstance().returnToActivity(MainActivity.class);
        }
    }

}
