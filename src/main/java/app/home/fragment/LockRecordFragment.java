/*
 * Lists a device's lock access records as a pull-to-refresh timeline with day header rows,
 * filtered by a single chosen day. initData takes the device from the host's "intent_bean" extra
 * and builds one list request. The list widget routes every response through loadRecords to
 * onRecordsLoaded, which groups rows by the yyyy-MM-dd form of create_time. The calendar callbacks
 * rebuild the request parameters from startTime and endTime and reload the list. The spinner
 * callback stores the position in recordType and reloads with parameters built from the device ids
 * and current bounds.
 */
package app.home.fragment;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes.ResultStatus;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import app.adapter.AccessRecordAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.dialog.CalendarDialog;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockRecordFragment extends BaseAlarmFragment implements View.OnClickListener, CalendarDialog.CalendarCallback, SmartSpinner.SpinnerListener {

  public SmartSpinner spinner;
  public CalendarDialog datePicker;
  public UniversalRVWithPullToRefresh recyclerView;
  public AccessRecordAdapter adapter;
  public PickerConfig listRequest;
  public DeviceBean device;
  /**
   * Holds the last spinner position.
   */
  public int recordType;
  /**
   * Day bounds in milliseconds; both are 0 while all dates are shown.
   */
  public long startTime, endTime;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_lock_record;
  }

  @Override
  public void initViews() {
    recyclerView = viewHelper.getView(R.id.recycle_view);
    spinner = viewHelper.getView(R.id.smart_spinner);
    spinner.setActivity(getActivity());
    spinner.setShowAsPup(viewHelper.getView(R.id.lines));
    spinner.setListener(this);
    viewHelper.setOnClickListener(R.id.tv_select_date, this);
    datePicker = new CalendarDialog(getActivity());
    datePicker.setCallback(this);
    datePicker.setShowAll(true);
    viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
  }

  @Override
  public void initData() {
    if(getActivity() == null) return;
    device =(DeviceBean)getActivity().getIntent().getSerializableExtra("intent_bean");
    // Without an activity or the "intent_bean" extra nothing is built, so listRequest stays null.
    if(device == null) return;
    startTime = 0;
    endTime = 0;
    initList();
  }

  public final void initList() {
    recyclerView.setISFirstDeal(false);
    recyclerView.isCustomData(true);
    // Same header and item scheme as the message list: "mIsHead" "1" uses the shared header
    // layout, other values the open-record item layout.
    adapter = new AccessRecordAdapter(getActivity(), new ItemTypeProvider<Map<String, Object>>() {
      @Override
      public int getLayoutRes(int type) {
        return 1 == type? R.layout.rv_lock_msg_header_view : R.layout.rv_lock_open_record_item_view;
      }

      @Override
      public int getItemType(int position, Map<String, Object> data) {
        return Integer.valueOf((String) data.get("mIsHead"));
      }
    });

    //请求列表
    listRequest = new PickerConfig();
    listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
    listRequest.setSubtitle(ApiClient2.getInstance().lockRecordListApi);
    // Both the camera id and the child device id are passed, with the current day bounds.
    listRequest.setExtras(ApiClient2.getInstance().buildRecordParams(device.getCameraId(), device.getChildDeviceId(),
        String.valueOf(startTime), String.valueOf(endTime)));
    listRequest.setOptions("data");
    listRequest.setText("LockRecordFragment");
    listRequest.setLeftText("page");
    listRequest.setChecked(true);
    // Each response of the list request comes back here.
    listRequest.setTags(response ->
                            loadRecords(response));
    initLocalService();
    recyclerView.loadData(listRequest, adapter);
  }

  private void loadRecords(ApiResponse response) {
    // releaseResources runs first; execute then reports a ResultStatus to onRecordsLoaded.
    releaseResources();
    ApiClient2.getInstance().execute(response,(status) -> onRecordsLoaded(response, status));
  }

  private void onRecordsLoaded(ApiResponse response, ResultStatus status) {
    if(status == ResultStatus.SUCCESS) {
      // Here the record list is the top-level "data" entry of the result map; an absent or empty
      // list returns without changing the adapter.
      List<Map> dataList = MapUtils.getList(response.getResultMap(), "data");
      if(dataList == null || dataList.isEmpty()) {
        return;
      }
      List<Map<String, Object>> list = new ArrayList<>();
      for (int i=0; i<dataList.size(); i++) {
        Map item = dataList.get(i);
        item.put("mIsHead", "2");
        // Page 1 clears old rows and always opens with a header for its first record.
        if(1==recyclerView.getPage() && i==0) {
          adapter.clear();
          Map<String, Object> dateItem = new HashMap();
          dateItem.put("create_time", dataList.get(i).get("create_time"));
          dateItem.put("mIsHead", "1");
          list.add(dateItem);
        } else if(i == 0){
          // A later page's first record is checked against the last row already in the adapter, so
          // a day running across pages gets one header.
          Map<String, Object> oldItem = adapter.getItems().get(adapter.getItems().size()-1);
          // Days are compared as create_time reformatted by DateUtils.formatDate to yyyy-MM-dd, so
          // two times on the same day give equal strings and no header is added.
          String date1 = DateUtils.formatDate((String)item.get("create_time"), "yyyy-MM-dd");
          String date2 = DateUtils.formatDate((String)oldItem.get("create_time"), "yyyy-MM-dd");
          if(!date1.equals(date2)) {
            Map<String, Object> oldDateItem = new HashMap();
            oldDateItem.put("create_time", item.get("create_time"));
            oldDateItem.put("mIsHead", "1");
            list.add(oldDateItem);
          }
        } else {
          // Within a page each record is compared with the previous server record in the same way.
          String date1 = DateUtils.formatDate((String)item.get("create_time"), "yyyy-MM-dd");
          String date2 = DateUtils.formatDate((String)dataList.get(i-1).get("create_time"), "yyyy-MM-dd");
          if(!date1.equals(date2)) {
            Map<String, Object> dateItem = new HashMap();
            dateItem.put("create_time", dataList.get(i).get("create_time"));
            dateItem.put("mIsHead", "1");
            list.add(dateItem);
          }
        }
        list.add(item);
      }
      adapter.setItems(list);
    } else {
      // On any non-success status only a toast with the status message is shown.
      showToast(status.getMessage());
    }
  }

  @Override
  public void onSpinnerSelected(String text, int position) {
    recordType = position;
    // The request is rebuilt from the device ids and current bounds before the list reloads.
    listRequest.setExtras(ApiClient2.getInstance().buildRecordParams(device.getCameraId(), device.getChildDeviceId(),
        String.valueOf(startTime), String.valueOf(endTime)));
    recyclerView.changeData(listRequest);
  }

  @Override
  public void onDateSelected(String year, String month, String day) {
    String date = year + "-" + month + "-" + day;
    viewHelper.setText(R.id.tv_select_date, date);
    // Bounds cover the picked day from 00:00:00 to 23:59:59.
    startTime = DateUtils.toMillis(date + " 00:00:00");
    endTime = DateUtils.toMillis(date + " 23:59:59");
    listRequest.setExtras(ApiClient2.getInstance().buildRecordParams(device.getCameraId(), device.getChildDeviceId(),
        String.valueOf(startTime), String.valueOf(endTime)));
    recyclerView.changeData(listRequest);
  }

  @Override
  public void onAllSelected() {
    viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
    // Resetting both to 0 returns to the all-dates state that initData starts with.
    startTime = 0;
    endTime = 0;
    listRequest.setExtras(ApiClient2.getInstance().buildRecordParams(device.getCameraId(), device.getChildDeviceId(),
        String.valueOf(startTime), String.valueOf(endTime)));
    recyclerView.changeData(listRequest);
  }

  @Override
  public void onRangeSelected(int range) {

  }

  @Override
  public void onClick(View view) {
    if(view.getId() == R.id.tv_select_date) {
      datePicker.show();
    }
  }
}
