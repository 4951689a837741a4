/*
 * Adapts a list of items to a ListView or GridView: getCount and getItemViewType treat positions
 * past the data as the footer, and getView hands those to the footer provider while it inflates,
 * caches and binds the rest through convert. setData, addData and setShowFooter each refresh the
 * view after changing state.
 */
package app.frame.ui.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import framework.adapter.ViewHelper;

/**
 * A ListView/GridView adapter over a list of items with one row layout; subclasses fill each row
 * in convert. A footer provider may add one last row (the load-more footer).
 */
public abstract class BaseListAdapter<T> extends android.widget.BaseAdapter {
    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    protected int layoutId;
    private FooterProvider footerProvider;
    private boolean showFooter;

    /** Makes the footer row. */
    public interface FooterProvider {
        View getView(View convertView, ViewGroup parent);
    }

    public BaseListAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHelper helper, T item);

    public void setFooterProvider(FooterProvider provider) { footerProvider = provider; }

    public void setShowFooter(boolean show) {
        showFooter = show;
        notifyDataSetChanged();
    }

    private boolean hasFooter() { return showFooter && footerProvider != null; }

    public void setData(List<T> data) {
        // A fresh list is built, so later changes to the caller's list do not reach the adapter;
        // null leaves no rows.
        mData = new ArrayList<>();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setItems(List<T> data) { setData(data); }

    public void addData(List<T> data) {
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list is returned, so edits to it change the rows but appear only after
     * notifyDataSetChanged.
     */
    public List<T> getData() { return mData; }

    @Override
    public int getCount() { return mData.size() + (hasFooter() ? 1 : 0); }

    @Override
    public T getItem(int position) { return position < mData.size() ? mData.get(position) : null; }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Two view types keep recycled footer views apart from row views, so a row never gets a footer
     * view as its convertView.
     */
    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public int getItemViewType(int position) { return position < mData.size() ? 0 : 1; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= mData.size()) return footerProvider.getView(convertView, parent);
        ViewHelper helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            helper = new ViewHelper(convertView);
            convertView.setTag(helper);
        } else {
            // A recycled row always carries the ViewHelper set when it was inflated, so its views
            // are not looked up again.
            helper = (ViewHelper) convertView.getTag();
        }
        convert(helper, mData.get(position));
        return convertView;
    }
}
