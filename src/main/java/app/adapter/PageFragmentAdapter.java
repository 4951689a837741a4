package app.adapter;

import androidx.fragment.app.Fragment;

import d.l.a.j_2;
import d.l.a.m_2;

import app.home.fragment.BaseAlarmFragment;

import java.util.List;

/**
 * Keeps the caller's list itself, not a copy, so page count and page fragments follow any later
 * change to that list.
 */
public class PageFragmentAdapter extends m_2 {
    public List<BaseAlarmFragment> items;

    public PageFragmentAdapter(j_2 fm, List<BaseAlarmFragment> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment a(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
