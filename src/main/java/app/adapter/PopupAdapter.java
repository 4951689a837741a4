/*
 * Shows a plain list of strings, one per row, and reports the view and current layout position of
 * a tapped row to the listener, if one is set.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.device.listener.RecyclerItemListener;

public class PopupAdapter extends BaseAdapter2<String> {

    public RecyclerItemListener listener;

    public PopupAdapter(Context c) {
        super(c, R.layout.popup_rv_item_view);
    }

    @Override
    public void convert(ViewHelper holder, String s, int position) {
        holder.setText(R.id.tv_name, s);
        holder.setOnClickListener(R.id.rl_item, view -> onRowClick( holder, view));
    }

    private void onRowClick(ViewHelper holder, View v) {
        if (null != listener) {
            // The layout position is read at click time, so it reflects where the row currently
            // sits.
            listener.onItemClick(v, holder.getLayoutPosition());
        }
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }
}
