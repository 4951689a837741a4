/*
 * Shows a device's photo records from the server as a paged, pull-to-refresh four-column grid,
 * with a full-width date header row starting each day. initView reads the device from the
 * activity's "intent_bean" extra and prepares the list view; loadData builds the adapter, grid and
 * PickerConfig request, and onLazyLoad triggers the first refresh. Each page's response goes
 * through ApiClient2.parseResult into handlePhotoList, which marks rows with "mIsHead" ("1" for a
 * header, "2" for a photo) and inserts headers where the day changes. The adapter maps that flag
 * to a layout, the span lookup gives headers all four columns, and tapping a row opens
 * PhotosActivity with the device and that row's map.
 */
package app.home.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import framework.adapter.base.ItemTypeProvider;
import app.adapter.PhotoMessageAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import picker.model.PickerConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseAlarmFragment {

    /**
     * Position of the row most recently opened by openPhoto.
     */
    public int selectedIndex;
    public DeviceBean sceneBean;
    public UniversalRVWithPullToRefresh listView;
    public PhotoMessageAdapter photoAdapter;
    public GridLayoutManager layoutManager;

    public PickerConfig request;

    public int pageIndex = 0;

    private void handlePhotoList(ApiResponse response, ResultStatus resultStatus) {
        if (resultStatus == ResultStatus.SUCCESS) {
            List<Map<String, Object>> mapList = MapUtils.getList(response.getResultMap(), "data");
            // An empty or missing page adds nothing and, even on page 1, does not clear the rows
            // already shown.
            if (mapList == null || mapList.isEmpty()) return;
            List<Map<String, Object>> imageList = new ArrayList<>();
            for (int i = 0; i < mapList.size(); i++) {

                Map<String, Object> map = mapList.get(i);
                // Each server row is flagged "2" in place, which getItemType turns into the
                // content layout.
                map.put("mIsHead", "2");

                // On page 1 the first row clears the adapter and always gets a header. On later
                // pages the first row is compared by day with the last row already shown, and
                // every other row with the row before it in this page; if a new page continues the
                // same day, no header is added.
                if (1 == listView.getPage() && i == 0) {
                    photoAdapter.clear();
                    HashMap<String, Object> headerRow = new HashMap<>();
                    headerRow.put("create_time", mapList.get(i).get("create_time"));
                    headerRow.put("mIsHead", "1");
                    imageList.add(headerRow);
                } else {
                    if (i == 0) {
                        // The adapter's last item may itself be a header; headers copy
                        // create_time, so the day comparison still works.
                        Map<String, Object> entity = photoAdapter.getData().get(photoAdapter.getData().size() - 1);
                        String item_time = DateUtils.formatTime((String) map.get("create_time"), "yyyy-MM-dd");
                        String old_time = DateUtils.formatTime((String) entity.get("create_time"), "yyyy-MM-dd");
                        if (!item_time.equals(old_time)) {
                            HashMap<String, Object> headerRow = new HashMap<>();
                            headerRow.put("create_time", mapList.get(i).get("create_time"));
                            headerRow.put("mIsHead", "1");
                            imageList.add(headerRow);
                        }
                    } else {
                        Map<String, Object> entity = mapList.get(i - 1);
                        String item_time = DateUtils.formatTime((String) map.get("create_time"), "yyyy-MM-dd");
                        String old_time = DateUtils.formatTime((String) entity.get("create_time"), "yyyy-MM-dd");
                        if (!item_time.equals(old_time)) {
                            HashMap<String, Object> headerRow = new HashMap<>();
                            headerRow.put("create_time", mapList.get(i).get("create_time"));
                            headerRow.put("mIsHead", "1");
                            imageList.add(headerRow);
                        }
                    }
                }
                imageList.add(map);
            }
            // Headers and rows are appended in one addAll, so the grid keeps their order.
            photoAdapter.addAll(imageList);
        }
    }

    private void onPhotoListResult(ApiResponse response) {
        ApiClient2.getInstance().parseResult(response, resultStatus -> handlePhotoList(response, resultStatus));
    }

    private void openPhoto(int position, Map map) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        selectedIndex = position;
        Intent intent = new Intent(getActivity(), PhotosActivity.class);
        intent.putExtra("intent_bean", sceneBean);
        // The row map is cast to Serializable for the extra, so it must actually be Serializable.
        intent.putExtra("ITEM_DATA", (Serializable) map);
        startActivity(intent);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        listView.setRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_fragment;
    }

    public final void initList() {
        photoAdapter = new PhotoMessageAdapter(getActivity(), new ItemTypeProvider<Map<String, Object>>() {
            @Override
            public int getLayoutId(int viewType) {
                // Type 1 uses the header layout; every other type uses the content layout.
                return 1 == viewType ? R.layout.rv_header_layout : R.layout.rv_content_layout;
            }

            @Override
            public int getItemType(int position, Map<String, Object> item) {
                // Parses the "mIsHead" string, so every row must carry that key as a numeric
                // string or the parse fails.
                return Integer.valueOf((String) item.get("mIsHead"));
            }
        });
        layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span all 4 columns so that each day starts on a new line; photos take 1
                // column.
                if (1 == getAdapter(PhotoFragment.this).getItemViewType(position)) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        request = new PickerConfig();
        request.setEmptyType(EmptyLayout.EmptyLayoutType.NO_RECORD);

        request.setUrl(ApiClient2.getInstance().photoListUrl);
        // Uses the camera id of the device read in initView, so initView must run first; the
        // second argument is passed as null.
        request.setParams(ApiClient2.getInstance().getPhotoListParams(sceneBean.getCameraId(),null));
        request.setDataKey("data");
        request.setTag("PhotoFragment");
        request.setPageKey("page");
        // Each page's response comes back here and is turned into rows by handlePhotoList.
        request.setCallback(response -> onPhotoListResult(response));
        listView.loadData(request, photoAdapter, layoutManager);
        photoAdapter.setListener((position, item) -> openPhoto(position, item));
    }

    @Override
    public void loadData() {
        initList();
    }

    /**
     * Lets the anonymous span lookup reach the fragment's current adapter.
     */
    public static PhotoMessageAdapter getAdapter(PhotoFragment fragment) {
        return fragment.photoAdapter;
    }

    @Override
    public void initView() {
        // The host activity must pass the device as the "intent_bean" extra; initList reads its
        // camera id.
        sceneBean = (DeviceBean) getActivity().getIntent().getSerializableExtra("intent_bean");
        listView = viewHelper.getView(R.id.recycle_view);
        listView.setISFirstDeal(false);
        listView.isCustomData(true);
    }
}
