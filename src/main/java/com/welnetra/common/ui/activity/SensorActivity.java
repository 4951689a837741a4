/*
 * Shows one child device from intent extras in one of three forms, chosen by its type: a
 * temperature and humidity readout for DeviceModel.GTE, a four-key scene-switch panel, or, for
 * every other type, a paged device log list that can be filtered to one day. initIntentData stores
 * the device bean and a name/status map. initView then picks the branch, starts its request and
 * sets which sections are visible. Every request goes through ApiClient2 and lands in a callback
 * that passes the response to checkResult before a handler updates views or shows the error
 * message. On the scene-switch panel, selectedIndex ties the tapped edit button to the label
 * rewritten when the rename succeeds, and tapping a key row executes the links of the matching
 * type. On the log list, the calendar callbacks rewrite the filter in listRequest and reload, and
 * each page is regrouped with date header rows.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import framework.adapter.base.ItemTypeProvider;
import app.adapter.MessageAdapter2;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.dialog.CalendarDialog;
import app.dialog.HolderAlertDialog;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorActivity extends BaseActivity implements CalendarDialog.CalendarCallback {
    public CommonNavBar navBar;
    public DeviceBean device;
    /**
     * Map from the "DEVICE_ITEM" extra; initView reads its "device_name" as the title and its
     * "device_status" for the status text.
     */
    public Map<String, Object> deviceItem;
    public HolderAlertDialog inputDialog;
    /**
     * Index 0 to 3 of the key being renamed, taken from the tapped edit button's tag and read
     * again when the dialog is confirmed and when the rename result arrives.
     */
    public int selectedIndex;
    /**
     * Key label view ids, indexed by key number 0 to 3; both the rename result and the sub-device
     * list write into these, so any index outside 0 to 3 throws.
     */
    public int[] nameIds = new int[]{R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4};

    /**
     * Day shown in the calendar, kept as dash-joined year, month and day text; starts as today and
     * is split on dashes into three integers when the picker opens.
     */
    public String selectedDate;
    public UniversalRVWithPullToRefresh recyclerView;
    public CalendarDialog datePicker;
    /**
     * Paged log-list request config, created only in initLogList; the calendar callbacks change
     * its extras and reload the list with it.
     */
    public PickerConfig listRequest;
    public MessageAdapter2 adapter;
    /**
     * Start-of-day timestamp of the picked day as text; null until a day is picked, so the first
     * log request is built with null.
     */
    public String timestamp;
    @Override
    public int getLayoutId() {
        return R.layout.activity_sensor;
    }

    @Override
    public void initIntentData() {
        super.initData();
        setStatusBarColor(R.color.windows_bg);
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");

    }

    @Override
    public void initView() {
		// Both extras are required; without either one, no view is set up and no click listener is
		// attached.
		if (device == null || deviceItem == null) {
			return;
		}
        // Must be looked up before the type branch, because initLogList hands this view to
        // loadData.
        recyclerView = viewFinder.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);
        // One request per device type: GTE reads sensor values, a scene switch loads its
        // sub-device names into the key labels, and anything else starts the log list.
        if (DeviceModel.GTE == device.getChildDeviceType()) {
            fetchSensorValues();
        } else if (DeviceModel.isSceneSwitch(device.getChildDeviceType())) {
            fetchSubDevices(device.getChildDeviceId());
        } else {
			initLogList();
		}
        // Scene switches hide the log section and list card and show the key panel, whose edit
        // buttons open the rename dialog and whose key rows fetch links.
        if (DeviceModel.isSceneSwitch(device.getChildDeviceType())){
            viewFinder.setVisible(R.id.ll_sel_logs, false);
            viewFinder.setVisible(R.id.card_list_view, false);
            viewFinder.setVisible(R.id.vs_switch, true);
            viewFinder.setOnClickListener(R.id.iv_edit_btn_1, this);
            viewFinder.setOnClickListener(R.id.iv_edit_btn_2, this);
            viewFinder.setOnClickListener(R.id.iv_edit_btn_3, this);
            viewFinder.setOnClickListener(R.id.iv_edit_btn_4, this);
            viewFinder.setOnClickListener(R.id.rl_btn_1, this);
            viewFinder.setOnClickListener(R.id.rl_btn_2, this);
            viewFinder.setOnClickListener(R.id.rl_btn_3, this);
            viewFinder.setOnClickListener(R.id.rl_btn_4, this);
            initInputDialog();
        } else {
            // GTE shows the temperature and humidity block in place of the logs; all other types
            // hide the switch panel and show the log section and list.
            if (DeviceModel.GTE == device.getChildDeviceType()) {
                viewFinder.setVisible(R.id.ll_sel_logs, false);
                viewFinder.setVisible(R.id.card_list_view, false);
                viewFinder.setVisible(R.id.vs_tempera_humidity, true);
            }else {
                viewFinder.setVisible(R.id.vs_switch, false);
                viewFinder.setVisible(R.id.ll_sel_logs, true);
                viewFinder.setVisible(R.id.card_list_view, true);
            }
        }
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The title comes from deviceItem "device_name", cast to String, so a non-text value
        // throws ClassCastException here.
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera, (String) deviceItem.get("device_name"));
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        Object deviceStatus = deviceItem.get("device_status");
        // Status is matched with equals against the strings "1" (online) and "2" (sleeping);
        // anything else, including null or a number such as Integer 1, shows offline.
        viewFinder.setText(R.id.tv_device_status, "1".equals(deviceStatus) ? getString(R.string.online) : getString("2".equals(deviceStatus) ? R.string.device_sleep : R.string.offline));
        recyclerView = viewFinder.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);

        viewFinder.setOnClickListener(R.id.tv_sel_time, this);

        // The picker calls back into this activity; of its callbacks, onDateSelected and
        // onAllSelected reload the log list and onRangeSelected does nothing.
        datePicker = new CalendarDialog(this);
        datePicker.setShowAll(true);
        datePicker.setCallback(this);
        // Seeds the day the picker preselects before the user has chosen one.
        selectedDate = DateUtils.getCurrentDate();
        viewFinder.setImageResource(R.id.iv_device_image, device.getChildDeviceType().getSetNameImg());
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        // The picker's three strings are joined with dashes as given, and appending " 00:00:00"
        // makes the timestamp the start of that day.
        selectedDate = year + "-" + month + "-" + day;
        timestamp = String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00"));
        viewFinder.setText(R.id.tv_sel_time, selectedDate);
        // Replaces the request's extras with a filter on this child device and day, then
        // changeData reloads the list; listRequest exists only when initLogList ran.
        listRequest.setExtras(ApiClient2.getInstance().buildLogParams("", device.getChildDeviceId(), timestamp));
        recyclerView.changeData(listRequest);
    }

    @Override
    public void onRangeSelected(int selectedIndex) {

    }

    @Override
    public void onAllSelected() {
        viewFinder.setText(R.id.tv_sel_time, getString(R.string.all_date));
        // Same reload as a day pick but with an empty timestamp, and the label shows the all-dates
        // text instead of a day.
        listRequest.setExtras(ApiClient2.getInstance().buildLogParams("", device.getChildDeviceId(), ""));
        recyclerView.changeData(listRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 100 is the settings screen started from the right nav button; the returned
                // bean replaces device and the title is taken from its type's camera name. A
                // RESULT_OK result is expected to carry data.
                case 100:
                    device = (DeviceBean) data.getSerializableExtra("intent_bean");
                    navBar.setTitle(device.getChildDeviceType().getCameraName());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sel_time) {
            datePicker.show();
            // Preselects selectedDate in the shown picker; each of the three dash parts must be a
            // whole number, or Integer.valueOf throws NumberFormatException.
            String[] dates = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]), Integer.valueOf(dates[2]));
            if (device.getChildDeviceId() != null) {
                datePicker.setDeviceId(device.getChildDeviceId());
            }
        } else if (id == R.id.iv_edit_btn_1 || id == R.id.iv_edit_btn_2
                || id == R.id.iv_edit_btn_3 || id == R.id.iv_edit_btn_4) {
            // Each edit button carries its key index as a String tag; tag "0" sets selectedIndex
            // to 0 and prefills the dialog with the key text for number 1.
            selectedIndex = Integer.valueOf((String) v.getTag());
            inputDialog.setText(R.id.add_camera_id_edt, getString(R.string.key, String.valueOf(selectedIndex + 1)));
            inputDialog.show();
        } else if (id == R.id.MessageDialog_RightBtn) {
            // Dialog confirm: the entered text is sent as the new name, with selectedIndex as text
            // in the type argument.
            String value = inputDialog.getText(R.id.add_camera_id_edt).toString();
            submitSetValue(device.getChildDeviceId(), String.valueOf(selectedIndex), value);
            inputDialog.dismissDialog();
        } else if (id == R.id.rl_btn_1) {
            fetchLogsByType(0);
        } else if (id == R.id.rl_btn_2) {
            fetchLogsByType(2);
        } else if (id == R.id.rl_btn_3) {
            fetchLogsByType(1);
        } else if (id == R.id.rl_btn_4) {
            fetchLogsByType(3);
        }
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        // Back finishes; the right button opens settings with the current bean for a result,
        // handled under code 100 in onActivityResult.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
        if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            Intent intent = new Intent(SensorActivity.this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, 100);
        }
    }

    public void submitSetValue(String childDevicesId, final String type, final String value) {
        showLoading();
        // Rename chain: updateSubName, then requestSetValue checks the result, then
        // onSetValueResult writes the label; value is carried through the lambdas for that last
        // step.
        ApiClient2.getInstance().updateSubName("SensorActivity", childDevicesId, type, value, resp -> requestSetValue(value, resp));
    }

    public void fetchLinkDetail(String id) {
        // Runs one link without showing loading itself; onOperationResult dismisses the indicator
        // that fetchLogsByType showed and toasts the outcome.
        ApiClient2.getInstance().executeLink("SensorActivity", id, resp -> requestOperation(resp));
    }

    private void requestSetValue(String value, ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> onSetValueResult(value, status));
    }

    private void onSetValueResult(String value, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Uses selectedIndex as it stands when the response arrives, so the label written is
            // the one for the key last tapped for editing.
            viewFinder.setText(nameIds[selectedIndex], value);
        } else {
            showToast(status.getMessage());
        }
    }

    private void requestOperation(ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> onOperationResult(status));
    }

    private void onOperationResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            showToast(getString(R.string.opera_success));
        } else {
            showToast(status.getMessage());
        }
    }

    public void fetchSensorValues() {
        showLoading();
        // Asks for the "sensor_h" and "sensor_t" attributes of the child device; the query is sent
        // under the device's camera id.
        List<String> attributes = Arrays.asList("sensor_h", "sensor_t");
        String jsonValues = CommandBuilder.buildAttributeQuery(device.getChildDeviceId(), attributes);
        ApiClient2.getInstance().getDeviceAttributes("SensorActivity", device.getCameraId(), jsonValues, this::requestSensorValues);
    }

    private void requestSensorValues(ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> applySensorValues(resp, status));
    }

    private void applySensorValues(ApiResponse resp, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // "sensor_t" fills the temperature value and "sensor_h" the humidity value, each cast
            // to String; on a failed status the views are left as they are, with no toast.
            Map<String, Object> dataMap = MapUtils.getMap(resp.getResultMap(), "data");
            viewFinder.setText(R.id.tv_attr_temperature_value, (String) dataMap.get("sensor_t"));
            viewFinder.setText(R.id.tv_attr_humidity_value, (String) dataMap.get("sensor_h"));
        }
    }

    public void fetchSubDevices(String childDevicesId) {
        ApiClient2.getInstance().getSubDeviceList("SensorActivity", childDevicesId, this::requestSubDevices);
    }

    private void requestSubDevices(ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> handleSubDevices(resp, status));
    }

    private void handleSubDevices(ApiResponse resp, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            ArrayList<Map<String, Object>> dataList = MapUtils.getList(resp.getResultMap(), "data");
            for (Map<String, Object> item : dataList) {
                // Each entry names one key: "sub_id" is read through String.valueOf, so text or a
                // number both parse, and it must be 0 to 3 to index nameIds; "sub_name" must be a
                // CharSequence.
                int index = Integer.valueOf(String.valueOf(item.get("sub_id"))).intValue();
                CharSequence name = (CharSequence) item.get("sub_name");
                viewFinder.setText(nameIds[index], name);
            }
        } else {
            showToast(status.getMessage());
        }
    }
    public void fetchLogsByType(int index) {
        showLoading();
        // The key index goes to getLinkList as the link type text, with an empty string in the
        // argument before it.
        ApiClient2.getInstance().getLinkList("SensorActivity", device.getChildDeviceId(), "", String.valueOf(index), this::requestLinks);
    }

    private void requestLinks(ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> handleLinks(resp, status));
    }

    private void handleLinks(ApiResponse resp, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map<String, Object> resmap = MapUtils.getMap(resp.getResultMap(), "data");
            // An empty "data" map only dismisses loading, with no message; an empty "link" list
            // dismisses loading and shows the fun_tips toast.
            if (!resmap.isEmpty()) {
                ArrayList<Map<String, Object>> items = MapUtils.getList(resmap, "link");
                if (items.isEmpty()) {
                    dismissLoading();
                    showToast(getString(R.string.fun_tips));
                } else {
                    // Every link that has directions is executed through fetchLinkDetail, so two
                    // such links mean two requests and two result toasts; links without directions
                    // only dismiss loading.
                    for (Map<String, Object> item : items) {
                        ArrayList<?> directionList = (ArrayList<?>) item.get("directions");
                        if (directionList == null || directionList.isEmpty()) {
                            dismissLoading();
                        } else {
                            fetchLinkDetail(String.valueOf(item.get("id")));
                        }
                    }
                }
            } else {
                dismissLoading();
            }
        } else {
            dismissLoading();
            showToast(status.getMessage());
        }
    }

    private void dismissInputDialog(View view) {
        inputDialog.dismissDialog();
    }
    
    public final void initInputDialog() {
        inputDialog = new HolderAlertDialog(this, R.layout.dialog_input_layout);
        // Cancel only dismisses; confirm routes to onClick's MessageDialog_RightBtn branch, which
        // sends the rename.
        inputDialog.setOnClick(R.id.MessageDialog_LeftBtn, view -> dismissInputDialog(view));
        inputDialog.setOnClick(R.id.MessageDialog_RightBtn, this);
    }
    public final void initLogList() {
        // Rows carry their type as text in "mIsHead", which getItemType parses with
        // Integer.valueOf: "1" maps to the header layout, and any other value, "2" for messages,
        // maps to the detail row layout.
        adapter = new MessageAdapter2(this, new ItemTypeProvider<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int index) {
                return 1 == index ? R.layout.rv_lock_msg_header_view : R.layout.gateway_device_detail_view;
            }

            @Override
            public int getItemType(int index, Map<String, Object> unit) {
                return Integer.valueOf((String) unit.get("mIsHead"));
            }
        });
        listRequest = new PickerConfig();
        // The subtitle carries the log list URL and the extras carry the request parameters for
        // this child device; timestamp is still null on the first load.
        listRequest.setSubtitle(ApiClient2.getInstance().logListUrl);
        listRequest.setExtras(ApiClient2.getInstance().buildLogParams("", device.getChildDeviceId(), timestamp));
        listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA_WHITE);
        listRequest.setOptions("data");
        listRequest.setText("SensorActivity");
        listRequest.setChecked(true);
        listRequest.setLeftText("page");
        // Each page's response goes through requestLogList to handleLogList, which adds the rows
        // to the adapter itself.
        listRequest.setTags(resp -> requestLogList(resp));
        showLoading();
        // Loading stays up until handleLogList dismisses it.
        recyclerView.loadData(listRequest, adapter);
    }

    private void requestLogList(ApiResponse resp) {
        ApiClient2.getInstance().checkResult(resp, status -> handleLogList(resp, status));
    }

    private void handleLogList(ApiResponse resp, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) MapUtils.getList(resp.getResultMap(), "data");
            // Returns before any clearing, so an empty page, even page 1, leaves the adapter as it
            // is here.
            if (list == null || list.isEmpty()) {
                return;
            }
            // Builds the page's rows with a header row (mIsHead "1", carrying create_time) before
            // each new day; the day is the part of "created_at" before the first space.
            List<Map<String, Object>> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> msgBean = list.get(i);
                msgBean.put("mIsHead", "2");
                // The first row of page 1 resets the adapter and always starts with a header.
                if (1 == recyclerView.getPage() && i == 0) {
                    adapter.clearData();
                    Map<String, Object> head = new HashMap<>();
                    head.put("create_time", list.get(i).get("create_time"));
                    head.put("mIsHead", "1");
                    newList.add(head);
                } else if (i == 0) {
                    Map<String, Object> item = adapter.getData().get(adapter.getData().size() - 1);
                    String[] olDate = ((String) msgBean.get("created_at")).split(" ");
                    String[] newDate = ((String) item.get("created_at")).split(" ");
                    if (!olDate[0].equals(newDate[0])) {
                        Map<String, Object> head = new HashMap<>();
                        head.put("create_time", msgBean.get("create_time"));
                        head.put("mIsHead", "1");
                        newList.add(head);
                    }
                } else {
                    // Other rows are compared with the row before them in this page; on page 1,
                    // created_at values "A 09:00", "A 10:00" and "B 08:00" give header, A, A,
                    // header, B.
                    String[] currentDate = ((String) msgBean.get("created_at")).split(" ");
                    String[] previousDate = ((String) list.get(i - 1).get("created_at")).split(" ");
                    if (!currentDate[0].equals(previousDate[0])) {
                        Map<String, Object> head = new HashMap<>();
                        head.put("create_time", list.get(i).get("create_time"));
                        head.put("mIsHead", "1");
                        newList.add(head);
                    }
                }
                newList.add(msgBean);
            }
            // addData appends, after the clear done for the first row of page 1.
            adapter.addData(newList);
        } else {
            showToast(status.getMessage());
        }
    }

}
