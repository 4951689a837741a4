/*
 * Lists room icons from maps, loading each map's "pic" value into the icon view. A tap sends the
 * view, the map and its adapter position to the listener when one is set. The list starts empty
 * and gets its maps later.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.Map;

import app.device.util.ImageLoader;

/**
 * The room icons the server offers, each showing its "pic"; a tap picks one.
 */
public class RoomIconAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public Context context;
    public IconClickListener listener;

    public RoomIconAdapter(Context context) {
        super(R.layout.item_select_icon, null);
        this.context = context;
    }

    public void setListener(IconClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // The cast expects "pic" to be a String or null; any other value type throws
        // ClassCastException.
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_icon), (String) item.get("pic"));
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The adapter position is read at tap time and can be RecyclerView.NO_POSITION
                // (-1) if the item was removed in the meantime.
                listener.onIconClick(v, item, helper.getAdapterPosition());
            }
        });
    }

    public interface IconClickListener {
        @SuppressWarnings("rawtypes")
        void onIconClick(View view, Map map, int position);
    }
}
