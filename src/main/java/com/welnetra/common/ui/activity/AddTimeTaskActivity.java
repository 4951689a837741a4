/*
 * Builds a timed automation made of a name, a trigger time with optional weekday repeat, and an
 * ordered list of device commands and delays, then saves it through ApiClient2. Each adapter row
 * has a matching JSON string at the same index in taskList, and that list is what gets sent. Every
 * add, edit, delete and delay change updates both lists at that index. Rows come from an edit
 * bundle in initIntentData, from AddTaskActivity via onNewIntent, and as delay rows via request
 * 1001 or the delay dialog; the time comes back from AddTimeActivity under request 1000.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.adapter.AddTaskAdapter2;
import app.device.api.ApiClient2;
import app.dialog.DelayTimeDialog;
import app.device.listener.RecyclerItemListener;
import app.device.model.LinkageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑定时任务
 */
public class AddTimeTaskActivity extends BaseActivity implements RecyclerItemListener, DelayTimeDialog.DelayListener {
    public RecyclerView recyclerView;
    public AddTaskAdapter2 taskAdapter;
    /**
     * Reused by every buildTaskJson call, so its keys are overwritten each time.
     */
    public JSONObject taskJson = new JSONObject();
    /**
     * Request payload, holding one JSON string per adapter row at the same index.
     */
    public ArrayList<String> taskList = new ArrayList<>();
    public String currentTaskJson;
    public EditText nameEditText;
    public TextView timeTextView;
    public String triggerTime = "08:00";
    /**
     * Weekday index strings from AddTimeActivity; this stays null until that screen returns a
     * result.
     */
    public ArrayList<String> timeList;
    public boolean isRepeat;
    public String taskName;
    public boolean isEdit = false;
    public String taskId;
    /**
     * Scratch list used only while handling a delay result; it is empty at all other times.
     */
    public ArrayList<Integer> delayList = new ArrayList<>();
    /**
     * Row the open delay dialog applies to; set in onItemClick and read in onDelaySelected.
     */
    public int selectedPosition;
    public ArrayList<String> deviceIds = new ArrayList<>();
    public static final String TAG = AddTimeTaskActivity.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_time_task;
    }

    @Override
    public void initIntentData() {
        super.initData();
        taskAdapter = new AddTaskAdapter2(this);
        taskAdapter.setListener(this);
        // The edit bundle is present only when an existing task is opened; without it the screen
        // starts empty in add mode.
        Bundle mBundle = getIntent().getBundleExtra("edit");
        if (mBundle != null) {
            isEdit = mBundle.getBoolean("isEdit");
            taskAdapter.setEnabled(isEdit);
            taskId = mBundle.getString("id");
            taskName = mBundle.getString("name");
            triggerTime = mBundle.getString("trigger_time");
            LinkageData linkageData = (LinkageData) mBundle.get("editMap");
            ArrayList<Map<String, Object>> editMap = linkageData.getList();
            if (editMap != null && editMap.size() > 0) {
                taskAdapter.setData(editMap);
                for (int i = 0; i < editMap.size(); i++) {
                    String deviceId = (String) editMap.get(i).get("device_id");
                    String command = (String) editMap.get(i).get("command");
                    // Each row map must hold sub_id as a non-null Integer, or the cast and
                    // unboxing throw; a missing delay defaults to 0.
                    int subId = (int) editMap.get(i).get("sub_id");
                    int delay = 0;
                    if (editMap.get(i).get("delay") != null) {
                        delay = (int) editMap.get(i).get("delay");
                    }
                    this.taskList.add(buildTaskJson(deviceId, command, subId + "", String.valueOf(delay)));
                }
            }
        }
    }

    /**
     * Builds a delay entry in seconds and adds sub_id only when it is non-empty. For example,
     * delay 150 with subId "3" gives an object with delay 150, unit "s" and sub_id "3". On a JSON
     * error it returns "{}".
     */
    public final String buildDelayJson(int delay, String subId) {
        JSONObject delayObject = new JSONObject();
        String delayJson;
        try {
            delayObject.put("delay", delay);
            delayObject.put("unit", "s");
            if (!TextUtils.isEmpty(subId)) {
                delayObject.put("sub_id", subId);
            }
            delayJson = delayObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            delayJson = "{}";
        }
        return delayJson;
    }

    /**
     * Writes the four keys into the shared taskJson and returns its text, so each result must be
     * stored before the next call changes the object. On a JSON error it returns "{}".
     */
    public final String buildTaskJson(String deviceId, String command, String subId, String value) {
        String commandJson;
        try {
            taskJson.put("device_id", deviceId);
            taskJson.put("command", command);
            taskJson.put("sub_id", subId);
            taskJson.put("delay", value);
            commandJson = taskJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            commandJson = "{}";
        }
        return commandJson;
    }

    public final void initNavBar() {
        CommonNavBar barView = viewFinder.getView(R.id.CommonNavBar);
        if (isEdit) {
            barView.setWhiteIcon(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.edit_time));
        } else {
            barView.setWhiteIcon(R.drawable.select_btn_nav_back, this.getString(R.string.Save_name), this.getString(R.string.add_time));
        }
        barView.setOnNavBarClick(navAction -> handleNavClick(navAction));
    }

    private void handleNavClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (navAction == CommonNavBar.NavAction.RIGHT_TEXT) {
            submitTask();
        }
    }

    /**
     * Checks run in the order name, rows, time, and only the first failure is shown.
     */
    public final void submitTask() {
        String taskName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(taskName)) {
            showToast("请先添加智能名称！");
        } else if (taskList.size() == 0) {
            showToast("请先添加智能任务！");
        } else if (TextUtils.isEmpty(triggerTime)) {
            showToast("请先添加定时时间！");
        } else {
            // Delay-only rows carry no device_id, so a list made up only of delays is refused as
            // having no task.
            deviceIds.clear();
            for (int i = 0; i < taskAdapter.getData().size(); i++) {
                String deviceId = (String) ((Map) taskAdapter.getData().get(i)).get("device_id");
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }
            if (deviceIds.size() == 0) {
                showToast("请先添加智能任务！");
                return;
            }
            showLoading();
            // The repeat flag is sent as 1 or 0, and timeList is still null if the time screen
            // never returned. The response goes through onSaveTask to onSaveResult, which
            // dismisses the loading state.
            ApiClient2.getInstance().saveTimeTask(TAG, taskId, taskName, taskList, triggerTime, isRepeat ? 1 : 0, timeList, 1, response -> onSaveTask(response));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 1000 is AddTimeActivity, whose time, day list and repeat flag replace the
            // current ones.
            if (requestCode == 1000) {
                timeList = data.getStringArrayListExtra("timeList");
                String time = data.getStringExtra("time");
                isRepeat = data.getBooleanExtra("isRepeat", false);
                triggerTime = time;
                viewFinder.setText(R.id.tv_time, time);
            } else if (requestCode == 1001) {
                Map<String, Object> delayValue = new HashMap<>();
                int delay = data.getIntExtra("delay", -1);
                int mMinute = data.getIntExtra("minute", -1);
                int mSecond = data.getIntExtra("second", -1);
                if (delay > 0) {
                    delayValue.put("delay", delay);
                    delayValue.put("minute", mMinute);
                    delayValue.put("second", mSecond);
                    delayList.clear();
                    delayList.add(delay);
                    taskAdapter.addData(delayValue);
                    if (delayList.size() > 0) {
                        String json = buildDelayJson(delay, "");
                        taskList.add(json);
                        delayList.clear();
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Task details arrive in the addTask bundle. When edit is true and a position is given,
        // that row's brief and its taskList entry are replaced; otherwise a new row and entry are
        // appended at the end.
        Bundle mBundle = getIntent().getBundleExtra("addTask");
        if (mBundle != null) {
            String type = mBundle.getString("device_type");
            String directionId = mBundle.getString("direction_id");
            String brief = mBundle.getString("brief");
            String command = mBundle.getString("command");
            String icon = mBundle.getString("icon");
            String deviceId = mBundle.getString("device_id");
            String deviceName = mBundle.getString("device_name");
            String subId = mBundle.getString("sub_id");
            String position = mBundle.getString("position");
            Boolean edit = mBundle.getBoolean("edit");
            String value = mBundle.getString("value");
            String unit = mBundle.getString("unit");
            Map<String, Object> params = new HashMap<>();
            params.put("device_type", type);
            params.put("direction_id", directionId);
            params.put("brief", brief);
            params.put("command", command);
            params.put("icon", icon);
            params.put("device_id", deviceId);
            params.put("device_name", deviceName);
            params.put("value", value);
            params.put("unit", unit);
            currentTaskJson = buildTaskJson(deviceId, command, subId, TextUtils.isEmpty(value) ? "" : value);
            if (edit && position != null) {
                // position is a decimal string and must name an existing row.
                Map<String, Object> map = (Map) taskAdapter.getData().get(Integer.parseInt(position));
                if (brief != null) {
                    map.put("brief", brief);
                }
                taskAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                taskList.set(Integer.parseInt(position), currentTaskJson);
            } else {
                taskAdapter.addData(params);
                taskList.add(currentTaskJson);
            }
        }
    }

    @Override
    public void initView() {
        initNavBar();
        recyclerView = viewFinder.getView(R.id.recyclerview);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);
        viewFinder.setOnClickListener(R.id.rl_icon, this);
        nameEditText = viewFinder.getView(R.id.et_name);
        timeTextView = viewFinder.getView(R.id.tv_time);
        // For an edited task, initIntentData must have run before this so its name and time can be
        // shown.
        if (!TextUtils.isEmpty(taskName)) {
            nameEditText.setText(taskName);
        }
        if (!TextUtils.isEmpty(triggerTime)) {
            timeTextView.setText(triggerTime);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Closes the screen on success; otherwise it shows the status message and keeps the entered
     * data for another try.
     */
    private void onSaveResult(ResultCodes.ResultStatus resultStatus) {
        dismissLoading();
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            finish();
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    private void onSaveTask(ApiResponse response) {
        ApiClient2.getInstance().handleResult(response, resultStatus -> onSaveResult(resultStatus));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "addTimer");
            startActivityForResult(intent, 1001);
        } else if (id == R.id.rl_icon) {
            Intent intent = new Intent(this, AddTimeActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        int id = v.getId();
        // Removing the item from both lists keeps row and payload indices aligned.
        if (id == R.id.iv_delete) {
            taskAdapter.remove(pos);
            taskList.remove(pos);
        } else if (id == R.id.ll_add_task) {
            // The position is stored so that onDelaySelected knows which row to update.
            DelayTimeDialog dialog = new DelayTimeDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
            selectedPosition = pos;
        }
    }

    @Override
    public void onItemLongClick(View v, int pos) {
    }

    @Override
    public void releaseData() {

    }

    @Override
    public void onDelaySelected(String time, int minute, int second) {
        // Total in seconds; for example, 2 minutes and 30 seconds give 150.
        int delay = minute * 60 + second;
        Map<String, Object> map = (Map) taskAdapter.getData().get(selectedPosition);
        // The row map only takes the new values when the delay is positive, but the taskList entry
        // below is replaced in every case.
        if (delay > 0) {
            map.put("delay", delay);
            map.put("minute", minute);
            map.put("second", second);
        }
        taskAdapter.notifyItemChanged(selectedPosition, delay);
        taskAdapter.notifyItemChanged(selectedPosition, minute);
        taskAdapter.notifyItemChanged(selectedPosition, second);
        // A row with a sub_id passes it into the delay entry as a string, and the cast requires it
        // to be an Integer.
        if (map.get("sub_id") != null) {
            String subId = (int) map.get("sub_id") + "";
            String delayJson = buildDelayJson(delay, subId);
            taskList.set(selectedPosition, delayJson);
        } else {
            String delayJson = buildDelayJson(delay, "");
            taskList.set(selectedPosition, delayJson);
        }
    }
}
