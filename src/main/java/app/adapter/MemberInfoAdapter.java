/*
 * Holds member-info rows on the item_member_info layout and keeps a context and a
 * RecyclerItemListener, but convert is empty, so no row content is bound.
 */
package app.adapter;

import android.content.Context;

import com.welnetra.common.R;

import app.device.listener.RecyclerItemListener;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class MemberInfoAdapter extends BaseAdapter2<Map<String, Object>> {

    public RecyclerItemListener listener;
    public MemberInfoAdapter(Context context) {
        super(context, R.layout.item_member_info);
        this.context = context;
        notifyDataSetChanged();
    }

    public Context context;

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

}
