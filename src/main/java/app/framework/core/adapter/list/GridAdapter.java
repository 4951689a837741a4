package app.framework.core.adapter.list;

import android.content.Context;

import app.frame.ui.adapter.list.BaseListAdapter;
import framework.adapter.ViewHelper;

/** A BaseListAdapter for grids whose subclasses fill each cell in bindItem. */
public abstract class GridAdapter<T> extends BaseListAdapter<T> {

    public GridAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public abstract void bindItem(ViewHelper helper, T item);

    @Override
    public void convert(ViewHelper helper, T item) { bindItem(helper, item); }
}
