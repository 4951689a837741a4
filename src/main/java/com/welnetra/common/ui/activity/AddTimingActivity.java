/*
 * Lets the user create or edit a timed switch action for a device. It reads a device, an optional
 * existing timer map and an open/close index from the launching Intent, then fills a time entry, a
 * repeat switch and seven weekday checkboxes. When a timer map was passed, saving sends an update
 * command with that timer's id; otherwise it sends a new switch-timing command keyed by the chosen
 * button, or by motor direction for curtain-type devices. The repeat counter and the selectWeek
 * buffer are shared by the checkbox and repeat-switch handlers and must stay in step with the
 * checked boxes. A successful reply sets RESULT_OK and closes the screen; a failure shows the
 * returned message.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.adapter.WeekAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.dialog.TimePickerDialog;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddTimingActivity extends BaseActivity implements WeekAdapter.WeekSelectListener,
        EntryView.EntryListener, TimePickerDialog.TimeSelectCallback {

    /**
     * While the repeat switch is on, this counts the checked weekdays: 7 means every day and 0
     * means none, and onDayCheckChanged flips the switch at those two bounds.
     */
    public int repeat = 7;//默认重复天数7天
    public boolean isRepeat = true;//是否重复
    public boolean isTimeSelect = false;//是否选择过时间
    public CommonNavBar navBar;
    public String selectedTime = "00:00";
    public int selectedUserId;

    public boolean permission;
    /**
     * Filled when repeat is switched off and read back when it is switched on again, e.g. "1,3,"
     * splits into ["1","3"] and restores Monday and Wednesday.
     */
    public StringBuilder selectWeek; // 记录每一天选择的周期
    public DeviceBean deviceBean;
    public String scene_id;
    public String buttonKey;
    public int index;
    public Map item;
    /**
     * Array position is the day number used in both directions: 0 is Sunday through 6 Saturday.
     * saveTiming sends the position of each checked box, and initView uses incoming numbers as
     * indexes here.
     */
    public int[] ids = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    public String button_name = "";
    /**
     * Zero-based key index kept as text; saveTiming adds one to build the switch key, so "0"
     * becomes "switch_1".
     */
    public String Buttonid = "0";

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_timing;
    }

    @Override
    public void initIntentData(){
        super.initData();
        selectWeek = new StringBuilder();

        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        permission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        scene_id = getIntent().getStringExtra("intent_sensor_id");
        buttonKey = getIntent().getStringExtra("BUTTON_KEY");
        item = (Map) getIntent().getSerializableExtra("ITEM");
        // In bindViews, index 1 selects the open wording and any other value the close wording;
        // saveTiming also sends it as the switch value.
        index = getIntent().getIntExtra("ACTION_TIMING", 0);

    }

    @Override
    public void initView(){
        // Only when editing an existing timer: its time and weekdays are restored; without a map,
        // the layout and bindViews defaults stand.
        if (item != null && !item.isEmpty()){
            ((EntryView)viewFinder.getView(R.id.ev_add_time)).setRightText((String) item.get("execute_time"));
            for (int id : ids) {
                viewFinder.<CheckBox>getView(id).setChecked(false);
            }
            // A one-character entry is used directly as a checkbox index; a longer entry drops its
            // first character, e.g. "05" gives "5" and checks ids[5], the Friday box.
            List<String> repeatDays = MapUtils.getList(item, "repeat");
            if (!repeatDays.isEmpty()){
                // The counter restarts at zero and gains one per restored day, so afterwards it
                // equals the number of checked boxes.
                this.repeat = 0;
                ((EntryView)viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
                for (int i = 0; i<repeatDays.size();i ++) {

                    String weekdayStr = repeatDays.get(i);
                    // 设备回传一位时 数组长度取决于对应星期的位置
                    if (weekdayStr.length() == 1) {
                        if (ids.length != 0) {
                            viewFinder.<CheckBox>getView(ids[Integer.valueOf(weekdayStr)]).setChecked(true);
                            this.repeat++;
                        }
                    }  // 设备回传两位时 取2位 然后截取最新一位的字符串  获取其对应星期的位置
                    else if (1 < weekdayStr.length()){
                        if (ids.length != 0) {
                            viewFinder.<CheckBox>getView(ids[Integer.valueOf(weekdayStr.substring(1))]).setChecked(true);
                            this.repeat++;
                        }
                    }
                }
            }
            else {
                // An empty repeat list means a one-off timer, so all boxes stay cleared.
                isRepeat = false;
                ((EntryView)viewFinder.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        }
    }


    @Override
    public void bindViews(){
        // Only these four child device types keep the button selector row; for the others it is
        // hidden and Buttonid keeps its default unless buttonKey sets it.
        if (deviceBean.getChildDeviceType().equals(DeviceModel.GK2) || deviceBean.getChildDeviceType().equals(DeviceModel.GK3) || deviceBean.getChildDeviceType().equals(DeviceModel.GSK4) || deviceBean.getChildDeviceType().equals(DeviceModel.GSK6)) {

        } else {
            viewFinder.setVisible(R.id.ev_button, false);
        }
        viewFinder.<EntryView>getView(R.id.ev_add_repeat).setListener(this);
        viewFinder.setOnClickListener(R.id.ev_button, this);
        navBar = viewFinder.getView(R.id.CommonNavBar);
        // The title uses execute wording for scene switches; otherwise index 1 gives open wording
        // and any other value close wording.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name),
                getString(DeviceModel.isSceneSwitch(deviceBean.getChildDeviceType()) ? R.string.time_exe : 1 == index ? R.string.time_open : R.string.time_close));

        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.<EntryView>getView(R.id.ev_add_time).setLeftText( getString(DeviceModel.isSceneSwitch(deviceBean.getChildDeviceType()) ? R.string.exe_time : 1 == index ? R.string.open_time : R.string.close_time));
        viewFinder.setOnClickListener(R.id.ev_add_time, this);
        viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(true);
        for (int id : ids){
            // A click listener is used here, so the setChecked calls in initView and
            // onSwitchChanged never reach onDayCheckChanged or move the repeat counter.
            viewFinder.getView(id).setOnClickListener(this::onDayCheckboxClick);
        }
        if (this.buttonKey != null && !TextUtils.isEmpty(this.buttonKey)) {
            // Maps "switch_1" through "switch_6" to a button label and a zero-based Buttonid; any
            // other key leaves Buttonid at "0".
            switch (this.buttonKey) {
                case "switch_1":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键1");
                    this.Buttonid = "0";
                    break;
                case "switch_2":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键2");
                    this.Buttonid = "1";
                    break;
                case "switch_3":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键3");
                    this.Buttonid = "2";
                    break;
                case "switch_4":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键4");
                    this.Buttonid = "3";
                    break;
                case "switch_5":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键5");
                    this.Buttonid = "4";
                    break;
                case "switch_6":
                    viewFinder.<EntryView>getView(R.id.ev_button).setRightText("按键6");
                    this.Buttonid = "5";
                    break;

            }
        }
    }

    /**
     * 导航栏点击事件
     *
     * @param navBarItem
     */
    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {//返回
            finish();
        } else if (navBarItem == CommonNavBar.NavAction.RIGHT_TEXT) {//保存
            saveTiming();
        }
    }

    /**
     * 星期选择框点击事件
     * @param v
     */
    private void onDayCheckboxClick(View v){
        CheckBox checkBox = (CheckBox) v;
        onDayCheckChanged(checkBox, checkBox.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调成功
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Result 200 comes from the button selector opened in onClick; result 100 fills
                // the member row with a user id and a nickname.
                if (requestCode == 100) {
                    selectedUserId = data.getIntExtra("USER_ID", 0);
                    String nickName = data.getStringExtra("NICK_NAME");
                    ((EntryView)viewFinder.getView(R.id.ev_members)).setRightText(nickName);
                } else if (requestCode == 200) {
                    this.button_name = data.getStringExtra("sub_name");
                    // If the result has no sub_id, Buttonid becomes null, and saveTiming then asks
                    // the user to pick a button.
                    this.Buttonid = data.getStringExtra("sub_id");
                    ((EntryView)viewFinder.getView(R.id.ev_button)).setRightText(this.button_name);
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.ev_add_time) {
            // This flag is set as soon as the picker opens, even if no time is chosen afterwards.
            isTimeSelect = true;
            final TimePickerDialog timerPickerDialog = new TimePickerDialog(AddTimingActivity.this, "0" );
            timerPickerDialog.show();
            timerPickerDialog.setUnits(getString(R.string.hour),getString(R.string.unit_minute));
            // The dialog reports the chosen time through onTimeSelected, because this activity is
            // registered as its callback.
            timerPickerDialog.setCallback(this);
        } else if (id == R.id.ev_button) {
            Intent intent = new Intent(this, SelectorBottonActivity.class);
            intent.putExtra("intent_string", deviceBean.getChildDeviceId());
            intent.putExtra("username", this.Buttonid);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * 选择每一天设备的状态改变时
     * @param buttonView
     * @param isChecked
     */
    public void onDayCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // While repeat is off, the click is undone and a tip is shown, so no day can stay checked
        // without repeat. Example: with 6 days checked, checking the seventh raises repeat to 7
        // and turns the switch on.
        if (viewFinder.<EntryView>getView(R.id.ev_add_repeat).isChecked()) {
            if (isChecked) {
                repeat++;
            }else{
                repeat--;
            }
            if (7 == repeat) {
                viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(true);
            } else if(0 == repeat){
                viewFinder.<EntryView>getView(R.id.ev_add_repeat).setSwitchIsOpen(false);
            }
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }


    /**
     * 保存定时
     */

    public final void saveTiming(){
        // Reads the displayed text, not the selectedTime field; text still holding the sel_tips
        // prompt counts as no time chosen.
        String selectedTime = viewFinder.<EntryView>getView(R.id.ev_add_time).getRightText();
        if (!StringUtils.isEmpty(selectedTime) && !selectedTime.contains(getString(R.string.sel_tips))) {
            if (TextUtils.isEmpty(Buttonid)) {
                showToastRes(R.string.selector_button);
            } else {
                List<String> repeats = new ArrayList<>();
                // Collects the positions of checked boxes as strings, e.g. Monday and Wednesday
                // checked gives ["1","3"].
                for (int i = 0; i < ids.length; i++) {
                    if (viewFinder.<CheckBox>getView(ids[i]).isChecked()) {
                        repeats.add(String.valueOf(i));
                    }
                }
                if (item != null && !item.isEmpty()) {
                    viewFinder.<EntryView>getView(R.id.ev_add_repeat).isChecked();
                    // Seconds are appended, so "07:30" is sent as "07:30:00".
                    sendSwitchTimer((String) item.get("id"), repeats, selectedTime + ":00");
                } else {
                    // Example: Buttonid "2" gives "switch_3". A new timer is always sent with
                    // timer id "1".
                    String switchKey = "switch_" + (Integer.parseInt(Buttonid) + 1);
                    // 窗帘类设备：未使用权限下标时开/关值互换
                    int value = index;
                    if (DeviceModel.isDoorCurtainSeries(deviceBean.getChildDeviceType())) {
                        if (!permission) {
                            if (1 == index) value = 0;
                            else if (0 == index) value = 1;
                        }
                    }
                    // Curtain devices use the motor_direction key, whose value sendSwitchTiming
                    // turns into "up" or "down".
                    String key = DeviceModel.isDoorCurtainSeries(deviceBean.getChildDeviceType()) ? "motor_direction" : switchKey;
                    sendSwitchTiming("1", repeats, selectedTime + ":00", key, String.valueOf(value));
                }
            }
        } else{
            showToastRes(R.string.begin_time_tips);
        }
    }

    /**
     * 切换监听
     * @param view
     * @param isChecked
     */
    @Override
    public void onSwitchChanged(View view, boolean isChecked) {
        ((EntryView) view).setSwitchIsOpen(isChecked);
        // Switching on restores the days saved in selectWeek, or checks all seven if nothing was
        // saved. Switching off records the checked positions, e.g. boxes 1 and 3 give "1,3,", then
        // clears every box and sets repeat to 0.
        if (isChecked){
            repeat = 7;
            if (selectWeek.toString().length() == 0 ) {
                for (int id : ids){
                    viewFinder.<CheckBox>getView(id).setChecked(true);
                }
            } else {
                String[] weeksIndex = selectWeek.toString().split(",");
                // The count of restored days replaces the 7 set above, so later clicks start from
                // the correct total.
                repeat = weeksIndex.length;
                for (int i = 0; i < weeksIndex.length; i++) {
                    viewFinder.<CheckBox>getView(ids[Integer.valueOf(weeksIndex[i])]).setChecked(true);
                }
            }
        } else {
            repeat = 0;
            selectWeek.setLength(0);
            for (int i = 0; i < ids.length; i++) {
                if (viewFinder.<CheckBox>getView(ids[i]).isChecked()) {
                    selectWeek.append(i);
                    selectWeek.append(",");
                }
            }
            for (int id : ids){
                viewFinder.<CheckBox>getView(id).setChecked(false);
            }
        }
    }

    public final void sendSwitchTimer(String timerID, List<String> list, String executeTime) {
        showLoading();
        // The three field names are paired in order with the timer id, the day list and the
        // execute time.
        String cmd = CommandBuilder.buildTimerCommand(new String[]{"id", "repeat", "execute_time"}, timerID, list, executeTime);
        ApiClient2.getInstance().sendCommand("AddAlarmClockActivity", this.deviceBean.getCameraId(), cmd, (ApiResponse apiResponse) -> {
            // The reply goes to the update-path handler, which closes the screen on success.
            submitRepeatTimingRequest(apiResponse);
        });
    }


    @Override
    public void onTimeSelected(String typeid, int hour, int minute) {
        // Zero-pads both parts, e.g. hour 7 and minute 5 give "07:05".
        String hour_format = hour < 10 ? "0" + hour : "" + hour;
        String minute_format = minute < 10 ? "0" + minute : "" + minute;
        selectedTime = hour_format + ":" + minute_format;
        ((EntryView)viewFinder.getView(R.id.ev_add_time)).setRightText(selectedTime);
    }

    public final void sendSwitchTiming(String timerID, List<String> list, String executeTime, String key, String value) {

        showLoading();
        String mcid = this.deviceBean.getChildDeviceId();
        // "1" becomes "up"; any other value becomes "down".
        if (key.equals("motor_direction")) {
            if ("1".equals(value)) value = "up";
            else value = "down";
        }
        String cmd = CommandBuilder.buildSwitchTimingCommand(mcid, timerID, list, executeTime, key, value);
        ApiClient2.getInstance().sendCommand("AddAlarmClockActivity", this.deviceBean.getCameraId(), cmd, (ApiResponse apiResponse) -> {
            submitTimingRequest(apiResponse);
        });

    }
    private void submitTimingRequest(ApiResponse response) {
        // ApiClient2 turns the raw response into a ResultStatus and passes it to
        // handleTimingResult.
        ApiClient2.getInstance().handleResponse(response, (ResultStatus result)-> {
            handleTimingResult(result);
        });
    }

    /**
     * 处理添加定时是否成功
     * @param status
     */
    private void handleTimingResult(ResultStatus status) {
        // The loading indicator is dismissed on both success and failure, before either branch
        // runs.
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    private void submitRepeatTimingRequest(ApiResponse response) {
        // Same flow as submitTimingRequest, used for updates of an existing timer.
        ApiClient2.getInstance().handleResponse(response, (ResultStatus result)-> {
            handleRepeatTimingResult(result);
        });
    }

    /**
     * 处理添加定时是否成功
     * @param status
     */
    private void handleRepeatTimingResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

}
