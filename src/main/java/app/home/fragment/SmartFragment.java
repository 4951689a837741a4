/*
 * Hosts a two-page screen whose pages are switched by a pair of radio buttons. initView builds
 * everything: it picks the starting tab, wires the radio group to onTabChecked, adds the two child
 * fragments to a NoScrollViewPager, and registers PageChangeListener. That listener keeps the
 * checked button in line with the page and calls onPause and onResume on the child fragments
 * itself. A navigation-bar button opens a bottom-sheet dialog with three entries, and each entry
 * starts an activity through onClick.
 */
package app.home.fragment;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.widget.NoScrollViewPager;

import app.frame.core.net.ApiResponse;

import app.adapter.PageFragmentAdapter;
import app.device.util.DensityUtil;

import java.util.ArrayList;

public class SmartFragment extends BaseAlarmFragment implements View.OnClickListener {
    public Dialog taskDialog;
    public RecommendFragment taskFragment;
    public AutomationFragment linkageFragment;
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<>();
    public NoScrollViewPager viewPager;
    public RadioButton leftButton, rightButton;
    public RadioGroup radioGroup;

    /**
     * Page index, where 0 is taskFragment and 1 is linkageFragment. The order comes from how the
     * fragments list is filled in initView.
     */
    public int currentIndex = 0;

    /**
     * Only positions 0 and 1 are handled, and any other position is ignored. The hidden child is
     * paused before the shown one is resumed.
     */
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
                    // Checking the button also fires onTabChecked through the radio group
                    // listener, which sets currentIndex to match.
                    leftButton.setChecked(true);
                    if (linkageFragment != null) {
                        linkageFragment.onPause();
                    }
                    if (taskFragment != null) {
                        taskFragment.onResume();
                    }
                    break;
                case 1:
                    rightButton.setChecked(true);

                    if (taskFragment != null) {
                        taskFragment.onPause();
                    }
                    if (linkageFragment != null) {
                        linkageFragment.onResume();
                    }
                    break;
            }
        }
    }

    /**
     * A value of 1 starts on the left tab (page 0), and any other value starts on the right tab
     * (page 1).
     */
    public int initialTab = 1;
    /**
     * An unrecognized id keeps the previous currentIndex, but the pager is still set to it.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if(checkedId == R.id.fragment_rb_left){
            currentIndex = 0;
        }else if(checkedId ==  R.id.fragment_rb_right){
            currentIndex = 1;
        }
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart;
    }

    /**
     * Builds a new Dialog on every call and replaces the one held in taskDialog. Its three buttons
     * report back to onClick on this fragment.
     */
    public final void showTaskDialog() {
        taskDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.select_task_dialog, null);
        taskDialog.setContentView(view);
        view.findViewById(R.id.btn_one_click_execution).setOnClickListener(this);
        view.findViewById(R.id.btn_timed_task).setOnClickListener(this);
        view.findViewById(R.id.btn_intelligent_linkage).setOnClickListener(this);
        // Stretch the sheet to the screen width minus side margins
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For example, on a screen 1080 pixels wide where dip2px(…, 16) returns 48, the sheet is
        // 1032 pixels wide.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getActivity(), 16);
        params.bottomMargin = DensityUtil.dip2px(getActivity(), 8);
        view.setLayoutParams(params);

        taskDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = taskDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);

        taskDialog.show();
    }

    @Override
    public void onVisibilityChanged(ApiResponse value) {
        super.onVisibilityChanged(value);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three dialog branches act only while taskDialog is showing. Each one starts its
        // activity and then dismisses the dialog.
        if (id == R.id.NavBar_RightFirst) {
            showTaskDialog();
        } else if (id == R.id.btn_one_click_execution) {
            if (null != taskDialog && taskDialog.isShowing()) {
                viewHelper.startActivity(getActivity(), OneClickExecutionActivity.class);
                taskDialog.dismiss();
            }
        } else if (id == R.id.btn_timed_task) {
            if (null != taskDialog && taskDialog.isShowing()) {
                viewHelper.startActivity(getActivity(), AddTimeTaskActivity.class);
                taskDialog.dismiss();
            }
        } else if (id == R.id.btn_intelligent_linkage) {
            if (null != taskDialog && taskDialog.isShowing()) {
                viewHelper.startActivity(getActivity(), IntelligentLinkageActivity.class);
                taskDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        viewPager = viewHelper.getView(R.id.content_view);
        viewPager.setScroll(false);
        radioGroup = viewHelper.getView(R.id.fragment_rg);
        leftButton = viewHelper.getView(R.id.fragment_rb_left);
        rightButton = viewHelper.getView(R.id.fragment_rb_right);
        // This runs before the group listener is attached below, so onTabChecked is not called
        // here. That is why currentIndex is set directly.
        if (initialTab ==1){
            leftButton.setChecked(true);
            currentIndex = 0;
        }else {
            rightButton.setChecked(true);
            currentIndex = 1;
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        taskFragment = new RecommendFragment();
        linkageFragment = new AutomationFragment();
        fragments.add(taskFragment);
        fragments.add(linkageFragment);
        // Both fragments must be in the list before the adapter is built, because their order
        // fixes the page positions used everywhere else.
        viewPager.setAdapter(new PageFragmentAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Applies the starting page only after the adapter exists.
        viewPager.setCurrentItem(currentIndex);
        viewHelper.setOnClickListener(R.id.NavBar_RightFirst, this);
    }

    /**
     * Left empty because all setup happens in initView.
     */
    @Override
    public void initData() {

    }
}
