/*
 * Lists a device's records grouped under date headers. PickerConfig pages through them by the page
 * key, and each loaded page comes back to requestRecords. There handleRecordResult builds the rows
 * itself: it tags each record as type 2 and inserts a type 1 header whenever the yyyy-MM-dd date
 * changes. lastCreateTime carries the last date across pages, and a reload at page 1 clears the
 * adapter first. The item type provider reads those tags to choose layouts.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import app.adapter.TipsRecordAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EatRecordActivity extends BaseActivity {
    public CommonNavBar navBar;

    public UniversalRVWithPullToRefresh listView;            //记录列表

    public TipsRecordAdapter recordAdapter;    //记录列表适配器
    public PickerConfig listLoader;

    public DeviceBean device;

    private String lastCreateTime;   // create_time of the last record already shown

    @Override
    public int getLayoutId() {
        return R.layout.activity_food_record;
    }

    @Override
    public void readIntentData() {
        super.readIntentData();
        // Must run before initView, whose initList reads the device's camera id.
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.record_food));
        navBar.setOnNavBarClick(this::onNavBarClick);

        listView = viewFinder.getView(R.id.recycle_view);
        initList();
    }

    /**
     * 初始化记录列表
     */
    public final void initList() {
        recordAdapter = new TipsRecordAdapter(this, new ItemTypeProvider() {
            @Override
            public int getLayoutResId(int viewType) {
                // Type 1 is a date header; every other type uses the record layout.
                return viewType == 1 ? R.layout.rv_pre_feed_header_layout : R.layout.eat_record_rv_item_view;
            }

            @Override
            public int getItemType(int position, Object data) {
                // Parses the mIsHead tag set in handleRecordResult, which is "1" or "2".
                return Integer.valueOf((String) ((Map) data).get("mIsHead"));
            }
        });

        listLoader = new PickerConfig();
        listLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
        listLoader.setSubtitle(ApiClient2.getInstance().eatRecordUrl);
        listLoader.setExtras(ApiClient2.getInstance().buildListParams(device.getCameraId(), null));
        listLoader.setDataKey("data");
        listLoader.setText("EatRecordActivity");
        listLoader.setChecked(true);
        listView.setISFirstDeal(false);
        listView.isCustomData(true);
        listLoader.setPageKey("page");
        listLoader.setOnDataLoaded(this::requestRecords);
        listView.loadData(listLoader, recordAdapter);

    }

    private void requestRecords(final ApiResponse response) {
        // Loading is hidden before the result is checked, so it also goes away on failure.
        dismissLoading();
        ApiClient2.getInstance().checkResult(response, status -> handleRecordResult(response, status));
    }

    private void handleRecordResult(final ApiResponse response, ResultCodes.ResultStatus status) {
        // On failure, nothing is added and no message is shown.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            Map dataMap = MapUtils.getMap(response.getResultMap(), "data");
            List data = MapUtils.getList(dataMap, "data");
            // A missing list adds nothing and keeps lastCreateTime.
            if (data == null) return;
            List<Map<String, Object>> mDatas = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Map map = (Map) data.get(i);
                // Type 2 marks a record row for the item type provider.
                map.put("mIsHead", "2");
                //数据重新加载
                if (1 == listView.getPage() && i == 0) {
                    // On page 1 the first record starts a fresh list: old rows are cleared and
                    // that record always gets a header. Because this runs inside the loop, an
                    // empty page 1 clears nothing.
                    recordAdapter.clear();
                    Map headerRow = new HashMap();
                    headerRow.put("create_time", ((Map) data.get(i)).get("create_time"));
                    headerRow.put("mIsHead", "1");
                    mDatas.add(headerRow);
                } else {
                    // A header is inserted before a record whose yyyy-MM-dd date differs from the
                    // previous record's. Example: two records from one day, then one from the day
                    // before, give header, record, record, header, record. The first record of a
                    // later page is compared with the last record of the page before it.
                    String prevTime = i != 0 ? (String) ((Map) data.get(i - 1)).get("create_time") : lastCreateTime;
                    // When lastCreateTime is null on a later page, its first record gets a header,
                    // and the short-circuit keeps DateUtils.format from being called with null.
                    if ((i == 0 && prevTime == null) || !DateUtils.format((String) map.get("create_time"), "yyyy-MM-dd").
                            equals(DateUtils.format(prevTime, "yyyy-MM-dd"))) {
                        Map headerRow = new HashMap();
                        headerRow.put("create_time", ((Map) data.get(i)).get("create_time"));
                        headerRow.put("mIsHead", "1");
                        mDatas.add(headerRow);
                    }
                }
                mDatas.add(map);
            }
            if (!data.isEmpty()) {
                // Remembered so the next page's first record is compared with this page's last.
                lastCreateTime = (String) ((Map) data.get(data.size() - 1)).get("create_time");
            }
            // Headers and records are added together, already in display order.
            recordAdapter.addData(mDatas);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
            // A bottom slide-out animation replaces the default transition for this finish.
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    }

}
