/*
 * Shows the timing tasks of one child device in a paged pull-to-refresh list and opens
 * AddTimingActivity to add or edit them. The device and the permission flag come from the
 * launching intent. The list config built in loadTaskList carries the request for the gateway's
 * task list, and its callback keeps only the tasks of this device. Adding goes straight to the
 * editor for scene switches; for other devices it first shows a popup with two actions, which dims
 * the window until it is dismissed. Both add paths use request code 1, and the list reloads on
 * RESULT_OK for that code and on every resume.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.TimingPlanAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.DensityUtil;
import picker.model.PickerConfig;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 计时
 */
public class TimingActivity extends BaseActivity implements TimingPlanAdapter.ItemClickListener {

    public CommonNavBar navBar;
    public UniversalRVWithPullToRefresh refreshList;
    /**
     * Read from the "intent_bean" extra; initPopupWindow, loadTaskList and every editor launch
     * dereference it.
     */
    public DeviceBean childDevice;
    /**
     * Defaults to true when the extra is absent and is only forwarded unchanged to
     * AddTimingActivity.
     */
    public boolean usePermission;
    public PopupWindow popupWindow;
    public TimingPlanAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    public void initView() {
        // Must be set before initPopupWindow runs, because that method reads the device type.
        childDevice = (DeviceBean) this.getIntent().getSerializableExtra("intent_bean");
        usePermission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        navBar = this.ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.list_icon_add, getString(R.string.timing));
        navBar.setOnNavBarClick(this::onNavBarClick);
        refreshList = this.ViewFinder.getView(R.id.recycle_list);
        initPopupWindow();
    }

    @Override
    public void initData() {
        loadTaskList();
    }

    /**
     * LEFT_FIRST closes with RESULT_OK and no data; RIGHT_FIRST is the add button.
     */
    private void onNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_FIRST) {
            // Scene switches open the editor without an ACTION_TIMING extra, since no popup choice
            // is made.
            if (DeviceModel.isSceneSwitch(childDevice.getChildDeviceType())) {
                Intent i = new Intent(this, AddTimingActivity.class);
                i.putExtra("intent_bean", childDevice);
                i.putExtra("USE_PERMISSION_INDEX", usePermission);
                startActivityForResult(i, 1);
            } else {
                if (popupWindow != null) {
                    // Half opacity lasts while the popup is open; the dismiss listener sets it
                    // back to 1.
                    setWindowAlpha(.5f);
                    // The popup hangs below the nav bar with right gravity and a negative x
                    // offset, which moves it 10dp to the left.
                    popupWindow.showAsDropDown(ViewFinder.getView(R.id.CommonNavBar),
                            DensityUtil.dp2px(TimingActivity.this, -10.f),
                            0,
                            Gravity.RIGHT);
                }
            }
        }
    }

    /**
     * The two rows of the popup, tv_open and tv_close, report clicks to this activity's onClick.
     * Their labels are replaced with the time_up and time_down strings only when the device TAG
     * equals that of DeviceModel.GRM.
     */
    public final void initPopupWindow() {
        View contentView = LayoutInflater.from(this).
                inflate(R.layout.popup_select_timing_add, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);

        if (DeviceModel.GRM.getDeviceTAG().equals(childDevice.getChildDeviceType().getDeviceTAG())) {
            ((TextView) contentView.findViewById(R.id.tv_open))
                    .setText(getString(R.string.time_up));
            ((TextView) contentView.findViewById(R.id.tv_close))
                    .setText(getString(R.string.time_down));
        }

        popupWindow.setWidth(DensityUtil.dp2px(this, 160.f));
        popupWindow.setHeight(DensityUtil.dp2px(this, 100.f));
        // The transparent background drawable, together with the outside-touchable and focusable
        // settings, lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        contentView.findViewById(R.id.tv_open).setOnClickListener(this);
        contentView.findViewById(R.id.tv_close).setOnClickListener(this);

        // Each dismissal, whether from a row click or an outside touch, restores full window
        // opacity.
        popupWindow.setOnDismissListener(this::resetWindowAlpha);

    }

    /**
     * Opens the editor for the tapped task. It is started without a request code, so the list
     * picks up any edits through onResume rather than onActivityResult.
     */
    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        Intent i = new Intent(TimingActivity.this, AddTimingActivity.class);
        i.putExtra("intent_bean", childDevice);
        i.putExtra("USE_PERMISSION_INDEX", usePermission);
        i.putExtra("ITEM", (Serializable) item);

        // "up" maps to 1, "down" to 0, anything else is a numeric action code
        Map<String, Object> todo = MapUtils.getMap(item, "todo");
        Set<String> keys = todo.keySet();
        for (String key : keys) {
            i.putExtra("ACTION_TIMING",
                    "up".equals(todo.get(key)) ? 1 :
                    "down".equals(todo.get(key)) ? 0 : Integer.valueOf((String) todo.get(key)));
            i.putExtra("BUTTON_KEY", key);
        }

        TimingActivity.this.startActivity(i);
    }

    /**
     * Creates a new adapter on every call. The config holds the request URL, the
     * GET_GATEWAY_TIME_TASK_LIST command parameters for the camera id, and the "data"/"task_list"
     * path of the rows.
     */
    public final void loadTaskList() {
        adapter = new TimingPlanAdapter(this, childDevice.getCameraId(),
                childDevice.getChildDeviceType().getDeviceTAG());
        refreshList.setISFirstDeal(false);
        adapter.setItemClickListener(this);

        PickerConfig config = new PickerConfig();
        config.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        config.setSubtitle(ApiClient2.getInstance().requestUrl);
        config.setExtras(ApiClient2.getInstance()
                .buildCommandParams(childDevice.getCameraId(),
                        CommandBuilder.buildCommand("GET_GATEWAY_TIME_TASK_LIST")));
        config.setOptions("data", "task_list");
        config.setText("TimingActivity");
        config.setLeftText("page");
        // Every response from the list widget is passed to requestTaskList together with this same
        // config.
        config.setTags(result -> requestTaskList(config, result));

        // The loading indicator shown here is hidden in requestTaskList when a response arrives.
        showLoading();
        refreshList.loadData(config, adapter, false);
    }

    private void requestTaskList(PickerConfig config, ApiResponse result) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(result, status -> onTaskListLoaded(result, config, status));
    }

    /**
     * Only a SUCCESS status changes the list. Tasks are kept when their "device_id" equals this
     * child device's id. For example, a response with three tasks, two of them for this device,
     * gives two rows.
     */
    private void onTaskListLoaded(ApiResponse result, PickerConfig config, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> taskList = new ArrayList<>();
            List list = MapUtils.getList(MapUtils.getMap(result.getResultMap(), "data"), "task_list");
            for (Object item : list) {
                Map task = (Map) item;
                if (childDevice.getChildDeviceId().equals(task.get("device_id"))) {
                    taskList.add(task);
                }
            }

            // A right text of "1" replaces the data and shows the empty state when nothing
            // matched. Any other value appends, so an empty later response leaves the list
            // unchanged.
            if ("1".equals(config.getRightText())) {
                adapter.setData(taskList);
                if (taskList.isEmpty()) {
                    refreshList.setEmpty(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
                }
            } else {
                adapter.addData(taskList);
            }
        }
    }

    /**
     * Changes the opacity of the whole activity window, not only the popup.
     */
    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    private void resetWindowAlpha() {
        setWindowAlpha(1.f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 1 is used by both add paths, from the nav bar and from the popup.
        if (1 == requestCode) {
            refreshList.setRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // tv_open sends ACTION_TIMING 1 and tv_close sends 0, the same values onItemClick derives
        // from "up" and "down". Dismissing first also restores the window alpha.
        if (R.id.tv_open == viewId) {
            popupWindow.dismiss();
            Intent i = new Intent(this, AddTimingActivity.class);
            i.putExtra("intent_bean", childDevice);
            i.putExtra("ACTION_TIMING", 1);
            i.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(i, 1);
        } else if (R.id.tv_close == viewId) {
            popupWindow.dismiss();
            Intent i = new Intent(this, AddTimingActivity.class);
            i.putExtra("intent_bean", childDevice);
            i.putExtra("ACTION_TIMING", 0);
            i.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including the first display, which covers edits
        // started from onItemClick.
        refreshList.setRefresh();
    }
}
