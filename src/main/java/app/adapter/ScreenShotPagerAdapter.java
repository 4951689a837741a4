/*
 * Pages through screenshots, building each page in code as a RelativeLayout that holds the
 * centered screenshot and a download button at the bottom right. Long-pressing the picture and
 * tapping the button both save that page's screen_shot image under "/pic/" through PictureSaver
 * and show a toast. The ViewPager creates and removes pages through instantiateItem and
 * destroyItem, and imageViews keeps the last image view built for each position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetra.common.R;

import androidx.viewpager.widget.PagerAdapter;

import app.device.util.AvatarHelper;
import app.device.util.PictureSaver;

import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotPagerAdapter extends PagerAdapter {
    public Context context;
    public ImageView[] imageViews;
    public List<Map<String, Object>> images = new ArrayList<>();

    public ScreenShotPagerAdapter(Context context, List<Map<String, Object>> imageList) {
        this.context = context;
        this.images = imageList;
        // The array is sized from the list at construction, so the list must not grow afterwards
        // or instantiateItem would index past its end.
        imageViews = new ImageView[imageList.size()];

    }

    private boolean saveOnLongClick(int position, View v) {
        PictureSaver.saveImage(context, MapUtils.getString(images.get(position), "screen_shot"), "/pic/");
        ToastUtils.show(context.getResources().getString(R.string.save_suss, "/pic/"));
        // Returning false leaves the long press unconsumed, so other long-click handling can still
        // run.
        return false;
    }

    private void saveOnClick(int position, View v) {
        PictureSaver.saveImage(context, MapUtils.getString(images.get(position), "screen_shot"), "/pic/");
        ToastUtils.show(context.getResources().getString(R.string.save_suss, "/pic/"));
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        AvatarHelper.loadAvatarDefault(context, MapUtils.getString(images.get(position), "screen_shot"), imageView);
        // This slot is overwritten each time the pager rebuilds the page at this position.
        imageViews[position] = imageView;
        imageView.setOnLongClickListener(v -> saveOnLongClick(position, v));
        ImageView iv_save = new ImageView(context.getApplicationContext());
        iv_save.setImageResource(R.drawable.download_screenshot_image);
        iv_save.setOnClickListener(v -> saveOnClick(position, v));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are 72 pixels, not dp, because the value goes straight into the layout
        // params.
        params1.rightMargin = 72;
        params1.bottomMargin = 72;
        iv_save.setLayoutParams(params1);
        RelativeLayout rl = new RelativeLayout(context.getApplicationContext());
        rl.addView(imageView);
        rl.addView(iv_save);
        container.addView(rl);
        // The returned layout is the page key that isViewFromObject compares and destroyItem
        // removes.
        return rl;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to images become
        // visible.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
