/*
 * Shows device categories as a list with two row kinds. Kind 1 rows are section headers with a
 * category name, and other rows show a type icon and type name. When a listener is set, every row,
 * headers included, reports its view, data and position through ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.device.listener.ItemClickListener;
import app.device.util.ImageLoader;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;

import java.util.Map;

public class DeviceTypeAdapter extends BaseAdapter2<Map<String, Object>> {
    public ItemClickListener listener;

    public DeviceTypeAdapter(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        // Row layouts per kind come from the item-type provider, since no layout id is passed.
        super(context, null, itemTypeProvider);
    }

    private void dispatchClick(ViewHelper helper, Map<String, Object> data, int position, View view) {
        listener.onItemClick(helper.itemView, data, position);
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        // getItemViewType is the base adapter's lookup, so the provider must use type code 1 for
        // header rows.
        if (1 == getItemViewType(position)) {
            helper.setText(R.id.tv_head, (String) data.get("cate_name"));
        } else {
            ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_device_type_icon), (String) data.get("pic"));
            helper.setText(R.id.tv_device_name, (String) data.get("cate_type"));
        }
        // No click handler is installed while the listener is null, so setListener must be called
        // before rows are bound for taps to work.
        if (listener!=null){
            helper.itemView.setOnClickListener(v -> dispatchClick(helper,data,position,v));
        }

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
