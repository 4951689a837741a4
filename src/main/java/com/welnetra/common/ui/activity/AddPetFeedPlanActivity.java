/*
 * Creates or edits one pet feeding plan from a time and a portion count chosen in dialogs. The
 * intent supplies the pet id, an optional existing plan as a map, and the isAddMode flag. Whether
 * a plan was passed, together with the flag, picks both the title and which of four server calls
 * Save makes. The pickers set triggerTime and weight, which Save checks before any call; every
 * call closes the screen on success and otherwise shows the server message.
 */
package com.welnetra.common.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.model.PetFeedPlan;
import app.device.api.ApiClient2;
import app.dialog.ItemSelectedDialog;
import app.dialog.NumberPickerDialog;
import app.dialog.TimePickerDialog;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.StringUtils;

import java.util.Map;

/**
 * 宠物喂食计划管理-增加/编辑喂食计划
 */
@SuppressWarnings("all")
public class AddPetFeedPlanActivity extends BaseActivity implements TimePickerDialog.TimeSelectCallback, NumberPickerDialog.NumberSelectListener, CompoundButton.OnCheckedChangeListener {

    public String triggerTime;  // 定时时间
    public int weight; // 喂食份量
    public CommonNavBar navBar;
    /**
     * Existing plan read from the intent; null means a new plan. Its id, switch and play_url
     * values are reused when an edit is saved.
     */
    public Map<String, Object> planData;
    public NumberPickerDialog sumPicker;
    public boolean isAddMode;

