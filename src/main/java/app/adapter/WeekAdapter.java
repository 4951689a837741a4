/*
 * Adapter over string-keyed maps that inflates adapter_voice rows; it keeps a title, an activity
 * and the week day names, and its convert leaves each row as inflated.
 */
package app.adapter;

import android.app.Activity;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class WeekAdapter extends BaseAdapter2<Map<String, Object>> {

    public String title;
    public WeekSelectListener listener;
    public String[] weekDays;
    public Activity activity;

    public interface WeekSelectListener{

    }

    public WeekAdapter(Activity activity, String title) {
        super(activity, R.layout.adapter_voice);
        this.title = title;
        this.activity = activity;
        // The day names are read once from the week string array at construction.
        this.weekDays = activity.getResources().getStringArray(R.array.week);
    }

    public void setListener(WeekSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void convert(ViewHelper viewHolder, Map<String, Object> item, int position) {

    }
}
