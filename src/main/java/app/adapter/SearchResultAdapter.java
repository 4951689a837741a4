/*
 * Shows search hits as rows with an icon and a category type name, and hands the tapped row's map
 * to an optional OnResultClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.device.util.ImageLoader;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class SearchResultAdapter extends BaseAdapter2<Map<String, Object>> {
    public OnResultClickListener listener;

    public SearchResultAdapter(Context context) {
        super(context, R.layout.rv_search_item_view);
    }

    private void onItemClick(Map<String, Object> data, View view) {
        if (listener != null) {
            listener.onResultClick(data);
        }

    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_device_image), (String) data.get("icon"));
        helper.setText(R.id.tv_device_name, (String) data.get("cate_type"));
        // The listener field is read at tap time, so calling setListener after rows are bound
        // still takes effect.
        helper.getItemView().setOnClickListener(v -> onItemClick(data, v));
    }

    public void setListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    public interface OnResultClickListener {
        void onResultClick(Map<String, Object> data);
    }

}
