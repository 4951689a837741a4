/*
 * Pages a fixed array of prebuilt GridLayout pages in a ViewPager, adding a page's view when it is
 * instantiated and removing it when it is destroyed; the view itself is the key object.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.viewpager.widget.PagerAdapter;

public class GridPagerAdapter extends PagerAdapter {
    public GridLayout[] gridPages;

    public GridPagerAdapter(GridLayout[] gridPages) {
        this.gridPages = gridPages;
    }

    @Override
    public int getCount() {
        // A null or empty array shows no pages.
        return gridPages != null && gridPages.length > 0? gridPages.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
        // existing ones.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must have removed this GridLayout before
        // it is added again.
        container.addView(gridPages[position]);
        return gridPages[position];
    }
}
