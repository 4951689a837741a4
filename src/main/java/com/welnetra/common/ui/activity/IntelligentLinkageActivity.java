/*
 * Drives a screen that builds or edits a linkage of trigger conditions and device tasks, with a
 * fulfil mode and an effective time window, and sends it to the server through ApiClient2. Rows
 * reach the two lists from the edit bundle in initIntentData, from bundles read in onNewIntent,
 * and from delay results in onActivityResult or the delay dialog. Each task row and each condition
 * row is mirrored by a JSON string in taskJsons or conditionJsons at the same index. Deletes,
 * edits and drag reorders keep that pairing, and saveLinkage sends the strings, not the rows. The
 * time and fulfil settings live in string fields that the time screen and the condition dialog
 * update.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.adapter.AddConditionAdapter;
import app.adapter.TaskItemAdapter;
import app.device.model.LinkageData;
import app.device.api.ApiClient2;
import app.dialog.DelayTimeDialog;
import app.device.listener.RecyclerItemListener;
import app.device.util.DensityUtil;
import app.device.touch.ItemDragCallback;
import app.device.touch.MapItemDragCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both adapters' item clicks, the delay dialog and the two
 * drag callbacks, so each callback writes back into the shared list and JSON fields below.
 */
public class IntelligentLinkageActivity extends BaseActivity implements RecyclerItemListener, DelayTimeDialog.DelayListener,
        ItemDragCallback.ItemOrderListener, MapItemDragCallback.MapOrderListener {
    /**
     * Passed as the request tag when the linkage is saved.
     */
    public static final String TAG = IntelligentLinkageActivity.class.getName();
    public EditText nameEdit;
    public TextView conditionsText;
    public TextView timeText;
    /**
     * Built anew on each showConditionDialog call; onClick updates the label and dismisses only
     * while this dialog is showing.
     */
    public Dialog conditionDialog;
    /**
     * This is used by buildConditionJson and buildCommandJson, which each start it afresh, so no
     * keys from earlier calls stay in it.
     */
    public JSONObject jsonBuffer = new JSONObject();
    //存储当前列表中的设备状态
    public ArrayList<String> taskJsons = new ArrayList<>();
    /**
     * One JSON string per condition row, at the same index as the condition adapter's items;
     * deletes remove from both at one position, and the condition onOrderChanged rebuilds this
     * list from the adapter.
     */
    public ArrayList<String> conditionJsons = new ArrayList<>();
    //存储延迟时间
    public ArrayList<Integer> delays = new ArrayList<>();
    //存储任务设备的id
    public ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * Row index the delay dialog was opened for; onDelaySelected reads it, so it must be set
     * before the dialog reports a choice.
     */
    public int clickedPosition;
    /**
     * Its items are the task rows, and taskJsons holds one JSON string per row at the same index,
     * which the delete, edit and delay paths rely on when they remove or set by position.
     */
    public TaskItemAdapter taskAdapter;
    public AddConditionAdapter conditionAdapter;
    public ItemDragCallback taskTouchHelper;
    public String deviceId;
    /**
     * Last command JSON built in onNewIntent, held only until it is stored in taskJsons.
     */
    public String taskJson;
    /**
     * Condition rows handed to AddConditionActivity; in onNewIntent a new or edited condition
     * replaces any matching entry and is appended at the end, and the condition adapter may be
     * reset to this list.
     */
    public ArrayList<Map<String, Object>> conditionMaps = new ArrayList<>();
    public RecyclerView conditionList;
    public RecyclerView taskList;
    public String name;
    /**
     * Set only from the edit bundle; for a new linkage it stays null when passed to
     * requestSaveLinkage.
     */
    public String linkageId;
    //条件是否满足
    public String fulfillMode = "0";
    /**
     * Set to "1" or "0" from the time screen's isRepeat flag, or taken from the edit bundle.
     */
    public String repeat = "1"; //循环是否重复
    /**
     * Day strings sent with the save; filled from the stored cycle in edit mode or from the time
     * screen, and still empty at save time it is filled with "0" to "6".
     */
    public ArrayList<String> timeList = new ArrayList<>();
    /**
     * When "1", saveLinkage blanks beginTime and endTime before sending.
     */
    public String wholeDay = "1";   //时间是全天还是特定时间段
    public String beginTime;
    public String endTime;
    /**
     * Stored day list in a bracketed form such as "[1,3]"; passed unchanged to the time screen as
     * "date".
     */
    public String cycle;
    /**
     * Taken from the time screen's isCheck flag and mirrored into wholeDay.
     */
    public boolean isAllDay;
    /**
     * Chooses the navigation bar title and is passed to both adapters.
     */
    public boolean editMode = false;    //是否处于编辑模式

    /**
     * Only the indexes of this array are used, when no days have been chosen or stored.
     */
    public final int[] weekDays = new int[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * Scratch value reset to 0 for each row in the task onOrderChanged; 0 is sent as an empty
     * string.
     */
    public int subId = 0;
    /**
     * Scratch value reset to 0 for each row in the condition onOrderChanged; 0 is sent as an empty
     * string.
     */
    public int cndId = 0;

    @Override
    public int getLayoutId() {
        // This layout must contain every view id looked up in initViews, onClick and initNavBar.
        return R.layout.activity_intelligent_linkage;
    }

    /**
     * Rebuilds taskJsons from the adapter's rows in their new order after a drag. A row with
     * "delay" yields a delay entry and a row with both device_id and command yields a command
     * entry, so each row made by this class gives exactly one entry. Example: rows [delay 5, lamp
     * command] give a delay entry with delay 5 and unit "s", followed by the lamp's command JSON.
     */
    @Override
    public void onOrderChanged(TaskItemAdapter adapter) {
        taskAdapter = adapter;
        delays.clear();
        taskJsons.clear();
        for (int i = 0; i < taskAdapter.getItems().size(); i++) {
            String deviceId = (String) taskAdapter.getItems().get(i).get("device_id");
            String command = (String) taskAdapter.getItems().get(i).get("command");
            // Reset per row so a row without sub_id does not carry over the previous row's value.
            subId = 0;
            if (taskAdapter.getItems().get(i).get("sub_id") != null) {
                // The cast expects an Integer in the map; a missing key leaves 0.
                subId = (int) taskAdapter.getItems().get(i).get("sub_id");
            }
            if (taskAdapter.getItems().get(i).get("delay") != null) {
                int delay = (int) taskAdapter.getItems().get(i).get("delay");
                delays.add(delay); //获取选择延迟的时间
                // delays is cleared right after, so it never carries a value from one row to the
                // next.
                if (delays.size() > 0) {
                    taskJsons.add(buildDelayJson(delay, ""));
                    delays.clear();
                }
            }
            if (deviceId != null && command != null) {
                // ****设备命令***
                String subIdStr = "";
                // A sub_id of 0 becomes an empty string; for example 2 becomes "2".
                if (subId != 0) {
                    subIdStr = subId + "";
                }
                taskJsons.add(buildCommandJson(deviceId, command, subIdStr, (String) taskAdapter.getItems().get(i).get("value")));
            }
        }
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        // Forwarded to AddConditionActivity when the condition screen is opened.
        deviceId = getIntent().getStringExtra("device_id");
        //设备任务列表
        taskAdapter = new TaskItemAdapter(this, "link");
        conditionAdapter = new AddConditionAdapter(this);
        conditionAdapter.setListener(this); //这里是条件的监听

        taskAdapter.setListener(this);

        //当点击编辑联动  得到值
        Bundle editBundle = getIntent().getBundleExtra("edit"); //这里的bundle是编辑联动传过来的值
        // Without this bundle the screen starts as a new linkage and keeps the field defaults.
        if (editBundle != null) {
            editMode = editBundle.getBoolean("isEdit");
            taskAdapter.setEdit(editMode);
            conditionAdapter.setSelected(editMode);
            name = editBundle.getString("name");//联动名称
            linkageId = editBundle.getString("id");
            // Bundle.getString gives null for an absent key, so these lines can replace the
            // defaults with null.
            repeat = editBundle.getString("repeat");
            wholeDay = editBundle.getString("whole"); //这里是01的字符串
            beginTime = editBundle.getString("begin_time");
            endTime = editBundle.getString("end_time");
            cycle = editBundle.getString("cycle");
            // The stored days ("[1,3]") are kept, so a save without the time screen sends them.
            if (!TextUtils.isEmpty(cycle)) {
                // Strips the first and last characters and splits on commas, so "[1,3]" gives "1"
                // and "3"; blank pieces, such as the one from "[]", are skipped.
                for (String day : cycle.substring(1, cycle.length() - 1).split(",")) {
                    if (!TextUtils.isEmpty(day.trim())) timeList.add(day.trim());
                }
            }
            fulfillMode = editBundle.getString("fulfill"); //0任一条件  1全部条件满足

            // data is dereferenced without a check, so this path needs "editMap" in the bundle;
            // its map holds the rows under "directions" and "conditions".
            LinkageData data = (LinkageData) editBundle.get("editMap");
            Map<String, ArrayList<Map<String, Object>>> map = data.getMap();
            /**  map:   conditions
             *            directions
             *   map.get(string)
             */
            if (map != null && map.size() > 0) {
                ArrayList<Map<String, Object>> directions = map.get("directions");
                ArrayList<Map<String, Object>> conditions = map.get("conditions");

                //添加设备
                taskAdapter.setItems(directions);
                conditionAdapter.setItems(conditions);

                if (conditions != null && conditions.size() > 0) {
                    // conditionMaps starts with the stored rows so AddConditionActivity receives
                    // the existing conditions.
                    conditionMaps.addAll(conditions);
                    for (int i = 0; i < conditions.size(); i++) {
                        String deviceId = (String) conditions.get(i).get("device_id");
                        // Unboxing the Integer throws on a missing cnd_id, so every stored
                        // condition must carry one.
                        int cndId = (Integer) conditions.get(i).get("cnd_id");
                        String condition = (String) conditions.get(i).get("condition");
                        String value = "";
                        // Stored conditions are rebuilt with an empty value string.
                        this.conditionJsons.add(buildConditionJson(deviceId, condition, cndId + "", value));
                    }
                }
                if (directions != null && directions.size() > 0) {
                    // Example: directions [A with delay 5, B] give rows [delay 5, A, B] and three
                    // JSON entries in the same order.
                    ArrayList<Map<String, Object>> rows = new ArrayList<>();
                    for (int i = 0; i < directions.size(); i++) {
                        String deviceId = (String) directions.get(i).get("device_id");
                        String command = (String) directions.get(i).get("command");
                        String value = (String) directions.get(i).get("value");
                        // Unboxed, so every stored direction must carry sub_id; here it is sent as
                        // its decimal text, so 0 becomes "0".
                        int subId = (Integer) directions.get(i).get("sub_id");
                        // A direction that has a delay gets its own delay row and entry before its
                        // command row and entry, so each row keeps exactly one entry in taskJsons.
                        if (directions.get(i).get("delay") != null) {
                            // Removing the key takes the delay off the command row, so a later
                            // reorder does not emit a second delay entry for that row.
                            int delaySecond = (Integer) directions.get(i).remove("delay");
                            Map<String, Object> delayMap = new HashMap<>();
                            delayMap.put("delay", delaySecond);
                            rows.add(delayMap);
                            taskJsons.add(buildDelayJson(delaySecond, ""));
                        }
                        rows.add(directions.get(i));
                        taskJsons.add(buildCommandJson(deviceId, command, subId + "", value));
                    }
                    taskAdapter.setItems(rows);
                }
            }
        }
    }

    /**
     * This resets the jsonBuffer field to a fresh object before writing, so no keys carry over
     * from earlier calls. The returned string is a copy taken by toString() and does not
     * change when the buffer changes later. If put fails, the result falls back to "{}".
     */
    public final String buildConditionJson(String deviceId, String condition, String cndId, String value) {
        String jsonStr = "{}";
        try {
            jsonBuffer = new JSONObject();
            jsonBuffer.put("device_id", deviceId);
            jsonBuffer.put("condition", condition);
            jsonBuffer.put("cnd_id", cndId);
            jsonBuffer.put("value", value);
            jsonStr = jsonBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Builds a standalone delay entry in seconds using a local object, so jsonBuffer is untouched.
     * Example: 150 and "3" give keys delay 150, unit "s" and sub_id "3"; an empty subIdStr leaves
     * sub_id out. If a put throws, "{}" is returned.
     */
    public final String buildDelayJson(int delay, String subIdStr) {
        String jsonStr = "{}";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("delay", delay);
            jsonObject.put("unit", "s");
            if (!TextUtils.isEmpty(subIdStr)) {
                jsonObject.put("sub_id", subIdStr);
            }
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * This also resets jsonBuffer before writing, like buildConditionJson. With org.json, putting a null
     * value removes the key, so a null value leaves "value" out of this call's output.
     */
    public final String buildCommandJson(String deviceId, String command, String subIdStr, String value) {
        String jsonStr = "{}";
        try {
            jsonBuffer = new JSONObject();
            jsonBuffer.put("device_id", deviceId);
            // sub_id is written as the given string, so an empty string is sent as an empty value
            // rather than left out.
            jsonBuffer.put("sub_id", subIdStr);
            jsonBuffer.put("command", command);
            jsonBuffer.put("value", value);
            jsonStr = jsonBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    @Override
    public void onDelaySelected(String deviceId, int minute, int second) {
        int delaySecond = minute * 60 + second;
        Map<String, Object> itemMap = taskAdapter.getItems().get(clickedPosition);
        // A total of 0 leaves the row's map unchanged, while the entry below is still rewritten
        // with a delay of 0.
        if (delaySecond > 0) {
            itemMap.put("delay", delaySecond);
            itemMap.put("second", second);
            itemMap.put("minute", minute);
        }

        // Each call notifies the same row with a different payload value.
        taskAdapter.notifyItemChanged(clickedPosition, delaySecond);
        taskAdapter.notifyItemChanged(clickedPosition, second);
        taskAdapter.notifyItemChanged(clickedPosition, minute);
        // A row that has sub_id passes it into the delay entry as text; for example 3 gives "3".
        if (itemMap.get("sub_id") != null) {
            int subId = (int) itemMap.get("sub_id");
            String subIdStr = subId + "";
            taskJsons.set(clickedPosition, buildDelayJson(delaySecond, subIdStr));
        } else {
            taskJsons.set(clickedPosition, buildDelayJson(delaySecond, ""));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void initViews() {
        initNavBar();
        viewFinder.setOnClickListener(R.id.iv_select, this);
        viewFinder.setOnClickListener(R.id.tv_add_task, this);
        viewFinder.setOnClickListener(R.id.tv_condition, this);
        viewFinder.setOnClickListener(R.id.rl_time, this);

        nameEdit = viewFinder.getView(R.id.et_name);
        conditionsText = viewFinder.getView(R.id.tv_conditions);
        timeText = viewFinder.getView(R.id.tv_time);

        //填写刚刚取出值操作

        //点击传递的联动名称不为空
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }

        /**
         * 0  当任一一个条件满足时
         * 1  当全部条件满足时
         */
        if (!TextUtils.isEmpty(fulfillMode)) {
            // Any non-empty value other than "0" shows the all-conditions label.
            if (fulfillMode.equals("0")) {
                //任一条件
                conditionsText.setText(getString(R.string.meet_any_condition));
            } else {
                //全部条件
                conditionsText.setText(getString(R.string.meet_all_conditions));
            }
        }

        // With "0" the range is shown only when both ends are set; values other than "0" and "1"
        // leave the label as laid out.
        if (wholeDay != null && wholeDay.equals("0")) {  //是否全天   0为其他时间段，1为全天
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                timeText.setText(beginTime + " - " + endTime);
            }
        } else if (wholeDay != null && wholeDay.equals("1")) {
            timeText.setText("全天");
        }

        conditionList = viewFinder.getView(R.id.subcondition_list);
        taskList = viewFinder.getView(R.id.task_list);

        //******** 条件列表 ********
        LinearLayoutManager managerLeftUp = new LinearLayoutManager(this);
        conditionList.setLayoutManager(managerLeftUp);
        conditionList.setAdapter(conditionAdapter);

        // Condition drags report through onOrderChanged(AddConditionAdapter), which rebuilds
        // conditionJsons.
        MapItemDragCallback callback = new MapItemDragCallback(conditionAdapter);
        ItemTouchHelper helperLeftUp = new ItemTouchHelper(callback);
        helperLeftUp.attachToRecyclerView(conditionList);
        callback.setOrderListener(this);

        //******** 任务列表 ********
        LinearLayoutManager managerLeft = new LinearLayoutManager(this);
        taskList.setLayoutManager(managerLeft);
        taskList.setAdapter(taskAdapter);
        // Task drags report through onOrderChanged(TaskItemAdapter), which rebuilds taskJsons.
        taskTouchHelper = new ItemDragCallback(taskAdapter);
        taskTouchHelper.setOrderListener(this);
        ItemTouchHelper helperLeft = new ItemTouchHelper(taskTouchHelper);
        helperLeft.attachToRecyclerView(taskList);
    }

    @Override
    public void initData() {

    }

    /**
     * 初始化标题
     */
    public final void initNavBar() {
        // The back icon closes the screen and the right text saves; only the title depends on
        // editMode.
        CommonNavBar bar = viewFinder.getView(R.id.CommonNavBar);
        if (editMode) {
            bar.setWhiteIcon(R.drawable.select_btn_nav_back,
                    getString(R.string.Save_name), getString(R.string.edit_Intelligent_linkage));

        } else {
            bar.setWhiteIcon(R.drawable.select_btn_nav_back,
                    getString(R.string.Save_name), getString(R.string.Add_Intelligent_linkage));
        }
        bar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        // Actions other than these two are ignored.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            saveLinkage();
        }
    }

    /**
     * 保存智能
     */
    public final void saveLinkage() {
        // 联动名称不能为空
        String linkageName = nameEdit.getText().toString().trim();
        // The checks run in this order, and each failure shows a toast and returns before the
        // loading view appears.
        if (TextUtils.isEmpty(linkageName)) {
            showToast("请先添加智能名称！");
            return;
        }

        //时间模式 全天还是开始结束时间
        if (wholeDay != null && wholeDay.equals("1")) {
            // Blanked before the later checks, so a save that stops on a later check has still
            // cleared both times.
            beginTime = "";
            endTime = "";
        }

        //条件列表尺寸为0
        if (conditionAdapter.getItems().size() == 0) {
            showToast("请先添加智能条件！");
            return;
        }

        //任务列表尺寸为0
        if (taskAdapter.getItems().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }

        // Only rows with a non-empty device_id count, so a task list holding only delay rows fails
        // this check.
        deviceIds.clear();
        for (int i = 0; i < taskAdapter.getItems().size(); i++) {
            String deviceid = (String) taskAdapter.getItems().get(i).get("device_id");
            if (!TextUtils.isEmpty(deviceid)) {
                deviceIds.add(deviceid);
            }
        }
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        //显示加载的视图
        showLoading();
        // If no days were chosen or stored, every day is sent: the indexes of weekDays, giving "0"
        // through "6" (seven entries).
        if (timeList != null && timeList.size() == 0) {
            ArrayList<String> allDays = new ArrayList<>();
            for (int i = 0; i < weekDays.length; i++) {
                allDays.add(String.valueOf(i));
            }
            // The filled days stay in timeList after the request, so a later save sends them as if
            // chosen.
            timeList.addAll(allDays);
        }

        //异步请求保存智能联动
        ApiClient2.getInstance().requestSaveLinkage(TAG, linkageId, linkageName, taskJsons,
                conditionJsons, repeat, timeList, "2", wholeDay, beginTime,
                endTime, fulfillMode, response -> handleSaveRequest(response));
    }

    //处理保存请求
    private void handleSaveRequest(ApiResponse response) {
        // The status produced by processResponse is handed to onLinkageResult.
        ApiClient2.getInstance().processResponse(response, result -> onLinkageResult(result));
    }

    //保存智能联动结果
    private void onLinkageResult(ResultCodes.ResultStatus result) {
        // Closes the loading view opened in saveLinkage before the outcome is shown.
        dismissLoading();
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            // Only SUCCESS closes the screen; any other status shows its message and keeps the
            // edits in place.
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * 显示条件选择框
     */
    public final void showConditionDialog() {
        // Each call builds a new dialog and replaces the one held in the field.
        conditionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View root = LayoutInflater.from(this).inflate(R.layout.select_condition_dialog, null);
        conditionDialog.setContentView(root);
        // Both buttons report to onClick, which sets fulfillMode.
        root.findViewById(R.id.btn_all_condition).setOnClickListener(this);
        root.findViewById(R.id.btn_one_condition).setOnClickListener(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        // The sheet spans the screen width less DensityUtil's conversion of 16, and sits above the
        // bottom edge by its conversion of 8.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
        params.bottomMargin = DensityUtil.dp2px(this, 8f);
        root.setLayoutParams(params);
        conditionDialog.setCanceledOnTouchOutside(true);
        conditionDialog.getWindow().setGravity(Gravity.BOTTOM);
        conditionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        conditionDialog.show();
    }

    //根据返回的requestCode来判断
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, change nothing.
        if (resultCode == RESULT_OK) {
            // 1001 is the time screen opened from rl_time.
            if (requestCode == 1001) {
                //设置生效时间
                ArrayList<String> chosenDays = data.getStringArrayListExtra("timeList");
                timeList.clear();
                // An empty or missing list leaves timeList empty, so saveLinkage will send every
                // day.
                if (chosenDays != null && chosenDays.size() > 0) {
                    timeList.addAll(chosenDays);
                }
                beginTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                // A missing extra counts as false, giving "0".
                Boolean isCycle = data.getBooleanExtra("isRepeat", false);
                if (isCycle) {
                    repeat = "1";
                } else {
                    repeat = "0";
                }
                isAllDay = data.getBooleanExtra("isCheck", false);
                // isCheck chooses the all-day mode and sets wholeDay to match; otherwise the label
                // shows the returned range.
                if (isAllDay) {
                    viewFinder.setText(R.id.tv_time, "全天");
                    wholeDay = "1";
                } else {
                    wholeDay = "0";
                    viewFinder.setText(R.id.tv_time, beginTime + " - " + endTime);
                }
            } else if (requestCode == 1000) {
                // 1000 is the add-task screen opened from tv_add_task; only a positive delay adds
                // a row and its entry, so rows and taskJsons stay aligned.
                Map<String, Object> delayMap = new HashMap<>();
                //通过startActivityForResult  进入另一个界面  然后返回得到的参数值
                int delaySecond = data.getIntExtra("delay", -1);
                int second = data.getIntExtra("second", -1);
                int minute = data.getIntExtra("minute", -1);
                if (delaySecond > 0) {
                    delayMap.put("delay", delaySecond);
                    delayMap.put("second", second);
                    delayMap.put("minute", minute);
                    delays.clear();
                    delays.add(delaySecond);
                    taskAdapter.addItem(delayMap);
                    if (delays.size() > 0) {
                        taskJsons.add(buildDelayJson(delaySecond, ""));
                        delays.clear();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_select) {
            showConditionDialog();
            //全部满足
        } else if (id == R.id.btn_all_condition) {
            // fulfillMode changes even when the dialog is not showing; the label is updated and
            // the dialog dismissed only while it is.
            fulfillMode = "1";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_all_conditions));
                conditionDialog.dismiss();
            }
            //任一满足
        } else if (id == R.id.btn_one_condition) {
            fulfillMode = "0";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_any_condition));
                conditionDialog.dismiss();
            }
            //添加设备任务  跳转到AddTaskActivity
        } else if (id == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask", "addCondition");
            // Its result comes back to onActivityResult under 1000.
            startActivityForResult(intent, 1000);
            //条件  跳转到AddConditionActivity
        } else if (id == R.id.tv_condition) {
            Intent intent = new Intent(this, AddConditionActivity.class);
            intent.putExtra("conditionlist", conditionMaps);
            intent.putExtra("device_id", deviceId);
            // Started without a request code, so onActivityResult does not see its result;
            // onNewIntent is where this class reads an "AddSubcondition" bundle.
            startActivity(intent);
            //跳转到选择时间段
        } else if (id == R.id.rl_time) {
            Intent intent = new Intent(this, EffectiveTimeActivity.class);
            intent.putExtra("whole", wholeDay);  //  1  全天还是0特定时间段
            intent.putExtra("repeat", repeat);   //  1  循环
            intent.putExtra("startTime", beginTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("date", cycle);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * 设备任务列表和条件列表的删除按钮，以及添加任务按钮
     *
     * @param view------view
     */
    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        // Removing from the adapter and taskJsons at the same position keeps the two aligned.
        if (id == R.id.iv_delete) {
            //删除点击这条Item的任务
            taskAdapter.remove(position);
            taskJsons.remove(position);
        } else if (id == R.id.delete_icon) {
            // Removes from three lists at one index, relying on conditionJsons and conditionMaps
            // following the adapter's order.
            conditionAdapter.remove(position);
            conditionJsons.remove(position);
            conditionMaps.remove(position);
        } else if (id == R.id.ll_add_task) {
            // The dialog reports through onDelaySelected, which reads clickedPosition set just
            // below.
            DelayTimeDialog delayTimeDialog = new DelayTimeDialog(this, "0");
            delayTimeDialog.show();
            delayTimeDialog.setListener(this);
            clickedPosition = position;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Both bundles are read from getIntent(); either, both or neither may be present, and each
        // is handled on its own.
        super.onNewIntent(intent);
        Bundle conditionBundle = getIntent().getBundleExtra("AddSubcondition");//这里的添加条件
        Bundle taskBundle = getIntent().getBundleExtra("addTask");//这里的添加任务时
        if (conditionBundle != null) {
            String icon = conditionBundle.getString("icon");
            String device_type = conditionBundle.getString("device_type");
            String brief = conditionBundle.getString("brief");
            String condition = conditionBundle.getString("condition");
            String device_name = conditionBundle.getString("device_name");
            String device_id = conditionBundle.getString("device_id");
            String id = conditionBundle.getString("id");
            String cnd_id = conditionBundle.getString("cnd_id");
            String value = conditionBundle.getString("value");
            String unit = conditionBundle.getString("unit");
            String position = conditionBundle.getString("position");
            boolean isEdit = conditionBundle.getBoolean("edit");

            Map<String, Object> map = new HashMap<>();
            map.put("icon", icon);
            map.put("device_type", device_type);
            map.put("brief", brief);
            map.put("condition", condition);
            map.put("device_name", device_name);
            map.put("device_id", device_id);
            map.put("value", value);
            map.put("unit", unit);
            map.put("id", id);

            // A missing value is sent as an empty string.
            String resultJson = buildConditionJson(device_id, condition, cnd_id, TextUtils.isEmpty(value) ? "" : value);
            try {
                // Drops at most one stored entry with the same device_id, condition and cnd_id, so
                // adding the same condition again replaces it; a blank cnd_id matches only entries
                // without one. The new entry is then appended at the end.
                Iterator<String> iterator = conditionJsons.iterator();
                //用迭代器  在循环时 不可以remove   不确定条件是否有多个
                while (iterator.hasNext()) {
                    String json = iterator.next();
                    HashMap<String, Object> storedCondition = JsonUtils.parseMap(json);
                    if (storedCondition.get("device_id").equals(device_id) && condition.equals(storedCondition.get("condition"))) {
                        if (!TextUtils.isEmpty(cnd_id) ? cnd_id.equals(storedCondition.get("cnd_id")) : storedCondition.get("cnd_id") == null) {
                            conditionJsons.remove(json);
                            break;
                        }
                    }
                }
                //保存为Json字符串
                conditionJsons.add(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same match on conditionMaps, comparing cnd_id as text; the loop breaks right after
            // removing, before the list's iterator would be used again.
            for (Map<String, Object> conditionMap : conditionMaps) {
                if (conditionMap.get("device_id").equals(device_id) && condition.equals(conditionMap.get("condition"))
                        && (!TextUtils.isEmpty(cnd_id) ? cnd_id.equals(String.valueOf(conditionMap.get("cnd_id"))) : conditionMap.get("cnd_id") == null)) {
                    conditionMaps.remove(conditionMap);
                    break;
                }
            }
            //添加条件的hashMap
            conditionMaps.add(map);
            //编辑状态
            if (isEdit && position != null) {
                Map<String, Object> conditionMap = conditionAdapter.getItems().get(Integer.parseInt(position));
                if (brief != null) {
                    conditionMap.put("brief", brief);
                    conditionMap.put("value", value);
                    conditionMap.put("unit", unit);
                }
                conditionAdapter.notifyItemChanged(Integer.parseInt(position), brief);
            } else {
                //添加一条条件
                conditionAdapter.setItems(conditionMaps);
            }
        }

        // Handles a task added or edited elsewhere, mirroring the condition branch but with the
        // command JSON.
        if (taskBundle != null) {
            String device_type = taskBundle.getString("device_type");
            String direction_id = taskBundle.getString("direction_id");
            String brief = taskBundle.getString("brief");
            String command = taskBundle.getString("command");
            String icon = taskBundle.getString("icon");
            String device_id = taskBundle.getString("device_id");
            String device_name = taskBundle.getString("device_name");
            String sub_id = taskBundle.getString("sub_id");
            String value = taskBundle.getString("value");
            String unit = taskBundle.getString("unit");
            String position = taskBundle.getString("position");
            boolean isEdit = taskBundle.getBoolean("edit");
            Map<String, Object> map = new HashMap<>();
            map.put("device_type", device_type);
            map.put("direction_id", direction_id);
            map.put("brief", brief);
            map.put("command", command);
            map.put("icon", icon);
            map.put("device_id", device_id);
            map.put("device_name", device_name);
            map.put("value", value);
            map.put("unit", unit);
            taskJson = buildCommandJson(device_id, command, sub_id, TextUtils.isEmpty(value) ? "" : value);

            // Editing replaces the row's fields and its taskJsons entry at the same index; a new
            // task is appended to both, keeping them aligned.
            if (isEdit && position != null) {
                Map<String, Object> taskMap = taskAdapter.getItems().get(Integer.parseInt(position));
                if (brief != null) {
                    taskMap.put("brief", brief);
                    taskMap.put("command", command);
                    taskMap.put("value", value);
                    taskMap.put("unit", unit);
                }
                taskAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                taskAdapter.notifyItemChanged(Integer.parseInt(position), command);
                //设置任务列表的设备状态
                taskJsons.set(Integer.parseInt(position), taskJson);
            } else {
                taskAdapter.addItem(map);
                //存储任务列表中的设备状态  以便保存
                taskJsons.add(taskJson);
            }
        }
    }

    @Override
    public void onOrderChanged(AddConditionAdapter adapter) {
        this.conditionAdapter = adapter;
        conditionJsons.clear();
        for (int i = 0; i < conditionAdapter.getItems().size(); i++) {
            String deviceId = (String) conditionAdapter.getItems().get(i).get("device_id");
            String condition = (String) conditionAdapter.getItems().get(i).get("condition");
            String value = "";
            cndId = 0;
            if (conditionAdapter.getItems().get(i).get("cnd_id") != null) {
                cndId = (int) conditionAdapter.getItems().get(i).get("cnd_id");
            }
            String cnd_id = "";
            if (cndId != 0) {
                cnd_id = cndId + "";
            }
            conditionJsons.add(buildConditionJson(deviceId, condition, cnd_id, value));
        }
    }
}
