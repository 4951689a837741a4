/*
 * Shows the user's saved automation tasks in three lists: one-click executions, timed tasks and
 * linkages. A long press on any row deletes that task after a confirmation dialog. Each onResume
 * calls loadTaskList, and its response passes through ApiClient2.parseResult into handleTaskList,
 * which toggles the empty view and each section and refills the matching adapter. A long press
 * reads the row's "id" from its adapter's backing map; confirmDelete asks the user, deleteTask
 * shows a loading dialog and sends the request, and a successful delete reloads all three lists.
 * The result handlers use the adapters created in initView, so initView has to have run first.
 */
package app.home.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.adapter.AddTimeTaskAdapter;
import app.adapter.LinkageAdapter;
import app.adapter.OneClickAdapter;
import app.device.api.ApiClient2;
import app.device.listener.RecyclerItemListener;
import app.device.util.DialogHelper;
import app.device.util.PermissionConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutomationFragment extends BaseAlarmFragment implements View.OnClickListener, RecyclerItemListener {

    /**
     * Filled from itemTypes in initView and handed to OneClickAdapter; initView appends without
     * clearing it first.
     */
    public List<Integer> itemIds = new ArrayList<>();

    public final int[] itemTypes = PermissionConstants.ITEM_TYPES;

    public RecyclerView executeList;
    public RecyclerView timeList;
    public RecyclerView linkageList;

    public OneClickAdapter onkeyAdapter;
    public AddTimeTaskAdapter taskAdapter;
    public LinkageAdapter executeAdapter;


    /**
     * Always closes the loading dialog first. SUCCESS reloads the lists so the deleted task
     * disappears, FAIL shows the status message, and any other status only closes the dialog.
     */
    private void handleDeleteResult(ResultStatus resultStatus) {
        DialogHelper.getInstance().dismissLoading();
        switch (resultStatus) {
            case SUCCESS:
                loadTaskList();
                break;
            case FAIL:
                showToast(resultStatus.getMessage());
                break;
        }
    }

    private void onDeleteResult(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, resultStatus -> handleDeleteResult(resultStatus));
    }

    /**
     * Non-SUCCESS statuses only close the loading dialog and leave the lists as they were.
     */
    private void handleTaskList(ApiResponse response, ResultStatus resultStatus) {
        DialogHelper.getInstance().dismissLoading();
        switch (resultStatus) {
            case SUCCESS:
                Map data = MapUtils.getMap(response.getResultMap(), "data");

                ArrayList<Map<String, Object>> timerEntities = MapUtils.getList(data, "timer");
                ArrayList<Map<String, Object>> oneEntities = MapUtils.getList(data, "one");
                ArrayList<Map<String, Object>> linkEntities = MapUtils.getList(data, "link");

                // The empty placeholder shows only when all three lists are empty; for example,
                // sizes 0, 2, 0 hide it and show the task area.
                if(timerEntities.size() == 0 && oneEntities.size() == 0 && linkEntities.size() == 0){
                    viewHelper.setVisible(R.id.rl_no_data,true);
                    viewHelper.setVisible(R.id.ll_task_mode,false);
                }else{
                    viewHelper.setVisible(R.id.rl_no_data,false);
                    viewHelper.setVisible(R.id.ll_task_mode,true);
                }

                // A section is refilled only when its list has entries; an empty list just hides
                // the section and leaves that adapter's old rows in it.
                if(oneEntities.size()>0){
                    viewHelper.setVisible(R.id.ll_execution,true);
                    onkeyAdapter.clear();
                    onkeyAdapter.addAll(oneEntities);
                }else{
                    viewHelper.setVisible(R.id.ll_execution,false);
                }

                if(timerEntities.size()>0){
                    viewHelper.setVisible(R.id.ll_task,true);
                    taskAdapter.clear();
                    taskAdapter.addAll(timerEntities);
                }else{
                    viewHelper.setVisible(R.id.ll_task,false);
                }

                if(linkEntities.size()>0){
                    viewHelper.setVisible(R.id.ll_intelligent_linkage,true);
                    executeAdapter.clear();
                    executeAdapter.addAll(linkEntities);
                }else{
                    viewHelper.setVisible(R.id.ll_intelligent_linkage,false);
                }

                break;
        }

    }

    private void onTaskListResult(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, resultStatus -> handleTaskList(response, resultStatus));
    }

    /**
     * Only the RIGHT result starts the delete; any other dialog result is ignored.
     */
    private void onDeleteConfirmed(final int id, DialogHelper.DialogResult result) {
        if (result == DialogHelper.DialogResult.RIGHT) {
            deleteTask(id);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * 删除任务
     *
     * @param id
     */
    public final void deleteTask(int id) {
       // The id goes out as a string, with two empty strings for the remaining arguments. The
       // loading dialog opened here is closed in handleDeleteResult.
       DialogHelper.getInstance().showLoading(getActivity());
        ApiClient2.getInstance().deleteTask("MyFragment", id + "", "", "", response -> onDeleteResult(response));
    }

    public final void loadTaskList() {
        // No loading dialog is shown for this request; the response reaches handleTaskList through
        // onTaskListResult.
        ApiClient2.getInstance().getTaskList("MyFragment", response -> onTaskListResult(response));
    }

    /**
     * 删除提示
     *
     * @param id
     */
    public final void confirmDelete(final int id) {
        // The lambda captures id, so the later dialog result deletes the row that was
        // long-pressed.
        DialogHelper.getInstance().showConfirmDialog(getActivity(), getActivity().getResources().getString(R.string.is_del), getActivity().getResources().getString(R.string.setting_sign_out_cancel), getActivity().getResources().getString(R.string.setting_sign_out_sure), false, (result) -> onDeleteConfirmed(id, result));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();
        switch (viewId) {
        }

    }

    @Override
    public void onItemLongClick(View view, int position) {
        int viewId = view.getId();
        // The view id picks which adapter to read, and position indexes that adapter's data. Its
        // "id" entry is cast straight to int, so it must be stored as an Integer.
        if (viewId == R.id.onkey_item) {
            confirmDelete((int) onkeyAdapter.getData().get(position).get("id"));
        } else if (viewId == R.id.task_item) {
            confirmDelete((int) taskAdapter.getData().get(position).get("id"));
        } else if (viewId == R.id.execute_item) {
            confirmDelete((int) executeAdapter.getData().get(position).get("id"));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so the lists reflect changes made while it was
        // not showing.
        loadTaskList();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        executeList = viewHelper.getView(R.id.execute_list);
        timeList = viewHelper.getView(R.id.time_list);
        linkageList = viewHelper.getView(R.id.linkage_list);

        executeList.setItemViewCacheSize(-1);

        // Copies the int array into the Integer list that OneClickAdapter takes.
        for (int i = 0; i < itemTypes.length; i++) {
            itemIds.add(itemTypes[i]);
        }

        onkeyAdapter = new OneClickAdapter(getActivity(), itemIds);
        taskAdapter = new AddTimeTaskAdapter(getActivity());
        executeAdapter = new LinkageAdapter(getActivity());

        // The fragment listens to all three adapters, so their item clicks and long presses all
        // arrive in onItemClick and onItemLongClick.
        onkeyAdapter.setListener(this);
        taskAdapter.setListener(this);
        executeAdapter.setLongClickListener(this);


        // Each RecyclerView gets its own LinearLayoutManager, because one LayoutManager cannot be
        // attached to more than one RecyclerView.
        LinearLayoutManager execute = new LinearLayoutManager(getActivity());
        LinearLayoutManager time = new LinearLayoutManager(getActivity());
        LinearLayoutManager linkage = new LinearLayoutManager(getActivity());

        executeList.setLayoutManager(execute);
        timeList.setLayoutManager(time);
        linkageList.setLayoutManager(linkage);

        executeList.setAdapter(onkeyAdapter);
        timeList.setAdapter(taskAdapter);
        linkageList.setAdapter(executeAdapter);

    }
}
