/*
 * Inflates item_bought_layout for each map in the data. convert is empty, so rows show the layout
 * as defined, with no data bound into it.
 */
package app.adapter;

import android.app.Activity;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class BoughtAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    public BoughtAdapter(Activity activity) {
        super(activity,R.layout.item_bought_layout);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
    }
}
