/*
 * Lets the user create or edit a go-home plan for a device: a chosen lock member, a start and end
 * time of day, and the weekdays it repeats on. An existing plan arrives as the "ITEM" map and
 * prefills the fields; otherwise the first member from the device's lock user list is preselected.
 * The member choice returns through onActivityResult and times come from the TimePickerDialog
 * callback. The checkboxes, the repeat switch and repeatCount are kept in step with each other.
 * Saving from the nav bar validates the fields, sends an update or an add request, and closes with
 * RESULT_OK on success.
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

import app.adapter.WeekAdapter;
import app.device.api.ApiClient2;
import app.device.model.DeviceBean;
import app.dialog.TimePickerDialog;
import app.device.util.StringUtils;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGoHomePlanActivity extends BaseActivity implements WeekAdapter.WeekSelectListener, EntryView.EntryListener, TimePickerDialog.TimeSelectCallback {

    /**
     * Request code for FamilyMemberActivity; onActivityResult reads member extras only for this
     * code.
     */
    private static final int REQUEST_SELECT_MEMBER = 100;

    /**
     * Selected lock user; 0 means none is chosen, and submitPlan rejects that.
     */
    public int userId;

    /**
     * Device the plan belongs to; its child device id, or its camera id when that is empty, is the
     * target for loading members and creating plans.
     */
    public DeviceBean planBean;

    /**
     * Existing plan from the intent; when it is non-null and non-empty the screen is in edit mode
     * and saving sends an update keyed by its "id".
     */
    public Map planItem;

    public String sensorId;

    public CommonNavBar navBar;

    /**
     * Last picked start time as HH:mm; the end time is checked against it when the end is picked.
     */
    public String startTime;

    /**
     * Tells onTimeSelected whether the shared dialog callback belongs to the start field or the
     * end field.
     */
    public boolean selectingStart = false;
    /**
     * The array position is the day number stored in a plan's cycle and sent as a repeat day, 0
     * for Sunday through 6 for Saturday.
     */
    public int[] dayCheckBoxIds = new int[]{
            R.id.cb_sunday,
            R.id.cb_monday,
            R.id.cb_tuesday,
            R.id.cb_wednesday,
            R.id.cb_thursday,
            R.id.cb_friday,
            R.id.cb_saturday
    };

    /**
     * Number of checked day boxes while repeat is on; it starts at 7, matching the switch that
     * initView opens.
     */
    public int repeatCount = 7;
    public boolean repeatEnabled = true;
    /**
     * Comma-separated day indexes saved when the switch closes, such as "1,3,", and restored when
     * it reopens.
     */
    public StringBuilder repeatBuilder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_go_home_plan;
    }

    @Override
    public void initParams() {
        super.initParams();

        repeatBuilder = new StringBuilder();
        planBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        planItem = (Map) getIntent().getSerializableExtra("ITEM");

    }

    @Override
    public void initView() {
        ((EntryView) viewHelper.getView( R.id.ev_add_repeat)).setListener(this);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back ,
                getString(R.string.Save_name),
                getString(R.string.add_go_home_tips));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));

        viewHelper.setClickListener(R.id.ev_members, this);
        viewHelper.setClickListener(R.id.ev_start_time, this);
        viewHelper.setClickListener(R.id.ev_end_time, this);

        ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText(getString(R.string.Please_select_start_time));
        ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText(getString(R.string.Please_select_end_time));
        ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);

        // These are click listeners rather than checked-change listeners, so the setChecked calls
        // made by this class do not re-enter setRepeatChecked.
        for (int checkBoxId : dayCheckBoxIds) {
            viewHelper.getView(checkBoxId).setOnClickListener(this::onDayChecked);
        }
    }

    @Override
    public void initData() {
        if (planItem != null && !planItem.isEmpty()) {
            userId = (Integer) planItem.get("lock_user_id");
            startTime = (String) planItem.get("begin");
            ((EntryView) viewHelper.getView(R.id.ev_members)).setRightText((String) planItem.get("nickname"));
            ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText((String) planItem.get("begin"));
            ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText((String) planItem.get("end"));
            // Every box is cleared first so that only the days listed in cycle end up checked.
            for (int checkBoxId : dayCheckBoxIds) {
                ((CheckBox) viewHelper.getView(checkBoxId)).setChecked(false);
            }

            // "cycle" is a bracketed list such as "[1, 2]"; "[]" means no repeat
            String cycle = (String) planItem.get("cycle");
            // Length 2 is the bracket pair with nothing inside; in that case all boxes stay
            // unchecked.
            if (StringUtils.isEmpty(cycle) || cycle.length() == 2) {
                repeatEnabled = false;
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
                return;
            }

            // The count restarts here and is rebuilt from the days found below.
            repeatCount = 0;
            ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            // Strips the brackets and splits on commas, so "[1, 2]" gives "1" and " 2".
            String[] dayIndexes = cycle.substring(1, cycle.length() - 1).split(",");
            for (String dayIndexText : dayIndexes) {
                if (dayIndexText.length() == 1) {
                    if (dayCheckBoxIds.length != 0) {
                        int dayIndex = Integer.valueOf(dayIndexText);
                        ((CheckBox) viewHelper.getView(dayCheckBoxIds[dayIndex])).setChecked(true);
                        repeatCount++;
                    }
                } else if (1 < dayIndexText.length()) {
                    if (dayCheckBoxIds.length != 0) {
                        int dayIndex = Integer.valueOf(dayIndexText.substring(1));
                        ((CheckBox) viewHelper.getView(dayCheckBoxIds[dayIndex])).setChecked(true);
                        repeatCount++;
                    }
                }
            }
        } else {
            loadSensorPlan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SELECT_MEMBER && data != null) {
            // A missing extra yields 0, which leaves no member selected for submitPlan.
            userId = data.getIntExtra("USER_ID", 0);
            String userName = data.getStringExtra("NICK_NAME");
            ((EntryView) viewHelper.getView(R.id.ev_members)).setRightText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_members) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", planBean);
            intent.putExtra("IS_SELECT", true);
            intent.putExtra("LOCK_USER_ID", userId);
            if (!StringUtils.isEmpty(sensorId)) {
                intent.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(intent, REQUEST_SELECT_MEMBER);
        } else if (id == R.id.ev_start_time) {
            // Both pickers share this activity as the callback; selectingStart, set just before
            // the dialog opens, decides which field gets the result.
            selectingStart = true;
            TimePickerDialog dialog = new TimePickerDialog(this, "0");
            dialog.show();
            dialog.setCallback(this);
        } else if (id == R.id.ev_end_time) {
            selectingStart = false;
            TimePickerDialog dialog = new TimePickerDialog(this, "0");
            dialog.show();
            dialog.setCallback(this);
        }
    }

    @Override
    public void onTimeSelected(String type, int hourOfDay, int minute) {
        // Zero-pads both parts, so 9 and 5 become "09:05", the HH:mm form parsed below and in
        // submitPlan.
        String timeText = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "")
                + ":"
                + (minute < 10 ? "0" + minute : minute + "");
        if (selectingStart) {
            startTime = timeText;
            ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText(timeText);
        } else {
            // The end can only be checked once a start exists.
            if (!StringUtils.isEmpty(startTime)) {
                // The end is accepted only if it is strictly later than the start, so equal times
                // are refused too.
                if (DateUtils.parseTime(startTime, "HH:mm")
                        < DateUtils.parseTime(timeText, "HH:mm")) {
                    ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText(timeText);
                } else {
                    showToast(getString(R.string.plan_time_tips));
                }
            } else {
                showToast(getString(R.string.plan_sel_start_time_tips));
            }
        }
    }

    @Override
    public void onSwitchChanged(View switchView, boolean isOpen) {
        ((EntryView) switchView).setSwitchIsOpen(isOpen);
        if (!isOpen) {
            // remember the checked days so they can be restored when the switch is reopened
            repeatCount = 0;
            // Clears any earlier saved set before recording; for example, Monday and Wednesday
            // checked gives "1,3,".
            repeatBuilder.setLength(0);
            for (int i = 0; i < dayCheckBoxIds.length; i++) {
                CheckBox checkBox = viewHelper.getView(dayCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    repeatBuilder.append(i);
                    repeatBuilder.append(",");
                }
            }

            // Unchecking here does not fire the click listeners, which is why repeatCount is set
            // directly above.
            for (int checkBoxId : dayCheckBoxIds) {
                ((CheckBox) viewHelper.getView(checkBoxId)).setChecked(false);
            }
        } else {
            // If nothing was saved, reopening checks all seven days.
            repeatCount = 7;
            if (repeatBuilder.toString().length() == 0) {
                for (int checkBoxId : dayCheckBoxIds) {
                    ((CheckBox) viewHelper.getView(checkBoxId)).setChecked(true);
                }
            } else {
                // split drops the trailing empty piece, so "1,3," yields two days and a
                // repeatCount of 2.
                String[] repeatDays = repeatBuilder.toString().split(",");
                repeatCount = repeatDays.length;
                for (String repeatDay : repeatDays) {
                    ((CheckBox) viewHelper.getView(dayCheckBoxIds[Integer.valueOf(repeatDay)])).setChecked(true);
                }
            }
        }
    }


    /**
     * Runs after a day box is clicked, with the box's new state. With repeat on, it moves
     * repeatCount by one, opening the switch at 7 and closing it at 0. With repeat off, it undoes
     * the click and shows a hint.
     */
    public void setRepeatChecked(CompoundButton checkBox, boolean isChecked) {
        if (((EntryView) viewHelper.getView(R.id.ev_add_repeat)).isChecked()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (repeatCount == 0) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            checkBox.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            submitPlan();
        }
    }

    /**
     * Takes the first entry of the response's "data" list as the default member, using its "id"
     * and "nickname". An empty list or a failed status leaves the member unset.
     */
    private void handleMemberResult(ApiResponse response, ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            List locks =
                    MapUtils.getList(response.getResultMap(), "data");
            if (locks != null && !locks.isEmpty()) {
                userId = (Integer) ((Map) locks.get(0)).get("id");
                ((EntryView) viewHelper.getView(R.id.ev_members)).setRightText((String) ((Map) locks.get(0)).get("nickname"));
            }
        }
    }

    /**
     * Receives the result of getLockUserList; checkResult maps it to a status for
     * handleMemberResult.
     */
    private void loadMember(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, status -> handleMemberResult(response, status));
    }

    /**
     * Update and save results are handled the same way: success returns RESULT_OK to the caller
     * and closes, and failure shows the status message.
     */
    private void handleUpdateResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    private void submitUpdatedPlan(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, this::handleUpdateResult);
    }

    private void handleSaveResult(ResultStatus status) {
        dismissLoading();
        if (status == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    private void submitNewPlan(ApiResponse response) {
        ApiClient2.getInstance().checkResult(response, this::handleSaveResult);
    }

    private void onDayChecked(View view) {
        CompoundButton checkBox = (CheckBox) view;
        setRepeatChecked(checkBox, checkBox.isChecked());
    }

    /**
     * Dereferences planBean, so it relies on the "intent_bean" extra being present; it is only
     * reached when no plan map was passed in.
     */
    public final void loadSensorPlan() {
        showLoading();
        ApiClient2.getInstance().getLockUserList(
                "AddAlarmClockActivity",
                TextUtils.isEmpty(planBean.getChildDeviceId()) ? planBean.getCameraId() : planBean.getChildDeviceId(),
                this::loadMember
        );
    }

    public final void updatePlan(String sensorId, int userId, String startTime, String endTime, List<String> repeatDays) {
        showLoading();
        ApiClient2.getInstance().updateGoHomePlan("AddAlarmClockActivity", sensorId,userId, startTime, endTime, repeatDays, this::submitUpdatedPlan);

    }

    public final void createPlan(String sensorId, int userId, String startTime, String endTime, List<String> repeatDays) {
        showLoading();
        ApiClient2.getInstance().addGoHomePlan("AddAlarmClockActivity", sensorId,userId, startTime, endTime, repeatDays, this::submitNewPlan);
    }

    /**
     * Checks run in order: member, start time, end time, then start before end. The first failure
     * shows a toast and stops.
     */
    public final void submitPlan() {
        if (userId == 0) {
            showToastRes(R.string.sel_user_tips);
            return;
        }

        String startTime = ((EntryView) viewHelper.getView(R.id.ev_start_time)).getRightText();
        // Right text that contains the sel_tips string is treated as a start time not yet picked.
        if (!StringUtils.isEmpty(startTime) && !startTime.contains(getString(R.string.sel_tips))) {
            String endTime = ((EntryView) viewHelper.getView(R.id.ev_end_time)).getRightText();
            if (StringUtils.isEmpty(endTime) || endTime.contains(getString(R.string.sel_tips))) {
                showToastRes(R.string.end_time_tips);
                return;
            }
            // The start may have been changed after the end was picked.
            if (DateUtils.parseTime(startTime, "HH:mm") >= DateUtils.parseTime(endTime, "HH:mm")) {
                showToastRes(R.string.plan_time_tips);
                return;
            }

            // Collects the indexes of checked boxes, for example ["0","6"] for Sunday and
            // Saturday. The list is empty when repeat is off, because closing the switch unchecks
            // every box.
            List<String> repeatDays = new ArrayList<>();
            for (int i = 0; i < dayCheckBoxIds.length; i++) {
                CheckBox checkBox = viewHelper.getView(dayCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    repeatDays.add(String.valueOf(i));
                }
            }

            if (planItem != null && !planItem.isEmpty()) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).isChecked();
                // The update is keyed by the plan's own id, passed in updatePlan's sensorId
                // parameter.
                updatePlan(String.valueOf(planItem.get("id")), userId, startTime, endTime, repeatDays);
            } else {
                // Chooses the target device the same way as loadSensorPlan.
                String deviceId = TextUtils.isEmpty(planBean.getChildDeviceId())
                        ? planBean.getCameraId()
                        : planBean.getChildDeviceId();
                createPlan(deviceId, userId, startTime, endTime, repeatDays);
            }
        } else {
            showToastRes(R.string.begin_time_tips);
        }
    }
}
