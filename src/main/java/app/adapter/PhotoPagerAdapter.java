/*
 * Pages through VideoBean images inside PhotosActivity, one inflated image_item view per page,
 * loaded from the bean's URL. Tapping a page finishes the activity through its shared-element
 * return transition. Each page starts the activity's postponed enter transition on its first
 * pre-draw, so the transition waits until a page is laid out.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.ui.activity.PhotosActivity;

import androidx.viewpager.widget.PagerAdapter;

import app.device.util.ImageLoader;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater inflater;
    public int index;
    public ArrayList<VideoBean> items;


    public PhotoPagerAdapter(Context context, ArrayList<VideoBean> videoBeans, int position) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = videoBeans;
        this.index = position;
    }

    @Override
    public int getCount() {
        // items must be non-null; its size is the page count.
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and built again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout's root is cast to ImageView, so image_item must have one as its root; it is
        // inflated without a parent and added to the container by hand.
        final View imageLayout = inflater.inflate(R.layout.image_item, null);
        ImageLoader.loadPhoto((ImageView) imageLayout, items.get(position).getUrl());

        container.addView(imageLayout);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotosActivity) context).supportFinishAfterTransition();
            }
        });

        imageLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs only once per page;
                        // returning true lets the frame draw.
                        imageLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ((PhotosActivity) context).supportStartPostponedEnterTransition();
                        return true;
                    }
                });

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }
}
