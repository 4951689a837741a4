/*
 * Shows a device's lock message timeline as a pull-to-refresh list that can be filtered by record
 * type and by a single day. initData reads the device from the host activity's "intent_bean"
 * extra, fills the spinner and builds the list request. The list widget sends each response back
 * through loadRecords to onRecordsLoaded, which inserts day header rows between items. The spinner
 * and calendar callbacks rebuild the request parameters from the shared recordType, startTime and
 * endTime fields and ask the list to reload. Tapping a video in a row opens either the event
 * message screen or a browser page, chosen from the host activity's alarm fields.
 */
package app.home.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.frame.core.ResultCodes.ResultStatus;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.MapUtils;
import app.adapter.TimelineAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;
import app.dialog.CalendarDialog;
import picker.model.PickerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockMsgFragment extends BaseAlarmFragment
    implements View.OnClickListener, SmartSpinner.SpinnerListener, CalendarDialog.CalendarCallback, TimelineAdapter.OnVideoClickListener {

  public SmartSpinner spinner;
  public CalendarDialog datePicker;
  public UniversalRVWithPullToRefresh recyclerView;
  public TimelineAdapter adapter;
  public PickerConfig listRequest;
  public DeviceBean device;
  /**
   * Record type sent with each request after a spinner pick; it is the spinner position, remapped
   * for B1 devices in onSpinnerSelected.
   */
  public int recordType;
  /**
   * Day bounds in milliseconds; both are 0 while the "all date" label is shown, which is what
   * initData and onAllSelected reset them to.
   */
  public long startTime, endTime;

  /**
   * Spinner labels in display order, which matters because onSpinnerSelected sends the position as
   * the record type. A non-doorbell device gets eight entries (all_recording, low_per, lock,
   * door_voice_sel, prying_lock, off_online, go_back, stress) and a doorbell five. Devices for
   * which isI9MAX or isI10MSeries is true add move_detection at the end.
   */
  public List<String> buildFilterItems() {
    List<String> items = new ArrayList<>();
    items.add(getString(R.string.all_recording));
    items.add(getString(R.string.low_per));
    if (!DeviceModel.isDoorbell(device.getDeviceType())) {
      items.add(getString(R.string.lock));
    }
    items.add(getString(R.string.door_voice_sel));
    if (DeviceModel.isDoorbell(device.getDeviceType())) {
      items.add(getString(R.string.prying_doorbell));
    } else {
      items.add(getString(R.string.prying_lock));
    }
    items.add(getString(R.string.off_online));
    if (!DeviceModel.isDoorbell(device.getDeviceType())) {
      items.add(getString(R.string.go_back));
      items.add(getString(R.string.stress));
    }
    if (DeviceModel.isI9MAX(device.getDeviceType()) || DeviceModel.isI10MSeries(device.getDeviceType())) {
      items.add(getString(R.string.move_detection));
    }
    return items;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_lock_msg;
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
    // Without an activity or the "intent_bean" extra, initData stops here, so the spinner stays
    // empty and no list request is built.
    device =(DeviceBean)getActivity().getIntent().getSerializableExtra("intent_bean");
    if(device == null) return;
    spinner.setData(buildFilterItems());
    startTime = 0;
    endTime = 0;
    initList();
  }

  public final void initList() {
    recyclerView.setISFirstDeal(false);
    recyclerView.isCustomData(true);
    // Rows are maps whose "mIsHead" value picks the layout: "1" is a day header row, and any other
    // value (items use "2") gets the message item layout.
    adapter = new TimelineAdapter(getActivity(), new ItemTypeProvider<Map<String, Object>>() {
      @Override
      public int getLayoutRes(int type) {
        return 1 == type? R.layout.rv_lock_msg_header_view : R.layout.rv_lock_msg_item_view;
      }

      @Override
      public int getItemType(int position, Map<String, Object> data) {
        // The value must be a numeric String; onRecordsLoaded sets it on every row it builds.
        return Integer.valueOf((String) data.get("mIsHead"));
      }
    });
    adapter.setListener(this);

    //请求列表
    listRequest = new PickerConfig();
    listRequest.setEmptyState(EmptyLayout.EmptyLayoutType.NO_RECORD);
    listRequest.setSubtitle(ApiClient2.getInstance().lockMsgListApi);
    // Messages are queried by the child device id when one is set, else by the camera id; no
    // record type is passed on this first load.
    listRequest.setExtras(ApiClient2.getInstance().buildLockMsgParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), null ,
        String.valueOf(startTime), String.valueOf(endTime)));
    listRequest.setOptions("data");
    listRequest.setText("LockMsgFragment");
    listRequest.setLeftText("page");
    listRequest.setChecked(true);
    // Each response of the list request comes back through this hook to loadRecords.
    listRequest.setTags(response -> {
      loadRecords(response);
    });
    initLocalService();
    recyclerView.loadData(listRequest, adapter);
  }

  private void loadRecords(ApiResponse response) {
    releaseResources();
    // releaseResources runs before the response is handled; execute then reports a ResultStatus to
    // onRecordsLoaded.
    ApiClient2.getInstance().execute(response, (status) -> onRecordsLoaded(response, status));
  }

  private void onRecordsLoaded(ApiResponse response, ResultStatus status) {
    if(status == ResultStatus.SUCCESS) {
      // Records sit two levels deep: the result map's "data" map holds a "data" list. An absent or
      // empty list returns without touching the adapter.
      Map<String, Object> data = MapUtils.getMap(response.getResultMap(), "data");
      List<Map> dataList = MapUtils.getList(data, "data");
      if(dataList == null || dataList.isEmpty()) {
        return;
      }
      List<Map<String, Object>> list = new ArrayList<>();
      for (int i=0; i<dataList.size(); i++) {
        Map item = dataList.get(i);
        // Every server row is marked as an item row before it is placed after any header.
        item.put("mIsHead", "2");
        // First record of page 1: old rows are cleared and the page always opens with a header
        // carrying this record's create_time.
        if(1==recyclerView.getPage() && i==0) {
          adapter.clear();
          Map<String, Object> dateItem = new HashMap();
          dateItem.put("create_time", dataList.get(i).get("create_time"));
          dateItem.put("mIsHead", "1");
          list.add(dateItem);
        } else if(i == 0){
          // First record of a later page is compared with the last row already in the adapter, so
          // a day that continues across pages gets no second header.
          Map<String, Object> oldItem = adapter.getItems().get(adapter.getItems().size()-1);
          // Days match when the text before the first space of created_at is equal, e.g. "D T"
          // splits to "D"; a different day inserts a header carrying the new row's create_time.
          String[] date1 = ((String)item.get("created_at")).split(" ");
          String[] date2 = ((String)oldItem.get("created_at")).split(" ");
          if(!date1[0].equals(date2[0])) {
            Map<String, Object> oldDateItem = new HashMap();
            oldDateItem.put("create_time", item.get("create_time"));
            oldDateItem.put("mIsHead", "1");
            list.add(oldDateItem);
          }
        } else {
          // Within a page each record is compared with the server record just before it, using the
          // same before-the-space test.
          String[] date1 = ((String)item.get("created_at")).split(" ");
          String[] date2 = ((String)dataList.get(i-1).get("created_at")).split(" ");
          if(!date1[0].equals(date2[0])) {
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
      // On any non-success status only a toast with the status message is shown; the list keeps
      // its rows.
      showToast(status.getMessage());
    }
  }

  @Override
  public void onSpinnerSelected(String text, int position) {
    recordType = position;
    // B1 devices use a gapped type numbering: positions 0 and 1 pass through, 2 to 4 become 3 to
    // 5, and 5 or more gain 3, so position 4 sends 5 and position 5 sends 8.
    if(DeviceModel.B1 == device.getDeviceType()) {
      if(1 < recordType && 5 > recordType) {
        recordType += 1;
      } else if(5 <= recordType) {
        recordType += 3;
      }
    }
    // The current day bounds are resent with the new type so both filters stay combined;
    // changeData reloads the list.
    listRequest.setExtras(ApiClient2.getInstance().buildLockMsgParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(recordType),
        String.valueOf(startTime), String.valueOf(endTime)));
    recyclerView.changeData(listRequest);
  }

  @Override
  public void onDateSelected(String year, String month, String day) {
    String date = year + "-" + month + "-" + day;
    viewHelper.setText(R.id.tv_select_date, date);
    // The picked day runs from 00:00:00 to 23:59:59 as DateUtils.toMillis reads the
    // "year-month-day time" string; the chosen recordType is kept.
    startTime = DateUtils.toMillis(date + " 00:00:00");
    endTime = DateUtils.toMillis(date + " 23:59:59");
    listRequest.setExtras(ApiClient2.getInstance().buildLockMsgParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(recordType),
        String.valueOf(startTime), String.valueOf(endTime)));
    recyclerView.changeData(listRequest);
  }

  @Override
  public void onAllSelected() {
    viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
    // Zero bounds return the query to all dates while the type filter stays.
    startTime = 0;
    endTime = 0;
    listRequest.setExtras(ApiClient2.getInstance().buildLockMsgParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), String.valueOf(recordType),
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

  @Override
  public void onVideoClick(String createTime, String path, int recordId) {
    LockRecordActivity parent=((LockRecordActivity)getActivity());
    // Nothing opens if there is no host activity or either alarm field is empty; the host is cast
    // to LockRecordActivity to read them.
    if(parent == null || TextUtils.isEmpty(parent.alarmStatus) || TextUtils.isEmpty(parent.alarmExpire)) {
      return;
    }
    Logger.info("LockMsgFragment", "alarm: " + parent.alarmStatus + "  expire: " + parent.alarmExpire);
    // The event message screen is used only when alarmStatus is "1" and alarmExpire is not "1";
    // any other pair, e.g. status "0", goes to the browser.
    boolean isMessage = "1".equals(parent.alarmStatus) && !"1".equals(parent.alarmExpire);
    if(isMessage) {
      Intent event_intent = new Intent(getActivity(), EventMessageActivity.class);
      event_intent.putExtra("intent_bean", device);
      // SEL_DATE is added only for a non-empty createTime; the clip path and record id are always
      // passed.
      if(!StringUtils.isEmpty(createTime)) {
        event_intent.putExtra("SEL_DATE",createTime);
      }
      event_intent.putExtra("intent_string", path);
      event_intent.putExtra("VIDEO_ID", recordId);
      startActivity(event_intent);
    } else {
      Intent intent = new Intent(getActivity(), BrowserActivity.class);
      // The browser branch sends browserPrefix with "0" appended, intent_type "2" and the camera
      // id, and does not pass the clicked record.
      intent.putExtra("intent_string", ApiClient2.getInstance().browserPrefix + "0");
      intent.putExtra("intent_type", "2");
      intent.putExtra("intent_device_Id",device.getCameraId());
      intent.putExtra("intent_bean", device);
      startActivity(intent);
    }
  }
}