    public ItemSelectedDialog voicePicker;
    public String petId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_pet_feed_plan;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        // The pet id arrives as a string under the generic intent_bean key.
        petId = getIntent().getStringExtra("intent_bean");
        PetFeedPlan feedPlanData = (PetFeedPlan) getIntent().getSerializableExtra("PET_FEED_PLAN_DATA");
        if (feedPlanData != null) {
            planData = feedPlanData.getMap();
        }
        isAddMode = getIntent().getBooleanExtra("intent_boolean", false);
    }

    @Override
    public void initData() {
        voicePicker = new ItemSelectedDialog(this, petId);
        // Width is the screen width minus 28dp and height is 30% of the screen; the number picker
        // below uses 50%.
        voicePicker.setSize(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 28.0F),
                (int) (DensityUtil.getScreenHeight(this) * 0.3));
        voicePicker.setOnDismissListener(dialog -> onVoiceDialogDismissed(dialog));
        if (planData != null) {
            triggerTime = (String) planData.get("trigger_time");
            // The cast unboxes the map value, so it must be an Integer. The prefilled time and
            // portion pass Save's checks without picking again.
            weight = (int) planData.get("weight");
            ((EntryView) viewFinder.getView(R.id.pet_feed_time)).setRightText(triggerTime);
            ((EntryView) viewFinder.getView(R.id.pet_feed_sum)).setRightText("" + weight);
        }
    }

    @Override
    public void initView() {
        navBar = viewFinder.getView(R.id.navBar);
        // With no plan, the flag set gives the add-interactive title and the flag clear gives the
        // add-notify title; with a plan, the matching edit titles are used.
        if (planData == null) {
            if (isAddMode) {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_feed_interactive));
            } else {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.pet_add_feed_notify));
            }
        } else {
            if (isAddMode) {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.edit_feed_interactive));
            } else {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.pet_edit_feed_notify));
            }
        }
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));

        viewFinder.setOnClick(R.id.pet_feed_time, this);

        viewFinder.setOnClick(R.id.pet_feed_sum, this);

        viewFinder.setOnClick(R.id.pet_feed_voice, this);

        sumPicker = new NumberPickerDialog(this);
        sumPicker.setSize(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 28.0F),
                (int) (DensityUtil.getScreenHeight(this) * 0.5));
        sumPicker.setSelectListener(this);


    }

    @Override
    public void onResultError(ApiResponse response) {
        super.onResultError(response);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pet_feed_time) {
            // A new time picker is built on every tap; its selection comes back through
            // onTimeSelected.
            TimePickerDialog picker = new TimePickerDialog(this, "0");
            picker.show();
            picker.setCallback(this);
        } else if (viewId == R.id.pet_feed_sum) {
            if (null != sumPicker) {
                sumPicker.show();
            }
        } else if (viewId == R.id.pet_feed_voice) {
            voicePicker.show();
        }

        else if (viewId == R.id.tv_save) {
            // weight starts at 0, so a new plan cannot be saved until a portion is picked; the
            // picker always yields at least 1.
            if (StringUtils.isEmpty(triggerTime)) {
                showToast(getString(R.string.time_tips));
                return;
            }
            if (weight <= 0) {
                showToast(getString(R.string.sum_tips));
                return;
            }

            // No plan with the flag set calls addPlan, and with it clear calls addPlanWithoutId. A
            // plan with the flag set calls updatePlan, and without it editPlanWithVoice.
            if (planData == null) {
                if (isAddMode) {
                    addPlan();
                } else {
                    addPlanWithoutId();
                }
            } else {
                if (isAddMode) {
                    updatePlan();
                } else {
                    editPlanWithVoice();
                }
            }
        }
    }

    /**
     * 添加喂食计划
     */
    public final void addPlan() {
        showLoading();
        ApiClient2.getInstance().addFeedPlan("AddPetFeedPlanActivity", petId, triggerTime, String.valueOf(weight), response -> submitAddPlan(response));
    }

    private void submitAddPlan(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> handleAddPlanResult(status));
    }

    /**
     * Loading closes for either outcome. Success ends the screen; failure shows the message and
     * keeps the entered values.
     */
    private void handleAddPlanResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS){
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    /**
     * 添加喂食计划
     */
    public final void addPlanWithoutId() {
        showLoading();
        ApiClient2.getInstance().addFeedPlanWithoutId("AddPetFeedPlanActivity", petId, triggerTime, String.valueOf(weight), response -> submitAddPlanWithoutId(response));
    }

    private void submitAddPlanWithoutId(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> handleAddPlanWithoutIdResult(status));
    }

    private void handleAddPlanWithoutIdResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS){
            finish();
        } else {
            showToast(status.getMessage());
        }
    }

    public final void updatePlan()
    {
        DialogHelper.getInstance().showProgress(this);
        // Sends the stored id and switch unchanged as Integers, with the new time and portion. The
        // progress dialog closes as soon as the response arrives, before the status is read.
        ApiClient2.getInstance().updateFeedPlan("AddPetFeedPlanActivity", (Integer)planData.get("id"), petId, triggerTime, String.valueOf(weight), (Integer)planData.get("switch"), response -> submitUpdatePlan(response));

    }

    private void submitUpdatePlan(ApiResponse response) {
        DialogHelper.getInstance().dismissProgress();
        ApiClient2.getInstance().handleResponse(response, status -> handleUpdateResult(status));
    }

    /**
     * Same outcome as the add paths, but the error is shown through ToastUtils.showError.
     */
    private void handleUpdateResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS){
            finish();
        } else {
            ToastUtils.showError(status.getMessage());
        }
    }

    public final void editPlanWithVoice()
    {
        DialogHelper.getInstance().showProgress(this);
        // Here the switch is sent as text, which becomes "null" by string concatenation if absent.
        // The voice is the picker's subtitle when one was chosen, otherwise the plan's stored
        // play_url.
        ApiClient2.getInstance().updateFeedPlanVoice("AddPetFeedPlanActivity", (Integer)planData.get("id"), petId, triggerTime, String.valueOf(weight),
                "" + planData.get("switch"),
                StringUtils.isEmpty(voicePicker.getSubtitle()) ? (String) planData.get("play_url") : voicePicker.getSubtitle(),
                response -> submitSwitchPlan(response));
    }

    private void submitSwitchPlan(ApiResponse response) {
        DialogHelper.getInstance().dismissProgress();
        ApiClient2.getInstance().handleResponse(response, status -> handleSwitchResult(status));
    }

    private void handleSwitchResult(ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            finish();
        } else {
            ToastUtils.showError(status.getMessage());
        }
    }
    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Both parts are zero-padded to two digits: hour 7, minute 5 gives "07:05", and hour 14,
        // minute 30 gives "14:30".
        triggerTime = "";
        triggerTime += (hour < 10 ? "0" + hour : hour + "") + ":";
        triggerTime += (minute < 10 ? "0" + minute : minute + "");
        ((EntryView) viewFinder.getView(R.id.pet_feed_time)).setRightText(triggerTime);
    }

    @Override
    public void onNumberSelected(int position) {
        // Positions start at 0 and portions at 1, so position 0 gives weight 1.
        weight = position + 1;
        ((EntryView) viewFinder.getView(R.id.pet_feed_sum)).setRightText(weight + "");
    }


    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
        }
    }

    /**
     * Whenever the voice dialog closes, its title is shown in the voice row; editPlanWithVoice
     * reads the subtitle later.
     */
    private void onVoiceDialogDismissed(DialogInterface dialog){
        ((EntryView) viewFinder.getView(R.id.pet_feed_voice)).setRightText(voicePicker.getTitle());
    }
}
