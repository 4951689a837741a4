/*
 * Shows two tab pages in a pager and keeps a two-button radio group in step with it. Checking a
 * button sets currentIndex and moves the pager. When a page is selected, the matching button is
 * checked, and one fragment gets onPause while the other gets onResume. The nav bar's right button
 * opens a bottom action sheet with three choices, and each choice starts an activity and closes
 * the sheet. The left nav button finishes the screen. initView creates the views, fragments and
 * adapter that every listener here depends on.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.NoScrollViewPager;

import app.adapter.PageFragmentAdapter;
import app.home.fragment.AutomationFragment;
import app.home.fragment.BaseAlarmFragment;
import app.home.fragment.RecommendFragment;
import app.device.util.DensityUtil;

import java.util.ArrayList;

public class IntelligentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last sheet built by showSelectDialog, which replaces it on every call; onClick
     * reads it to check that the sheet is still showing.
     */
    public Dialog actionSheetDialog;

    public NoScrollViewPager viewPager;

    public RadioGroup radioGroup;
    public RadioButton leftRadioButton;
    public RadioButton rightRadioButton;
    /**
     * Pages in pager order: index 0 is timedTaskFragment and index 1 is linkageFragment, both
     * added in initView.
     */
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<>();

    public RecommendFragment timedTaskFragment;
    public AutomationFragment linkageFragment;
    public int currentIndex = 0;
    /**
     * A value of 1 starts on the left button and page 0; any other value starts on the right
     * button and page 1.
     */
    public int initialIndex = 1;

    /**
     * ViewPager的OnPageChangeListener监听器实现类
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Position 0 maps to timedTaskFragment and position 1 to linkageFragment; other positions
         * do nothing. Checking the button fires onTabChecked, which sets the pager to the page it
         * is already on.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftRadioButton.setChecked(true);

                    if (linkageFragment != null) {
                        linkageFragment.onPause();
                    }
                    if (timedTaskFragment != null){
                        timedTaskFragment.onResume();
                    }
                    break;
                case 1:
                    rightRadioButton.setChecked(true);
                    if (timedTaskFragment != null){
                        timedTaskFragment.onPause();
                    }
                    if (linkageFragment != null) {
                        linkageFragment.onResume();
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_intelligent;
    }

    /**
     * Builds a new dialog on each call and routes all three button clicks to this activity's
     * onClick.
     */
    public final void showSelectDialog() {
        actionSheetDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.select_task_dialog, null);
        actionSheetDialog.setContentView(v);
        v.findViewById(R.id.btn_one_click_execution).setOnClickListener(this);
        v.findViewById(R.id.btn_timed_task).setOnClickListener(this);
        v.findViewById(R.id.btn_intelligent_linkage).setOnClickListener(this);


        // Layout params are read only after setContentView, because the view was inflated with no
        // parent and gets its params when it is attached.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // The width is the screen width in pixels less the value DensityUtil.dp2px returns for 16,
        // so the sheet stops short of the screen edges.
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16.0F);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 8.0F);
        v.setLayoutParams(layoutParams);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        actionSheetDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        actionSheetDialog.show();
    }

    /**
     * The three sheet buttons act only while the sheet is showing, so a click after it closes is
     * ignored. The activity is started before the sheet is dismissed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.NavBar_RightFirst) {
            showSelectDialog();
        } else if (id == R.id.btn_one_click_execution) {
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewHelper.startActivity(this, OneClickExecutionActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (id == R.id.btn_timed_task) {
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewHelper.startActivity(this, AddTimeTaskActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (id == R.id.btn_intelligent_linkage) {
            if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
                viewHelper.startActivity(this, IntelligentLinkageActivity.class);
                actionSheetDialog.dismiss();
            }
        } else if (id == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        viewPager = viewHelper.getView(R.id.cotentView);
        viewHelper.setOnClickListener(R.id.NavBar_RightFirst, this);
        viewHelper.setOnClickListener(R.id.NavBar_LeftFirst, this);
        // Page changes in this class come through onTabChecked.
        viewPager.setScroll(false);

        radioGroup = viewHelper.getView(R.id.fragment_rg);
        leftRadioButton = viewHelper.getView(R.id.fragment_rb_left);
        rightRadioButton = viewHelper.getView(R.id.fragment_rb_right);
        // The starting button is checked before the group listener is attached, so this does not
        // call onTabChecked while the pager still has no adapter.
        if (initialIndex == 1) {
            leftRadioButton.setChecked(true);
            currentIndex = 0;
        } else {
            rightRadioButton.setChecked(true);
            currentIndex = 1;

        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));

        timedTaskFragment = new RecommendFragment();
        linkageFragment = new AutomationFragment();

        fragments.add(timedTaskFragment);
        fragments.add(linkageFragment);
        // The adapter takes the fragment list in its order, which sets the page indices used by
        // both listeners.
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentIndex);

    }

    /**
     * Maps the checked button id to page 0 or 1. An unknown id leaves currentIndex as it was, and
     * the pager is still set to that index.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fragment_rb_left) {
            currentIndex = 0;
        } else if (checkedId == R.id.fragment_rb_right) {
            currentIndex = 1;
        }
        viewPager.setCurrentItem(currentIndex);

    }
}
