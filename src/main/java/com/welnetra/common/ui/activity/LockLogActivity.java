/*
 * Shows a lock's log as a paged pull-to-refresh list with records grouped under day headers.
 * bindDevice reads the bean and calls initList, which builds an adapter with two row layouts
 * chosen by each map's "mIsHead" value and a PickerConfig giving the log URL, params, data key and
 * page key. The list widget loads pages and passes each reply to loadLogPage. applyLogPage tags
 * the records, inserts a header wherever the day part of "created_at" changes, and appends the
 * rows. It saves the last record's created_at so the next page can be compared across the page
 * boundary.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import app.adapter.TimeRecordAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import app.frame.core.ResultCodes;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//锁设备日志
public class LockLogActivity extends BaseActivity implements TimeRecordAdapter.TimeRecordListener{

    /**
     * Tag attached to the list request.
     */
    public static final String TAG = LockLogActivity.class.getName();

    public UniversalRVWithPullToRefresh recyclerView;
    public TimeRecordAdapter adapter;          // 记录列表适配器
    public PickerConfig dataRequest;            // 接口配置类
    public DeviceBean device;
    public CommonNavBar navBar;
    private String lastLogCreatedAt;            // "created_at" of the last record shown

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_log;
    }

    @Override
    public void setupViews() {
        initNavBar();
        recyclerView = viewFinder.getView(R.id.recycle_view);
    }

    @Override
    public void bindDevice() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Without a bean, no list is set up and nothing loads.
        if (device == null)
            return;

        initList();
    }

    @Override
    public void onClick(View view) {

    }


    public final void initNavBar() {
        navBar = viewFinder.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.log));
        navBar.setOnNavBarClick(this::handleNavBarClick);
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Paged lock log list. A header row carrying a day's "create_time" is inserted before the
     * first record of that day.
     */
    public final void initList() {
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);
        adapter = new TimeRecordAdapter(this,
                new ItemTypeProvider<Map<String, Object>>() {
                    @Override
                    public int getLayoutId(int viewType) {
                        if (1 == viewType) {
                            return R.layout.rv_lock_msg_header_view;
                        } else
                            return R.layout.rv_lock_msg_item_view;
                    }

                    @Override
                    public int getItemType(int position, Map<String, Object> map) {
                        // Every row must carry "mIsHead" as a numeric string: "1" selects the
                        // header layout, and any other number selects the record layout.
                        // applyLogPage sets this on every record and header it adds.
                        return Integer.valueOf((String) map.get("mIsHead"));
                    }
                });
        adapter.setListener(this);
        dataRequest = new PickerConfig();
        dataRequest.setEmptyType(EmptyLayout.EmptyLayoutType.NO_RECORD);
        dataRequest.setUrl(ApiClient2.getInstance().lockLogUrl);
        // The log is requested for the child device id when it is non-empty, otherwise for the
        // camera id.
        dataRequest.setParams(ApiClient2.getInstance().buildLockLogParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId()));
        dataRequest.setDataKey("data");
        dataRequest.setTag(TAG);
        dataRequest.setPageKey("page");
        dataRequest.setPaging(true);
        // Every loaded page, the first and later ones, comes back through loadLogPage.
        dataRequest.setCallback(this::loadLogPage);
        showLoading();
        recyclerView.loadData(dataRequest, adapter);
    }

    private void loadLogPage(ApiResponse response) {
        // The spinner is dismissed before the status check, so it also closes on failure.
        dismissLoading();
        ApiClient2.getInstance().handleResult(response, resultStatus -> applyLogPage(response, resultStatus));
    }

    private void applyLogPage(ApiResponse response, ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // The records sit one level down, at data.data of the result map.
            Map data = MapUtils.getMap(response.getResultMap(), "data");
            List list = MapUtils.getList(data, "data");
            // An empty page 1 clears the adapter before returning; an empty later page leaves
            // the adapter untouched.
            if (list == null || list.isEmpty()) {
                if (1 == recyclerView.getPage()) {
                    adapter.clearData();
                }
                return;
            }
            List<Map<String,Object>> mRecordList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String,Object> map = (Map<String,Object>) list.get(i);
                // Every server record is tagged as a non-header row before any header is inserted
                // ahead of it.
                map.put("mIsHead","2");
                // Only the first record of page 1 clears the adapter and gets a header, which
                // keeps old rows from surviving a refresh. On later pages the first record is
                // compared with the last record shown.
                if (1 == recyclerView.getPage() && i == 0 ){
                    adapter.clearData();
                    Map<String,Object> mHeadMap = new HashMap<>();
                    mHeadMap.put("create_time",((Map<String,Object>)list.get(i)).get("create_time"));
                    mHeadMap.put("mIsHead","1");
                    mRecordList.add(mHeadMap);
                } else {
                    // On a later page the first record is compared with lastLogCreatedAt. Within a
                    // page, each record is compared with the one before it. For example, a
                    // previous "D1 23:10" and a current "D2 07:05" differ before the space, so a
                    // header built from the current record's "create_time" is added.
                    if (i != 0 || lastLogCreatedAt != null) {
                        String createdAt = (String) map.get("created_at");
                        String prevCreatedAt = i != 0 ? (String) ((Map<String,Object>)list.get(i-1)).get("created_at") : lastLogCreatedAt;
                        // Only the text before the first space (the day part) is compared, so
                        // records on the same day with different times share one header.
                        String[] dateParts = createdAt.split(" ");
                        String[] prevDateParts = prevCreatedAt.split(" ");
                        if (!dateParts[0].equals(prevDateParts[0])){
                            Map<String,Object> mHeadMap = new HashMap<>();
                            mHeadMap.put("create_time",((Map<String,Object>)list.get(i)).get("create_time"));
                            mHeadMap.put("mIsHead","1");
                            mRecordList.add(mHeadMap);
                        }
                    }
                }
                mRecordList.add(map);
            }
            adapter.addData(mRecordList);
            // Saved after the page is appended, so the next page's first record has a neighbour to
            // compare against.
            lastLogCreatedAt = (String) ((Map<String,Object>)list.get(list.size() - 1)).get("created_at");
        } else {
            showToast(resultStatus.getMessage());
        }
    }
}
