/*
 * Lists bindable device types grouped by category in two linked lists: a category title column and
 * a three-column grid where each category starts with a full-width header. initData requests the
 * categories and the gateway list. The categories response rebuilds both lists, and
 * pull-to-refresh repeats only the category request. A tapped grid item is mapped to a DeviceModel
 * and routed by openDevice to a scan, scene, gateway or browser screen. The scan, scene and
 * multi-gateway routes store the chosen type in the DeviceBindChecker singleton, where the bind
 * screens read it back. Scrolling the grid keeps the selected title in step with the first visible
 * item.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import app.adapter.DeviceTitleAdapter;
import app.adapter.DeviceTypeAdapter;
import app.device.api.ApiClient2;
import app.device.api.DeviceBindChecker;
import app.device.listener.ItemClickListener;
import app.device.model.DeviceModel;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.MapUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements ItemClickListener {
    public RecyclerView titleList, contentList;
    public DeviceTitleAdapter titleAdapter;
    public DeviceTypeAdapter contentAdapter;
    public GridLayoutManager gridLayoutManager;
    public List<Map<String, Object>> titles = new ArrayList<>();
    public List<Map<String, Object>> contents = new ArrayList<>();
    public RefreshLayout refreshLayout;
    public boolean pendingScroll;
    public int targetPosition;
    public Map<String, Object> gatewayInfo;
    public DeviceModel selectedType;

    public String guidePic;

    /**
     * Runs for both the first load and refreshes, so the refresh indicator and loading dialog are
     * closed before the status is checked.
     */
    private void onDevicesLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Both lists are cleared so a refresh rebuilds them instead of appending.
            titles.clear();
            contents.clear();
            List<Map<String, Object>> categories = MapUtils.getList(response.getResultMap(), "data");

            for (Map<String, Object> item : categories) {

                // Each category becomes one header map, added to titles and to contents, followed
                // by its type maps. position is the header's index in contents: with categories of
                // 3 and 2 types, headers sit at 0 and 4 and contents holds 7 entries.
                Map<String, Object> title = new HashMap<>();

                title.put("cate_name", item.get("cate_name"));
                // device_type "1" marks the entry as a header for the adapter's item type and the
                // grid's span lookup.
                title.put("device_type", "1");
                title.put("position", contents.size());

                titles.add(title);
                contents.add(title);
                contents.addAll((Collection<? extends Map<String, Object>>) item.get("type"));

            }
            titleAdapter.setData(titles);
            contentAdapter.setData(contents);

        } else {
            showToast(status.getMessage());
        }
    }


    private void requestDevices(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status ->
            onDevicesLoaded(response, status)
        );
    }

    private void onGatewayInfoLoaded(ApiResponse response, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // Kept for openGateway; it stays null until this succeeds.
            gatewayInfo = MapUtils.getMap(response.getResultMap(), "data");
        } else {
            showToast(status.getMessage());
        }
    }

    private void requestGatewayInfo(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, status ->
            onGatewayInfoLoaded(response, status)
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void initViews() {
        ViewFinder.setOnClickListener(R.id.nav_LeftFirst, this);
        ViewFinder.setOnClickListener(R.id.nav_search, this);
        titleList = ViewFinder.getView(R.id.recycler_view_title);
        contentList = ViewFinder.getView(R.id.recycler_view_content);
        refreshLayout = ViewFinder.getView(R.id.refreshLayout);
        initRefreshLayout();
        initTitleList();
        initContentList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_LeftFirst) {
            finish();
        } else if (id == R.id.nav_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    public final void loadDevices() {
        showLoading();
        ApiClient2.getInstance().loadDeviceCategories("DeviceListActivity", response -> requestDevices(response));
    }


    public void loadGatewayInfo() {
        ApiClient2.getInstance().loadGatewayList("DeviceListActivity", response -> requestGatewayInfo(response));
    }

    @Override
    public void initData() {
        loadDevices();
        loadGatewayInfo();
    }

    public final void initRefreshLayout() {
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadDevices();
            }
        });
    }

    public final void initContentList() {
        contentAdapter = new DeviceTypeAdapter(this, new ItemTypeProvider<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int itemType) {
                return 1 == itemType ? R.layout.device_list_header_view : R.layout.device_list_content_view;
            }

            @Override
            public int getItemType(int position, Map<String, Object> model) {
                // Type 1 selects the header layout; every other item uses the content layout.
                return "1".equals(model.get("device_type")) ? 1 : 2;
            }
        });
        contentAdapter.setListener(this);
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill all three columns, so each category starts on a new row; device
                // items take one column each.
                if (1 == contentAdapter.getItemViewType(position)) {
                    return 3;
                }
                return 1;
            }
        });

        contentList.setAdapter(contentAdapter);
        contentList.setLayoutManager(gridLayoutManager);

        //滑动，点击同步
        contentList.addOnScrollListener(new ScrollListener());
    }

    public final void initTitleList() {
        titleList.setLayoutManager(new LinearLayoutManager(this));
        titleAdapter = new DeviceTitleAdapter(this);
        titleList.setAdapter(titleAdapter);
    }

    public final void openDevice(DeviceModel deviceType, String guidePic) {
        if (DeviceModel.isGatewayCildDevice(deviceType)) {
            openGateway(deviceType.getDeviceTAG());
        } else if (DeviceModel.isGateway(deviceType) || DeviceModel.isI9PSeries(deviceType) || DeviceModel.isG3Series(deviceType)) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
            // The chosen type is stored in the DeviceBindChecker singleton, where
            // DeviceCheckBindActivity later reads it with getDeviceInfo.
            DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
            startActivity(intent);
        } else if (DeviceModel.isI9Series(deviceType)) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            DeviceBindChecker.getInstance().setDeviceInfo(deviceType);
            startActivity(intent);
        } else {
            // Types matching no group open BrowserActivity with the item's guide_pic value as its
            // intent_string.
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guidePic);
            startActivity(intent);
        }
    }

    public final void openGateway(String deviceTAG) {
        // Without gateway data yet, the tap only starts a new gateway request and does nothing
        // else; a later tap can proceed.
        if (gatewayInfo == null) {
            loadGatewayInfo();
            return;
        }
        int cnt = (int) gatewayInfo.get("cnt");
        // cnt picks the route: 0 asks the user to add a gateway, 1 opens the child page of that
        // single gateway directly, and more lets the user choose in GatewayListActivity.
        if (cnt == 0) {
            showToast(getString(R.string.add_gateway_tips));
        } else if (1 == Integer.valueOf(cnt)) {
            String deviceId = (String) ((Map) MapUtils.getList(gatewayInfo, "gateways").get(0)).get("device_id");
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            // The page address is gatewayChildUrl followed by the device tag and a pid parameter
            // set to the gateway's device_id.
            intent.putExtra("intent_string", ApiClient2.getInstance().gatewayChildUrl + deviceTAG + "&pid=" + deviceId);
            startActivity(intent);
        } else {
            DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.getDeveiceType(deviceTAG));
            ViewFinder.startActivity(this, GatewayListActivity.class);
        }
    }

    @Override
    public void onItemClick(View view, Map<String, Object> model, int position) {
        // The grid item's device_type string is resolved to a DeviceModel and kept with its guide
        // picture for openDevice.
        selectedType = DeviceModel.getDeviceType(((String) model.get("device_type")));
        guidePic = (String) model.get("guide_pic");

        openDevice(selectedType, guidePic);
    }

    /**
     * titlePosition is an index in contents, such as a header's stored position.
     */
    public void scrollToCategory(int titlePosition) {
        targetPosition = titlePosition;
        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        int LastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
        // At or above the first visible row, smoothScrollToPosition brings the header to the top.
        if (titlePosition <= firstVisibleItem) {
            contentList.smoothScrollToPosition(titlePosition);
        } else if (titlePosition <= LastVisibleItem) {
            // Already on screen: scroll by the child's top offset so the header lands at the top
            // edge. getChildAt is indexed from the first visible item.
            int top = contentList.getChildAt(titlePosition - firstVisibleItem).getTop();
            contentList.smoothScrollBy(0, top);
        } else {
            // Below the screen, smoothScrollToPosition stops once the item is visible at the
            // bottom, so pendingScroll asks ScrollListener to finish the move.
            contentList.smoothScrollToPosition(titlePosition);
            pendingScroll = true;
        }
    }

    public final void syncTitleSelection() {
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        // Returns when the first visible position lies past the end of contents.
        if (contents.size() <= first) {
            return;
        }
        // Selects every title whose cate_name equals that of the first visible grid item.
        String title = (String) contents.get(first).get("cate_name");

        for (int i = 0; i < titles.size(); i++) {
            if (title.equals(titles.get(i).get("cate_name"))) {
                titleAdapter.setSelectedPosition(i);
            }
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
            // Once the pending target becomes the last visible item, a second scroll by its top
            // offset moves it to the top. The bounds check skips this when that child is not laid
            // out.
            if (pendingScroll && lastVisible == targetPosition) {
                pendingScroll = false;
                int offset = targetPosition - gridLayoutManager.findFirstVisibleItemPosition();
                if (offset >= 0 && offset < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(offset).getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }

            // Runs on every scroll, so the title column follows both user drags and programmatic
            // scrolls.
            syncTitleSelection();
        }
    }
}
