/*
 * Serves a fixed list of BaseAlarmFragment pages to a ViewPager through FragmentPagerAdapter,
 * which keeps the fragments it creates in its FragmentManager.
 */
package app.adapter;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home.fragment.BaseAlarmFragment;

import java.util.List;

public class PageFragmentAdapter extends FragmentPagerAdapter {
    public List<BaseAlarmFragment> items;

    public PageFragmentAdapter(FragmentManager fm, List<BaseAlarmFragment> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, which answers POSITION_UNCHANGED, so replacing entries in
        // items does not make the pager recreate existing pages.
        return super.getItemPosition(object);
    }
}
