/*
 * Hosts ShareFragment and ShareFragment2 as two pages of a NoScrollViewPager, switched by a
 * two-button radio group. A checked change in the group sets currIndex and moves the pager. When
 * the pager selects a page, it checks the matching radio and calls onPause on the outgoing
 * fragment and onResume on the incoming one. The two listeners feed each other: checking a radio
 * from onPageSelected fires the group listener, which calls setCurrentItem with the same position.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.widget.NoScrollViewPager;

import app.adapter.PageFragmentAdapter;
import app.home.fragment.BaseAlarmFragment;
import app.home.fragment.ShareFragment;
import app.home.fragment.ShareFragment2;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity {

    public RadioGroup tabGroup;
    public RadioButton leftRadio;
    public RadioButton rightRadio;
    public NoScrollViewPager viewPager;
    public ArrayList<BaseAlarmFragment> fragments = new ArrayList<>();
    public int currIndex = 0;
    /**
     * Read once in initView. Any value other than 1 starts on the right tab.
     */
    public int index = 1;  // 1 selects the left tab at start

    public ShareFragment leftFragment;
    public ShareFragment2 rightFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_share;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    @Override
    public void initView() {
        viewPager = viewFinder.getView(R.id.cotentView);
        viewPager.setScroll(false);
        tabGroup = viewFinder.getView(R.id.fragment_rg);
        leftRadio = viewFinder.getView(R.id.fragment_rb_left);
        rightRadio = viewFinder.getView(R.id.fragment_rb_right);

        // The radio is checked before the group listener is attached below. This initial check
        // therefore does not move the pager, which is positioned only after the adapter is set.
        if (index == 1) {
            leftRadio.setChecked(true);
            currIndex = 0;
        } else {
            rightRadio.setChecked(true);
            currIndex = 1;
        }


        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                currIndex = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                currIndex = 1;
            }
            viewPager.setCurrentItem(currIndex);
        });

        leftFragment = new ShareFragment();
        rightFragment = new ShareFragment2();
        // Insertion order defines page positions: 0 is the left fragment and 1 the right. This
        // matches currIndex and the cases in onPageSelected.
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Moves to the starting page now that the adapter exists. Calling it before setAdapter
        // would have had no pages to select.
        viewPager.setCurrentItem(currIndex);
    }

    public class PageChangeListener  implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The fragments' onPause and onResume are called directly here, and the outgoing one
            // is paused before the incoming one resumes. Positions other than 0 and 1 change
            // nothing.
            switch (position) {
                case 0:
                    // Keeps the tab in step with the page. This fires the group listener, which
                    // sets currIndex to 0 and requests the same page again.
                    leftRadio.setChecked(true);
                    if (rightFragment != null) {
                        rightFragment.onPause();
                    }
                    if (leftFragment != null) {
                        leftFragment.onResume();
                    }
                    break;
                case 1:
                    rightRadio.setChecked(true);
                    if (leftFragment != null) {
                        leftFragment.onPause();
                    }

                    if (rightFragment != null) {
                        rightFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
