/*
 * Shows a lock's history as two pages, records and messages, in a pager that cannot be swiped and
 * is switched only by a pair of radio buttons. initParams reads the device and a starting tab from
 * the intent, initViews builds the pages and picks the one shown first, and initData loads alarm
 * state through a chain of callbacks that ends in handleAlarmResult. While the screen lives, a
 * Handler runs pollRecords, which queries device status and re-posts itself until onDestroy clears
 * the handler.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.NoScrollViewPager;

import app.adapter.PageFragmentAdapter;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.home.fragment.BaseAlarmFragment;
import app.home.fragment.LockMsgFragment;
import app.home.fragment.LockRecordFragment;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;

/**
 * 门锁记录界面
 */
public class LockRecordActivity extends BaseActivity {
    /**
     * Device whose camera id keys every query; read from the "intent_bean" extra, so it must be
     * set before initViews and initData use it.
     */
    public DeviceBean recordBean;
    public NoScrollViewPager contentPager;
    public String alarmStatus, alarmExpire;//预警状态 预警过期时间
    public RadioButton leftRadio, rightRadio;
    public LockRecordFragment firstFragment;
    public LockMsgFragment secondFragment;
    public ArrayList<BaseAlarmFragment> fragmentList = new ArrayList<>();
    public RadioGroup tabGroup;
    /**
     * Pager index of the shown page, 0 for records and 1 for messages, kept in step with the radio
     * buttons.
     */
    public int selectedIndex = 0;
    /**
     * Requested start tab, 1 for records and 2 for messages; initParams sets it to 2 when
     * "intent_string" is "MSG", and initViews sets it to 2 for gateway devices.
     */
    public int startIndex = 1;

    /**
     * Posting target for the poll loop; onDestroy sets it to null so pollRecords stops re-posting.
     */
    public Handler handler = new Handler();
    public Runnable pollTask = this::pollRecords;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_record;
    }

    @Override
    public void initParams() {
        super.initParams();
        recordBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        String tab = getIntent().getStringExtra("intent_string");
        if ("MSG".equals(tab)) {
            startIndex = 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            // keep a single polling chain across repeated resumes
            handler.removeCallbacks(pollTask);
            // The first poll runs one second after resume and each later one five seconds after
            // the previous, so a resume at 0 s polls at 1 s, 6 s, 11 s and so on.
            handler.postDelayed(pollTask, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(pollTask);
            // Clearing every pending callback and then nulling the field makes a pollRecords call
            // already under way skip its re-post.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void pollRecords() {
        fetchStatus();
        if (handler != null) {
            handler.postDelayed(pollTask, 5000);
        }
    }

    /**
     * Shows the loading indicator, queries records for the device's camera id and hands the
     * response to queryAlarmStatus, whose result handler hides the indicator whatever the outcome.
     */
    public void loadRecords(DeviceBean recordBean) {
        showLoading();
        ApiClient2.getInstance().queryRecords("LockRecordActivity", recordBean.getCameraId(), response -> {
            queryAlarmStatus(response);
        });
    }

    public final void fetchStatus() {
        ApiClient2.getInstance().queryStatus("LockRecordActivity", recordBean.getCameraId(), CommandBuilder.statusCommand(), response -> {
            ApiClient2.getInstance().execute(response, status -> {
                if (status == ResultCodes.ResultStatus.SUCCESS) {
                }
            });
        });
    }

    /**
     * execute turns the raw response into a status; the response and that status both go on to
     * handleAlarmResult.
     */
    private void queryAlarmStatus(ApiResponse response) {
        ApiClient2.getInstance().execute(response, status -> {
            handleAlarmResult(response, status);
        });
    }

    /**
     * Hides the loading indicator first, then on success stores the "alarm" and "alarm_expire"
     * values from the result map; any other status is shown as a toast with its message.
     */
    private void handleAlarmResult(ApiResponse response, ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            alarmStatus = MapUtils.getString(response.getResultMap(), "alarm");
            alarmExpire = MapUtils.getString(response.getResultMap(), "alarm_expire");
        } else {
            showToast(status.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned here and from the nav bar back button alike, so the caller sees
        // the same result either way.
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initViews() {
        // Gateway devices hide the tab row, show a record title instead and start on the second
        // page whatever the intent asked.
        if (DeviceModel.GATEWAY_TYPE == recordBean.getDeviceType()) {
            viewFinder.setVisible(R.id.fragment_rg, false);
            viewFinder.setText(R.id.NavBar_Title, getString(R.string.gateway_record));
            viewFinder.setVisible(R.id.NavBar_Title, true);
            startIndex = 2;
        }
        contentPager = viewFinder.getView(R.id.contentView);
        contentPager.setScroll(false);
        tabGroup = viewFinder.getView(R.id.fragment_rg);
        leftRadio = viewFinder.getView(R.id.fragment_rb_left);
        rightRadio = viewFinder.getView(R.id.fragment_rb_right);
        // startIndex 1 maps to page 0 and the left radio; any other value maps to page 1 and the
        // right radio. This runs before the listener is set, so the initial check does not reach
        // onTabChecked.
        if (startIndex == 1) {
            leftRadio.setChecked(true);
            selectedIndex = 0;
        } else {
            rightRadio.setChecked(true);
            selectedIndex = 1;
        }
        // Tab changes move the pager and PageChangeListener checks the radios back; checking a
        // radio that is already checked fires no change, so the two do not loop.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        firstFragment = new LockRecordFragment();
        secondFragment = new LockMsgFragment();
        fragmentList.add(firstFragment);
        fragmentList.add(secondFragment);
        // The order of fragmentList sets page indexes: records at 0 and messages at 1, matching
        // selectedIndex.
        contentPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragmentList));
        contentPager.addOnPageChangeListener(new PageChangeListener());
        contentPager.setCurrentItem(selectedIndex);
    }

    /**
     * An unknown id leaves selectedIndex unchanged, and the pager is still set to it.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fragment_rb_left) {
            selectedIndex = 0;
        } else if (checkedId == R.id.fragment_rb_right) {
            selectedIndex = 1;
        }
        contentPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void initData() {
        loadRecords(recordBean);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 do nothing.
            switch (position) {
                case 0:
                    // Both pages stay in the pager, so the fragments' onPause and onResume are
                    // called directly to mark which one is shown.
                    getLeftRadio(LockRecordActivity.this).setChecked(true);
                    if (getSecondFragment(LockRecordActivity.this) != null) {
                        getSecondFragment(LockRecordActivity.this).onPause();
                    }
                    if (getFirstFragment(LockRecordActivity.this) != null) {
                        getFirstFragment(LockRecordActivity.this).onResume();
                    }
                    break;
                case 1:
                    getRightRadio(LockRecordActivity.this).setChecked(true);
                    if (getFirstFragment(LockRecordActivity.this) != null) {
                        getFirstFragment(LockRecordActivity.this).onPause();
                    }
                    if (getSecondFragment(LockRecordActivity.this) != null) {
                        getSecondFragment(LockRecordActivity.this).onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Static accessors PageChangeListener uses to reach the activity's views and fragments; each
     * returns null until initViews has run.
     */
    public static RadioButton getLeftRadio(LockRecordActivity activity) {
        return activity.leftRadio;
    }


    public static LockMsgFragment getSecondFragment(LockRecordActivity activity) {
        return activity.secondFragment;
    }


    public static LockRecordFragment getFirstFragment(LockRecordActivity activity) {
        return activity.firstFragment;
    }


    public static RadioButton getRightRadio(LockRecordActivity activity) {
        return activity.rightRadio;
    }
}
