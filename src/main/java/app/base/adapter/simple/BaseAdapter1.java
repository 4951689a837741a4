package app.base.adapter.simple;

import android.content.Context;

import app.frame.ui.adapter.list.BaseListAdapter;

/** BaseListAdapter under the name some adapters use. */
public abstract class BaseAdapter1<T> extends BaseListAdapter<T> {

    public BaseAdapter1(Context context, int layoutId) {
        super(context, layoutId);
    }
}
