/*
 * Edits the ordered task list of one scene switch entry: commands sent to devices and delays
 * between them. setupList fetches the current link, and onDetailResult turns its directions into
 * adapter rows and, in step, into JSON strings in directionList. Rows are then added as delays
 * from AddTaskActivity results or as commands from onNewIntent, edited in place, or deleted.
 * saveTask sends directionList with the link id, a condition built from the entry's condition
 * value and the device ids. Index i of directionList is kept matching adapter row i, so every
 * change touches both lists at the same position.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.adapter.TaskItemAdapter;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.model.DeviceBean;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneSwitchTaskActivity extends BaseActivity implements RecyclerItemListener {

    public CommonNavBar navBar;
    public RecyclerView recyclerView;
    public TaskItemAdapter adapter;
    public DeviceBean childDevice;
    /**
     * Row map received from SceneSwitchEditActivity. Only its "condition" value is read, in
     * saveTask.
     */
    public Map<String, Object> item;
    /**
     * Index of this entry in the edit list. It is sent as a string to fetch the detail and as an
     * int when saving.
     */
    public int taskValue;
    /**
     * Id of the link whose directions were loaded. It stays null when no link has directions and
     * is then passed as null on save.
     */
    public String linkId;
    /**
     * Scratch list used only inside onActivityResult, where it is filled and emptied again.
     */
    public ArrayList<Integer> delayList = new ArrayList<>();
    /**
     * One JSON string per adapter row, in row order. saveTask sends this list.
     */
    public ArrayList<String> directionList = new ArrayList<>();
    /**
     * Rebuilt on each save only to check that at least one row names a device.
     */
    public ArrayList<String> deviceIds = new ArrayList<>();

    /**
     * Parses data.link from the response. Each direction becomes a command row, with a delay row
     * placed before it when the direction has a delay. For example, directions [{A, delay 5}, {B}]
     * give the rows [delay 5, A, B] and three JSON strings in the same order. The delay is removed
     * from the direction map, so the command row no longer holds it.
     */
    private void onDetailResult(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            Map<String, Object> data_Map = MapUtils.getMap(response.getResultMap(), "data");
            if (!data_Map.isEmpty()) {
                List<Map<String, Object>> link_List = MapUtils.getList(data_Map, "link");
                for (Map<String, Object> link_Map : link_List) {
                    ArrayList<Map<String, Object>> directionLinkList = (ArrayList<Map<String, Object>>) link_Map.get("directions");
                    if (directionLinkList != null && !directionLinkList.isEmpty()) {
                        linkId = String.valueOf(link_Map.get("id"));
                        ArrayList<Map<String, Object>> rows = new ArrayList<>();
                        if (directionLinkList.size() > 0) {
                            for (int i = 0; i < directionLinkList.size(); i++) {
                                String deviceId = (String) directionLinkList.get(i).get("device_id");
                                String realCtrlCode = (String) directionLinkList.get(i).get("command");
                                String ctrlVale = (String) directionLinkList.get(i).get("value");
                                // sub_id must be present as an Integer, or the unboxing throws. It
                                // is turned into a string for the command JSON.
                                int keyStrokeid = (int) directionLinkList.get(i).get("sub_id");

                                if (directionLinkList.get(i).get("delay") != null) {
                                    // The delay gets its own row, so each row keeps one entry in
                                    // directionList. An empty sub id keeps sub_id out of the delay
                                    // JSON. For example, delay 5 gives {"delay":5,"unit":"s"}.
                                    Map<String, Object> delayMap = new HashMap<>();
                                    delayMap.put("delay", directionLinkList.get(i).remove("delay"));
                                    rows.add(delayMap);
                                    String delay_json = buildDelayJson((int) delayMap.get("delay"), "");
                                    directionList.add(delay_json);
                                }
                                rows.add(directionLinkList.get(i));
                                String direction_json = buildCommandJson(deviceId, realCtrlCode, keyStrokeid + "", ctrlVale);
                                directionList.add(direction_json);
                            }
                        }
                        // Each link that has directions replaces the adapter rows with its own.
                        adapter.setItems(rows);
                    }
                }
            }
        } else {
            showToast(status.getMessage());
        }
    }

    private void requestDetail(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> onDetailResult(response, status));
    }

    /**
     * The right text is the Save label.
     */
    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
            return;
        }
        if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            saveTask();
        }
    }

    /**
     * Success closes the screen without setting a result. Failure keeps the screen open and shows
     * the message.
     */
    private void onSaveResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    private void requestSave(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onSaveResult);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scene_switch_task;
    }

    /**
     * Wraps one condition JSON in a list, the form that saveTask passes. For ("c7", "2") it yields
     * one string with device_id c7 and condition 2. A JSONException yields "{}" instead.
     */
    public final ArrayList<String> buildConditionJson(String childDeviceId, String item) {
        String camera_json;
        ArrayList<String> cameraNameId = new ArrayList<>();
        try {
            JSONObject cameraJson = new JSONObject();
            cameraJson.put("device_id", childDeviceId);
            cameraJson.put("condition", item);
            camera_json = cameraJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            camera_json = "{}";
        }
        cameraNameId.add(camera_json);
        return cameraNameId;
    }

    /**
     * The unit is always seconds. sub_id is added only when keyStrokeid is non-empty, so delay
     * rows built with "" never carry it.
     */
    public final String buildDelayJson(int delay, String keyStrokeid) {
        String delay_json;
        try {
            JSONObject delayJson = new JSONObject();
            delayJson.put("delay", delay);
            delayJson.put("unit", "s");
            if (!TextUtils.isEmpty(keyStrokeid)) {
                delayJson.put("sub_id", keyStrokeid);
            }
            delay_json = delayJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            delay_json = "{}";
        }
        return delay_json;
    }

    /**
     * Leaves out sub_id and value when they are empty. For example, ("d1", "on", "3", "") gives an
     * object with device_id, sub_id and command but no value.
     */
    public final String buildCommandJson(String deviceId, String realCtrlCode, String keyStrokeid, String ctrlVale) {
        String direction_json;
        try {
            JSONObject directionJson = new JSONObject();
            directionJson.put("device_id", deviceId);
            if (!TextUtils.isEmpty(keyStrokeid)) {
                directionJson.put("sub_id", keyStrokeid);
            }
            directionJson.put("command", realCtrlCode);
            if (!TextUtils.isEmpty(ctrlVale)) {
                directionJson.put("value", ctrlVale);
            }
            direction_json = directionJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            direction_json = "{}";
        }
        return direction_json;
    }

    /**
     * Needs childDevice and taskValue from initNavBar. The loading shown here is cleared in
     * onDetailResult.
     */
    public final void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskItemAdapter(this, "smart");
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        showLoading();
        ApiClient2.getInstance().fetchSwitchDetail(
                "SceneSwitchTaskActivity",
                childDevice.getChildDeviceId(), "", String.valueOf(taskValue),
                this::requestDetail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // 257 is the AddTaskActivity request started in onClick. Only a positive delay adds a row.
        // minute and second are stored in the row map, defaulting to -1 when absent, while the
        // JSON carries only the delay.
        if (requestCode == 257) {
            Map<String, Object> delayMap = new HashMap<>();
            int delay = data.getIntExtra("delay", -1);
            int second = data.getIntExtra("second", -1);
            int minute = data.getIntExtra("minute", -1);
            if (delay > 0) {
                delayMap.put("delay", delay);
                delayMap.put("minute", minute);
                delayMap.put("second", second);
                delayList.clear();
                delayList.add(delay);
                adapter.addItem(delayMap);

                // delayList holds exactly that one delay at this point, so the delay JSON is
                // appended right after its row and the two lists stay aligned.
                if (this.delayList.size() > 0) {
                    directionList.add(buildDelayJson(delay, ""));
                    delayList.clear();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens AddTaskActivity in smart mode for this device. A delay chosen there comes back
        // through onActivityResult with code 257.
        if (v.getId() == R.id.tv_add_task) {
            Intent intent = new Intent(SceneSwitchTaskActivity.this, AddTaskActivity.class);
            intent.putExtra("addTask", "smart");
            intent.putExtra("device_id", childDevice.getChildDeviceId());
            startActivityForResult(intent, 257);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only taps on the delete icon act. Removing the same index from both lists keeps them
        // aligned.
        if (view.getId() == R.id.iv_delete) {
            adapter.remove(position);
            directionList.remove(position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the task bundle stored under addTask. Outside edit mode, a new command row is
        // appended together with its JSON. In edit mode with a position, only that row's brief and
        // the JSON at that index are replaced.
        Bundle addTask = getIntent().getBundleExtra("addTask");
        if (addTask != null) {
            String deviceType = addTask.getString("device_type");
            String directionId = addTask.getString("direction_id");
            String brief = addTask.getString("brief");
            String command = addTask.getString("command");
            String icon = addTask.getString("icon");
            String childDeviceId = addTask.getString("device_id");
            String deviceName = addTask.getString("device_name");
            String keyStrokeId = addTask.getString("sub_id");
            String position = addTask.getString("position");
            String realCtrlCode = command;
            String ctrlVale = addTask.getString("value");
            String flameUnitValue = addTask.getString("unit");
            boolean upDate = addTask.getBoolean("edit");
            String commonConditionValue;
            Map<String, Object> cameraDevice = new HashMap<>();
            cameraDevice.put("device_type", deviceType);
            cameraDevice.put("direction_id", directionId);
            cameraDevice.put("brief", brief);
            cameraDevice.put("command", command);
            cameraDevice.put("icon", icon);
            cameraDevice.put("device_id", childDeviceId);
            cameraDevice.put("device_name", deviceName);
            cameraDevice.put("value", ctrlVale);
            cameraDevice.put("unit", flameUnitValue);
            // A null or empty value becomes "", which buildCommandJson then leaves out.
            if (TextUtils.isEmpty(ctrlVale)) {
                commonConditionValue = "";
            } else {
                commonConditionValue = ctrlVale;
            }
            String directions = buildCommandJson(childDeviceId, realCtrlCode, keyStrokeId, commonConditionValue);
            // position is an index string. It must parse as an int within the row range, or
            // parseInt or get throws.
            if (upDate && position != null) {
                Map<String, Object> map = adapter.getItems().get(Integer.parseInt(position));
                if (brief != null) {
                    map.put("brief", brief);
                }
                // brief is passed as the change payload for that row.
                adapter.notifyItemChanged(Integer.parseInt(position), brief);
                directionList.set(Integer.parseInt(position), directions);
            } else {
                adapter.addItem(cameraDevice);
                directionList.add(directions);
            }
        }
    }

    /**
     * Refuses to save when there are no rows, or when no row has a device_id (delay rows have
     * none); both cases show the same toast. Otherwise it sends directionList, the link id, the
     * condition list, the child and camera ids and taskValue, and the reply goes to onSaveResult.
     */
    public final void saveTask() {
        if (this.adapter.getItems().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        deviceIds.clear();
        for (int i = 0; i < this.adapter.getItems().size(); i++) {
            String deviceId = (String) this.adapter.getItems().get(i).get("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        // The condition value comes from the row map passed by the edit list, so item must not be
        // null here.
        String conditionValueList = (String) item.get("condition");
        showLoading();
        ApiClient2.getInstance().saveSwitchTask("SceneSwitchTaskActivity", linkId, directionList, buildConditionJson(childDevice.getChildDeviceId(), conditionValueList), childDevice.getChildDeviceId(), childDevice.getCameraId(), taskValue, this::requestSave);
    }

    @Override
    public void initView() {
        setupList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initNavBar() {
        // These extras come from SceneSwitchEditActivity.onItemClick. TASK_VALUE falls back to 0.
        childDevice = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        item = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
        taskValue = getIntent().getIntExtra("TASK_VALUE", 0);
        navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = ViewFinder.getView(R.id.recycle_view);
        // Sends taps on the add button to onClick.
        ViewFinder.setOnClick(R.id.tv_add_task, this);
    }

}
