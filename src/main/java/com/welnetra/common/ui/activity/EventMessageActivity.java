/*
 * Shows alarm and photo messages for one device in a two-page pager that cannot be swiped,
 * switched by two radio tabs. The device bean from the intent decides whether the tabs or a single
 * title are shown. Checking a tab moves the pager, and a page change rechecks the tab and calls
 * onPause and onResume on the two fragments directly. When the intent's status extra is 0, the
 * camera's unread messages are cleared on the server as the screen opens.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.NoScrollViewPager;

import app.adapter.PageFragmentAdapter;
import app.device.api.ApiClient2;
import app.home.fragment.AlarmMsgFragment;
import app.home.fragment.BaseAlarmFragment;
import app.home.fragment.PhotoFragment;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;

import java.util.ArrayList;

/**
 * 通知和告警信息页面
 */
public class EventMessageActivity extends BaseActivity {

    public RadioGroup tabGroup;
    public RadioButton leftTab, rightTab;
    public NoScrollViewPager viewPager;
    /**
     * Page order is fixed, with the alarm fragment at 0 and the photo fragment at 1.
     */
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<BaseAlarmFragment>();
    public AlarmMsgFragment alertFragment;
    public PhotoFragment eventFragment;
    /**
     * 0 for the left tab and 1 for the right, kept in step with the pager's current item.
     */
    public int selectedPage = 0;
    public DeviceBean device;
    /**
     * 1 opens the left tab and any other value the right; nothing here changes it, so the left tab
     * is the default.
     */
    public int startIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alert_msg;
    }

    @Override
    public void initView() {
        device = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Without a bean no views are set up, so the tabs and the pager stay uninitialized.
        if (device == null) {
            return;
        }
        // Only devices matching isQT2 show the tabs; the OD type gets the pet-feed title and every
        // other type the generic device title, and with the tabs hidden and swiping off only the
        // starting page can be reached.
        if (DeviceModel.OD == device.getDeviceType()) {
            viewFinder.setText(R.id.tv_title, getString(R.string.pet_feed_notify));
            viewFinder.setVisible(R.id.tv_title, true);
            viewFinder.setVisible(R.id.fragment_rg, false);
        } else if (DeviceModel.isQT2(device.getDeviceType())) {
            viewFinder.setVisible(R.id.tv_title, false);
            viewFinder.setVisible(R.id.fragment_rg, true);
        } else {
            viewFinder.setVisible(R.id.tv_title, true);
            viewFinder.setVisible(R.id.fragment_rg, false);
            viewFinder.setText(R.id.tv_title, getString(R.string.device_msg));
        }
        viewPager = viewFinder.getView(R.id.cotentView);
        // With swiping off, the tabs are the only way to change pages.
        viewPager.setScroll(false);

        tabGroup = viewFinder.getView(R.id.fragment_rg);
        leftTab = viewFinder.getView(R.id.fragment_rb_left);
        rightTab = viewFinder.getView(R.id.fragment_rb_right);
        if (startIndex == 1) {
            leftTab.setChecked(true);
            selectedPage = 0;
        } else {
            rightTab.setChecked(true);
            selectedPage = 1;
        }
        // Registered after the initial check, so checking the starting tab does not fire the
        // listener.
        tabGroup.setOnCheckedChangeListener(this::onTabChecked);

        alertFragment = new AlarmMsgFragment();
        eventFragment = new PhotoFragment();
        fragments.add(alertFragment);
        fragments.add(eventFragment);

        PageFragmentAdapter mAdapter = new PageFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(selectedPage);

        // Defaults to 1 when the extra is absent, so messages are cleared only when the caller
        // passes 0.
        int messageStatus = getIntent().getIntExtra("intent_int", 1);
        if (messageStatus == 0) {
            clearEventMessages(device.getCameraId());
        }


    }

    @Override
    public void initData() {


    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fragment_rb_left) {
            selectedPage = 0;
        } else if (checkedId == R.id.fragment_rb_right) {
            selectedPage = 1;
        }

        // setCurrentItem leads to onPageSelected, which checks the same tab again; a RadioGroup
        // reports only changes, so this does not loop.
        viewPager.setCurrentItem(selectedPage);
    }

    public void setTitle(String title) {
        viewFinder.setText(R.id.tv_title, title);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            setResult(RESULT_OK);
            finish();
            // Called after finish so that closing uses the bottom slide animation.
            overridePendingTransition(R.anim.bottom_silent,
                    R.anim.bottom_out);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftTab.setChecked(true);
                    if (null != eventFragment) {
                        // The fragments' lifecycle callbacks are called directly so that the page
                        // being left pauses and the page shown resumes; the null checks skip a
                        // fragment that has not been created.
                        eventFragment.onPause();
                    }
                    if (null != alertFragment) {
                        alertFragment.onResume();
                    }
                    break;
                case 1:
                    rightTab.setChecked(true);
                    if (null != alertFragment) {
                        alertFragment.onPause();
                    }
                    if (null != eventFragment) {
                        eventFragment.onResume();
                    }
                    break;
            }
        }
    }


    /**
     * 清除设备未读事件告警消息
     */
    public final void clearEventMessages(String cameraId) {
        // The status goes to an empty callback, so success or failure has no effect on this
        // screen.
        ApiClient2.getInstance().clearUnreadMessages("EventMessageActivity", cameraId, apiResponse -> {
            ApiClient2.getInstance().handleResult(apiResponse, status -> {
            });
        });
    }
}
