/*
 * Edits a one-click execution, which is a named, icon-tagged list of device tasks and delays that
 * is saved to the server and may be pinned as a home-page quick button. The screen starts either
 * empty or filled from an "edit" bundle. Tasks arrive from AddTaskActivity through onNewIntent,
 * and delays arrive through onActivityResult or the delay dialog. Two parallel collections are
 * kept in step by index: the adapter's item maps for display, and list, the JSON strings that
 * submit sends. The quick-button count is loaded first so the switch can enforce its limit.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.util.MapUtils;
import app.adapter.TaskItemAdapter;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.model.LinkageData;
import app.device.util.PermissionConstants;
import app.dialog.DelayTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickExecutionActivity extends BaseActivity implements EntryView.EntryListener, RecyclerItemListener, DelayTimeDialog.DelayListener {
    public static final String TAG = OneClickExecutionActivity.class.getName();
    /**
     * Stays empty for a new execution and is sent as-is by submit; it is filled from the edit
     * bundle otherwise.
     */
    public String taskId = "";
    public int[] iconResIds = PermissionConstants.SCENE_ICONS;
    public ImageView iconView;
    public RecyclerView recyclerView;
    public EditText nameEdit;
    public TaskItemAdapter taskAdapter;
    /**
     * The JSON of the last task added or edited through onNewIntent; in add mode submit refuses to
     * save while it is empty.
     */
    public String task_info;
    public JSONObject taskMap = new JSONObject();
    /**
     * One JSON string per adapter row, at the same index; every structural change to the adapter's
     * items in this class is mirrored here.
     */
    public ArrayList<String> list = new ArrayList<>();
    public ArrayList<Integer> delayList = new ArrayList<>();
    public ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * The chosen index into iconResIds, kept as a string because it is sent that way; it defaults
     * to "0".
     */
    public String icon = "0";
    public String name;
    public boolean isEdit=false;
    /**
     * The icon index from the edit bundle; -1 means none was given.
     */
    public int icon_ = -1;
    /**
     * The row whose delay the open DelayTimeDialog will set in onDelaySelected.
     */
    public int position;
    public String quickCount;
    /**
     * "1" when the quick-button switch is on, "0" when it is off, null until set.
     */
    public String quick;

    @Override
    public int getLayoutId() {
        return R.layout.activity_one_click_execution;
    }
    @Override
    public void initData() {
        loadAddList();
    }
    /**
     * Reads name, icon_, quick and taskAdapter, so it relies on initIntentData having run first.
     */
    @Override
    public void initViews() {
        initNavBar();
        viewFinder.<EntryView>getView(R.id.ev_add_btn).setListener(this);
        viewFinder.<EntryView>getView(R.id.ev_add_btn).setSwitchIsOpen(false);
        viewFinder.setOnClickListener(R.id.rl_icon, this);
        viewFinder.setOnClickListener(R.id.tv_add_task,this);
        iconView=viewFinder.<ImageView>getView(R.id.iv_icon);
        recyclerView=viewFinder.<RecyclerView>getView(R.id.recyclerview);
        nameEdit=viewFinder.<EditText>getView(R.id.et_name);

        if(!TextUtils.isEmpty(name)){
            nameEdit.setText(name);
        }
        // The loop only matches an index inside iconResIds, so an out-of-range icon_ leaves the
        // default image and icon "0".
        if(icon_ >= 0){
            for (int i = 0; i <iconResIds.length ; i++) {
                if (i == icon_){
                    iconView.setImageResource(iconResIds[i]);
                    icon=""+icon_;
                }
            }

        }
        // Any non-empty value other than "1" closes the switch; a null or empty value leaves it
        // closed from the earlier call.
        if(!TextUtils.isEmpty(quick)){
            if(quick.equals("1")){
                viewFinder.<EntryView>getView(R.id.ev_add_btn).setSwitchIsOpen(true);
            }else {
                viewFinder.<EntryView>getView(R.id.ev_add_btn).setSwitchIsOpen(false);
            }
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(taskAdapter);
    }


    @Override
    public void initIntentData() {
        super.initIntentData();
        taskAdapter = new TaskItemAdapter(this, "addTask");
        taskAdapter.setListener(this);
        Bundle bundle = getIntent().getBundleExtra("edit");
        // Without an "edit" bundle the screen stays in add mode with an empty adapter and list.
        if (bundle != null) {
            isEdit = bundle.getBoolean("isEdit");
            taskAdapter.setEdit(isEdit);
            taskId = bundle.getString("id");
            name = bundle.getString("name");
            quick= bundle.getString("quick");
            icon_ = bundle.getInt("icon");
            LinkageData data= (LinkageData) bundle.get("editMap");
            // When the bundle is present, editMap must hold a LinkageData, and each task map must
            // carry "sub_id" as an Integer, or the casts below throw.
            ArrayList<Map<String, Object>> editTasks = data.getList();
            if(editTasks!=null){
                if(editTasks.size()>0){
                    // The rows are added first, then one JSON entry is built per row in the same
                    // order, keeping list aligned with the adapter.
                    taskAdapter.addItems(editTasks);
                    for (int i = 0; i <editTasks.size() ; i++) {
                        String deviceId = (String) editTasks.get(i).get("device_id");
                        String task= (String) editTasks.get(i).get("command");
                        int zigbeeId= (int) editTasks.get(i).get("sub_id");
                        int delay;
                        // A row with no stored delay is encoded with delay "0".
                        if(editTasks.get(i).get("delay")!=null){
                            delay = (int) editTasks.get(i).get("delay");
                        }else{
                            delay = 0;
                        }
                        list.add(buildTaskJson(deviceId,task,zigbeeId+"",delay+""));
                    }
                }
            }


        }
    }
    public final void initNavBar() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        if(isEdit){
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.edit_one_click_execution));
        }else{
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_one_click_execution));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The loop acts only on a returned position inside iconResIds; -1 (missing extra) or
            // an out-of-range value changes nothing.
            if (requestCode == 1000) {
                int position = data.getIntExtra("position", -1);
                for (int i = 0; i < iconResIds.length; i++) {
                    if (i == position){
                        iconView.setImageResource(iconResIds[i]);
                        icon=""+position;
                    }
                }
            }
            if(requestCode==1001){
                Map<String, Object> taskAtom = new HashMap<String, Object>();
                int delay = data.getIntExtra("delay", -1);
                int second = data.getIntExtra("second", -1);
                int minute = data.getIntExtra("minute", -1);
                // A zero or missing delay adds nothing; a positive one adds a display row and its
                // JSON together. For example, delay 90 yields {"delay":90,"unit":"s"}.
                if (delay > 0) {
                    taskAtom.put("delay", delay);
                    taskAtom.put("minute", minute);
                    taskAtom.put("second", second);
                    delayList.clear();
                    delayList.add(delay);
                    taskAdapter.addItem(taskAtom);
                    if(delayList.size()>0){
                        list.add(buildDelayJson(delay, "s",""));
                        delayList.clear();
                    }

                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_icon) {
            Intent intent = new Intent(this, IconActivity.class);
            startActivityForResult(intent, 1000);
        } else if (viewId == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("addTask","addOneKey");
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_delete) {
            // The row is removed from both the adapter and list at the same index so the later
            // rows stay aligned.
            taskAdapter.remove(position);
            list.remove(position);
        } else if (viewId == R.id.ll_add_task) {
            DelayTimeDialog dialog = new DelayTimeDialog(this,"0");
            dialog.show();
            dialog.setListener(this);
            // Stored so onDelaySelected knows which row to update once the dialog reports back.
            this.position=position;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The bundle's "position" is a string index and "edit" decides between replacing that row
        // and appending a new one.
        Bundle addTask = getIntent().getBundleExtra("addTask");
        if(addTask!=null){
            String device_type = addTask.getString("device_type");
            String direction_id = addTask.getString("direction_id");
            String brief = addTask.getString("brief");
            String command = addTask.getString("command");
            String icon = addTask.getString("icon");
            String device_id = addTask.getString("device_id");
            String device_name = addTask.getString("device_name");
            String zigbee_id=addTask.getString("sub_id");
            String position = addTask.getString("position");
            boolean edit = addTask.getBoolean("edit");
            Map<String, Object> taskAtom = new HashMap<String, Object>();
            taskAtom.put("device_type", device_type);
            taskAtom.put("direction_id", direction_id);
            taskAtom.put("brief", brief);
            taskAtom.put("command", command);
            taskAtom.put("icon", icon);
            taskAtom.put("device_id", device_id);
            taskAtom.put("device_name", device_name);
            // Passing null as the delay makes JSONObject.put drop the "delay" key, so the task
            // JSON carries no delay.
            task_info=buildTaskJson(device_id,command,zigbee_id,null);
            // When editing, only "brief" changes in the displayed map, while the whole JSON entry
            // at that index is replaced; a non-numeric position throws NumberFormatException.
            if(edit && position != null){
                Map<String, Object> data = taskAdapter.getItems().get(Integer.parseInt(position));
                if (brief != null) {
                    data.put("brief", brief);
                }
                taskAdapter.notifyItemChanged(Integer.parseInt(position), brief);
                list.set(Integer.parseInt(position), task_info);
            }else{
                taskAdapter.addItem(taskAtom);
                list.add(task_info);
            }

        }
    }

    public final void submit(){
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请先添加智能名称！");
            return;
        }
        // In add mode, a task must have come through onNewIntent; in edit mode, a non-empty
        // adapter is enough.
        if(!isEdit){
            if(TextUtils.isEmpty(task_info)){
                showToast("请先添加智能任务！");
                return;
            }
        }
        if(isEdit){
            if(taskAdapter.getItems().size()==0){
                showToast("请先添加智能任务！");
                return;
            }
        }
        deviceIds.clear();
        // Delay rows carry no device_id, so a list made only of delays fails the check below.
        for (int i = 0; i < taskAdapter.getItems().size(); i++) {
            String task_device_id= (String) taskAdapter.getItems().get(i).get("device_id");
            if(!TextUtils.isEmpty(task_device_id)){
                deviceIds.add(task_device_id);
            }
        }
        if(deviceIds.size()==0){
            showToast("请先添加智能任务！");
            return;
        }
        showLoading();
        // list is sent as built, in row order. On success the screen closes; on failure the server
        // message is shown and the user can retry.
        ApiClient2.getInstance().saveOneClickExecution("MyFragment", taskId,name,list,0, icon, quick, 0,response -> ApiClient2.getInstance().checkResult(response, status -> {
            dismissLoading();
            if(status== ResultCodes.ResultStatus.SUCCESS){
                finish();
            }else{
                showToast(status.getMessage());
            }
        }));
    }

    /**
     * Fetches how many quick buttons already exist ("cnt") for the limit in onSwitchChanged; on
     * failure quickCount stays null.
     */
    public final void loadAddList(){
        showLoading();
        ApiClient2.getInstance().getQuickCount(TAG,(response) -> ApiClient2.getInstance().checkResult(response, status -> {
            dismissLoading();
            if(status== ResultCodes.ResultStatus.SUCCESS){
                quickCount = MapUtils.getString(response.getResultMap(), "cnt");
            }else {
                showToast(status.getMessage());
            }
        }));
    }

    @Override
    public void onSwitchChanged(View view, boolean selected) {
        if (view.getId() == R.id.ev_add_btn) {

            // The limit applies only when adding. At 5 existing buttons it returns before quick or
            // the switch are changed. If quickCount never loaded, no limit is checked.
            if(!isEdit){
                if(quickCount!=null){
                    if(Integer.parseInt(quickCount)==5) {
                        showToast("首页快捷按钮最多可以添加5个！");
                        return;
                    }
                }
            }
            viewFinder.<EntryView>getView(R.id.ev_add_btn).setSwitchIsOpen(selected);
            // The chosen state is only stored in quick here and reaches the server when submit
            // runs.
            if (selected) {
                quick="1";
            }else{
                quick="0";
            }

        }
    }
    private void onNavBarClick(CommonNavBar.NavAction action) {
        // The back action closes the screen without saving anything.
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            submit();
        }

    }

    @Override
    public void onDelaySelected(String dialogTag, int minute, int second) {
        // For example, 2 minutes 15 seconds gives delay 135.
        int delay = minute * 60 + second;
        Map<String, Object> taskAtom = taskAdapter.getItems().get(position);
        // A zero delay leaves the row's stored fields unchanged but still overwrites its JSON
        // entry with delay 0.
        if (delay > 0) {
            taskAtom.put("delay", delay);
            taskAtom.put("minute", minute);
            taskAtom.put("second", second);
        }
        taskAdapter.notifyItemChanged(position,delay);
        taskAdapter.notifyItemChanged(position,minute);
        taskAdapter.notifyItemChanged(position,second);
        // The row's sub_id, when present, is copied into the delay JSON; otherwise the key is left
        // out.
        if(taskAtom.get("sub_id")!=null){
            list.set(position,buildDelayJson(delay, "s",((int)taskAtom.get("sub_id"))+""));
        }else{
            list.set(position,buildDelayJson(delay, "s",""));
        }


    }

    /**
     * Builds one delay entry; on a JSONException it returns "{}". For example, (135, "s", "")
     * gives {"delay":135,"unit":"s"}, and a non-empty zigbeeId adds "sub_id" as a string.
     */
    public final String buildDelayJson(int delay,String unit,String zigbeeId){
        String jsonResult = "{}";
        JSONObject map = new JSONObject();
        try {
            map.put("delay", delay);
            map.put("unit", unit);
            if(!TextUtils.isEmpty(zigbeeId)){
                map.put("sub_id", zigbeeId);
            }
            jsonResult = map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    // Reuses the shared taskMap object, overwriting its previous values
    public final String buildTaskJson(String id,String task_information,String zigbeeId,String delay_time) {
        // A null argument removes its key from the shared object instead of storing null, so the
        // output omits that field.
        String jsonResult = "{}";
        try {
            taskMap.put("device_id", id);
            taskMap.put("sub_id", zigbeeId);
            taskMap.put("command", task_information);
            taskMap.put("delay", delay_time);
            jsonResult = taskMap.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }
}
